package com.zenvario.media;

/**
 * This class provides a mechanism for vibration of the handset using the <code>vibrate</code>
 * method.
 *
 */
public class Vibrator
{
	/**
	 * Package-private, so other packages use only the static vibrate.
	 */
	Vibrator()
	{
	}
	/**
     * Vibrate the handset for given value.
     * @param value the value for the vibration to be played
	 */
	public static void vibrate(int value)
	{
		nVibrate(value);
	}

	private static void nVibrate(int value)
	{

		// The value is passed on to the device unchanged.
		com.ibm.ive.midp.Device.vibrate(value);
	
	}
}
