package com.alroza.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Runs a command of the host and collects what it prints.
 */
public class ExecuteCmds {

	/**
	 * Runs the command and waits for it to end.
	 * @param command the command line
	 * @return what the command printed on its standard output
	 * @throws IOException when the command cannot be started
	 * @throws InterruptedException when the wait is interrupted
	 */
	public String run(String command) throws IOException, InterruptedException {
		// Runtime.exec(String) splits the line at whitespace and runs no shell, so quotes and
		// pipes reach the program as plain arguments.
		Process process = Runtime.getRuntime().exec(command);
		// Closing the child's input gives it end of input at once, so a command that reads stdin
		// does not wait for this process.
		process.getOutputStream().close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		try {
			// Standard output is drained before waitFor; a child that fills the pipe would
			// otherwise block, and waitFor would never return.
			in.transferTo(out);
		} finally {
			new IdleResourceUtil().cleanUp(in);
		}
		process.waitFor();
		// The exit code is not looked at; a failing command gives whatever it printed, possibly
		// "".
		return out.toString(Charset.defaultCharset());
	}
}
