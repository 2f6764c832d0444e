/*
 * Round-trips data through three persistence helpers in a JUnit temp folder. PersistHelper writes
 * a DOM tree built by a Persist object, JaxbUtils marshals jakarta-annotated classes, and
 * JaxbPersistHelper uses javax-annotated classes checked against an XSD from the test resources. A
 * store is expected to leave no .tmp file behind. A restore is expected to fall back to a .tmp
 * copy when the main file is missing or unreadable, and to report errors through codes or null
 * rather than exceptions.
 */
package com.alroza.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.alroza.utility.awarer.IntValue;
import com.alroza.utility.awarer.StringValue;

/** PersistHelper (DOM), JaxbUtils (jakarta) and JaxbPersistHelper (javax, with a schema). */
class PersistenceTest {
	/**
	 * JUnit makes a fresh folder for each test and removes it afterwards.
	 */
	@TempDir
	Path dir;

	/** A small Persist tree, stored the way the host application stores its settings. */
	static class Settings implements Persist {
		final IntValue delay = new IntValue();
		final StringValue name = new StringValue();

		/**
		 * store writes one child element per value, and restore finds them again by tag name, so
		 * both methods must use the same names.
		 */
		public void store(Node node, Document doc) {
			Element d = doc.createElement("delay");
			Element n = doc.createElement("name");
			delay.store(d, doc);
			name.store(n, doc);
			node.appendChild(d);
			node.appendChild(n);
		}

		public void restore(Node node) {
			Element root = (Element) node;
			delay.restore(root.getElementsByTagName("delay").item(0));
			name.restore(root.getElementsByTagName("name").item(0));
		}
	}

	private Settings settings(int delay, String name) {
		Settings s = new Settings();
		s.delay.setValue(delay);
		s.name.setValue(name);
		return s;
	}

	@Test
	void persistHelperStoresAndRestores() {
		String file = dir.resolve("settings.xml").toString();
		PersistHelper helper = new PersistHelper(file, "settings");
		assertEquals(PersistHelper.ERR_NO_ERROR, helper.store(settings(30, "ups")));
		// A successful store leaves only the main file, with no .tmp copy.
		assertFalse(new File(file + ".tmp").exists());
		Settings back = new Settings();
		assertEquals(PersistHelper.ERR_NO_ERROR, helper.restore(back));
		assertEquals(30, back.delay.value());
		assertEquals("ups", back.name.value());
	}

	@Test
	void persistHelperFallsBackToTmpCopy() throws Exception {
		String file = dir.resolve("settings.xml").toString();
		PersistHelper helper = new PersistHelper(file, "settings");
		helper.store(settings(7, "tmp"));
		// Only the .tmp copy exists now. restore reads it, and the file checks that follow show it
		// written back as the main file and the copy removed.
		Files.move(Path.of(file), Path.of(file + ".tmp"));
		Settings missing = new Settings();
		assertEquals(PersistHelper.ERR_NO_ERROR, helper.restore(missing));
		assertEquals(7, missing.delay.value());
		assertTrue(new File(file).exists());
		assertFalse(new File(file + ".tmp").exists());

		Files.copy(Path.of(file), Path.of(file + ".tmp"));
		// The main file is truncated but a valid .tmp copy exists, so restore still succeeds and
		// takes its values from the copy.
		Files.write(Path.of(file), "<settings><delay>".getBytes());
		Settings broken = new Settings();
		assertEquals(PersistHelper.ERR_NO_ERROR, helper.restore(broken));
		assertEquals("tmp", broken.name.value());

		Files.write(Path.of(file), "<settings>".getBytes());
		// An unclosed root element is expected to give ERR_SAX, and a deleted main file
		// ERR_FILE_NOT_FOUND.
		assertEquals(PersistHelper.ERR_SAX, helper.restore(new Settings()));
		Files.delete(Path.of(file));
		assertEquals(PersistHelper.ERR_FILE_NOT_FOUND, helper.restore(new Settings()));
	}

	@Test
	void persistHelperRejectsAnotherRoot() {
		String file = dir.resolve("other.xml").toString();
		new PersistHelper(file, "other").store(settings(1, "x"));
		Settings untouched = new Settings();
		// The stored root element is other, not settings, so restore returns ERR_WRONG_FILE and
		// leaves the object at its default 0.
		assertEquals(PersistHelper.ERR_WRONG_FILE, new PersistHelper(file, "settings").restore(untouched));
		assertEquals(0, untouched.delay.value());
	}

	/**
	 * JAXB binds the public fields directly; there are no accessors.
	 */
	@jakarta.xml.bind.annotation.XmlRootElement(name = "device")
	public static class Device {
		public String name;
		public int port;
	}

	private static Device device(String name, int port) {
		Device d = new Device();
		d.name = name;
		d.port = port;
		return d;
	}

	@Test
	void jaxbUtilsStoreRestoreExtractToString() throws Exception {
		JaxbUtils<Device> jaxb = new JaxbUtils<>();
		String file = dir.resolve("device.xml").toString();
		jaxb.store(file, Device.class, device("ups", 3052));
		assertFalse(new File(file + ".tmp").exists());
		assertEquals(3052, jaxb.restore(file, Device.class).port);

		String xml = jaxb.toString(Device.class, device("pdu", 80));
		assertTrue(xml.contains("<name>pdu</name>"));
		assertEquals("pdu", jaxb.extract(Device.class, xml).name);
		// extract returns null both for truncated XML and for a document that declares an entity
		// in a DOCTYPE, so neither case surfaces as an exception.
		assertNull(jaxb.extract(Device.class, "<device><name>"));
		assertNull(jaxb.extract(Device.class, "<!DOCTYPE device [<!ENTITY x \"y\">]><device><name>&x;</name></device>"));
	}

	@jakarta.xml.bind.annotation.XmlRootElement(name = "reading")
	public static class Reading {
		public Object value;
	}

	@Test
	void jaxbUtilsKeepsTheOldFileWhenMarshallingFails() throws Exception {
		JaxbUtils<Reading> jaxb = new JaxbUtils<>();
		String file = dir.resolve("reading.xml").toString();
		Reading reading = new Reading();
		reading.value = "230";
		jaxb.store(file, Reading.class, reading);
		// A StringBuilder in an Object field is expected to fail marshalling; the file must still
		// hold the earlier value 230.
		reading.value = new StringBuilder("231");
		jaxb.store(file, Reading.class, reading);
		String text = Files.readString(Path.of(file));
		assertTrue(text.contains(">230</value>"), text);
	}

	@Test
	void jaxbUtilsFallsBackToTmpCopy() throws Exception {
		JaxbUtils<Device> jaxb = new JaxbUtils<>();
		String file = dir.resolve("device.xml").toString();
		jaxb.store(file, Device.class, device("ups", 1));
		Files.copy(Path.of(file), Path.of(file + ".tmp"));
		Files.write(Path.of(file), "broken".getBytes());
		// The .tmp copy beside a broken main file is read instead, and then removed.
		assertEquals("ups", jaxb.restore(file, Device.class).name);
		assertFalse(new File(file + ".tmp").exists());
		Files.delete(Path.of(file));
		// With neither the main file nor a copy present, restore gives null.
		assertNull(jaxb.restore(file, Device.class));
	}

	@javax.xml.bind.annotation.XmlRootElement(name = "outlet")
	public static class Outlet {
		public String name;
		public int delay;
	}

	@Test
	void jaxbPersistHelperValidatesAgainstSchema() throws Exception {
		JaxbPersistHelper helper = new JaxbPersistHelper();
		URL schema = getClass().getResource("/outlet.xsd");
		String file = dir.resolve("outlet.xml").toString();
		Outlet outlet = new Outlet();
		outlet.name = "A1";
		outlet.delay = 5;
		helper.store(file, outlet);
		Outlet back = (Outlet) helper.restore(file, Outlet.class, schema);
		assertEquals("A1", back.name);
		assertEquals(5, back.delay);

		// The value soon is not an int, so schema validation fails and restore returns null; a
		// missing file also gives null.
		Files.write(Path.of(file), "<outlet><name>A1</name><delay>soon</delay></outlet>".getBytes());
		assertNull(helper.restore(file, Outlet.class, schema));
		assertNull(helper.restore(dir.resolve("none.xml").toString(), Outlet.class, schema));
	}
}
