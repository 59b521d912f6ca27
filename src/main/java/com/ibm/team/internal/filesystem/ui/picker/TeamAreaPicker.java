/*
 * Opens a modal process-area selection dialog over the given repository and returns the chosen
 * area on OK, or null on any other close. teamAreasOnly goes to the dialog constructor, while
 * showOtherProjects sets setAllowMultiple.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class TeamAreaPicker {
	public static IProcessArea selectProcessArea(Shell parentShell, ITeamRepository repo, boolean teamAreasOnly, boolean showOtherProjects) {
		ProcessAreaSelectionDialog dialog = new ProcessAreaSelectionDialog(parentShell, teamAreasOnly);
		dialog.setAllowMultiple(showOtherProjects); 
		dialog.setInput(repo);
		if (dialog.open() == Window.OK) {
			// Only a single area is returned even when the dialog allows more than one.
			return dialog.getSelectedProcessArea();
		}
		return null;
	}
}
