package com.soldanor.comm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.soldanor.logging.Log;

/**
 * A line-based TCP link to the job server: commands go out one a line, and every reply line that
 * comes back is handed to each registered listener on the client's own reader thread.
 */
public class CommClient {

	/**
	 * Copy-on-write lets listeners be registered while the reader thread is iterating over them.
	 */
	private final List<ResponseListener> listeners = new CopyOnWriteArrayList<ResponseListener>();
	private BufferedReader reader = null;
	private PrintWriter writer = null;

	public void registerResponseListener(ResponseListener listener) {
		listeners.add(listener);
	}

	/**
	 * Opens the connection. A failure is reported and leaves the client unconnected, so that
	 * sendCommand throws later.
	 */
	public void connect(String host, int port) {
		try {
			Socket socket = new Socket(host, port);
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			// Autoflush sends each command as soon as println returns; both directions use UTF-8.
			writer = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
		} catch (IOException e) {
			System.err.println("Unable to connect to the job server at " + host + ":" + port + ": " + e);
		}
	}

	/**
	 * Starts reading reply lines until the server closes the connection. Does nothing when not
	 * connected.
	 */
	public void start() {
		// Calling start before connect, or after a failed connect, starts no thread.
		if (reader == null) {
			return;
		}
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						for (ResponseListener listener : listeners) {
							// Listeners run one after another on the reader thread, so a slow
							// listener delays every later line.
							listener.doResponseAction(line);
						}
					}
				} catch (IOException e) {
					Log.debug(CommClient.this, "connection lost: " + e);
				}
			}
		}, "CommClient reader");
		// As a daemon, an open connection does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
	}

	public void sendCommand(String command) throws IOException {
		if (writer == null) {
			throw new IOException("Not connected to the job server");
		}
		writer.println(command);
		// PrintWriter does not throw on a write failure. checkError flushes and reports it, and
		// the flag stays set, so every later send throws too.
		if (writer.checkError()) {
			throw new IOException("Unable to send to the job server: " + command);
		}
	}
}
