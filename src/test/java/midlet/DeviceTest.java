/*
 * Calls the device classes System, Muglet and Location from a MIDlet package, after making a suite
 * current from JAD attributes with or without the System permission. Handset values are set and
 * read back as Java system properties, and events are raised through EventManager. Within the
 * file, System is the imported device class; the Java class is always written java.lang.System.
 */
package midlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.client.events.EventManager;
import com.zenvario.util.Location;
import com.zenvario.util.Muglet;
import com.zenvario.util.System;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * Device access, called from a MIDlet's package (not the boot class path), on
 * a suite made from JAD attributes, with the handset's values as system properties.
 */
public class DeviceTest {

	/**
	 * A do-nothing MIDlet that MIDlet-1 names, so a suite can list it and tests can make it
	 * current.
	 */
	public static class TestMidlet extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	/** Makes a suite current, with or without the permission com.zenvario.util.System. */
	static MidletEntity suite(boolean permitted, String... launchProperties) {
		Map<String, String> jad = new HashMap<>();
		jad.put("MIDlet-Name", "Games");
		jad.put("MIDlet-Vendor", "Zenvario");
		jad.put("MIDlet-1", "Snake, /snake.png, " + TestMidlet.class.getName());
		// The permission list always holds the HTTP connector permission; only the System
		// permission varies.
		jad.put("MIDlet-Permissions", permitted ? "javax.microedition.io.Connector.http, com.zenvario.util.System"
				: "javax.microedition.io.Connector.http");
		// launchProperties are name and value pairs, as the Muglet test passes them.
		return new MidletEntity(jad, launchProperties);
	}

	@Test
	public void protectedPropertiesFromHandsetOnlyWithPermission() {
		String[] names = { "sprint.user.nai", "sprint.user.mdn", "sprint.user.meid", "sprint.device.esn",
				"sprint.user.wap-profile" };
		for (String name : names)
			java.lang.System.setProperty(name, "value of " + name);
		suite(true);
		for (String name : names)
			assertEquals("value of " + name, System.getProtectedProperty(name.toUpperCase()));
		// An unknown name under the same prefix comes back as the name itself, not null.
		assertEquals("sprint.user.other", System.getProtectedProperty("sprint.user.other"));
		// Without the permission, both reading a protected property and changing a setting throw
		// SecurityException.
		suite(false);
		try {
			System.getProtectedProperty("sprint.user.nai");
			fail();
		} catch (SecurityException e) {
		}
		try {
			System.setSystemSetting("sprint.device.setting.silenceall", "on");
			fail();
		} catch (SecurityException e) {
		}
	}

	@Test
	public void systemStateByName() {
		java.lang.System.setProperty("sprint.device.network", "EVDO");
		java.lang.System.setProperty("sprint.device.headset", "IN");
		java.lang.System.setProperty("sprint.device.battery", "HALF");
		java.lang.System.setProperty("sprint.device.formfactor", "OPEN");
		assertEquals("EVDO", System.getSystemState("sprint.device.network"));
		assertEquals("IN", System.getSystemState("sprint.device.headset"));
		assertEquals("HALF", System.getSystemState("sprint.device.battery"));
		assertEquals("OPEN", System.getSystemState("sprint.device.formfactor"));
		// An unknown state name gives null, unlike the protected-property fallback above.
		assertNull(System.getSystemState("sprint.device.unknown"));
		assertTrue(Arrays.asList(System.getPropertiesList()).containsAll(
				Arrays.asList("sprint.user.nai", "sprint.device.network", "sprint.device.setting.ddtm")));
	}

	@Test
	public void systemSettingsReachHandset() {
		suite(true);
		System.setSystemSetting("sprint.device.setting.silenceall", "on");
		// on and OFF both work, so the value is case-insensitive, and they read back as 1 and 0.
		assertEquals("1", System.getSystemState("sprint.device.setting.silenceall"));
		System.setSystemSetting("sprint.device.setting.silenceall", "OFF");
		assertEquals("0", System.getSystemState("sprint.device.setting.silenceall"));
		System.setSystemSetting("sprint.device.setting.location", "on");
		assertEquals("1", System.getSystemState("sprint.device.setting.location"));
		System.setSystemSetting("sprint.device.setting.backlight.display", "dim");
		// Backlight values are stored as numbers, dim as 5 and on as 10.
		assertEquals("5", java.lang.System.getProperty("sprint.device.setting.backlight.display"));
		System.setSystemSetting("sprint.device.setting.backlight.display", "on");
		assertEquals("10", java.lang.System.getProperty("sprint.device.setting.backlight.display"));
		System.setSystemSetting("sprint.device.setting.pppteardown", "yes");
		assertEquals("0", java.lang.System.getProperty("sprint.device.setting.pppteardown"));
		// Each pair is refused: a value the setting doesn't take, or a setting that doesn't exist.
		String[][] bad = { { "sprint.device.setting.silenceall", "dim" }, { "sprint.device.setting.pppteardown", "on" },
				{ "sprint.device.setting.unknown", "on" } };
		for (String[] pair : bad) {
			try {
				System.setSystemSetting(pair[0], pair[1]);
				fail(pair[0]);
			} catch (IllegalArgumentException e) {
			}
		}
		try {
			// A null value throws NullPointerException rather than IllegalArgumentException.
			System.setSystemSetting("sprint.device.setting.keytone", null);
			fail();
		} catch (NullPointerException e) {
		}
	}

	@Test
	public void exitUriNamesTheCallingMidletAndSuite() {
		MidletEntity suite = suite(false);
		TestMidlet midlet = new TestMidlet();
		// Before any MIDlet is current, the appended text uses the suite name in both places.
		System.setExitURI("http://zenvario.com/back");
		assertEquals("http://zenvario.com/back?text=\"Games/Games is sending you an alert\"",
				suite.getMidletManager().getExitURI());
		suite.setCurrentDisplay(midlet);
		System.setExitURI("http://zenvario.com/back");
		// Now the MIDlet's own name from MIDlet-1 comes first.
		assertEquals("http://zenvario.com/back?text=\"Snake/Games is sending you an alert\"",
				suite.getMidletManager().getExitURI());
		System.setExitURI("http://zenvario.com/back?text=\"Bye\"");
		// A URI that already has a text parameter is kept unchanged.
		assertEquals("http://zenvario.com/back?text=\"Bye\"", suite.getMidletManager().getExitURI());
		char[] tooLong = new char[513];
		Arrays.fill(tooLong, 'a');
		try {
			// A 513-character URI is refused.
			System.setExitURI(new String(tooLong));
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void masterVolumePromptReachesHandset() {
		// Defaults to 0 before the first prompt, so the check holds whatever earlier tests did.
		String before = java.lang.System.getProperty("handset.volumeprompts", "0");
		System.promptMasterVolume();
		assertEquals(Integer.parseInt(before) + 1, Integer.getInteger("handset.volumeprompts").intValue());
	}

	@Test
	public void systemEventsReachListenerUntilRemoved() {
		final List<String> events = new ArrayList<>();
		// The lambda is the listener; addSystemListener(null) below removes it, so the two later
		// raisings add nothing.
		System.addSystemListener((property, value) -> events.add(property + "=" + value));
		int[][] raised = { { -72, 0 }, { -72, 2 }, { -72, 3 }, { -72, 9 }, { -67, 1 }, { -67, 0 }, { -55, 1 },
				{ -55, 3 }, { -55, 4 }, { -55, 5 }, { -55, 9 }, { -56, 0 }, { -56, 1 }, { -33, 0 }, { -68, 0 },
				{ -68, 1 }, { -69, 2 }, { -69, 1 }, { -70, 1 }, { -70, 1 }, { -70, 3 }, { -71, 1 } };
		for (int[] event : raised)
			EventManager.getDefault().raise(event[0], event[1]);
		System.addSystemListener(null);
		EventManager.getDefault().raise(-72, 3);
		EventManager.getDefault().raise(-70, 4);
		// 22 raisings give 18 entries: some values map to no event, while the repeated SMS raising
		// is reported twice, not merged.
		assertEquals(Arrays.asList("sprint.device.network=ROAMING", "sprint.device.network=IS2000",
				"sprint.device.network=EVDO", "sprint.device.network=UNKNOWN", "sprint.device.headset=IN",
				"sprint.device.headset=OUT", "sprint.device.battery=FULL", "sprint.device.battery=HALF",
				"sprint.device.battery=LOW", "sprint.device.battery=WARNING", "sprint.device.formfactor=CLOSED",
				"sprint.device.formfactor=OPEN", "sprint.device.interrupt.endkey=END_KEY",
				"sprint.device.interrupt.incomingcall=INCOMING_CALL", "sprint.device.interrupt.voicemail=VOICEMAIL",
				"sprint.device.interrupt.sms=SMS_MSG", "sprint.device.interrupt.sms=SMS_MSG",
				"sprint.interrupt.ptt=PTT"), events);
	}

	@Test
	public void mugletFromLaunchProperties() {
		MidletEntity suite = suite(false, "scheme", "muglet://games/snake", "mediatype", "audio/midi", "refurl",
				"http://zenvario.com/store");
		TestMidlet midlet = new TestMidlet();
		Muglet muglet = Muglet.getMuglet();
		assertArrayEquals(new String[] { "muglet://games/snake", "audio/midi", "http://zenvario.com/store" },
				new String[] { muglet.getURI(), muglet.getMediaType(), muglet.getReferringURI() });
		suite.setCurrentDisplay(midlet);
		// Making the MIDlet current leaves the Muglet unchanged.
		assertEquals("muglet://games/snake", Muglet.getMuglet().getURI());
		suite(false, "refurl", "http://zenvario.com/store");
		new TestMidlet();
		// Without a scheme launch property there is no Muglet.
		assertNull(Muglet.getMuglet());
	}

	@Test
	public void locationOnlyLogs() {
		PrintStream out = java.lang.System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer at once.
		java.lang.System.setOut(new PrintStream(log, true));
		try {
			assertNull(new Location().getBSCLatitude());
		} finally {
			// Restored before asserting, so a failure's report goes to the real output.
			java.lang.System.setOut(out);
		}
		// Both the constructor and the getter log a line, the getter with its null result.
		assertEquals("Location.Location()\nLocation.getBSCLatitude() returning: null\n", log.toString());
	}
}
