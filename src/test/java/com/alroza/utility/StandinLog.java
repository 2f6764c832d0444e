package com.alroza.utility;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Test helper: the record that the stubs/bin stand-ins keep in the working directory. */
public class StandinLog {
	public static final Path LOG = Paths.get("standin_requests.log");

	public static void clear() throws Exception {
		Files.deleteIfExists(LOG);
	}

	/** Waits up to 5 s for the record to hold the text (the code starts scripts without waiting). */
	public static String waitFor(String text) throws Exception {
		String content = "";
		// 50 rounds of 100 ms; the last content read is returned even without the text, so a
		// failing assertion can show it.
		for (int i = 0; i < 50; i++) {
			if (Files.exists(LOG)) {
				content = new String(Files.readAllBytes(LOG), StandardCharsets.UTF_8);
				if (content.contains(text))
					return content;
			}
			Thread.sleep(100);
		}
		// Stays "" when the record never appeared.
		return content;
	}
}
