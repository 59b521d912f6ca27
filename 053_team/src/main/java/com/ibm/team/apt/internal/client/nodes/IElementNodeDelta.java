package com.ibm.team.apt.internal.client.nodes;

import com.ibm.team.apt.internal.client.Attribute;
import com.ibm.team.apt.internal.client.IAttributeDelta;

import java.util.List;

/**
 * Interface to describe changes to a plan element.
 * <p>
 * This interface is not intended to be implemented by clients. {@link ElementNodeDelta} is provided
 * as a default implementation.
 * </p>
 */
public interface IElementNodeDelta<T extends ElementNode<T>, D extends IElementNodeDelta<T, D>> {

	/**
	 * Nothing changed.
	 */
	public static final int NO_CHANGE= 0x0;

	/**
	 * The {@link ElementNode} has been added.
	 * 
	 * @see #getMovedFrom()
	 * @see #isAdded()
	 * @see #isMoveChange()
	 * @see #getOtherMoveDelta()
	 */
	public static final int ADDED= 0x1;

	/**
	 * The {@link ElementNode} has been removed.
	 * 
	 * @see #getMovedTo()
	 * @see #isRemoved()
	 * @see #isMoveChange()
	 * @see #getOtherMoveDelta()
	 */
	public static final int REMOVED= 0x2;

	/**
	 * The {@link ElementNode} has changed in one way or another.
	 */
	public static final int CHANGED= 0x4;


	/**
	 * Flags sit above the kind byte and combine with any kind.
	 */
	public static final int CONTENT= 0x100;
	
	/**
	 * Set on a parent whose children were added or removed.
	 */
	public static final int STRUCTURE= 0x200;
	
	public D getParentDelta();

	public boolean isAdded();

	public boolean isRemoved();

	public boolean isDeleted();

	public boolean isChanged();

	/**
	 * Returns whether the content or some flags of the element have changed.
	 * 
	 * @see IAttributeDelta
	 * @see #affectsAttribute(Attribute)
	 * @see #getAttributeDeltas()
	 * @see #getAttributeDelta(Attribute)
	 */
	public boolean isContentChange();

	public boolean isStructuralChange();

	public boolean isMoveChange();

	/**
	 * Returns the description element for changes.
	 * @return the description element for changes
	 */
	public T getElement();

	/**
	 * Non-null only on the added side of a move.
	 */
	public T getMovedFrom();

	public T getMovedTo();

	/**
	 * For children of a moved ElementNode (or the moved ElementNode itself) this method
	 * returns the corresponding delta for the same ElementNode in the parent hierarchy
	 * of the moved ElementNode.
	 */
	public D getOtherMoveDelta();
	
	public boolean affectsAttribute(Attribute attribute);
	
	public List<IAttributeDelta> getAttributeDeltas();
	
	public IAttributeDelta getAttributeDelta(Attribute attribute);
	
	public List<D> getChildren();

	/**
	 * status is a bit mask, and a child matches if it shares any bit.
	 */
	public List<D> getChildren(int status);

	public void accept(IElementNodeDeltaVisitor visitor);

}
