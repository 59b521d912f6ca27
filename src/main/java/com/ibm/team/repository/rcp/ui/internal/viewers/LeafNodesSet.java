package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.ui.internal.tree.IObservableTree;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.IStaleListener;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.StaleEvent;
import org.eclipse.core.databinding.observable.set.AbstractObservableSet;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.ISetChangeListener;
import org.eclipse.core.databinding.observable.set.SetChangeEvent;

/**
 * The leaves of an observable tree below an input element, as one observable set: every element
 * of the tree that has no child set. The children of the inner nodes are followed as they change,
 * so leaves come and go with them. A leaf found under several inner nodes is in the set once, for
 * as long as one of them holds it. The set is stale while the child set of any inner node is.
 */
public class LeafNodesSet extends AbstractObservableSet {

	private final IObservableTree tree;

	private Object input;

	private boolean hasInput;

	/**
	 * The child sets of the inner nodes that are followed.
	 */
	private final Map<Object, IObservableSet> childSets = new HashMap<Object, IObservableSet>();

	/**
	 * How many inner nodes hold each inner node, so that it is followed while one of them does.
	 */
	private final Map<Object, Integer> innerCounts = new HashMap<Object, Integer>();

	/**
	 * How many inner nodes hold each leaf.
	 */
	private final Map<Object, Integer> leafCounts = new HashMap<Object, Integer>();

	private final ISetChangeListener childListener = new ISetChangeListener() {
		public void handleSetChange(SetChangeEvent event) {
			Set<Object> added = new HashSet<Object>();
			Set<Object> removed = new HashSet<Object>();
			for (Object next : event.diff.getRemovals()) {
				release(next, added, removed);
			}
			for (Object next : event.diff.getAdditions()) {
				hold(next, added, removed);
			}
			fireLeafChanges(added, removed);
			updateStale();
		}
	};

	private final IStaleListener staleListener = new IStaleListener() {
		public void handleStale(StaleEvent staleEvent) {
			updateStale();
		}
	};

	/**
	 * Creates a set with no input, in the default realm; it is empty until
	 * {@link #setInput(Object)} is called.
	 */
	public LeafNodesSet(IObservableTree tree) {
		super(Realm.getDefault());
		this.tree = tree;
	}

	/**
	 * Creates the set of the leaves below the given input, in the default realm.
	 */
	public LeafNodesSet(Object input, IObservableTree tree) {
		this(tree);
		setInput(input);
	}

	/**
	 * Shows the leaves below a new input element.
	 */
	public void setInput(Object newInput) {
		checkRealm();
		Set<Object> before = new HashSet<Object>(leafCounts.keySet());
		detachAll();
		this.input = newInput;
		this.hasInput = true;
		Set<Object> added = new HashSet<Object>();
		Set<Object> removed = new HashSet<Object>();
		hold(newInput, added, removed);
		fireDifference(before);
		updateStale();
	}

	/**
	 * Walks the tree below the input again, and fires the difference to what the set held.
	 */
	public void refresh() {
		checkRealm();
		if (!hasInput) {
			return;
		}
		setInput(input);
	}

	protected Set getWrappedSet() {
		return Collections.unmodifiableSet(leafCounts.keySet());
	}

	public Object getElementType() {
		return null;
	}

	public synchronized void dispose() {
		if (!isDisposed()) {
			detachAll();
		}
		super.dispose();
	}

	/**
	 * Counts one more holder of the element: a new leaf joins the set, a new inner node is
	 * followed and its children are held in turn.
	 */
	private void hold(Object element, Set<Object> added, Set<Object> removed) {
		Integer inner = innerCounts.get(element);
		if (inner != null) {
			innerCounts.put(element, inner + 1);
			return;
		}
		Integer leaf = leafCounts.get(element);
		if (leaf != null) {
			leafCounts.put(element, leaf + 1);
			return;
		}
		IObservableSet children = tree.createChildSet(element);
		if (children == null) {
			leafCounts.put(element, 1);
			if (!removed.remove(element)) {
				added.add(element);
			}
			return;
		}
		innerCounts.put(element, 1);
		childSets.put(element, children);
		children.addSetChangeListener(childListener);
		children.addStaleListener(staleListener);
		for (Object child : new HashSet<Object>(children)) {
			hold(child, added, removed);
		}
	}

	/**
	 * Counts one holder less of the element: a leaf that no inner node holds leaves the set, an
	 * inner node that none holds is no longer followed and its children are released in turn.
	 */
	private void release(Object element, Set<Object> added, Set<Object> removed) {
		Integer leaf = leafCounts.get(element);
		if (leaf != null) {
			if (leaf > 1) {
				leafCounts.put(element, leaf - 1);
			} else {
				leafCounts.remove(element);
				if (!added.remove(element)) {
					removed.add(element);
				}
			}
			return;
		}
		Integer inner = innerCounts.get(element);
		if (inner == null) {
			return;
		}
		if (inner > 1) {
			innerCounts.put(element, inner - 1);
			return;
		}
		innerCounts.remove(element);
		IObservableSet children = childSets.remove(element);
		children.removeSetChangeListener(childListener);
		children.removeStaleListener(staleListener);
		for (Object child : new HashSet<Object>(children)) {
			release(child, added, removed);
		}
	}

	private void detachAll() {
		for (IObservableSet next : childSets.values()) {
			next.removeSetChangeListener(childListener);
			next.removeStaleListener(staleListener);
		}
		childSets.clear();
		innerCounts.clear();
		leafCounts.clear();
	}

	private void fireDifference(Set<Object> before) {
		Set<Object> added = new HashSet<Object>(leafCounts.keySet());
		added.removeAll(before);
		Set<Object> removed = new HashSet<Object>(before);
		removed.removeAll(leafCounts.keySet());
		fireLeafChanges(added, removed);
	}

	private void fireLeafChanges(Set<Object> added, Set<Object> removed) {
		if (!added.isEmpty() || !removed.isEmpty()) {
			fireSetChange(Diffs.createSetDiff(added, removed));
		}
	}

	private void updateStale() {
		boolean stale = false;
		for (IObservableSet next : childSets.values()) {
			if (next.isStale()) {
				stale = true;
				break;
			}
		}
		if (stale != isStale()) {
			setStale(stale);
		}
	}
}
