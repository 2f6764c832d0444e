/*
 * Stand-in for the SSH service of a Nutanix controller VM or host (AHV or ESXi), for
 * net/SshHandler and nutanix/NutanixOperation. It is not a shell: it records, in order, every
 * command line it receives on the shell channel and runs none of them. A node that has received
 * its shutdown command stops accepting logins, as a node going down does.
 *
 * By hand (root, for port 22): mvn -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=standin.SshNodeStandIn -Dexec.args="127.0.0.2 nutanix secret"
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

public class SshNodeStandIn implements AutoCloseable {
	/** Command texts that take a node down. */
	private static final String[] SHUTDOWNS = { "cvm_shutdown", "shutdown -h", "esxcli system shutdown" };

	/** Every node's commands in the order they arrived, as "ADDRESS COMMAND". */
	private static final List<String> JOURNAL = Collections.synchronizedList(new ArrayList<>());

	private final String address;
	private final SshServer server;
	private final List<String> commands = Collections.synchronizedList(new ArrayList<>());
	private volatile boolean down;

	public SshNodeStandIn(String address, String username, String password) throws IOException {
		this.address = address;
		server = SshServer.setUpDefaultServer();
		server.setHost(address);
		server.setPort(22);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((user, pass, session) -> !down && username.equals(user) && password.equals(pass));
		server.setShellFactory(channel -> new RecordingShell());
		server.start();
	}

	/** The command lines received so far, in order. */
	public List<String> commands() {
		synchronized (commands) {
			return new ArrayList<>(commands);
		}
	}

	public static List<String> journal() {
		synchronized (JOURNAL) {
			return new ArrayList<>(JOURNAL);
		}
	}

	@Override
	public void close() throws IOException {
		server.stop(true);
	}

	private void received(String line) {
		String command = line.trim();
		if (command.isEmpty())
			return;
		commands.add(command);
		JOURNAL.add(address + " " + command);
		for (String shutdown : SHUTDOWNS)
			if (command.contains(shutdown))
				down = true;
	}

	/** Reads lines from the client and records them; answers each with a note, runs nothing. */
	private class RecordingShell implements Command, Runnable {
		private InputStream in;
		private OutputStream out;
		private ExitCallback exit;
		private Thread reader;

		public void setInputStream(InputStream in) {
			this.in = in;
		}

		public void setOutputStream(OutputStream out) {
			this.out = out;
		}

		public void setErrorStream(OutputStream err) {
		}

		public void setExitCallback(ExitCallback exit) {
			this.exit = exit;
		}

		public void start(ChannelSession channel, Environment env) {
			reader = new Thread(this, "ssh stand-in shell");
			reader.setDaemon(true);
			reader.start();
		}

		public void destroy(ChannelSession channel) {
			if (reader != null)
				reader.interrupt();
		}

		public void run() {
			try (BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				out.write("$ ".getBytes(StandardCharsets.UTF_8));
				out.flush();
				String line;
				while ((line = lines.readLine()) != null) {
					// A real node would run the line and send back its output; here each line only
					// gets a "recorded" note, and the exit status is always 0.
					received(line);
					out.write(("recorded: " + line.trim() + "\r\n$ ").getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				if (exit != null)
					exit.onExit(0);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		SshNodeStandIn node = new SshNodeStandIn(args[0], args[1], args[2]);
		System.out.println("SSH stand-in on " + args[0] + ":22; Ctrl-C ends it");
		Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("received: " + node.commands())));
		Thread.currentThread().join();
	}
}
