/*
 * Service call that returns the configuration elements contributed to a single viewlets extension
 * point, converted into transferable DTOs. Each element is converted recursively, carrying its
 * name, namespace, value, every attribute and all children. Values and attributes are translated
 * with the first locale that ClientMessages reports.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.common.internal.dto.ConfigurationElement;
import com.ibm.team.dashboard.common.internal.dto.DtoFactory;
import com.ibm.team.dashboard.common.internal.service.IDashboardExtensionData;
import com.ibm.team.dashboard.common.internal.service.IDashboardService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ClientMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.galbenia.ensemble.catalog.internal.registry.NLSUtil;
import net.galbenia.ensemble.catalog.internal.registry.UntranslatedExtensionRegistry;

import org.eclipse.core.runtime.IConfigurationElement;

public class DashboardRPCService extends AbstractService implements
		IDashboardService {

	@Override
	public IDashboardExtensionData getDashboardExtensions()
			throws TeamRepositoryException {
		IDashboardExtensionData extensionData = DtoFactory.eINSTANCE.createDashboardExtensionData();
        // Only this one extension point is included, and the elements are stored under the same id
        // that is used to look them up.
        extensionData.setConfigurationElements("com.ibm.team.dashboard.common.viewlets", getConfigurationElements("com.ibm.team.dashboard.common.viewlets"));
        return extensionData;
	}
	
	/**
	 * Elements keep the order returned by the untranslated registry. An extension point with no
	 * contributions gives an empty list.
	 */
	private List getConfigurationElements(String extensionPointId) throws TeamRepositoryException { {
		List dtoConfigurationElements = new ArrayList();
		IConfigurationElement[] configurationElements = UntranslatedExtensionRegistry.getInstance().getConfigurationElementsFor(extensionPointId);
		for (int i = 0; i < configurationElements.length; i++) {
			dtoConfigurationElements.add(createConfigurationElementDTO(configurationElements[i]));
		}
		
		return dtoConfigurationElements;
	}
	}
	
	private ConfigurationElement createConfigurationElementDTO(IConfigurationElement element) {
		// The locale is looked up again for each converted element, including every nested child,
		// and is always the first in the enumeration.
		Locale locale = (Locale)ClientMessages.getLocales().nextElement();
		ConfigurationElement dtoElement = DtoFactory.eINSTANCE.createConfigurationElement();
		dtoElement.setName(element.getName());
		dtoElement.setInternalNamespaceIdentifier(element.getNamespaceIdentifier());
		dtoElement.setValue(NLSUtil.getValue(element, locale));
		String[] attributeNames = element.getAttributeNames();
		Map attributeMap = dtoElement.getAttributes();
		// Every attribute name is copied together with its value translated for that locale.
		for (int i = 0; i < attributeNames.length; i++) {
			attributeMap.put(attributeNames[i], NLSUtil.getAttribute(element, locale, attributeNames[i]));
		}
		
		IConfigurationElement[] children = element.getChildren();
		List internalChildren = dtoElement.getInternalChildren();
		// The recursion follows the nesting of the contributed elements, so the DTO tree mirrors
		// the registry tree.
		for (int i = 0; i < children.length; i++) {
			internalChildren.add(createConfigurationElementDTO(children[i]));
		}
		
		return dtoElement;
	}

}
