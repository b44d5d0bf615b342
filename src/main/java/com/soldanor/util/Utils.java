package com.soldanor.util;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Helpers shared by the desktop classes.
 */
public class Utils {

	/**
	 * Shows a modal error dialog over parent, or centred on the screen when parent is null.
	 */
	public static void popupSpecificErrorMessage(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Deletes the file if it exists; returns whether it is gone.
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		// delete returns false for a missing file, so the exists check counts that as success. A
		// file that exists but cannot be deleted gives false.
		return file.delete() || !file.exists();
	}

	public static boolean isOSWindows() {
		// Matched by prefix, since os.name carries the version, e.g. "Windows 10" or "Mac OS X".
		return System.getProperty("os.name").startsWith("Windows");
	}

	public static boolean isOSMac() {
		return System.getProperty("os.name").startsWith("Mac");
	}

	/**
	 * Starts the command line without waiting for it; a failure to start is printed.
	 */
	public static void runCommand(String command) {
		try {
			// exec splits the line on whitespace without a shell, so quotes, pipes and
			// redirections are not interpreted. The process's output is not read.
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void setJComponentMinimumSize(JComponent component, int width, int height) {
		component.setMinimumSize(new Dimension(width, height));
	}

	public static void setJComponentPreferredSize(JComponent component, int width, int height) {
		component.setPreferredSize(new Dimension(width, height));
	}

	public static void setJComponentMaximumSize(JComponent component, int width, int height) {
		component.setMaximumSize(new Dimension(width, height));
	}
}
