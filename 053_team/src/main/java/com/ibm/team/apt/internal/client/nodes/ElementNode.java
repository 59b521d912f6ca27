package com.ibm.team.apt.internal.client.nodes;

import com.ibm.team.apt.internal.client.Attribute;
import com.ibm.team.apt.internal.client.BooleanAttribute;
import com.ibm.team.apt.internal.client.GetterKind;
import com.ibm.team.apt.internal.client.IntegerAttribute;
import com.ibm.team.apt.internal.client.SetterKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;

/**
 * A generic node type that knows about its parent and children and provides change reporting facilities about
 * changes to it and below it. The generic parameter allows to create different sub-type hierarchies for nodes.
 * <p>
 * The implementation is optimized for cases where an {@link ElementNode} has only a few children.
 * </p>
 */
public abstract class ElementNode<T extends ElementNode<T>> {
	
	public static final Attribute CHILDREN= new BooleanAttribute("children", ElementNode.class, GetterKind.HAS, SetterKind.NONE); //$NON-NLS-1$
	public static final Attribute CHILDREN_COUNT= new IntegerAttribute("childrenCount", ElementNode.class, GetterKind.GET, SetterKind.NONE); //$NON-NLS-1$

	private T fParent;
	/**
	 * Every node without children shares this one immutable list. addChild replaces it with a real
	 * list on the first add, and identity checks against it avoid copying.
	 */
	private static final List EMPTY_LIST= Collections.unmodifiableList(new ArrayList(0));
	private List<T> fChildren= EMPTY_LIST;

	/**
	 * Constructs an element node without a parent.
	 */
	public ElementNode() {
		this(null);
	}

	/**
	 * Constructs an element node with the given parent.
	 */
	public ElementNode(T parent) {
		fParent= parent;
		if (fParent != null) {
			// Registration goes through the parent's addChild, so doChildAdded runs before the
			// subclass constructor has finished.
			fParent.addChild((T) this);
		}
	}

	/**
	 * Returns the parent of this element node or <code>null</code> if the element node is a root node.
	 */
	public T getParent() {
		return fParent;
	}

	/**
	 * Returns the list of children of this {@link ElementNode}. The children are returned in their
	 * current order.
	 * <p>
	 * Note that iterating over the children of a plan element is thread-safe regarding adding or removing
	 * children but obviously not regarding changes to the {@link ElementNode}s.
	 * </p>
	 */
	public List<T> getChildren() {
		synchronized (fChildren) {
			if (fChildren == EMPTY_LIST) {
				return Collections.emptyList();
			}
			// The copy lets callers iterate while children are added or removed.
			List<T> result= new ArrayList<T>(fChildren);
			return Collections.unmodifiableList(result);
		}
	}

	public int getChildrenCount() {
		synchronized (fChildren) {
			return fChildren.size();
		}
	}

	public boolean hasChildren() {
		synchronized (fChildren) {
			return !fChildren.isEmpty();
		}
	}

	public int getChildIndex(T child) {
		synchronized (fChildren) {
			return fChildren.indexOf(child);
		}
	}

	public void accept(IElementNodeVisitor<T> visitor) {
		// Traversal is pre-order. Children are visited only if visit returns true, and they come
		// from a snapshot, so no lock is held during callbacks.
		if (visitor.visit((T) this)) {
			List<T> toVisit= null;
			synchronized (fChildren) {
				toVisit= new ArrayList<T>(fChildren);
			}
			for (T element : toVisit) {
				element.accept(visitor);
			}
		}
	}

	/**
	 * Adds the given element as a child to this {@link ElementNode}.
	 * @param element the {@link ElementNode} to be added as a child
	 * @precondition the parent of the added {@link ElementNode} must be <code>null</code> or
	 * the parent of the added {@link ElementNode} is this node.
	 */
	public void addChild(T element) {
		Assert.isTrue(((ElementNode<T>) element).fParent == null || ((ElementNode<T>) element).fParent == this);

		synchronized (fChildren) {
			if (fChildren == EMPTY_LIST) {
				fChildren= new ArrayList<T>(2);
			}
			((ElementNode<T>) element).fParent= (T) this;
			fChildren.add(element);
		}
		// Notification happens outside the lock, so doChildAdded may query this node's children.
		childAdded((T) this, element);
	}

	public void addChild(int index, T element) {
		Assert.isTrue(((ElementNode<T>) element).fParent == null || ((ElementNode<T>) element).fParent == this);

		synchronized (fChildren) {
			if (fChildren == EMPTY_LIST) {
				fChildren= new ArrayList<T>(2);
			}
			((ElementNode<T>) element).fParent= (T) this;
			// index must be between 0 and getChildrenCount() inclusive.
			fChildren.add(index, element);
		}
		childAdded((T) this, element);
	}

	/**
	 * Removes this node from its parent.
	 * @precondition this {@link ElementNode} must have a parent
	 */
	public void remove() {
		// Throws NullPointerException on a root node.
		fParent.removeChild((T) this);
	}

	/**
	 * Removes the given element as a child from this {@link ElementNode}.
	 * @param element
	 */
	public boolean removeChild(T element) {
		if (fChildren.remove(element)) {
			// doChildRemoved runs while the child still reports this node as its parent; the
			// parent is cleared only afterwards.
			childRemoved((T) this, element);
			((ElementNode<T>) element).fParent= null;
			return true;
		}
		return false;
	}

	/**
	 * Called after the child is in the list and its parent field points here.
	 */
	protected abstract void doChildAdded(T parent, T child);

	protected abstract void doChildRemoved(T parent, T child);

	private void childAdded(T parent, T child) {
		doChildAdded(parent, child);
	}

	private void childRemoved(T parent, T child) {
		doChildRemoved(parent, child);
	}

	protected void clearChildren() {
		synchronized (fChildren) {
			if (fChildren == EMPTY_LIST) {
				return;
			}
			// Clears the whole subtree depth-first, sends no removal notifications and leaves the
			// children's parent fields set.
			for (T child : fChildren) {
				child.clearChildren();
			}
			fChildren.clear();
		}
	}

}
