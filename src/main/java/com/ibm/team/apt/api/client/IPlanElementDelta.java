package com.ibm.team.apt.api.client;

/**
 * Represents a change within an {@link IPlanElement}.
 * 
 */
public interface IPlanElementDelta
{
    /**
     * Change type enumeration.
     */
    public static enum Type
    {
        /**
         * These are the three kinds of change a delta can report through isType. A new constant
         * needs a matching case in every caller that branches on isType. getAttributeDelta and
         * getAffectedAttributes give the detail per attribute.
         */
        Added, Removed, Changed;
    }

    /**
     * Determines whether this is the specified type of change.
     * 
     * @return <code>true</code> if type matches, <code>false</code> otherwise.
     */
    public boolean isType(Type type);

    /**
     * Returns the {@link IPlanElement} that is the target of this {@link IPlanElementDelta}.
     * 
     * @return the {@link IPlanElement} that is the target of this {@link IPlanElementDelta}.
     */
    public IPlanElement getPlanElement();

    /**
     * Returns the {@link IPlanningAttributeDelta} that changed as a result of this {@link IPlanElementDelta}.
     * 
     * @return the {@link IPlanningAttributeDelta} that changed as a result of this {@link IPlanElementDelta}.
     */
    public IPlanningAttributeDelta getAttributeDelta(IPlanningAttributeIdentifier attribute);

    /**
     * Returns an array of {@link IPlanningAttributeIdentifier}s for attributes affected by this delta.
     * 
     * @return the array (if any) of {@link IPlanningAttributeIdentifier}s for attributes affected by this delta.
     */
    public IPlanningAttributeIdentifier[] getAffectedAttributes();
}
