package com.ibm.team.repository.rcp.ui.internal.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.WritableSet;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * A tree content provider over an {@link IObservableTree}. The children of each element that the
 * viewer asks for are followed as they change, and the changes are pushed into the viewer. While
 * the children of an element are still being fetched (their set is stale and empty), the pending
 * node is shown in their place. Elements whose children nobody has asked for yet are prefetched
 * in the background of the UI thread, a few at a time, so that the viewer knows whether to show a
 * plus sign beside them.
 * <p>
 * The elements that the viewer shows are kept in {@link #getKnownElements()}.
 * </p>
 */
public class ObservableTreeContentProvider implements ITreeContentProvider, ITreePathContentProvider {

	private final IObservableTree tree;

	private final Object pendingNode;

	private final boolean useRefresh;

	private TreeViewer treeViewer;

	private Object input;

	private final Map<Object, TreeNode> nodes = new HashMap<Object, TreeNode>();

	private final WritableSet knownElements;

	private final LinkedList<TreeNode> prefetchQueue = new LinkedList<TreeNode>();

	private boolean prefetchScheduled;

	private int maxPrefetches = 10;

	private int staleCount;

	private boolean useTreePaths;

	private IParentProvider rootPath;

	private boolean disposed;

	private final Runnable prefetchJob = new Runnable() {
		public void run() {
			prefetchScheduled = false;
			runPrefetches();
		}
	};

	/**
	 * @param tree
	 *            the tree to show
	 * @param pendingNode
	 *            the element shown in place of children that are still being fetched
	 * @param useRefresh
	 *            true to refresh the parent in the viewer when its children change, false to add
	 *            and remove the changed children one by one
	 */
	public ObservableTreeContentProvider(IObservableTree tree, Object pendingNode, boolean useRefresh) {
		this.tree = tree;
		this.pendingNode = pendingNode;
		this.useRefresh = useRefresh;
		this.knownElements = new WritableSet(Realm.getDefault());
	}

	// ------------------------------------------------------------------ configuration

	/**
	 * Sets how many elements are prefetched in one turn of the UI thread.
	 */
	public void setMaxPrefetches(int max) {
		maxPrefetches = max;
	}

	public int getMaxPrefetches() {
		return maxPrefetches;
	}

	/**
	 * Sets whether the viewer is told of changes by tree paths, for viewers where an element can
	 * stand under several parents.
	 */
	public void useTreePaths(boolean usePaths) {
		this.useTreePaths = usePaths;
	}

	/**
	 * Sets what gives the parents of the elements above the ones this provider knows, so that
	 * their tree paths reach the input.
	 */
	public void setRootPath(IParentProvider path) {
		this.rootPath = path;
	}

	public Object getPendingNode() {
		return pendingNode;
	}

	public TreeViewer getViewer() {
		return treeViewer;
	}

	/**
	 * @return the elements that the viewer shows, followed as they come and go
	 */
	public IObservableSet getKnownElements() {
		return knownElements;
	}

	/**
	 * @return true while the children of some element shown are still being fetched
	 */
	public boolean isStale() {
		return staleCount > 0;
	}

	// ------------------------------------------------------------------ content provider

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		disposeNodes();
		this.treeViewer = (TreeViewer) viewer;
		this.input = newInput;
		this.disposed = false;
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		TreeNode node = getNode(parentElement);
		Set children = node.getChildren();
		for (Object child : children) {
			getNode(child).addParent(parentElement);
		}
		knownElements.addAll(children);
		return children.toArray();
	}

	public Object getParent(Object element) {
		TreeNode node = nodes.get(element);
		Object parent = node == null ? null : node.getParent();
		if (parent == null && rootPath != null && element != input) {
			parent = rootPath.getParent(element);
		}
		return parent;
	}

	public boolean hasChildren(Object element) {
		return getNode(element).shouldShowPlus();
	}

	public Object[] getChildren(TreePath parentPath) {
		return getChildren(parentPath.getSegmentCount() == 0 ? input : parentPath.getLastSegment());
	}

	public boolean hasChildren(TreePath path) {
		return hasChildren(path.getSegmentCount() == 0 ? input : path.getLastSegment());
	}

	/**
	 * @return the paths from the input (left out) to each parent of the element
	 */
	public TreePath[] getParents(Object element) {
		List<TreePath> result = new ArrayList<TreePath>();
		for (Object parent : parentsOf(element)) {
			if (parent == input) {
				result.add(TreePath.EMPTY);
				continue;
			}
			for (List<Object> path : pathsTo(parent, new HashSet<Object>())) {
				result.add(new TreePath(path.toArray()));
			}
		}
		return result.toArray(new TreePath[result.size()]);
	}

	/**
	 * @return the set of the children of the given element, as the tree gives it
	 */
	public IObservableSet getChildrenSet(Object parent) {
		return getNode(parent).getChildrenSet();
	}

	/**
	 * @return true if the children of the element are still being fetched
	 */
	public boolean isDirty(Object element) {
		TreeNode node = nodes.get(element);
		return node != null && node.isStale();
	}

	public void dispose() {
		if (disposed) {
			return;
		}
		disposed = true;
		disposeNodes();
	}

	// ------------------------------------------------------------------ called by the tree nodes

	IObservableSet createChildSet(Object element) {
		return tree.createChildSet(element);
	}

	void changeStale(int delta) {
		staleCount += delta;
	}

	void enqueuePrefetch(TreeNode node) {
		prefetchQueue.add(node);
		if (!prefetchScheduled && treeViewer != null) {
			Control control = treeViewer.getControl();
			if (control != null && !control.isDisposed()) {
				prefetchScheduled = true;
				control.getDisplay().asyncExec(prefetchJob);
			}
		}
	}

	/**
	 * Shows new children of the parent in the viewer.
	 */
	void add(Object parent, Set additions) {
		for (Object child : additions) {
			getNode(child).addParent(parent);
		}
		knownElements.addAll(additions);
		if (!isViewerUsable()) {
			return;
		}
		if (useRefresh) {
			refresh(parent);
			return;
		}
		Object[] elements = additions.toArray();
		for (Object target : viewerTargets(parent)) {
			treeViewer.add(target, elements);
		}
	}

	/**
	 * Takes children of the parent out of the viewer. An element left with no parent is forgotten,
	 * with the part of the tree below it.
	 * 
	 * @param isLast
	 *            true if the parent has no children left
	 */
	void remove(Object parent, Set removals, boolean isLast) {
		List<Object> gone = new ArrayList<Object>();
		for (Object child : removals) {
			TreeNode node = nodes.get(child);
			if (node == null) {
				gone.add(child);
				continue;
			}
			node.removeParent(parent);
			if (node.getParent() == null) {
				nodes.remove(child);
				gone.add(child);
				node.dispose();
			}
		}
		knownElements.removeAll(gone);
		if (!isViewerUsable()) {
			return;
		}
		if (useRefresh) {
			refresh(parent);
			return;
		}
		Object[] elements = removals.toArray();
		for (Object target : viewerTargets(parent)) {
			treeViewer.remove(target, elements);
		}
		if (isLast && parent != input) {
			// The parent has no children left: its plus sign goes.
			treeViewer.update(parent, null);
		}
	}

	// ------------------------------------------------------------------ internals

	private TreeNode getNode(Object element) {
		TreeNode node = nodes.get(element);
		if (node == null) {
			node = new TreeNode(element, this);
			nodes.put(element, node);
		}
		return node;
	}

	private boolean isViewerUsable() {
		if (treeViewer == null) {
			return false;
		}
		Control control = treeViewer.getControl();
		return control != null && !control.isDisposed();
	}

	private void refresh(Object parent) {
		if (parent == input) {
			treeViewer.refresh();
		} else {
			treeViewer.refresh(parent);
		}
	}

	/**
	 * @return what the viewer takes as the parent of the changed children: the parent element, or
	 *         each tree path to it when tree paths are used
	 */
	private Collection<Object> viewerTargets(Object parent) {
		if (!useTreePaths || parent == input) {
			return Collections.singleton(parent);
		}
		List<Object> targets = new ArrayList<Object>();
		for (List<Object> path : pathsTo(parent, new HashSet<Object>())) {
			targets.add(new TreePath(path.toArray()));
		}
		if (targets.isEmpty()) {
			targets.add(parent);
		}
		return targets;
	}

	private Collection<Object> parentsOf(Object element) {
		TreeNode node = nodes.get(element);
		Set parents = node == null ? Collections.EMPTY_SET : node.getParents();
		if (parents.isEmpty() && rootPath != null && element != input) {
			Object parent = rootPath.getParent(element);
			if (parent != null) {
				return Collections.singleton(parent);
			}
		}
		return parents;
	}

	/**
	 * @return the paths from below the input down to the element, the element last
	 */
	private List<List<Object>> pathsTo(Object element, Set<Object> visiting) {
		List<List<Object>> result = new ArrayList<List<Object>>();
		if (!visiting.add(element)) {
			// A cycle: this way does not reach the input.
			return result;
		}
		Collection<Object> parents = parentsOf(element);
		if (parents.isEmpty()) {
			List<Object> path = new ArrayList<Object>();
			path.add(element);
			result.add(path);
		}
		for (Object parent : parents) {
			if (parent == input) {
				List<Object> path = new ArrayList<Object>();
				path.add(element);
				result.add(path);
				continue;
			}
			for (List<Object> path : pathsTo(parent, visiting)) {
				path.add(element);
				result.add(path);
			}
		}
		visiting.remove(element);
		return result;
	}

	private void runPrefetches() {
		if (disposed || !isViewerUsable()) {
			prefetchQueue.clear();
			return;
		}
		int count = 0;
		while (!prefetchQueue.isEmpty() && (maxPrefetches <= 0 || count < maxPrefetches)) {
			TreeNode next = prefetchQueue.removeFirst();
			if (!next.isDisposed()) {
				next.prefetch();
				count++;
			}
		}
		if (!prefetchQueue.isEmpty()) {
			prefetchScheduled = true;
			Display display = treeViewer.getControl().getDisplay();
			display.asyncExec(prefetchJob);
		}
	}

	private void disposeNodes() {
		prefetchQueue.clear();
		List<TreeNode> all = new ArrayList<TreeNode>(nodes.values());
		nodes.clear();
		for (Iterator<TreeNode> it = all.iterator(); it.hasNext();) {
			TreeNode next = it.next();
			next.ignoreEvents(true);
			next.dispose();
		}
		if (!knownElements.isDisposed()) {
			knownElements.clear();
		}
		staleCount = 0;
	}
}
