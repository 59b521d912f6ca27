/*
 * Fixed English strings for the wiki tab's actions, dialogs and validation messages, marked as a
 * localization bundle so they can be translated. Each string containing ${0} takes one argument,
 * the name of the page the message refers to.
 */
package com.ibm.team.apt.web.ui.internal.editor.wiki;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {
	/**
	 * The action label and the dialog title have the same text but are separate keys, so each can
	 * be translated on its own.
	 */
	public static final String WikiTab_ADD_ACTION_NAME = "Add New Page"; //$NON-NLS-1$
	public static final String WikiTab_ADD_NEW_PAGE_TITLE = "Add New Page"; //$NON-NLS-1$
	public static final String WikiTab_CANT_DELETE_PAGE = "This page cannot be edited."; //$NON-NLS-1$
	public static final String WikiTab_DELETE_ACTION_NAME = "Delete"; //$NON-NLS-1$
	public static final String WikiTab_DELETE_CONFIRMATION = "Do you want to delete the attached page '${0}'?"; //$NON-NLS-1$
	public static final String WikiTab_DELETE_SPECIFIC_ACTION_NAME = "Delete '${0}'"; //$NON-NLS-1$
	public static final String WikiTab_EDIT_ACTION_NAME = "Edit"; //$NON-NLS-1$
	public static final String WikiTab_EDIT_SPECIFIC_ACTION_NAME = "Edit '${0}'"; //$NON-NLS-1$
	public static final String WikiTab_MSG_EMPTY_PAGE_NAME = "The Page Name cannot be empty"; //$NON-NLS-1$
	public static final String WikiTab_MSG_ITEM_DELETED = "The page '${0}' has been deleted"; //$NON-NLS-1$
	public static final String WikiTab_MSG_STALE_ITEM = "The page '${0}' was modified by another user. Please refresh the plan and add your changes again."; //$NON-NLS-1$
	/**
	 * The forbidden characters here and the 250-character limit below are written into the text,
	 * so it must be edited by hand if those rules change.
	 */
	public static final String WikiTab_MSG_PAGE_NAME_INVALID_CHARS = "Please do not use $, : or / in the Page Name"; //$NON-NLS-1$
	public static final String WikiTab_MSG_PAGE_NAME_TOO_LONG = "The Page Name should not be longer than 250 characters"; //$NON-NLS-1$
	public static final String WikiTab_PAGE_NAME_LABEL = "Page Name"; //$NON-NLS-1$
}
