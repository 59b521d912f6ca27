package com.ibm.team.jface.timeline;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Supplies bar colors, fonts and scale text for each range. Any resource created in these getters
 * must be freed in dispose.
 */
public interface ITimelineLabelProvider extends IBaseLabelProvider {

	/**
	 * Alignment values that getTextAlign returns and that Scale keeps for each tick.
	 */
	public static final int ALIGN_LEFT = 0;

	public static final int ALIGN_RIGHT = 1;

	public static final int ALIGN_CENTER = 2;

	Color getBarBackground(Range r);

	Color getBarForeground(Range r);

	Color getBarBorder(Range r);

	Font getFont(Range r, boolean primaryScale);

	String getScaleText(Range r, boolean primaryScale);

	/*
	 * Return one of the ALIGN_X
	 */
	int getTextAlign(Range r, boolean primaryScale);

	/**
	 * Disposes any created resources. The resources are expected to be created in one of the getX methods and must
	 * be disposed when not needed anymore.
	 */
	@Override
	void dispose();
	
}
