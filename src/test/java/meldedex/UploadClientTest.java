package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Uploads the results of a contest with one pilot to the stand-in results server
 * (stubs/UploadServer.java, started as a separate program) and checks what the server stored.
 */
public class UploadClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void uploadReachesServer() throws Exception {
		Path dataDir = tmp.newFolder().toPath();
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		Process server = new ProcessBuilder(java, "stubs/UploadServer.java", String.valueOf(port), dataDir.toString())
				.redirectErrorStream(true).start();
		MeldeDex editor = null;
		try {
			// The server prints one line once it listens, or the compiler's error when it cannot start.
			String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			assertTrue("Upload server did not start: " + line, line != null && line.startsWith("Upload server listening"));

			editor = new MeldeDex(null);
			Competition competition = editor.getCompetition();
			competition.setCompetitionName("Test Cup");
			Competitor pilot = new Competitor(competition, "Anna", "Flyer");
			competition.addCompetitor(pilot);
			pilot.setTaskTime(0, 0, 95);
			competition.setResultsDirty();

			UploadClient.Reply reply = UploadClient.upload("http://localhost:" + port + "/upload", editor);
			assertEquals(reply.text(), 200, reply.status());
			assertTrue(reply.text(), reply.text().contains("1 result rows"));
			String stored = Files.readString(dataDir.resolve("Test_Cup.csv"));
			// Row of the first place; the score that follows is formatted for the default locale.
			assertTrue(stored, stored.contains("\n1,Anna Flyer,"));
		} finally {
			if (editor != null)
				editor.dispose();
			server.destroy();
		}
	}
}
