/*
 * Describes one itemType configuration element by its required name attribute. The attribute is
 * read in initialize and must be set for checkElement to pass; getNameAttribute returns the value
 * read, which stays null until initialize runs.
 */
package com.ibm.team.repository.consolidation.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Describes an itemType element of a collisionItemTypes element: the name of an item type.
 */
public class ItemTypeElementDescriptor extends AbstractElementDescriptor {

    public static final String ELEMENT = "itemType"; //$NON-NLS-1$

    private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

    private String nameAttribute;

    public ItemTypeElementDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);
    }

    @Override
    protected void initialize() {
        super.initialize();
        nameAttribute = getAttribute(NAME_ATTRIBUTE);
    }

    @Override
    protected void checkElement() {
        super.checkElement();
        // Fails the check when the name attribute read in initialize is missing.
        checkAttributeIsSet(nameAttribute, NAME_ATTRIBUTE);
    }

    public String getNameAttribute() {
        return nameAttribute;
    }

}
