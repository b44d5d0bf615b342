package com.soldanor.util;

import java.awt.Color;

/**
 * A panel filled with one colour and framed by its four corner images alone, which give it its
 * rounded corners.
 */
public class SolidBackgroundWithRoundedBordersPanel extends BackgroundWithLineBordersPanel {

	public SolidBackgroundWithRoundedBordersPanel(String topLeft, String topRight, String bottomLeft,
			String bottomRight, Color background) {
		// With no edge images, only the corners are drawn, and the insets come from the corners
		// alone.
		super(topLeft, topRight, null, null, null, bottomLeft, null, bottomRight, background);
	}
}
