package com.ibm.team.workitem.web.ui.internal.nls;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * NOTE TO TRANSLATORS:
 * <ol>
 * <li>Do not prepend or append a space to the nls string value. If a space is needed separate it clearly visually from the string using separate
 * properties lines.
 * </ol>
 */
@LocalizationBundle
public class ReleasesMessages extends DojoObject
{
	public static final String ADD_RELEASE = "Add Release"; //$NON-NLS-1$
	public static final String EDIT_RELEASE = "Edit Release..."; //$NON-NLS-1$
	public static final String NAME_LABEL = "Name"; //$NON-NLS-1$
	public static final String RELEASE_DATE_LABEL = "Release Date"; //$NON-NLS-1$
	public static final String ARTIFACT_LABEL = "Artifact"; //$NON-NLS-1$
	public static final String VISIBILITY_LABEL = "Restrict Visibility"; //$NON-NLS-1$
	public static final String EDIT_RELEASE_LABEL = "Edit Release"; //$NON-NLS-1$
	public static final String ARCHIVE_RELEASE = "Archive"; //$NON-NLS-1$
	public static final String UNARCHIVE_RELEASE = "Unarchive"; //$NON-NLS-1$
	
	public static final String MOVE_UP = "Move Up"; //$NON-NLS-1$
	public static final String MOVE_DOWN = "Move Down"; //$NON-NLS-1$
	/**
	 * {0} is replaced by the text passed in, for example "R1" yields the prompt, a blank line,
	 * "R1" and a final newline. This bundle uses {0}, while WorkItemEditorMessages uses ${0}.
	 */
	public static final String CONFIRM_ARCHIVE = "Press OK to archive the following releases:\n\n{0}\n"; //$NON-NLS-1$
	public static final String LOADING_RELEASES = "Loading Releases..."; //$NON-NLS-1$
	public static final String NEXT_PAGE = "Next"; //$NON-NLS-1$
	public static final String PREVIOUS_PAGE = "Previous"; //$NON-NLS-1$
	public static final String ACTION_LABEL = "Actions"; //$NON-NLS-1$
	public static final String ARCHIVE_TOOLTIP = "Archive Selected"; //$NON-NLS-1$
	public static final String ARCHIVE_ALL_RELEASE = "Archive All Selected"; //$NON-NLS-1$
	public static final String UNARCHIVE_TOOLTIP = "Unarchive Selected"; //$NON-NLS-1$
	public static final String UNARCHIVE_ALL_RELEASE = "Unarchive All Selected"; //$NON-NLS-1$
	public static final String FILTERED_LABEL = "Hide Release Visibility from All but Members of the Team"; //$NON-NLS-1$
	public static final String FILTERED_ALL_LABEL = "Hide Selected Releases Visibility from All but Members of the Team"; //$NON-NLS-1$
	public static final String UNFILTERED_LABEL = "Restore Release Visibility to All Teams"; //$NON-NLS-1$
	public static final String UNFILTERED_ALL_LABEL = "Restore Selected Releases Visibility to All Teams"; //$NON-NLS-1$
	/**
	 * Single and multi-selection forms are separate keys, as with MOVE_UP and this one; keep their
	 * wording consistent.
	 */
	public static final String MOVE_UP_ALL_LABEL = "Move Up Selected"; //$NON-NLS-1$
	public static final String MOVE_DOWN_ALL_LABEL = "Move Down Selected"; //$NON-NLS-1$
	public static final String ACTION_MENU_NAME = "Action Menu"; //$NON-NLS-1$
	public static final String CLASS_ARCHIVED = "archived"; //$NON-NLS-1$
	/**
	 * Labels here such as NAME_LABEL and DESCRIPTION_LABEL carry no colon; the separator is its
	 * own key so it can be localized apart from them.
	 */
	public static final String DIALOG_LABEL_SUFFIX = ":"; //$NON-NLS-1$
	public static final String DESCRIPTION_LABEL = "Description"; //$NON-NLS-1$
	public static final String OK_LABEL = "OK"; //$NON-NLS-1$
	public static final String CANCEL_LABEL = "Cancel"; //$NON-NLS-1$

	public static final String RELEASES = "Releases"; //$NON-NLS-1$
	
	public static final String RELEASES_DESCRIPTION = "Define the releases of the project for which work items can be reported. Each release can be configured to be visible to members of the team only (Restrict Visibility)."; //$NON-NLS-1$

	public static final String SHOW_ARCHIVED = "Show Archived"; //$NON-NLS-1$
	
	public static final String RELEASES_EMPTY_ERRORMSG = "Release name can not be empty."; //$NON-NLS-1$
	public static final String RELEASES_DUPLICATE_ERRORMSG = "Release name already present."; //$NON-NLS-1$
}
