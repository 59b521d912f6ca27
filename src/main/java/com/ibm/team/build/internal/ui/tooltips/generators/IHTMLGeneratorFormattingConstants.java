package com.ibm.team.build.internal.ui.tooltips.generators;

/**
 * Each value is written out as a CSS class name on the generated HTML, so changing a value changes
 * which style rule applies to the rendered element. Two constants sharing a string would receive
 * the same styling.
 */
public interface IHTMLGeneratorFormattingConstants {

    /**
     * Passed to setBorderCSSClass, not setCSSClass, on the download contribution table.
     */
    public static final String NO_BORDER_CSS_CLASS = "borderless"; //$NON-NLS-1$

    public static final String ALL_BORDERS_CSS_CLASS = "all"; //$NON-NLS-1$

    public static final String FIRST_ROW_CSS_CLASS = "first"; //$NON-NLS-1$
	
	public static final String RESULTS_TABLE_CSS_CLASS = "results"; //$NON-NLS-1$

	public static final String DETAILS_TABLE_CSS_CLASS = "details"; //$NON-NLS-1$
	
	/**
	 * CSS class for the properties table
	 */
	public static final String PROPERTIES_TABLE_CSS_CLASS = "properties"; //$NON-NLS-1$

	/**
	 * CSS class for some different layout things
	 */
	public static final String LAYOUT_TABLE_CSS_CLASS = "layout"; //$NON-NLS-1$

	/**
	 * CSS class to render tables without wordwrap
	 */
	public static final String NOWRAP_TABLE_CSS_CLASS = "nowrap"; //$NON-NLS-1$
	
	public static final String OUTERMOST_SECTION_CSS_CLASS = "outermost"; //$NON-NLS-1$
	public static final String NOINDENT_SECTION_CSS_CLASS = "noindent"; //$NON-NLS-1$
	
	public static final String RIGHT_SECTION_CSS_CLASS = "right"; //$NON-NLS-1$
	public static final String LEFT_SECTION_CSS_CLASS = "left"; //$NON-NLS-1$
	
	public static final String OK_STATUS_SECTION_CSS_CLASS = "okstatus"; //$NON-NLS-1$
	public static final String WARNING_STATUS_SECTION_CSS_CLASS = "warningstatus"; //$NON-NLS-1$
	public static final String ERROR_STATUS_SECTION_CSS_CLASS = "errorstatus"; //$NON-NLS-1$

	/**
	 * css class for rendering text in bold
	 */
	public static final String BOLD_CSS_CLASS = "bold"; //$NON-NLS-1$
	
	/**
	 * css class for rendering text in red
	 */
	public static final String RED_CSS_CLASS = "red"; //$NON-NLS-1$
	
	public static final String RIGHT_PADDING_CSS_CLASS = "padded-right"; //$NON-NLS-1$

}
