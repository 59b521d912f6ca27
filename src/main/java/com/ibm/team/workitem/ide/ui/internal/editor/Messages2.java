/*
 * Localized strings for the editor widgets, filled in by the OSGi NLS mechanism from the messages2
 * properties bundle when the class loads. Each public static field name is a bundle key, and
 * initializeMessages assigns the matching value to it reflectively. Renaming a field therefore
 * needs the same rename in the properties file.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for the plug-in
 */
public class Messages2 extends NLS {
	
	/**
	 * Dotted base name from which NLS locates the properties file and its locale variants.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.ide.ui.internal.editor.messages2";//$NON-NLS-1$


    /**
     * Left non-final and unassigned because NLS sets these fields by reflection; a key missing
     * from the bundle gets a placeholder message naming the missing key.
     */
    public static String CommentsDocument_ARCHIVED_DECORATION;
    public static String CommentsDocument_ERROR_CREATING_COMMENT_ENTRY;
    public static String CommentsDocument_EXCEPTION_ADDING_POSITION;
    public static String CommentsDocument_INTENTIONALLY_LEFT_EMPTY;
    public static String CommentsDocument_NO_COMMENTS;
    public static String CommentsDocument_UNEXPECTED_EXCEPTION;
    public static String CommentsDocument_UNRESOLVED_AUTHOR;
    public static String CommentsDocument_UPDATING_COMMENTS;
    public static String DecoratedCombo_ADD;
    public static String DecoratedCombo_MORE;
    public static String DecoratedCombo_RETRIEVING;
    public static String DecoratedComboUpdaterJob_EXCEPTION_UPDATING_VALUESET;
    public static String DecoratedComboUpdaterJob_RETRIEVING;
    public static String EditableEnumerationCombo_ADD_VALUE;
    public static String EditableEnumerationCombo_ADD_VALUE_TITLE;
    public static String EditableEnumerationCombo_ENTER_NEW_VALUE;
    public static String EditableEnumerationCombo_VALUE_CANNOT_BE_EMPTY_ERROR;
    public static String EditableEnumerationCombo_VALUE_ERROR_EXISTS;
    public static String ValueSetUpdaterJob_EXCEPTION_UPDATING_VALUESET;
    public static String DecoratedControl_CONTENT_ASSIST_AVAILABLE;
    public static String DecoratedHyperlink_NONE;
    public static String DecoratedHyperlink_OPEN_LINIK;
    public static String DecoratedRadioGroup_NO_INFORMATION;
    public static String DecoratedRadioGroupUpdaterJob_EXCEPTION_UPDATING_VALUESET;
    public static String DecoratedRadioGroupUpdaterJob_RETRIEVING;
    public static String LabelBasedProposalProvider_NO_PROPOSALS;
    public static String TagsTextField_ERROR_RETRIEVING_TAGS;
    public static String TagsTextField_FETCHING_TAGS;
    public static String TagsTextField_NO_PROPOSALS;
    public static String TagsTextField_PROPOSALS_NOT_RETRIEVED;
    public static String WorkItemEditorToolkit_OPEN_LINK;
    public static String WorkItemUIWorkingCopyManager_UPDATING;
    public static String WorkItemUIWorkingCopyManager_UPDATING_NEW_COMMENT;
    public static String WorkItemUIWorkingCopyManager_UPDATING_SUMMARY;

    static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages2.class);
	}

	/**
	 * Only static access is used, so the private constructor blocks instantiation.
	 */
	private Messages2() {}
}
