/*
 * Collects change notifications about an element tree into a delta tree rooted at the plan root,
 * and turns it into an event through the factory. Each reported element is located by walking its
 * parent chain, and missing intermediate deltas are created on the way. A move must be bracketed:
 * aboutToMove records the target parent's child-count changes, then removed and added record the
 * move on both sides, and moved records the source parent's counts and clears the move state.
 * Post-notification runnables are queued and run later by the caller.
 */
package com.ibm.team.apt.internal.client.nodes;

import com.ibm.team.apt.internal.client.Attribute;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;

public class ElementNodeDeltaBuilder<T extends ElementNode<T>, D extends ElementNodeDelta<T, D>, R extends T, E> {

	private ElementNodeDeltaFactory<T, D, E> fFactory;
	private R fPlanRoot;
	private D fDeltaRoot;
	private T fOldParent;
	private T fNewParent;
	private List<Runnable> fPostRunnables;

	public ElementNodeDeltaBuilder(ElementNodeDeltaFactory<T, D, E> factory, R root) {
		fFactory= factory;
		fPlanRoot= root;
		// The root delta has no parent delta and corresponds to the plan root.
		fDeltaRoot= fFactory.createDelta(null, fPlanRoot);
		fPostRunnables= new ArrayList<Runnable>();
	}

	public synchronized boolean isEmpty() {
		// Empty means the root has no kind bits set and no child deltas were ever created.
		if (fDeltaRoot.isNoChange() && !fDeltaRoot.hasChildren()) {
			return true;
		}
		return false;
	}

	public synchronized E getEvent() {
		return fFactory.createEvent(fDeltaRoot);
	}

	/**
	 * Runs runnables in the order they were added; the list is not cleared, so a second call runs
	 * them again.
	 */
	public void sendPostNotifications() {
		for (Runnable runnable : fPostRunnables) {
			runnable.run();
		}
	}

	public synchronized void addPostNotification(Runnable runnable) {
		Assert.isNotNull(runnable);
		fPostRunnables.add(runnable);
	}

	public synchronized boolean isInMove() {
		if (fOldParent != null && fNewParent != null) {
			return true;
		}
		return false;
	}

	/**
	 * Called before the element joins the new parent, so the count is still the old one. With 0
	 * children, this records childrenCount 0→1 and children false→true.
	 */
	public synchronized void aboutToMove(T oldParent, T newParent) {
		Assert.isNotNull(oldParent);
		Assert.isNotNull(newParent);
		fOldParent= oldParent;
		fNewParent= newParent;
		if (fNewParent != null) {
			int childrenCount= fNewParent.getChildrenCount();
			changed(fNewParent, ElementNode.CHILDREN_COUNT, childrenCount, childrenCount + 1);
			if (childrenCount == 0) {
				changed(fNewParent, ElementNode.CHILDREN, Boolean.FALSE, Boolean.TRUE);
			}
		}
	}

	/**
	 * Called after the element has left the old parent, so the current count is the new one. Count
	 * 2 gives a recorded change of 3→2, and count 0 also records children true→false. Clearing
	 * both parents ends isInMove.
	 */
	public synchronized void moved() {
		if (fOldParent != null) {
			int childrenCount= fOldParent.getChildrenCount();
			changed(fOldParent, ElementNode.CHILDREN_COUNT, childrenCount + 1, childrenCount);
			if (childrenCount == 0) {
				changed(fOldParent, ElementNode.CHILDREN, Boolean.TRUE, Boolean.FALSE);
			}
		}
		fOldParent= null;
		fNewParent= null;
	}

	public synchronized void changed(T element, Attribute attribute, Object oldValue, Object newValue) {
		D delta= getDelta(element);
		// CHANGED is only set when no kind is present yet, so an ADDED or REMOVED kind is kept.
		if (delta.isNoChange()) {
			delta.setChanged();
		}
		delta.setContentChange();
		delta.addAttribute(new AttributeDelta(attribute, oldValue, newValue));
	}

	public synchronized void added(T element) {
		T parent= element.getParent();
		Assert.isNotNull(parent);
		D parentDelta= getDelta(parent);
		if (parentDelta.isNoChange()) {
			parentDelta.setChanged();
		}
		parentDelta.setStructuralChange();
		// The parent delta is marked above as a structural change, and the element's own delta
		// becomes ADDED.
		D delta= getDelta(element);
		delta.setAdded();
		// During a move, the other delta is found at the position the element would have under the
		// old parent.
		if (fOldParent != null) {
			delta.setMoveParent(fOldParent);
			delta.setOtherMoveDelta(getDelta(getPath(fOldParent, element)));
		}
	}

	public synchronized void removed(T element) {
		T parent= element.getParent();
		Assert.isNotNull(parent);
		D parentDelta= getDelta(parent);
		if (parentDelta.isNoChange()) {
			parentDelta.setChanged();
		}
		parentDelta.setStructuralChange();
		D delta= getDelta(element);
		delta.setRemoved();
		// A plain removal marks every descendant as removed too. In a move, only the moved element
		// gets the move parent and the link to its delta under the new parent.
		if (fNewParent == null) {
			List<T> children= element.getChildren();
			for (T child : children) {
				removed(child);
			}
		} else {
			delta.setMoveParent(fNewParent);
			delta.setOtherMoveDelta(getDelta(getPath(fNewParent, element)));
		}
	}

	private D getDelta(T element) {
		return getDelta(getPath(element, null));
	}

	/**
	 * The path runs from the element up to the root, and a one-element path is the root itself.
	 * For [c, b, root] the walk goes root → b → c, creating any missing delta under the current
	 * one.
	 */
	private D getDelta(List<T> path) {
		if (path.size() == 1) {
			return fDeltaRoot;
		}
		D current= fDeltaRoot;
		for (int i= path.size() - 2; i >= 0; i--) {
			D child= current.getChild(path.get(i));
			if (child == null) {
				child= fFactory.createDelta(current, path.get(i));
				current.addChild(child);
			}
			current= child;
		}
		return current;
	}

	/**
	 * The optional child comes first, so the path can describe where that child sits under a
	 * parent it does not have yet.
	 */
	private List<T> getPath(T element, T child) {
		List<T> result= new ArrayList<T>();
		if (child != null) {
			result.add(child);
		}
		result.add(element);
		T parent= element.getParent();
		while (parent != null) {
			result.add(parent);
			parent= parent.getParent();
		}
		return result;
	}
}
