package com.ibm.team.repotools.command.registry;

import java.util.List;

/**
 * Read-only descriptor of a choice element, the list of values a parameter
 * allows, in the commands extension registry.
 * 
 */
public interface IChoiceElementDescriptor {
    /**
     * Returns the selection elements of the choice, in declaration order.
     * 
     * @param includeHiddenSelectionDescriptors
     *            whether hidden selections are included.
     * @return a new list of the selection elements.
     */
    List<ISelectionElementDescriptor> getSelectionElementDescriptors(boolean includeHiddenSelectionDescriptors);

    /**
     * Answers whether the value is the value of one of the selections.
     * 
     * @param value
     *            the value to check.
     * @return <code>true</code> if a selection has the value.
     */
    boolean isValid(String value);
}
