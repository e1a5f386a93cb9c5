package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/* Stand-ins for the servers that the game posts to, on 127.0.0.1:80 (stubs/hosts points
 * gameserver.example here): the game server's MoreGame2 and VerifyPromCode, the rank server's
 * RaceRank, and UnionPay's trade service. Each answers from what it holds and what is posted. */
public class LocalServers
{
	public static final String SECURITY_KEY = "local-upmp-key";
	public static final String PROM_GAME = "com.welsatec.racing2";
	public static final String PROM_CODE = "WELSATEC2014";
	public static final int MORE_GAME_VERSION = 3;
	public static volatile int moreGameHits = 0;
	private static final Map<String, Integer> sRanks = new HashMap<String, Integer>();
	private static HttpServer sServer;
	private static int sTrades = 0;

	public static synchronized void start() throws IOException {
		if (sServer != null) {
			return;
		}
		sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		sServer.createContext("/GameServer/MoreGame2", ex -> {
			Map<String, String> p = form(ex);
			moreGameHits++;
			// newer file than the posted version, else the single byte -1
			answer(ex, Integer.parseInt(p.get("version")) < MORE_GAME_VERSION ? moreGameFile() : new byte[] { -1 });
		});
		sServer.createContext("/GameServer/VerifyPromCode", ex -> {
			Map<String, String> p = form(ex);
			answer(ex, (PROM_GAME.equals(p.get("game")) && PROM_CODE.equals(p.get("code")) ? "success" : "invalid").getBytes("UTF-8"));
		});
		sServer.createContext("/alipay/RaceRank", ex -> {
			Map<String, String> p = form(ex);
			String r = "error";
			if ("getrank".equals(p.get("action")) && p.get("userid") != null) {
				synchronized (sRanks) {
					// a user not seen before joins at the end of the board
					r = "rank=" + sRanks.computeIfAbsent(p.get("userid"), k -> sRanks.size() + 1);
				}
			}
			answer(ex, r.getBytes("UTF-8"));
		});
		sServer.createContext("/gateway/merchant/trade", ex -> {
			Map<String, String> p = form(ex);
			String signature = p.remove("signature");
			p.remove("signMethod");
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : p.entrySet()) {
				if (e.getValue().length() > 0) {
					sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
				}
			}
			String r;
			if (md5(sb + md5(SECURITY_KEY)).equals(signature)) {
				synchronized (LocalServers.class) {
					r = "respCode=00&tn=" + String.format("%014d%04d", System.currentTimeMillis(), ++sTrades);
				}
			} else {
				r = "respCode=94&respMsg=" + URLEncoder.encode("签名错误", "UTF-8");
			}
			answer(ex, r.getBytes("UTF-8"));
		});
		sServer.start();
	}

	// version, count, then per entry a UTF-8 string, an icon PNG and a picture PNG, each after its length
	public static byte[] moreGameFile() throws IOException {
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(MORE_GAME_VERSION);
		out.writeInt(2);
		for (String game : new String[] { "3D太空飞车|com.welsatec.racing2", "太空飞车2|com.welsatec.racing3" }) {
			byte[] name = game.getBytes("UTF-8");
			out.writeInt(name.length);
			out.write(name);
			for (int k = 0; k < 2; ++k) {
				out.writeInt(png.length);
				out.write(png);
			}
		}
		return bytes.toByteArray();
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> p = new TreeMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
		System.out.println("[server] " + ex.getRequestURI().getPath() + " <- " + body);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	private static void answer(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static String md5(String s) throws IOException {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
