/*
 * One node in a delta tree that mirrors a tree of element nodes and records how its element
 * changed. The low byte of the status holds the kind (NO_CHANGE, ADDED, REMOVED or CHANGED). The
 * higher bits are detail flags such as CONTENT and STRUCTURE. Attribute changes are kept per
 * attribute and merged, so repeated changes collapse to one old-to-new pair. For moves, a single
 * move-parent field is read as the source parent when the delta is added and as the target parent
 * when it is removed. The other move delta links the two deltas that describe the same element.
 * Child deltas are created lazily.
 */
package com.ibm.team.apt.internal.client.nodes;

import com.ibm.team.apt.internal.client.Attribute;
import com.ibm.team.apt.internal.client.IAttributeDelta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of the {@link IElementNodeDelta} interface.
 */
public class ElementNodeDelta<T extends ElementNode<T>, D extends ElementNodeDelta<T, D>> implements
		IElementNodeDelta<T, D> {

	/**
	 * Splits the status into kind bits and flag bits. For example, ADDED|CONTENT is 0x101; masking
	 * with 0xFF leaves 0x1, so that delta is not NO_CHANGE.
	 */
	private static int KIND_MASK= 0xFF;

	private int fStatus;
	private final D fParentDelta;
	private T fElement;
	private Map<Attribute, IAttributeDelta> fAttributeDeltas;
	private List<D> fChildren;
	/**
	 * The other parent involved in a move, set only while a move is being recorded; a non-null
	 * value is what makes isMoveChange true.
	 */
	private T fMoveParent;
	/**
	 * Delta for the same element on the other side of the move.
	 */
	private D fOtherMoveDelta;

	/**
	 * Creates the change description for a plan element.
	 * <p>
	 * Instances of {@link ElementNodeDelta} are typically used to create a delta tree that mirrors
	 * the structure of a plan hierarchy. For this purpose the change description has a reference to
	 * its parent and has a list of child element changes. See {@link ElementNodeDelta#addChild} for
	 * details.
	 * </p>
	 * 
	 * @param parentDelta the parent delta, or <code>null</code> if the plan element has no parent
	 * @param element the changed element
	 */
	public ElementNodeDelta(D parentDelta, T element) {
		fParentDelta= parentDelta;
		fElement= element;
		fStatus= NO_CHANGE;
	}

	public D getParentDelta() {
		return fParentDelta;
	}

	@Override
	public T getElement() {
		return fElement;
	}

	public boolean isNoChange() {
		// Only the kind byte counts here, so a delta carrying only CONTENT or STRUCTURE flags
		// still reports no change.
		if ((fStatus & KIND_MASK) == NO_CHANGE) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isAdded() {
		if ((fStatus & ADDED) != 0) {
			return true;
		}
		return false;
	}

	public void setAdded() {
		// getFlags drops earlier kind bits, so the kind is replaced, not combined; for example,
		// 0x104 (CHANGED|CONTENT) becomes 0x101.
		fStatus= getFlags() | ADDED;
	}

	@Override
	public boolean isRemoved() {
		if ((fStatus & REMOVED) != 0) {
			return true;
		}
		return false;
	}

	public void setRemoved() {
		fStatus= getFlags() | REMOVED;
	}

	@Override
	public boolean isDeleted() {
		// A removal that has a move target is a move, not a deletion.
		if (isRemoved() && getMovedTo() == null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isChanged() {
		if ((fStatus & ElementNodeDelta.CHANGED) != 0) {
			return true;
		}
		return false;
	}

	public void setChanged() {
		fStatus= getFlags() | CHANGED;
	}

	/**
	 * Returns whether the content or some flags of the element have changed.
	 * 
	 * @see #addAttribute(IAttributeDelta)
	 */
	@Override
	public boolean isContentChange() {
		if ((fStatus & CONTENT) != 0) {
			return true;
		}
		return false;
	}

	public void setContentChange() {
		fStatus|= CONTENT;
	}

	@Override
	public boolean isStructuralChange() {
		if ((fStatus & STRUCTURE) != 0) {
			return true;
		}
		return false;
	}

	public void setStructuralChange() {
		fStatus|= STRUCTURE;
	}

	@Override
	public boolean isMoveChange() {
		if (fMoveParent != null) {
			return true;
		}
		return false;
	}

	public void setOtherMoveDelta(D otherDelta) {
		fOtherMoveDelta= otherDelta;
	}

	@Override
	public D getOtherMoveDelta() {
		return fOtherMoveDelta;
	}

	public void setMoveParent(T element) {
		fMoveParent= element;
	}

	@Override
	public T getMovedFrom() {
		// The same move-parent field means the source parent only for an added delta.
		if (!isAdded()) {
			return null;
		}
		return fMoveParent;
	}

	@Override
	public T getMovedTo() {
		// For a removed delta the move parent is read as the destination.
		if (!isRemoved()) {
			return null;
		}
		return fMoveParent;
	}

	public void addChild(D delta) {
		if (fChildren == null) {
			fChildren= new ArrayList<D>(2);
		}
		fChildren.add(delta);
	}

	public D getChild(T element) {
		if (fChildren == null) {
			return null;
		}
		for (D delta : fChildren) {
			// Children are matched by identity, not by equals.
			if (delta.getElement() == element) {
				return delta;
			}
		}
		return null;
	}

	@Override
	public List<D> getChildren() {
		if (fChildren == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(fChildren);
	}

	@Override
	public List<D> getChildren(int status) {
		if (fChildren == null) {
			return Collections.emptyList();
		}
		List<D> result= new ArrayList<D>();
		for (D delta : fChildren) {
			// A child is included if any of its status bits overlap the mask, so ADDED|REMOVED
			// selects both kinds, and CONTENT or STRUCTURE can be used as filters.
			if ((((ElementNodeDelta<T, D>) delta).fStatus & status) != 0) { 
				result.add(delta);
			}
		}
		return Collections.unmodifiableList(result);
	}

	public boolean hasChildren() {
		if (fChildren != null && !fChildren.isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public void accept(IElementNodeDeltaVisitor visitor) {
		if (visitor.visit((IElementNodeDelta) this)) {
			if (fChildren != null) {
				for (ElementNodeDelta delta : fChildren) {
					delta.accept(visitor);
				}
			}
		}
	}

	public void addAttribute(IAttributeDelta delta) {
		if (fAttributeDeltas == null) {
			fAttributeDeltas= new HashMap<Attribute, IAttributeDelta>();
		} else {
			// A second change to the same attribute keeps the first old value and the latest new
			// value; changes 1→2 then 2→3 are stored as 1→3.
			IAttributeDelta oldDelta= fAttributeDeltas.get(delta.getAttribute());
			if (oldDelta != null) {
				delta= new AttributeDelta(delta.getAttribute(), oldDelta.getOldValue(), delta.getNewValue());
			}
		}
		fAttributeDeltas.put(delta.getAttribute(), delta);
	}

	@Override
	public boolean affectsAttribute(Attribute attribute) {
		if (fAttributeDeltas != null && fAttributeDeltas.containsKey(attribute)) {
			return true;
		}
		return false;
	}

	@Override
	public List<IAttributeDelta> getAttributeDeltas() {
		if (fAttributeDeltas == null) {
			return Collections.emptyList();
		}
		Collection<IAttributeDelta> values= fAttributeDeltas.values();
		// Returns a new list each time; its order follows HashMap iteration and is not fixed.
		return new ArrayList<IAttributeDelta>(values);
	}

	@Override
	public IAttributeDelta getAttributeDelta(Attribute attribute) {
		if (fAttributeDeltas == null) {
			return null;
		}
		return fAttributeDeltas.get(attribute);
	}

	private int getFlags() {
		// Keeps only the flag bits above the kind byte, such as CONTENT and STRUCTURE.
		return fStatus & ~KIND_MASK;
	}
}
