/*
 * Reads a "supportedLinkTypes" element whose "linkType" children each become a
 * LinkTypeElementDescriptor. It exposes their id attributes as a list of strings.
 */
package com.ibm.team.projectmove.internal.impl;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class SupportedLinkTypesDescriptor extends AbstractElementDescriptor {

    private List<LinkTypeElementDescriptor> linkTypeElementDescriptor;
    public static final String ELEMENT = "supportedLinkTypes"; //$NON-NLS-1$

    public SupportedLinkTypesDescriptor(IConfigurationElement element) {
        super(element, SupportedLinkTypesDescriptor.ELEMENT);
    }

    @Override
    protected void initialize() {
        super.initialize();
        // The list is created here, so addLinkTypeDescriptor relies on initialize having run
        // before any child is processed. The 5 is only a starting capacity.
        this.linkTypeElementDescriptor = new ArrayList<LinkTypeElementDescriptor>(5);
    }

    @Override
    protected void checkElement() {
        super.checkElement();
        // Runs the base-class children check after the standard element check.
        checkHasChildren();
    }

    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // Only the exact name "linkType" is collected, and other children go to the base class.
        if (name.equals("linkType")) { //$NON-NLS-1$
            LinkTypeElementDescriptor itemTypeDescriptor = new LinkTypeElementDescriptor(child);
            addLinkTypeDescriptor(itemTypeDescriptor);
        } else {
            super.processChild(child);
        }
    }

    private void addLinkTypeDescriptor(LinkTypeElementDescriptor itemTypeDescriptor) {
        getLinkTypeElementDescriptors().add(itemTypeDescriptor);
    }

    private List<LinkTypeElementDescriptor> getLinkTypeElementDescriptors() {
        return this.linkTypeElementDescriptor;
    }

    public List<String> getLinkTypes() {
        List<LinkTypeElementDescriptor> itemTypeElementDescriptors = getLinkTypeElementDescriptors();
        // Builds a new list on each call, in insertion order. For two linkType children with ids a
        // and b it returns [a, b], and with none it returns an empty list.
        List<String> linkTypes = new ArrayList<String>((itemTypeElementDescriptors.size()));
        for (LinkTypeElementDescriptor descriptor : itemTypeElementDescriptors) {
            linkTypes.add(descriptor.getIdAttribute());
        }
        return linkTypes;
    }

}
