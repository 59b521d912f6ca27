/*
 * Reads item picker contributions from the extension registry. getExtensionPointElements flattens
 * every configuration element of every extension under an extension point id into one list.
 * getItemPickerConfigurationElements runs it on the item picker point, keeps only elements named
 * itemPicker, and copies their displayName, class, id and itemType attributes into plain
 * ItemPickerConfigurationElement records.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.itempicker;

import com.ibm.jdojo.jazz.core.ConfigurationElement;
import com.ibm.jdojo.jazz.core.Extension;
import com.ibm.jdojo.jazz.core.ExtensionPoint;
import com.ibm.jdojo.jazz.core.ExtensionRegistry;
import com.ibm.jdojo.jazz.core.RegistryFactory;
import com.ibm.jdojo.lang.DojoObject;

import java.util.ArrayList;
import java.util.List;

public class ItemPickerRegistry extends DojoObject {

	/**
	 * Plain record for one itemPicker element; className holds the element's class attribute.
	 */
	static public class ItemPickerConfigurationElement {
		public String displayName;
		public String id;
		public String itemType;
		public String className;

	}

	private static final String ID_ITEM_PICKER_CONFIGURATION_POINT = "com.ibm.team.workitem.web.itemPickers";

	private static final String ITEM_PICKER = "itemPicker"; //$NON-NLS-1$

	/**
	 * Walks the extensions, then each extension's elements, in the order the registry returns
	 * them, so the result keeps that order; the list is newly built on each call and is empty when
	 * the point has no extensions.
	 */
	public static List<ConfigurationElement> getExtensionPointElements(String extensionPointId) {
		ExtensionRegistry registry = RegistryFactory.getRegistry();
		ExtensionPoint extensionPoint = registry.getExtensionPoint(extensionPointId);
		List<ConfigurationElement> configElementList = new ArrayList<ConfigurationElement>();
		assert (extensionPoint != null);
		for (Extension extension : extensionPoint.getExtensions()) {
			for (ConfigurationElement configEle : extension.getConfigurationElements()) {
				configElementList.add(configEle);
			}
		}
		return configElementList;
	}

	public static List<ItemPickerConfigurationElement> getItemPickerConfigurationElements() {
		List<ConfigurationElement> configElementList = getExtensionPointElements(ID_ITEM_PICKER_CONFIGURATION_POINT);

		List<ItemPickerConfigurationElement> itemPickerConfigElements = new ArrayList<ItemPickerRegistry.ItemPickerConfigurationElement>();
		// A list that is present but empty makes the method return null rather than an empty list,
		// so callers must check for null.
		if (!(configElementList != null && configElementList.isEmpty())) {
			for (ConfigurationElement configEle : configElementList) {
				// Elements with any other name are skipped, so a non-empty registry with no
				// itemPicker element yields an empty list, not null.
				if (configEle.getName().equals(ITEM_PICKER) == false) {
					continue;
				}

				ItemPickerConfigurationElement element = new ItemPickerConfigurationElement();

				element.displayName = configEle.getAttribute("displayName");
				element.className = configEle.getAttribute("class");
				element.id = configEle.getAttribute("id");
				element.itemType = configEle.getAttribute("itemType");
				itemPickerConfigElements.add(element);
			}
		} else {
			return null;
		}
		return itemPickerConfigElements;
	}
}
