/*
 * Holds the localizable English strings for CSV export. Column headers, sub-column labels and
 * boolean cell values are built from them.
 */
package com.ibm.team.apt.web.ui.internal.editor.csvexport;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

	public static final String ItemParentEntry = "Plan Parent ID"; //$NON-NLS-1$

	public static final String ItemGroup = "Group"; //$NON-NLS-1$

	/**
	 * ${0} is the attribute's column label and ${1} the subfield. For example, the label Progress
	 * with the subfield Total Hours becomes the header Progress:Total Hours.
	 */
	public static final String ConcatenatedLabel = "${0}:${1}"; //$NON-NLS-1$

	public static final String ProgressPointsLabel = "Points"; //$NON-NLS-1$
	public static final String TotalProgressHoursLabel = "Total Hours"; //$NON-NLS-1$
	public static final String CompletedProgressHoursLabel = "Completed Hours"; //$NON-NLS-1$

	/**
	 * ${0} is filled with the plan's complexity label, or an empty string when the plan has none,
	 * which gives the header "Total ".
	 */
	public static final String TotalComplexityHeading = "Total ${0}"; //$NON-NLS-1$
	public static final String CompletedComplexityHeading = "Completed ${0}"; //$NON-NLS-1$

	public static final String AccumulatedTimeStartLabel = "Start"; //$NON-NLS-1$
	public static final String AccumulatedTimeEndLabel = "End"; //$NON-NLS-1$

	/**
	 * These are the cell texts written for boolean attribute values.
	 */
	public static final String True = "true"; //$NON-NLS-1$
	public static final String False = "false"; //$NON-NLS-1$

	public static final String PrimaryLocation = "Primary Location"; //$NON-NLS-1$

	public static final String SeverityInfo = "info"; //$NON-NLS-1$
	public static final String SeverityWarning = "warning"; //$NON-NLS-1$
	public static final String SeverityError = "error"; //$NON-NLS-1$
	public static final String ConcatenatedSeverity = "${0}:${1}"; //$NON-NLS-1$

	public static final String ItemNotes = "Item Notes"; //$NON-NLS-1$
}
