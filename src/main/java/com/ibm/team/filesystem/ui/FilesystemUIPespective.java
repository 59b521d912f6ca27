/*
 * Builds a perspective's initial layout. The editor area stays visible with the teams view docked
 * to its right. Shortcuts to other perspectives and views, an action set and a fast log view are
 * also registered.
 */
package com.ibm.team.filesystem.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class FilesystemUIPespective implements IPerspectiveFactory {

	public static final String ID = "com.ibm.team.filesystem.ui.FilesystemUIPerspective"; //$NON-NLS-1$
	private static final String ID_TEAMS_VIEW = "com.ibm.team.filesystem.views.TeamsView"; //$NON-NLS-1$

	public void createInitialLayout(IPageLayout layout) {
		// editors are placed from the top-left to the middle
		String editorArea = layout.getEditorArea();

		// The 0.5 ratio splits the space evenly between the editor area and the teams view.
		layout.addView(ID_TEAMS_VIEW, IPageLayout.RIGHT, 0.5f, editorArea);
		layout.setEditorAreaVisible(true);

		layout.addPerspectiveShortcut("com.ibm.team.filesystem.ui.SourceControlPerspective"); //$NON-NLS-1$
		layout.addPerspectiveShortcut("org.eclipse.jdt.ui.JavaPerspective"); //$NON-NLS-1$
		layout.addPerspectiveShortcut("com.ibm.magnolia.ui.workItemPerspective"); //$NON-NLS-1$

		layout.addShowViewShortcut(ID_TEAMS_VIEW);
		layout.addShowViewShortcut("com.ibm.team.filesystem.views.TeamPlacesView"); //$NON-NLS-1$
		layout.addShowViewShortcut("com.ibm.team.filesystem.views.AnnotateView"); //$NON-NLS-1$
		layout.addActionSet("com.ibm.team.foundation.ui.team"); //$NON-NLS-1$
		layout.addFastView("org.eclipse.pde.runtime.LogView"); //$NON-NLS-1$
	}

}
