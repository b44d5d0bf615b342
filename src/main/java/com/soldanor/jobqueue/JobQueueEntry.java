/*
 * Builds one Swing row of a job queue: a status icon, a text label, a progress bar and an info
 * button, laid out left to right. Subclasses supply the job's XML data and commands through the
 * abstract methods; this class keeps the display and the lifecycle flags in step. A caller moves
 * an entry through setStart and updateProgress, then ends it with setFinished, setCanceled or
 * setErredOut, each of which swaps the icon, sets the bar text and marks the entry finished. In
 * folder-based mode, sub-job counters set by subclasses feed updateFBEProgress and updateFBEText,
 * which fold them into one percentage and one summary label.
 */
package com.soldanor.jobqueue;

import com.soldanor.util.ActionButton;
import com.soldanor.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.jdom.Document;
import org.jdom.Element;

public abstract class JobQueueEntry extends JPanel {
   /**
    * Starts at 0 and is not assigned elsewhere in this class; in folder-based mode the info button
    * builds its HTML file name from it.
    */
   protected int hJob = 0;
   protected String logFile = null;
   /**
    * writeLogFile needs this to be set first; closeLogFile does nothing while it is null.
    */
   protected PrintWriter outputStream = null;
   /**
    * Must hold a root element before setJobID is called, since that method appends to the root.
    */
   protected Document document = null;

   protected JProgressBar bar = new JProgressBar();

   /**
    * Lifecycle flags: setStart raises isInProcess, and each of the three end methods clears both
    * in-process flags and sets isFinished.
    */
   private boolean isInProcess = false;
   private boolean isInPostProcess = false;
   private boolean isFinished = false;
   private boolean isCanceled = false;
   private boolean isFailed = false;
   /**
    * One-shot guard, never reset here, so the in-progress icon swap and its updateUI happen only
    * on the first setStart or updateProgress call.
    */
   private boolean inProgressIconUpdated = false;
   private ImageIcon finishedIcon = null;
   private ImageIcon notFinishedIcon = null;
   private ImageIcon canceledIcon = null;
   private ImageIcon inProgressIcon = null;
   private JLabel finishedLabel = new JLabel();
   private String dividerImagename = null;
   private boolean isDeleted = false;
   protected boolean removeArtifacts = false;

   private Color bgColor = null;

   private String text = null;

   /**
    * Folder-based counters: the total is set once, and the others only move through the increment
    * and decrement methods.
    */
   private boolean fFolderBased = false;
   private String folderBasedOutputFilename = null;
   private int folderBasedJobCnt = 0;
   private int folderBasedJobsProcessing = 0;
   private int folderBasedJobsComplete = 0;
   private int folderBasedJobsCanceled = 0;
   private float folderBasedProgress = 0.0F;

   private int minvalue = 0;
   private int maxvalue = 0;

   private String jobid = null;

   private String infoFilePath = null;
   private String infoImage = null;
   private ActionButton infobutton = null;
   private JLabel textlabel = new JLabel("");

   public boolean isInProcess() {
      return isInProcess;
   }

   protected boolean isInPostProcess() {
      return isInPostProcess;
   }

   public boolean isFinished() {
      return isFinished;
   }

   public abstract Document getData();
   public abstract String getCommand();
   public abstract String getCancelCommand();
   public abstract boolean createJobData()
      throws Exception;
   public abstract boolean removeJobData();

   protected boolean isCanceled() {
      return isCanceled;
   }

   protected boolean isFailed() {
      return isFailed;
   }

   protected void setInPostProcess(boolean isInPostProcess) {
      this.isInPostProcess = isInPostProcess;
   }

   protected void setDeleted(boolean isDeleted) {
      this.isDeleted = isDeleted;
   }

   protected boolean isDeleted() {
      return isDeleted;
   }

   protected void setRemoveArtifacts(boolean removeArtifacts) {
      this.removeArtifacts = removeArtifacts;
   }

   protected String getText() {
      return text;
   }

   protected void setFolderBased(boolean folderBased) {
      this.fFolderBased = folderBased;
   }

   public boolean getFolderBased() {
      return fFolderBased;
   }

   protected void setFolderBasedOutputFilename(String folderBasedOutputFilename) {
      this.folderBasedOutputFilename = folderBasedOutputFilename;
   }

   public String getFolderBasedOutputFilename() {
      return folderBasedOutputFilename;
   }

   protected void setFolderBasedJobCnt(int folderBasedJobCnt) {
      this.folderBasedJobCnt = folderBasedJobCnt;
   }

   public int getFolderBasedJobCnt() {
      return folderBasedJobCnt;
   }

   protected void incrementFolderBasedJobsProcessing() {
      this.folderBasedJobsProcessing++;
   }

   protected void decrementFolderBasedJobsProcessing() {
      this.folderBasedJobsProcessing--;
   }

   public int getFolderBasedJobsProcessing() {
      return folderBasedJobsProcessing;
   }

   protected void incrementFolderBasedJobsComplete() {
      this.folderBasedJobsComplete++;
   }

   public int getFolderBasedJobsComplete() {
      return folderBasedJobsComplete;
   }

   protected void incrementFolderBasedJobsCanceled() {
      this.folderBasedJobsCanceled++;
   }

   public int getFolderBasedJobsCanceled() {
      return folderBasedJobsCanceled;
   }

   protected void setFolderBasedProgress(float folderBasedProgress) {
      this.folderBasedProgress = folderBasedProgress;
   }

   public float getFolderBasedProgress() {
      return folderBasedProgress;
   }

   public void returnOriginalBGColor() {
      this.setBackground(bgColor);
      this.setTextColor(Color.black);
      this.updateUI();
   }

   public void setBGColor(Color color) {
      this.setBackground(color);
      this.updateUI();
   }

   /**
    * In folder-based mode the check compares references, so only the Color.red constant itself is
    * ignored. Otherwise a failed entry's label is forced back to red whatever color is asked for.
    */
   public void setTextColor(Color color) {
      if ( getFolderBased() ) {
         if ( color != Color.red ) {
            textlabel.setForeground(color);
         }
      }
      else {
         textlabel.setForeground(color);
         if ( isFailed ) {
            textlabel.setForeground(Color.red);
         }
      }
   }

   public Color getTextColor() {
      return textlabel.getForeground();
   }

   /**
    * Keeps the current font name and size and changes only the style, such as Font.BOLD.
    */
   public void setLabelFont(int style) {
      Font font = new Font(textlabel.getFont().getFontName(), style, textlabel.getFont().getSize());
      textlabel.setFont(font);
   }

   /**
    * Like setTextColor, a failed entry keeps a red bar whatever color is passed.
    */
   public void setProgressBarColor(Color color) {
      bar.setForeground(color);
      if ( isFailed ) {
         bar.setForeground(Color.red);
      }
   }

   public void setProgressBarFont(int style) {
      Font font = new Font(bar.getFont().getFontName(), style, bar.getFont().getSize());
      bar.setFont(font);
   }

   protected int getMinValue() {
      return bar.getMinimum();
   }

   protected int getMaxValue() {
      return bar.getMaximum();
   }

   public String getJobId() {
      return jobid;
   }

   /**
    * Each call appends a new jobid element and a newline text node, so calling it twice leaves two
    * jobid elements in the document.
    */
   protected void setJobID(String jobid) {
      this.jobid = jobid;
      document.getRootElement().addContent(new Element("jobid").addContent(jobid));
      document.getRootElement().addContent("\n");
   }

   protected void setFailed(boolean isFailed) {
      this.isFailed = isFailed;
   }

   public void setLabelText(String text) {
      textlabel.setText(text);
   }

   /**
    * The bar's range is fixed at 0 to 100 here, and the bar shows "Pending" until progress or a
    * final state replaces the text.
    */
   public JobQueueEntry(Document document,
                        String text,
                        String notFinishedIconPath,
                        String finishedIconPath,
                        String inProgressIconPath,
                        String canceledIconPath,
                        String infoImage,
                        String dividerImagename,
                        Color bgColor,
                        Color labelColor,
                        int minValue,
                        int maxValue,
                        boolean removeArtifacts,
                        String infoFilePath) {
      this.document = document;
      this.dividerImagename = dividerImagename;
      this.bgColor = bgColor;
      this.removeArtifacts = removeArtifacts;
      this.text = text;
      this.infoImage = infoImage;
      this.infoFilePath = infoFilePath;

      setBackground(bgColor);
      setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

      this.finishedIcon = new ImageIcon(finishedIconPath);
      this.notFinishedIcon = new ImageIcon(notFinishedIconPath);
      this.inProgressIcon = new ImageIcon(inProgressIconPath);
      this.canceledIcon = new ImageIcon(canceledIconPath);

      addComponentsToPanel(text, labelColor);

      bar.setMinimum(0);
      bar.setMaximum(100);
      bar.setStringPainted(true);

      // On macOS the label is set to black and both widgets get fixed Arial fonts after the
      // components are built, overriding their defaults.
      if ( Utils.isOSMac() ) {
         textlabel.setForeground(Color.black);
         textlabel.setFont(new Font("Arial", Font.PLAIN, 12));
         bar.setFont(new Font("Arial", Font.PLAIN, 11));
      }

      bar.setString("Pending");
   }

   private void addComponentsToPanel(String labelText, Color labelColor) {
      // The same image is used for all three button images. A click chooses by state: folder-based
      // entries open an HTML report, other entries open the log at infoFilePath unless canceled,
      // and canceled entries show an error instead.
      infobutton = new ActionButton(infoImage, infoImage, infoImage);
      infobutton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            if ( getFolderBased() ) {
               String path;
               File file = new File(infoFilePath);
               String parentPath = file.getParent();
               String[] cmds = null;
               if ( Utils.isOSWindows() ) {
                  // The report sits in the folder of infoFilePath and is named savetofilename +
                  // ".tmp" + hJob + ".html". For example, with infoFilePath "/x/logs/a.log",
                  // savetofilename "out" and hJob 3, the path is "/x/logs/out.tmp3.html". The data
                  // must contain a savetofilename child, or getValue fails on null.
                  path = "file://" + parentPath + File.separator + getData().getRootElement().getChild("savetofilename").getValue() + ".tmp" + hJob + ".html";
                  cmds = new String[] {"rundll32","url.dll,FileProtocolHandler", path};
               }
               else {
                  path = parentPath + File.separator + getData().getRootElement().getChild("savetofilename").getValue() + ".tmp" + hJob + ".html";
                  // On other systems the plain path is passed to the "open" command.
                  cmds = new String[] {"open", path};
               }
               try {
                  Runtime.getRuntime().exec(cmds);
               }
               catch ( Exception e ) {
                  e.printStackTrace();
               }
            }
            else if ( ! isCanceled ) {
               String[] cmds;

               if ( Utils.isOSWindows() ) {
                  // The path is quoted so that spaces in it survive as one argument to notepad.
                  Utils.runCommand("notepad \"" + infoFilePath + "\"");
               }
               else {
                  cmds = new String[] {"/Applications/TextEdit.app/Contents/MacOS/TextEdit", infoFilePath};
                  try {
                     Runtime.getRuntime().exec(cmds);
                  }
                  catch ( Exception e ) {
                     e.printStackTrace();
                  }
               }
            }
            else {
              Utils.popupSpecificErrorMessage(null, "The log file for this canceled job has been deleted.");
            }
         }
      });
      infobutton.setToolTipText("Click here to find out more information about " + labelText);

      textlabel.setText(labelText);

      // Minimum, preferred and maximum sizes are all set to the same values, so every row's label
      // and bar keep identical widths and the rows line up as columns.
      Utils.setJComponentMinimumSize(textlabel, 250, 20);
      Utils.setJComponentPreferredSize(textlabel, 250, 20);
      Utils.setJComponentMaximumSize(textlabel, 250, 20);

      Utils.setJComponentMinimumSize(bar, 100, 20);
      Utils.setJComponentPreferredSize(bar, 100, 20);
      Utils.setJComponentMaximumSize(bar, 100, 20);

      finishedLabel.setIcon(notFinishedIcon);

      String rightArrowImage = this.dividerImagename;

      // The glue after the label takes the spare width, pushing the bar and the info button to the
      // right edge.
      add(finishedLabel);
      add(new JLabel(new ImageIcon(rightArrowImage)));
      add(Box.createRigidArea(new Dimension(5, 0)));
      add(textlabel);
      add(Box.createRigidArea(new Dimension(5, 0)));
      add(Box.createHorizontalGlue());
      add(new JLabel(new ImageIcon(rightArrowImage)));
      add(Box.createRigidArea(new Dimension(5, 0)));
      add(bar);
      add(Box.createRigidArea(new Dimension(5, 0)));
      add(new JLabel(new ImageIcon(rightArrowImage)));
      add(infobutton);
   }

   /**
    * Sets only the bar's value; updateText sets the text painted on the bar.
    */
   public void updateProgress(int value) {
      bar.setValue(value);
      if ( ! inProgressIconUpdated ) {
         finishedLabel.setIcon(inProgressIcon);
         inProgressIconUpdated = true;
         this.updateUI();
      }
   }

   /**
    * A percent of exactly 100 is skipped, so finished sub-jobs count only through the complete
    * counter. The total only rises, because a smaller result than the stored progress is dropped.
    */
   protected void updateFBEProgress(int percent) {
      if ( percent != 100 ) {
         int folderBasedJobsProcessing = getFolderBasedJobsProcessing();
         int folderBasedJobsComplete = getFolderBasedJobsComplete();
         int folderBasedJobCnt = getFolderBasedJobCnt();
         float folderBasedProgress = getFolderBasedProgress();
         if ( folderBasedJobsComplete != folderBasedJobCnt ) {
            // Overall progress: finished jobs plus the current share of the jobs still processing
            float jobShare = 100.0F / folderBasedJobCnt;
            float completeShare = jobShare * folderBasedJobsComplete;
            // Dividing by 100.0 is done in floating point, so a percent such as 50 gives 0.5
            // rather than 0.
            float processingShare = jobShare * (float) (percent / 100.0) * folderBasedJobsProcessing;
            float current_progress = completeShare + processingShare;
            if ( current_progress > folderBasedProgress ) {
               setFolderBasedProgress(current_progress);
               updateProgress((int) current_progress);
               String current_progress_text = Integer.toString(((int) current_progress)) + "%";
               updateText(current_progress_text);
            }
         }
      }
   }

   protected void updateFBEText() {
      int folderBasedJobsProcessing = getFolderBasedJobsProcessing();
      int folderBasedJobsComplete = getFolderBasedJobsComplete();
      int folderBasedJobsCanceled = getFolderBasedJobsCanceled();
      int folderBasedJobCnt = getFolderBasedJobCnt();
      // On cancel, canceled sub-jobs are taken out of the complete count and every job not
      // complete is reported as canceled. For example, with 5 jobs, 3 complete and 1 canceled,
      // this gives 2 complete and 3 canceled.
      if ( isCanceled() ) {
         folderBasedJobsComplete -= folderBasedJobsCanceled;
         folderBasedJobsCanceled = folderBasedJobCnt - folderBasedJobsComplete;
      }
      // Drops the first nine characters of savetofilename; a value shorter than nine characters
      // throws.
      String outputFilename = getData().getRootElement().getChild("savetofilename").getValue().substring(9);
      String text = Integer.toString(folderBasedJobsComplete) + " of ";
      // With a count of 0 the text reads "0 of  n Complete", with two spaces.
      if ( folderBasedJobCnt > 0 ) {
         text += Integer.toString(folderBasedJobCnt);
         text += " Complete";
      }
      else {
         text += " n Complete";
      }
      // A canceled entry reports canceled sub-jobs instead of processing ones, and the processing
      // part is left out when none are running.
      if ( isCanceled() ) {
         text += ", ";
         text += Integer.toString(folderBasedJobsCanceled);
         text += " Canceled";
      }
      else if ( folderBasedJobsProcessing > 0 ) {
         text += ", ";
         text += Integer.toString(folderBasedJobsProcessing);
         text += " Processing";
      }
      text = outputFilename + ": " + text;
      setLabelText(text);
   }

   private JPanel getBorderPanel() {
      JPanel panel = new JPanel();
      panel.setOpaque(true);
      panel.setBackground(new Color(51, 153, 204));
      panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
      JLabel label = new JLabel("");
      panel.add(label);
      Utils.setJComponentMinimumSize(panel, 1, 60);
      Utils.setJComponentPreferredSize(panel, 1, 60);
      Utils.setJComponentMaximumSize(panel, 1, 60);
      return panel;
   }

   public void updateText(String text) {
      bar.setString(text);
   }

   public void setStart() {
      isInProcess = true;
      if ( ! inProgressIconUpdated ) {
         finishedLabel.setIcon(inProgressIcon);
         inProgressIconUpdated = true;
         this.updateUI();
      }
   }

   /**
    * In folder-based mode, while sub-jobs remain, this only turns off the indeterminate bar and
    * leaves every flag unchanged. It can therefore be called as each sub-job ends, and it takes
    * effect only once the complete count reaches the total.
    */
   public void setFinished() {
      boolean fAllJobsComplete = true;
      if ( getFolderBased() ) {
         // Make sure all jobs are complete before updating display
         if ( getFolderBasedJobsComplete() != getFolderBasedJobCnt() ) {
            fAllJobsComplete = false;
            setIndeterminate(false);
         }
      }

      if ( fAllJobsComplete ) {
         updateProgress(bar.getMaximum());
         setIndeterminate(false);
         updateText("Completed");

         // A failed entry keeps the icon set by setErredOut instead of the finished icon.
         if (! isFailed()) {
            finishedLabel.setIcon(finishedIcon);
         }

         this.updateUI();
         isInProcess = false;
         isInPostProcess = false;
         isFinished = true;
      }
   }

   /**
    * The bar is filled to its maximum so it reads "Canceled" across its full width. isCanceled
    * also changes the info button's behavior and the text from updateFBEText.
    */
   public void setCanceled() {
      isCanceled = true;
      updateProgress(bar.getMaximum());
      setIndeterminate(false);
      updateText("Canceled");
      finishedLabel.setIcon(canceledIcon);
      this.updateUI();
      isInProcess = false;
      isInPostProcess = false;
      isFinished = true;
   }

   public void setErredOut() {
      isFailed = true;
      // Folder-based entries fill the bar only once every sub-job is complete. The error text,
      // icon and flags below are set in either case.
      if ( getFolderBased() ) {
         // Make sure all jobs are complete before updating display
         if ( getFolderBasedJobsComplete() == getFolderBasedJobCnt() ) {
            updateProgress(bar.getMaximum());
            setIndeterminate(false);
         }
      }
      else {
         updateProgress(bar.getMaximum());
         setIndeterminate(false);
      }
      updateText("Error");
      // For a folder-based entry this call does nothing, because setTextColor ignores Color.red in
      // that mode.
      setTextColor(Color.red);
      finishedLabel.setIcon(canceledIcon);
      this.updateUI();

      isInProcess = false;
      isInPostProcess = false;
      isFinished = true;
   }

   public void setIndeterminate(boolean indetOnOff) {
      bar.setIndeterminate(indetOnOff);
   }

   public String getInfoFilePath() {
      return infoFilePath;
   }

   /**
    * Needs outputStream to be set first; this class never opens it.
    */
   public void writeLogFile(String message) {
      outputStream.println(message);
   }

   /**
    * Flushes before closing so buffered lines reach the file.
    */
   public void closeLogFile() {
      if ( outputStream != null ) {
         outputStream.flush();
         outputStream.close();
      }
   }
}
