package com.ibm.team.ui.editor;

import com.ibm.team.ui.internal.editor.TeamFormData;

/**
 * Interface used to parameterize the way two controls
 * align with each other when they are layed out with the
 * TeamFormLayout system (@see #TeamLayout). Is is rather simple
 * and by no means covers every use case, but is satisfying
 * most of the different ways to layout widgets in the team forms.
 * The interface defines (public) constants for common aligning scenarios.
 * For more complex ones, use the add...(...) methods.
 */
public interface ITeamFormData {

	/**
	 * The form data constants below are shared TeamFormData instances. addOffset and
	 * addVertFontOffset return new data and leave this one unchanged. setIgnore and setWidthHint
	 * change this data and return it, so calling them on a shared constant such as LABEL affects
	 * every control that uses it. The vertical font shift is (height - font height) / 2. For a
	 * control 21 high with a font 15 high, the control moves down by 3.
	 */
	public static final int HORIZ_BORDER_OFFSET = 4;
	
	/** 
	 * A form data indicating a single line widget (vertically fixed size) */
	public ITeamFormData SINGLE_LINE_FIXED = TeamFormData.SINGLE_LINE_FIXED;
	/** 
	 * A form data indicating a single line widget (vertically growable) */
	public ITeamFormData SINGLE_LINE_GROW = TeamFormData.SINGLE_LINE_GROW;
	/** 
	 * A form data indicating a multi-line, growable widget */
	public ITeamFormData MULTI_LINE_GROW = TeamFormData.MULTI_LINE_GROW;
	
	/** 
	 * A form data indicating a label (of right-alignment) */
	public ITeamFormData LABEL = TeamFormData.LABEL;
	/** 
	 * A form data indicating a hyperlink */
	public ITeamFormData HYPERLINK = TeamFormData.HYPERLINK;
	/** 
	 * A form data indicating a button (of right alignment) */
	public ITeamFormData BUTTON = TeamFormData.BUTTON;
	/** 
	 * A form data indicating a radio (centered on field label) */
	public ITeamFormData RADIO = TeamFormData.RADIO;
	/** 
	 * A form data indicating a checkbox (centered on field label) */
	public ITeamFormData CHECKBOX = TeamFormData.CHECKBOX;
	/** 
	 *  A form data indicating a combo (centered on field label) */
	public ITeamFormData COMBO = TeamFormData.COMBO;
	/** 
	 * A form data indicating this is a read-only combo */
	public ITeamFormData READ_ONLY_COMBO = TeamFormData.READ_ONLY_COMBO;
	/** 
	 * A form data indicating a single line text field (centered on field label) */
	public ITeamFormData SINGLE_LINE_TEXT = TeamFormData.SINGLE_LINE_TEXT;
	/** 
	 * A form data indicating a single line read-only text field (centered on field label) */
	public ITeamFormData SINGLE_LINE_READONLY_TEXT = TeamFormData.SINGLE_LINE_READONLY_TEXT;
	/** 
	 * A form data indicating a multi-line text field (centered on field label) */
	public ITeamFormData MULTI_LINE_TEXT = TeamFormData.MULTI_LINE_TEXT;
	/** 
	 * A form data indicating a single line rich text field */
	public ITeamFormData SINGLE_LINE_STYLED_TEXT = TeamFormData.SINGLE_LINE_STYLED_TEXT;
	/** 
	 * A form data indicating a multi-line rich text field */
	public ITeamFormData MULTI_LINE_STYLED_TEXT = TeamFormData.MULTI_LINE_STYLED_TEXT;
	/** 
	 * A form data indicating a list */
	public ITeamFormData LIST = TeamFormData.LIST;
	/** 
	 * A form data indicating a bellowed list (a list with border) */
	public ITeamFormData BORDERED_LIST = TeamFormData.BORDERED_LIST;
	/** 
	 * A form data indicating a fixed list */
	public ITeamFormData FIXED_LIST = TeamFormData.FIXED_LIST;
	/** 
	 * A form data indicating a bellowed fixed list */
	public ITeamFormData FIXED_BORDERED_LIST = TeamFormData.FIXED_BORDERED_LIST;
	
	/**
	 * Add additional offsets. This method will return the new team data
	 * (which is already added to this layout data, i.e. it is
	 * unmodifyable)
	 */
	public ITeamFormData addOffset(int horizontal, int vertical);
	
	/**
	 * If the argument is true, the control represented but this
	 * form data will be adjusted vertically to the height of
	 * the font that it uses:
	 * SHIFT = (HEIGHT - FONTHEIGHT) / 2; CONTROL-TOP + SHIFT
	 * But only, if it is monotonic in height increase, i.e. increasing SHIFT
	 * increases HEIGHT.
	 * This method will return the new team data (which is already added
	 * to this layout data, i.e. it is unmodifyable).
	 */
	public ITeamFormData addVertFontOffset(boolean isFixedHeight);
	
	/**
	 * The vertical offset on top of the control will be the maximum
	 * vertical offset between the controls on teamdata (this) and maxTD
	 */
	public ITeamFormData maxVertOffset(ITeamFormData maxTD);
	
	/**
	 * The horizontal and vertical offset on top of the control will be
	 * the maximum horizontal and vertical offset between the controls on
	 * teamdata (this) and maxTD
	 */
	public ITeamFormData maxOffset(ITeamFormData maxTD);
	
	/**
	 * Allow layouter to ignore the labels given by this data if 'ignore' is true.
	 * The method will manipulate this form data and return it.
	 */
	public ITeamFormData setIgnore(boolean ignore);
	
	/**
	 * Set the width hint for field controls (if > 0). The
	 * method will manipulate this form data and return it.
	 */
	public ITeamFormData setWidthHint(int widthHint);
	
	/**
	 * Depending on the method to compute the offsets,
	 * the control represented by this control can have a
	 * computed top beyond the top of the form guide it
	 * should be layed out in. When this data represents
	 * a field control, this has to be taken into account
	 * for the label / hyper link controls. If a field control
	 * constrained by this data relies on the label to be
	 * layed out with a fixed height, this method should return
	 * true.
	 */
	public boolean isFixedHeight();
}
