package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * NLS strings.
 */
@LocalizationBundle
public class EmailTemplatesMessages extends DojoObject {
	/**
	 * Templates
	 */
	public static final String TEMPLATES = "E-Mail Templates"; //$NON-NLS-1$

	/**
	 * Details
	 */
	public static final String DETAILS = "Details"; //$NON-NLS-1$

	/**
	 * Name
	 */
	public static final String NAME = "Name"; //$NON-NLS-1$

	/**
	 * Description
	 */
	public static final String DESCRIPTION = "Description"; //$NON-NLS-1$

	/**
	 * E-Mail body
	 */
	public static final String BODY = "E-Mail body"; //$NON-NLS-1$

	/**
	 * E-Mail subject
	 */
	public static final String SUBJECT = "E-Mail subject"; //$NON-NLS-1$

	/**
	 * Plain text
	 */
	public static final String PLAIN_TEXT = "Plain text"; //$NON-NLS-1$

	/**
	 * HTML
	 */
	public static final String HTML = "HTML"; //$NON-NLS-1$

	/**
	 * Test Template
	 */
	public static final String TEST_TEMPLATE = "Test Template"; //$NON-NLS-1$

	/**
	 * Loading templates
	 */
	public static final String LOADING_TEMPLATES = "Loading templates"; //$NON-NLS-1$

	/**
	 * Unknown
	 */
	public static final String RELATION_UNKNOWN = "Unknown"; //$NON-NLS-1$

	/**
	 * Role in work item: Modifier
	 */
	public static final String RELATION_MODIFIER = "Modifier"; //$NON-NLS-1$

	/**
	 * Role in work item: Subscriber
	 */
	public static final String RELATION_SUBSCRIBER = "Subscriber"; //$NON-NLS-1$

	/**
	 * Role in work item: Creator
	 */
	public static final String RELATION_CREATOR = "Creator"; //$NON-NLS-1$

	/**
	 * Role in work item: Owner
	 */
	public static final String RELATION_OWNER = "Owner"; //$NON-NLS-1$

	/**
	 * Change type: New work item
	 */
	public static final String CHANGE_TYPE_NEW_WORK_ITEM = "Work item creation"; //$NON-NLS-1$

	/**
	 * Change type: Work item changed
	 */
	public static final String CHANGE_TYPE_WORK_ITEM_CHANGED = "Work item changed"; //$NON-NLS-1$

	/**
	 * Change type: New comments added
	 */
	public static final String CHANGE_TYPE_NEW_COMMENTS = "New comments added"; //$NON-NLS-1$

	/**
	 * Test E-Mail Template
	 */
	public static final String TEST_DIALOG_TITLE = "Test E-Mail Template"; //$NON-NLS-1$

	/**
	 * Select a recipient and a work item and press 'Generate' to see the preview.
	 */
	public static final String TEST_DIALOG_DESCRIPTION = "Select a recipient and a work item and press 'Generate' to see the preview."; //$NON-NLS-1$

	/**
	 * Generating preview
	 */
	public static final String TEST_DIALOG_GENERATING_PREVIEW = "Generating preview"; //$NON-NLS-1$

	/**
	 * Are you sure you want to apply all changes to the current template?
	 */
	public static final String TEST_DIALOG_CONFIRMATION_MESSAGE = "Are you sure you want to apply all changes to the current template?"; //$NON-NLS-1$

	/**
	 * No work item selected
	 */
	public static final String TEST_DIALOG_NO_WORK_ITEM = "No work item selected"; //$NON-NLS-1$

	/**
	 * No recipient selected
	 */
	public static final String TEST_DIALOG_NO_RECIPIENT = "No recipient selected"; //$NON-NLS-1$

	/**
	 * No modifier selected
	 */
	public static final String TEST_DIALOG_NO_MODIFIER = "No modifier selected"; //$NON-NLS-1$

	/**
	 * Could not generate preview for subject
	 */
	public static final String TEST_DIALOG_COULD_NOT_GENERATE_SUBJECT_PREVIEW = "Could not generate preview for subject"; //$NON-NLS-1$

	/**
	 * Could not generate preview for body
	 */
	public static final String TEST_DIALOG_COULD_NOT_GENERATE_BODY_PREVIEW = "Could not generate preview for body"; //$NON-NLS-1$

	/**
	 * Recipient
	 */
	public static final String TEST_DIALOG_RECIPIENT = "Recipient"; //$NON-NLS-1$

	/**
	 * Name
	 */
	public static final String TEST_DIALOG_RECIPIENT_NAME = "Name"; //$NON-NLS-1$

	/**
	 * Relation with work item
	 */
	public static final String TEST_DIALOG_RECIPIENT_RELATION = "Relation"; //$NON-NLS-1$

	/**
	 * Work item
	 */
	public static final String TEST_DIALOG_WORK_ITEM = "Work item"; //$NON-NLS-1$

	/**
	 * Select
	 */
	public static final String TEST_DIALOG_WORK_ITEM_SELECT_BUTTON = "Select"; //$NON-NLS-1$

	/**
	 * Modifying contributor
	 */
	public static final String TEST_DIALOG_WORK_ITEM_MODIFIER = "Modifier"; //$NON-NLS-1$

	/**
	 * Change event type
	 */
	public static final String TEST_DIALOG_WORK_ITEM_CHANGE_EVENT_TYPE = "Change event type"; //$NON-NLS-1$

	/**
	 * Email subject
	 */
	public static final String TEST_DIALOG_MAIL_SUBJECT = "Mail subject"; //$NON-NLS-1$

	/**
	 * Email body
	 */
	public static final String TEST_DIALOG_MAIL_BODY = "Mail body"; //$NON-NLS-1$

	/**
	 * Subject preview
	 */
	public static final String TEST_DIALOG_SUBJECT_PREVIEW = "Subject preview"; //$NON-NLS-1$

	/**
	 * Body preview
	 */
	public static final String TEST_DIALOG_BODY_PREVIEW = "Body preview"; //$NON-NLS-1$

	/**
	 * Generate
	 */
	public static final String TEST_DIALOG_GENERATE_BUTTON = "Generate"; //$NON-NLS-1$

	/**
	 * Apply
	 */
	public static final String TEST_DIALOG_APPLY_BUTTON = "Apply"; //$NON-NLS-1$

	/**
	 * Cancel
	 */
	public static final String TEST_DIALOG_CANCEL_BUTTON = "Cancel"; //$NON-NLS-1$

	/**
	 * 1 error in template
	 */
	public static final String TEMPLATE_ERROR_MESSAGE_BOX_1_ERROR = "1 error in template"; //$NON-NLS-1$

	/**
	 * ${0} errors in template
	 */
	public static final String TEMPLATE_ERROR_MESSAGE_BOX_ERRORS = "${0} errors in template"; //$NON-NLS-1$

	/**
	 * show details
	 */
	public static final String TEMPLATE_ERROR_MESSAGE_BOX_SHOW_DETAILS = "show details"; //$NON-NLS-1$

	/**
	 * hide details
	 */
	public static final String TEMPLATE_ERROR_MESSAGE_BOX_HIDE_DETAILS = "hide details"; //$NON-NLS-1$

	/**
	 * Line ${0}, Column ${1}
	 */
	public static final String TEMPLATE_ERROR_MESSAGE_BOX_POSITION = "Line ${0}, Column ${1}"; //$NON-NLS-1$

	/**
	 * Parse error
	 */
	public static final String TEMPLATE_ERROR_MESSAGE_PARSE_ERROR = "Parse error"; //$NON-NLS-1$

	/**
	 * IO Exception
	 */
	public static final String TEMPLATE_ERROR_MESSAGE_IO_EXCEPTION = "IO Exception"; //$NON-NLS-1$

	/**
	 * Invalid reference
	 */
	public static final String TEMPLATE_ERROR_MESSAGE_INVALID_REFERENCE = "Invalid reference"; //$NON-NLS-1$

	/**
	 * Method invocation exception
	 */
	public static final String TEMPLATE_ERROR_MESSAGE_METHOD_INVOCATION_EXCEPTION = "Method invocation exception"; //$NON-NLS-1$

	/**
	 * Exception
	 */
	public static final String TEMPLATE_ERROR_MESSAGE_EXCEPTION = "Exception"; //$NON-NLS-1$
}
