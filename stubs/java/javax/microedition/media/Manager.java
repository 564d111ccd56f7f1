/* Stands in for the handset: MMAPI's manager, making players that play for the media's own length. */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;

public final class Manager {

	private static boolean busy;

	private Manager() {
	}

	/** Setup hook: the next player start finds the audio device busy and throws MediaException. */
	public static synchronized void busyNextStart() {
		busy = true;
	}

	static synchronized boolean takeBusy() {
		boolean wasBusy = busy;
		busy = false;
		return wasBusy;
	}

	/** A player for audio/midi, audio/qcp or audio/mp3 data. */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		byte[] data = stream.readAllBytes();
		if ("audio/midi".equalsIgnoreCase(type)) {
			try {
				return new HandsetPlayer(MidiSystem.getSequence(new ByteArrayInputStream(data)).getMicrosecondLength(), false);
			} catch (InvalidMidiDataException e) {
				throw new MediaException("Invalid MIDI data: " + e.getMessage());
			}
		}
		if ("audio/qcp".equalsIgnoreCase(type))
			return new HandsetPlayer(data.length * 8L * 1000000 / 13000, false);
		// Length is the byte count at a fixed bit rate rather than read from the data: 16000 bytes
		// of mp3 give 1000000 µs.
		if ("audio/mp3".equalsIgnoreCase(type))
			return new HandsetPlayer(data.length * 8L * 1000000 / 128000, false);
		throw new MediaException("Unsupported content type: " + type);
	}

	/** A player for device://tone, or for the media at an http: locator. */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if ("device://tone".equals(locator))
			return new HandsetPlayer(0, true);
		if (!locator.startsWith("http:"))
			throw new MediaException("Unsupported locator: " + locator);
		HttpURLConnection connection = (HttpURLConnection) new URL(locator).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return createPlayer(in, connection.getContentType());
		}
	}
}
