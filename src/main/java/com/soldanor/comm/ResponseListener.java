package com.soldanor.comm;

/**
 * Receives each reply line that a CommClient reads from the server.
 */
public interface ResponseListener {

	/**
	 * Called once per line on the client's reader thread, with the line terminator removed.
	 */
	void doResponseAction(String response);
}
