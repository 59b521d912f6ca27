package com.ibm.team.dashboard.service.internal.registry;

import com.ibm.team.dashboard.common.IViewletFilter2;
import com.ibm.team.dashboard.common.internal.dto.DtoFactory;
import com.ibm.team.dashboard.common.internal.dto.GadgetDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.GadgetViewDTO;
import com.ibm.team.dashboard.common.internal.dto.IWidgetDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.IWidgetModeDTO;
import com.ibm.team.dashboard.common.internal.dto.PreferenceDTO;
import com.ibm.team.dashboard.common.internal.dto.PreferenceDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.PreferenceListOptionDTO;
import com.ibm.team.dashboard.common.internal.dto.PreferenceTypeDTO;
import com.ibm.team.dashboard.common.internal.dto.TrimNameDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletAudienceDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletCategoryDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletEntryDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletHierarchyDTO;
import com.ibm.team.dashboard.service.internal.Messages;
import com.ibm.team.dashboard.service.internal.iwidget.IWidgetSpecification;
import com.ibm.team.dashboard.service.internal.iwidget.ItemSet;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.AbstractService;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.galbenia.ensemble.catalog.internal.registry.IStructuredElement;
import net.galbenia.ensemble.catalog.internal.registry.RegistryElementWrapper;
import net.galbenia.ensemble.catalog.internal.registry.UntranslatedExtensionRegistry;
import net.galbenia.web.opensocial.container.internal.Gadget;
import net.galbenia.web.opensocial.container.internal.UserPref;
import net.galbenia.web.opensocial.container.internal.View;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;

public final class ViewletRegistry implements RegistryConstants {
	/**
	 * Prefix for ids of i-widget viewlet definitions.
	 */
	private static final String IWIDGET_ID_PREFIX = "i:"; //$NON-NLS-1$
	/**
	 * Prefix for ids of gadget viewlet definitions.
	 */
	private static final String GADGET_ID_PREFIX = "g:"; //$NON-NLS-1$
	
	/**
	 * Id of the "Other" category (as a ViewletCategoryDTO) to use for
	 * contributions that don't have an associated category.
	 */
	private static final String CATEGORY_ID_OTHER = "com.ibm.team.dashboard.viewlet.category.other"; //$NON-NLS-1$
	
	/**
	 * Fully qualified name of the Dojo widget that will be used to render 
	 * any i-widget contributions.
	 */
	private static final String IWIDGET_DOJO_WIDGET = "com.ibm.team.dashboard.web.ui.internal.IWidgetViewlet"; //$NON-NLS-1$
	
	/**
	 * A static icon for gadget definitions fetched on the fly; replaced by the
	 * icon from the gadget metadata when one is available.
	 */
	private static final String DEFAULT_GADGET_ICON = "com.ibm.team.dashboard.service/graphics/misc/icons/gadget.gif"; //$NON-NLS-1$
	
	/**
	 * A static icon for i-widget viewlet definitions.
	 */
	private static final String DEFAULT_IWIDGET_ICON = "com.ibm.team.dashboard.service/graphics/misc/icons/icon_iwidget.png"; //$NON-NLS-1$
	
	/**
	 * A single, clients-facing name for all i-widget viewlet definitions.
	 */
	private static final String DEFAULT_IWIDGET_NAME = "IBM iWidget"; //$NON-NLS-1$
	
	private static final Map<String,ViewletDefinitionDTO[]> definitionsByLocale
		= new HashMap<String,ViewletDefinitionDTO[]>();
	private static final Map<String,Map<String,ViewletDefinitionDTO>> definitionsByIdByLocale 
		= new HashMap<String,Map<String,ViewletDefinitionDTO>>();
	private static final Map<String,Object> filtersByDefinitionId
		= Collections.synchronizedMap(new HashMap<String,Object>());
	private static final Map<GadgetDefinitionDTO,String> gadgetDescriptionsByDTO 
		= new HashMap<GadgetDefinitionDTO,String>();
	private static final Log LOG = LogFactory.getLog(ViewletRegistry.class); 

	public static final synchronized ViewletDefinitionDTO getViewletDefinition(String id, String moduleUrlRoot, Locale locale) {
		String localeStr = locale.toString();
		Map<String,ViewletDefinitionDTO> definitionsById = definitionsByIdByLocale.get(localeStr);
		if (definitionsById == null) {
			ViewletDefinitionDTO[] array = getViewletDefinitions(moduleUrlRoot, locale);
			definitionsById = new HashMap<String,ViewletDefinitionDTO>();
			for (int i = 0; i < array.length; i++) {
				definitionsById.put(array[i].getId(), array[i]);
			}
			definitionsByIdByLocale.put(localeStr, definitionsById);
		}
		
		Object o = definitionsById.get(id);
		// If we don't find it, and it's one of our known types, we should try a live contribution
		if (o == null && id.indexOf("://") != -1)
		{
            if (id.startsWith(GADGET_ID_PREFIX)) {
                o = fetchGadgetDefinitionOnTheFly(id.substring(GADGET_ID_PREFIX.length()), locale);
            } else if (id.startsWith(IWIDGET_ID_PREFIX)) {
                o = fetchIWidgetDefinitionOnTheFly(id.substring(IWIDGET_ID_PREFIX.length()));
            }
		}
		return (ViewletDefinitionDTO)o;
	}
	
	/**
	 * Returns an array of the registered viewlet definitions.
	 * 
	 * @param moduleUrlRoot
	 *            The context root of the module implementing the viewlets
	 *            service (used to properly resolve relative URLs on any gadget
	 *            definitions)
	 * @param locale
	 *            The locale in which to obtain the viewlet definitions
	 * @return the array of registered viewlet definitions
	 */
	public static final synchronized ViewletDefinitionDTO[] getViewletDefinitions(String moduleUrlRoot, Locale locale) {
		String localeStr = locale.toString();
		ViewletDefinitionDTO[] definitions = definitionsByLocale.get(localeStr);
		if (definitions == null) {
			definitions = readViewletDefinitions(moduleUrlRoot, locale);
			definitionsByLocale.put(localeStr, definitions);
		}
		return definitions;
	}
	
	public static final ViewletHierarchyDTO getViewletHierarchy(IProcessConfigurationData configData,
			IProjectArea projectArea, AbstractService service, boolean remoteOnly, Locale locale, boolean isJTS) {
		ViewletCategoryDTO[] categories = readViewletCategories(configData, locale);
		ViewletEntryDTO[] entries = readViewletEntries(configData, projectArea, service, remoteOnly, locale, isJTS);
		
		Set<ViewletCategoryDTO> rootCategories = new HashSet<ViewletCategoryDTO>();
		Map<String,ViewletCategoryDTO> categoriesById = new HashMap<String,ViewletCategoryDTO>();
		for (int i = 0; i < categories.length; i++) {
			ViewletCategoryDTO category = categories[i];
			rootCategories.add(category);
			categoriesById.put(category.getId(), category);
		}
		
		for (int i = 0; i < categories.length; i++) {
			ViewletCategoryDTO category = categories[i];
			String parentId = category.getParentCategory();
			if (parentId != null) {
				ViewletCategoryDTO parent = categoriesById.get(parentId);
				if (parent != null) {
					parent.getViewletCategories().add(category);
					rootCategories.remove(category);
				} else {
					String msg = new StringBuilder("Invalid parent category id \"") //$NON-NLS-1$
						.append(parentId)
						.append("\" for viewlet category \"") //$NON-NLS-1$
						.append(category.getId())
						.append("\" (ignoring category)") //$NON-NLS-1$
						.toString();
					LOG.error(msg);
				}
			}
		}
		
		Set<ViewletEntryDTO> otherEntries = new HashSet<ViewletEntryDTO>();
		for (int i = 0; i < entries.length; i++) {
			ViewletEntryDTO entry = entries[i];
			String categoryId = entry.getCategory();
			if (categoryId != null) {
				ViewletCategoryDTO category = categoriesById.get(categoryId);
				if (category != null) {
					category.getViewletEntries().add(entry);
				} else {
					String title = entry.getTitle();
					String msg = new StringBuilder("Invalid category id \"") //$NON-NLS-1$
						.append(categoryId)
						.append("\" for viewlet entry ") //$NON-NLS-1$
						.append(title != null ? 
							new StringBuilder("\"").append(title).append("\" ").toString() : "") //$NON-NLS-1$ //$NON-NLS-2$
						.append("(ignoring entry)") //$NON-NLS-1$
						.toString();
					LOG.error(msg);
				}
			} else {
				otherEntries.add(entry);
			}
		}
		
		pruneEmptyCategories(rootCategories);
		
		// Add the "Other" category if necessary
		if (!otherEntries.isEmpty()) {
			ViewletCategoryDTO other = DtoFactory.eINSTANCE.createViewletCategoryDTO();
			other.setId(CATEGORY_ID_OTHER);
			other.setName(Messages.getClientString("ViewletRegistry.category.other")); //$NON-NLS-1$
			other.getViewletEntries().addAll(otherEntries);
			rootCategories.add(other);
		}
		
		ViewletHierarchyDTO hierarchy = DtoFactory.eINSTANCE.createViewletHierarchyDTO();
		hierarchy.getViewletCategories().addAll(rootCategories);
		return hierarchy;
	}
	
	private static final IStructuredElement[] adaptElements(IConfigurationElement[] configElems,
			IProcessConfigurationElement[] processElems) {
		int len1 = configElems != null ? configElems.length : 0;
		int len2 = processElems != null ? processElems.length : 0;
		IStructuredElement[] combined = new IStructuredElement[len1 + len2];
		for (int i = 0; i < len1; i++) {
			combined[i] = new RegistryElementWrapper(configElems[i]);
		}
		for (int i = 0; i < len2; i++) {
			combined[len1 + i] = new ProcessConfigurationElementWrapper(processElems[i]);
		}
		return combined;
	}
	
	/**
	 * Recursive helper method for cleaning up any viewlet categories that
	 * ended up being left entirely empty after some qualifying filters have
	 * been applied.
	 */
	private static final void pruneEmptyCategories(Collection<ViewletCategoryDTO> categories) {
		Iterator<ViewletCategoryDTO> iter = categories.iterator();
		while (iter.hasNext()) {
			ViewletCategoryDTO category = iter.next();
			pruneEmptyCategories(category.getViewletCategories());
			if (category.getViewletCategories().isEmpty() &&
					category.getViewletEntries().isEmpty()) {
				iter.remove();
			}
		}
	}
	
	private static final boolean readBoolean(String name, IStructuredElement elem, boolean defaultValue) {
		String value = elem.getAttribute(name);
		if (value != null) {
			if (value.equalsIgnoreCase(String.valueOf(true))) {
				return true;
			} else if (value.equalsIgnoreCase(String.valueOf(false))) {
				return false;
			} else {
				String msg = new StringBuilder("Invalid boolean value \"") //$NON-NLS-1$
					.append(value)
					.append("\" for attribute \"") //$NON-NLS-1$
					.append(name)
					.append("\" on element \"") //$NON-NLS-1$
					.append(elem.getName())
					.append("\" declared from ") //$NON-NLS-1$
					.append(elem.getContributor())
					.append(" (defaulting to ") //$NON-NLS-1$
					.append(String.valueOf(defaultValue))
					.append(')')
					.toString();
				throw new IllegalArgumentException(msg);
			}
		} else {
			return defaultValue;
		}
	}
	
	private static final int readInt(String name, IStructuredElement elem, int defaultValue) {
		String value = elem.getAttribute(name);
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				String msg = new StringBuilder("Invalid integer value \"") //$NON-NLS-1$
					.append(value)
					.append("\" for attribute \"") //$NON-NLS-1$
					.append(name)
					.append("\" on element \"") //$NON-NLS-1$
					.append(elem.getName())
					.append("\" declared from ") //$NON-NLS-1$
					.append(elem.getContributor())
					.append(" (skipping element)") //$NON-NLS-1$
					.toString();
				throw new IllegalArgumentException(msg);
			}
		} else {
			return defaultValue;
		}
	}
	
	private static final PreferenceDTO readPreference(IStructuredElement elem, Locale locale) 
			throws IllegalArgumentException {
		PreferenceDTO pref = DtoFactory.eINSTANCE.createPreferenceDTO();
		pref.setId(readRequired("id", elem, locale)); //$NON-NLS-1$
		pref.setValue(readRequired("value", elem, locale)); //$NON-NLS-1$
		return pref;
	}
	
	private static final PreferenceDefinitionDTO readPreferenceDefinition(IStructuredElement elem, 
			Locale locale) throws IllegalArgumentException {
		PreferenceDefinitionDTO prefDef = DtoFactory.eINSTANCE.createPreferenceDefinitionDTO();
		// Required
		prefDef.setId(readRequired("id", elem, locale)); //$NON-NLS-1$
		prefDef.setName(readRequired("name", elem, locale)); //$NON-NLS-1$
		// Optional
		prefDef.setDefaultValue(elem.getAttribute(locale, "default-value")); //$NON-NLS-1$
		prefDef.setRequired(readBoolean("required", elem, false /* default value */)); //$NON-NLS-1$
		String type = elem.getAttribute(locale, "type"); //$NON-NLS-1$
		if (type != null) {
			prefDef.setPreferenceType(PreferenceTypeDTO.get(type.toUpperCase(Locale.ENGLISH)));
		}
		// Child elements
		IStructuredElement[] descElem = elem.getChildren("description"); //$NON-NLS-1$
		if (descElem.length > 0) {
			prefDef.setDescription(descElem[0].getValue(locale));
		}
		if (prefDef.getPreferenceType() == PreferenceTypeDTO.LIST_LITERAL) {
			PreferenceListOptionDTO[] options = readPreferenceOptions(
					elem.getChildren("option"), locale); //$NON-NLS-1$
			prefDef.getOptions().addAll(Arrays.asList(options));
		}
		return prefDef;
	}
	
	private static final PreferenceDefinitionDTO[] readPreferenceDefinitions(IStructuredElement[] elems, 
			Locale locale) {
		List<PreferenceDefinitionDTO> list = new ArrayList<PreferenceDefinitionDTO>();
		for (int i = 0; i < elems.length; i++) {
			try {
				list.add(readPreferenceDefinition(elems[i], locale));
			} catch (IllegalArgumentException e) {
				LOG.error(e.getMessage());
			}
		}
		return list.toArray(new PreferenceDefinitionDTO[list.size()]);
	}
	
	private static final PreferenceListOptionDTO readPreferenceOption(IStructuredElement elem, 
			Locale locale) throws IllegalArgumentException {
		PreferenceListOptionDTO option = DtoFactory.eINSTANCE.createPreferenceListOptionDTO();
		option.setLabel(readRequired("name", elem, locale)); //$NON-NLS-1$
		option.setValue(readRequired("id", elem, locale)); //$NON-NLS-1$
		return option;
	}
	
	private static final PreferenceListOptionDTO[] readPreferenceOptions(IStructuredElement[] elems, 
			Locale locale) {
		List<PreferenceListOptionDTO> list = new ArrayList<PreferenceListOptionDTO>();
		for (int i = 0; i < elems.length; i++) {
			try {
				list.add(readPreferenceOption(elems[i], locale));
			} catch (IllegalArgumentException e) {
				LOG.error(e.getMessage());
			}
		}
		return list.toArray(new PreferenceListOptionDTO[list.size()]);
	}
	
	private static final PreferenceDTO[] readPreferences(IStructuredElement[] elems, Locale locale) {
		List<PreferenceDTO> list = new ArrayList<PreferenceDTO>();
		for (int i = 0; i < elems.length; i++) {
			try {
				list.add(readPreference(elems[i], locale));
			} catch (IllegalArgumentException e) {
				LOG.error(e.getMessage());
			}
		}
		return list.toArray(new PreferenceDTO[list.size()]);
	}
	
	private static final String readRequired(String name, IStructuredElement elem, 
			Locale locale) throws IllegalArgumentException {
		String value = elem.getAttribute(locale, name);
		if (value != null) {
			return value;
		} else {
			String msg = new StringBuilder("Missing required attribute \"") //$NON-NLS-1$
				.append(name)
				.append("\" on element \"") //$NON-NLS-1$
				.append(elem.getName())
				.append("\" declared from ") //$NON-NLS-1$
				.append(elem.getContributor())
				.append(" (skipping element)") //$NON-NLS-1$
				.toString();
			throw new IllegalArgumentException(msg);
		}
	}
	
	/**
	 * Reads all viewlet category elements declared in the OSGi registry and
	 * the process configuration and returns them as an array of 
	 * {@link ViewletCategoryDTO}.
	 * 
	 * @return the array of viewlet category elements
	 */
	private static final ViewletCategoryDTO[] readViewletCategories(IProcessConfigurationData configData, Locale locale) {
		List<ViewletCategoryDTO> list = new ArrayList<ViewletCategoryDTO>();
		IExtensionRegistry registry = UntranslatedExtensionRegistry.getInstance();
		IConfigurationElement[] configElems = registry.getConfigurationElementsFor("com.ibm.team.dashboard.common.viewlets"); //$NON-NLS-1$
		IProcessConfigurationElement[] processElems = null;
		if (configData != null) {
			processElems = configData.getElements();
		}
		
		IStructuredElement[] elems = adaptElements(configElems, processElems);
		for (int i = 0; i < elems.length; i++) {
			IStructuredElement elem = elems[i];
			if (elem.getName().equals("category")) { //$NON-NLS-1$
				try {
					list.add(readViewletCategory(elem, locale));
				} catch (IllegalArgumentException e) {
					LOG.error(e.getMessage());
				}
			}
		}
		return list.toArray(new ViewletCategoryDTO[list.size()]);
	}
	
	/**
	 * Reads a viewlet category element and returns it as a instance of 
	 * {@link ViewletCategoryDTO}.
	 * 
	 * @return the viewlet category element
	 * @throws IllegalArgumentException if the element is malformed
	 */
	private static final ViewletCategoryDTO readViewletCategory(IStructuredElement elem, 
			Locale locale) {
		ViewletCategoryDTO category = DtoFactory.eINSTANCE.createViewletCategoryDTO();
		category.setName(readRequired("name", elem, locale)); //$NON-NLS-1$
		category.setId(readRequired("id", elem, locale)); //$NON-NLS-1$
		category.setParentCategory(elem.getAttribute(locale, "parentCategory")); //$NON-NLS-1$
		
		IStructuredElement[] descElem = elem.getChildren("description"); //$NON-NLS-1$
		if (descElem.length > 0) {
			category.setDescription(descElem[0].getValue(locale));
		}
		return category;
	}
	
	/**
	 * Reads a viewlet definition element declared in the OSGi registry and
	 * returns it as a instance of 
	 * {@link ViewletDefinitionDTO}.
	 * 
	 * @return the viewlet definition element
	 * @throws IllegalArgumentException if the element is malformed
	 */
	private static final ViewletDefinitionDTO readViewletDefinition(IStructuredElement elem, 
			Locale locale) throws IllegalArgumentException {
		ViewletDefinitionDTO viewletDef = DtoFactory.eINSTANCE.createViewletDefinitionDTO();
		// Required
		viewletDef.setId(readRequired("id", elem, locale)); //$NON-NLS-1$
		viewletDef.setName(readRequired("title", elem, locale)); //$NON-NLS-1$
		viewletDef.setWidget(readRequired("widget", elem, locale)); //$NON-NLS-1$
		// Optional
		viewletDef.setAllowRemote(readBoolean("allow-remote", elem, false /* default value */)); //$NON-NLS-1$
		String appliesToStr = elem.getAttribute(locale, "applies-to"); //$NON-NLS-1$
		if (appliesToStr != null) {
			viewletDef.setAppliesTo(ViewletAudienceDTO.get(appliesToStr.toUpperCase(Locale.ENGLISH).replace("-", "_"))); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			viewletDef.setAppliesTo(ViewletAudienceDTO.ALL_LITERAL);
		}
		viewletDef.setClosable(readBoolean("closable", elem, true /* default value */)); //$NON-NLS-1$
		viewletDef.setCollapsable(readBoolean("collapsable", elem, true /* default value */)); //$NON-NLS-1$
		viewletDef.setDynamicTitle(readBoolean("dynamic-title", elem, false /* default value */)); //$NON-NLS-1$
		viewletDef.setEditable(readBoolean("editable", elem, false /* default value */)); //$NON-NLS-1$
		viewletDef.setFilterable(readBoolean("filterable", elem, false /* default value */)); //$NON-NLS-1$
		viewletDef.setGadgetable(readBoolean("gadgetable", elem, false /* default value */)); //$NON-NLS-1$
		viewletDef.setRefreshInterval(readInt("refresh-interval", elem, 0 /* default value */)); //$NON-NLS-1$
		String icon = elem.getAttribute(locale, "icon"); //$NON-NLS-1$
		if (icon != null) {
			// Prefix contributing plugin id for correct URL resolving in the browser
			viewletDef.setIcon(new StringBuilder(String.valueOf(elem.getContributor())).append('/').append(icon).toString());
		}
		viewletDef.setScopeSubteams(elem.getAttribute(locale, "include-subteams")); //$NON-NLS-1$
		viewletDef.setScopeSensitive(readBoolean("scope-sensitive", elem, false /* default value */)); //$NON-NLS-1$
		viewletDef.setTitleAsHyperlink(readBoolean("title-as-hyperlink", elem, false /* default value */)); //$NON-NLS-1$
		viewletDef.setTrim(TrimNameDTO.getByName(elem.getAttribute(locale, "trim"))); //$NON-NLS-1$
		viewletDef.setVersion(elem.getAttribute(locale, "version")); //$NON-NLS-1$
		viewletDef.setZoomable(readBoolean("zoomable", elem, false /* default value */)); //$NON-NLS-1$
		// Child elements
		PreferenceDefinitionDTO[] prefs = readPreferenceDefinitions(
				elem.getChildren("preference-def"), locale); //$NON-NLS-1$
		viewletDef.getPreferenceDefinitions().addAll(Arrays.asList(prefs));
		return viewletDef;
	}
	
	private static final GadgetDefinitionDTO readGadgetDefinition(String moduleUrlRoot,
			IStructuredElement elem, Locale locale) throws IllegalArgumentException {
		GadgetDefinitionDTO gadgetDef = DtoFactory.eINSTANCE.createGadgetDefinitionDTO();
		// Required
		gadgetDef.setId(readRequired("id", elem, locale)); //$NON-NLS-1$
		// Resolve the URL against the module root
		String url = calculateURL(moduleUrlRoot, readRequired("url", elem, locale)); //$NON-NLS-1$
		gadgetDef.setUrl(url);
		// Optional
		gadgetDef.setAllowRemote(true);
		String appliesToStr = elem.getAttribute(locale, "applies-to"); //$NON-NLS-1$
		if (appliesToStr != null) {
			gadgetDef.setAppliesTo(ViewletAudienceDTO.get(appliesToStr.toUpperCase(Locale.ENGLISH).replace("-", "_"))); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			gadgetDef.setAppliesTo(ViewletAudienceDTO.ALL_LITERAL);
		}
		gadgetDef.setClosable(readBoolean("closable", elem, true /* default value */)); //$NON-NLS-1$
		gadgetDef.setCollapsable(readBoolean("collapsable", elem, true /* default value */)); //$NON-NLS-1$
		gadgetDef.setRefreshInterval(readInt("refresh-interval", elem, 0 /* default value */)); //$NON-NLS-1$
		String icon = elem.getAttribute(locale, "icon"); //$NON-NLS-1$
		if (icon != null) {
			// Prefix contributing plugin id for correct URL resolving in the browser
			gadgetDef.setIcon(new StringBuilder(String.valueOf(elem.getContributor())).append('/').append(icon).toString());
		}
		gadgetDef.setTrim(TrimNameDTO.getByName(elem.getAttribute(locale, "trim"))); //$NON-NLS-1$
		return gadgetDef;
	}

	private static final IWidgetDefinitionDTO readIWidgetDefinition(String moduleUrlRoot,
			IStructuredElement elem, Locale locale) throws IllegalArgumentException
	{
		IWidgetDefinitionDTO widgetDef = DtoFactory.eINSTANCE.createIWidgetDefinitionDTO();		
        // Required
        widgetDef.setId(readRequired("id", elem, locale)); //$NON-NLS-1$
        widgetDef.setWidget(IWIDGET_DOJO_WIDGET);
        // Resolve the URL against the module root
        String url = calculateURL(moduleUrlRoot, readRequired("url", elem, locale)); //$NON-NLS-1$
        widgetDef.setUrl(url);
        // Optional
        widgetDef.setAllowRemote(true);
        String appliesToStr = elem.getAttribute(locale, "applies-to"); //$NON-NLS-1$
        if (appliesToStr != null) {
            widgetDef.setAppliesTo(ViewletAudienceDTO.get(appliesToStr.toUpperCase(Locale.ENGLISH).replace("-", "_"))); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            widgetDef.setAppliesTo(ViewletAudienceDTO.ALL_LITERAL);
        }
        widgetDef.setClosable(readBoolean("closable", elem, true /* default value */)); //$NON-NLS-1$
        widgetDef.setCollapsable(readBoolean("collapsable", elem, true /* default value */)); //$NON-NLS-1$
        widgetDef.setRefreshInterval(readInt("refresh-interval", elem, 0 /* default value */)); //$NON-NLS-1$
        String icon = elem.getAttribute(locale, "icon"); //$NON-NLS-1$
        if (icon != null) {
            // Prefix contributing plugin id for correct URL resolving in the browser
            widgetDef.setIcon(new StringBuilder(String.valueOf(elem.getContributor())).append('/').
                        append(icon).toString());
        }
        widgetDef.setTrim(TrimNameDTO.getByName(elem.getAttribute(locale, "trim"))); //$NON-NLS-1$
        return widgetDef;		
	}
	
	/**
	 * Builds the external viewlet URL.  Any URL of the form ( http(s)://...) is returned as is.
	 * If the path begins with ("/") then the URL is relative to the web server root.
	 * Otherwise, it is expected to be relative to the web/ context of the module root.
	 */
	private static String calculateURL(String moduleUrlRoot, String path) {
		if (moduleUrlRoot == null || path == null) return path;
		
		if (path.indexOf("://") > 0) 
			return path;  //absolute URL was provided; can't resolve in context of moduleUrlRoot
		
		try {
		
		// We assume always that all paths that begin with "/" are intended to
		// be relative to the web server root, and all others are relative to the web/ context of the module.						
		
			if (path.startsWith("/")) 
				return new URI(moduleUrlRoot).resolve(path).toString(); //$NON-NLS-1$
			else {
				if (!moduleUrlRoot.endsWith("/")) moduleUrlRoot = moduleUrlRoot + "/";
				return new URI(moduleUrlRoot).resolve("web/" + path).toString(); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (URISyntaxException e) {
			LOG.error(e.getMessage());
			return path;
		}
	}
	
	/**
	 * Retrieves the external gadget definition from the specified URL.
	 * 
	 * @param url
	 *            Gadget XML definition URL
	 * @param locale
	 *            The locale in which to obtain the Gadget XML definition
	 * @return the gadget definition retrieved from the URL
	 */
	private static final GadgetDefinitionDTO fetchGadgetDefinitionOnTheFly(String url, Locale locale)
			throws IllegalArgumentException {
		// For live-fetched gadget contributions, we hard code various values in
		// the definition; the name and further details come from the gadget
		// metadata when it's available.
		GadgetDefinitionDTO gadgetDef = DtoFactory.eINSTANCE.createGadgetDefinitionDTO();
		gadgetDef.setId(new StringBuilder(GADGET_ID_PREFIX).append(url).toString());
		gadgetDef.setUrl(url);
		gadgetDef.setIcon(DEFAULT_GADGET_ICON);
		gadgetDef.setAllowRemote(true);
		gadgetDef.setAppliesTo(ViewletAudienceDTO.ALL_LITERAL);
		gadgetDef.setClosable(true);
		gadgetDef.setCollapsable(true);
		// If we can read the gadget metadata, then all these details get
		// replaced as needed
		ArrayList<GadgetDefinitionDTO> list = new ArrayList<GadgetDefinitionDTO>();
		list.add(gadgetDef);
		fetchGadgetMetadata(list, locale);
		return gadgetDef;
	}
	
	private static final IWidgetDefinitionDTO fetchIWidgetDefinitionOnTheFly(String url)
	           throws IllegalArgumentException {
		    IWidgetDefinitionDTO iwidgetDef = DtoFactory.eINSTANCE.createIWidgetDefinitionDTO();
			iwidgetDef.setId(new StringBuilder(IWIDGET_ID_PREFIX).append(url).toString());
			iwidgetDef.setUrl(url);
			iwidgetDef.setIcon(DEFAULT_IWIDGET_ICON);
			iwidgetDef.setName(DEFAULT_IWIDGET_NAME);
			iwidgetDef.setWidget(IWIDGET_DOJO_WIDGET);
			iwidgetDef.setAllowRemote(true);
			iwidgetDef.setAppliesTo(ViewletAudienceDTO.ALL_LITERAL);
			iwidgetDef.setClosable(true);
			iwidgetDef.setCollapsable(true);
			ArrayList<IWidgetDefinitionDTO> widgets = new ArrayList<IWidgetDefinitionDTO>();
			widgets.add(iwidgetDef);
			fetchIWidgetMetadata(widgets);
			return iwidgetDef;
	}
	
	/**
	 * Returns an array of the registered viewlet definitions.
	 * 
	 * @param moduleUrlRoot
	 *            The context root of the module implementing the viewlets
	 *            service (used to properly resolve relative URLs on any gadget
	 *            definitions)
	 * @param locale
	 *            The locale in which to load the viewlet definitions
	 * @return the array of registered viewlet definitions
	 */
	private static final ViewletDefinitionDTO[] readViewletDefinitions(String moduleUrlRoot, Locale locale) {
		
		List<ViewletDefinitionDTO> list = new ArrayList<ViewletDefinitionDTO>();
		List<GadgetDefinitionDTO> gadgets = new ArrayList<GadgetDefinitionDTO>();
		List<IWidgetDefinitionDTO> iwidgets = new ArrayList<IWidgetDefinitionDTO>();
		IExtensionRegistry registry = UntranslatedExtensionRegistry.getInstance();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.ibm.team.dashboard.common.viewlets"); //$NON-NLS-1$
		
		// Extract the definition for all viewlet, gadget & iwidget entries
		for (int i = 0; i < elements.length; i++) {
			IConfigurationElement elem = elements[i];
			if (elem.getName().equals("viewlet")) { //$NON-NLS-1$
				try {
					ViewletDefinitionDTO def = readViewletDefinition(new RegistryElementWrapper(elem),
							locale);
					list.add(def);
					// Initialize any provided viewlet filter
					IConfigurationElement[] filterElems = elem.getChildren("filter"); //$NON-NLS-1$
					if (filterElems.length > 0) {
						Object filter = null;
						IConfigurationElement[] extServiceElems = filterElems[0].getChildren();
						try {
							if (extServiceElems.length > 0) {
								ExtensionServiceElementDescriptor descriptor = 
									new ExtensionServiceElementDescriptor(
										extServiceElems[0], IViewletFilter2.class);
								descriptor.start();
								filter = descriptor.getImplementation();
							} else {
								filter = filterElems[0].createExecutableExtension("class"); //$NON-NLS-1$
							}
							filtersByDefinitionId.put(def.getId(), filter);
						} catch (ThreadDeath t) {
							throw t;
						} catch (Throwable t) {
							String msg = new StringBuilder("Error instantiating viewlet filter for viewlet definition \"") //$NON-NLS-1$
								.append(def.getId())
								.append("\"") //$NON-NLS-1$
								.toString();
							LOG.error(msg, t);
						}
					}
				} catch (IllegalArgumentException e) {
					LOG.error(e.getMessage());
				}
			} else if (elem.getName().equals("gadget")) { //$NON-NLS-1$
				try {
					GadgetDefinitionDTO def = readGadgetDefinition(moduleUrlRoot, 
							new RegistryElementWrapper(elem), locale);
					list.add(def);
					gadgets.add(def);
				} catch (IllegalArgumentException e) {
					LOG.error(e.getMessage());
				}
			} else if (elem.getName().equals("iwidget")) { //$NON-NLS-1$
                try {
                    IWidgetDefinitionDTO def = readIWidgetDefinition(moduleUrlRoot, 
                                new RegistryElementWrapper(elem), locale);
                                list.add(def);
                    iwidgets.add(def);
                } catch (IllegalArgumentException e) {
                    LOG.error(e.getMessage());
                }
            }
		}
		
		// Fetch and configure the gadget entries in one pass
		if (gadgets.size() > 0) {
			fetchGadgetMetadata(gadgets, locale);
		}
		
		// Fetch and configure the iwidget entries in one pass
		if (iwidgets.size() > 0) {
            fetchIWidgetMetadata(iwidgets);
        }
		return list.toArray(new ViewletDefinitionDTO[list.size()]);
	}
	
	/**
	 * Fetch the iWidget specification for each of the given iWidget definitions
	 * and configure their modes and preference definitions from it.
	 * 
	 * @param widgetDTOs
	 *            the list of iWidget definitions to fetch metadata for
	 */
	private static final void fetchIWidgetMetadata(List<IWidgetDefinitionDTO> widgetDTOs) {
	    /*
	     * Try to resolve external contributions URL
	     */
	    for (IWidgetDefinitionDTO widgetDTO : widgetDTOs) {
	        JazzHttpClient httpClient = null;
	        CloseableHttpResponse response = null;
	        try {
	            String url = widgetDTO.getUrl();
	            
                if (url != null && !url.matches("^https?://.*")) { //$NON-NLS-1$
                    continue;
                }

                HttpGet request = new HttpGet(url);
                httpClient = new JazzHttpClient();
                response = httpClient.execute(request);
                int sc = response.getStatusLine().getStatusCode();
                
                if (sc != 200) {
                    LOG.error(new StringBuilder("Got unexpected response code: ") //$NON-NLS-1$
                            .append(sc).append(" from URL: ").append(url).toString()); //$NON-NLS-1$
                    continue;
                }
                
                IWidgetSpecification widgetSpec = new IWidgetSpecification(response.getEntity().getContent());
                boolean hasEditMode = false;
                for (String mode : widgetSpec.getSupportedModes()) {
                    IWidgetModeDTO modeDTO = DtoFactory.eINSTANCE.createIWidgetModeDTO();
                    modeDTO.setName(mode);
                    if (IWidgetSpecification.Mode.EDIT.equals(mode)) {
                        hasEditMode = true;
                    }
                    widgetDTO.getSupportedModes().add(modeDTO);
                }
                widgetDTO.setMode(widgetSpec.getMode());
                widgetDTO.setEditable(hasEditMode);
                ItemSet attributes = widgetSpec.getAttributes();
                if (attributes != null) {
                    for (String id : attributes.getItemIds()) {
                        PreferenceDefinitionDTO prefDTO = DtoFactory.eINSTANCE.createPreferenceDefinitionDTO();
                        prefDTO.setId(id);
                        prefDTO.setName(id);
                        prefDTO.setDefaultValue(attributes.getItemValue(id));
                        if (!hasEditMode && !attributes.isItemReadOnly(id)) { // If the widget supports edit mode or the attribute is read-only, the attribute is hidden.  
                            prefDTO.setPreferenceType(PreferenceTypeDTO.STRING_LITERAL);
                        } 
                        else {
                            prefDTO.setPreferenceType(PreferenceTypeDTO.HIDDEN_LITERAL);
                        }
                        widgetDTO.getPreferenceDefinitions().add(prefDTO);
                    }
                }
	        } catch(Exception e) {
                LOG.error(e);
            } finally {
                if (httpClient != null) {
                    try {
                        if (response != null) {
                            EntityUtils.consume(response.getEntity());
                        }	                       
                    } catch (IOException e) { } // ignore
                    httpClient.getConnectionManager().shutdown(); // shutdown the client cleanly
                    response = null;
                    httpClient = null;
                }
            }
	    }
	}
	
	/**
	 * Fetch shindig metadata for all available individual gadget definitions.
	 * 
	 * @param gadgets
	 *            the list of gadget definitions to fetch metadata for
	 * @param locale
	 *            the locale in which to fetch the metadata
	 */
	private static final void fetchGadgetMetadata(List<GadgetDefinitionDTO> gadgets, Locale locale) {
		try {
			for (int i = 0; i < gadgets.size(); i++) {
				GadgetDefinitionDTO gd = gadgets.get(i);
				try {
					// Do not attempt to fetch metadata when the URL
					// does not match our http/https pattern (e.g. URIs in
					// unit tests that have no corresponding physical backend).
					if (gd.getUrl().matches("^https?://.*")) { //$NON-NLS-1$
						Gadget gadget = Gadget.at(gd.getUrl(), locale);
						gadgetDescriptionsByDTO.put(gd, gadget.getDescription());
						gd.setName(gadget.getTitle());
						Iterator it = gadget.getViews().keySet().iterator();
						while (it.hasNext()) {
							String key = (String) it.next();
							View view = gadget.getView(key);
							if (key.equals("canvas")) { //$NON-NLS-1$
								gd.setZoomable(true);
							}
							GadgetViewDTO gv = DtoFactory.eINSTANCE.createGadgetViewDTO();
							gv.setName(key);
							gv.setHeight(view.getHeight());
							gd.getViews().add(gv);
						}
						if (gadget.requires(new String[] { "settitle" })) { //$NON-NLS-1$
							gd.setDynamicTitle(true);
						}
						gd.setAuthor(gadget.getAuthor());
						gd.setAuthorEmail(gadget.getAuthorEmail());
						gd.setScreenshot(gadget.getScreenshot());
						gd.setThumbnail(gadget.getThumbnail());
						gd.setTitleUrl(gadget.getTitleUrl());
						gd.setScrollable(gadget.isScrolling());

						String iconUrl = gadget.getIcon();
						if (iconUrl != null) {
							gd.setIcon(iconUrl);
						}

						if (gd.getTitleUrl() != null && gd.getTitleUrl().length() > 0) {
							gd.setTitleAsHyperlink(true);
						}

						Iterator it1 = gadget.getUserPrefs().iterator();
						while (it1.hasNext()) {
							UserPref pref = (UserPref) it1.next();
							PreferenceDefinitionDTO prefDTO = DtoFactory.eINSTANCE.createPreferenceDefinitionDTO();
							prefDTO.setId(pref.getName());
							prefDTO.setName(pref.getDisplayName());
							prefDTO.setDefaultValue(pref.getDefaultValueString());
							prefDTO.setRequired(pref.isRequired());
							String type = pref.getDatatype();
							if ("bool".equals(type)) { //$NON-NLS-1$
								prefDTO.setPreferenceType(PreferenceTypeDTO.BOOLEAN_LITERAL);
							} else if ("hidden".equals(type)) { //$NON-NLS-1$
								prefDTO.setPreferenceType(PreferenceTypeDTO.HIDDEN_LITERAL);
							} else if ("enum".equals(type)) { //$NON-NLS-1$
								prefDTO.setPreferenceType(PreferenceTypeDTO.LIST_LITERAL);
								Iterator iter = pref.getEnumValues().iterator();
								while (iter.hasNext()) {
									UserPref.EnumValue ev = (UserPref.EnumValue) iter.next();
									PreferenceListOptionDTO option = DtoFactory.eINSTANCE.createPreferenceListOptionDTO();
									option.setValue(ev.getValue());
									option.setLabel(ev.getDisplayValue());
									prefDTO.getOptions().add(option);
								}
							} else {
								prefDTO.setPreferenceType(PreferenceTypeDTO.STRING_LITERAL);
							}
							gd.getPreferenceDefinitions().add(prefDTO);
						}
					}
				} catch (IOException e) {
					gd.setError("Could not find gadget metadata."); //$NON-NLS-1$
				}
			}
		} catch (NoClassDefFoundError nclassdef) {
			// Shindig classes are not available
		}
	}
	
	/**
	 * Reads all viewlet entry elements declared in the OSGi registry and
	 * the process configuration and returns them as an array of 
	 * {@link ViewletEntryDTO}.
	 * 
	 * @param configData
	 *            the process configuration data that may declare further
	 *            viewlet entries
	 * @param projectArea
	 *            the context project area that the viewlet entries will be
	 *            declared within
	 * @param service
	 *            the abstract service that is reading the viewlet entries
	 * @param remoteOnly
	 *            if <code>true</code>, only viewlets that explicitly allow
	 *            themselves to be displayed remotely will be read
	 * @param locale
	 *            the locale in which the viewlet entries will be displayed
	 * @param isJTS
	 *            true if the service is hosted from within JTS.
	 * 
	 * @return the array of viewlet entries
	 */
	private static final ViewletEntryDTO[] readViewletEntries(IProcessConfigurationData configData,
			IProjectArea projectArea, AbstractService service, boolean remoteOnly, Locale locale, boolean isJTS) {
		List<ViewletEntryDTO> list = new ArrayList<ViewletEntryDTO>();
		IExtensionRegistry registry = UntranslatedExtensionRegistry.getInstance();
		IConfigurationElement[] configElems = registry.getConfigurationElementsFor("com.ibm.team.dashboard.common.viewlets"); //$NON-NLS-1$
		IProcessConfigurationElement[] processElems = null;
		if (configData != null) {
			processElems = configData.getElements();
		}
		IStructuredElement[] elems = adaptElements(configElems, processElems);
		for (int i = 0; i < elems.length; i++) {
			IStructuredElement elem = elems[i];
			if (elem.getName().equals("viewlet-entry")) { //$NON-NLS-1$
				try {
					// Only add viewlet entry if it is valid for the current server
					if(isJTS) {
						boolean isNonJTSViewlet = readBoolean("non-jts", elem, false /* default value */); //$NON-NLS-1$
						if(isNonJTSViewlet) {
							// Don't include viewlet if the non-jts flag is set and isJTS is true.
							continue;
						}
					}
					String moduleUrlRoot = service.getPublicRepositoryURL();
					ViewletEntryDTO entry = readViewletEntry(elem, moduleUrlRoot, locale);
					// If we only want to include remotely available viewlets, we must
					// resolve the matching viewlet definition and make sure it's 
					// configured to allow remote display
					if (remoteOnly) {
						ViewletDefinitionDTO definition = ViewletRegistry.getViewletDefinition(
								entry.getViewletDefId(), moduleUrlRoot, locale);
						if (definition != null && definition.isAllowRemote()) {
							// This viewlet is okay to include
						} else {
							// Skip this element and move on down the line...
							continue;
						}
					}
					// Filter if we have to
					Object filter = filtersByDefinitionId.get(entry.getViewletDefId());
					if (filter != null) {
						Object src = elem.getSourceElement();
						try {
							if (filter instanceof IViewletFilter2) {
								IViewletFilter2 typedFilter = (IViewletFilter2)filter;
								if ((src instanceof IConfigurationElement && 
											!typedFilter.accept((IConfigurationElement)src, projectArea))
										|| (src instanceof IProcessConfigurationElement && 
											!typedFilter.accept((IProcessConfigurationElement)src, projectArea))) {
									// Skip this element and move on down the line
									continue;
								}
							}
						} catch (ThreadDeath t) {
							throw t;
						} catch (Throwable t) {
							String msg = new StringBuilder("Error encountered in viewlet filter for viewlet \"") //$NON-NLS-1$
								.append(entry.getViewletDefId())
								.append('"')
								.toString();
							LOG.error(msg, t);
							// Skip this element and move on down the line
							continue;
						}
					}
					list.add(entry);
				} catch (IllegalArgumentException e) {
					LOG.error(e.getMessage());
				}
			}
		}
		return list.toArray(new ViewletEntryDTO[list.size()]);
	}
	
	private static final ViewletEntryDTO readViewletEntry(IStructuredElement elem, 
			String moduleUrlRoot, Locale locale) {
		ViewletEntryDTO entry = DtoFactory.eINSTANCE.createViewletEntryDTO();
		// Required
		entry.setViewletDefId(readRequired("viewlet-id", elem, locale)); //$NON-NLS-1$
		// Retrieve the corresponding viewlet definition
		ViewletDefinitionDTO definition = ViewletRegistry.getViewletDefinition(
				entry.getViewletDefId(), moduleUrlRoot, locale);
		if (definition == null) {
			String msg = new StringBuilder("Invalid viewlet definition id \"") //$NON-NLS-1$
				.append(entry.getViewletDefId())
				.append("\" for viewlet entry declared in \"") //$NON-NLS-1$
				.append(elem.getContributor())
				.append('"')
				.toString();
			throw new IllegalArgumentException(msg);
		}
		// Optional
		entry.setAppliesTo(definition.getAppliesTo().getName().replace('_', '-').toLowerCase(Locale.ENGLISH));
		entry.setCategory(elem.getAttribute(locale, "category")); //$NON-NLS-1$
		entry.setTitle(elem.getAttribute(locale, "title")); //$NON-NLS-1$
		String icon = elem.getAttribute(locale, "icon"); //$NON-NLS-1$
		if (icon != null) {
			// Prefix contributing plugin id for correct URL resolving in the browser.
			// However, only do this for contributions that come from the plugin registry.
			// For contributions provided as configuration elements, assume that they are
			// either providing complete URLs or we should assume no prefix necessary.
			if (icon.indexOf("://") == -1 && elem instanceof RegistryElementWrapper) { //$NON-NLS-1$
				entry.setIcon(new StringBuilder(String.valueOf(elem.getContributor())).append('/').append(icon).toString());
			} else {
				entry.setIcon(icon);
			}
		}
		String preview = elem.getAttribute(locale, "preview"); //$NON-NLS-1$
		if (preview != null) {
			// Prefix contributing plugin id for correct URL resolving in the browser.
			// However, only do this for contributions that come from the plugin registry.
			// For contributions provided as configuration elements, assume that they are
			// either providing complete URLs or we should assume no prefix necessary.
			if (preview.indexOf("://") == -1 && elem instanceof RegistryElementWrapper) { //$NON-NLS-1$
				entry.setPreview(new StringBuilder(String.valueOf(elem.getContributor())).append('/').append(preview).toString());
			} else {
				entry.setPreview(preview);
			}
		} else if (definition instanceof GadgetDefinitionDTO) {
			entry.setUrl(((GadgetDefinitionDTO)definition).getUrl());
			entry.setPreview(((GadgetDefinitionDTO)definition).getThumbnail());
		}
		entry.setShowBackground(readBoolean("background", elem, false /* default value */)); //$NON-NLS-1$
		String trimStr = elem.getAttribute(locale, "trim"); //$NON-NLS-1$
		if (trimStr != null) {
			TrimNameDTO trimName = TrimNameDTO.getByName(trimStr.toUpperCase(Locale.ENGLISH));
			if (trimName == null) {
				String msg = new StringBuilder("Invalid trim value \"") //$NON-NLS-1$
					.append(trimStr)
					.append("\" for viewlet entry declared in \"") //$NON-NLS-1$
					.append(elem.getContributor())
					.append('"')
					.toString();
				throw new IllegalArgumentException(msg);
			}
			entry.setTrim(trimName.getValue());
		}
		// Child elements
		IStructuredElement[] elems = elem.getChildren("description"); //$NON-NLS-1$
		// If there's no explicit description element and we are returning a gadget definition,
		// we use the description from the gadget metadata
		if (elems.length >= 1) {
			entry.setDescription(elems[0].getValue(locale));
		} else if (definition instanceof GadgetDefinitionDTO && 
				ViewletRegistry.gadgetDescriptionsByDTO.get((GadgetDefinitionDTO)definition) != null) {
			entry.setDescription(gadgetDescriptionsByDTO.get((GadgetDefinitionDTO)definition));
		}
		PreferenceDTO[] prefs = readPreferences(elem.getChildren("preference"), locale); //$NON-NLS-1$
		entry.getPreferences().addAll(Arrays.asList(prefs));
		return entry;
	}
}
