package com.alroza.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
		assertFalse(Logger.addCustomLog("unit"));
		Logger.println(Logger.LEVEL_INFO, "power {restored}\r\nfake entry");
		Logger.println(Logger.LEVEL_WRONG, "battery low");
		assertTrue(Logger.removeCustomLog("unit"));
		assertFalse(Logger.removeCustomLog("unit"));
		Logger.println(Logger.LEVEL_WRONG, "after removal");
		String text = logText();
		assertTrue(text.contains("INFO [main] : power {restored}fake entry"));
		assertTrue(text.contains("SEVERE [main] : battery low"));
		assertFalse(text.contains("after removal"));
	}

	@Test
	void julPropertiesSetTheLevel() throws Exception {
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
		assertEquals("abc", Logger.vailLogStr("a\r\nb%0d%0ac"));
		assertEquals("ab", Logger.vailLogStr("a\u2028b".replace('\u2028', '\n')));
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
		assertTrue(logText().contains("SEVERE [main] : inverter fault") || logText().contains("inverter fault"));
	}
}
