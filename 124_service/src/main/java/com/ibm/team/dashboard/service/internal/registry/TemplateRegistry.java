/*
 * Finds dashboard templates in a project's process configuration and, for getTemplate, also in the
 * templates extension point. Each lookup scans dashboard-template elements and checks their type,
 * id and path attributes. It turns the match into a Template through a new TemplateFactory built
 * from the given ScopeDefaults. getTemplate searches the process configuration first and reaches
 * the extension registry only when that search returns nothing.
 */
package com.ibm.team.dashboard.service.internal.registry;

import com.ibm.team.process.common.IProcessConfigurationData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.galbenia.ensemble.catalog.internal.registry.IStructuredElement;
import net.galbenia.ensemble.catalog.internal.registry.RegistryElementWrapper;
import net.galbenia.ensemble.catalog.internal.registry.UntranslatedExtensionRegistry;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.xml.sax.SAXException;

public final class TemplateRegistry {
	
	private static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
	
	private static final String ATTRIBUTE_PATH = "path"; //$NON-NLS-1$
	
	private static final String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$
	
	private static final String EXTENSION_POINT = "com.ibm.team.dashboard.common.templates"; //$NON-NLS-1$
	
	private static final String ELEMENT_TEMPLATE = "dashboard-template"; //$NON-NLS-1$
	
	/**
	 * Returns the <code>Template</code> for the specified type, having the given id. May return <code>null</code> if there's no template matching the specified values.
	 * 
	 * @param templateType
	 *            The type of template being requested.
	 * @param templateId
	 *            This can be <code>null</code> unless more than one template exists for the given type.
	 */
	public static Template getTemplate(String templateType, String templateId, IProcessConfigurationData configData,
			ScopeDefaults scopeDefaults, Locale locale) throws IOException, SAXException {
		// Skipped when configData is null, so the extension registry alone answers.
		if (configData != null) {
			IStructuredElement[] elems = ProcessConfigurationElementWrapper.wrap(configData.getElements());
			Template template = findTemplate(templateType, templateId, elems, scopeDefaults, locale);
			if (template != null)
				return template;
		}
		
		// Reached when no configuration was given or the configuration held no match.
		IExtensionRegistry registry = UntranslatedExtensionRegistry.getInstance();
		IStructuredElement[] elems = RegistryElementWrapper.wrap(registry.getConfigurationElementsFor(EXTENSION_POINT));
		return findTemplate(templateType, templateId, elems, scopeDefaults, locale);
	}

	/**
	 * Returns the contributor templates that have an id, or none if there is at most one.
	 */
	public static final Template[] getNamedTemplates(IProcessConfigurationData configData, ScopeDefaults scopeDefaults,
			Locale locale) throws IOException, SAXException {
		// Unlike getTemplate, this method needs a non-null configData.
		IStructuredElement[] elems = ProcessConfigurationElementWrapper.wrap(configData.getElements());
		List<Template> templates = new ArrayList<Template>();
		TemplateFactory factory = new TemplateFactory(scopeDefaults);
		for (int i = 0; i < elems.length; i++) {
			IStructuredElement elem = elems[i];
			if (elem.getName().equals(ELEMENT_TEMPLATE)) {
				String type = elem.getAttribute(ATTRIBUTE_TYPE);
				if (Template.TYPE_CONTRIBUTOR.equals(type)) {
					String id = elem.getAttribute(ATTRIBUTE_ID);
					// Contributor templates without an id are skipped.
					if (id != null)
						templates.add(factory.newTemplate(elem, locale));
				}
			}
		}
		// A single named template counts as none: one match returns an empty array, while two or
		// more return all of them in configuration order.
		if (templates.size() <= 1)
			templates.clear();
		return templates.toArray(new Template[templates.size()]);
	}

	/**
	 * Returns the first contributor template, or <code>null</code> if there is none.
	 */
	public static final Template getPersonalDashboardTemplate(IProcessConfigurationData configData,
			ScopeDefaults scopeDefaults, Locale locale) throws IOException, SAXException {
		IStructuredElement[] elems = ProcessConfigurationElementWrapper.wrap(configData.getElements());
		// Only the personal dashboard template's factory is given these three viewlet ids.
		Set<String> jtsViewletIds = new HashSet<String>(Arrays.asList("com.ibm.team.dashboard.viewlets.web.welcome", //$NON-NLS-1$
				"com.ibm.team.dashboard.viewlets.web.customize", //$NON-NLS-1$
				"com.ibm.team.dashboard.viewlets.web.projects")); //$NON-NLS-1$
		TemplateFactory factory = new TemplateFactory(scopeDefaults, jtsViewletIds);
		for (int i = 0; i < elems.length; i++) {
			IStructuredElement elem = elems[i];
			if (elem.getName().equals(ELEMENT_TEMPLATE)) {
				String type = elem.getAttribute(ATTRIBUTE_TYPE);
				// Returns the first contributor template in configuration order, whether or not it
				// has an id.
				if (Template.TYPE_CONTRIBUTOR.equals(type)) {
					return factory.newTemplate(elem, locale);
				}
			}
		}
		return null;
	}

	private static Template findTemplate(String templateType, String templateId, IStructuredElement[] elems,
			ScopeDefaults scopeDefaults, Locale locale) throws IOException, SAXException {
		TemplateFactory factory = new TemplateFactory(scopeDefaults);
		for (int i = 0; i < elems.length; i++) {
			IStructuredElement elem = elems[i];
			if (elem.getName().equals(ELEMENT_TEMPLATE)) {
				String type = elem.getAttribute(ATTRIBUTE_TYPE);
				String path = elem.getAttribute(ATTRIBUTE_PATH);
				// Elements that carry a path attribute never match here, and the type must equal
				// the requested type.
				if (type != null && path == null && type.equals(templateType)) {
					// With no requested id, the first element of the matching type wins. Otherwise
					// the id must match, so elements of the right type with a different or missing
					// id are passed over.
					if (templateId == null)
						return factory.newTemplate(elem, locale);
					String id = elem.getAttribute(ATTRIBUTE_ID);
					if (templateId.equals(id))
						return factory.newTemplate(elem, locale);
				}
			}
		}
		return null;
	}
}
