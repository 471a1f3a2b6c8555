package meldedex;

/** Placeholder. */
public class UploadClient {
	public static void uploadResults() {
	}
}
