package com.ibm.team.calm.foundation.rcp.ui.internal.linking;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * ItemPickerDialog contains a resourceId and a list of descriptors associated with this resourceId. Each picker description will contain a
 * picker implementation, label, and title.
 * 
 * 
 */
class ItemPickerDialogElement extends AbstractElementDescriptor {

	private String fResourceId;
	private List<ItemPickerDialogDescription> fItemPickerDescriptions;

	/**
	 * create a new picker dialog
	 * 
	 * @param element the extension point element
	 */
	protected ItemPickerDialogElement(IConfigurationElement element) {

		// Tied to the itemPickerDialog element name that the registry reader handles.
		super(element, ItemPickerDialogRegistry.ELEMENT_DIALOG);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#initialize()
	 */
	@Override
	protected void initialize() {

		super.initialize();
		// Read here so that checkElement can validate it.
		fResourceId = getAttribute(ItemPickerDialogRegistry.ATTR_RESOURCE_ID);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#checkElement()
	 */
	@Override
	protected void checkElement() {

		super.checkElement();
		// The resourceId is the registry's map key, so it is checked here through
		// checkAttributeIsSet.
		checkAttributeIsSet(fResourceId, ItemPickerDialogRegistry.ATTR_RESOURCE_ID);
	}

	/**
	 * Remove this element
	 * 
	 * @throws TeamServiceRegistryException if there is an exception while removing this element
	 */
	void remove() throws TeamServiceRegistryException {

		/* no specific cleanup to do here */
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#processChild(org.eclipse.core.runtime.IConfigurationElement)
	 */
	@Override
	protected void processChild(IConfigurationElement child) {

		String elementName = child.getName();
		// Only dialogDescription children become picker descriptions. Every other child is left to
		// the superclass.
		if (elementName.equals(ItemPickerDialogRegistry.ELEMENT_DIALOG_DESCRIPTION)) {

			// Descriptions keep the order of the children in the extension. Registry lookups
			// return the first one of a matching type, so an earlier child wins.
			getDialogDescriptions().add(new ItemPickerDialogDescriptionElement(child).getDialogDescription());
		}
		else {
			super.processChild(child);
		}
	}

	/**
	 * @return resourceId, this picker is for
	 */
	public String getResourceId() {

		return fResourceId;
	}

	/**
	 * @return list of picker descriptions
	 */
	public List<ItemPickerDialogDescription> getDialogDescriptions() {

		// The list is created on demand rather than in a field initializer. A field initializer
		// runs after the superclass constructor and would discard entries added if that
		// constructor calls processChild.
		if (fItemPickerDescriptions == null) {

			fItemPickerDescriptions = new ArrayList<ItemPickerDialogDescription>();
		}

		// Returns the live list, which is the same one the registry stores for this resourceId.
		return fItemPickerDescriptions;
	}
}
