/*
 * Tests the activity's server jobs against the local servers: the more-games download and when the
 * saved file is kept, parsing that file into images, promo code checks, the leaderboard rank log
 * and the NTP-based date.
 */
package com.welsatec.racing2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import localserver.LocalServers;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ServerJobsTest extends GameTestBase
{
	/**
	 * A missing or unreadable file reads as empty, so polling can start before it exists.
	 */
	private static byte[] read(File f) {
		try {
			return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
		} catch (Exception e) {
			return new byte[0];
		}
	}

	@Test
	public void moreGamesFileIsSavedAndKeptWhileCurrent() throws Exception {
		launch("");
		final File bin = new File(GameActivity.GetStoragePath(), "moregame.bin");
		final byte[] served = LocalServers.moreGameFile();
		// The launch itself starts the download; the wait ends once the saved file equals the
		// served bytes.
		waitFor(() -> java.util.Arrays.equals(served, read(bin)));

		// a file of a newer version than the server's: the server answers -1 and the file stays
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(bin))) {
			out.writeInt(LocalServers.MORE_GAME_VERSION + 1);
			out.writeInt(0);
		}
		byte[] kept = read(bin);
		final int hits = LocalServers.moreGameHits;
		activity.UpdateMoreGame();
		waitFor(() -> LocalServers.moreGameHits > hits);
		// The wait sees only the server hit, so 300 ms more lets any write land before comparing.
		Thread.sleep(300);
		assertArrayEquals(kept, read(bin));

		// Parsing the served file writes four images, each here the launcher icon's bytes.
		activity.ParseMoreGame(served);
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/ic_launcher.png").toPath());
		for (String name : new String[] { "icon0.png", "pic0.png", "icon1.png", "pic1.png" }) {
			assertArrayEquals(name, png, read(new File(GameActivity.GetStoragePath(), name)));
		}
	}

	@Test
	public void promCodeIsTrueOnlyForAHeldCode() {
		launch("");
		assertTrue(activity.VerifyPromCode(LocalServers.PROM_CODE, LocalServers.PROM_GAME));
		assertFalse(activity.VerifyPromCode("NOSUCHCODE", LocalServers.PROM_GAME));
	}

	@Test
	public void leaderBoardLogsTheRankOfThisDevice() throws Exception {
		launch("");
		// A fresh ANDROID_ID makes this device a new entry, which the local server ranks first.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "leader-" + System.nanoTime());
		activity.ShowLeaderBoard();
		waitFor(() -> ShadowLog.getLogsForTag("GameActivity").stream().anyMatch(l -> l.msg.equals("rank=1")));
	}

	@Test
	public void dateComesFromNtp() {
		// GetDate must match today's local date as yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), GameActivity.GetDate());
		// nothing serves NTP on 127.0.0.2
		assertFalse(new SntpClient().requestTime("127.0.0.2", 500));
	}
}
