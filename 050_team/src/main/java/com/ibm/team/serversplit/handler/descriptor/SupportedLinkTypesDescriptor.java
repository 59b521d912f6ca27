/*
 * Parses a supportedLinkTypes extension element into a list of link type descriptors, one for each
 * linkTypeId child in the order the children are processed, and returns them as plain id strings
 * through getLinkTypes.
 */
package com.ibm.team.serversplit.handler.descriptor;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Descriptor for a list of supported link types
 */
public class SupportedLinkTypesDescriptor extends AbstractElementDescriptor {

	/**
	 * Created in initialize and filled by processChild, with one entry for each linkTypeId child.
	 */
	private List<LinkTypeElementDescriptor> linkTypeElementDescriptor;

	/**
	 * Creates the supported link types descriptor for this element.
	 * 
	 * @param element
	 *            The element.
	 */
	public SupportedLinkTypesDescriptor(IConfigurationElement element) {
		super(element, "supportedLinkTypes");
	}

	@Override
	protected void initialize() {
		super.initialize();
		this.linkTypeElementDescriptor = new ArrayList<LinkTypeElementDescriptor>();
	}

	@Override
	protected void checkElement() {
		super.checkElement();
		checkHasChildren();
	}

	@Override
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// Unlike the serverSplitHandler parsing, this name match is case-sensitive; any other
		// child name goes to the base class.
		if (name.equals("linkTypeId")) { //$NON-NLS-1$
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
		// Builds a new list sized to the descriptor count, holding one id per descriptor in list
		// order, so callers can change it without touching the stored descriptors.
		List<String> linkTypes = new ArrayList<String>(itemTypeElementDescriptors.size());
		for (LinkTypeElementDescriptor descriptor : itemTypeElementDescriptors) {
			linkTypes.add(descriptor.getLinkTypeId());
		}
		return linkTypes;
	}

}
