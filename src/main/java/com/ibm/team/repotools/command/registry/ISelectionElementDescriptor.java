package com.ibm.team.repotools.command.registry;

/**
 * Read-only descriptor of a selection element, one of the values a choice
 * element allows, in the commands extension registry.
 * 
 */
public interface ISelectionElementDescriptor {
    /**
     * Returns the value of the hidden attribute, "false" when it is not set.
     * 
     * @return the value of the hidden attribute.
     */
    String getHiddenAttribute();

    /**
     * Returns the value of the value attribute: the parameter value this
     * selection allows.
     * 
     * @return the value of the value attribute.
     */
    String getValueAttribute();

    /**
     * Returns whether the selection should be omitted from usage messages.
     * 
     * @return <code>true</code> if the hidden attribute is "true" in any case.
     */
    boolean isHidden();
}
