/*
 * Adds nothing to ChangesViewPage; it passes the parent composite and view straight to its
 * constructor.
 */
package com.ibm.team.filesystem.ui.changes.views;

import org.eclipse.swt.widgets.Composite;

public class FullChangesViewPage extends ChangesViewPage {

	public FullChangesViewPage(Composite pageParent, LocalWorkspaceChangesView part) {
		super(pageParent, part);
	}
	
}
