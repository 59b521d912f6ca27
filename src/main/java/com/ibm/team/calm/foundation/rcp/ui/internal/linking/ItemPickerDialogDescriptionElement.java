package com.ibm.team.calm.foundation.rcp.ui.internal.linking;

import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription;
import com.ibm.team.calm.foundation.rcp.ui.linking.IItemPickerDialog;
import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;

/**
 * ItemPickerDialogDescriptionElement contains an implementation of a dialog coming from a service providers plugin
 * 
 * 
 */
class ItemPickerDialogDescriptionElement extends AbstractElementDescriptor {

	/**
	 * Create a new picker dialog description
	 * 
	 * @param element extension point element
	 */
	protected ItemPickerDialogDescriptionElement(IConfigurationElement element) {

		// Tied to the dialogDescription element name used for the children of itemPickerDialog.
		super(element, ItemPickerDialogRegistry.ELEMENT_DIALOG_DESCRIPTION);
	}

	/**
	 * Remove this element
	 * 
	 * @throws TeamServiceRegistryException if there is an exception while removing this element
	 */
	void remove() throws TeamServiceRegistryException {

		/* no specific cleanup to do here */
	}

	/**
	 * Create a dialog description backed by this element.
	 * 
	 * @return ItemPickerDialogDescription
	 */
	public ItemPickerDialogDescription getDialogDescription() {

		return new ItemPickerDialogDescription(this);
	}

	/**
	 * Read the picker type; anything other than "creation" is a selection picker.
	 * 
	 * @return the type of the picker
	 */
	public OSLCResourceDescription.PickerType getPickerType() {

		// The value is lower-cased before comparison, so "Creation" and "CREATION" both give
		// CREATION. Any other value, including a misspelled one, gives SELECTION.
		String pickerType = getAttribute(ItemPickerDialogRegistry.ATTR_PICKER_TYPE).toLowerCase();
		if (ItemPickerDialogRegistry.VALUE_CREATION_PICKER.equals(pickerType)) {

			return OSLCResourceDescription.PickerType.CREATION;
		}

		return OSLCResourceDescription.PickerType.SELECTION;
	}

	/**
	 * Create the picker
	 * 
	 * @return an instantiated picker
	 * @throws TeamServiceRegistryException if it can not create a picker instance
	 */
	public IItemPickerDialog getPickerDialog() throws TeamServiceRegistryException {

		// Each call instantiates the implementation class again, so no dialog is shared between
		// calls.
		return createItemPickerDialog();
	}

	/*
	 * Creates the picker dialog from the specified config element attributes.
	 */
	private IItemPickerDialog createItemPickerDialog() throws TeamServiceRegistryException {

		IItemPickerDialog pickerDialog = null;
		// Bundle and class name are read before the try so that every failure message can name
		// both.
		String bundle = getBundleSymbolicName();
		String implementationClassName = getAttribute(ItemPickerDialogRegistry.ATTR_DIALOG_IMPLEMENTATION);

		/* Check for failure to create the service instance */
		try {
			Object instance = createInstance(ItemPickerDialogRegistry.ATTR_DIALOG_IMPLEMENTATION);
			// A null instance is reported as a failure and never returned to the caller.
			if (instance == null) {

				String message = NLS.bind(Messages.ItemPickerDialogDescriptionElement_FailedToCreateServiceInstance,
						bundle, implementationClassName);

				throw new TeamServiceRegistryException(message);
			}

			/* Check that the service registry class implements the expected interface */
			if (!(instance instanceof IItemPickerDialog)) {
				String exceptionMessage = NLS
						.bind(Messages.ItemPickerDialogDescriptionElement_ServiceImplementedDoesNotImplementIService,
								implementationClassName, IItemPickerDialog.class.getName());

				throw new TeamServiceRegistryException(exceptionMessage);
			}

			pickerDialog = (IItemPickerDialog) instance;
		}
		catch (CoreException ex) {
			IStatus status = ex.getStatus();
			// Keeps the status message and its cause as the cause chain. The outer message then
			// names the bundle and class, matching the null-instance case.
			TeamServiceRegistryException exp = new TeamServiceRegistryException(status.getMessage(),
					status.getException());

			String message = NLS.bind(Messages.ItemPickerDialogDescriptionElement_FailedToCreateServiceInstance, bundle,
					implementationClassName);

			throw new TeamServiceRegistryException(message, exp);
		}

		return pickerDialog;
	}

}
