package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.process.internal.rcp.ui.ProcessAreaContentProvider;

/**
 * The tree of the project area selection part: repositories, their project areas and the team
 * areas below them, fetched in the background, with archived areas hidden unless asked for. The
 * process area content provider of the process component does the work; the system definition
 * wizards use it under their own name.
 */
public class ProjectAreaContentProvider extends ProcessAreaContentProvider {

	public ProjectAreaContentProvider() {
		super();
	}
}
