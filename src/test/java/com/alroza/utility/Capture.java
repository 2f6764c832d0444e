package com.alroza.utility;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Test helper: what a piece of code prints on System.out. */
public class Capture {
	public interface Action {
		void run() throws Exception;
	}

	/**
	 * Everything written to System.out during the action is caught, on any thread, not only the
	 * action's own output.
	 */
	public static String out(Action action) throws Exception {
		PrintStream saved = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush is on, so println output reaches the buffer without an explicit flush.
		System.setOut(new PrintStream(buffer, true));
		try {
			action.run();
		} finally {
			// System.out is restored even when the action throws; the exception then propagates
			// and no text is returned.
			System.setOut(saved);
		}
		return buffer.toString();
	}
}
