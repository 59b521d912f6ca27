/*
 * English user-facing strings for the query parameter dialog, its problem info and the work item
 * template wizard, marked as a localization bundle by the LocalizationBundle annotation. Each
 * constant name joins the screen or class that shows the text with a key.
 */
package com.ibm.team.workitem.web.ui.internal.view.query;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages  extends DojoObject
{
	public static final String QueryResultProblemInfo_HIDE_DETAILS = "Hide Details";
	/**
	 * Ends with a space, so text placed directly after it stays separated.
	 */
	public static final String QueryResultProblemInfo_PROBLEM_MESSAGE = "Could not connect to all linked applications. Result might be incomplete. ";
	/**
	 * Paired with the HIDE_DETAILS label, so the details toggle can switch between the two texts.
	 */
	public static final String QueryResultProblemInfo_SHOW_DETAILS = "Show Details";
	public static final String QueryParameterValueDialog_ASSIGN_PARAMETER_VALUES = "Assign Values to Query Parameters:";
	public static final String QueryParameterValueDialog_BACK = "< Back";
	public static final String QueryParameterValueDialog_NEXT = "Next >";
	public static final String QueryParameterValueDialog_CANCEL = "Cancel";
	/**
	 * The finish button of the parameter dialog reads Run, which matches the summary page text
	 * telling the user to click 'Run'.
	 */
	public static final String QueryParameterValueDialog_FINISH = "Run";
	public static final String QueryParameterValueDialog_NOT_AVLBL = "N/A";
	
	public static final String CreateTemplateDialog_PRIMARY_TITLE = "Create Work Item Template";

	public static final String AbstractWizardDialog_FINISH = "Finish";
	public static final String AbstractWizardDialog_CREATE = "Create";

	/**
	 * ${0} is filled by JSStrings.substitute in QueryParameterConditionPage.setTitle; for the
	 * label Owned By the text becomes: Select parameter values for attribute: 'Owned By'.
	 */
	public static final String QueryParameterConditionPage_INFO = "Select parameter values for attribute: '${0}'";
	/**
	 * Used by QueryParameterConditionPage as the page summary when its params carry no
	 * pageSummary.
	 */
	public static final String QueryParameterConditionPage_SECTION_INFO_DESCRIPTION = "Assign values to each parameter before running the query.";
	
	public static final String QueryParameterSummaryPage_SECTION_INTO_TITLE = "Summary of Selected Values";
	/**
	 * Used by QueryParameterSummaryPage as the page summary when params or their pageSummary are
	 * null.
	 */
	public static final String QueryParameterSummaryPage_SECTION_INFO_DESCRIPTION = "Review the selected condition values below, and click 'Run' to execute the query.";
	
	public static final String QueryParameterValueDialog_CONDITION_VALUE_ANY = "Any";
	
	public static final String CreateTemplateSelectPage_SECTION_INFO_TITLE = "Select Work Items for the Template";
	public static final String CreateTemplateSelectPage_SECTION_INFO_DESCRIPTION = "Provide a template name, a description and choose the workitems that should be captured by the template.";
	
	public static final String CreateTemplateVariablesPage_SECTION_INFO_TITLE = "Define Template Variables";
	public static final String CreateTemplateVariablesPage_SECTION_INFO_DESCRIPTION = "Select the attributes that should be set individually for each template instantiation.";
	public static final String CreateTemplateVariablesPage_LEGEND = "Check Variable Attributes:";

	/**
	 * Heading shown above the problem lines that follow, such as a missing work item selection or
	 * an empty template name.
	 */
	public static final String CreateTemplateSummaryPage_SUMMARY_PROBLEMS = "Operation cannot be finnished because of the following problems:";
	public static final String CreateTemplateSummaryPage_WORKITEMS_NOT_SELECTED = "No Work Item has been selected.";
	public static final String CreateTemplateSummaryPage_EMPTY_TEMPLATE_NAME = "Template name can't be empty.";
	
	public static final String CreateTemplateVariablesPage_VARIABLE_CATEGORY_LABEL = "Filed Against";
	public static final String CreateTemplateVariablesPage_VARIABLE_ITERATION_LABEL = "Planned for";
}
