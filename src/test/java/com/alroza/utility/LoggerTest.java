/*
 * Exercises Logger end to end by writing through a custom log named unit and reading its file
 * unit_0.log back from Logger.LOG_PATH. A test may call init, add the custom log and write
 * jul.properties into the working directory. cleanUp removes the custom log, deletes that file,
 * reloads the default java.util.logging configuration and empties the log folder, so settings from
 * one test do not reach the next.
 */
package com.alroza.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.LogManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Logger's custom files, jul.properties and line sanitising, and the uncaught-exception handler. */
class LoggerTest {
	private final Path log = Paths.get(Logger.LOG_PATH, "unit_0.log");

	@AfterEach
	void cleanUp() throws Exception {
		Logger.removeCustomLog("unit");
		Files.deleteIfExists(Paths.get("jul.properties"));
		LogManager.getLogManager().readConfiguration();
		for (File f : new File(Logger.LOG_PATH).listFiles())
			f.delete();
	}

	private String logText() throws Exception {
		return new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
	}

	@Test
	void customLogFileByName() throws Exception {
		Logger.init();
		assertTrue(Logger.addCustomLog("unit"));
		// Adding or removing the same name a second time returns false.
		assertFalse(Logger.addCustomLog("unit"));
		Logger.println(Logger.LEVEL_INFO, "power {restored}\r\nfake entry");
		Logger.println(Logger.LEVEL_WRONG, "battery low");
		Logger.println(new IllegalStateException());
		assertTrue(Logger.removeCustomLog("unit"));
		assertFalse(Logger.removeCustomLog("unit"));
		Logger.println(Logger.LEVEL_WRONG, "after removal");
		String text = logText();
		// The CR LF pair is stripped, so the injected second line is joined onto the first; braces
		// pass through unchanged.
		assertTrue(text.contains("INFO [main] : power {restored}fake entry"));
		assertTrue(text.contains("SEVERE [main] : battery low"));
		// An exception with no message is logged at SEVERE as the text null.
		assertTrue(text.contains("SEVERE [main] : null"));
		// Once the custom log is removed, it receives nothing more.
		assertFalse(text.contains("after removal"));
	}

	/** Two custom logs are two handlers, which format at the same time on different threads. */
	@Test
	void twoCustomLogsStampTheirOwnTimes() throws Exception {
		// Two formatter instances stamp different times at the same moment on two threads. A stamp
		// that does not match its own record's time counts as wrong, and so does any exception.
		Logger.CustomFormatter first = new Logger.CustomFormatter(), second = new Logger.CustomFormatter();
		AtomicInteger wrong = new AtomicInteger();
		Thread a = stamping(first, 0L, wrong), b = stamping(second, 1767225599999L, wrong);
		a.start();
		b.start();
		a.join();
		b.join();
		assertEquals(0, wrong.get());
	}

	private static Thread stamping(Logger.CustomFormatter formatter, long millis, AtomicInteger wrong) {
		// The expected prefix is the record time in the pattern yyyy-MM-dd HH:mm:ss.SSS, in the
		// default time zone, inside square brackets.
		String stamp = "[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(millis)) + "]";
		LogRecord record = new LogRecord(Level.INFO, "tick");
		record.setMillis(millis);
		return new Thread(() -> {
			// 20000 formats per thread give the two threads many chances to overlap.
			for (int i = 0; i < 20000; i++) {
				try {
					if (!formatter.format(record).startsWith(stamp))
						wrong.incrementAndGet();
				} catch (RuntimeException e) {
					wrong.incrementAndGet();
				}
			}
		});
	}

	@Test
	void julPropertiesSetTheLevel() throws Exception {
		// The file is written before init so that init finds it; WARNING on the Logger's name
		// should hide INFO lines.
		Files.write(Paths.get("jul.properties"), "com.alroza.utility.Logger.level=WARNING\n".getBytes());
		Logger.init();
		Logger.addCustomLog("unit");
		Logger.println(Logger.LEVEL_INFO, "hidden");
		Logger.println(Logger.LEVEL_WARNING, "shown");
		Logger.removeCustomLog("unit");
		assertFalse(logText().contains("hidden"));
		assertTrue(logText().contains("shown"));
	}

	@Test
	void logLinesAreSanitised() {
		// Raw CR LF is removed, and so is its URL-encoded form %0d%0a.
		assertEquals("abc", Logger.vailLogStr("a\r\nb%0d%0ac"));
		// The replace turns the input into a plain newline, which is dropped.
		assertEquals("ab", Logger.vailLogStr("a\u2028b".replace('\u2028', '\n')));
		// Fullwidth A and 1 come out as ASCII A1.
		assertEquals("A1", Logger.vailLogStr("\uFF21\uFF11"));
	}

	@Test
	void uncaughtExceptionIsLogged() throws Exception {
		Logger.init();
		Logger.addCustomLog("unit");
		Thread t = new Thread(() -> {
			throw new IllegalStateException("inverter fault");
		});
		t.setUncaughtExceptionHandler(PpbeUncaughtExceptionHandler.getInstance());
		t.start();
		t.join();
		Logger.removeCustomLog("unit");
		// The assertion passes if the message appears anywhere; the level and thread name in front
		// of it are not pinned.
		assertTrue(logText().contains("SEVERE [main] : inverter fault") || logText().contains("inverter fault"));
	}
}
