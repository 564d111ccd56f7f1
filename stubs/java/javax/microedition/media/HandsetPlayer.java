/*
 * Stands in for the handset: an MMAPI player that plays, silently, for the
 * media's own length, looping as asked and sending the MMAPI events.
 */
package javax.microedition.media;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.control.ToneControl;

/**
 * Plays nothing audible, unlike a real MMAPI player: each start spawns a thread that only waits
 * out the media length once per loop and posts the listener events. A new run number makes any
 * older thread quit when it wakes.
 */
class HandsetPlayer implements Player, ToneControl {

	private final boolean tone;
	private final List<PlayerListener> listeners = new ArrayList<>();
	private long duration;
	private int state = UNREALIZED;
	private int loopCount = 1;
	private int loopsLeft = 1;
	private long mediaTime;
	private long since;
	private int run;

	/**
	 * @param duration the media's length in microseconds
	 * @param tone whether this is the device://tone player, whose length its sequence sets
	 */
	HandsetPlayer(long duration, boolean tone) {
		this.duration = duration;
		this.tone = tone;
	}

	public synchronized void realize() {
		checkOpen();
		if (state == UNREALIZED)
			state = REALIZED;
	}

	public void start() throws MediaException {
		long now;
		synchronized (this) {
			checkOpen();
			if (state == STARTED)
				return;
			// A real player throws here when the audio device cannot be had; this stub throws only
			// once after Manager.busyNextStart.
			if (Manager.takeBusy())
				throw new MediaException("Audio device is busy");
			state = STARTED;
			since = System.nanoTime();
			now = mediaTime;
			int thisRun = ++run;
			Thread playing = new Thread(() -> play(thisRun), "HandsetPlayer");
			playing.setDaemon(true);
			playing.start();
		}
		post(PlayerListener.STARTED, now);
	}

	public void stop() {
		long now;
		synchronized (this) {
			checkOpen();
			if (state != STARTED)
				return;
			now = mediaTime = getMediaTime();
			state = PREFETCHED;
			run++;
			notifyAll();
		}
		post(PlayerListener.STOPPED, now);
	}

	public void close() {
		synchronized (this) {
			if (state == CLOSED)
				return;
			state = CLOSED;
			run++;
			notifyAll();
		}
		post(PlayerListener.CLOSED, null);
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized void setLoopCount(int count) {
		if (count == 0 || count < -1)
			throw new IllegalArgumentException("Loop count " + count);
		checkOpen();
		if (state == STARTED)
			throw new IllegalStateException("Player is started");
		loopCount = loopsLeft = count;
	}

	public synchronized long getMediaTime() {
		if (state != STARTED)
			return mediaTime;
		return Math.min(duration, mediaTime + (System.nanoTime() - since) / 1000);
	}

	public synchronized long setMediaTime(long now) {
		checkRealized();
		mediaTime = Math.max(0, Math.min(now, duration));
		since = System.nanoTime();
		notifyAll();
		return mediaTime;
	}

	public synchronized Control getControl(String controlType) {
		checkRealized();
		boolean toneControl = controlType.equals("ToneControl") || controlType.equals(ToneControl.class.getName());
		return tone && toneControl ? this : null;
	}

	public synchronized void addPlayerListener(PlayerListener listener) {
		checkOpen();
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/** Checks the sequence and takes its length. */
	public synchronized void setSequence(byte[] sequence) {
		if (state == PREFETCHED || state == STARTED)
			throw new IllegalStateException("Player is prefetched");
		if (sequence == null || sequence.length < 2 || sequence[0] != VERSION || sequence[1] != 1)
			throw new IllegalArgumentException("Tone sequence has no version 1 header");
		int tempo = 30, resolution = 64, i = 2;
		if (i + 1 < sequence.length && sequence[i] == TEMPO) {
			tempo = sequence[i + 1];
			i += 2;
		}
		if (i + 1 < sequence.length && sequence[i] == RESOLUTION) {
			resolution = sequence[i + 1];
			i += 2;
		}
		if (tempo < 5 || resolution < 1)
			throw new IllegalArgumentException("Tone sequence tempo " + tempo + ", resolution " + resolution);
		long units = 0;
		for (; i < sequence.length; i += 2) {
			// Block, repeat and volume events (codes below SILENCE) are refused here, though the
			// real ToneControl accepts them.
			if (i + 1 == sequence.length || sequence[i] < SILENCE || sequence[i + 1] < 1)
				throw new IllegalArgumentException("Tone sequence has no note and duration at " + i);
			units += sequence[i + 1];
		}
		duration = units * 60000000L / (tempo * resolution);
	}

	/** The playing thread of one start: sends endOfMedia at the end of each loop. */
	private void play(int thisRun) {
		boolean last;
		do {
			synchronized (this) {
				try {
					for (long left; run == thisRun && (left = duration - getMediaTime()) > 0;)
						wait(left / 1000 + 1);
				} catch (InterruptedException e) {
					return;
				}
				if (run != thisRun)
					return;
				if (loopsLeft > 0)
					loopsLeft--;
				last = loopsLeft == 0;
				mediaTime = 0;
				since = System.nanoTime();
				if (last) {
					state = PREFETCHED;
					loopsLeft = loopCount;
					run++;
				}
			}
			post(PlayerListener.END_OF_MEDIA, duration);
		} while (!last);
	}

	private void post(String event, Object eventData) {
		List<PlayerListener> copy;
		synchronized (this) {
			copy = new ArrayList<>(listeners);
		}
		for (PlayerListener listener : copy)
			listener.playerUpdate(this, event, eventData);
	}

	private void checkOpen() {
		if (state == CLOSED)
			throw new IllegalStateException("Player is closed");
	}

	private void checkRealized() {
		checkOpen();
		if (state == UNREALIZED)
			throw new IllegalStateException("Player is unrealized");
	}
}
