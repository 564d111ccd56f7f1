package example;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.client.events.EventManager;
import com.zenvario.media.PlayerListener;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of the example, on the handset stand-in: makes the suite
 * current, sets the device values, starts the MIDlet, raises handset events,
 * waits for the media to end and prints what the handset was told.
 */
public class Main
{
	public static void main(String[] args) throws Exception
	{
		// The card folder lives in the temp directory; handset.memorycard makes "////memorycard"
		// paths open files there.
		File card = new File(System.getProperty("java.io.tmpdir"), "zenvario-memorycard");
		card.mkdirs();
		try (Writer notes = new FileWriter(new File(card, "notes.txt")))
		{
			notes.write("Hello from the memory card");
		}
		System.setProperty("handset.memorycard", card.getPath());
		System.setProperty("sprint.user.nai", "demo@sprint.com");
		System.setProperty("sprint.device.network", "EVDO");

		Map<String, String> jad = new HashMap<>();
		jad.put("MIDlet-Name", "Zenvario Demo");
		jad.put("MIDlet-Vendor", "Zenvario");
		jad.put("MIDlet-1", "Demo, /demo.png, " + DemoMidlet.class.getName());
		// Without this permission, the setting and protected-property calls in startApp throw
		// SecurityException.
		jad.put("MIDlet-Permissions", "com.zenvario.util.System");
		// Launch properties come as name/value pairs; the "scheme" pair is what makes getMuglet
		// non-null.
		MidletEntity suite = new MidletEntity(jad, new String[] { "scheme", "muglet://zenvario.com/song",
				"mediatype", "audio/midi", "refurl", "http://zenvario.com/store" });

		DemoMidlet midlet = new DemoMidlet();
		suite.setCurrentDisplay(midlet);
		// Called directly on the main thread; playback goes on in the MIDlet's own thread.
		midlet.startApp();

		EventManager.getDefault().raise(-67, 1);
		EventManager.getDefault().raise(-70, 1);

		// the clip, the tone and the background clip
		midlet.await(PlayerListener.END_OF_DATA, 3);

		System.out.println("Handset vibrated: " + Device.getVibrations());
		System.out.println("Handset exit URI: " + suite.getMidletManager().getExitURI());
		// promptMasterVolume counts up this property once per call.
		System.out.println("Handset volume prompts: " + System.getProperty("handset.volumeprompts"));
	}
}
