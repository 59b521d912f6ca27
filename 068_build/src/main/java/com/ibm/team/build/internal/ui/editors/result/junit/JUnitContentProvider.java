/*
 * Supplies the top-level rows of the JUnit tree. When the viewer input is a JUnitBuildResultNode,
 * its children come from the inherited content manager; any other input yields null.
 */
package com.ibm.team.build.internal.ui.editors.result.junit;

import com.ibm.team.build.internal.ui.editors.result.BuildDeferredContentProvider;

import org.eclipse.jface.viewers.TreeViewer;

public class JUnitContentProvider extends BuildDeferredContentProvider {
	/**
	 * @param viewer
	 */
	public JUnitContentProvider(TreeViewer viewer) {
		super(viewer);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof JUnitBuildResultNode) {
			return getContentManager().getChildren(inputElement);
		}
		return null;
	}
}
