/*
 * Checks small helpers against fixed inputs: character stripping and whitelist matching in
 * VailidationUtil, the security header map, SslRandomId's refresh cycle, TempFolderCreator under
 * the working directory, and JspI18nStringParser.writeF appending to a fixed properties path.
 * Tests that touch the file system delete what they created in finally blocks, so repeated runs
 * start from the same state.
 */
package com.alroza.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alroza.utility.i18n.JspI18nStringParser;
import com.alroza.utility.ssl.SslRandomId;

/** Validation and security helpers, the temp folders and JspI18nStringParser.writeF. */
class HelpersTest {

	@Test
	void validationStripsCommandSeparatorsAndLineBreaks() {
		// vaildCommand is expected to drop ; & | and ` but keep the space, while vaildCommandArgs
		// keeps ; and drops only & and |.
		assertEquals("ab c", VailidationUtil.vaildCommand("a;b &c|`"));
		assertEquals("a;b", VailidationUtil.vaildCommandArgs("a;b&|"));
		assertEquals("ab", VailidationUtil.ignoreCrLf("a\r\nb"));
		assertNull(VailidationUtil.vaildCommand(null));
		assertTrue(VailidationUtil.checkInputParameterInWhiteList("tcp", List.of("tcp", "udp")));
		// Whitelist matching is case-sensitive, and a null list matches nothing.
		assertFalse(VailidationUtil.checkInputParameterInWhiteList("TCP", List.of("tcp")));
		assertFalse(VailidationUtil.checkInputParameterInWhiteList("tcp", null));
	}

	@Test
	void securityHeaders() {
		Map<String, String> headers = SecurityResponseHeader.getHeaders();
		// Exactly nine headers are expected, so adding or removing one changes this count.
		assertEquals(9, headers.size());
		assertEquals("DENY", headers.get("X-Frame-Options"));
		assertEquals("nosniff", headers.get("X-Content-Type-Options"));
		assertTrue(headers.get("Content-Security-Policy").contains("frame-ancestors 'none'"));
	}

	@Test
	void randomIdValidatesUntilRefreshed() {
		// An id stays valid only until refreshId replaces it; empty and null ids never validate.
		SslRandomId ids = SslRandomId.instance();
		String id = ids.getRandomId();
		assertTrue(ids.isValid(id));
		assertFalse(ids.isValid(""));
		assertFalse(ids.isValid(null));
		ids.refreshId();
		assertFalse(ids.isValid(id));
		assertTrue(ids.isValid(ids.getRandomId()));
	}

	@Test
	void tempFoldersUnderWorkingDirectory() throws Exception {
		Path agent = Paths.get("web", "work", "agent", "webapp");
		Path client = Paths.get("web", "work", "client", "webapp");
		try {
			// While the webapp parent folder is missing, the returned File is not expected to
			// exist.
			File missingParent = new TempFolderCreator().createAgentTempDirectory();
			assertFalse(missingParent.exists());
			Files.createDirectories(agent);
			Files.createDirectories(client);
			File a = new TempFolderCreator().createAgentTempDirectory();
			File c = new TempFolderCreator().createClientTempDirectory();
			assertTrue(a.isDirectory());
			assertTrue(c.isDirectory());
			assertEquals(agent.resolve("temp").toAbsolutePath().normalize(), a.toPath().normalize());
		} finally {
			// Paths are listed deepest first, because deleteIfExists fails on a directory that is
			// not empty.
			for (String p : new String[] { "web/work/agent/webapp/temp", "web/work/agent/webapp", "web/work/agent",
					"web/work/client/webapp/temp", "web/work/client/webapp", "web/work/client", "web/work", "web" })
				Files.deleteIfExists(Paths.get(p));
		}
	}

	@Test
	void writeFAppendsKeyValueLines() throws Exception {
		Path file = Paths.get("C:\\project\\ppbe-2.0-i18n\\center\\webui\\resources\\ApplicationMessages_en.properties");
		try {
			JspI18nStringParser.writeF("Hello", "greet");
			JspI18nStringParser.writeF("Bye", "greet");
			// Two calls with the same key leave two lines in call order, so writeF appends rather
			// than replacing the key.
			assertEquals(List.of("greet=Hello", "greet=Bye"), Files.readAllLines(file));
		} finally {
			Files.deleteIfExists(file);
		}
	}
}
