package com.ibm.team.apt.internal.client;

public interface IPlanElementDelta {
	/**
	 * Kind flags use the low bits, so they can be OR-ed with the detail flags below.
	 */
	int NO_CHANGE = 0x000;
	int ADDED = 0x001;
	int REMOVED = 0x002;
	int CHANGED = 0x004;

	/**
	 * Detail flags use separate bits; for example, CHANGED | CONTENT is 0x104.
	 */
	int CONTENT = 0x100;
	int STRUCTURE = 0x200;

	IPlanElementDelta getParentDelta();
	
	/**
	 * Returns if the plan element is added.
	 * 
	 * @return True, if the plan element was only added as a result of commit.
	 */
	boolean isAdded();
	
	/**
	 * Returns if the plan element was deleted as a result of commit
	 * or as the result of the parent element being deleted.
	 * 
	 * @return True, if the plan element was deleted.
	 */
	boolean isRemoved();
	
	/**
	 * Returns whether the plan element was deleted.
	 * 
	 * @return True, if the plan element was deleted.
	 */
	boolean isDeleted();
	
	/**
	 * Returns whether this delta itself was changed as opposed
	 * to any of its children.
	 * 
	 * @return True, if this delta itself was changed.
	 */		
	boolean isChanged();
	
	boolean isContentChange();
	
	boolean isStructuralChange();
	
	boolean isMoveChange();
	
	/**
	 * Returns the changed plan element or <code>null</code> if
	 * this delta represents a plan element that was deleted in the repository.
	 */
	PlanElement getPlanElement();
	
	/**
	 * Return the input element for this plan element in the old
	 * state.
	 */
	PlanElement getMovedFrom();

	/**
	 * Return the input element for this plan element in the new
	 * state.
	 */
	PlanElement getMovedTo();
	
	/**
	 * Returns the other move delta. That is, if this is a move-from delta,
	 * then this returns the move-to delta. Also works in the reverse. Returns
	 * null if neither move-to nor move-from.
	 * 
	 * @return The other move delta or null.
	 */
	IPlanElementDelta getOtherMoveDelta();

	boolean affectsAttribute(IPlanningAttributeIdentifier attr);
	
	IPlanAttributeDelta[] getAttributeDeltas();
	
	IPlanAttributeDelta getAttributeDelta(IPlanningAttributeIdentifier attr);
	
	IPlanElementDelta[] getChildren();
	
	IPlanElementDelta[] getChildren(int flags);
	
	/**
	 * Looks up the child delta for one specific plan element.
	 */
	PlanElementDelta getChild(PlanElement planElement);
	
	void accept(IPlanElementDeltaVisitor visitor);
}
