/*
 * Drives the static Player with clips, dual tones and background clips, checking through a
 * recording listener the order of events and which player object each carries. Each test gets a
 * fresh Events listener, and all playback is stopped after it. Events.await waits for a count of
 * events and joins their sending threads, so the next call meets a settled Player. Durations come
 * from midi, and vibrations from Device's record.
 */
package com.zenvario.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.ive.midp.Device;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Media playback through the handset stand-in's MMAPI players, each for the media's own length. */
public class PlayerTest {

	private final Events events = new Events();

	@Before
	public void listen() {
		Player.addPlayerListener(events);
	}

	@After
	public void stopAll() {
		// Stops anything left playing, such as an endless loop, so its events can't reach the next
		// test.
		Player.stop();
	}

	@Test
	public void clipFromBytesPlaysRepeatPlusOneTimesAndVibrates() throws Exception {
		Clip clip = new Clip(midi(150), "audio/midi", 1, 7);
		long start = java.lang.System.currentTimeMillis();
		// Repeat 1 plays the 150 ms note twice, so at least 300 ms pass before END_OF_DATA.
		Player.play(clip, 1);
		assertEquals(Arrays.asList(PlayerListener.STARTED, PlayerListener.END_OF_DATA), events.await(2));
		assertTrue(java.lang.System.currentTimeMillis() - start >= 300);
		// Both events carry the same player object.
		assertSame(events.data.get(0), events.data.get(1));
		List<Integer> vibrations = Device.getVibrations();
		// The clip's last constructor argument, 7, is the newest vibration.
		assertEquals(Integer.valueOf(7), vibrations.get(vibrations.size() - 1));
	}

	@Test
	public void clipForEverLoopsUntilStopped() throws Exception {
		// Repeat -1 loops, so after 300 ms the stop yields STOPPED, not END_OF_DATA.
		Player.play(new Clip(new byte[130], "audio/vnd.qcelp", 1, 0), -1);
		Thread.sleep(300);
		Player.stop();
		assertEquals(Arrays.asList(PlayerListener.STARTED, PlayerListener.STOPPED), events.await(2));
	}

	@Test
	public void clipFromResourceAndHttpUrl() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/song.mp3", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mp3");
			exchange.sendResponseHeaders(200, 1600);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[1600]);
			}
		});
		server.start();
		try {
			Player.play(new Clip("resource:tune.mid", "audio/midi", 1, 0), 0);
			assertEquals(2, events.await(2).size());
			// Events accumulate, so the await below counts all four from both clips.
			Player.play(new Clip("http://127.0.0.1:" + server.getAddress().getPort() + "/song.mp3", "audio/mp3", 1, 0), 0);
			assertEquals(Arrays.asList(PlayerListener.STARTED, PlayerListener.END_OF_DATA,
					PlayerListener.STARTED, PlayerListener.END_OF_DATA), events.await(4));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void clipRefusesWrongTypeSchemeExtensionAndMissingResource() throws Exception {
		// A null expected message means the exception carries none; eight zero bytes are not a
		// MIDI file.
		expectIOException(() -> new Clip(new byte[8], "audio/wav", 1, 0), null);
		expectIOException(() -> new Clip(new byte[8], "audio/midi", 1, 0), null);
		expectIOException(() -> new Clip("ftp://host/a.mid", "audio/midi", 1, 0), "Invalid URL type, must be http: or resource:");
		// A bare name without any scheme gets the same scheme message as ftp.
		expectIOException(() -> new Clip("x.mid", "audio/midi", 1, 0), "Invalid URL type, must be http: or resource:");
		expectIOException(() -> new Clip("resource:tune.mid", "audio/mp3", 1, 0), "Invalid MIME type for given URL");
		expectIOException(() -> new Clip("http://127.0.0.1/a.wav", "audio/wav", 1, 0), "Invalid MIME type for given URL");
		// A resource that can't be found gets the MIME message, not a separate one.
		expectIOException(() -> new Clip("resource:missing.mid", "audio/midi", 1, 0), "Invalid MIME type for given URL");
	}

	@Test
	public void dualToneHoldsMidiNotesAndDurationsAndPlays() throws Exception {
		DualTone tone = new DualTone(440, 880, 250, 1, 3);
		// Compared as strings so a failure shows every byte.
		assertEquals(Arrays.toString(new byte[] { -2, 1, -3, 60, -4, 96, 69, 24, 81, 24 }),
				Arrays.toString(tone.toneSequence));
		DualTone tones = new DualTone(new int[] { 262, 440 }, new int[] { 330, 220 }, new int[] { 100, 500 }, 1, 0);
		// The array form's sequence is four bytes longer than the single tone's ten.
		assertEquals(Arrays.toString(new byte[] { -2, 1, -3, 60, -4, 96, 60, 9, 64, 9, 69, 48, 57, 48 }),
				Arrays.toString(tones.toneSequence));
		// A 2000 ms tone gives 127, Byte.MAX_VALUE, at index 7.
		assertEquals(127, new DualTone(440, 880, 2000, 1, 0).toneSequence[7]);
		Player.play(tone, 0);
		assertEquals(Arrays.asList(PlayerListener.STARTED, PlayerListener.END_OF_DATA), events.await(2));
		Player.play(tones, 0);
		assertEquals(4, events.await(4).size());
		List<Integer> vibrations = Device.getVibrations();
		// 3 and 0 are the two tones' last constructor arguments, in play order.
		assertEquals(Arrays.asList(3, 0), vibrations.subList(vibrations.size() - 2, vibrations.size()));
	}

	@Test
	public void backgroundPausedByClipOrToneAndResumedAfter() throws Exception {
		Player.playBackground(new Clip(midi(600), "audio/midi", 0, 0), 0);
		Player.play(new Clip(midi(100), "audio/midi", 0, 0), 0);
		// Made while the background is paused; the five expected events hold nothing for it, and
		// the background later resumed and ended is still the first one.
		Player.playBackground(new Clip(midi(100), "audio/midi", 0, 0), 0);
		assertEquals(Arrays.asList(PlayerListener.STARTED, PlayerListener.STARTED, PlayerListener.PAUSED,
				PlayerListener.END_OF_DATA, PlayerListener.RESUME), events.await(5));
		Object background = events.data.get(0);
		assertSame(background, events.data.get(2));
		assertSame(background, events.data.get(4));
		Player.play(new DualTone(440, 880, 50, 0, 0), 0);
		// Only this second round, indexes 5 to 9, ending with the first background's END_OF_DATA.
		assertEquals(Arrays.asList(PlayerListener.STARTED, PlayerListener.PAUSED, PlayerListener.END_OF_DATA,
				PlayerListener.RESUME, PlayerListener.END_OF_DATA), events.await(10).subList(5, 10));
		assertSame(background, events.data.get(9));
		Player.playBackground(new Clip(midi(600), "audio/midi", 0, 0), 0);
		Player.play(new Clip(midi(600), "audio/midi", 0, 0), 0);
		// One stop ends both, giving a single STOPPED.
		Player.stop();
		assertEquals(Arrays.asList(PlayerListener.STARTED, PlayerListener.STARTED, PlayerListener.PAUSED,
				PlayerListener.STOPPED), events.await(14).subList(10, 14));
		// The player of event 10, the new background, is closed after the stop.
		assertEquals(javax.microedition.media.Player.CLOSED,
				((javax.microedition.media.Player) events.data.get(10)).getState());
	}

	@Test
	public void newBackgroundReplacesOld() throws Exception {
		Player.playBackground(new Clip(midi(1000), "audio/midi", 0, 0), -1);
		Player.playBackground(new Clip(midi(100), "audio/midi", 0, 0), 0);
		assertEquals(Arrays.asList(PlayerListener.STARTED, PlayerListener.PREEMPTED, PlayerListener.STARTED,
				PlayerListener.END_OF_DATA), events.await(4));
		// The replacing background's STARTED and END_OF_DATA carry one player.
		assertSame(events.data.get(2), events.data.get(3));
	}

	@Test
	public void lowerPriorityIgnoredEqualPriorityTakesOver() throws Exception {
		Player.play(new Clip(midi(1000), "audio/midi", 5, 0), 0);
		Player.play(new Clip(midi(100), "audio/midi", 4, 0), 0);
		Player.play(new DualTone(440, 880, 50, 4, 0), 0);
		// The priority-4 clip and tone after a priority-5 clip add no event; an equal 5 then
		// preempts.
		assertEquals(Arrays.asList(PlayerListener.STARTED), events.await(1));
		Player.play(new Clip(midi(100), "audio/midi", 5, 0), 0);
		assertEquals(Arrays.asList(PlayerListener.STARTED, PlayerListener.PREEMPTED, PlayerListener.STARTED,
				PlayerListener.END_OF_DATA), events.await(4));
		assertNotSame(events.data.get(0), events.data.get(2));
		assertSame(events.data.get(2), events.data.get(3));
	}

	@Test
	public void endlessClipOrToneGoesOnWhenClipPreemptingItCannotStart() throws Exception {
		Player.play(new Clip(midi(100), "audio/midi", 1, 0), -1);
		Thread.sleep(250);
		// With busyNextStart called, the higher-priority clip reports AUDIO_DEVICE_UNAVAILABLE
		// instead of PREEMPTED, and the later STOPPED shows the endless clip kept playing.
		javax.microedition.media.Manager.busyNextStart();
		Player.play(new Clip(midi(100), "audio/midi", 2, 0), 0);
		Player.stop();
		// The same check for an endless dual tone.
		Player.play(new DualTone(440, 880, 50, 1, 0), -1);
		Thread.sleep(250);
		javax.microedition.media.Manager.busyNextStart();
		Player.play(new Clip(midi(100), "audio/midi", 2, 0), 0);
		Player.stop();
		assertEquals(Arrays.asList(PlayerListener.STARTED, PlayerListener.AUDIO_DEVICE_UNAVAILABLE, PlayerListener.STOPPED,
				PlayerListener.STARTED, PlayerListener.AUDIO_DEVICE_UNAVAILABLE, PlayerListener.STOPPED), events.await(6));
	}

	@Test
	public void pauseResumeAndStop() throws Exception {
		Clip clip = new Clip(midi(1000), "audio/midi", 1, 0);
		Player.play(clip, 0);
		Player.pause();
		Player.resume();
		Player.stop();
		assertEquals(Arrays.asList(PlayerListener.STARTED, PlayerListener.PAUSED, PlayerListener.RESUME,
				PlayerListener.STOPPED), events.await(4));
		// The same Clip is played again and then as background, so a Clip can be reused after a
		// stop.
		Player.play(clip, 0);
		// Stop while paused reports STOPPED without a RESUME.
		Player.pause();
		Player.stop();
		assertEquals(Arrays.asList(PlayerListener.STARTED, PlayerListener.PAUSED, PlayerListener.STOPPED),
				events.await(7).subList(4, 7));
		Player.playBackground(clip, 0);
		Player.pause();
		Player.resume();
		Player.pause();
		Player.stop();
		assertEquals(Arrays.asList(PlayerListener.STARTED, PlayerListener.PAUSED, PlayerListener.RESUME,
				PlayerListener.PAUSED, PlayerListener.STOPPED), events.await(12).subList(7, 12));
	}

	@Test
	public void repeatBelowMinusOneRefused() throws Exception {
		Clip clip = new Clip(midi(100), "audio/midi", 1, 0);
		try {
			// -1 means forever, so -2 is refused by all three entry points.
			Player.play(clip, -2);
			fail();
		} catch (IllegalArgumentException e) {
		}
		try {
			Player.play(new DualTone(440, 880, 50, 1, 0), -2);
			fail();
		} catch (IllegalArgumentException e) {
		}
		try {
			Player.playBackground(clip, -2);
			fail();
		} catch (IllegalArgumentException e) {
		}
		// await(0) returns at once; an empty list shows the refused calls raised nothing.
		assertEquals(0, events.await(0).size());
	}

	@Test
	public void vibratorReachesHandset() {
		Vibrator.vibrate(42);
		List<Integer> vibrations = Device.getVibrations();
		assertEquals(Integer.valueOf(42), vibrations.get(vibrations.size() - 1));
	}

	/** A MIDI file of one note lasting about ms milliseconds at 120 beats a minute. */
	static byte[] midi(int ms) throws Exception {
		Sequence sequence = new Sequence(Sequence.PPQ, 480);
		Track track = sequence.createTrack();
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 90), 0));
		// At MIDI's default 120 beats a minute a quarter note lasts 500 ms, so with 480 ticks per
		// quarter, midi(150) puts the note-off at 150 * 480 / 500 = 144 ticks; integer division
		// makes the length approximate.
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), ms * 480 / 500));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MidiSystem.write(sequence, 0, out);
		return out.toByteArray();
	}

	/**
	 * Lets lambdas throw the checked IOException, which Runnable can't.
	 */
	interface Construction {
		void run() throws IOException;
	}

	static void expectIOException(Construction construction, String message) {
		try {
			construction.run();
			// fail throws AssertionError, which escapes the catch.
			fail();
		} catch (IOException e) {
			assertEquals(message, e.getMessage());
		}
	}

	/**
	 * Records the player events and waits, bounded, for them and for the
	 * playing threads that sent them, so Player has settled when it returns.
	 */
	static class Events implements PlayerListener {
		final List<Integer> what = new ArrayList<>();
		final List<Object> data = new ArrayList<>();
		final Set<Thread> senders = new HashSet<>();

		public synchronized void playerUpdate(int event, Object player) {
			what.add(event);
			data.add(player);
			// Each reporting thread is kept so await can join it.
			senders.add(Thread.currentThread());
			notifyAll();
		}

		List<Integer> await(int count) throws InterruptedException {
			long end = java.lang.System.currentTimeMillis() + 5000;
			List<Thread> threads;
			synchronized (this) {
				// left comes from a fixed deadline, so wakeups don't extend the 5 s bound, and the
				// left > 0 test keeps wait(0), which waits forever, from happening.
				for (long left = 5000; what.size() < count && left > 0; left = end - java.lang.System.currentTimeMillis())
					wait(left);
				// Copied under the lock so the joins below run without holding it, leaving
				// playerUpdate free to proceed.
				threads = new ArrayList<>(senders);
			}
			for (Thread thread : threads)
				if (thread != Thread.currentThread())
					thread.join(Math.max(1, end - java.lang.System.currentTimeMillis()));
			synchronized (this) {
				return new ArrayList<>(what);
			}
		}
	}
}
