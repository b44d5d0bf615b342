package com.soldanor.util;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A button drawn only with its images: one at rest, one under the mouse and one while pressed.
 */
public class ActionButton extends JButton {

	public ActionButton(String normalImage, String rolloverImage, String pressedImage) {
		// An unreadable image path gives an empty icon rather than an exception.
		super(new ImageIcon(normalImage));
		setRolloverIcon(new ImageIcon(rolloverImage));
		setPressedIcon(new ImageIcon(pressedImage));
		setRolloverEnabled(true);
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		// A zero margin makes the button exactly the size of its image.
		setMargin(new java.awt.Insets(0, 0, 0, 0));
	}
}
