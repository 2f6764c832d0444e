/*
 * Drives i18nPropertiesTool.main as a console user would. Each test writes its input files under a
 * JUnit temp directory, feeds a menu choice and file paths through TypedInput, which is swapped in
 * as System.in, and then reads the result files the tool leaves in the working directory. Result
 * files read through result are queued and deleted after each test, together with error.txt and
 * the blank-key result, so one test's leftovers cannot satisfy another's assertions. Most tests
 * end with "exit" or "back"; printDuplicateNewKeys relies on the end of input instead.
 */
package com.alroza.utility.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alroza.utility.Capture;

/**
 * Runs the console menu through main, one typed line per read, as a person uses it.
 */
class I18nPropertiesToolTest {

	/**
	 * A fresh directory for each test holds only the inputs; outputs land in the working
	 * directory, which is why they are cleaned up separately.
	 */
	@TempDir
	Path dir;

	/**
	 * Paths handed out by result and deleted in removeResults; a path listed twice is harmless
	 * because deleteIfExists tolerates a missing file.
	 */
	private final Deque<Path> results = new ArrayDeque<>();

	/** Gives one line per read, as a terminal does, so each new reader gets the next line. */
	static class TypedInput extends InputStream {
		private final Deque<byte[]> lines = new ArrayDeque<>();
		/**
		 * Starts empty so that the first read polls the first line; pos is the next unread byte of
		 * current.
		 */
		private byte[] current = new byte[0];
		private int pos;

		TypedInput(String... typed) {
			// Each typed string gets a trailing newline and is encoded as UTF-8, so temp paths
			// with non-ASCII characters arrive intact.
			for (String line : typed)
				lines.add((line + "\n").getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public int read() {
			byte[] one = new byte[1];
			return read(one, 0, 1) < 0 ? -1 : one[0];
		}

		@Override
		public int read(byte[] b, int off, int len) {
			// A read never spans two lines: once current is used up the next line is taken, and a
			// call returns at most the rest of that line. For "1\n" and a len of 8192 it returns 2
			// bytes, and the next call starts on the following line, so a buffering reader cannot
			// swallow input meant for a later read.
			if (pos >= current.length) {
				// With no lines left this is end of stream, which printDuplicateNewKeys relies on
				// to leave the menu.
				if (lines.isEmpty())
					return -1;
				current = lines.poll();
				pos = 0;
			}
			int n = Math.min(len, current.length - pos);
			System.arraycopy(current, pos, b, off, n);
			pos += n;
			return n;
		}
	}

	private String run(String... typed) throws Exception {
		// System.in is saved and restored in finally, so later tests see the original stream even
		// if main throws.
		InputStream in = System.in;
		try {
			System.setIn(new TypedInput(typed));
			return Capture.out(() -> i18nPropertiesTool.main(new String[0]));
		} finally {
			System.setIn(in);
		}
	}

	/**
	 * Parent directories are created so names like "web/lib/same.js" work, and the absolute path
	 * is returned as the text to type.
	 */
	private String file(String name, String content) throws Exception {
		Path p = dir.resolve(name);
		Files.createDirectories(p.getParent());
		Files.write(p, content.getBytes(StandardCharsets.UTF_8));
		return p.toString();
	}

	/** Reads a result file the tool wrote in the working directory, and removes it afterwards. */
	private String result(String name) throws Exception {
		// A relative name resolves against the JVM working directory, where the tool writes its
		// outputs.
		Path p = Paths.get(name);
		// Queued before reading, so the file is still deleted if readAllBytes or a later assertion
		// fails.
		results.add(p);
		return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
	}

	@AfterEach
	void removeResults() throws Exception {
		// These two are deleted after every test, even one that never reads them, so they cannot
		// carry over.
		for (String name : new String[] { "error.txt", "i18n_remove_blank_key_result.txt" })
			results.add(Paths.get(name));
		for (Path p : results)
			Files.deleteIfExists(p);
	}

	@Test
	void lostKeysBetweenTwoFiles() throws Exception {
		String d = file("en.properties", "a=A\nb=B\n");
		String i = file("fr.properties", "a=X\nc=Z\n");
		// Option 1 takes the default file and then the i18n file; keys missing on either side are
		// listed, and the shared key a is not.
		run("1", d, i);
		String text = result("i18n_no_match.txt");
		assertTrue(text.contains("i18n Properties not found key - b"));
		assertTrue(text.contains("default Properties not found key - c"));
		assertFalse(text.contains("key - a"));
	}

	@Test
	void untranslatedValuesIgnoreProperNouns() throws Exception {
		String i = file("fr.properties", "a=\\u4f60\\u597d\nb=Hello\nc=HTTPS \\u4f60\n");
		run("2", i);
		String text = result("i18n_no_translate.txt");
		assertTrue(text.contains("No translate count: 1"));
		assertTrue(text.contains("Key:\tb"));
	}

	@Test
	void documentForAgencyRecordsBlanksAndDuplicates() throws Exception {
		// The input covers a comment, an escaped leading space in b, a value repeated by c, a
		// trailing space in d and a line without '='.
		String i = file("en.properties", "# c\na=Hello\nb=\\ Lead\nc=Hello\nd=Trail \nbad line\n");
		run("3", i);
		String doc = result("i18n_document_to_translation_agency.txt");
		// The agency document keeps the comment and lists each distinct value once, trimmed, with
		// an empty translation.
		assertTrue(doc.contains("# c\nHello=\nLead=\nTrail=\n"));
		String err = result("error.txt");
		assertTrue(err.contains("Find the same value, the key is c"));
		assertTrue(err.contains("not key-value: bad line"));
		String blanks = result("i18n_remove_blank_key_result.txt");
		// $ marks b, whose value began with an escaped space, and * marks d, whose value ended
		// with a space.
		assertTrue(blanks.contains("$b=Lead\n*d=Trail\n"));
	}

	@Test
	void replaceValuesFromAgencyDocument() throws Exception {
		String agency = file("agency.txt", "Hello=Bonjour\nSave=Enregistrer\n");
		String i = file("en.properties", "a=Hello\nb=Save \nc=Missing\n");
		run("4", agency, i);
		String text = result("i18n_result.txt");
		// b keeps its trailing space, so the lookup matches the trimmed value; c has no
		// translation, stays unchanged and is reported in error.txt.
		assertTrue(text.contains("a=Bonjour\nb=Enregistrer \nc=Missing\n"));
		assertTrue(result("error.txt").contains("c=Missing"));
	}

	@Test
	void addBackslashSpaceEntries() throws Exception {
		String agency = file("agency.txt", "Hi=Salut\n");
		String i = file("en.properties", "k=\\ Hi\nn=plain\n");
		run("5", agency, i, "exit");
		// Only the entry whose value starts with an escaped space adds a "\ Hi=Salut" line after
		// the plain one.
		assertTrue(result("add_backslash_result.txt").contains("Hi=Salut\n\\ Hi=Salut\n"));
	}

	@Test
	void syncTwoLanguages() throws Exception {
		String a = file("a.properties", "k1=A\nk2=B\n");
		String b = file("b.properties", "k1=X\nk3=Y\n");
		run("6", a, b, "exit");
		assertTrue(result("sync_properties_result.txt").contains("k1=X\nk2=B\n"));
		// The result keeps a's keys and takes b's value where b has the key; the lost file lists
		// each side's extra entries.
		assertEquals("in properties a not in properties b:\nk2=B\nin properties b not in properties a:\nk3=Y\n",
				result("sync_properties_lost.txt"));
	}

	@Test
	void replaceValuesByArrow() throws Exception {
		// An agency value of the form "old->new": greet's Hello becomes Hi, and other is left
		// untouched.
		String agency = file("agency.txt", "greet=Hello->Hi\n");
		String i = file("en.properties", "greet=Hello\nother=Same\n");
		run("7", agency, i, "exit");
		assertTrue(result("i18n_v2_result.txt").contains("greet=Hi\nother=Same\n"));
	}

	@Test
	void agencyKeyByEnglishValue() throws Exception {
		String agency = file("agency.txt", "Hello=Bonjour\nNone=Rien\n");
		String i = file("en.properties", "greet=Hello\n");
		run("8", agency, i, "exit");
		// Agency entries are matched by English value; an entry with no matching value, None, is
		// appended as it stands.
		assertTrue(result("i18n_key_result.txt").contains("greet=Bonjour\nNone=Rien\n"));
	}

	@Test
	void replaceKeysInSourceFile() throws Exception {
		String src = file("Page.java", "get(\"old.key\");\n");
		// Keys carry "old->new"; pairs whose old key occurs in the source go to the replace-key
		// result and the rest to the no-replace result.
		String i = file("en.properties", "old.key->new.key=v\nunused->x=w\n");
		run("9", src, i, "exit");
		assertTrue(result("i18n_replace_result.txt").contains("get(\"new.key\");"));
		assertEquals("old.key->new.key\n", result("i18n_replace_key_result.txt"));
		assertEquals("unused->x\n", result("i18n_no_replace_key_result.txt"));
	}

	@Test
	void renameKeysInAnotherLanguage() throws Exception {
		String a = file("en.properties", "old.k->new.k=Hello\n");
		String b = file("fr.properties", "old.k=Bonjour\nkeep=Garder\n");
		run("10", a, b, "exit");
		// a's old->new pairs rename matching keys in b; unmatched keys such as keep are left
		// unchanged.
		assertEquals("new.k=Bonjour\nkeep=Garder\n", result("i18n_replace_key_diff_lang_result.txt"));
	}

	@Test
	void eraseOldKeys() throws Exception {
		String i = file("en.properties", "old.k->new.k=Hello\nplain=P\n#c\n");
		run("11", i, "exit");
		assertEquals("new.k=Hello\nplain=P\n#c\n", result("i18n_erase_old_key_result.txt"));
	}

	@Test
	void printDuplicateNewKeys() throws Exception {
		String i = file("en.properties", "a->dup=1\nb->dup=2\nc->single=3\n");
		// The end of the typed input ends the menu as "exit" does.
		String out = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> run("12", i));
		// Only a new key used more than once is printed, so dup appears and single does not.
		assertTrue(out.contains("dup\n"));
		assertFalse(out.contains("single"));
	}

	@Test
	void replaceOldKeysInFolderInPlace() throws Exception {
		String page = file("web/page.jsp", "t('old.key') \"#old.key\" old.key\n");
		String same = file("web/lib/same.js", "nothing here\n");
		String i = file("en.properties", "old.key->new.key=v\n");
		// The folder path is typed with a trailing slash, and files in subfolders are searched
		// too.
		run("13", dir.resolve("web") + "/", i, "exit");
		// Only the quoted forms 'old.key' and "#old.key" are replaced, the bare one stays, and the
		// rewritten file ends in CRLF; the untouched file keeps LF and is not listed.
		assertEquals("t('new.key') \"#new.key\" old.key\r\n", Files.readString(Paths.get(page)));
		assertEquals("nothing here\n", Files.readString(Paths.get(same)));
		assertEquals(page + "\n", result("i18n_replace_file_result.txt"));
	}

	@Test
	void restoreBlanksAtStart() throws Exception {
		String agency = file("agency.txt", "Hello=Bonjour\nTrail=Fin \n");
		String marks = file("marks.txt", "$b=Hello\n*d=Trail\n@e=Hello\n");
		run("14", agency, marks, "exit");
		// $ prefixes "\ " to both key and translation, * appends a space to both, and @ does both;
		// the agency's own "Trail=Fin " line comes first.
		assertEquals("Trail=Fin \n\\ Hello=\\ Bonjour\nTrail =Fin  \n\\ Hello =\\ Bonjour \n",
				result("i18n_translation_agency.txt"));
	}

	@Test
	void missingFileIsReportedAndBackLeaves() throws Exception {
		// A missing path prints "File not found!", "back" leaves the menu, and no result file is
		// written.
		String out = run("1", dir.resolve("none.properties").toString(), "back");
		assertTrue(out.contains("File not found!"));
		assertTrue(out.contains("finish"));
		assertFalse(Files.exists(Paths.get("i18n_no_match.txt")));
	}
}
