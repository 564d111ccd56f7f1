package example;

import com.zenvario.media.Clip;
import com.zenvario.media.DualTone;
import com.zenvario.media.Player;
import com.zenvario.media.PlayerListener;
import com.zenvario.util.Muglet;
import com.zenvario.util.SystemEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The library's example: a MIDlet that plays a background clip, a clip and a
 * dual tone, uses the device and reads a file from the memory card.
 */
public class DemoMidlet extends MIDlet implements PlayerListener, SystemEventListener, Runnable
{
	/**
	 * Indexed by the event code in playerUpdate, so the order must follow the PlayerListener
	 * constant values; a code past the end throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] EVENTS = { "AUDIO_DEVICE_UNAVAILABLE", "END_OF_DATA", "ERROR", "STARTED",
			"STOPPED", "PAUSED", "RESUME", "PREEMPTED" };

	/** A MIDI file of one middle C lasting 0.4 s. */
	private static final byte[] MIDI = { 77, 84, 104, 100, 0, 0, 0, 6, 0, 0, 0, 1, 1, -32, 77, 84, 114, 107, 0, 0,
			0, 13, 0, -112, 60, 90, -125, 0, -128, 60, 0, 0, -1, 47, 0 };

	/**
	 * Keeps every player event ever received, so await also counts events that came before it was
	 * called.
	 */
	private final Vector events = new Vector();

	protected void startApp()
	{
		// Listeners go in before anything here can raise an event, so none is missed.
		Player.addPlayerListener(this);
		com.zenvario.util.System.addSystemListener(this);

		print("NAI: " + com.zenvario.util.System.getProtectedProperty("sprint.user.nai"));
		print("Network: " + com.zenvario.util.System.getSystemState("sprint.device.network"));
		// Setting and protected-property calls throw SecurityException unless the suite holds the
		// permission com.zenvario.util.System, which Main grants.
		com.zenvario.util.System.setSystemSetting("sprint.device.setting.silenceall", "on");
		print("Silence all: " + com.zenvario.util.System.getSystemState("sprint.device.setting.silenceall"));
		com.zenvario.util.System.setExitURI("http://zenvario.com/games");
		com.zenvario.util.System.promptMasterVolume();

		// getMuglet gives null when the suite was launched without a "scheme" launch property.
		Muglet muglet = Muglet.getMuglet();
		if (muglet != null)
			print("Muglet: " + muglet.getURI() + " " + muglet.getMediaType() + " from " + muglet.getReferringURI());

		try
		{
			// what J9's Connector does for file:////memorycard/notes.txt
			com.ibm.ive.midp.zenvario.file.Connection card = new com.ibm.ive.midp.zenvario.file.Connection();
			// The path keeps the leading slashes after "file:"; the memory card segment is matched
			// in any case.
			card.setParameters2("////memorycard/notes.txt", 1, false);
			InputStream in = card.openInputStream();
			StringBuffer text = new StringBuffer();
			// Each byte becomes one char, so only single-byte text reads back correctly.
			for (int c = in.read(); c != -1; c = in.read())
				text.append((char) c);
			in.close();
			print("Memory card notes.txt: " + text);
		}
		catch (IOException e)
		{
			print("Memory card: " + e);
		}

		// Playback blocks in await, so it runs on its own thread and startApp returns to its
		// caller.
		new Thread(this).start();
	}

	/** Plays a clip over the background clip, then, once the background is back, a dual tone over it. */
	public void run()
	{
		try
		{
			// The background starts first so the MIDI clip pauses it; its RESUME then shows the
			// clip has ended.
			Player.playBackground(new Clip(new byte[1625], "audio/vnd.qcelp", 0, 1), 0);
			Player.play(new Clip(MIDI, "audio/midi", 1, 2), 0);
			await(RESUME, 1);
			Player.play(new DualTone(440, 660, 300, 1, 3), 0);
		}
		catch (IOException e)
		{
			print("Clip: " + e);
		}
	}

	/**
	 * Synchronized so notifyAll holds the monitor await waits on.
	 */
	public synchronized void playerUpdate(int what, Object data)
	{
		print("Player: " + EVENTS[what]);
		events.addElement(new Integer(what));
		notifyAll();
	}

	public void systemEvent(String property, String value)
	{
		print("System event: " + property + " = " + value);
	}

	/** Waits until count player events of that kind have come. */
	public synchronized void await(int what, int count)
	{
		// Counts again after every wake, since notifyAll comes for any kind of event.
		for (;;)
		{
			int seen = 0;
			for (int i = 0; i < events.size(); i++)
				if (((Integer) events.elementAt(i)).intValue() == what)
					seen++;
			if (seen >= count)
				return;
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the wait even if count was not reached.
				return;
			}
		}
	}

	private static void print(String line)
	{
		java.lang.System.out.println(line);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}
}
