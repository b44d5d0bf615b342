package com.soldanor.jobqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives JobQueue through its window and a job server socket that the tests open on localhost:4444,
 * which records the command lines that arrive and writes reply lines back.
 */
public class JobQueueTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ServerSocket server;
	private Socket link;
	private PrintWriter replies;
	private final BlockingQueue<String> commands = new LinkedBlockingQueue<String>();
	private JobQueue queue;
	private JobQueueWindow window;

	/** The calling program's part: a job on one path, whose info file is that path. */
	static class TestEntry extends JobQueueEntry {
		int removals = 0;

		TestEntry(String infoFilePath) {
			super(new Document(new Element("job").addContent(new Element("savetofilename").setText("20261212_output"))),
					"job", "none", "none", "none", "none", "none", "none", Color.white, Color.black, 0, 100, false,
					infoFilePath);
		}

		public Document getData() {
			return document;
		}

		public String getCommand() {
			return (getFolderBased() ? "F " : "S ") + hJob + " " + getInfoFilePath();
		}

		public String getCancelCommand() {
			return "C " + hJob;
		}

		public boolean createJobData() {
			return true;
		}

		public boolean removeJobData() {
			removals++;
			return true;
		}
	}

	@Before
	public void openQueue() throws Exception {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("localhost", 4444));
		queue = new JobQueue();
		link = server.accept();
		replies = new PrintWriter(link.getOutputStream(), true);
		final BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream()));
		new Thread(new Runnable() {
			public void run() {
				try {
					for (String line; (line = in.readLine()) != null;) {
						commands.add(line);
					}
				} catch (IOException e) {
				}
			}
		}).start();
		String i = "none";
		queue.createProgressWindow("Queue", i, i, i, i, i, i, i, i, i, i, i, i, i, i, i, i, i, i, i, i, i, i, i, i, i,
				i, i, i, i, i, i, i, i, i, i, i, i, i, i, i, Color.white);
		queue.showWindow();
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof JobQueueWindow && frame.isVisible()) {
				window = (JobQueueWindow) frame;
			}
		}
	}

	@After
	public void closeQueue() throws Exception {
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
		link.close();
		server.close();
	}

	private TestEntry add(String path, boolean folderBased) throws Exception {
		TestEntry entry = new TestEntry(path);
		entry.setFolderBased(folderBased);
		assertTrue(queue.addNewEntry(entry));
		return entry;
	}

	private String command() throws InterruptedException {
		return commands.poll(5, TimeUnit.SECONDS);
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void windowOpensWithItsFiveButtons() {
		assertTrue(window.isShowing());
		for (AbstractButton button : new AbstractButton[] { window.getUpButton(), window.getDownButton(),
				window.getClearFinishedButton(), window.getDeleteButton(), window.getCancelButton() }) {
			assertTrue(button.isShowing());
		}
	}

	@Test
	public void addedEntryIsSentAndStartsOnJ() throws Exception {
		TestEntry entry = add("/data/a.wav", false);
		assertEquals("S 1 /data/a.wav", command());
		replies.println("J 000001 a.out");
		await(entry::isInProcess);
	}
}
