/*
 * Tree content provider for the JUnit tab. It returns the root node's children through the
 * deferred content manager, and null for any other input.
 */
package com.ibm.team.build.internal.java.ui.editors.result.junit;

import com.ibm.team.build.internal.ui.editors.result.BuildDeferredContentProvider;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * ContentProvider for the JUnit tab of the Build Result Editor
 * 
 */
public class JUnitContentProvider extends BuildDeferredContentProvider {
	
	public JUnitContentProvider(TreeViewer viewer) {
		super(viewer);
	}

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof JUnitBuildResultNode)
			return getContentManager().getChildren(inputElement);
		return null;
	}
}
