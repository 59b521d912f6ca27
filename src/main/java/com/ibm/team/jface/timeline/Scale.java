package com.ibm.team.jface.timeline;

import java.util.Date;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * A representation of a complete scale.
 * <p>
 * The scale is drawn at the bottom of the timeline and consists of text labels
 * and small bars. Typically the timeline has two scales: Primary and secondary.
 * The secondary scale is a more detailed scale. For instance on year level only
 * primary is available, on month level year and months are available (two
 * levels), on week level month and weeks are available (two levels), on day
 * level weeks and days are available.
 * </p>
 */
public class Scale {

	private Range fRange;

	private long[] fTicks;

	private String[] fText;

	private Color[] fBarBackground;

	private Color[] fBarForeground;

	private Color[] fBarBorderColor;

	private int[] fTextAlign;

	private Font[] fFonts;

	private Range[] fRanges;
	
	/**
	 * Creates an empty scale giving range and tick numbers
	 * 
	 * @param range
	 * @param ticks
	 */
	public Scale(Range range, Date[] ticks) {
		fRange = range;
		fText = new String[ticks.length];
		fBarBackground = new Color[ticks.length];
		fBarForeground = new Color[ticks.length];
		fBarBorderColor = new Color[ticks.length];
		fTextAlign = new int[ticks.length];
		fFonts = new Font[ticks.length];
		fRanges = new Range[ticks.length];
		fTicks = new long[ticks.length];
		
		for (int i = 0; i < ticks.length; i++) {
			Date date = ticks[i];
			// A null entry in ticks throws here.
			fTicks[i] = date.getTime();
		}
	}

	public String getText(int index) {
		// Only the upper bound is asserted; a negative index fails on the array access itself.
		Assert.isLegal(index < fText.length);
		return fText[index];
	}

	public void setText(String text, int index) {
		Assert.isLegal(index < fText.length);
		fText[index] = text;
	}

	/**
	 * Return the time stamp of the tick
	 * 
	 * @param index
	 * @return
	 */
	public long getTick(int index) {
		Assert.isLegal(index < fTicks.length);
		return fTicks[index];
	}

	/**
	 * Returns the range between given tick and next tick.
	 * 
	 * @param index
	 * @return
	 */
	public Range getRange(int index) {
		if (fRanges[index] != null) {
			return fRanges[index];
		}
		Assert.isLegal(index < fTicks.length);
		long from = getTick(index);
		long to = index + 1 < fTicks.length ? getTick(index + 1) : fRange.getEnd();
		to = to - 10000;
		fRanges[index] = new Range(from, to);
		return fRanges[index];
	}

	/**
	 * Gets the number of ticks on this scale
	 * 
	 * @return
	 */
	public int getTickCount() {
		return fTicks.length;
	}

	public Range getRange() {
		return fRange;
	}

	public Color getBarBackground(int index) {
		Assert.isLegal(index < fBarBackground.length);
		return fBarBackground[index];
	}

	public void setBarBackground(Color background, int index) {
		Assert.isLegal(index < fBarBackground.length);
		fBarBackground[index] = background;
	}

	public Color getBarForeground(int index) {
		Assert.isLegal(index < fBarForeground.length);
		return fBarForeground[index];
	}

	public void setBarForeground(Color foreground, int index) {
		Assert.isLegal(index < fBarForeground.length);
		fBarForeground[index] = foreground;
	}

	public Color getBarBorder(int index) {
		Assert.isLegal(index < fBarBorderColor.length);
		return fBarBorderColor[index];
	}

	public void setBarBorder(Color border, int index) {
		Assert.isLegal(index < fBarBorderColor.length);
		fBarBorderColor[index] = border;
	}

	public Font getFont(int index) {
		Assert.isLegal(index < fFonts.length);
		return fFonts[index];
	}

	public void setFont(Font font, int index) {
		Assert.isLegal(index < fFonts.length);
		fFonts[index] = font;
	}

	public int getTextAlign(int index) {
		Assert.isLegal(index < fTextAlign.length);
		return fTextAlign[index];
	}

	public void setTextAlign(int textAlign, int index) {
		Assert.isLegal(index < fTextAlign.length);
		fTextAlign[index] = textAlign;
	}
	
}
