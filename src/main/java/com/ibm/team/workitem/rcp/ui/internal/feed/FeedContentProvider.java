/*
 * Gives a flat tree: the feed manager's channels are the top elements and have no children.
 * inputChanged remembers the viewer, and getViewer hands it to callers that update the tree,
 * returning null once its widget is disposed.
 */
package com.ibm.team.workitem.rcp.ui.internal.feed;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;

import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class FeedContentProvider implements ITreePathContentProvider {

	private TreeViewer fViewer;

	/**
	 * The input is ignored; channels always come from the shared feed manager.
	 */
	public Object[] getElements(Object inputElement) {
		return FeedManager.getDefault().getChannels();
	}
	
	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The cast requires this provider to be used only with a TreeViewer.
		fViewer = (TreeViewer) viewer;
	}

	public TreeViewer getViewer() {
		if(fViewer != null && fViewer.getTree().isDisposed())
			return null;
		return fViewer;
	}

	public Object[] getChildren(TreePath parentPath) {
		return new Object[0];
	}

	/**
	 * A channel's only parent path holds just the feed manager, matching the domain's root.
	 */
	public TreePath[] getParents(Object element) {
		if (element instanceof Channel) {
			return new TreePath[] { new TreePath(new Object[] { FeedManager.getDefault() }) };
		}
		return new TreePath[0];
	}

	/**
	 * Only the feed manager reports children, so channels show no expand arrow.
	 */
	public boolean hasChildren(TreePath path) {
		Object element = path.getLastSegment();
		if (element == FeedManager.getDefault())
			return true;
		return false;
	}

}
