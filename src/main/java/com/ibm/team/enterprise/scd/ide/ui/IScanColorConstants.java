package com.ibm.team.enterprise.scd.ide.ui;

/**
 * Framework-provided color constants
 * 
 */
public interface IScanColorConstants {
	
	// colors for scan info view label text
	public static final String SUCCESS_COLOR_FOREGROUND = "com.ibm.team.build.ui.SUCCESS_COLOR_FOREGROUND"; //$NON-NLS-1$
	/**
	 * These strings are keys into the current workbench theme's color registry and are read
	 * through ScdUIUtil.getRGB. Renaming one changes which theme color is looked up.
	 */
	public static final String INCOMPLETE_COLOR_FOREGROUND = "com.ibm.team.build.ui.INCOMPLETE_COLOR_FOREGROUND"; //$NON-NLS-1$
	public static final String ERROR_COLOR_FOREGROUND = "com.ibm.team.build.ui.ERROR_COLOR_FOREGROUND"; //$NON-NLS-1$
	public static final String WARNING_COLOR_FOREGROUND = "com.ibm.team.build.ui.WARNING_COLOR_FOREGROUND"; //$NON-NLS-1$
	
	// colors for scan summary charts
	public static final String SUCCESS_COLOR_TREND = "com.ibm.team.build.ui.SUCCESS_COLOR_TREND"; //$NON-NLS-1$
	/**
	 * The trend keys are turned into RGB values only, and no Color is created from them.
	 */
	public static final String INCOMPLETE_COLOR_TREND = "com.ibm.team.build.ui.INCOMPLETE_COLOR_TREND"; //$NON-NLS-1$
	public static final String ERROR_COLOR_TREND = "com.ibm.team.build.ui.ERROR_COLOR_TREND"; //$NON-NLS-1$
	public static final String WARNING_COLOR_TREND = "com.ibm.team.build.ui.WARNING_COLOR_TREND"; //$NON-NLS-1$
	
	// colors for scan info list table items
	public static final String SUCCESS_COLOR_BACKGROUND = "com.ibm.team.build.ui.SUCCESS_COLOR_BACKGROUND"; //$NON-NLS-1$
	/**
	 * The background keys are used for table rows, paired with the foreground keys above.
	 */
	public static final String INCOMPLETE_COLOR_BACKGROUND = "com.ibm.team.build.ui.INCOMPLETE_COLOR_BACKGROUND"; //$NON-NLS-1$
	public static final String ERROR_COLOR_BACKGROUND = "com.ibm.team.build.ui.ERROR_COLOR_BACKGROUND"; //$NON-NLS-1$
	public static final String WARNING_COLOR_BACKGROUND = "com.ibm.team.build.ui.WARNING_COLOR_BACKGROUND"; //$NON-NLS-1$

}
