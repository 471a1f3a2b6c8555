package meldedex;

import java.awt.Cursor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

/**
 * Tools > Upload contest results to F3K web-server: sends the Total Scores table of the contest
 * as CSV text to a results web server and shows the user what the server answered. The server's
 * address is asked for before every upload.
 */
public class UploadClient {

	private static final String DEFAULT_SERVER_URL = "http://localhost:8080/upload";

	/** The server's answer to an upload: the HTTP status code and the reply text. */
	record Reply(int status, String text) {}

	/**
	 * Asks for the server address, uploads the total scores of the current contest and shows
	 * the server's answer, or the error when the upload fails. Cancel sends nothing.
	 */
	public static void uploadResults() {
		MeldeDex editor = MeldeDex.editor();

		// With no pilots, an error is shown and nothing is sent.
		if (editor.getCompetition().getCompetitorCount() == 0) {
			JOptionPane.showMessageDialog(editor, "You have no competition pilots.", "No competition data",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// The dialog starts from the address given on the command line, else the local default.
		String url = System.getProperty("meldedex.uploadUrl", DEFAULT_SERVER_URL);
		Object answer = JOptionPane.showInputDialog(editor, "Address (URL) of the results web server:",
				"Upload contest results", JOptionPane.QUESTION_MESSAGE, null, null, url);
		// Cancel gives null.
		if (answer == null)
			return;
		url = answer.toString().trim();

		// The finally block restores the cursor after failures as well.
		editor.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			Reply reply = upload(url, editor);
			// Any 2xx status counts as success. For example, 201 is a success and 302 is a
			// failure.
			boolean ok = reply.status() / 100 == 2;
			JOptionPane.showMessageDialog(editor,
					String.format("The server answered with status %d:%n%n%s", reply.status(), reply.text()),
					ok ? "Results uploaded" : "Upload failed",
					ok ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
		}
		catch (IOException e) {
			// The class name tells what failed, e.g. "UnknownHostException: the host name".
			JOptionPane.showMessageDialog(editor,
					String.format("Failed when uploading results to \"%s\": %n%n%s: %s", url,
							e.getClass().getSimpleName(), e.getLocalizedMessage()),
					"Upload error", JOptionPane.ERROR_MESSAGE);
		} finally {
			editor.setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Posts the Total Scores table of the editor's contest as CSV text (header row first) to
	 * {@code url}, the contest name added as the query parameter "contest".
	 * @return The server's status code and reply text, whatever the status.
	 */
	static Reply upload(String url, MeldeDex editor) throws IOException {
		TableModel model = editor.getTotalPane().getTableModel();
		List<String[]> rows = editor.exportTableData(model, -1, model.getColumnCount()-1);
		StringWriter csv = new StringWriter();
		try (CSVWriter writer = new CSVWriter(csv)) {
			writer.writeAll(rows);
		}
		// The body is encoded before connecting so its length is known for fixed-length streaming.
		byte[] body = csv.toString().getBytes(StandardCharsets.UTF_8);

		// "Spring Cup" becomes "Spring+Cup".
		String contest = URLEncoder.encode(editor.getCompetition().getCompetitionName(), StandardCharsets.UTF_8);
		// If the address already has a query, "&" is used so its parameters are kept.
		HttpURLConnection conn = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + "contest=" + contest)
				.openConnection();
		try {
			// A timeout (10 s to connect, 30 s to read) throws an IOException, which uploadResults
			// shows as an error.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/csv; charset=UTF-8");
			conn.setDoOutput(true);
			// This sends a Content-Length header and streams the body without buffering it.
			conn.setFixedLengthStreamingMode(body.length);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
			// This throws an IOException if no valid HTTP response comes back.
			int status = conn.getResponseCode();
			// The reply text of an error status comes in the error stream, which may be missing.
			try (InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
				return new Reply(status, in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} finally {
			// The connection is released on every path, including failures.
			conn.disconnect();
		}
	}
}
