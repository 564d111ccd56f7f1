package com.zenvario.media;

/**
 * Listener that receives player state events for media items.
 */

public interface PlayerListener	
{
	/**
	 * Signifies event for an error that has occurred.
	 */
	public static final int ERROR = 2;
	
	/**
	 * Signifies events for audio device being unavailable on a device
	 */
	public static final int AUDIO_DEVICE_UNAVAILABLE = 0;
	/**
	 * Signifies event for no more data to read from media source
	 */
	public static final int END_OF_DATA = 1;
	/**
	 * Signifies event for having started playing
	 */
	public static final int STARTED = 3;							
	/**
	 * Signifies event for having stopped playing
	 */
	public static final int STOPPED = 4;							
	/**
	 * Signifies event for having paused playing
	 */
	public static final int PAUSED = 5;							
	/**
	 * Signifies event for having resumed playing after a pause
	 */
	public static final int RESUME = 6;							
	/**
	 * Signifies event for when an event happens with higher priority
	 */
	public static final int PREEMPTED = 7;

	/**
	 * what is one of the codes above, matched by value, so keep the numbers fixed; their order in
	 * this file is not their numeric order.
	 */
	public void playerUpdate(int what, Object data);	
}
