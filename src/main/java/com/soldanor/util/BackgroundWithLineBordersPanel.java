/*
 * Paints a solid-colour panel framed by up to eight images. The constructor loads each image,
 * turns the largest image on each side into an empty border so that children stay inside the
 * frame, and puts a transparent top-to-bottom box in the centre for content. paintComponent fills
 * the colour first, then tiles each edge image between its two corners, and draws the corners last
 * so that they cover the ends of the tiles. An image that is absent or cannot be loaded counts as
 * zero wide and zero high, and its edge is not tiled.
 */
package com.soldanor.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A panel filled with one colour and framed by images: one for each corner, and one for each edge
 * that is repeated along it. What is added with addToContentPanel is laid out top to bottom inside
 * the frame.
 */
public class BackgroundWithLineBordersPanel extends JPanel {

	private final Image topLeft, topRight, top, left, right, bottomLeft, bottom, bottomRight;
	private final JPanel contentPanel = new JPanel();

	public BackgroundWithLineBordersPanel(String topLeft, String topRight, String top, String left, String right,
			String bottomLeft, String bottom, String bottomRight, Color background) {
		super(new BorderLayout());
		this.topLeft = load(topLeft);
		this.topRight = load(topRight);
		this.top = load(top);
		this.left = load(left);
		this.right = load(right);
		this.bottomLeft = load(bottomLeft);
		this.bottom = load(bottom);
		this.bottomRight = load(bottomRight);
		setBackground(background);
		setOpaque(true);
		// Each inset is the largest size on its side, so content clears the biggest image there:
		// with topLeft 12 high, top 8 and topRight 12, the top inset is 12.
		setBorder(BorderFactory.createEmptyBorder(
				Math.max(height(this.topLeft), Math.max(height(this.top), height(this.topRight))),
				Math.max(width(this.topLeft), Math.max(width(this.left), width(this.bottomLeft))),
				Math.max(height(this.bottomLeft), Math.max(height(this.bottom), height(this.bottomRight))),
				Math.max(width(this.topRight), Math.max(width(this.right), width(this.bottomRight)))));
		// Transparent so that the panel's colour and the frame show through.
		contentPanel.setOpaque(false);
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		add(contentPanel, BorderLayout.CENTER);
	}

	public void addToContentPanel(Component component) {
		contentPanel.add(component);
	}

	/**
	 * Returns the image at path, or null for no path or a file that cannot be read.
	 */
	private static Image load(String path) {
		if (path == null) {
			return null;
		}
		ImageIcon icon = new ImageIcon(path);
		// An image that fails to load leaves the icon without a positive width, so the caller gets
		// null and the sizes below treat it as zero.
		return icon.getIconWidth() > 0 ? icon.getImage() : null;
	}

	private static int width(Image image) {
		return image == null ? 0 : image.getWidth(null);
	}

	private static int height(Image image) {
		return image == null ? 0 : image.getHeight(null);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int w = getWidth();
		int h = getHeight();
		// A non-null edge image came through load with a positive width, so the step is never
		// zero. With w 100, corners 10 wide and top 30 wide, tiles go at 10, 40 and 70; the last
		// reaches 100 and is covered by the corner drawn afterwards.
		for (int x = width(topLeft); top != null && x < w - width(topRight); x += width(top)) {
			g.drawImage(top, x, 0, null);
		}
		for (int x = width(bottomLeft); bottom != null && x < w - width(bottomRight); x += width(bottom)) {
			g.drawImage(bottom, x, h - height(bottom), null);
		}
		for (int y = height(topLeft); left != null && y < h - height(bottomLeft); y += height(left)) {
			g.drawImage(left, 0, y, null);
		}
		for (int y = height(topRight); right != null && y < h - height(bottomRight); y += height(right)) {
			g.drawImage(right, w - width(right), y, null);
		}
		// Drawn after the edges so that they sit over any tile that ran into a corner.
		g.drawImage(topLeft, 0, 0, null);
		g.drawImage(topRight, w - width(topRight), 0, null);
		g.drawImage(bottomLeft, 0, h - height(bottomLeft), null);
		g.drawImage(bottomRight, w - width(bottomRight), h - height(bottomRight), null);
	}
}
