package com.ibm.team.calm.foundation.rcp.ui.internal.linking;

import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription;
import com.ibm.team.calm.foundation.rcp.ui.internal.CALMFoundationRCPUIPlugin;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * ItemPickerDialogRegistry read an extension point for a picker for the artifact type.
 * 
 * Example extension:
 * <pre>
 * {@code
 * <extension point="com.ibm.team.calm.foundation.rcp.ui.itemPickerDialogs">
 *     <itemPickerDialog resourceId="resourceId">
 *         <dialogDescription
 *             pickerType="selection"
 *             dialogImplementation="my.dialog.impl.Implementation">
 *         </dialogDescription>
 *      </itemPickerDialog>
 * </extension>
 * }
 * </pre>
 * 
 * 
 */
public class ItemPickerDialogRegistry {

	/**
	 * This is the simple id. The reader qualifies it with PLUGIN_ID, giving
	 * "com.ibm.team.calm.foundation.rcp.ui.itemPickerDialogs".
	 */
	final static String EXTENSION_POINT_ID = "itemPickerDialogs"; //$NON-NLS-1$

	final static String ELEMENT_DIALOG = "itemPickerDialog"; //$NON-NLS-1$
	final static String ELEMENT_DIALOG_DESCRIPTION = "dialogDescription"; //$NON-NLS-1$

	final static String ATTR_RESOURCE_ID = "resourceId"; //$NON-NLS-1$
	final static String ATTR_PICKER_TYPE = "pickerType"; //$NON-NLS-1$
	final static String ATTR_DIALOG_IMPLEMENTATION = "dialogImplementation"; //$NON-NLS-1$

	final static String VALUE_SELECTION_PICKER = "selection"; //$NON-NLS-1$
	/**
	 * The picker type attribute is lower-cased before it is compared with this, so this value must
	 * stay lower case.
	 */
	final static String VALUE_CREATION_PICKER = "creation"; //$NON-NLS-1$

	private static ItemPickerDialogRegistry fgInstance;

	/* resourceId to picker descriptions map */
	private Map<String, List<ItemPickerDialogDescription>> fItemToPickerDescriptionsMap;

	private class ItemPickerDialogRegistryReader extends ExtensionRegistryReader<ItemPickerDialogElement> {

		/**
		 * Create a new picker dialog registry reader
		 */
		public ItemPickerDialogRegistryReader() {

			super(CALMFoundationRCPUIPlugin.PLUGIN_ID, EXTENSION_POINT_ID);
		}

		@Override
		protected ItemPickerDialogElement handleExtensionAdded(IConfigurationElement element)
				throws TeamServiceRegistryException {

			ItemPickerDialogElement descriptor = new ItemPickerDialogElement(element);
			// The map is keyed by resourceId, so a later extension with the same id replaces the
			// earlier list. The stored list is the element's own live list.
			fItemToPickerDescriptionsMap.put(descriptor.getResourceId(), descriptor.getDialogDescriptions());

			return descriptor;
		}

		@Override
		protected void handleExtensionRemoved(IConfigurationElement element, ItemPickerDialogElement descriptor)
				throws TeamServiceRegistryException {

			descriptor.remove();
		}
	}

	/**
	 * @param resourceId the id of the resource to find a dialog implementation for.
	 * @param pickerType the type of picker to create based on registry of implementation
	 * @return the description for the picker type and artifact or null
	 */
	public static ItemPickerDialogDescription getItemPickerDescription(String resourceId,
			OSLCResourceDescription.PickerType pickerType) {

		// The first lookup creates the registry and reads the extensions. Later lookups reuse the
		// map that read filled.
		ItemPickerDialogRegistry registry = getInstance();

		List<ItemPickerDialogDescription> pickerDescriptions = registry.getDialogs(resourceId);

		// An unregistered resourceId gives null here, and the method then returns null.
		if (pickerDescriptions != null) {

			for (ItemPickerDialogDescription cur : pickerDescriptions) {

				// pickerType must not be null, because equals is called on it. The first matching
				// description in declaration order is returned.
				if (pickerType.equals(cur.getPickerType())) {

					return cur;
				}
			}
		}

		// No failure message: the caller needs to check whether a dialog was returned or not.
		return null;
	}

	/**
	 * @return the singleton instance of the registry
	 */
	private static ItemPickerDialogRegistry getInstance() {

		if (fgInstance == null) {

			fgInstance = new ItemPickerDialogRegistry();
			// Called after the constructor has created the map, because the reader's
			// handleExtensionAdded writes into it.
			fgInstance.initialize();
		}

		return fgInstance;
	}

	/**
	 * @param resourceId ID of the resource this picker is for
	 * @return returns a list of ItemPickerDialogDescriptions registered
	 */
	public List<ItemPickerDialogDescription> getDialogs(String resourceId) {

		// Returns null for a resourceId with no registered pickers. Otherwise it returns the live
		// list and not a copy.
		return fItemToPickerDescriptionsMap.get(resourceId);
	}

	/*
	 * only instantiated through getInstance()
	 */
	private ItemPickerDialogRegistry() {

		fItemToPickerDescriptionsMap = new HashMap<String, List<ItemPickerDialogDescription>>();
	}

	/**
	 * Read the extension point to initialize the registry
	 */
	private void initialize() {

		new ItemPickerDialogRegistryReader().start();
	}

}
