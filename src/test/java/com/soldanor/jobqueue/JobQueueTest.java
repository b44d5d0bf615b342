/*
 * Runs JobQueue against a fake job server on a real socket. The fixture binds port 4444, builds
 * the queue, accepts its connection, collects each command line on a reader thread, and finds the
 * queue's visible window. Tests add TestEntry rows, read the commands they cause and then answer
 * with reply lines made of a letter, a six-digit handle and a payload. Because the queue acts on
 * replies and clicks asynchronously, tests wait with await and press, and answer modal dialogs
 * from the test thread.
 */
package com.soldanor.jobqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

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

	/**
	 * Each test gets new folders, so folder entries in different tests point at different paths.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ServerSocket server;
	private Socket link;
	private PrintWriter replies;
	/**
	 * Holds one element per command line the queue sends; command() takes from the head, so tests
	 * read commands in sending order and drain those they do not check.
	 */
	private final BlockingQueue<String> commands = new LinkedBlockingQueue<String>();
	private JobQueue queue;
	private JobQueueWindow window;

	/** The calling program's part: a job on one path, whose info file is that path. */
	static class TestEntry extends JobQueueEntry {
		/**
		 * Tests wait on this count to know that the entry's final reply has been handled.
		 */
		int removals = 0;

		TestEntry(String infoFilePath) {
			// Labels asserted later begin with the savetofilename text: error and empty-folder
			// labels show all of it, while folder progress labels show only the part after its
			// underscore.
			super(new Document(new Element("job").addContent(new Element("savetofilename").setText("20261212_output"))),
					"job", "none", "none", "none", "none", "none", "none", Color.white, Color.black, 0, 100, false,
					infoFilePath);
		}

		public Document getData() {
			return document;
		}

		/**
		 * The info path is also the path sent, so a first entry on /data/a.wav sends S 1
		 * /data/a.wav.
		 */
		public String getCommand() {
			return (getFolderBased() ? "F " : "S ") + hJob + " " + getInfoFilePath();
		}

		public String getCancelCommand() {
			return "C " + hJob;
		}

		public boolean createJobData() {
			return true;
		}

		/**
		 * Counts instead of deleting, so tests can check both the count and what the queue deletes
		 * itself.
		 */
		public boolean removeJobData() {
			removals++;
			return true;
		}
	}

	@Before
	public void openQueue() throws Exception {
		server = new ServerSocket();
		// Lets each test bind port 4444 again soon after the previous test closed it.
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("localhost", 4444));
		queue = new JobQueue();
		// This accept follows the constructor and would block if the queue had not connected while
		// it was being built.
		link = server.accept();
		replies = new PrintWriter(link.getOutputStream(), true);
		final BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream()));
		// The loop ends when closeQueue closes the link, and the exception that follows is
		// expected.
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
		// Windows from earlier tests were disposed, so only this test's window is visible.
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof JobQueueWindow && frame.isVisible()) {
				window = (JobQueueWindow) frame;
			}
		}
	}

	@After
	public void closeQueue() throws Exception {
		// Disposes every window, including dialogs that a failed test left open, before the link
		// closes.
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
		// Gives null after five seconds, so a missing command fails the assertion instead of
		// hanging.
		return commands.poll(5, TimeUnit.SECONDS);
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 500 polls of 10 ms, about five seconds, then the final assertion fails if the
		// condition is still false.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	private void reply(String line) {
		replies.println(line);
	}

	private static void press(AbstractButton button) throws Exception {
		// The empty task runs only after everything the click posted to the event queue, so the
		// button's work is done when press returns.
		SwingUtilities.invokeAndWait(button::doClick);
		// the queue's buttons defer their work onto the event thread: let it run
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	private static void click(JobQueueEntry entry) throws Exception {
		SwingUtilities.invokeAndWait(() -> entry.dispatchEvent(
				new MouseEvent(entry, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
	}

	/** The index of the entry's row in the window's list, where each row has a line below it. */
	private static int slot(JobQueueEntry entry) {
		Container row = entry.getParent();
		// Rows alternate with lines in their container, so z-order 0 is row 0, 1 a line, and 2 row
		// 1; -1 means the entry is in no row.
		return row == null ? -1 : row.getParent().getComponentZOrder(row) / 2;
	}

	private static String label(JobQueueEntry entry) {
		for (Component component : entry.getComponents()) {
			if (component instanceof JLabel && ((JLabel) component).getText() != null
					&& !((JLabel) component).getText().isEmpty()) {
				return ((JLabel) component).getText();
			}
		}
		return null;
	}

	/** Waits for the dialog that shows the message, then presses its button. */
	private static void answerDialog(String message, String buttonText) throws Exception {
		// The lambda stores the button in the array; the dialog appears asynchronously, so it is
		// polled for.
		JButton[] button = new JButton[1];
		await(() -> (button[0] = dialogButton(message, buttonText)) != null);
		SwingUtilities.invokeAndWait(button[0]::doClick);
	}

	private static JButton dialogButton(String message, String buttonText) {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				// Relies on each showing dialog being a JOptionPane dialog whose pane is the first
				// child of its content pane.
				JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
				if (message.equals(pane.getMessage())) {
					return findButton(pane, buttonText);
				}
			}
		}
		return null;
	}

	private static JButton findButton(Container container, String text) {
		for (Component child : container.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText())) {
				return (JButton) child;
			}
			// Searches depth first, since the option buttons sit in nested panels.
			JButton found = child instanceof Container ? findButton((Container) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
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
	public void addedEntriesGetHandlesRowsAndCommandsAndStartOnJ() throws Exception {
		TestEntry first = add("/data/a.wav", false);
		TestEntry second = add("/data/b.wav", false);
		assertEquals("S 1 /data/a.wav", command());
		assertEquals("S 2 /data/b.wav", command());
		assertEquals(Arrays.asList(1, 2, 0, 1), Arrays.asList(first.hJob, second.hJob, slot(first), slot(second)));
		assertTrue(SwingUtilities.getWindowAncestor(second) == window);
		reply("J 000001 a.out");
		await(first::isInProcess);
		assertFalse(second.isInProcess());
	}

	@Test
	public void folderEntryReservesItsFolder() throws Exception {
		File dir = folder.newFolder();
		add(new File(dir, "info.log").getPath(), true);
		assertTrue(command().startsWith("F 1 "));
		// A trailing separator still matches the reserved folder, but its parent does not.
		assertTrue(JobQueue.isFBEExclusiveDir(dir.getPath()));
		assertTrue(JobQueue.isFBEExclusiveDir(dir.getPath() + File.separator));
		assertFalse(JobQueue.isFBEExclusiveDir(folder.getRoot().getPath()));
	}

	@Test
	public void hundredthEntryIsRefused() throws Exception {
		for (int i = 0; i < 99; i++) {
			add("/data/" + i, false);
		}
		// The hundredth add shows a modal dialog and blocks until it is answered, so it runs on
		// another thread while this one presses OK.
		FutureTask<Boolean> hundredth = new FutureTask<Boolean>(() -> queue.addNewEntry(new TestEntry("/data/x")));
		new Thread(hundredth).start();
		answerDialog("Unable to add new Job. Please remove jobs first and then re-add the Job.", "OK");
		assertFalse(hundredth.get());
		assertEquals(99, queue.getAllJobs().size());
	}

	@Test
	public void singleJobFollowsItsReplies() throws Exception {
		TestEntry entry = add("/data/a.wav", false);
		reply("J 000001 a.out");
		reply("P 000001");
		// The P reply sets this text. In "D 000001  45%" the payload keeps its leading space, so
		// the bar shows " 45%"; 100% turns the bar indeterminate before X 00000 completes the job.
		await(() -> "PBR Analysis".equals(entry.bar.getString()));
		reply("D 000001  45%");
		await(() -> entry.bar.getValue() == 45 && " 45%".equals(entry.bar.getString()));
		reply("D 000001 100%");
		await(() -> "Validating MD5".equals(entry.bar.getString()) && entry.bar.isIndeterminate());
		reply("X 000001 00000");
		await(() -> entry.removals == 1);
		assertTrue(entry.isFinished());
		assertEquals("Completed", entry.bar.getString());
		assertFalse(entry.isInProcess() || entry.bar.isIndeterminate());
	}

	@Test
	public void singleJobEndsCanceledOrInError() throws Exception {
		TestEntry canceled = add("/data/a.wav", false);
		TestEntry failed = add("/data/b.wav", false);
		reply("J 000001 a.out");
		// Status 00001 marks a job canceled, while 00002 marks an error whose message follows the
		// name in the label.
		reply("X 000001 00001");
		reply("J 000002 b.out");
		reply("X 000002 00002 disk full");
		await(() -> failed.removals == 1);
		assertTrue(canceled.isCanceled() && !canceled.isFailed());
		assertEquals("Canceled", canceled.bar.getString());
		assertEquals("Error", failed.bar.getString());
		assertEquals("20261212_output: disk full", label(failed));
		assertTrue(failed.isFinished() && !failed.isCanceled());
	}

	@Test
	public void folderJobCountsItsJobs() throws Exception {
		TestEntry empty = add(new File(folder.newFolder(), "info.log").getPath(), true);
		File dir = folder.newFolder();
		TestEntry entry = add(new File(dir, "info.log").getPath(), true);
		// A count of zero finishes the entry at once, with no J or X reply.
		reply("F 000001 0");
		await(empty::isFinished);
		assertEquals("20261212_output - No jobs processed", label(empty));
		reply("F 000002 2");
		await(() -> "output: 0 of 2 Complete".equals(label(entry)));
		reply("J 000002 one.out");
		await(() -> "output: 0 of 2 Complete, 1 Processing".equals(label(entry)));
		assertEquals("one.out", entry.getFolderBasedOutputFilename());
		reply("D 000002  50%");
		// The bar spans the whole folder: half of the first of two files gives (0 × 100 + 50) / 2
		// = 25.
		await(() -> entry.bar.getValue() == 25);
		reply("X 000002 00000");
		await(() -> "output: 1 of 2 Complete".equals(label(entry)));
		assertFalse(entry.isFinished());
		reply("J 000002 two.out");
		reply("X 000002 00000");
		await(() -> entry.removals == 1);
		assertTrue(entry.isFinished());
		assertEquals("output: 2 of 2 Complete", label(entry));
		// a folder that produced results stays reserved
		assertTrue(JobQueue.isFBEExclusiveDir(dir.getPath()));
	}

	@Test
	public void folderIsReleasedWhenCanceledBeforeAnyJobCompletes() throws Exception {
		File untouched = folder.newFolder();
		File half = folder.newFolder();
		TestEntry first = add(new File(untouched, "info.log").getPath(), true);
		TestEntry second = add(new File(half, "info.log").getPath(), true);
		reply("F 000001 2");
		reply("J 000001 one.out");
		// Canceling during the first file counts both files canceled, and with nothing completed
		// the folder is released.
		reply("X 000001 00001");
		await(() -> "output: 0 of 2 Complete, 2 Canceled".equals(label(first)));
		assertFalse(JobQueue.isFBEExclusiveDir(untouched.getPath()));
		reply("F 000002 2");
		reply("J 000002 one.out");
		reply("X 000002 00000");
		reply("J 000002 two.out");
		// One completed file keeps the folder reserved even though the job ended canceled.
		reply("X 000002 00001");
		await(() -> second.removals == 1);
		assertTrue(JobQueue.isFBEExclusiveDir(half.getPath()));
	}

	@Test
	public void clickSelectsAndUpDownMoveOnTheServersReply() throws Exception {
		TestEntry first = add("/data/a.wav", false);
		TestEntry second = add("/data/b.wav", false);
		command();
		command();
		click(second);
		// The background colour of the selected row; the other row keeps white.
		assertEquals(new Color(172, 203, 232), second.getBackground());
		assertEquals(Color.white, first.getBackground());
		press(window.getUpButton());
		assertEquals("U 2", command());
		// The row has not moved yet; it moves only on the server's lower-case reply.
		assertEquals(1, slot(second));
		reply("u 000002");
		await(() -> slot(second) == 0 && slot(first) == 1);
		press(window.getDownButton());
		assertEquals("D 2", command());
		reply("d 000002");
		await(() -> slot(second) == 1 && slot(first) == 0);
	}

	@Test
	public void folderRowIsNotMovedNorPassed() throws Exception {
		TestEntry before = add("/data/a.wav", false);
		TestEntry folderEntry = add(new File(folder.newFolder(), "info.log").getPath(), true);
		TestEntry after = add("/data/b.wav", false);
		for (int i = 0; i < 3; i++) {
			command();
		}
		click(folderEntry);
		press(window.getUpButton());
		press(window.getDownButton());
		click(after);
		press(window.getUpButton());
		click(before);
		press(window.getDownButton());
		// A folder row does not move, and its neighbours cannot pass it, so no U or D command is
		// sent.
		assertNull(commands.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void cancelAsksThenSendsAndTheReplyMarksCanceled() throws Exception {
		TestEntry entry = add("/data/a.wav", false);
		command();
		reply("J 000001 a.out");
		await(entry::isInProcess);
		click(entry);
		// Not press: its second wait would not return while the modal confirmation is open.
		SwingUtilities.invokeAndWait(window.getCancelButton()::doClick);
		answerDialog("Are you sure you want to cancel?", "Yes");
		assertEquals("C 1", command());
		reply("X 000001 00001");
		await(() -> entry.removals == 1);
		assertTrue(entry.isCanceled());
	}

	@Test
	public void deleteRefusesRunningRemovesFinishedAndAsksTheServerForOthers() throws Exception {
		TestEntry running = add("/data/a.wav", false);
		TestEntry finished = add("/data/b.wav", false);
		File info = folder.newFile();
		TestEntry pending = add(info.getPath(), false);
		reply("J 000001 a.out");
		reply("J 000002 b.out");
		reply("X 000002 00000");
		await(() -> running.isInProcess() && finished.isFinished());
		for (int i = 0; i < 3; i++) {
			command();
		}
		click(running);
		// The refusal is modal, so it is answered from the test thread rather than through press.
		SwingUtilities.invokeAndWait(window.getDeleteButton()::doClick);
		answerDialog("Please cancel the job before deleting it.", "OK");
		click(finished);
		press(window.getDeleteButton());
		// The finished row was removed without any command, which leaves only the running and
		// pending entries.
		assertEquals(Arrays.asList(running, pending), Arrays.asList(queue.getAllJobs().stream()
				.sorted((a, b) -> a.hJob - b.hJob).toArray()));
		click(pending);
		press(window.getDeleteButton());
		assertEquals("R 3", command());
		// The info file is kept until the server confirms; then the queue deletes it, since
		// TestEntry's removeJobData deletes nothing.
		assertTrue(info.exists());
		reply("r 000003");
		await(() -> queue.getAllJobs().size() == 1 && !info.exists());
		assertEquals(0, slot(running));
	}

	@Test
	public void clearFinishedRemovesEndedRows() throws Exception {
		for (int i = 0; i < 5; i++) {
			add("/data/" + i, false);
		}
		reply("J 000001 0");
		reply("X 000001 00000");
		reply("J 000002 1");
		reply("X 000002 00001");
		reply("J 000003 2");
		reply("X 000003 00002 bad");
		reply("J 000004 3");
		// Entries 1 to 3 ended as completed, canceled and error; 4 is running and 5 pending.
		await(() -> queue.isAnyJobCurrentlyInProcess());
		press(window.getClearFinishedButton());
		assertEquals(2, queue.getAllJobs().size());
		for (JobQueueEntry entry : queue.getAllJobs()) {
			assertTrue(entry.hJob >= 4);
			// The two kept rows move up into slots 0 and 1.
			assertEquals(entry.hJob - 4, slot(entry));
		}
	}

	@Test
	public void callsForTheCallingProgram() throws Exception {
		// Digits, an underscore, then digits.
		assertTrue(queue.getNewJobID().matches("\\d+_\\d+"));
		TestEntry entry = add("/data/a.wav", false);
		assertTrue(queue.getAllJobs().contains(entry));
		assertFalse(queue.isAnyJobCurrentlyInProcess());
		reply("J 000001 a.out");
		await(() -> queue.isAnyJobCurrentlyInProcess());
		reply("X 000001 00000");
		await(() -> !queue.isAnyJobCurrentlyInProcess());
	}
}
