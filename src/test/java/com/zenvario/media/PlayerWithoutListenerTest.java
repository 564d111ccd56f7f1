package com.zenvario.media;

import static org.junit.Assert.assertTrue;

import com.ibm.ive.midp.Device;

import org.junit.Test;

/** Player before any listener is added; each test class runs in a JVM of its own. */
public class PlayerWithoutListenerTest {

	@Test
	public void endedToneDoesNotBlockLaterBackground() throws Exception {
		// This tone has no listener. The loop retries the background until its vibration 2 shows
		// it started, for at most 5 s.
		Player.play(new DualTone(440, 880, 100, 5, 1), 0);
		Clip background = new Clip(new byte[130], "audio/vnd.qcelp", 0, 2);
		long end = java.lang.System.currentTimeMillis() + 5000;
		while (!Device.getVibrations().contains(2) && java.lang.System.currentTimeMillis() < end) {
			Player.playBackground(background, 0);
			Thread.sleep(20);
		}
		assertTrue(Device.getVibrations().contains(2));
	}
}
