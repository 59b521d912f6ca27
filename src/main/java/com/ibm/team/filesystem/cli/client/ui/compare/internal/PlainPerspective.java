/*
 * Perspective that has only a visible, fixed editor area; the compare workbench opens its windows
 * with it.
 */
package com.ibm.team.filesystem.cli.client.ui.compare.internal;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class PlainPerspective implements IPerspectiveFactory {
	public static String ID ="plain.perspective";
	
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(true);
		layout.setFixed(true);
	}
}
