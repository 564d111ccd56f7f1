/* Stands in for the handset: its vibrator keeps what it was asked. */
package com.ibm.ive.midp;

import java.util.ArrayList;
import java.util.List;

public class Device {

	private static final List<Integer> vibrations = new ArrayList<>();

	public static synchronized void vibrate(int value) {
		vibrations.add(value);
	}

	/** The values the handset was asked to vibrate with, oldest first. */
	public static synchronized List<Integer> getVibrations() {
		return new ArrayList<>(vibrations);
	}
}
