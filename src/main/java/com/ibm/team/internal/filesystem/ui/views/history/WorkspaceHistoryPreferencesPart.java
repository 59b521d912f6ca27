/*
 * Presents the inherited history preference controls for a workspace input, with four of them left
 * in place but disabled so they cannot be changed.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.repository.rcp.ui.parts.IControlSite;

public class WorkspaceHistoryPreferencesPart extends HistoryPreferencesPart {

	public WorkspaceHistoryPreferencesPart(IControlSite site, Object input) {
		// Java requires the superclass constructor to run first, so the inherited controls
		// disabled below are set up by then.
		super(site, input);
		// Disable some options that are not supported in workspace input.
		compareWithLocalVersionButton.setEnabled(false);
		openSelectedVersionButton.setEnabled(false);
		compareWithPreviousButton.setEnabled(false);
		searchIntermediateActionCheckBox.setEnabled(false);
	}
}
