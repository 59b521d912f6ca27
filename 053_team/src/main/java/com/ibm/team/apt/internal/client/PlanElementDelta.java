/*
 * Records how one plan element changed, as a node in a tree of deltas that follows the element
 * hierarchy. One status int holds the kind (added, removed or changed) in its low byte and the
 * content and structural flags above it. Child deltas and per-attribute deltas are created lazily
 * on the first add. fMoveParent is read as the source parent on an added delta and the target
 * parent on a removed delta, and fOtherMoveDelta links to a paired delta.
 */
package com.ibm.team.apt.internal.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanElementDelta implements IPlanElementDelta {
	
	// low byte holds the kind bits (added 0x1, removed 0x2, changed 0x4); higher bits are flags
	private static int KIND_MASK = 0xFF;
	
	private static final IPlanElementDelta[] EMPTY_ELEMENT_ARRAY = new IPlanElementDelta[0];

	private static final IPlanAttributeDelta[] EMPTY_ATTRIBUTE_ARRAY = new IPlanAttributeDelta[0];
	
	private int fStatus;
	private final PlanElementDelta fParentDelta;
	private PlanElement fPlanElement;
	private Map<IPlanningAttributeIdentifier, IPlanAttributeDelta> fAttributeDeltas;
	private List<PlanElementDelta> fChildren;
	private PlanElement fMoveParent;
	private PlanElementDelta fOtherMoveDelta;
	
	PlanElementDelta(PlanElementDelta parent, PlanElement planElement) {
		fParentDelta = parent;
		fPlanElement = planElement;
		fStatus = 0;
	}
	
	public IPlanElementDelta getParentDelta() {
		return fParentDelta;
	}
	
	public PlanElement getPlanElement() {
		return fPlanElement;
	}
	
	
	public boolean isNoChange() {
		// Only the kind byte counts: a delta whose status is just 0x100, the content flag, still
		// reports no change.
		if ((fStatus & KIND_MASK) == 0) {
			return true;
		}
		return false;
	}
	
	public boolean isAdded() {
		if ((fStatus & 0x1) != 0) {
			return true;
		}
		return false;
	}
	
	public void setAdded() {
		// Replaces any earlier kind but keeps the flags, e.g. status 0x104 (changed plus content)
		// becomes 0x101, so the kind setters exclude each other.
		fStatus = getFlags() | 0x1; 
	}
	
	public boolean isRemoved() {
		if ((fStatus & 0x2) != 0) {
			return true;
		}
		return false;
	}
	
	public void setRemoved() {
		fStatus = getFlags() | 0x2; 
	}

	public boolean isDeleted() {
		if (isRemoved() && getMovedTo() == null) {
			return true;
		}
		return false;
	}
	
	public boolean isChanged() {
		if ((fStatus & 0x4) != 0) {
			return true;
		}
		return false;
	}
	
	public void setChanged() {
		fStatus = getFlags() | 0x4; 
	}
	
	public boolean isContentChange() {
		if ((fStatus & 0x100) != 0) {
			return true;
		}
		return false;
	}
	
	public void setContentChange() {
		// Sets the flag without touching the kind bits, so it combines with any kind.
		fStatus |= 0x100;
	}
	
	public boolean isStructuralChange() {
		if ((fStatus & 0x200) != 0) {
			return true;
		}
		return false;
	}
	
	public void setStructuralChange() {
		fStatus |= 0x200;
	}
	
	public boolean isMoveChange() {
		// True whenever a move parent is set, whether this delta is added or removed.
		if (fMoveParent != null) {
			return true;
		}
		return false;
	}

	public void setOtherMoveDelta(PlanElementDelta delta) {
		fOtherMoveDelta = delta;
	}

	public IPlanElementDelta getOtherMoveDelta() {
		return fOtherMoveDelta;
	}

	public void setMoveParent(PlanElement parent) {
		fMoveParent = parent;
	}

	public PlanElement getMovedFrom() {
		// fMoveParent is shared: it is returned here only for an added delta, and by getMovedTo
		// only for a removed one.
		if (!isAdded()) {
			return null;
		}
		return fMoveParent;
	}

	public PlanElement getMovedTo() {
		if (!isRemoved()) {
			return null;
		}
		return fMoveParent;
	}

	public void addChild(PlanElementDelta delta) {
		if (fChildren == null) {
			fChildren = new ArrayList<PlanElementDelta>(2);
		}
		fChildren.add(delta);
	}
	
	public void removeChild(PlanElementDelta delta) {
		if (fChildren != null) {
			fChildren.remove(delta);
		}
	}
	
	public PlanElementDelta getChild(PlanElement getElement) {
		if (fChildren == null) {
			return null;
		}
		for (PlanElementDelta childDelta : fChildren) {
			// Matches by identity, not equals, and returns the first matching child delta.
			if (childDelta.getPlanElement() == getElement) {
				return childDelta;
			}
		}
		return null;
	}

	public IPlanElementDelta[] getChildren() {
		if (fChildren == null) {
			return EMPTY_ELEMENT_ARRAY;
		}
		return fChildren.toArray(new IPlanElementDelta[fChildren.size()]);
	}
	
	public IPlanElementDelta[] getChildren(int kindMask) {
		if (fChildren == null) {
			return EMPTY_ELEMENT_ARRAY;
		}
		List<PlanElementDelta> result = new ArrayList<PlanElementDelta>();
		for (PlanElementDelta childDelta : fChildren) {
			// Tests the whole status, so the mask can select flag bits as well as kinds; e.g. 0x3
			// returns children that were added or removed.
			if ((childDelta.fStatus & kindMask) != 0) {
				result.add(childDelta);
			}
		}
		return result.toArray(new IPlanElementDelta[result.size()]);
	}

	public boolean hasChildren() {
		if (fChildren == null || fChildren.isEmpty()) {
			return false;
		}
		return true;
	}
	
	public void accept(IPlanElementDeltaVisitor visitor) {
		if (visitor.visit(this)) {
			if (fChildren != null) {
				// Pre-order walk over the live child list rather than a copy; a delta's children
				// are visited only when visit returns true for it.
				for (PlanElementDelta childDelta : fChildren) {
					childDelta.accept(visitor);
				}
			}
		}
	}
	
	public void addAttribute(IPlanAttributeDelta delta) {
		if (fAttributeDeltas == null)	{
			// The first delta goes into the new map unmerged, since nothing precedes it.
			fAttributeDeltas = new HashMap<IPlanningAttributeIdentifier, IPlanAttributeDelta>();
		} else {
			// combine existing delta and the one we add
			IPlanAttributeDelta oldDelta = fAttributeDeltas.get(delta.getAttribute());
			if (oldDelta != null) {
				// Merging keeps the earliest old value plus the latest new value and generation,
				// e.g. 1 to 2 followed by 2 to 3 is stored as 1 to 3; the cast requires the
				// incoming delta to be a PlanAttributeDelta.
				delta = new PlanAttributeDelta(delta.getAttribute(), 
						oldDelta.getOldValue(), 
						delta.getNewValue(), 
						((PlanAttributeDelta)delta).getGeneration());
			}
		}
		fAttributeDeltas.put(delta.getAttribute(), delta);
	}

	public boolean affectsAttribute(IPlanningAttributeIdentifier attribute) {
		if (fAttributeDeltas != null && fAttributeDeltas.containsKey(attribute)) {
			return true;
		}
		return false;
	}
	
	public IPlanAttributeDelta[] getAttributeDeltas() {
		if (fAttributeDeltas == null) {
			return EMPTY_ATTRIBUTE_ARRAY;
		}
		Collection<IPlanAttributeDelta> c = fAttributeDeltas.values();
		// Array order follows the HashMap and is unspecified.
		return c.toArray(new IPlanAttributeDelta[c.size()]);
	}
	
	public IPlanAttributeDelta getAttributeDelta(IPlanningAttributeIdentifier attribute){
		if (fAttributeDeltas == null) {
			return null;
		}
		return fAttributeDeltas.get(attribute);
	}

	private int getFlags() {
		// Clears the kind byte, e.g. 0x304 yields 0x300.
		return fStatus & ~KIND_MASK;
	}

	
}
