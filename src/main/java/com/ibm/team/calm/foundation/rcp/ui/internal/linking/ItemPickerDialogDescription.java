package com.ibm.team.calm.foundation.rcp.ui.internal.linking;

import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription;
import com.ibm.team.calm.foundation.rcp.ui.linking.IItemPickerDialog;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;

/**
 * ItemPickerDialogDescription contains a picker type, dialog implementation and labels for a picker dialog for an artifact.
 * 
 * 
 */
public class ItemPickerDialogDescription {

	/**
	 * Nothing is cached here, so every getter goes back to the element and re-reads its
	 * attributes.
	 */
	private ItemPickerDialogDescriptionElement fDescriptionElement;

	/**
	 * Create a new picker dialog description
	 * 
	 * @param descElement dialog description element
	 */
	public ItemPickerDialogDescription(ItemPickerDialogDescriptionElement descElement) {

		fDescriptionElement = descElement;
	}

	/**
	 * @return type of the picker
	 */
	public OSLCResourceDescription.PickerType getPickerType() {

		return fDescriptionElement.getPickerType();
	}

	/**
	 * @return an instance of a picker
	 * @throws TeamRepositoryException if it can not create a picker
	 */
	public IItemPickerDialog getPickerDialog() throws TeamRepositoryException {
		try {
			// The element creates a new picker instance on each call, so callers should not expect
			// to get the same dialog back.
			return fDescriptionElement.getPickerDialog();
		}
		catch (TeamServiceRegistryException e) {

			// Registry failures are wrapped so that callers only have to handle
			// TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * @return title of the picker dialog
	 */
	public String getTitle() {

		// Any type other than CREATION, which means SELECTION, gets the selection title.
		if (getPickerType() == OSLCResourceDescription.PickerType.CREATION) {

			return Messages.ItemPickerDialogDescription_CREATION_PICKER_TITLE;
		}

		return Messages.ItemPickerDialogDescription_SELECTION_PICKER_TITLE;
	}

	/**
	 * @return label for the picker
	 */
	public String getLabel() {

		// Uses the same split as getTitle, so a picker's title and label always describe the same
		// type.
		if (getPickerType() == OSLCResourceDescription.PickerType.CREATION) {

			return Messages.ItemPickerDialogDescription_CREATION_PICKER_LABEL;
		}

		return Messages.ItemPickerDialogDescription_SELECTION_PICKER_LABEL;
	}

}
