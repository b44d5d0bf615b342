package com.soldanor.jobqueue;

import com.soldanor.util.ActionButton;
import com.soldanor.util.BackgroundWithLineBordersPanel;
import com.soldanor.util.SolidBackgroundWithRoundedBordersPanel;
import com.soldanor.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * JobQueueGUI Class which defines a custom GUI to show the job queue.
 */
public class JobQueueWindow extends JFrame {

	/**
	 * Main panel and border panels
	 */
	private BackgroundWithLineBordersPanel mainPanel = null;
	private BackgroundWithLineBordersPanel scrollBorderPanel = null;

	/**
	 * JPanels to help in main panel and border panel construction
	 */
	private JPanel panel1 = new JPanel();
	private JPanel panel2 = new JPanel();
	private JPanel panel3 = new JPanel();
	private JPanel panel4 = new JPanel();
	private JPanel panel = new JPanel();
	private JPanel contentPanel = new JPanel();

	private JPanel topPanel = new JPanel();
	private JPanel bottomPanel = new JPanel();
	/**
	 * Scroll pane to scroll through queue entries
	 */
	private JScrollPane scrollPane = new JScrollPane(contentPanel);

	/**
	 * Container to help in main panel content construction
	 */
	private SolidBackgroundWithRoundedBordersPanel borderPanel = new SolidBackgroundWithRoundedBordersPanel(
			"." + File.separator + "images" + File.separator + "topleftsolidborder.jpg",
			"." + File.separator + "images" + File.separator + "toprightsolidborder.jpg",
			"." + File.separator + "images" + File.separator + "bottomleftsolidborder.jpg",
			"." + File.separator + "images" + File.separator + "bottomrightsolidborder.jpg",
			new Color(150, 150, 150));

	private JPanel borderPanelContentPanel = new JPanel();

	/**
	 * Row panels of the queue, keyed by row index
	 */
	private Hashtable<String, JPanel> panels = new Hashtable<String, JPanel>();

	/**
	 * The buttons on the GUI
	 */
	private ActionButton downButton = null;
	private ActionButton upButton = null;
	private ActionButton cancelButton = null;
	private ActionButton deleteButton = null;
	private ActionButton clearFinishedButton = null;

	/**
	 * Text color for the job in process and background color for the current job
	 */
	private Color chosenColor = Color.white;
	private Color currentJobColor = new Color(172, 203, 232);

	/**
	 * @return Down Button
	 */
	protected ActionButton getDownButton() {
		return downButton;
	}

	/**
	 * @return Up Button
	 */
	protected ActionButton getUpButton() {
		return upButton;
	}

	/**
	 * @return Cancel Button
	 */
	protected ActionButton getCancelButton() {
		return cancelButton;
	}

	/**
	 * @return Delete Button
	 */
	protected ActionButton getDeleteButton() {
		return deleteButton;
	}

	/**
	 * @return Clear Completed Button
	 */
	protected ActionButton getClearFinishedButton() {
		return clearFinishedButton;
	}

	/**
	 * Constructor to create main window
	 * 
	 * @param mytitle
	 * @param amainPanel
	 * @param location
	 * @param delete
	 * @param deleteAlt
	 * @param upDown
	 * @param locationLabel
	 * @param deleteLabel
	 * @param upOff
	 * @param upOn
	 * @param downOff
	 * @param downOn
	 * @param headerImage
	 * @param cancelOff
	 * @param cancelOn
	 * @param cancelPressed
	 * @param deleteOff
	 * @param deleteOn
	 * @param deletePressed
	 * @param clearFinishedOff
	 * @param clearFinishedOn
	 * @param clearFinishedPressed
	 * @param upPressed
	 * @param downPressed
	 * @param scrollBorderHeader
	 * @param scrollBorderTopLeft
	 * @param scrollBorderTopRight
	 * @param scrollBorderTop
	 * @param scrollBorderLeft
	 * @param scrollBorderRight
	 * @param scrollBorderBottomLeft
	 * @param scrollBorderBottom
	 * @param scrollBorderBottomRight
	 * @param icon
	 */
	public JobQueueWindow(String mytitle,
			BackgroundWithLineBordersPanel amainPanel, String location,
			String delete, String deleteAlt, String upDown, String locationLabel,
			String deleteLabel, String upOff, String upOn, String downOff,
			String downOn, String headerImage, String cancelOff,
			String cancelOn, String cancelPressed, String deleteOff,
			String deleteOn, String deletePressed, String clearFinishedOff,
			String clearFinishedOn, String clearFinishedPressed,
			String upPressed, String downPressed, String scrollBorderHeader,
			String scrollBorderTopLeft, String scrollBorderTopRight,
			String scrollBorderTop, String scrollBorderLeft,
			String scrollBorderRight, String scrollBorderBottomLeft,
			String scrollBorderBottom, String scrollBorderBottomRight,
			String icon) {
		super(mytitle);
		setIconImage(new ImageIcon(icon).getImage());

		mainPanel = amainPanel;

		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		getContentPane().setBackground(new Color(212, 212, 212));
		panel.setOpaque(false);

		borderPanelContentPanel.setLayout(new BoxLayout(borderPanelContentPanel, BoxLayout.Y_AXIS));
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		topPanel.setBackground(new Color(204, 226, 246));
		contentPanel.setBackground(new Color(204, 226, 246));
		scrollPane.setBackground(new Color(204, 226, 246));
		contentPanel.setBackground(new Color(204, 226, 246));
		contentPanel.setAlignmentY(TOP_ALIGNMENT);
		topPanel.setAlignmentY(TOP_ALIGNMENT);

		scrollBorderPanel = new BackgroundWithLineBordersPanel(scrollBorderTopLeft, scrollBorderTopRight,
				scrollBorderTop, scrollBorderLeft, scrollBorderRight, scrollBorderBottomLeft, scrollBorderBottom,
				scrollBorderBottomRight, new Color(204, 226, 246));

		// Add topPanel contained in contentPanel
		contentPanel.add(topPanel);

		// Add bottomPanel contained in contentPanel
		contentPanel.add(bottomPanel);
		// This glue is bottomPanel's only content.
		bottomPanel.add(Box.createVerticalGlue());

		panel.add(Box.createRigidArea(new Dimension(0, 5)));

		// The column labels are added to panel after the 5-pixel gap and before panel4, so they
		// sit directly above the bordered list.
		addColumnLabels(panel, locationLabel, deleteLabel);

		setupListAndButtons(upOff, upOn, downOff, downOn, headerImage, clearFinishedOff, clearFinishedOn,
				clearFinishedPressed, deleteOff, deleteOn, deletePressed, cancelOff, cancelOn, cancelPressed);

		borderPanel.addToContentPanel(borderPanelContentPanel);

		panel3.setLayout(new BoxLayout(panel3, BoxLayout.Y_AXIS));
		panel3.setOpaque(false);

		panel4.setLayout(new BoxLayout(panel4, BoxLayout.X_AXIS));
		panel4.setOpaque(false);

		// Add content panel to main panel
		panel3.add(Box.createRigidArea(new Dimension(0, 5)));
		panel3.add(borderPanel);
		panel3.add(Box.createRigidArea(new Dimension(0, 5)));

		panel4.add(Box.createRigidArea(new Dimension(5, 0)));
		panel4.add(panel3);
		panel4.add(Box.createRigidArea(new Dimension(5, 0)));

		// Add the content panel to the outer panel
		panel.add(panel4);

		panel.add(Box.createVerticalGlue());

		// Add the entire panel to main panel
		mainPanel.addToContentPanel(panel);

		panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
		panel1.setOpaque(false);

		panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
		panel2.setOpaque(false);

		// Add outer panel to panel1
		panel1.add(Box.createRigidArea(new Dimension(0, 10)));
		panel1.add(mainPanel);
		panel1.add(Box.createRigidArea(new Dimension(0, 10)));

		panel2.add(Box.createRigidArea(new Dimension(10, 0)));
		panel2.add(panel1);
		panel2.add(Box.createRigidArea(new Dimension(10, 0)));

		// The header image is added to the content pane before panel2, so with the Y_AXIS layout
		// it appears at the top.
		addHeaderImage(headerImage);
		getContentPane().add(panel2);

		// Set size defaults for the scroll pane and resizability of main window
		scrollPane.setMinimumSize(new Dimension(500, 400));
		scrollPane.setPreferredSize(new Dimension(500, 400));
		scrollPane.setMaximumSize(new Dimension(800, 800));
		// The row slots are built before pack(), so the packed size already includes them.
		setupPanelsHash();

		pack();

		// On Windows the packed width is replaced by the header image width, so the frame is
		// exactly as wide as the header. The packed height is kept.
		if (Utils.isOSWindows()) {
			setSize(new ImageIcon(headerImage).getIconWidth(), getHeight());
		}

		setResizable(false);
		// The trailing glue in topPanel is added after all 99 row slots, so it sits below them and
		// takes up the remaining space instead of spreading out the rows.
		topPanel.add(Box.createVerticalGlue());
	}

	/**
	 * Method to add header image at the top of the GUI
	 * 
	 * @param headerImage
	 */
	private void addHeaderImage(String headerImage) {
		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
		headerPanel.setOpaque(false);
		headerPanel.add(new JLabel(new ImageIcon(headerImage)));
		getContentPane().add(headerPanel);
	}

	/**
	 * Method to add the column label images above the list
	 * 
	 * @param parentPanel
	 * @param location
	 * @param delete
	 */
	private void addColumnLabels(JPanel parentPanel, String location, String delete) {
		JPanel labelPanel = new JPanel();

		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
		labelPanel.setOpaque(false);

		// The 200- and 190-pixel gaps position the column label images along the row. Changing the
		// width of the entry columns means changing these gaps too.
		labelPanel.add(Box.createRigidArea(new Dimension(200, 0)));
		labelPanel.add(new JLabel(new ImageIcon(location)));
		labelPanel.add(Box.createRigidArea(new Dimension(190, 0)));
		labelPanel.add(new JLabel(new ImageIcon(delete)));
		labelPanel.add(Box.createHorizontalGlue());
		parentPanel.add(labelPanel);
	}

	/**
	 * Creates the buttons and places the scroll list and the button row
	 * 
	 * @param upOff
	 * @param upOn
	 * @param downOff
	 * @param downOn
	 * @param headerImage
	 * @param clearFinishedOff
	 * @param clearFinishedOn
	 * @param clearFinishedPressed
	 * @param deleteOff
	 * @param deleteOn
	 * @param deletePressed
	 * @param cancelOff
	 * @param cancelOn
	 * @param cancelPressed
	 */
	private void setupListAndButtons(String upOff, String upOn, String downOff, String downOn, String headerImage,
			String clearFinishedOff, String clearFinishedOn, String clearFinishedPressed, String deleteOff,
			String deleteOn, String deletePressed, String cancelOff, String cancelOn, String cancelPressed) {
		// Only the up and down buttons get their off image as both of the first two ActionButton
		// images; the cancel, delete and clear-finished buttons each take three distinct images.
		downButton = new ActionButton(downOff, downOff, downOn);
		upButton = new ActionButton(upOff, upOff, upOn);
		clearFinishedButton = new ActionButton(clearFinishedOff, clearFinishedOn, clearFinishedPressed);
		deleteButton = new ActionButton(deleteOff, deleteOn, deletePressed);
		cancelButton = new ActionButton(cancelOff, cancelOn, cancelPressed);
		// The vertical scroll bar is always shown, so the list width stays the same whether or not
		// the rows overflow.
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		scrollBorderPanel.addToContentPanel(scrollPane);
		borderPanelContentPanel.add(scrollBorderPanel);

		borderPanelContentPanel.setOpaque(false);

		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		panel.add(Box.createRigidArea(new Dimension(10, 0)));
		panel.add(upButton);
		panel.add(downButton);
		panel.add(Box.createHorizontalGlue());
		panel.add(clearFinishedButton);
		panel.add(Box.createRigidArea(new Dimension(10, 0)));
		panel.add(deleteButton);
		panel.add(Box.createRigidArea(new Dimension(10, 0)));
		panel.add(cancelButton);
		panel.add(Box.createRigidArea(new Dimension(10, 0)));

		borderPanelContentPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		borderPanelContentPanel.add(panel);

	}

	/**
	 * @return a thin colored line separating queue rows
	 */
	private JPanel getBorderPanel() {
		JPanel panel = new JPanel();
		panel.setOpaque(true);
		panel.setBackground(new Color(51, 153, 204));
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(new JLabel());
		// Each separator is 1 pixel high and stretches from 300 to 500 pixels wide, the same width
		// range as the row slots.
		Utils.setJComponentMinimumSize(panel, 300, 1);
		Utils.setJComponentPreferredSize(panel, 300, 1);
		Utils.setJComponentMaximumSize(panel, 500, 1);

		return panel;
	}

	/**
	 * Method to setup hash table for panels
	 */
	private void setupPanelsHash() {
		// This makes a fixed pool of JobQueue.MAXJOBS (99) row slots, keyed "0" to "98", each
		// followed by a 1-pixel separator line. refreshView and clearAll both depend on this count.
		for (int i = 0; i < JobQueue.MAXJOBS; i++) {
			JPanel panel = new JPanel();
			panel.setOpaque(true);
			panel.setBackground(new Color(204, 226, 246));

			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

			// Row slots are a fixed 25 pixels high, so 99 rows need the scroll pane to show them
			// all.
			Utils.setJComponentMinimumSize(panel, 300, 25);
			Utils.setJComponentPreferredSize(panel, 300, 25);
			Utils.setJComponentMaximumSize(panel, 500, 25);

			panels.put(String.valueOf(i), panel);
			topPanel.add(panel);
			topPanel.add(getBorderPanel());
		}
	}

	/**
	 * Method to clear all panels
	 */
	private void clearAll() {
		for (int i = 0; i < JobQueue.MAXJOBS; i++) {
			panels.get(String.valueOf(i)).removeAll();
		}
	}

	/**
	 * Method to refresh view
	 * 
	 * @param jobEntries
	 * @param visibleIndexes
	 */
	public void refreshView(Hashtable<String, JobQueueEntry> jobEntries, int[] visibleIndexes) {
		// Every slot is emptied before it is refilled, so an entry that was removed or moved
		// leaves no stale component in its old slot.
		clearAll();
		topPanel.updateUI();
		JobQueueEntry queueEntry = null;
		int size = jobEntries.size();
		for (int i = 0; i < size; i++) {
			// visibleIndexes maps display slot i to an entry key. It must hold at least
			// jobEntries.size() values, and each value must be a key present in jobEntries. More
			// than 99 entries makes panels.get return null for slot 99.
			queueEntry = jobEntries.get(String.valueOf(visibleIndexes[i]));
			panels.get(String.valueOf(i)).add(queueEntry);
		}
		topPanel.updateUI();

	}

	/**
	 * Sets each entry's text colour from its in-process and failed state and sets its background
	 * from whether it is the current job. It does nothing when jobEntries is empty.
	 */
	public void refreshEntries(Hashtable<String, JobQueueEntry> jobEntries, int currentJob) {
		try {

			int size = jobEntries.size();
			if (size == 0) {
				return;
			}
			int i = 0;
			int j = 1;
			// Entry keys are scanned as "1", "2", "3"... and gaps in that sequence are skipped.
			// The loop ends only after size non-null entries have been found. If the keys are not
			// all reachable this way, for example when one is "0" or not a number, the loop never
			// ends.
			while (true) {
				JobQueueEntry jobQueueEntry = jobEntries.get(String.valueOf(j++));

				if (jobQueueEntry != null) {

					if (jobQueueEntry.isInProcess()) {
						if (!jobQueueEntry.isFailed()) {
							jobQueueEntry.setTextColor(chosenColor);
						} else {
							jobQueueEntry.setTextColor(Color.red);
						}
					} else {
						if (!jobQueueEntry.isFailed()) {
							jobQueueEntry.setTextColor(Color.black);
						} else {
							jobQueueEntry.setTextColor(Color.red);
						}
					}

					// Any failed entry ends up red, whatever colour was set above it.
					if (jobQueueEntry.isFailed()) {
						jobQueueEntry.setTextColor(Color.red);
					}

					// Only the entry whose hJob equals currentJob gets the highlight background.
					// Every other entry has its original background restored, so a highlight left
					// from an earlier call is cleared.
					if (jobQueueEntry.hJob == currentJob) {
						jobQueueEntry.setBGColor(currentJobColor);
					} else {
						jobQueueEntry.returnOriginalBGColor();
					}

					// The count goes up only for entries that were found, so with keys "1", "3"
					// and "4" the loop ends at j = 4 after three matches.
					if (++i == size) {
						break;
					}

				}
			}

		} catch (Exception ex) {
		}
	}

}
