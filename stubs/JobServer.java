// Stand-in for the job server that JobQueue talks to on localhost port 4444; the real server is
// another program. It serves one queue at a time and runs its jobs one after another: a single
// job reads its file and computes the file's MD5, a folder job does so for each regular file
// directly in its folder. Start it from the project root with: java stubs/JobServer.java
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class JobServer {

	private static final int PORT = 4444;
	/** Pause after each progress line, so that a person can watch the job. */
	private static final long PAUSE_MILLIS = 500;

	/** A job: one file, or the files of a folder. */
	private static class Job {
		final int handle;
		final boolean folder;
		final List<File> files;
		/** Waiting to run: neither started nor canceled. */
		boolean queued = true;
		volatile boolean canceled = false;

		Job(int handle, boolean folder, List<File> files) {
			this.handle = handle;
			this.folder = folder;
			this.files = files;
		}
	}

	/**
	 * The connected queue's jobs, queued or not, in the order of its window's rows: the jobs run
	 * in this order, and moves swap neighbours here as the window swaps its rows.
	 */
	private final List<Job> jobs = new ArrayList<Job>();
	private Job running = null;
	private PrintWriter out = null;

	public static void main(String[] args) throws Exception {
		final JobServer server = new JobServer();
		Thread worker = new Thread(new Runnable() {
			public void run() {
				server.work();
			}
		}, "worker");
		worker.setDaemon(true);
		worker.start();
		try (ServerSocket socket = new ServerSocket(PORT, 50, InetAddress.getByName("localhost"))) {
			System.out.println("Stand-in job server listening on localhost:" + PORT);
			while (true) {
				try (Socket client = socket.accept()) {
					server.serve(client);
				}
			}
		}
	}

	/** Reads the queue's commands until it disconnects; then its jobs are dropped. */
	private void serve(Socket client) throws IOException {
		System.out.println("Queue connected");
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
		synchronized (this) {
			out = new PrintWriter(client.getOutputStream(), true, StandardCharsets.UTF_8);
		}
		for (String line; (line = in.readLine()) != null;) {
			System.out.println("<- " + line);
			try {
				command(line);
			} catch (RuntimeException e) {
				System.out.println("   not understood: " + e);
			}
		}
		synchronized (this) {
			out = null;
			jobs.clear();
			if (running != null) {
				running.canceled = true;
			}
			while (running != null) {
				try {
					wait();
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		System.out.println("Queue disconnected");
	}

	private synchronized void command(String line) {
		String[] parts = line.split(" ", 3);
		int handle = Integer.parseInt(parts[1].trim());
		String path = parts.length > 2 ? parts[2] : "";
		// the job while it is still queued
		Job job = null;
		for (Job known : jobs) {
			if (known.handle == handle && known.queued) {
				job = known;
			}
		}
		switch (parts[0]) {
		case "S":
			jobs.add(new Job(handle, false, Collections.singletonList(new File(path))));
			break;
		case "F":
			File[] files = new File(path).listFiles(File::isFile);
			List<File> list = files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
			Collections.sort(list);
			reply('F', handle, String.valueOf(list.size()));
			jobs.add(new Job(handle, true, list));
			break;
		case "C":
			if (job != null) {
				job.queued = false;
				reply('X', handle, "00001");
			} else if (running != null && running.handle == handle) {
				running.canceled = true;
			}
			break;
		case "U":
		case "D":
		case "R":
			if (job == null) {
				System.out.println("   not queued: no reply");
			} else if (parts[0].equals("R")) {
				jobs.remove(job);
				reply('r', handle, "");
			} else {
				int from = jobs.indexOf(job);
				int to = from + (parts[0].equals("U") ? -1 : 1);
				if (to >= 0 && to < jobs.size()) {
					jobs.set(from, jobs.get(to));
					jobs.set(to, job);
				}
				reply(parts[0].equals("U") ? 'u' : 'd', handle, "");
			}
			break;
		default:
			System.out.println("   unknown command");
		}
		notifyAll();
	}

	/** Writes a reply line: the letter, the handle in six digits, and the payload from char 9. */
	private synchronized void reply(char letter, int handle, String payload) {
		String line = String.format("%c %06d", letter, handle) + (payload.isEmpty() ? "" : " " + payload);
		if (out != null) {
			out.println(line);
			System.out.println("-> " + line);
		}
	}

	private Job next() {
		for (Job job : jobs) {
			if (job.queued) {
				return job;
			}
		}
		return null;
	}

	/** Runs the queued jobs one at a time, in queue order. */
	private void work() {
		while (true) {
			Job job;
			synchronized (this) {
				while ((job = next()) == null) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				job.queued = false;
				running = job;
			}
			for (File file : job.files) {
				reply('J', job.handle, file.getName());
				if (!job.folder) {
					reply('P', job.handle, "");
				}
				if (!digest(job, file)) {
					break;
				}
			}
			synchronized (this) {
				running = null;
				notifyAll();
			}
		}
	}

	/**
	 * Reads the file and computes its MD5, answering its progress, then its result. Returns false
	 * when the job was canceled.
	 */
	private boolean digest(Job job, File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			long size = file.length();
			long read = 0;
			int shown = -1;
			// about twenty steps, so that even a small file shows its progress
			byte[] buffer = new byte[(int) Math.min(1 << 20, Math.max(1, size / 20))];
			for (int n = 0; n >= 0;) {
				n = in.read(buffer);
				if (n > 0) {
					md5.update(buffer, 0, n);
					read += n;
				}
				// 100 only once the whole file is read
				int percent = n < 0 ? 100 : (int) Math.min(99, read * 100 / Math.max(1, size));
				if (percent >= shown + 5 || percent == 100) {
					shown = percent;
					reply('D', job.handle, String.format("%3d%%", percent));
					Thread.sleep(PAUSE_MILLIS);
				}
				if (job.canceled) {
					reply('X', job.handle, "00001");
					return false;
				}
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest()) {
				hex.append(String.format("%02x", b));
			}
			System.out.println("   MD5 " + hex + "  " + file);
			reply('X', job.handle, "00000");
		} catch (Exception e) {
			reply('X', job.handle, "00002 " + e.getMessage());
		}
		return true;
	}
}
