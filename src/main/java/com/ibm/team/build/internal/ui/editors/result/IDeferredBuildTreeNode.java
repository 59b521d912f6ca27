package com.ibm.team.build.internal.ui.editors.result;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A tree node whose children are loaded on demand through fetchChildren. hasChildren must stay
 * cheap so callers can ask it before any loading happens.
 */
public interface IDeferredBuildTreeNode extends IBuildTreeNode {

	/**
	 * Fetches the children of this node. It should perform rapid operations under the
	 * UI thread and leave longer running operations and tedious loading of information
	 * to be done in the background.
	 * @param progressMonitor
	 */
	Object[] fetchChildren(IProgressMonitor progressMonitor);

	/**
	 * Return whether a node may have children.
	 * 
	 * If return true, any non-zero number of valid children can be returned. If this method is
	 * called on the same thread as the display (Display.getCurrent() != null) this method should
	 * return quickly (static data, no repository code). If hasProblems returns true, this should too.  
	 * 
	 * @return whether the node may have children
	 */
	boolean hasChildren();

	/**
	 * Return whether the last call to fetchChildren had problems. For example, unable
	 * to load children.
	 */
	boolean hasProblems();

}
