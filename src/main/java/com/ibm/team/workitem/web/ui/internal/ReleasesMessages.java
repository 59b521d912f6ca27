/*
 * Provides the text for the releases administration page: add, edit, archive and visibility
 * actions, paging, dialog labels and validation messages, plus one CSS class name. Members are
 * public static final String constants with no shared state, so there is no call order to keep.
 */
package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class ReleasesMessages extends DojoObject {

	public static final String ADD_RELEASE = "Add Release";

	public static final String EDIT_RELEASE = "Edit Release...";

	public static final String NAME_LABEL = "Name";

	public static final String RELEASE_DATE_LABEL = "Release Date";

	public static final String ARTIFACT_LABEL = "Artifact";

	public static final String VISIBILITY_LABEL = "Restrict Visibility";

	public static final String EDIT_RELEASE_LABEL = "Edit Release";

	public static final String ARCHIVE_RELEASE = "Archive";

	public static final String UNARCHIVE_RELEASE = "Unarchive";

	public static final String MOVE_UP = "Move Up";

	public static final String MOVE_DOWN = "Move Down";

	/**
	 * The blank line after the prompt and the final newline set the inserted release list apart as
	 * its own block in the confirmation text.
	 */
	public static final String CONFIRM_ARCHIVE = "Press OK to archive the following releases:\n\n{0}\n";

	public static final String LOADING_RELEASES = "Loading Releases...";

	public static final String NEXT_PAGE = "Next";

	public static final String PREVIOUS_PAGE = "Previous";

	public static final String ACTION_LABEL = "Actions";

	public static final String ARCHIVE_TOOLTIP = "Archive Selected";

	/**
	 * Most actions come in pairs, one for a single row and one for the whole selection, such as
	 * ARCHIVE_TOOLTIP with ARCHIVE_ALL_RELEASE and MOVE_UP with MOVE_UP_ALL_LABEL. This lets the
	 * two wordings differ.
	 */
	public static final String ARCHIVE_ALL_RELEASE = "Archive All Selected";

	public static final String UNARCHIVE_TOOLTIP = "Unarchive Selected";

	public static final String UNARCHIVE_ALL_RELEASE = "Unarchive All Selected";

	/**
	 * The hide and restore labels are opposites, and each also has a wording that covers the
	 * selection.
	 */
	public static final String FILTERED_LABEL = "Hide Release Visibility from All but Members of the Team";

	public static final String FILTERED_ALL_LABEL = "Hide Selected Releases Visibility from All but Members of the Team";

	public static final String UNFILTERED_LABEL = "Restore Release Visibility to All Teams";

	public static final String UNFILTERED_ALL_LABEL = "Restore Selected Releases Visibility to All Teams";

	public static final String MOVE_UP_ALL_LABEL = "Move Up Selected";

	public static final String MOVE_DOWN_ALL_LABEL = "Move Down Selected";

	public static final String ACTION_MENU_NAME = "Action Menu";

	/** CSS class for archived releases */
	public static final String CLASS_ARCHIVED = "archived";

	/**
	 * A single colon with no placeholder and no other text.
	 */
	public static final String DIALOG_LABEL_SUFFIX = ":";

	public static final String DESCRIPTION_LABEL = "Description";

	public static final String OK_LABEL = "OK";

	public static final String CANCEL_LABEL = "Cancel";

	public static final String RELEASES = "Releases";

	/**
	 * Refers to the Restrict Visibility option with the same words as VISIBILITY_LABEL, so
	 * renaming that label leaves this text out of step.
	 */
	public static final String RELEASES_DESCRIPTION = "Define the releases of the project for which work items can be reported. Each release can be configured to be visible to members of the team only (Restrict Visibility).";

	public static final String SHOW_ARCHIVED = "Show Archived";

	/**
	 * Texts for a blank release name and a repeated one. The checks that raise them are not in
	 * this class.
	 */
	public static final String RELEASES_EMPTY_ERRORMSG = "Release name can not be empty.";

	public static final String RELEASES_DUPLICATE_ERRORMSG = "Release name already present.";
}
