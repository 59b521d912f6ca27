/*
 * Publishes the dashboard viewlet extension contributions from the server's extension registry as
 * DTOs. getDashboardExtensions creates one extension-data object and stores, under the viewlets
 * extension point id, the list built by getConfigurationElements. That method reads the elements
 * from UntranslatedExtensionRegistry and converts each one with createConfigurationElementDTO. The
 * conversion recurses, copying each element's name, namespace, locale-resolved value and
 * attributes, and its children, so the DTO tree has the same shape as the registry tree.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.common.internal.dto.ConfigurationElement;
import com.ibm.team.dashboard.common.internal.dto.DtoFactory;
import com.ibm.team.dashboard.common.internal.service.IDashboardExtensionData;
import com.ibm.team.dashboard.common.internal.service.IDashboardService;
import com.ibm.team.dashboard.service.internal.registry.UntranslatedExtensionRegistry;
import com.ibm.team.dashboard.service.internal.util.NLSUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class DashboardService extends AbstractService implements IDashboardService {
	@Override
	public IDashboardExtensionData getDashboardExtensions() throws TeamRepositoryException {
		IDashboardExtensionData extensionData = DtoFactory.eINSTANCE.createDashboardExtensionData();
		// The same id is both the key in the result and the extension point that is queried, so a
		// client can look up the elements by that id.
		extensionData.setConfigurationElements(
				"com.ibm.team.dashboard.common.viewlets",
				getConfigurationElements("com.ibm.team.dashboard.common.viewlets"));
		
		return extensionData;
	}	
	
	/**
	 * The list is raw, so it is filled with ConfigurationElement DTOs without a generic type
	 * check.
	 */
	@SuppressWarnings("unchecked")
	private List getConfigurationElements(String extensionPointId) throws TeamRepositoryException {
		List dtoConfigurationElements = new ArrayList();
		IConfigurationElement[] configurationElements = UntranslatedExtensionRegistry.getInstance().getConfigurationElementsFor(extensionPointId);
		
		// The DTOs are added in the order of the registry's array, one per top-level element.
		for (int i = 0; i < configurationElements.length; i++) {
			IConfigurationElement configurationElement = configurationElements[i];
			dtoConfigurationElements.add(createConfigurationElementDTO(configurationElement));
		}
		
		return dtoConfigurationElements;
	}
	
	@SuppressWarnings("unchecked")
	private ConfigurationElement createConfigurationElementDTO(IConfigurationElement configurationElement) {
		ConfigurationElement dtoConfigurationElement = DtoFactory.eINSTANCE.createConfigurationElement();
		dtoConfigurationElement.setName(configurationElement.getName());
		dtoConfigurationElement.setInternalNamespaceIdentifier(configurationElement.getNamespaceIdentifier());
		dtoConfigurationElement.setValue(NLSUtil.getValue(configurationElement)); // use locale-resolved value
		
		String[] attributeNames = configurationElement.getAttributeNames();
		Map attributeMap = dtoConfigurationElement.getAttributes();
		for (int i= 0; i < attributeNames.length; i++) {
			attributeMap.put(attributeNames[i], NLSUtil.getAttribute(attributeNames[i], configurationElement)); // use locale-resolved attribute
		}

		IConfigurationElement[] children = configurationElement.getChildren();
		// Each child is converted by a recursive call, so the recursion goes as deep as the
		// contribution's elements are nested, and children keep their registry order.
		List internalChildren = dtoConfigurationElement.getInternalChildren();
		for (int i= 0; i < children.length; i++) {
			IConfigurationElement child = children[i];
			internalChildren.add(createConfigurationElementDTO(child));
		}
		
		return dtoConfigurationElement;
	}

}
