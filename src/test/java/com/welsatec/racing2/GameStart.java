package com.welsatec.racing2;

import java.io.File;

import localserver.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/* The start: launches GameActivity in Robolectric with the stand-ins and prints the program's log
 * (mvn -q test -Dtest=GameStart). */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		LocalServers.start();
		Robolectric.buildActivity(GameActivity.class).setup();
		System.out.println("GameActivity launched, channel " + GameNative.channel);
		File bin = new File(GameActivity.GetStoragePath(), "moregame.bin");
		for (int k = 0; k < 100 && bin.length() == 0; ++k) {
			Thread.sleep(50);
		}
		System.out.println("more-games file " + bin + ": " + bin.length() + " bytes");
	}
}
