/*
 * Default English strings for the views, marked as a localization bundle; the caller fills the
 * ${0}-style placeholders.
 */
package com.ibm.team.rtc.foundation.web.ui.views;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {
	/**
	 * The autocompleter shortcut has two key labels, one for the _asia variant and one for _world;
	 * AutoCompleter_help_info takes a key label as ${0} and a second value as ${1}.
	 */
	public static final String
		retrievingResults = "Retrieving...", //$NON-NLS-1$
		PickerView_SELECT_TOOLTIP = "Select a value from a list", //$NON-NLS-1$
		PickerView_CLEAR_TOOLTIP = "Clear the value", //$NON-NLS-1$
		ArtifactListView_ADD = "Add", //$NON-NLS-1$
		ArtifactListView_DELETE = "Delete", //$NON-NLS-1$
		ArtifactListView_CREATE_NEW_VALUE = "Create", //$NON-NLS-1$
		ArtifactListView_NO_VALUES = "No values", //$NON-NLS-1$
		ArtifactListView_Aria_LinksLabel = "${0} links list ${1}",//$NON-NLS-1$
		AutoCompleter_key_label_asia = "Alt+/", //$NON-NLS-1$
		AutoCompleter_key_label_world = "Ctrl+Space", //$NON-NLS-1$
		AutoCompleter_help_info = "Press '${0}' to show ${1} proposals"; //$NON-NLS-1$
}
