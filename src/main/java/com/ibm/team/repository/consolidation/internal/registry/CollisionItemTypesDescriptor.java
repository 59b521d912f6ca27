/*
 * Reads a collisionItemTypes configuration element and collects the name attribute of each
 * itemType child into a list of item type names. checkElement requires the element to have
 * children, and processChild adds each itemType child to the list that initialize creates, so
 * initialize must run before any child is processed.
 */
package com.ibm.team.repository.consolidation.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class CollisionItemTypesDescriptor extends AbstractElementDescriptor {

    private List<ItemTypeElementDescriptor> itemTypeElementDescriptors;

    public static final String ELEMENT = "collisionItemTypes";

    public CollisionItemTypesDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);
    }

    @Override
    protected void initialize() {
        super.initialize();
        itemTypeElementDescriptors = new ArrayList<ItemTypeElementDescriptor>(5);
    }

    @Override
    protected void checkElement() {
        super.checkElement();
        checkHasChildren();
    }

    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // Only children named itemType are collected; any other child is handed to the base class
        // handling.
        if (name.equals("itemType")) {
            ItemTypeElementDescriptor itemTypeDescriptor = new ItemTypeElementDescriptor(child);
            addItemTypeDescriptor(itemTypeDescriptor);
        } else {
            super.processChild(child);
        }
    }

    private void addItemTypeDescriptor(ItemTypeElementDescriptor itemTypeDescriptor) {
        getItemTypeElementDescriptors().add(itemTypeDescriptor);
    }

    private List<ItemTypeElementDescriptor> getItemTypeElementDescriptors() {
        return itemTypeElementDescriptors;
    }

    public List<String> getItemTypes() {
        List<ItemTypeElementDescriptor> itemTypeElementDescriptorList = getItemTypeElementDescriptors();
        // Builds a new list on each call, in the order the itemType children were processed; for
        // example children named A then B give [A, B]. Changing the result does not affect the
        // stored descriptors.
        List<String> itemTypes = new ArrayList<String>(itemTypeElementDescriptorList.size());
        for (ItemTypeElementDescriptor descriptor : itemTypeElementDescriptorList) {
            itemTypes.add(descriptor.getNameAttribute());
        }
        return itemTypes;
    }

}
