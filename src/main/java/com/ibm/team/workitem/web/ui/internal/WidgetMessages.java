/*
 * Supplies the fixed text for work item editor widgets: comment controls, section toggles, wiki
 * syntax help, link insertion, null-value labels, numeric validation errors, literal entry, text
 * direction and date pickers. All members are public static final String constants with no state
 * or call order. Strings with ${0} or ${1} need those slots filled by index, and several embed
 * HTML that only renders when inserted as markup.
 */
package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class WidgetMessages extends DojoObject {
	
	public static final String busyLoading = "Loading...";
	
	public static final String buttonCollapseAll = "Collapse all";
	public static final String buttonDefaultRunAction = "Run Action";
	public static final String buttonEdit = "Edit";
	public static final String buttonChoose = "Choose...";
	public static final String buttonPreview = "Preview";
	
	public static final String buttonExpandAll = "Expand all";
	/**
	 * ${0} is how many items are hidden, so 5 gives Show All (5 hidden).
	 */
	public static final String buttonShowAll = "Show All (${0} hidden)";
	public static final String buttonShowLess = "Show Less";
	
	public static final String commentsToggleOrder = "Change the comment display order";
	public static final String addComment = "Add Comment";
	/**
	 * The bold tags around Save only show as bold when the text is inserted as HTML. The shortcut
	 * text names both Ctrl+S and Cmd+S.
	 */
	public static final String editorInfoText = "Save the work item (Ctrl+S, Cmd+S on Mac OS X, or click <b>Save</b>) to add the comment";
	public static final String buttonAddComment = "Add Comment";
	public static final String buttonHideComment = "Hide Comment";
	public static final String buttonShowComment = "Show Comment";

	/**
	 * ${0} names the presentation, and ${1} the expected attribute, which is placed inside escaped
	 * double quotes.
	 */
	public static final String errorBadWidgetAttribute = "Invalid attribute passed to the ${0} presentation; should be \"${1}\". The administrator must correct the presentation.";
	/**
	 * One HTML block built from joined literals: an inline-styled wrapper, a bold heading, an
	 * indented list of wiki markup forms separated by <br/>, then an indented example. The \t
	 * after Welcome is a literal tab inside the HTML, so it shows as plain whitespace. The three
	 * opened div tags are closed in order at the end, so any edit must keep them balanced.
	 */
	public static final String helpWikiText = "<div style='font-size:9pt'><b>Wiki Text Syntax:</b><div style='padding-left:10px; width:250px'>" +
			"<br/>**Bold**<br/>//Italics//<br/>__Underline__<br/>--Strike out--<br/>=Heading 1<br/>==Heading 2" +
			"<br/>===Heading 3<br/>====Heading 4<br/>=====Heading 5<br/>======Heading 6" +
			"<br/>*Bullet List 1<br/>#Numbered List 1<br/>---- (Horizontal Line)<br/>{{Image Reference}}" +
			"<br/>{{{Unformatted}}}</div>" +
			"<br/><b>Example:</b><div style='padding-left:10px'>" +
			"<br/>== Welcome\t<br/>**Shopping List**<br/># Pencils" +
			"<br/># Paper<br/>{{attachment 123}}</div></div>";

	
	public static final String labelDiscussion = "Discussion";
	public static final String labelNoComments = "No Comments.";
	/**
	 * Comment counts are split across three strings: labelNoComments for zero, this one for one,
	 * and labelSomeComments with ${0} for more, such as (7 comments).
	 */
	public static final String labelOneComment = "(1 comment)";
	public static final String labelSomeComments = "(${0} comments)";
	public static final String labelDefaultEmailSubject = "About that Work Item...";
	public static final String labelDefaultEmptyValue = "Not Specified";
	public static final String labelDefaultSectionTitle = "Section";
	/**
	 * The null-value defaults repeat text: Not Available appears twice, and None appears four
	 * times, counting labelNoAttribute. They stay separate so each context can be reworded alone.
	 */
	public static final String labelDefaultNullEnumerationValue = "Not Available";
	public static final String labelDefaultNullValue = "Not Available";
	public static final String labelDefaultNullItem = "None";
	public static final String labelDefaultNullAction = "None";	
	public static final String labelDefaultNullDate = "None";
	public static final String labelGuessCategory = "Guess Category";
	public static final String labelGuessingCategory = "Guessing Category...";
	public static final String labelGuessCategoryNoResult = "Guessing the category did not achieve a result.";
	public static final String labelNoAttribute = "None";
	/**
	 * Joins two names with a slash, so Alpha and Beta give Alpha / Beta.
	 */
	public static final String labelTeamAreaAndProjectArea = "${0} / ${1}";
	
	public static final String insertWorkItemLink = "Insert Work Item Link";
	public static final String insertUserLink = "Insert User Link";
	public static final String insertExternalLink = "Insert External Link";
	public static final String externalLinkUrl = "URL:";
	public static final String externalLinkTitle = "Title:";
	
	public static final String titleCollapseSection = "Collapse Section";
	/**
	 * Close to QueryMessages.titleEnterNumber, but with its own wording and <br/> spelling. The
	 * two constants are separate and change independently.
	 */
	public static final String titleEnterNumber = "Enter a number. <br/>Multiple numbers can be separated by comma.";
	public static final String titleExpandSection = "Expand Section";
	/**
	 * ${0} is the item being edited. Summary gives Edit Summary and, with titlePreview, Preview
	 * Summary.
	 */
	public static final String titleEdit = "Edit ${0}";
	public static final String titlePreview = "Preview ${0}";
	public static final String titleNullDate = "This value has not been set.";
	public static final String titleWikiHelp = "Wiki syntax help";
	
	public static final String validationAsInteger = "The value must be an integer number.";
	public static final String validationAsLong = "The value must be a long number.";
	/**
	 * Restates the limits of 24 significant digits and 4 fraction digits that
	 * QueryMessages.titleEnterDecimal also gives. Nothing here enforces them.
	 */
	public static final String validationAsDecimal = "The value must be a decimal number. The number cannot have more than 24 significant digits and more than 4 fraction digits";
	public static final String validationNotApplicable = "The selected value is not applicable.";
	
	public static final String optionAdd = "Add...";
	/**
	 * These texts cover adding a literal: a title, a prompt, and errors for an empty or already
	 * existing value. The checks themselves are not in this class.
	 */
	public static final String addValueDialogTitle = "Add Literal";
	public static final String addValueDialogMessage = "Enter the new literal:";
	public static final String addValueDialogErrorValueEmpty = "Literal must not be empty";
	public static final String addValueDialogErrorValueExists = "Literal already exists";
	public static final String optionChoose = "Choose";
	public static final String optionClear = "Clear";
	
	/**
	 * Labels for the two text direction choices.
	 */
	public static final String textDirLtr = "Left-To-Right";
	public static final String textDirRtl = "Right-To-Left";

	public static final String invalidDate = "The input can not be parsed as a date";
	
	/**
	 * Separate titles for the date-only picker and the date-and-time picker.
	 */
	public static final String titleDateSelection = "Date Selection";
	public static final String titleDateAndTimeSelection = "Date and Time Selection";
	public static final String buttonOk = "OK";
	public static final String buttonCancel = "Cancel";

	public static final String labelTime = "Time:";
	
}
