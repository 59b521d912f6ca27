/*
 * Builds one lazily created registry of CALM link type information, keyed by link type id, from
 * contributions to an extension point, and answers static lookups against it. The first static
 * call creates the instance and starts an extension registry reader, which wraps each added
 * contribution in a descriptor. Each calmLinkType child handed to processChild whose id resolves
 * in the link type registry becomes a CALMLinkTypeInformation in the shared map. Lookups taking an
 * ILinkType return null or false when given null.
 */
package com.ibm.team.calm.foundation.common.linking;

import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class CALMLinkTypeInformationRegistry {
	
	/**
	 * Set once by getInstance and reused by every later static call.
	 */
	private static CALMLinkTypeInformationRegistry fgInstance;
	/**
	 * Keyed by each entry's item link type id; filled only through addCALMLinkType.
	 */
	private final Map<String, CALMLinkTypeInformation> fCALMLinkTypeExtensions = new HashMap<String, CALMLinkTypeInformation>();
	
	/**
	 * Inner class, so each descriptor it creates can write into the enclosing registry's map.
	 */
	private class CALMLinkTypeExtensionRegistryReader extends ExtensionRegistryReader<CALMLinkTypeExtensionDescriptor> {
		
		private static final String EXTENSION_POINT_ID = "calmLinkTypeInformations"; //$NON-NLS-1$

		CALMLinkTypeExtensionRegistryReader() {
			super("com.ibm.team.calm.foundation.common", EXTENSION_POINT_ID); //$NON-NLS-1$
		}
		
		@Override
		protected CALMLinkTypeExtensionDescriptor handleExtensionAdded(IConfigurationElement element)
		throws TeamServiceRegistryException {
			return new CALMLinkTypeExtensionDescriptor(element);
		}
		
		@Override
		protected void handleExtensionRemoved(IConfigurationElement element, CALMLinkTypeExtensionDescriptor descriptor)
		throws TeamServiceRegistryException {
			descriptor.remove();
		}
	}
	
	/**
	 * Creation and initialize run together, so the extension reader has started before the first
	 * instance is handed out.
	 */
	private static CALMLinkTypeInformationRegistry getInstance() {
		if (fgInstance == null) {
			fgInstance = new CALMLinkTypeInformationRegistry();
			fgInstance.initialize();
		}
		
		return fgInstance;
	}
	
	public static CALMLinkTypeInformation getLinkTypeInformation(String linkTypeId) {
		return getInstance().getCALMLinkType(linkTypeId);
	}
	
	public static boolean hasLinkTypeInformation(String linkTypeId) {
		return getInstance().containsCALMLinkType(linkTypeId);
	}
	
	public static CALMLinkTypeInformation getLinkTypeInformation(ILinkType linkType) {
		// Resolves through the link type's id, so it returns the same entry as the String
		// overload.
		return (linkType != null) ? getInstance().getCALMLinkType(linkType.getLinkTypeId()) : null;
	}
	
	public static boolean hasLinkTypeInformation(ILinkType linkType) {
		return (linkType != null) ? getInstance().containsCALMLinkType(linkType.getLinkTypeId()) : false;
	}
	
	/**
	 * Returns a new list, never null: empty when the item type is null or no entry has that source
	 * item type.
	 */
	public static List<CALMLinkTypeInformation> getAllLinkTypeInformations(IItemType linkSourceItemType) {
		// The capacity of 7 is only a sizing hint; the list grows as needed.
		List<CALMLinkTypeInformation> result = new ArrayList<CALMLinkTypeInformation>(7);
		if (linkSourceItemType != null) {
			for (CALMLinkTypeInformation curType : getInstance().getCALMLinkTypes()) {
				// Calls equals on the argument, so an entry with a null source item type never
				// matches.
				if (linkSourceItemType.equals(curType.getSourceItemType())) {
					result.add(curType);
				}
			}
		}
		
		return result;
	}

	private CALMLinkTypeInformationRegistry() {
		
	}
	
	private CALMLinkTypeInformation getCALMLinkType(String linkTypeId) {
		return fCALMLinkTypeExtensions.get(linkTypeId);
	}
	
	private Collection<CALMLinkTypeInformation> getCALMLinkTypes() {
		return fCALMLinkTypeExtensions.values();
	}
	
	private boolean containsCALMLinkType(String linkTypeId) {
		return fCALMLinkTypeExtensions.containsKey(linkTypeId);
	}
	
	private void initialize() {
		// Reads the contributions registered under EXTENSION_POINT_ID and turns each into a
		// descriptor via handleExtensionAdded.
		new CALMLinkTypeExtensionRegistryReader().start();
	}

	private void addCALMLinkType(CALMLinkTypeInformation description) {
		// A later contribution with the same item link type id replaces the earlier entry.
		fCALMLinkTypeExtensions.put(description.getItemLinkTypeId(), description);
	}
	
	/**
	 * Reads one contribution whose element is calmLinkTypes, converting its calmLinkType children
	 * into registry entries.
	 */
	private class CALMLinkTypeExtensionDescriptor extends AbstractElementDescriptor {
		
		private final FoundationLog LOGGER = FoundationLog.getLog(ExtensionRegistryReader.class); 

		private static final String ELEMENT = "calmLinkTypes"; //$NON-NLS-1$
		private static final String LINK_TYPE_ELEMENT = "calmLinkType"; //$NON-NLS-1$
		private static final String ATTR_LINK_TYPE_ID = "linkTypeId"; //$NON-NLS-1$
		private static final String ATTR_PROJECT_LINK_TYPE = "projectLinkType"; //$NON-NLS-1$
		private static final String ATTR_TARGET_RESOURCE_ID = "targetResourceId"; //$NON-NLS-1$
		private static final String ATTR_TARGET_RESOURCE_BACK_LINK_PROPERTY = "targetResourceBackLinkProperty"; //$NON-NLS-1$
		private static final String ATTR_SUPPORTS_LOCAL_LINKS = "supportsLocalLinks"; //$NON-NLS-1$
		private static final String ELEM_PICKER_CONFIG = "picker"; //$NON-NLS-1$
		private static final String ATTR_PICKER_TYPE = "type"; //$NON-NLS-1$
		private static final String ATTR_PICKER_ID = "id"; //$NON-NLS-1$
		private static final String TYPE_CREATION = "creation"; //$NON-NLS-1$
		private static final String TYPE_SELECTION = "selection"; //$NON-NLS-1$

		protected CALMLinkTypeExtensionDescriptor(IConfigurationElement element) {
			super(element, ELEMENT);
		}
		
		void remove() throws TeamServiceRegistryException {
			
		}
		
		
		@Override
		protected void processChild(IConfigurationElement child) {
			String elementName = child.getName();

			if (elementName.equals(LINK_TYPE_ELEMENT)) {
				
				String linkTypeId = child.getAttribute(ATTR_LINK_TYPE_ID);
				// Only link types already known to the link type registry are recorded; unknown
				// ids get just a log line.
				ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId);
				if(linkType != null){
					String projectLinkType = child.getAttribute(ATTR_PROJECT_LINK_TYPE);
					String targetResourceId = child.getAttribute(ATTR_TARGET_RESOURCE_ID);
					String targetResourceBackLinkProperty = child.getAttribute(ATTR_TARGET_RESOURCE_BACK_LINK_PROPERTY);
					String supportLocalLinksStr = child.getAttribute(ATTR_SUPPORTS_LOCAL_LINKS);
					// parseBoolean ignores case, so "TRUE" gives true, while a missing attribute
					// or "yes" gives false.
					boolean supportLocalLinks = supportLocalLinksStr != null && Boolean.parseBoolean(supportLocalLinksStr);
					
					// Read picker configuration 
					IConfigurationElement[] pickerConf = child.getChildren(ELEM_PICKER_CONFIG);
					// Both lists start small because a link type usually names few pickers; they
					// stay empty when there are no picker children.
					List<String> creationPickerIds = new ArrayList<String>(1);
					List<String> selectionPickerIds = new ArrayList<String>(1);
					if (pickerConf != null) {
						for (IConfigurationElement pickerElement : pickerConf) {
							String pickerType = pickerElement.getAttribute(ATTR_PICKER_TYPE);
							String pickerId = pickerElement.getAttribute(ATTR_PICKER_ID);
							// Pickers whose type is neither creation nor selection, or is absent,
							// are skipped; the id is added even when it is null.
							if (TYPE_CREATION.equals(pickerType)) {
								creationPickerIds.add(pickerId);
							} else if (TYPE_SELECTION.equals(pickerType)) {
								selectionPickerIds.add(pickerId);
							}
						}
					}
					
					// Picker lists are passed selection first, then creation, matching the
					// constructor's parameter order.
					addCALMLinkType(new CALMLinkTypeInformation(linkType, projectLinkType, targetResourceId, targetResourceBackLinkProperty, selectionPickerIds, creationPickerIds, supportLocalLinks));
				}else{
					LOGGER.error("CALMLinkTypeRegistry: Link type {0} is not defined", null);
				}
			} else {
				// Children with any other name fall back to the base descriptor's handling.
				super.processChild(child);
			}
		}
	}
}
