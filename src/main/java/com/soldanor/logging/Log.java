package com.soldanor.logging;

import java.util.logging.Logger;

/**
 * Debug messages, logged through java.util.logging under the name of the source's class at level
 * FINE, which the default configuration does not print.
 */
public class Log {

	/**
	 * The source must not be null: its class names the logger.
	 */
	public static void debug(Object source, String message) {
		Logger.getLogger(source.getClass().getName()).fine(message);
	}
}
