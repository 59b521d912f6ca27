/*
 * Supplies the navigator tree with a flat list of feed channels under the feed manager node.
 * Channels are fetched from the feed manager on every getElements call. getChildren always returns
 * an empty array, so no channel shows children.
 */
package com.ibm.team.process.internal.rcp.ui.teamnavigator.feeds;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;

import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the feed subscriptions list
 */
public class FeedContentProvider implements ITreePathContentProvider {
	
	private TreeViewer fViewer;
	
	/**
	 * Constructs a new {@link FeedContentProvider}
	 */
	public FeedContentProvider() {
		super();
	}

	public void dispose() {
	}
	
	public Object[] getElements(Object inputElement) {
		return FeedManager.getDefault().getChannels();
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Remembers the viewer so SubscriptionsDomain can update it later. A viewer that is not a
		// TreeViewer makes this cast fail.
		fViewer = (TreeViewer) viewer;
	}
	
	/**
	 * @return TreeViewer or <code>null</code>
	 */
	public TreeViewer getViewer() {
		// Returns null once the tree widget is disposed, so callers skip updates rather than touch
		// a disposed control.
		if (fViewer != null && fViewer.getTree().isDisposed()) {
			return null;
		}
		return fViewer;
	}

	public Object[] getChildren(TreePath parentPath) {
		return new Object[0];
	}

	public TreePath[] getParents(Object element) {
		if (element instanceof Channel) {
			// Each channel's only parent path is the feed manager singleton, the same object
			// SubscriptionsDomain reports as its root.
			return new TreePath[] { new TreePath(new Object[] { FeedManager.getDefault() }) };
		}
		return new TreePath[0];
	}

	public boolean hasChildren(TreePath path) {
		Object element = path.getLastSegment();
		if (element == FeedManager.getDefault()) {
			return true;
		}
		return false;
	}


}
