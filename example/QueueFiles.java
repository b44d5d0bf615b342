// Example: plays the calling program of the job queue. It opens the queue window and queues each
// path read from standard input, one a line: a file as a single job, a folder as a folder-based
// job. Start the stand-in server first, then run from the project root (see README.md):
//   java -cp 'target/classes:target/lib/*' example/QueueFiles.java
import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import com.soldanor.jobqueue.JobQueue;
import com.soldanor.jobqueue.JobQueueEntry;

public class QueueFiles extends JobQueueEntry {

	private static final String BORDER = "images/border.png";
	private static final String BUTTON = "images/button.png";
	private static final String ICON = "images/icon.png";

	private final String path;

	/** The log of a single job lies beside its file, that of a folder job inside its folder. */
	QueueFiles(String path, boolean folderBased) {
		// A folder job's log is named jobqueue.log inside the folder. A single job's log is the
		// file's path plus ".log", e.g. /data/a.wav gives /data/a.wav.log.
		super(document(path), new File(path).getName(), ICON, ICON, ICON, ICON, ICON, BORDER, Color.white,
				Color.black, 0, 100, false, folderBased ? new File(path, "jobqueue.log").getPath() : path + ".log");
		this.path = path;
		setFolderBased(folderBased);
	}

	private static Document document(String path) {
		// The saved name is the current day as eight digits and an underscore, then the file's own
		// name, e.g. "a.wav" becomes yyyyMMdd_a.wav.
		String output = new SimpleDateFormat("yyyyMMdd_").format(new Date()) + new File(path).getName();
		Element root = new Element("job");
		root.addContent(new Element("path").setText(path));
		root.addContent(new Element("savetofilename").setText(output));
		return new Document(root);
	}

	public Document getData() {
		return document;
	}

	public String getCommand() {
		// The first letter tells the server the kind of job, e.g. "S 1 /data/a.wav" or "F 2
		// /data/in".
		return (getFolderBased() ? "F " : "S ") + hJob + " " + path;
	}

	public String getCancelCommand() {
		return "C " + hJob;
	}

	/** Opens the job's log and writes the job's document to it; false when it cannot be written. */
	public boolean createJobData() {
		try {
			// FileWriter replaces any log already at this path.
			outputStream = new PrintWriter(new FileWriter(getInfoFilePath()));
			new XMLOutputter(Format.getPrettyFormat()).output(document, outputStream);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean removeJobData() {
		// Only a canceled job's log is deleted; a completed or failed job keeps it, and delete is
		// not even tried.
		return isCanceled() && new File(getInfoFilePath()).delete();
	}

	public static void main(String[] args) throws Exception {
		JobQueue queue = new JobQueue();
		String b = BORDER;
		String u = BUTTON;
		// the main frame's eight images; column labels and header; the buttons; the list's frame
		queue.createProgressWindow("Job queue", b, b, b, b, b, b, b, b,
				b, b, b, b, b, b, u, u, u, u, b, u, u, u, u, u, u, u, u, u, u, u,
				b, b, b, b, b, b, b, b, b, ICON, new Color(204, 226, 246));
		queue.showWindow();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			// Blank lines are skipped, and surrounding spaces are trimmed from the rest.
			if (line.trim().isEmpty()) {
				continue;
			}
			// Made absolute so that the reservation check and the command both carry the full
			// path.
			File file = new File(line.trim()).getAbsoluteFile();
			// Only folders are checked for an earlier reservation; a file may be queued more than
			// once.
			if (file.isDirectory() && JobQueue.isFBEExclusiveDir(file.getPath())) {
				System.out.println("Already queued: " + file);
				continue;
			}
			QueueFiles entry = new QueueFiles(file.getPath(), file.isDirectory());
			entry.setJobID(queue.getNewJobID());
			// A log that cannot be written is reported, but the job is still queued.
			if (!entry.createJobData()) {
				System.out.println("No log written for " + file);
			}
			// A failure to add is caught per line, so the remaining input is still read.
			try {
				queue.addNewEntry(entry);
			} catch (Exception e) {
				System.out.println("Not queued: " + file + ": " + e);
			}
		}
	}
}
