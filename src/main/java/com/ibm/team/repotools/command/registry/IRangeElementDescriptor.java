package com.ibm.team.repotools.command.registry;

/**
 * Read-only descriptor of a range element, the inclusive bounds of the
 * integer values a parameter allows, in the commands extension registry.
 * 
 */
public interface IRangeElementDescriptor {
    /**
     * Returns the lower bound.
     * 
     * @return the value of the from attribute, or
     *         <code>Integer.MIN_VALUE</code> when it is not set.
     */
    int getFrom();

    /**
     * Returns the value of the from attribute.
     * 
     * @return the value of the from attribute, or <code>null</code>.
     */
    String getFromAttribute();

    /**
     * Returns the upper bound.
     * 
     * @return the value of the to attribute, or <code>Integer.MAX_VALUE</code>
     *         when it is not set.
     */
    int getTo();

    /**
     * Returns the value of the to attribute.
     * 
     * @return the value of the to attribute, or <code>null</code>.
     */
    String getToAttribute();

    /**
     * Answers whether the integer value lies within the bounds.
     * 
     * @param candidateValue
     *            the value to check.
     * @return <code>true</code> if the value is within the bounds.
     */
    boolean isValid(String candidateValue);
}
