/*
 * Holds the English text for the progress report labels as public string constants, and the
 * LocalizationBundle annotation marks the class as a bundle whose values can be swapped per
 * locale. Placeholders such as ${0} and ${1} are positional and are filled in order by the code
 * that formats these strings, so translations may move a placeholder but must keep every index.
 */
package com.ibm.team.apt.shared.client.internal.progress;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * Messages.
 */
@LocalizationBundle
public class Messages extends DojoObject {

	public final static String DualProgressLabelProvider_CLOSED_TITLE= "Closed: ${0}"; //$NON-NLS-1$

	/**
	 * Unlike PATTERN_PROGRESS, the third placeholder has no percent sign after it, so the caller's
	 * argument must carry any unit.
	 */
	public final static String DualProgressLabelProvider_COMPLETED_PATTERN= "${0} of ${1} (${2})"; //$NON-NLS-1$

	public final static String DualProgressLabelProvider_COMPLETED_TITLE= "Items Completed:"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_PATTERN_DONE= "${0} Done:"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_PATTERN_PROGRESS= "${0} of ${1} (${2}%)"; //$NON-NLS-1$
	
	/**
	 * This default, OPEN_CLOSE_DEFAULT and PROGRESS_DEFAULT all hold the same text but are kept as
	 * separate keys, so each can be translated on its own.
	 */
	public final static String DualProgressLabelProvider_DEFAULT= "--"; //$NON-NLS-1$
	
	/**
	 * This pattern takes five arguments, with two label-and-value pairs inside the parentheses
	 * after the first value.
	 */
	public final static String DualProgressLabelProvider_ESTIMATE_PATTERN= "${0} (${1}: ${2} / ${3}: ${4})"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_ESTIMATED_TITLE= "Items Estimated"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_MSG_COMPLEXITY_MISSING= "Complexity Attribute Not Defined"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_MSG_COMPLEXITY_TITLE= "Missing Configuration"; //$NON-NLS-1$
	
	/**
	 * The HTML tags and the INSERT comment markers are part of the text and must survive
	 * translation; the words between INSERT(PROJECT_AREA_LINK) and INSERT_END form the marked
	 * region.
	 */
	public final static String DualProgressLabelProvider_MSG_COMPLEXITY_DETAILS= "Complexity Attribute is not defined. Open the <strong><!--INSERT(PROJECT_AREA_LINK)-->Project Area<!--INSERT_END--></strong> editor, select the <strong>Process Configuration</strong> tab, and navigate to <strong>Project Configuration &gt; Iteration Plan &gt; Work Item Complexity Attribute</strong> to select a work item attribute which stands for complexity."; //$NON-NLS-1$

	public final static String DualProgressLabelProvider_MSG_NO_WORK_ESTIMATED= "No Work Estimated"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_MSG_NO_WORK= "No Work"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_OPEN_CLOSE_DEFAULT= "--"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_OPEN_CLOSE_PATTERN= "${0}%"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_PROGRESS_DEFAULT= "--"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_PROGRESS_PATTERN_COMPLEXITY= "${0}/${1} ${2}"; //$NON-NLS-1$
	
	/**
	 * Joins two already formatted parts with a vertical bar.
	 */
	public final static String DualProgressLabelProvider_PROGRESS_PATTERN_OVERALL= "${0} | ${1}"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_PROGRESS_PATTERN_TIME= "${0}/${1} ${2}"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_QUALITY_PATTERN_LABEL= "Estimated: ${0}"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_QUALITY_PATTERN_PERCENT= "${0}%"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_TIME_LABEL= "Work Hours Done:"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_TIME_LABEL_LONG= "Hours"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_TIME_LABEL_SHORT= "hrs"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_TITLE= "Progress Report"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_QUALITY_UNIT_PATTERN = "Items with '${0}':"; //$NON-NLS-1$
	
	/**
	 * The two placeholders touch with no space, so the second argument must bring its own spacing
	 * or unit; BEHIND works the same way.
	 */
	public final static String DualProgressLabelProvider_AHEAD= "Ahead by ${0}${1}"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_BEHIND= "Behind by ${0}${1}"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_ON_TIME= "On Time"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_EXPECTED_LABEL= "Expected ${0}:"; //$NON-NLS-1$
	
	public final static String DualProgressLabelProvider_EXPECTED_PATTERN= "${0} (${1})"; //$NON-NLS-1$
	
}
