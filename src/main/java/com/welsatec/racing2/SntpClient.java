/*
 * Asks one NTP host for the time through Apache Commons Net. It keeps the offset-corrected network
 * time together with elapsedRealtime taken right after the answer, so the current network time is
 * getNtpTime plus elapsedRealtime minus getNtpTimeReference. A failed request leaves both fields
 * unchanged.
 */
package com.welsatec.racing2;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

/* 向NTP服务器取网络时间 */
public class SntpClient
{
	private long mNtpTime;
	private long mNtpTimeReference;
	
	public boolean requestTime(String host, int timeout) {
		NTPUDPClient client = new NTPUDPClient();
		client.setDefaultTimeout(timeout);
		try {
			client.open();
			TimeInfo info = client.getTime(InetAddress.getByName(host));
			info.computeDetails();
			// A null offset counts as zero, leaving the local return time uncorrected.
			long offset = info.getOffset() == null ? 0 : info.getOffset();
			mNtpTime = info.getReturnTime() + offset;
			mNtpTimeReference = SystemClock.elapsedRealtime();
			return true;
		} catch (IOException e) {
			Log.d("SntpClient", "request time failed: " + e);
			return false;
		} finally {
			client.close();
		}
	}
	
	// 应答时的网络时间(毫秒)
	public long getNtpTime() {
		return mNtpTime;
	}
	
	// 应答时的SystemClock.elapsedRealtime()
	public long getNtpTimeReference() {
		return mNtpTimeReference;
	}
}
