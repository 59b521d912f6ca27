package com.ibm.team.apt.api.client;

/**
 * A simple interface for comparing values corresponding to particular {@link IPlanningAttribute}s.
 * 
 */
public interface IAttributeValueComparator
{
    /**
     * Compare two {@link IPlanElement}s with respect to the values of their corresponding attributes.
     * 
     * @param e1
     *            - the first {@link IPlanElement}
     * @param e2
     *            - the second {@link IPlanElement}
     * @return A negative integer, zero, or a positive integer if the first plan element is less than, equal to, or
     *         greater than the second plan element, with respect to the values of their corresponding attributes.
     */
    int compareTo(IPlanElement e1, IPlanElement e2);
}
