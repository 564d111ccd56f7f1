/*
 * Exercises the file and HTTP connection classes the way the platform's Connector builds them: a
 * no-argument constructor, then setParameters2 with the URL after its scheme. The file tests check
 * that a memory-card path is remapped to the folder in the handset.memorycard property, or to the
 * suite's jar folder without it, while other paths pass through. The HTTP test checks request
 * headers taken from system properties, and the last test compares BASE64Encoder with
 * java.util.Base64.
 */
package midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.zenvario.http.BASE64Encoder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The two connections as J9's Connector loads them: made with the no-argument
 * constructor and handed the URL after the scheme.
 */
public class ConnectionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Makes a suite current, installed in jarFolder and without the permission com.zenvario.util.System. */
	static void suite(File jarFolder) {
		Map<String, String> jad = new HashMap<>();
		jad.put("MIDlet-Name", "Notes");
		jad.put("MIDlet-Vendor", "Zenvario");
		// No jar is created; the file test relies only on this path's folder.
		jad.put("MIDlet-Jar-URL", new File(jarFolder, "notes.jar").getPath());
		new MidletEntity(jad, new String[0]);
	}

	static String read(String spec) throws IOException {
		com.ibm.ive.midp.zenvario.file.Connection connection = new com.ibm.ive.midp.zenvario.file.Connection();
		// Mode 1 is Connector.READ in MIDP.
		connection.setParameters2(spec, 1, false);
		try (InputStream in = connection.openInputStream()) {
			return new String(in.readAllBytes());
		}
	}

	@Test
	public void memoryCardPathOpensFileOnCard() throws Exception {
		File card = folder.newFolder("card");
		suite(folder.newFolder("suite"));
		java.lang.System.setProperty("handset.memorycard", card.getPath());
		com.ibm.ive.midp.zenvario.file.Connection connection = new com.ibm.ive.midp.zenvario.file.Connection();
		// Mode 3, READ_WRITE, permits the output stream opened next.
		connection.setParameters2("////memorycard/notes.txt", 3, false);
		try (OutputStream out = connection.openOutputStream()) {
			out.write("on the card".getBytes());
		}
		assertEquals("on the card", new String(Files.readAllBytes(new File(card, "notes.txt").toPath())));
		// Reading back with MemoryCard in mixed case finds the same file, so the card segment
		// matches regardless of case.
		assertEquals("on the card", read("////MemoryCard/notes.txt"));
	}

	@Test
	public void withoutCardTheJarFolderIsUsedAndOtherPathsPassThrough() throws Exception {
		File jarFolder = folder.newFolder("suite");
		suite(jarFolder);
		// Cleared so the card path falls back to the folder holding the suite's jar.
		java.lang.System.clearProperty("handset.memorycard");
		Files.write(new File(jarFolder, "notes.txt").toPath(), "beside the jar".getBytes());
		assertEquals("beside the jar", read("////memorycard/notes.txt"));
		File other = folder.newFile("memorycard");
		Files.write(other.toPath(), "elsewhere".getBytes());
		// A file that is itself named memorycard, reached by its real path, is read as is; only
		// the card prefix is remapped.
		assertEquals("elsewhere", read("//" + other.getPath()));
	}

	@Test
	public void httpRequestCarriesWapProfileAndProxyAuthorization() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// An array so the handler lambda can store headers; each request overwrites it.
		final Headers[] received = new Headers[1];
		server.createContext("/", exchange -> {
			received[0] = exchange.getRequestHeaders();
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		String spec = "//127.0.0.1:" + server.getAddress().getPort() + "/page";
		try {
			suite(folder.getRoot());
			java.lang.System.setProperty("sprint.user.wap-profile", "http://device.sprint.com/uaprof.rdf");
			java.lang.System.setProperty("sprint.user.nai", "joe@sprint.com");
			com.ibm.ive.midp.zenvario.http.Connection connection = new com.ibm.ive.midp.zenvario.http.Connection();
			connection.setParameters2(spec, 1, false);
			assertEquals(200, connection.getResponseCode());
			assertEquals("ok", new String(connection.openInputStream().readAllBytes()));
			connection.close();
			assertEquals("http://device.sprint.com/uaprof.rdf", received[0].getFirst("x-wap-profile"));
			// The header is Basic with the Base64 of the property value followed by :pcs.
			assertEquals("Basic " + Base64.getEncoder().encodeToString("joe@sprint.com:pcs".getBytes()),
					received[0].getFirst("Proxy-Authorization"));

			java.lang.System.clearProperty("sprint.user.wap-profile");
			java.lang.System.clearProperty("sprint.user.nai");
			connection = new com.ibm.ive.midp.zenvario.http.Connection();
			connection.setParameters2(spec, 1, false);
			assertEquals(200, connection.getResponseCode());
			connection.close();
			// With both properties cleared, the second request carries neither header.
			assertFalse(received[0].containsKey("x-wap-profile"));
			assertFalse(received[0].containsKey("Proxy-Authorization"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void base64PadsZeroOneOrTwoBytesOver() {
		// Lengths 0, 3, 4 and 5 leave zero, one or two bytes over a full group; "a:pcs" has 5
		// bytes, one group plus two, so it ends in one '='.
		for (String text : new String[] { "", "pcs", ":pcs", "a:pcs" })
			assertEquals(Base64.getEncoder().encodeToString(text.getBytes()), BASE64Encoder.encode(text));
	}
}
