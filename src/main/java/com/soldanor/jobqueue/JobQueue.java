package com.soldanor.jobqueue;

import com.soldanor.comm.CommClient;
import com.soldanor.comm.ResponseListener;
import com.soldanor.logging.Log;
import com.soldanor.util.BackgroundWithLineBordersPanel;
import com.soldanor.util.Utils;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Tracks queued jobs by handle, keeps their display order and answers the server's replies.
 * Entries change only through replies that doResponseAction parses, so the server's view and this
 * one stay in step.
 */
public class JobQueue implements ResponseListener
{
	
	/**
	 * Upper bound on queued entries. It is also the fixed length of hJobTbl, so the table can
	 * never overflow while addNewEntry rejects the 100th entry.
	 */
	protected static final int MAXJOBS = 99;
	
	private CommClient commClient = null;
	
	/**
	 * Handles start at 1 and are never reused. The walking loops below probe keys 1, 2, 3... and
	 * depend on this.
	 */
	private int jobReference = 1;
	
	private JobQueueEntry selectedEntry = null;
	
	/**
	 * Keyed by the handle as a decimal string, e.g. handle 7 is stored under "7".
	 */
	private Hashtable<String, JobQueueEntry> jobEntries = new Hashtable<String, JobQueueEntry>();
	/**
	 * Only the first jobEntries.size() slots are meaningful. They hold handles in display order,
	 * and slots past that are 0 or left over.
	 */
	private int hJobTbl[] = new int[MAXJOBS];
	
	private JobQueueWindow window = null;
	
	// this tracks all the FBE directories currently processing/queued
	private static HashSet<String> FBEExclusiveDirs = new HashSet<String> ();

	/**
	 * Normalises a folder path so "/data/in/" and "/data/in" count as the same exclusive
	 * directory. A path made only of separators comes back empty.
	 */
	private static String cleanUpFBEPath(String path)
	{
		// trim and remove any trailing separators
		String result = path.trim ();
		while (result.endsWith (File.separator)) {
			result = result.substring (0, result.length () - 1);
		}
		return result;
	}

	/**
	 * Returns false if the directory was already restricted.
	 */
	private static boolean restrictFBEExclusiveDir (String path)
	{
		// add the path to the restricted set of directories
		return FBEExclusiveDirs.add (cleanUpFBEPath (path));
	}

	public static Boolean isFBEExclusiveDir(String path)
	{
		// check if path is in the the restricted set of directories
		return FBEExclusiveDirs.contains (cleanUpFBEPath (path));
	}

	private static Boolean releaseFBEExclusiveDir(String path)
	{
		// remove the path from the restricted set of directories
		return FBEExclusiveDirs.remove (cleanUpFBEPath (path));
	}

	/**
	 * Connects to a local server on port 4444 and listens for its replies. The listener is
	 * registered before start so no early reply is missed.
	 */
	public JobQueue()
	{
		// initialize hJobTbl
		for (int i = 0; i < MAXJOBS; i++)
		{
			hJobTbl[i] = 0;
		}

		commClient = new CommClient();
		commClient.registerResponseListener (this);
		commClient.connect ("localhost", 4444);
		commClient.start ();

	}

	private JobQueueEntry getEntryByHandle (int hJob)
	{
		return jobEntries.get (String.valueOf (hJob));
	}

	/**
	 * Precondition: createProgressWindow must have run, because window is used without a null
	 * check here.
	 */
	public boolean addNewEntry (final JobQueueEntry entry) throws Exception
	{
		try
		{
			// enforce max limit
			if (jobEntries.size () >= MAXJOBS)
			{
			    Utils.popupSpecificErrorMessage(null, "Unable to add new Job. Please remove jobs first and then re-add the Job.");
			    return false;
			}

			// add listener to know if the user has clicked this entry				
			entry.addMouseListener(new MouseListener()
			{
				public void mouseReleased(MouseEvent event)
				{}

				public void mouseClicked(MouseEvent event)
				{
					// A single click selects the entry; clicks with any other count are ignored.
					if (event.getClickCount() == 1)
					{
						selectedEntry = entry;
						window.refreshEntries(jobEntries, selectedEntry.hJob);
					}
				}

				public void mousePressed(MouseEvent event)
				{}

				public void mouseEntered(MouseEvent event)
				{}

				public void mouseExited(MouseEvent event)
				{}
			});

			// get new handle
			entry.hJob = jobReference++;

			// save this object
			jobEntries.put (String.valueOf (entry.hJob), entry);

			// update job table
			hJobTbl[jobEntries.size () - 1] = entry.hJob;
			
			// make displayable now
			window.refreshView (jobEntries, hJobTbl);

			// close the log
			entry.closeLogFile();

			// send the appropriate command to the server
			String cmd = entry.getCommand();

			// send the command to the server
			commClient.sendCommand (cmd);
			Log.debug (this, "send: " + cmd);

			// The folder is reserved only after the command has gone out. If sendCommand throws,
			// nothing is reserved.
			if (entry.getFolderBased ())
			{
				restrictFBEExclusiveDir (new File (entry.getInfoFilePath ()).getParent ());
			}

			return true;
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Reply layout: char 0 is the command, chars 2-7 hold the handle and payload starts at char 9.
	 * For example "D 000012 045..." gives handle 12 and progress 45. A malformed reply throws, and
	 * the exception is only printed.
	 */
	public void doResponseAction (String rc)
	{
		try
		{
			String rcCode = "";
			char cmd = '\0';
			String strHandle;
			JobQueueEntry entry;

			// parse the command	
			cmd = rc.charAt(0);

			strHandle = rc.substring (2, 8).trim ();
			entry = getEntryByHandle (Integer.parseInt (strHandle));

			// Replies for handles that are unknown or already removed are dropped.
			if (null == entry)
			{
				return;
			}

			switch (cmd)
			{

				case 'D':
					String txt = rc.substring (9);
					// The first three payload characters are the percentage, 0-100.
					String strProgress = txt.substring (0, 3).trim ();
					int iProgress = Integer.parseInt (strProgress);
					if (entry.getFolderBased ())
					{
						//update folder based progress
						entry.updateFBEProgress (iProgress);
					}
					else
					{
						entry.updateText (txt);
						entry.updateProgress (iProgress);

						// if progress is 100%, then it means we're validating the MD5		
						if (iProgress == 100)
						{
							entry.setIndeterminate(true);
							entry.updateText("Validating MD5");
						}
					}
					break;
				case 'F':
					if (entry.getFolderBased ())
					{
						txt = rc.substring (9);
						// Payload is the number of jobs the folder produced. 0 means the entry
						// finishes at once.
						int jobCnt = Integer.parseInt (txt);
						entry.setFolderBasedJobCnt (jobCnt);
						if (jobCnt == 0)
						{							
							entry.setLabelText (entry.getData().getRootElement().getChild ("savetofilename").getValue() + " - No jobs processed");							
							entry.setFinished ();
						}
						else
						{
							entry.updateFBEText ();
						}
					}
					break;
				case 'J':
					if (!entry.isDeleted ())
					{
						if (entry.getFolderBased ())
						{
							entry.setFolderBasedOutputFilename (rc.substring (9));
							entry.incrementFolderBasedJobsProcessing ();
							entry.updateFBEText ();
						}
						entry.setStart ();
						int selectedJobHandle = 0;
						if (selectedEntry != null)
						{
							selectedJobHandle = selectedEntry.hJob;
						}
						window.refreshEntries (jobEntries, selectedJobHandle);
					}
					break;
				case 'P':
					if (!entry.getFolderBased ())
					{
						// we need to tell the user we're processing the file
						entry.updateText("PBR Analysis");
					}
					break;

				case 'X':
					if (entry.getFolderBased ())
					{
						entry.decrementFolderBasedJobsProcessing ();
						entry.incrementFolderBasedJobsComplete ();
					}
					// Chars 9-13 hold the result code: 0 means finished, 1 means canceled, and any
					// other value is an error whose text starts at char 15.
					rcCode = rc.substring (9, 14).trim ();
					int rcInt = Integer.parseInt (rcCode);
					if (0 == rcInt)
					{
						entry.setFinished ();
					}
					else if (1 == rcInt)
					{
						entry.setCanceled ();
						entry.incrementFolderBasedJobsCanceled ();
					}
					else
					{
						String errorText = rc.substring (15);
						entry.setLabelText (entry.getData().getRootElement().getChild ("savetofilename").getValue() + ": " + errorText);
						entry.setErredOut ();
					}
					// The folder is released only after a non-zero result and while no job in it
					// had completed before this one, which is already counted above.
					if (rcInt != 0 &&
						entry.getFolderBased () &&
						entry.getFolderBasedJobsComplete () == 1)
					{
						//release the restricted directory
						releaseFBEExclusiveDir (new File (entry.getInfoFilePath ()).getParent ());
					}
					if (entry.getFolderBased ())
					{
						entry.updateFBEText ();
					}

					if (entry.getFolderBased ())
					{
						// Folder job data is kept until every job has reported or the entry was
						// canceled. A single job drops its data on its first result.
						if (entry.getFolderBasedJobsComplete () == entry.getFolderBasedJobCnt () ||
							entry.isCanceled ())
						{
							entry.removeJobData ();
						}
					}
					else
					{
						entry.removeJobData ();
					}

					Log.debug (this, "recv: " + rc);

					break;

				// 'd' and 'u' are the server confirming a move; only then is the local order
				// changed. The buttons themselves only send the request.
				case 'd':
					moveEntryDown (entry);
					break;

				// Confirms a removal requested with 'R'. The info file is deleted after the view
				// update; getInfoFilePath is still read afterwards for the folder release.
				case 'r':
					// remove the entry from object list
					// and list box
					entry.setDeleted(true);
					entry.removeJobData();
					updateViewAfterDelete();
					Utils.deleteFile(entry.getInfoFilePath());
					if (entry.getFolderBased() && entry.getFolderBasedJobsComplete() == 0)
					{
						//release the restricted directory
						releaseFBEExclusiveDir (new File (entry.getInfoFilePath ()).getParent ());
					}
					break;

				case 'u':
					moveEntryUp (entry);
					break;

			}

		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}

	}

	/**
	 * Removes every entry flagged deleted from both the table and hJobTbl. It walks handles upward
	 * from 1, skipping gaps, until size() live entries have been seen; this ends only because
	 * handles are never reused.
	 */
	private void updateViewAfterDelete ()
	{
		try
		{
			JobQueueEntry entry;
			int entriesProcessed = 0;
			int count = 1;

			int entriesToProcess = jobEntries.size ();

			if (entriesToProcess > 0)
			{
				while (true)
				{
					// get the next entry, skipping unused handles
					entry = jobEntries.get (String.valueOf (count++));
					if (null == entry)
					{
						continue;
					}

					if (entry.isDeleted ())
					{
						// remove the entry from the hJobTbl and from the list box
						int i;
						int newCount = 0;
						// The bound is the size before removal, so it covers the deleted handle's
						// own slot. Example: [3,5,8] with 5 deleted becomes [3,8,0].
						for (i = 0; i < jobEntries.size (); i++)
						{
							if (hJobTbl[i] != entry.hJob)
							{
								// append the handle to the new table
								hJobTbl[newCount++] = hJobTbl[i];
							}
						}
						hJobTbl[newCount] = 0;
						jobEntries.remove (String.valueOf (entry.hJob));						
					}

					entriesProcessed++;
					if (entriesProcessed == entriesToProcess)
					{
						break;
					}
				}

				// redraw based on the new hTable
				window.refreshView (jobEntries, hJobTbl);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void moveEntryUp (JobQueueEntry entry)
	{
		int prevPos = -1;
		int entriesCount = jobEntries.size();

		// find the position of the current job in the job table
		for (int i = 0; i < entriesCount; i++)
		{
			if (hJobTbl[i] == entry.hJob)
			{
				prevPos = i;
				break;
			}
		}

		// Position 0 is already at the top, and -1 means the handle was not found; both are left
		// unchanged.
		if (prevPos > 0)
		{
			// swap the prev with the current handle
			int tmpHandle = hJobTbl[prevPos];
			hJobTbl[prevPos] = hJobTbl[prevPos - 1];
			hJobTbl[prevPos - 1] = tmpHandle;

			// refresh view	
			window.refreshView (jobEntries, hJobTbl);
		}

	}

	private void moveEntryDown (JobQueueEntry entry)
	{
		int currentPos = -1;
		int entriesCount = jobEntries.size();

		// find the position of the current job in the job table
		for (int i = 0; i < entriesCount; i++)
		{
			if (hJobTbl[i] == entry.hJob)
			{
				currentPos = i;
				break;
			}
		}

		//sanity check
		if ((currentPos == -1) || (currentPos >= entriesCount - 1))
		{
			return;
		}

		// swap the next with the current handle
		int tmpHandle = hJobTbl[currentPos];
		hJobTbl[currentPos] = hJobTbl[currentPos + 1];
		hJobTbl[currentPos + 1] = tmpHandle;

		// refresh view	
		window.refreshView (jobEntries, hJobTbl);

	}

	public void createProgressWindow (String title,
		String mainBorderTopLeft,
		String mainBorderTopRight, String mainBorderTop, String mainBorderLeft, String mainBorderRight,
		String mainBorderBottomLeft, String mainBorderBottom, String mainBorderBottomRight,
		String location, String delete, String deleteAlt, String upDown,
		String locationLabel, String deleteLabel, String upOff, String upOn,
		String downOff, String downOn, String headerImage, String cancelOff,
		String cancelOn, String cancelPressed, String deleteOff, String deleteOn,
		String deletePressed, String clearFinishedOff, String clearFinishedOn, String clearFinishedPressed,
		String upPressed, String downPressed, String scrollBorderHeader, String scrollBorderTopLeft,
		String scrollBorderTopRight, String scrollBorderTop, String scrollBorderLeft, String scrollBorderRight,
		String scrollBorderBottomLeft, String scrollBorderBottom, String scrollBorderBottomRight, String icon,
		Color defaultBGColor)
	{

		window = new JobQueueWindow (title,
			new BackgroundWithLineBordersPanel (mainBorderTopLeft, mainBorderTopRight, mainBorderTop, mainBorderLeft,
				mainBorderRight, mainBorderBottomLeft, mainBorderBottom, mainBorderBottomRight,defaultBGColor),
			location, delete, deleteAlt, upDown,
			locationLabel, deleteLabel, upOff, upOn,
			downOff, downOn, headerImage, cancelOff,
			cancelOn, cancelPressed, deleteOff, deleteOn,
			deletePressed, clearFinishedOff, clearFinishedOn, clearFinishedPressed,
			upPressed, downPressed, scrollBorderHeader, scrollBorderTopLeft,
			scrollBorderTopRight, scrollBorderTop, scrollBorderLeft, scrollBorderRight,
			scrollBorderBottomLeft, scrollBorderBottom, scrollBorderBottomRight, icon);

		// have our own listeners for the up and down buttons, so we can send the appropriate command
		// to the server when the user moves an entry up or down
		addActionListenerUpButton ();
		addActionListenerDownButton ();
		addActionListenerClearFinishedButton ();
		addActionListenerDeleteButton ();
		addActionListenerCancelButton ();
	}

	/**
	 * Sends a move request only; the swap happens when the server answers 'u'.
	 */
	private void addActionListenerUpButton ()
	{

		if (window == null)
		{
			return;
		}

		ActionListener actionListener = new ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{

				if (selectedEntry != null)
				{
					try
					{
						int prevHandle;
						JobQueueEntry prevEntry;
						int prevPos = -1;
						int entriesCount = jobEntries.size ();

						// find the position of the current job in the job table
						for (int i = 0; i < entriesCount; i++)
						{
							if (hJobTbl[i] == selectedEntry.hJob)
							{
								prevPos = i;
								break;
							}
						}

						if (prevPos > 0)
						{
							prevHandle = hJobTbl[prevPos - 1];
							prevEntry = getEntryByHandle (prevHandle);
							// folder based entries cannot be moved, nor can others be moved past them
							if (selectedEntry.getFolderBased () || prevEntry.getFolderBased ())
							{
								return;
							}

							// send the 'U' for <selectedEntry.hJob> command to the server
							String cmd = "U " + selectedEntry.hJob;

							// send the command to the server
							commClient.sendCommand (cmd);
						}

					}
					catch (Exception ex)
					{
						ex.printStackTrace ();
					}
				}
			}
		};

		// add the listener to the up button
		window.getUpButton ().addActionListener (actionListener);

	}

	private void addActionListenerDownButton ()
	{

		if (window == null)
		{
			return;
		}

		ActionListener actionListener = new ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{

				if (selectedEntry != null)
				{
					try
					{
						int nextHandle;
						JobQueueEntry nextEntry;
						int currentPos = -1;
						int entriesCount = jobEntries.size ();

						// find the position of the current job in the job table
						for (int i = 0; i < entriesCount; i++)
						{
							if (hJobTbl[i] == selectedEntry.hJob)
							{
								currentPos = i;
								break;
							}
						}

						//sanity check
						if ((currentPos == -1) || (currentPos >= entriesCount - 1))
						{
							return;
						}

						nextHandle = hJobTbl[currentPos + 1];
						nextEntry = getEntryByHandle (nextHandle);
						// folder based entries cannot be moved, nor can others be moved past them
						if (selectedEntry.getFolderBased () || nextEntry.getFolderBased ())
						{
							return;
						}

						// send the 'D' for <selectedEntry.hJob> command to the server
						String cmd = "D " + selectedEntry.hJob;

						// send the command to the server
						commClient.sendCommand (cmd);

					}
					catch (Exception ex)
					{
						ex.printStackTrace ();
					}
				}
			}
		};

		// add the listener to the down button
		window.getDownButton ().addActionListener (actionListener);

	}

	private void addActionListenerCancelButton ()
	{

		if (window == null)
		{
			return;
		}

		ActionListener actionListener = new ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				javax.swing.SwingUtilities.invokeLater(new Runnable()
				{

					public void run()
					{

						if (selectedEntry != null)
						{
							try
							{
								// check if the entry is in the middle of a job
								int yesNoDialogResult = 1;
								boolean needsAskingForCancelDialog = false;
								javax.swing.LookAndFeel plaf = null;
								if (selectedEntry.getFolderBased ())
								{
									if (selectedEntry.getFolderBasedJobsComplete () !=
										selectedEntry.getFolderBasedJobCnt ())
									{
										needsAskingForCancelDialog = true;
									}
								}
								else
								{
									if (selectedEntry.isInProcess () &&
										!selectedEntry.isInPostProcess ())
									{
										needsAskingForCancelDialog = true;
									}
								}
								if (needsAskingForCancelDialog)
								{
									// get the current look and feel
									plaf = javax.swing.UIManager.getLookAndFeel();
									javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
									// ask if the user really wants to cancel
									final Object[] options =
										{"Yes", "No"};
									yesNoDialogResult = javax.swing.JOptionPane.showOptionDialog(null,
										"Are you sure you want to cancel?",
										"Cancel Requested",
										javax.swing.JOptionPane.YES_NO_OPTION,
										javax.swing.JOptionPane.QUESTION_MESSAGE,
										null,
										options,
										options[0]);
								}
								if (0 == yesNoDialogResult)
								{
									boolean needsSendingACancelCommand = false;
									// The state is checked again after the dialog, because the job
									// may have ended while the user was deciding.
									if (selectedEntry.getFolderBased ())
									{
										if (selectedEntry.getFolderBasedJobsComplete () !=
											selectedEntry.getFolderBasedJobCnt ())
										{
											needsSendingACancelCommand = true;
										}
									}
									else
									{
										if (selectedEntry.isInProcess () &&
											!selectedEntry.isInPostProcess ())
										{
											needsSendingACancelCommand = true;
										}
									}
									if (needsSendingACancelCommand)
									{
										//send the command to cancel
										String cmd = selectedEntry.getCancelCommand ();

										// send the command to the server
										commClient.sendCommand (cmd);
									}
								}
								if (needsAskingForCancelDialog &&
									plaf != null)
								{
									javax.swing.UIManager.setLookAndFeel(plaf);
								}
							}
							catch (Exception ex)
							{
								ex.printStackTrace ();
							}
						}
					}
				});
			}
		};

		// add the listener to the cancel button
		window.getCancelButton ().addActionListener (actionListener);

	}

	private void addActionListenerClearFinishedButton ()
	{

		if (window == null)
		{
			return;
		}

		ActionListener actionListener = new ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				// Deferred onto the event thread, like the other table-changing button actions.
				javax.swing.SwingUtilities.invokeLater(new Runnable()
				{

					public void run()
					{
						try
						{
							JobQueueEntry entry;
							int entriesProcessed = 0;
							int count = 1;

							int entriesToProcess = jobEntries.size ();

							if (entriesToProcess > 0)
							{
								while (true)
								{
									// get the next entry, skipping unused handles
									entry = jobEntries.get (String.valueOf (count++));
									if (null == entry)
									{
										continue;
									}

									if (entry.getFolderBased ())
									{
										// A folder entry is cleared when all its jobs are done and
										// none are running, or when it was canceled.
										if ((
											entry.getFolderBasedJobsComplete () == entry.getFolderBasedJobCnt () &&
											 !entry.isInProcess ()) ||
											entry.isCanceled ())
										{
											entry.setDeleted (true);
											entry.removeJobData ();
											// The selection is cleared so a later button press
											// does not act on a removed entry.
											if (entry == selectedEntry)
												selectedEntry = null;
										}
									}
									else
									{
										if (entry.isFinished () || entry.isFailed ())
										{
											entry.setDeleted (true);
											entry.removeJobData ();
											if (entry == selectedEntry)
												selectedEntry = null;
										}
									}

									entriesProcessed++;
									if (entriesProcessed == entriesToProcess)
									{
										break;
									}
								}

								// update the view 
								updateViewAfterDelete ();
							}
						}
						catch (Exception ex)
						{}

					}
				});
			}
		};

		// add the listener to the clear finished button
		window.getClearFinishedButton ().addActionListener (actionListener);

	}

	private void addActionListenerDeleteButton ()
	{

		if (window == null)
		{
			return;
		}

		ActionListener actionListener = new ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				javax.swing.SwingUtilities.invokeLater(new Runnable()
				{

					public void run()
					{

						if (selectedEntry != null)
						{
							// Running jobs must be canceled first; this check comes before any
							// change to state.
							if (selectedEntry.isInProcess ())
							{
								Utils.popupSpecificErrorMessage(null, "Please cancel the job before deleting it.");
								return;
							}

							try
							{
								// A finished job is removed here. Any other job is removed only
								// when the server answers 'r'.
								if (selectedEntry.isFinished ())
								{
									// set the deleted state
									selectedEntry.setDeleted (true);
									// remove the job data
									selectedEntry.removeJobData ();
									// update the view
									updateViewAfterDelete ();
								}
								else
								{
									// send the 'R' for <selectedEntry.hJob> command to the server
									String cmd = "R " + selectedEntry.hJob;

									// send the command to the server
									commClient.sendCommand (cmd);
								}
								// Cleared in both branches, so repeated presses do not send a
								// second 'R'.
								selectedEntry = null;
							}
							catch (Exception ex)
							{
								ex.printStackTrace ();
							}
						}
					}
				});
			}
		};

		// add the listener to the delete button
		window.getDeleteButton ().addActionListener (actionListener);

	}

	// returns a new unique jobID
	public String getNewJobID ()
	{
		// Random 0-9999 plus the current epoch milliseconds, for example "4821_" followed by the
		// millisecond count. Two calls in the same millisecond can collide only if the random
		// parts match.
		return String.valueOf ((int) (Math.random () * 10000)) + "_" + String.valueOf (new Date ().getTime ());
	}

	public void showWindow ()
	{
		if (window != null)
		{
			window.setVisible (true);
		}
	}

	public void hideWindow ()
	{
		if (window != null)
		{
			window.setVisible (false);
		}
	}

	public Collection<JobQueueEntry> getAllJobs()
	{
		// This is the live view of the table, not a copy; changes made here show through.
		return jobEntries.values ();
	}

	/**
	 * Uses the same handle walk as updateViewAfterDelete and stops at the first running entry.
	 */
	public boolean isAnyJobCurrentlyInProcess()
	{
		boolean retValue = false;

		try
		{
			JobQueueEntry entry;
			int entriesProcessed = 0;
			int count = 1;

			int entriesToProcess = jobEntries.size ();

			if (entriesToProcess > 0)
			{
				while (true)
				{
					// get the next entry, skipping unused handles
					entry = jobEntries.get (String.valueOf (count++));
					if (null == entry)
					{
						continue;
					}

					if (entry.isInProcess ())
					{
						retValue = true;
						break;
					}

					entriesProcessed++;
					if (entriesProcessed == entriesToProcess)
					{
						break;
					}
				}

			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace ();
		}

		return retValue;
	}
}
