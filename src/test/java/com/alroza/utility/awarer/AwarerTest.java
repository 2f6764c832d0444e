/*
 * Covers the observable value types IntValue, LongValue, BoolValue, FloatValue and StringValue,
 * and the VaryAwarer listeners they notify. Recorder logs each onChanged call as elder->newer and
 * answers with a fixed boolean, so a test can read which changes were reported and in what order.
 * Further tests cover ReadOnly inner views, LinkedVaryAwarer chains, the JAXB adapters through
 * JaxbUtils, DOM store and restore, and the notices sent by SynchronizedInt.
 */
package com.alroza.utility.awarer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.alroza.utility.JaxbUtils;
import com.alroza.utility.SynchronizedInt;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/** The observable values: notices, read-only views, chains, JAXB adapters and DOM storage. */
class AwarerTest {

	/** Records each change it is told of, answering as it is told to. */
	static class Recorder extends VaryAwarer {
		final List<String> seen = new ArrayList<>();
		final boolean answer;
		/**
		 * Counts done calls; the IntValue case expects one done call per reported change.
		 */
		int done;

		Recorder(boolean answer) {
			this.answer = answer;
		}

		private boolean note(Object elder, Object newer) {
			seen.add(elder + "->" + newer);
			return answer;
		}

		/**
		 * There is one overload per value type, and all of them feed note, so seen holds text for
		 * every kind of value.
		 */
		public boolean onChanged(boolean elder, boolean newer) { return note(elder, newer); }
		public boolean onChanged(int elder, int newer) { return note(elder, newer); }
		public boolean onChanged(long elder, long newer) { return note(elder, newer); }
		public boolean onChanged(Float elder, Float newer) { return note(elder, newer); }
		public boolean onChanged(String elder, String newer) { return note(elder, newer); }
		public void done() { done++; }
	}

	@Test
	void noticeOnlyOnRealChange() {
		Recorder r = new Recorder(true);
		IntValue i = new IntValue();
		i.setAwarer(r);
		i.setValue(5);
		// Setting the same value twice gives one notice. setUnwareValue changes the value without
		// any notice, so the next notice starts from 9.
		i.setValue(5);
		i.setUnwareValue(9);
		i.setValue(10);
		assertEquals(List.of("0->5", "9->10"), r.seen);
		assertEquals(2, r.done);

		Recorder s = new Recorder(true);
		StringValue str = new StringValue();
		str.setAwarer(s);
		str.setValue("a");
		// Neither the set to null nor the following set back to a adds an entry to seen.
		str.setValue(null);
		str.setValue("a");
		BoolValue b = new BoolValue();
		b.setAwarer(s);
		b.setValue(true);
		LongValue l = new LongValue();
		l.setAwarer(s);
		l.setValue(3L);
		FloatValue f = new FloatValue();
		f.setAwarer(s);
		// A new FloatValue starts at null, so the first notice is null->1.5, and setting 1.5 again
		// adds nothing.
		f.setValue(1.5f);
		f.setValue(1.5f);
		assertEquals(List.of("null->a", "false->true", "0->3", "null->1.5"), s.seen);
	}

	@Test
	void missingOverloadStillSetsTheValue() {
		LongValue l = new LongValue();
		// A VaryAwarer that overrides nothing still lets setValue store 4.
		l.setAwarer(new VaryAwarer() {
		});
		l.setValue(4L);
		assertEquals(4L, l.value());
	}

	@Test
	void readOnlyIgnoresWrites() {
		IntValue owner = new IntValue();
		// owner.new ReadOnly() creates a view bound to owner; writes through it leave the value at
		// 0.
		IntValue readOnly = owner.new ReadOnly();
		readOnly.setValue(3);
		assertEquals(0, readOnly.value());
		StringValue text = new StringValue().new ReadOnly();
		text.setValue("x");
		assertEquals(null, text.value());
	}

	@Test
	void linkedAwarerStopsAtFalse() throws Exception {
		Recorder first = new Recorder(false), second = new Recorder(true);
		LinkedVaryAwarer chain = new LinkedVaryAwarer(first, second);
		// The first listener answers false, so the chain returns false and second is never called.
		assertFalse(chain.onChanged(1, 2));
		assertEquals(List.of("1->2"), first.seen);
		assertTrue(second.seen.isEmpty());
		assertTrue(new LinkedVaryAwarer(VaryAwarer.YES, second).onChanged("a", "b"));
		assertEquals(List.of("a->b"), second.seen);
		// A null second link is skipped, and YES makes the chain return true.
		assertTrue(new LinkedVaryAwarer(VaryAwarer.YES, null).onChanged(true, false));
		// done reaches both links, even though the first one answered false.
		chain.done();
		assertEquals(1, first.done);
		assertEquals(1, second.done);
	}

	@XmlRootElement(name = "values")
	public static class Values {
		@XmlJavaTypeAdapter(BoolXmlAdapter.class)
		public BoolValue on = new BoolValue();
		@XmlJavaTypeAdapter(IntXmlAdapter.class)
		public IntValue count = new IntValue();
		@XmlJavaTypeAdapter(FloatXmlAdapter.class)
		public FloatValue load = new FloatValue();
		@XmlJavaTypeAdapter(StringXmlAdapter.class)
		public StringValue name = new StringValue();
	}

	@Test
	void xmlAdaptersThroughJaxb() {
		Values v = new Values();
		v.on.setValue(true);
		v.count.setValue(12);
		v.load.setValue(0.75f);
		JaxbUtils<Values> jaxb = new JaxbUtils<>();
		String xml = jaxb.toString(Values.class, v);
		// An unset StringValue marshals as an empty element and reads back as "", not null.
		assertTrue(xml.contains("<name></name>"));
		Values back = jaxb.extract(Values.class, xml);
		assertTrue(back.on.value());
		assertEquals(12, back.count.value());
		assertEquals(0.75f, back.load.value());
		assertEquals("", back.name.value());
	}

	@Test
	void storeAndRestoreThroughDomNodes() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element node = doc.createElement("v");
		LongValue l = new LongValue();
		l.setValue(42L);
		l.store(node, doc);
		LongValue back = new LongValue();
		back.restore(node);
		assertEquals(42L, back.value());

		// Text that is not a number leaves the earlier value 8 in place.
		node.setTextContent("not a number");
		IntValue i = new IntValue();
		i.setValue(8);
		i.restore(node);
		assertEquals(8, i.value());
		BoolValue b = new BoolValue();
		node.setTextContent("true");
		b.restore(node);
		assertTrue(b.value());
	}

	@Test
	void synchronizedIntTellsItsAwarer() {
		Recorder r = new Recorder(true);
		SynchronizedInt n = new SynchronizedInt(1);
		n.setAware(r);
		// Setting the current value 1 gives no notice; only 1->2 is seen.
		n.setValue(1);
		n.setValue(2);
		assertEquals(2, n.getValue());
		assertEquals(List.of("1->2"), r.seen);
	}
}
