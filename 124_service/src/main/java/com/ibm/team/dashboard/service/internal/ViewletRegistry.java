/*
 * Builds dashboard viewlet metadata from the Eclipse extension registry and from process
 * configuration elements, and caches it in static maps shared by every caller. Viewlet definitions
 * are read once per locale string, taken from the first locale that ClientMessages reports, and
 * kept both as an array and as an id index. The picker hierarchy is assembled from category and
 * viewlet-entry elements of the viewlets extension point, then the templates extension point, then
 * the process configuration. That hierarchy is cached per locale and per process area and reused
 * while the process state id is unchanged. Template helpers turn template elements into Viewlet
 * model objects, substituting ${NAME} variables in preference values and building JSON mementos.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.common.IServiceProvider;
import com.ibm.team.dashboard.common.IViewletFilter;
import com.ibm.team.dashboard.common.internal.Column;
import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.DashboardFactory;
import com.ibm.team.dashboard.common.internal.Preference;
import com.ibm.team.dashboard.common.internal.Viewlet;
import com.ibm.team.dashboard.common.internal.ViewletPage;
import com.ibm.team.dashboard.common.internal.dto.DtoFactory;
import com.ibm.team.dashboard.common.internal.dto.PreferenceDTO;
import com.ibm.team.dashboard.common.internal.dto.PreferenceDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.PreferenceListOptionDTO;
import com.ibm.team.dashboard.common.internal.dto.PreferenceTypeDTO;
import com.ibm.team.dashboard.common.internal.dto.TrimNameDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletAudienceDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletCategoryDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletHierarchyDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO;
import com.ibm.team.dashboard.service.internal.util.LRUTimedCache;
import com.ibm.team.dashboard.service.internal.util.Logger;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.ExtensionMessages;
import com.ibm.team.repository.service.ClientMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Reads viewlets from extensions
 */
public class ViewletRegistry {
    /**
     * Id of viewlets extension point
     */
    private static final String EXTENSION_POINT_VIEWLETS   = "com.ibm.team.dashboard.common.viewlets"; //$NON-NLS-1$
    /**
     * Its category and viewlet-entry elements are read in a second pass of the hierarchy build,
     * after the viewlets extension point and before the process configuration.
     */
    private static final String EXTENSION_POINT_TEMPLATES  = "com.ibm.team.dashboard.common.templates"; //$NON-NLS-1$

    /**
     * Entries with this name place an existing definition into a category of the picker hierarchy;
     * definitions themselves use the "viewlet" element name below.
     */
    private static final String ELEMENT_NAME_VIEWLET       = "viewlet-entry"; //$NON-NLS-1$
    private static final String ELEMENT_NAME_VIEWLET_DEF   = "viewlet"; //$NON-NLS-1$
    private static final String ELEMENT_NAME_DESCRIPTION   = "description"; //$NON-NLS-1$
	private static final String ELEMENT_NAME_CATEGORY      = "category"; //$NON-NLS-1$
	private static final String ELEMENT_NAME_PREFERENCE     = "preference"; //$NON-NLS-1$
	private static final String ELEMENT_NAME_FILTER         = "filter"; //$NON-NLS-1$

	private static final String ELEMENT_NAME_PREFERENCE_DEF = "preference-def"; //$NON-NLS-1$
	private static final String ELEMENT_NAME_PREFERENCE_OPTION = "option"; //$NON-NLS-1$

	private static final String ATTRIBUTE_ID               = "id"; //$NON-NLS-1$
	private static final String ATTRIBUTE_WIDGET           = "widget"; //$NON-NLS-1$
	private static final String ATTRIBUTE_NAME             = "name"; //$NON-NLS-1$
	private static final String ATTRIBUTE_TITLE            = "title"; //$NON-NLS-1$
	private static final String ATTRIBUTE_CLASS            = "class"; //$NON-NLS-1$
	private static final String ATTRIBUTE_REFRESH_INTERVAL = "refresh-interval"; //$NON-NLS-1$
	private static final String ATTRIBUTE_VALUE            = "value"; //$NON-NLS-1$
	private static final String ATTRIBUTE_VIEWLET_ID       = "viewlet-id"; //$NON-NLS-1$
	private static final String ATTRIBUTE_PARENT_CATEGORY  = "parentCategory"; //$NON-NLS-1$
	private static final String ATTRIBUTE_CATEGORY         = "category"; //$NON-NLS-1$
	private static final String ATTRIBUTE_ICON             = "icon"; //$NON-NLS-1$
	private static final String ATTRIBUTE_ZOOMABLE         = "zoomable"; //$NON-NLS-1$
	private static final String ATTRIBUTE_CLOSABLE         = "closable"; //$NON-NLS-1$
	private static final String ATTRIBUTE_COLLAPSABLE      = "collapsable"; //$NON-NLS-1$
	private static final String ATTRIBUTE_APPLIES_TO       = "applies-to"; //$NON-NLS-1$
	private static final String ATTRIBUTE_SCOPE_SENSITIVE  = "scope-sensitive"; //$NON-NLS-1$
	private static final String ATTRIBUTE_TITLE_AS_HYPERLINK  = "title-as-hyperlink"; //$NON-NLS-1$
	private static final String ATTRIBUTE_EDITABLE         = "editable";//$NON-NLS-1$
	private static final String ATTRIBUTE_DYNAMIC_TITLE    = "dynamic-title";//$NON-NLS-1$
    private static final String ATTRIBUTE_TRIM             = "trim"; //$NON-NLS-1$
    private static final String ATTRIBUTE_BACKGROUND       = "background"; //$NON-NLS-1$
    private static final String ATTRIBUTE_TYPE             = "type"; //$NON-NLS-1$
    private static final String ATTRIBUTE_PREVIEW          = "preview"; //$NON-NLS-1$
    private static final String ATTRIBUTE_DEFAULT_VALUE    = "default-value"; //$NON-NLS-1$
    private static final String ATTRIBUTE_REQUIRED         = "required"; //$NON-NLS-1$
    private static final String ATTRIBUTE_INCLUDE_SUBTEAMS = "include-subteams"; //$NON-NLS-1$
	
	/**
	 * Bucket for viewlet entries that name no category or a category id that nobody defined;
	 * created on demand by getViewletCategoryOther when no contribution defines it.
	 */
	private static final String CATEGORY_ID_OTHER          = "com.ibm.team.dashboard.viewlets.web.category.other"; //$NON-NLS-1$
	
	/**
	 * Stored as the description of a viewlet item that has no description child or only a blank
	 * one, so an item's description is never left null.
	 */
	private static final String UNDEFINED_VALUE            = "undef"; //$NON-NLS-1$

    /**
     * Keyed by locale string; each value is the full definition array for that locale. No code in
     * this class removes entries, so the array is built at most once per locale.
     */
    private static Map/*<String, ViewletDefinitionDTO[]>*/ definitionsByLocale = new HashMap();
    /**
     * Per-locale id index over the same definition objects held in definitionsByLocale, filled
     * lazily by getViewletDefinitionsById.
     */
    private static Map/*<String,Map<String, ViewletDefinitionDTO>>*/ definitionsByIdByLocale = new HashMap();
    /**
     * Per locale, an LRUTimedCache keyed by process area UUID value whose values are CacheEntry
     * objects pairing a built hierarchy with the process state id it was built for.
     */
    private static Map/*<String, LRUTimedCache<String, Object>>*/ hierarchiesByProcessAreaIdByLocale = new HashMap();

	//viewlet.id -> IViewletFilter instance
	private static HashMap fViewletFiltersByDefID = new HashMap();
	//class -> IViewletFilter instance
	private static HashMap fViewletFiltersByClassName = new HashMap();
	
	/**
	 * Synchronized on the class so concurrent first calls for one locale build the array only
	 * once. Each "viewlet" element becomes a definition DTO with its preference definitions. The
	 * applies-to attribute is read without a null check and normalised by upper-casing and turning
	 * hyphens into underscores, so "x-y" becomes "X_Y" before the enum lookup.
	 */
	public synchronized static ViewletDefinitionDTO[] getViewletDefinitions() {
		// Titles and descriptions are localised through ExtensionMessages, so the cache key is the
		// string form of the first client locale; two clients with different first locales get
		// separate arrays.
		String locale = ((Locale) ClientMessages.getLocales().nextElement()).toString();
		ViewletDefinitionDTO[] definitions = (ViewletDefinitionDTO[]) definitionsByLocale.get(locale);
		if (definitions == null) {
	        List list = new ArrayList();
	        IExtensionRegistry registry = Platform.getExtensionRegistry();
	        IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXTENSION_POINT_VIEWLETS);
	        for (int i = 0; i < elements.length; i++) {
	        	IConfigurationElement elem = elements[i];
	        	// Only definition elements are handled here; category and viewlet-entry elements
	        	// from the same extension point are skipped and used by the hierarchy build
	        	// instead.
	        	if (elem.getName().equals(ELEMENT_NAME_VIEWLET_DEF)) {
	                ViewletDefinitionDTO viewletDef = DtoFactory.eINSTANCE.createViewletDefinitionDTO();
	                String appliesToStr = elem.getAttribute(ATTRIBUTE_APPLIES_TO).toUpperCase().replaceAll("-", "_"); //$NON-NLS-1$ //$NON-NLS-2$
	                ViewletAudienceDTO appliesTo = ViewletAudienceDTO.get(appliesToStr);
	                boolean isClosable = Boolean.parseBoolean(elem.getAttribute(ATTRIBUTE_CLOSABLE));
	                boolean isCollapsable = Boolean.parseBoolean(elem.getAttribute(ATTRIBUTE_COLLAPSABLE));
	                String icon = elem.getAttribute(ATTRIBUTE_ICON);
	                if (icon != null) {
	                    // Keeps what follows the first '/' and prefixes the contributor name, so
	                    // "icons/a.gif" from contributor "p" becomes "p/a.gif". With no '/',
	                    // indexOf gives -1, the substring starts at 0 and "a.gif" also becomes
	                    // "p/a.gif".
	                    icon = elem.getContributor().getName() + '/' + icon.substring(icon.indexOf('/') + 1);
	                }
	                String id = elem.getAttribute(ATTRIBUTE_ID);
	                String name = ExtensionMessages.getAttribute(ATTRIBUTE_TITLE, elem);
	                // Stays 0 when the attribute is absent or not an integer; a parse failure is
	                // logged and the definition is still added with 0.
	                int refreshInterval = 0;
	                String refreshIntervalStr = elem.getAttribute(ATTRIBUTE_REFRESH_INTERVAL);
	                if (refreshIntervalStr != null) {
	                	try {
	                		refreshInterval = Integer.parseInt(refreshIntervalStr);
	                	} catch (NumberFormatException e) {
	                		Logger.logError("Viewlet refresh interval must be a valid integer (viewlet definition id: " + id + ")", e); //$NON-NLS-1$ //$NON-NLS-2$
	                	}
	                }
	                boolean isScopeSensitive = Boolean.parseBoolean(elem.getAttribute(ATTRIBUTE_SCOPE_SENSITIVE));
	                boolean isTitleAsHyperlink = Boolean.parseBoolean(elem.getAttribute(ATTRIBUTE_TITLE_AS_HYPERLINK));
	                String widget = elem.getAttribute(ATTRIBUTE_WIDGET);
	                boolean isZoomable = Boolean.parseBoolean(elem.getAttribute(ATTRIBUTE_ZOOMABLE));
	                boolean isEditable = Boolean.parseBoolean(elem.getAttribute(ATTRIBUTE_EDITABLE));
	                boolean isDynamicTitle = Boolean.parseBoolean(elem.getAttribute(ATTRIBUTE_DYNAMIC_TITLE));
	                String trim = elem.getAttribute(ATTRIBUTE_TRIM);
	                String scopeSubteams = elem.getAttribute(ATTRIBUTE_INCLUDE_SUBTEAMS);
	
	                viewletDef.setAppliesTo(appliesTo);
	                viewletDef.setClosable(isClosable);
	                viewletDef.setCollapsable(isCollapsable);
	                viewletDef.setIcon(icon);
	                viewletDef.setId(id);
	                viewletDef.setName(name);
	                viewletDef.setRefreshInterval(refreshInterval);
	                viewletDef.setScopeSensitive(isScopeSensitive);
	                viewletDef.setTitleAsHyperlink(isTitleAsHyperlink);
	                viewletDef.setWidget(widget);
	                viewletDef.setZoomable(isZoomable);
	                viewletDef.setEditable(isEditable);
	                viewletDef.setScopeSubteams(scopeSubteams);
	                viewletDef.setDynamicTitle(isDynamicTitle);
	                // Trim stays unset when the attribute is missing; here the raw attribute text
	                // is passed to getByName, unlike the item trim helpers which upper-case it
	                // first.
	                if (trim != null)
	                    viewletDef.setTrim(TrimNameDTO.getByName(trim));
	
	                IConfigurationElement[] preferenceDefs = elem.getChildren(ELEMENT_NAME_PREFERENCE_DEF);
	                for (int j = 0; j < preferenceDefs.length; j++) {
	                    IConfigurationElement preferenceDefElement = preferenceDefs[j];
		                PreferenceDefinitionDTO prefDef = DtoFactory.eINSTANCE.createPreferenceDefinitionDTO();
		                // id and name are reused for the preference definition; the viewlet
		                // definition already received its own id and name above, so overwriting
		                // the locals does not change it.
		                id = preferenceDefElement.getAttribute(ATTRIBUTE_ID);
		                name = ExtensionMessages.getAttribute(ATTRIBUTE_NAME, preferenceDefElement);
		                String type = preferenceDefElement.getAttribute(ATTRIBUTE_TYPE);
		                if (type != null) {
		                    // Upper-cased so the literal names of PreferenceTypeDTO can match; a
		                    // missing type passes null to the lookup.
		                    type = type.toUpperCase();
		                }
		                PreferenceTypeDTO preferenceType = PreferenceTypeDTO.get(type);
		                String defaultValue = preferenceDefElement.getAttribute(ATTRIBUTE_DEFAULT_VALUE);
		                String req = preferenceDefElement.getAttribute(ATTRIBUTE_REQUIRED);
		                // Only "true" in any letter case marks the preference required; an absent
		                // or different value gives false.
		                boolean required = req != null && req.equalsIgnoreCase("true");
		                IConfigurationElement[] descElem = preferenceDefElement.getChildren(ELEMENT_NAME_DESCRIPTION);
		                String description = null;
		                // When several description children exist, only the first one is used;
		                // with none the description stays null.
		                if (descElem.length > 0) {
		                    description = ExtensionMessages.getValue(descElem[0]);
		                }
		                prefDef.setId(id);
		                prefDef.setName(name);
		                prefDef.setPreferenceType(preferenceType);
		                prefDef.setDefaultValue(defaultValue);
		                prefDef.setRequired(required);
		                prefDef.setDescription(description);
		                // Options are read only for list-typed preferences: each option's
		                // translated name becomes the label and its id becomes the stored value.
		                if (preferenceType == PreferenceTypeDTO.LIST_LITERAL) {
			                IConfigurationElement[] options = preferenceDefElement.getChildren(ELEMENT_NAME_PREFERENCE_OPTION);
			                for (int k = 0; k < options.length; k++) {
			                	IConfigurationElement option = options[k];
			                	PreferenceListOptionDTO optionDTO = DtoFactory.eINSTANCE.createPreferenceListOptionDTO();
			                	optionDTO.setLabel(ExtensionMessages.getAttribute(ATTRIBUTE_NAME, option));
			                	optionDTO.setValue(option.getAttribute(ATTRIBUTE_ID));
			                	prefDef.getOptions().add(optionDTO);
			                }
		                }
		                viewletDef.getPreferenceDefinitions().add(prefDef);
	                }
	                list.add(viewletDef);
	        	}
	        }
	        // The same array instance is returned to every later caller for this locale, so
	        // callers share it rather than getting a copy.
	        definitions = (ViewletDefinitionDTO[]) list.toArray(new ViewletDefinitionDTO[list.size()]);
			definitionsByLocale.put(locale, definitions);
		}
		return definitions;
	}

	/**
	 * Returns definitions for all viewlets used by the dashboard
	 */
	public static ViewletDefinitionDTO[] getViewletDefinitions(Dashboard dashboard) {
		// A set collects each definition id once, however many pages, columns or viewlets use it;
		// the resulting array follows HashSet order, not layout order.
		Set/*<String>*/ ids = new HashSet();
		Iterator/*<ViewletPage>*/ pageIterator = dashboard.getViewletPages().iterator();
		while (pageIterator.hasNext()) {
			Iterator/*<Column>*/ columnIterator = ((ViewletPage) pageIterator.next()).getColumns().iterator();
			while (columnIterator.hasNext()) {
				Iterator/*<Viewlet>*/ viewletIterator = ((Column) columnIterator.next()).getViewlets().iterator();
				while (viewletIterator.hasNext()) {
					ids.add(((Viewlet) viewletIterator.next()).getDefinitionId());
				}
			}
		}
		// Delegates to the id-based lookup so unknown ids are replaced by the error definition
		// there.
		return getViewletDefinitions((String[]) ids.toArray(new String[ids.size()]));
	}

	/**
	 * Returns the definitions for the specified definitions ids
	 */
	public static ViewletDefinitionDTO[] getViewletDefinitions(String[] definitionIds) {
		// The result has the same length and order as the input ids. An id missing from the index
		// is replaced by the definition with id "com.ibm.team.dashboard.web.viewlet.error"; if
		// that too is absent the slot stays null.
		ViewletDefinitionDTO[] result = new ViewletDefinitionDTO[definitionIds.length];
		Map/*<String, ViewletDefinitionDTO>*/ definitionsById = getViewletDefinitionsById();
		for (int i = 0; i < definitionIds.length; i++) {
			result[i] = (ViewletDefinitionDTO) definitionsById.get(definitionIds[i]);
			if (result[i] == null) {
				result[i] = (ViewletDefinitionDTO) definitionsById.get("com.ibm.team.dashboard.web.viewlet.error"); //$NON-NLS-1$
			}
		}
		return result;
	}
	
	/**
	 * Builds the id index from the cached array, calling the synchronized array method while
	 * holding the same class lock, which Java allows since the lock is reentrant. When two
	 * definitions share an id the later one in registry order replaces the earlier.
	 */
	public synchronized static Map<String, ViewletDefinitionDTO> getViewletDefinitionsById() {
		String locale = ((Locale) ClientMessages.getLocales().nextElement()).toString();
		Map/*<String, ViewletDefinitionDTO>*/ definitionsById = (Map/*<String, ViewletDefinitionDTO>*/) definitionsByIdByLocale.get(locale);
		if (definitionsById == null) {
			ViewletDefinitionDTO[] array = getViewletDefinitions();
			definitionsById = new HashMap/*<String, ViewletDefinitionDTO>*/();
			for (int i = 0; i < array.length; i++) {
				definitionsById.put(array[i].getId(), array[i]);
			}
			definitionsByIdByLocale.put(locale, definitionsById);
		}
		return definitionsById;
	}
    
	/**
     * Extracts ViewletHierarchyDTO from viewlets extension point.
     *
	 * @param processElements viewlet hierarchy from process configuration
     * @return Viewlet hierarchy
     */
    public synchronized static ViewletHierarchyDTO getViewletHierarchyDTO(IProcessConfigurationElement[] processElements, IProcessArea processArea, String processStateId, IServiceProvider serviceProvider) {
    	
		// Hierarchy caches are separate per locale because category names and titles are
		// translated.
		String locale = ((Locale) ClientMessages.getLocales().nextElement()).toString();
		LRUTimedCache/*<String, Object>*/ hierarchiesByProcessAreaId = (LRUTimedCache/*<String, Object>*/) hierarchiesByProcessAreaIdByLocale.get(locale);
		if (hierarchiesByProcessAreaId == null) {
			// 3600000 ms is 60 * 60 * 1000, one hour, passed to LRUTimedCache as the cache's time
			// span.
			hierarchiesByProcessAreaId = new LRUTimedCache/*<String, Object>*/(3600000L); // 1hr
			hierarchiesByProcessAreaIdByLocale.put(locale, hierarchiesByProcessAreaId);
		}
    	// The cached hierarchy is reused only when its stored state id equals processStateId; a
    	// missing entry or any other state id triggers a full rebuild that replaces the entry. A
    	// null processStateId never equals a stored non-null id, so it rebuilds on each call.
    	CacheEntry/*<String, Object>*/ entry = (CacheEntry/*<String, Object>*/) hierarchiesByProcessAreaId.get(processArea.getItemId().getUuidValue());
    	if (entry == null || !entry.getStateId().equals(processStateId)) {
	    	IExtensionRegistry registry = Platform.getExtensionRegistry();
	    	// Definitions are indexed from the viewlets extension point only, so entries from
	    	// templates and process configuration can reference only definitions contributed
	    	// there.
	    	IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXTENSION_POINT_VIEWLETS);
	    	HashMap/*<String, CategoryDTO>*/ categoryMap = new HashMap/*<String, CategoryDTO>*/();
	    	HashMap/*<String, ArrayList<ViewletDTO>>*/ viewletMap = new HashMap();
	    	HashMap/*<String, ArrayList<String>>*/ parentCategoryMap = new HashMap();
	    	HashSet rootCategoriesSet = new HashSet/*<String>*/();
			HashMap/*<String, IConfigurationElement>*/ viewletDefMap = createViewletMap(elements);
	    	// Order of the three passes matters: a category id defined again later replaces the
	    	// earlier DTO in categoryMap, while viewlet entries for one category accumulate across
	    	// all passes.
	    	populateViewlateDataMaps(elements, categoryMap, viewletMap, parentCategoryMap, rootCategoriesSet, viewletDefMap, processArea, serviceProvider);
	    	
	    	//template contributed viewlets
	    	elements = registry.getConfigurationElementsFor(EXTENSION_POINT_TEMPLATES);
	    	populateViewlateDataMaps(elements, categoryMap, viewletMap, parentCategoryMap, rootCategoriesSet, viewletDefMap, processArea, serviceProvider);
	
	    	//process configuration contributed viewlets
			if (processElements != null) {
		    	populateViewlateDataMaps(processElements, categoryMap, viewletMap, parentCategoryMap, rootCategoriesSet, viewletDefMap, processArea, serviceProvider);
			}
	    	
	        // The new hierarchy is stored together with the state id it was built for, so the next
	        // call with the same state id returns this exact DTO.
	        entry = new CacheEntry(buildViewletHierarchyDTO(categoryMap, viewletMap, parentCategoryMap, rootCategoriesSet), processStateId);
	        hierarchiesByProcessAreaId.put(processArea.getItemId().getUuidValue(), entry);
    	}
        return (ViewletHierarchyDTO) entry.getData();
    }

	/**
	 * Dispatches each extension element by name into the shared maps; names other than category
	 * and viewlet-entry, such as definition elements, are ignored.
	 */
	private static void populateViewlateDataMaps(IConfigurationElement[] elements, HashMap categoryMap, HashMap viewletMap, HashMap parentCategoryMap,
			HashSet rootCategoriesSet, HashMap/*<String, IConfigurationElement>*/ viewletDefMap, IProcessArea processArea, IServiceProvider serviceProvider) {
		for(int i = 0; i < elements.length; i++) {
			IConfigurationElement currentElement = elements[i];
			String elementName = currentElement.getName();
			if(elementName.equals(ELEMENT_NAME_CATEGORY)) {
				createViewletCategory(currentElement, categoryMap, parentCategoryMap, rootCategoriesSet);
			}
			else if(elementName.equals(ELEMENT_NAME_VIEWLET)) {
				createViewletItem(currentElement, viewletMap, viewletDefMap, processArea, serviceProvider);
			}
		}
	}

	/**
	 * Indexes definition elements by id; an element without an id is logged and skipped, and a
	 * duplicate id keeps the later element.
	 */
	private static HashMap/*<String, IConfigurationElement>*/ createViewletMap(IConfigurationElement[] elements) {
		HashMap viewletMap = new HashMap/*<String, IConfigurationElement>*/();
		for(int i = 0; i < elements.length; i++) {
			IConfigurationElement currentElement = elements[i];
			String elementName = currentElement.getName();
			if(elementName.equals(ELEMENT_NAME_VIEWLET_DEF)) {
				String id = getViewletAttribute(currentElement, ELEMENT_NAME_VIEWLET_DEF, ATTRIBUTE_ID);
				if (id == null) continue;
				viewletMap.put(id, currentElement);
			}
		}
		return viewletMap;
	}

	/**
	 * Same dispatch as the extension version, for process configuration elements; the filter check
	 * there receives the process element instead.
	 */
	private static void populateViewlateDataMaps(IProcessConfigurationElement[] elements, HashMap categoryMap, HashMap viewletMap, HashMap parentCategoryMap,
			HashSet rootCategoriesSet,  HashMap/*<String, IConfigurationElement>*/ viewletDefMap, IProcessArea processArea, IServiceProvider serviceProvider) {
		for(int i = 0; i < elements.length; i++) {
			IProcessConfigurationElement currentElement = elements[i];
			String elementName = currentElement.getName();
			if(elementName.equals(ELEMENT_NAME_CATEGORY)) {
				createViewletCategory(currentElement, categoryMap, parentCategoryMap, rootCategoriesSet);
			}
			else if(elementName.equals(ELEMENT_NAME_VIEWLET)) {
				createViewletItem(currentElement, viewletMap, viewletDefMap, processArea, serviceProvider);
			}
		}
	}

	/**
	 * Name is checked before id and either one missing or empty logs an error and registers
	 * nothing. The id is recorded under its parent (or as a root) before the DTO is stored, and a
	 * later category with the same id replaces the stored DTO.
	 */
	private static void createViewletCategory(IConfigurationElement currentElement, HashMap categoryMap, HashMap parentCategoryMap,
			HashSet rootCategoriesSet) {
		ViewletCategoryDTO category = DtoFactory.eINSTANCE.createViewletCategoryDTO();
        String name = getViewletAttribute(currentElement, ELEMENT_NAME_CATEGORY, ATTRIBUTE_NAME);
        if (name == null) return;
		category.setName(name);
		String id = getViewletAttribute(currentElement, ELEMENT_NAME_CATEGORY, ATTRIBUTE_ID);
		if (id == null) return;
		String parentCategoryID = currentElement.getAttribute(ATTRIBUTE_PARENT_CATEGORY);
		addViewletCategoryIDToParent(parentCategoryMap, rootCategoriesSet, id, parentCategoryID);
		categoryMap.put(id, category);
	}

	/**
	 * Process configuration counterpart; attributes are read raw through the process overload of
	 * getViewletAttribute, so they are not translated.
	 */
	private static void createViewletCategory(IProcessConfigurationElement currentElement, HashMap categoryMap, HashMap parentCategoryMap,
			HashSet rootCategoriesSet) {
		ViewletCategoryDTO category = DtoFactory.eINSTANCE.createViewletCategoryDTO();
        String name = getViewletAttribute(currentElement, ELEMENT_NAME_CATEGORY, ATTRIBUTE_NAME);
        if (name == null) return;
		category.setName(name);
		String id = getViewletAttribute(currentElement, ELEMENT_NAME_CATEGORY, ATTRIBUTE_ID);
		if (id == null) return;
		String parentCategoryID = currentElement.getAttribute(ATTRIBUTE_PARENT_CATEGORY);
		addViewletCategoryIDToParent(parentCategoryMap, rootCategoriesSet, id, parentCategoryID);
		categoryMap.put(id, category);
	}

	/**
	 * A null or empty parent id makes the category a root. Otherwise the id is appended to the
	 * parent's child list, created on first use; the parent need not exist yet, because it is
	 * resolved only when the hierarchy is bound.
	 */
	private static void addViewletCategoryIDToParent(HashMap parentCategoryMap, HashSet rootCategoriesSet, String id,
			String parentCategoryID) {
		if(parentCategoryID == null || parentCategoryID.length() == 0) {
			rootCategoriesSet.add(id);
		}
		else {
			if(parentCategoryMap.containsKey(parentCategoryID)) {
				ArrayList categories = (ArrayList) parentCategoryMap.get(parentCategoryID);
				categories.add(id);
			}
			else {
				ArrayList categories = new ArrayList();
				categories.add(id);
				parentCategoryMap.put(parentCategoryID, categories);
			}
		}
	}

	/**
	 * Order matters: viewlets are bound first, which may create the Other category and add it to
	 * the root set; then child categories are bound, which may also create Other; roots are pruned
	 * last, so pruning sees the complete tree.
	 */
	private static ViewletHierarchyDTO buildViewletHierarchyDTO(HashMap categoryMap, HashMap viewletMap,
			HashMap parentCategoryMap, HashSet rootCategoriesSet) {
		ViewletHierarchyDTO root = DtoFactory.eINSTANCE.createViewletHierarchyDTO();
		bindDTOViewletsToCategories(viewletMap, categoryMap, rootCategoriesSet);
		bindDTOCategoriesToCategories(parentCategoryMap, categoryMap, rootCategoriesSet);
		bindDTOCategoriesToRoot(root, rootCategoriesSet, categoryMap);
		return root;
	}

	/**
	 * Each root id is looked up in categoryMap, which always succeeds because ids enter the root
	 * set only alongside a put into that map. Roots with no items left anywhere below them are
	 * dropped; root order follows the HashSet, so it is not stable.
	 */
	private static void bindDTOCategoriesToRoot(ViewletHierarchyDTO root, HashSet rootCategoriesSet,
			HashMap categoryMap) {
		List rootCategoriesDTO = root.getViewletCategories();
		Iterator iterator = rootCategoriesSet.iterator();
		while(iterator.hasNext()) {
			String rootCategoryID = (String) iterator.next();
			ViewletCategoryDTO rootCategory = (ViewletCategoryDTO) categoryMap.get(rootCategoryID);
			if(pruneEmptyCategories(rootCategory)) {
				continue;
			}
			else {
				rootCategoriesDTO.add(rootCategory);
			}
		}
		
	}

	/**
	 * True when at least one viewlet item is attached directly to this category.
	 */
	private static boolean hasViewletItems(ViewletCategoryDTO categoryDTO) {
		if(categoryDTO.getViewletItems().size() > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * True when at least one child category is attached directly to this category.
	 */
	private static boolean hasViewletCategories(ViewletCategoryDTO categoryDTO) {
		if(categoryDTO.getViewletCategories().size() > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns true when the category should be removed. Children are pruned depth first and
	 * collected in a separate list before removal, so the list being iterated is not modified
	 * during the loop. Example: A has only child B, and B has no items or children, so B is
	 * removed; A then has neither items nor children and returns true as well.
	 */
	private static boolean pruneEmptyCategories(ViewletCategoryDTO categoryDTO) {
		if(!hasViewletCategories(categoryDTO) && !hasViewletItems(categoryDTO)) {
			return true;
		}
		List categories = categoryDTO.getViewletCategories();
		Iterator categoryIterator = categories.iterator();
		ArrayList categoryRemoveList = new ArrayList();
		while(categoryIterator.hasNext()) {
			ViewletCategoryDTO currentCategory = (ViewletCategoryDTO)categoryIterator.next();
			if(pruneEmptyCategories(currentCategory)) {
				categoryRemoveList.add(currentCategory);
			}
		}
		Iterator removeListIterator = categoryRemoveList.iterator();
		while(removeListIterator.hasNext()) {
			ViewletCategoryDTO currentCategory = (ViewletCategoryDTO) removeListIterator.next();
			categories.remove(currentCategory);
		}
		
		if(hasViewletItems(categoryDTO)) {
			return false;
		}
		else if(!hasViewletCategories(categoryDTO)) {
			return true;
		}
		else {
			return false;
		}
		
	}

	/**
	 * Attaches each category's viewlet list to its DTO. An id with no DTO goes to Other; only ids
	 * other than the Other id itself are logged as undefined.
	 */
	private static void bindDTOViewletsToCategories(HashMap viewletMap, HashMap resultCategoryMap, HashSet rootCategoriesSet) {
		Set categories = viewletMap.keySet();
		Iterator categoryIterator = categories.iterator();
		while(categoryIterator.hasNext()) {
			String categoryID = (String) categoryIterator.next();
			ArrayList viewlets = (ArrayList) viewletMap.get(categoryID);
			ViewletCategoryDTO category = (ViewletCategoryDTO) resultCategoryMap.get(categoryID);
			if (CATEGORY_ID_OTHER.equals(categoryID) && category == null) {
				category = getViewletCategoryOther(resultCategoryMap, rootCategoriesSet);
			} else if (category == null) {
				logUndefinedCategory(categoryID);
				category = getViewletCategoryOther(resultCategoryMap, rootCategoriesSet);
			}
			bindDTOViewletToCategory(viewlets, category);
		}
	}

	/**
	 * Returns the contributed Other category when one exists; otherwise creates it with a
	 * localised name, stores it in the map and makes it a root so it is shown.
	 */
	private static ViewletCategoryDTO getViewletCategoryOther(HashMap resultCategoryMap, HashSet rootCategoriesSet) {
		ViewletCategoryDTO category = (ViewletCategoryDTO) resultCategoryMap.get(CATEGORY_ID_OTHER);
		if (category == null) {
			category = DtoFactory.eINSTANCE.createViewletCategoryDTO();
		    category.setName(Messages.getClientString("ViewletRegistry.category.other")); //$NON-NLS-1$
			resultCategoryMap.put(CATEGORY_ID_OTHER, category);
			
			//add to list that produces root list
			rootCategoriesSet.add(CATEGORY_ID_OTHER);
		}
		return category;
	}

	/**
	 * Appends the items in their contribution order after any items already attached to the
	 * category.
	 */
	private static void bindDTOViewletToCategory(ArrayList viewlets, ViewletCategoryDTO category) {
		List viewletDTOItems = category.getViewletItems();
		Iterator iterator = viewlets.iterator();
		while(iterator.hasNext()) {
			ViewletItemDTO viewletItem = (ViewletItemDTO) iterator.next();
			viewletDTOItems.add(viewletItem);
		}
	}

	/**
	 * Attaches child categories under their parent DTO; when the parent id was never defined, the
	 * children go under Other and the undefined id is logged. Such children are not roots, so they
	 * appear only under Other.
	 */
	private static void bindDTOCategoriesToCategories(HashMap parentCategoryMap, HashMap resultCategoryMap, HashSet rootCategoriesSet) {
		Set parentCategories = parentCategoryMap.keySet();
		Iterator parentCategoryIterator = parentCategories.iterator();
		while(parentCategoryIterator.hasNext()) {
			String parentCategoryID = (String) parentCategoryIterator.next();
			ArrayList categoryIDs = (ArrayList) parentCategoryMap.get(parentCategoryID);
			ViewletCategoryDTO category = (ViewletCategoryDTO) resultCategoryMap.get(parentCategoryID);
			if (CATEGORY_ID_OTHER.equals(parentCategoryID) && category == null) {
				category = getViewletCategoryOther(resultCategoryMap, rootCategoriesSet);
			} else if (category == null) {
				logUndefinedCategory(parentCategoryID);
				category = getViewletCategoryOther(resultCategoryMap, rootCategoriesSet);
			}
			List categoriesDTO = category.getViewletCategories();
			bindDTOViewletToCategory(categoryIDs, resultCategoryMap, categoriesDTO);
		}
	}

	/**
	 * Adds the DTO for each child id in the order the ids were recorded by
	 * addViewletCategoryIDToParent.
	 */
	private static void bindDTOViewletToCategory(ArrayList categoryIDs, HashMap categoryMap, List categoriesDTO) {
		Iterator iterator = categoryIDs.iterator();
		while(iterator.hasNext()) {
			String currentCategoryID = (String) iterator.next();
			ViewletCategoryDTO category = (ViewletCategoryDTO) categoryMap.get(currentCategoryID);
			categoriesDTO.add(category);
		}
		
	}

	/**
	 * Builds an item only for an entry with a viewlet-id whose definition exists and whose filter
	 * accepts it. isViewletFiltered returns true for unknown definitions, so those are dropped
	 * before any DTO is created. A missing entry title falls back to the definition's title.
	 */
	private static void createViewletItem(IConfigurationElement currentElement, HashMap viewletMap, HashMap/*<String, IConfigurationElement>*/ viewletDefMap, IProcessArea processArea, IServiceProvider serviceProvider) {
        String viewletDefId = getViewletAttribute(currentElement, ELEMENT_NAME_VIEWLET, ATTRIBUTE_VIEWLET_ID);
        if (viewletDefId == null) return;
        if (isViewletFiltered(currentElement, null, viewletDefId, viewletDefMap, processArea, serviceProvider)) return;

		ViewletItemDTO viewlet = DtoFactory.eINSTANCE.createViewletItemDTO();
		viewlet.setViewletDefId(viewletDefId);
        String name = getViewletAttribute(currentElement, ELEMENT_NAME_VIEWLET, ATTRIBUTE_TITLE);
        if (name == null) {
        	IConfigurationElement viewletDefElement = (IConfigurationElement) viewletDefMap.get(viewletDefId);
        	if (viewletDefElement == null) return;
        	name = getViewletAttribute(viewletDefElement, ELEMENT_NAME_VIEWLET_DEF, ATTRIBUTE_TITLE);
        }
		viewlet.setName(name);
		// May be null or empty; addViewletToCategoryID then files the item under Other.
		String categoryID = currentElement.getAttribute(ATTRIBUTE_CATEGORY);
		setViewletItemChildren(viewlet, currentElement);
		setViewletItemIcon(currentElement, viewletDefMap, viewlet, viewletDefId);
		setViewletItemTrim(currentElement, viewletDefMap, viewlet, viewletDefId);
		boolean isShowBackground = Boolean.parseBoolean(currentElement.getAttribute(ATTRIBUTE_BACKGROUND));
		viewlet.setShowBackground(isShowBackground);
		setViewletItemPreview(viewlet, currentElement);
		setViewletItemAppliesTo(viewletDefMap, viewlet, viewletDefId);
		addViewletToCategoryID(viewletMap, viewlet, categoryID);
	}

    /**
     * Returns true when the entry must be hidden. A definition's filter is resolved lazily on
     * first use and cached by definition id for every later call, in every locale and process
     * area. If instantiation throws CoreException or yields something that is not an
     * IViewletFilter, the entry is shown and nothing is cached, so the next call tries again.
     */
    private static boolean isViewletFiltered(IConfigurationElement viewletEntryElement, IProcessConfigurationElement viewletProcessEntryElement, String viewletDefId, HashMap/*<String, IConfigurationElement>*/ viewletDefMap, IProcessArea processArea, IServiceProvider serviceProvider) {
    	IConfigurationElement viewletDefElement = (IConfigurationElement) viewletDefMap.get(viewletDefId);
    	if (viewletDefElement == null) return true;
    	
    	//compute lazily and cache for use across locales
    	//note: assumes that there is only one IConfigurationElement with a ELEMENT_NAME_FILTER element per viewlet definition
    	if(fViewletFiltersByDefID.containsKey(viewletDefId)) {
    		
    		// A cached null means the definition has no filter child, so the entry is always
    		// shown.
    		IViewletFilter filter = (IViewletFilter) fViewletFiltersByDefID.get(viewletDefId);
	    	if (filter == null) return false;
	    	return filterViewletByElement(viewletEntryElement, viewletProcessEntryElement, processArea, serviceProvider,
	    			filter);
    	}
	    IConfigurationElement[] elements = viewletDefElement.getChildren();
	    for(int i = 0; i < elements.length; i++) {
	    	IConfigurationElement currentElement = elements[i];
	    	String elementName = currentElement.getName();
	    	if(elementName.equals(ELEMENT_NAME_FILTER)) {
	    		String className = currentElement.getAttribute(ATTRIBUTE_CLASS);
	    		IViewletFilter filter = null;
	    		// An instance already created for this class name is reused, even when it was
	    		// first created for another definition.
	    		if(fViewletFiltersByClassName.containsKey(className)) {
	    			filter = (IViewletFilter) fViewletFiltersByClassName.get(className);
	    		}
	    		else {
		    		Object filterObject = null;
					try {
						filterObject = currentElement.createExecutableExtension(ATTRIBUTE_CLASS);
					} catch (CoreException e) {
						return false;
					}
					if(filterObject instanceof IViewletFilter) {
						filter = (IViewletFilter) filterObject;
			    		fViewletFiltersByClassName.put(className, filter);
		    		}
					else {
						return false;
					}
	    		}
				// Cached only after a usable filter is found; later entries of this definition
				// skip the child scan.
				fViewletFiltersByDefID.put(viewletDefId, filter);
				return filterViewletByElement(viewletEntryElement, viewletProcessEntryElement, processArea,
						serviceProvider, filter);
	    	}
	    }
		//no filter
		fViewletFiltersByDefID.put(viewletDefId, null);
		return false;
	}

	/**
	 * Turns the filter's accept answer into a "filtered" flag: accepted means false, rejected
	 * means true. If neither element is given, the entry counts as filtered.
	 */
	private static boolean filterViewletByElement(
			IConfigurationElement viewletEntryElement,
			IProcessConfigurationElement viewletProcessEntryElement,
			IProcessArea processArea, IServiceProvider serviceProvider,
			IViewletFilter filter) {
		if(viewletEntryElement != null) {
			if(filter.accept(viewletEntryElement, processArea, serviceProvider)) {
				return false;
			}
			else {
				return true;
			}
		}
		else if (viewletProcessEntryElement != null) {
			if(filter.accept(viewletProcessEntryElement, processArea, serviceProvider)) {
				return false;
			}
			else {
				return true;
			}
		}
		else {
			return true;
		}
	}

	/**
	 * Copies the definition's applies-to text as written, without the upper-casing and hyphen
	 * replacement used in getViewletDefinitions; nothing is set when the definition is missing.
	 */
	private static void setViewletItemAppliesTo(HashMap/*<String, IConfigurationElement>*/ viewletDefMap, ViewletItemDTO viewlet, String viewletDefId) {
		IConfigurationElement viewletDefElement = (IConfigurationElement) viewletDefMap.get(viewletDefId);
		if (viewletDefElement == null) return;
		String rawApplicability = getViewletAttribute(viewletDefElement, ELEMENT_NAME_VIEWLET_DEF, ATTRIBUTE_APPLIES_TO);
		viewlet.setAppliesTo(rawApplicability);
	}

	/**
	 * The entry's own icon wins; otherwise the definition's icon is used. The first "resources" in
	 * the path is replaced by the namespace of whichever element supplied it, so
	 * "resources/img/a.gif" in namespace "p" becomes "p/img/a.gif"; a path without "resources" is
	 * kept unchanged.
	 */
	private static void setViewletItemIcon(IConfigurationElement currentElement, HashMap/*<String, IConfigurationElement>*/ viewletDefMap, ViewletItemDTO viewlet,
			String viewletDefId) {
		IConfigurationElement targetElement = currentElement;
		String icon = getViewletAttribute(currentElement, ELEMENT_NAME_VIEWLET, ATTRIBUTE_ICON);
		if(icon == null) {
			IConfigurationElement viewletDefElement = (IConfigurationElement) viewletDefMap.get(viewletDefId);
			// With no definition the item's icon is left untouched and nothing is set.
			if (viewletDefElement == null) return;
			icon = getViewletAttribute(viewletDefElement, ELEMENT_NAME_VIEWLET_DEF, ATTRIBUTE_ICON);
			targetElement = viewletDefElement;
		}
		String iconImagePath = null;
		if (icon != null) {
			String pluginID = targetElement.getDeclaringExtension().getNamespaceIdentifier();
			iconImagePath = icon.replaceFirst("resources", pluginID); //$NON-NLS-1$
		}
		viewlet.setIcon(iconImagePath);
	}

	/**
	 * The preview path is rewritten like the icon, always using the namespace of the entry itself,
	 * since previews have no definition fallback.
	 */
	private static void setViewletItemPreview(ViewletItemDTO viewlet, IConfigurationElement viewletElement) {
		String preview = getViewletAttribute(viewletElement, ELEMENT_NAME_VIEWLET, ATTRIBUTE_PREVIEW);
		String previewImagePath = null;
		if (preview != null) {
			String pluginID = viewletElement.getDeclaringExtension().getNamespaceIdentifier();
			previewImagePath = preview.replaceFirst("resources", pluginID); //$NON-NLS-1$
		}
		viewlet.setPreview(previewImagePath);
	}

	/**
	 * Process configuration counterpart of the extension version; it passes the process element to
	 * the filter, and the differing order of the setter calls has no effect since each setter
	 * writes a separate field.
	 */
	private static void createViewletItem(IProcessConfigurationElement currentElement, HashMap/*<String, ArrayList<ViewletItemDTO>>*/ viewletMap, HashMap/*<String, IConfigurationElement>*/ viewletDefMap, IProcessArea processArea, IServiceProvider serviceProvider) {
        String viewletDefId = getViewletAttribute(currentElement, ELEMENT_NAME_VIEWLET, ATTRIBUTE_VIEWLET_ID);
        if (viewletDefId == null) return;
        if (isViewletFiltered(null, currentElement, viewletDefId, viewletDefMap, processArea, serviceProvider)) return;
		ViewletItemDTO viewlet = DtoFactory.eINSTANCE.createViewletItemDTO();
		viewlet.setViewletDefId(viewletDefId);
        String name = getViewletAttribute(currentElement, ELEMENT_NAME_VIEWLET, ATTRIBUTE_TITLE);
        if (name == null) {
        	IConfigurationElement viewletDefElement = (IConfigurationElement) viewletDefMap.get(viewletDefId);
        	if (viewletDefElement == null) return;
        	name = getViewletAttribute(viewletDefElement, ELEMENT_NAME_VIEWLET_DEF, ATTRIBUTE_TITLE);
        }
		viewlet.setName(name);
		String categoryID = currentElement.getAttribute(ATTRIBUTE_CATEGORY);
		setViewletItemChildren(viewlet, currentElement);
		setViewletItemIcon(currentElement, viewletDefMap, viewlet, viewletDefId);
		setViewletItemPreview(viewlet, currentElement);
		setViewletItemAppliesTo(viewletDefMap, viewlet, viewletDefId);
		setViewletItemTrim(currentElement, viewletDefMap, viewlet, viewletDefId);
		boolean isShowBackground = Boolean.parseBoolean(currentElement.getAttribute(ATTRIBUTE_BACKGROUND));
		viewlet.setShowBackground(isShowBackground);
		addViewletToCategoryID(viewletMap, viewlet, categoryID);
	}

	/**
	 * An icon given on the process entry is stored exactly as written; only the definition
	 * fallback gets the "resources" to namespace rewrite.
	 */
	private static void setViewletItemIcon(IProcessConfigurationElement currentElement, HashMap/*<String, IConfigurationElement>*/ viewletDefMap, ViewletItemDTO viewlet,
			String viewletDefId) {
		String icon = getViewletAttribute(currentElement, ELEMENT_NAME_VIEWLET, ATTRIBUTE_ICON);
		if(icon == null) {
			IConfigurationElement viewletDefElement = (IConfigurationElement) viewletDefMap.get(viewletDefId);
			if (viewletDefElement == null) return;
			icon = getViewletAttribute(viewletDefElement, ELEMENT_NAME_VIEWLET_DEF, ATTRIBUTE_ICON);
			String iconImagePath = null;
			if (icon != null) {
				String pluginID = viewletDefElement.getDeclaringExtension().getNamespaceIdentifier();
				iconImagePath = icon.replaceFirst("resources", pluginID); //$NON-NLS-1$
			}
			viewlet.setIcon(iconImagePath);
			
		}
		else {
			viewlet.setIcon(icon);
		}

	}

	/**
	 * The entry's trim wins, else the definition's; the name is upper-cased for the enum lookup
	 * and the literal's value is stored. With no definition, or no trim in either place, the trim
	 * stays unset.
	 */
	private static void setViewletItemTrim(IProcessConfigurationElement currentElement, HashMap/*<String, IConfigurationElement>*/ viewletDefMap, ViewletItemDTO viewlet,
			String viewletDefId) {
		String trim = getViewletAttribute(currentElement, ELEMENT_NAME_VIEWLET, ATTRIBUTE_TRIM);
		if(trim == null) {
			IConfigurationElement viewletDefElement = (IConfigurationElement) viewletDefMap.get(viewletDefId);
			if (viewletDefElement == null) return;
			trim = getViewletAttribute(viewletDefElement, ELEMENT_NAME_VIEWLET_DEF, ATTRIBUTE_TRIM);
		}
		if(trim != null) {
			viewlet.setTrim(TrimNameDTO.getByName(trim.toUpperCase()).getValue());
		}

	}

	/**
	 * Extension counterpart with the same fallback and upper-casing rules as the process version
	 * above.
	 */
	private static void setViewletItemTrim(IConfigurationElement currentElement, HashMap/*<String, IConfigurationElement>*/ viewletDefMap, ViewletItemDTO viewlet,
			String viewletDefId) {
		String trim = getViewletAttribute(currentElement, ELEMENT_NAME_VIEWLET, ATTRIBUTE_TRIM);
		if(trim == null) {
			IConfigurationElement viewletDefElement = (IConfigurationElement) viewletDefMap.get(viewletDefId);
			if (viewletDefElement == null) return;
			trim = getViewletAttribute(viewletDefElement, ELEMENT_NAME_VIEWLET_DEF, ATTRIBUTE_TRIM);
		}
		if(trim != null) {
			viewlet.setTrim(TrimNameDTO.getByName(trim.toUpperCase()).getValue());
		}

	}

	/**
	 * The process preview is stored as written, without the namespace rewrite applied to extension
	 * previews.
	 */
	private static void setViewletItemPreview(ViewletItemDTO viewlet, IProcessConfigurationElement viewletElement) {
		String preview = getViewletAttribute(viewletElement, ELEMENT_NAME_VIEWLET, ATTRIBUTE_PREVIEW);
		viewlet.setPreview(preview);
	}

	/**
	 * Each description child sets the description, so when several exist the last one wins; a
	 * blank description becomes "undef". Each preference child adds a PreferenceDTO with its id
	 * and value as written, null values included. A missing description is set to "undef" at the
	 * end.
	 */
	private static void setViewletItemChildren(ViewletItemDTO viewlet, IConfigurationElement viewletElement) {
		IConfigurationElement[] elements = viewletElement.getChildren();
		for(int i = 0; i < elements.length; i++) {
			IConfigurationElement currentElement = elements[i];
			String elementName = currentElement.getName();
			if(elementName.equals(ELEMENT_NAME_DESCRIPTION)) {
				String description = ExtensionMessages.getValue(currentElement);
				if (description.trim().length() == 0) {
					viewlet.setDescription(UNDEFINED_VALUE);
				} else {
					viewlet.setDescription(description);
				}
			}
			if(elementName.equals(ELEMENT_NAME_PREFERENCE)) {
				PreferenceDTO preference = DtoFactory.eINSTANCE.createPreferenceDTO();
				preference.setId(currentElement.getAttribute(ATTRIBUTE_ID));
				preference.setValue(currentElement.getAttribute(ATTRIBUTE_VALUE));
				viewlet.getPreferences().add(preference);
			}
		}
		if (viewlet.getDescription() == null) {
			viewlet.setDescription(UNDEFINED_VALUE);
		}
	}

	/**
	 * Same rules as the extension version, but reads the description from the raw character data
	 * of the process element.
	 */
	private static void setViewletItemChildren(ViewletItemDTO viewlet, IProcessConfigurationElement viewletElement) {
		IProcessConfigurationElement[] elements = viewletElement.getChildren();
		for(int i = 0; i < elements.length; i++) {
			IProcessConfigurationElement currentElement = elements[i];
			String elementName = currentElement.getName();
			if(elementName.equals(ELEMENT_NAME_DESCRIPTION)) {
				String description = getValue(currentElement); // TODO: not translated
				if (description.trim().length() == 0) {
					viewlet.setDescription(UNDEFINED_VALUE);
				} else {
					viewlet.setDescription(description);
				}
			}
			if(elementName.equals(ELEMENT_NAME_PREFERENCE)) {
				PreferenceDTO preference = DtoFactory.eINSTANCE.createPreferenceDTO();
				preference.setId(currentElement.getAttribute(ATTRIBUTE_ID));
				preference.setValue(currentElement.getAttribute(ATTRIBUTE_VALUE));
				viewlet.getPreferences().add(preference);
			}
		}
		if (viewlet.getDescription() == null) {
			viewlet.setDescription(UNDEFINED_VALUE);
		}
	}

	/**
	 * A null or empty category id files the item under Other. Items for one category are kept in a
	 * list in the order they were created, across all three passes.
	 */
	private static void addViewletToCategoryID(HashMap/*<String, ArrayList<ViewletItemDTO>>*/ viewletMap, ViewletItemDTO viewlet, String categoryID) {
		if (categoryID == null || categoryID.length() == 0) {
			categoryID = CATEGORY_ID_OTHER;
		}
		if(viewletMap.containsKey(categoryID)) {
			ArrayList viewlets = (ArrayList) viewletMap.get(categoryID);
			viewlets.add(viewlet);
		}
		else {
			ArrayList viewlets = new ArrayList();
			viewlets.add(viewlet);
			viewletMap.put(categoryID, viewlets);
		}
	}

    /* (non-javadoc)
     * Returns the attribute value, logging an error message if it is missing in the viewlet element
     */
	private static String getViewletAttribute(IConfigurationElement currentElement, String elementName, String attributeName) {
        // Translated through ExtensionMessages; an empty value is treated like a missing one, and
        // both are logged with the contributing namespace before returning null.
        String value = ExtensionMessages.getAttribute(attributeName, currentElement);
        if (value == null || value.length() == 0) {
            logMissingAttribute(elementName, attributeName, currentElement.getDeclaringExtension().getNamespaceIdentifier());
            return null;
        } else {
        	return value;
        }
	}

	/**
	 * Read raw from the process element, with no translation; missing or empty values are logged
	 * with "process configuration" as their source.
	 */
	private static String getViewletAttribute(IProcessConfigurationElement currentElement, String elementName, String attributeName) {
        String value = currentElement.getAttribute(attributeName);
        if (value == null || value.length() == 0) {
            logMissingAttribute(elementName, attributeName, "process configuration"); //$NON-NLS-1$
            return null;
        } else {
        	return value;
        }
	}

    /**
     * Extracts Viewlet objects from viewlet contributions to viewlets extension point.
     * @return Viewlet objects
     */
    public static Viewlet[] createAllViewlets() {
        // Builds one Viewlet for each viewlet-entry element, each with a new UUID, blue trim and
        // no background. An entry lacking a title or viewlet-id is logged and skipped. A missing
        // icon falls back to the definition's icon, which already carries the contributor prefix.
        // A preference lacking id or value is logged and left out while the viewlet itself is
        // kept.
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXTENSION_POINT_VIEWLETS);
        Map/*<String,ViewletDefinitionDTO>*/ definitionsById = getViewletDefinitionsById();
        List/*<Viewlet>*/ viewlets = new ArrayList();
        for(int i = 0; i < elements.length; i++) {
            if(!ELEMENT_NAME_VIEWLET.equals(elements[i].getName()))
                continue;
            String name = ExtensionMessages.getAttribute(ATTRIBUTE_TITLE, elements[i]);
            String viewletDefId = elements[i].getAttribute(ATTRIBUTE_VIEWLET_ID);
            if(name == null) {
                logMissingAttribute("viewlet", "name", //$NON-NLS-1$ //$NON-NLS-2$
                        elements[i].getDeclaringExtension().getNamespaceIdentifier());
            } else if (viewletDefId == null) {
                logMissingAttribute("viewlet", "viewlet-id", //$NON-NLS-1$ //$NON-NLS-2$
                        elements[i].getDeclaringExtension().getNamespaceIdentifier());
            } else {
                String icon = elements[i].getAttribute(ATTRIBUTE_ICON);
                if (icon == null) {
                   icon = ((ViewletDefinitionDTO)definitionsById.get(viewletDefId)).getIcon();
                }
                List/*<Preference>*/ preferences = new ArrayList();
                IConfigurationElement[] preferenceElements = elements[i].getChildren(ELEMENT_NAME_PREFERENCE);
                for(int j = 0; j < preferenceElements.length; j++) {
                    String id = preferenceElements[j].getAttribute(ATTRIBUTE_ID);
                    String value = preferenceElements[j].getAttribute(ATTRIBUTE_VALUE);
                    if(id == null) {
                        logMissingAttribute("viewlet", "id", //$NON-NLS-1$ //$NON-NLS-2$ 
                                elements[i].getDeclaringExtension().getNamespaceIdentifier());
                    } else if(value == null) {
                        logMissingAttribute("viewlet", "value", //$NON-NLS-1$ //$NON-NLS-2$ 
                                elements[i].getDeclaringExtension().getNamespaceIdentifier());
                    } else {
                        Preference preference = DashboardFactory.eINSTANCE.createPreference();
                        preference.setId(id);
                        preference.setValue(value);
                        preferences.add(preference);
                    }
                }
                // Every viewlet created here gets blue trim and background off, whatever the entry
                // or definition specifies.
                Viewlet viewlet = createViewlet(name, viewletDefId, icon, TrimNameDTO.BLUE_LITERAL, false, preferences);
                viewlets.add(viewlet);
            }
        }
        return (Viewlet[]) viewlets.toArray(new Viewlet[viewlets.size()]);
    }

	/**
	 * The template's id attribute is the definition id. Title, icon and trim fall back to that
	 * definition when the template omits them, and a template trim name is upper-cased before
	 * lookup. Preference values go through variable substitution but ids do not. Background is
	 * true only for "true" in any case. A memento is built only when exactly one memento child
	 * exists; zero or several leave it unset.
	 */
	public static Viewlet createTemplateViewlet(Map<String, ViewletDefinitionDTO> definitionsById, IConfigurationElement templateViewlet, Dictionary variables) {
        String title = ExtensionMessages.getAttribute(ATTRIBUTE_TITLE, templateViewlet);
        String viewletDefId = templateViewlet.getAttribute(ATTRIBUTE_ID);
        if (title == null) {
           title = ((ViewletDefinitionDTO)definitionsById.get(viewletDefId)).getName();
        }
        String icon = templateViewlet.getAttribute(ATTRIBUTE_ICON);
        if (icon == null) {
           icon = ((ViewletDefinitionDTO)definitionsById.get(viewletDefId)).getIcon();
        }
		TrimNameDTO trim = null;
		String trimName = templateViewlet.getAttribute(ATTRIBUTE_TRIM);
		if (trimName == null) {
			trim = ((ViewletDefinitionDTO) definitionsById.get(viewletDefId)).getTrim();
		} else {
			trim = TrimNameDTO.getByName(trimName.toUpperCase());
		}
        List/*<Preference>*/ preferences = new ArrayList();
        IConfigurationElement[] preferenceElements = templateViewlet.getChildren(ELEMENT_NAME_PREFERENCE);
        for(int i = 0; i < preferenceElements.length; i++) {
        	String id = preferenceElements[i].getAttribute(ATTRIBUTE_ID);
            String value = preferenceElements[i].getAttribute(ATTRIBUTE_VALUE);
            value = resolveStringWithVariables(value, variables);
        	Preference preference = DashboardFactory.eINSTANCE.createPreference();
        	preference.setId(id);
        	preference.setValue(value);
        	preferences.add(preference);
        }
        String bg = templateViewlet.getAttribute(ATTRIBUTE_BACKGROUND);
        boolean background = bg != null && "true".equalsIgnoreCase(bg); //$NON-NLS-1$
        Viewlet viewlet = createViewlet(title, viewletDefId, icon, trim, background, preferences);
        IConfigurationElement[] memento = templateViewlet.getChildren("memento"); //$NON-NLS-1$
        if (memento.length == 1) {
        	viewlet.setMemento(createJSONFromTemplateMemento(memento[0], variables));
        }
        return viewlet;
	}

	/**
	 * Process configuration counterpart: the title is read raw without translation, and children
	 * are found through getChildren, with the same fallbacks, substitution and memento rules.
	 */
	public static Viewlet createTemplateViewlet(Map<String, ViewletDefinitionDTO> definitionsById, IProcessConfigurationElement templateViewlet, Dictionary variables) {
        String title = templateViewlet.getAttribute(ATTRIBUTE_TITLE);
        String viewletDefId = templateViewlet.getAttribute(ATTRIBUTE_ID);
        if (title == null) {
           title = ((ViewletDefinitionDTO)definitionsById.get(viewletDefId)).getName();
        }
        String icon = templateViewlet.getAttribute(ATTRIBUTE_ICON);
        if (icon == null) {
           icon = ((ViewletDefinitionDTO)definitionsById.get(viewletDefId)).getIcon();
        }
		TrimNameDTO trim = null;
		String trimName = templateViewlet.getAttribute(ATTRIBUTE_TRIM);
		if (trimName == null) {
			trim = ((ViewletDefinitionDTO) definitionsById.get(viewletDefId)).getTrim();
		} else {
			trim = TrimNameDTO.getByName(trimName.toUpperCase());
		}
        List/*<Preference>*/ preferences = new ArrayList();
        IProcessConfigurationElement[] preferenceElements = getChildren(templateViewlet, ELEMENT_NAME_PREFERENCE);            
        for(int i = 0; i < preferenceElements.length; i++) {
        	String id = preferenceElements[i].getAttribute(ATTRIBUTE_ID);
            String value = preferenceElements[i].getAttribute(ATTRIBUTE_VALUE);
            value = resolveStringWithVariables(value, variables);
        	Preference entry = DashboardFactory.eINSTANCE.createPreference();
        	entry.setId(id);
        	entry.setValue(value);
        	preferences.add(entry);
        }
        String bg = templateViewlet.getAttribute(ATTRIBUTE_BACKGROUND);
        boolean background = bg != null && "true".equalsIgnoreCase(bg); //$NON-NLS-1$
        Viewlet viewlet = createViewlet(title, viewletDefId, icon, trim, background, preferences);
        IProcessConfigurationElement[] memento = getChildren(templateViewlet, "memento"); //$NON-NLS-1$            
        if (memento.length == 1) {
        	viewlet.setMemento(createJSONFromTemplateMemento(memento[0], variables));
        }
        return viewlet;
	}

	/**
	 * Replace variables in the raw string with values specified in the variables
	 * dictionary. Variables are specified in the format, ${VARIABLE_NAME}
	 */
	public static String resolveStringWithVariables(String rawString, Dictionary variables) {
		// No "${" anywhere means nothing to substitute, so the same string is returned without
		// scanning.
		if (rawString.indexOf("${") == -1) { //$NON-NLS-1$
			return rawString;
		}
		// sbuf gathers the output and vbuf the name of the variable being read. Example with X
		// mapped to "1": "a${X}b" gives "a1b"; an unknown name is written back as "${Y}". An
		// unterminated "${abc" at the end is dropped, so "a${abc" gives "a". A "${" inside a name
		// just skips those two characters, so "${a${b}" looks up "ab".
		StringBuffer sbuf = new StringBuffer();
		StringBuffer vbuf = new StringBuffer();
		boolean variable = false;
		for (int i=0;i<rawString.length();i++) {
			char c = rawString.charAt(i);
			char nextChar;
			// Checked before the variable branch, so "${" always starts or restarts a name; a '$'
			// not followed by '{' is copied as an ordinary character.
			if (c == '$' && i < rawString.length()-1 && (nextChar = rawString.charAt(i+1)) == '{') {
				variable = true;
				i++;
			} else if (variable == true) {
				if (c == '}') {
					String variableName = vbuf.toString();
					// The dictionary value is cast to String, so non-string values in variables
					// cause a ClassCastException here.
					String value = (String) variables.get(variableName);
					if (value != null) {
						sbuf.append(value);
					} else {
						sbuf.append("${"); //$NON-NLS-1$
						sbuf.append(variableName);
						sbuf.append("}"); //$NON-NLS-1$
					}
					vbuf.delete(0, vbuf.length());
					variable = false;
				} else {
					vbuf.append(c);
				}
    		} else {
    			sbuf.append(c);
    		}
		}
		return sbuf.toString();
	}

	/** Returns the children of the parent element that have the given name
	 */
    public static IProcessConfigurationElement[] getChildren(IProcessConfigurationElement parent, String name) {
    	// Filters the direct children by name. When every child matches, the parent's own array is
    	// returned rather than a new one, so callers should not modify the result.
    	IProcessConfigurationElement[] rawChildren = parent.getChildren();
    	ArrayList list = new ArrayList();
    	for (int i=0;i<rawChildren.length;i++) {
    		if (rawChildren[i].getName().equals(name)) {
    			list.add(rawChildren[i]);
    		}
    	}
    	if (list.size() == rawChildren.length) {
    		return rawChildren;
    	}
    	return (IProcessConfigurationElement[]) list.toArray(new IProcessConfigurationElement[list.size()]);
    }

	/**
	 * Converts a memento element's property tree into a JSON object and returns its string form.
	 */
	private static String createJSONFromTemplateMemento(IConfigurationElement mel, Dictionary variables) {
		JSONObject json = new JSONObject();
		putJSONProperties(mel, json, variables);
		return json.toString();
	}

	private static String createJSONFromTemplateMemento(IProcessConfigurationElement mel, Dictionary variables) {
		JSONObject json = new JSONObject();
		putJSONProperties(mel, json, variables);
		return json.toString();
	}

	// IConfigurationElement version of putJSONProperties
	private static void putJSONProperties(IConfigurationElement mel, JSONObject json, Dictionary variables) {
		IConfigurationElement[] properties = mel.getChildren("property"); //$NON-NLS-1$
		for (int i=0;i<properties.length;i++) {
			IConfigurationElement property = properties[i];
			IConfigurationElement[] mementos = property.getChildren("memento"); //$NON-NLS-1$
			IConfigurationElement[] values = property.getChildren("value"); //$NON-NLS-1$
			IConfigurationElement[] childProperties = property.getChildren("property"); //$NON-NLS-1$
			String key = property.getAttribute("name"); //$NON-NLS-1$
			if (mementos.length > 0) {
				JSONArray array = new JSONArray();
				for (int j=0;j<mementos.length;j++) {
					JSONObject child = new JSONObject();
					putJSONProperties(mementos[j], child, variables);
					array.add(child);
				}
				json.put(key, array);
			} else if (values.length > 0) {
				JSONArray jsonArray = new JSONArray();
				String type = property.getAttribute("type"); //$NON-NLS-1$
				for (int j=0;j<values.length;j++) {
					Object value = ExtensionMessages.getValue(values[j]);
					jsonArray.add(castJson(type, value, variables));
				}
				json.put(key, jsonArray);
			} else if (childProperties.length > 0) {
				JSONObject child = new JSONObject();
				// properties[i] is the same element as property, so the nested object is built
				// from this property's child properties.
				putJSONProperties(properties[i], child, variables);
				json.put(key, child);
			} else {
				Object value = ExtensionMessages.getValue(property);
				String type = property.getAttribute("type"); //$NON-NLS-1$
				json.put(key, castJson(type, value, variables));
			}
		}
	}

	// IProcessConfigurationElement version of putJSONProperties
	private static void putJSONProperties(IProcessConfigurationElement mel, JSONObject json, Dictionary variables) {
		// Same precedence as the extension version, using getChildren to find children by name and
		// raw character data as text.
		IProcessConfigurationElement[] properties = getChildren(mel, "property"); //$NON-NLS-1$
		for (int i=0;i<properties.length;i++) {
			IProcessConfigurationElement property = properties[i];
			IProcessConfigurationElement[] mementos = getChildren(property, "memento"); //$NON-NLS-1$
			IProcessConfigurationElement[] values = getChildren(property, "value"); //$NON-NLS-1$
			IProcessConfigurationElement[] childProperties = getChildren(property, "property"); //$NON-NLS-1$
			String key = property.getAttribute("name"); //$NON-NLS-1$
			if (mementos.length > 0) {
				JSONArray array = new JSONArray();
				for (int j=0;j<mementos.length;j++) {
					JSONObject child = new JSONObject();
					putJSONProperties(mementos[j], child, variables);
					array.add(child);
				}
				json.put(key, array);
			} else if (values.length > 0) {
				JSONArray jsonArray = new JSONArray();
				String type = property.getAttribute("type"); //$NON-NLS-1$
				for (int j=0;j<values.length;j++) {
					Object value = getValue(values[j]);
					jsonArray.add(castJson(type, value, variables));
				}
				json.put(key, jsonArray);
			} else if (childProperties.length > 0) {
				JSONObject child = new JSONObject();
				putJSONProperties(properties[i], child, variables);
				json.put(key, child);
			} else {
				Object value = getValue(property);
				String type = property.getAttribute("type"); //$NON-NLS-1$
				json.put(key, castJson(type, value, variables));
			}
		}
	}

	/**
	 * "int", "boolean" and "double" parse the text with the wrapper constructors, so "5" with type
	 * int gives 5 and non-numeric text throws NumberFormatException; Boolean is true only for
	 * "true" in any case. Any other or null type keeps a string, and only in that case are
	 * variables substituted.
	 */
	private static Object castJson(String type, Object value, Dictionary variables) {
		if ("int".equals(type)) { //$NON-NLS-1$
			return new Integer((String) value);
		} else if ("boolean".equals(type)) { //$NON-NLS-1$
			return new Boolean((String) value);
		} else if ("double".equals(type)) { //$NON-NLS-1$
			return new Double((String) value);
		}
		return resolveStringWithVariables((String) value, variables);
	}

	/**
	 * Character data is read through the concrete ProcessConfigurationElement class, so any other
	 * implementation of the interface fails the cast.
	 */
	private static String getValue(IProcessConfigurationElement element) {
		return ((ProcessConfigurationElement) element).getCharacterData();
	}

	/**
	 * Each call generates a new UUID, so creating the same template twice yields two distinct
	 * viewlet ids. The preferences are appended to the viewlet's list, and a null trim leaves the
	 * viewlet trim at its default.
	 */
	private static Viewlet createViewlet(String title, String definitionId, String icon, TrimNameDTO trim, boolean background, Collection/*<Preference>*/ preferences) {
	    Viewlet viewlet = DashboardFactory.eINSTANCE.createViewlet();
	    viewlet.setId(UUID.generate().getUuidValue());
	    viewlet.setTitle(title);
	    viewlet.setDefinitionId(definitionId);
	    viewlet.setIcon(icon);
	    viewlet.setShowBackground(background);
	    viewlet.getPreferences().addAll(preferences);
		if (trim != null) {
			viewlet.setViewletTrim(trim.getValue());
		}
	    return viewlet;
	}
    /**
     * Log error about missing attribute in viewlet element
     */
    private static void logMissingAttribute(String element, String attribute, String declaringPluginId) {
        // The message names the viewlets extension point and ends with "skipping", since callers
        // drop the element after logging.
        String msg = "Missing required attribute '" + attribute + //$NON-NLS-1$
            "' in element '" + element + //$NON-NLS-1$
            "' for extension point '" + EXTENSION_POINT_VIEWLETS + //$NON-NLS-1$
            "' (contributed from plug-in '" + declaringPluginId + "'); skipping"; //$NON-NLS-1$ //$NON-NLS-2$
        Logger.logError(msg, null);
    }
    
	/**
	 * Log error about a category ID not being defined in the extension point
	 * but being declared by a viewlet.
	 */
	private static void logUndefinedCategory(String categoryID) {
		// Logged once per missing id each time the hierarchy is rebuilt; the viewlets it refers to
		// are filed under Other.
		String msg = "Category ID, \'" + categoryID + //$NON-NLS-1$
			"\', referenced by viewlet but not defined in extension point, \'" +  //$NON-NLS-1$ 
			EXTENSION_POINT_VIEWLETS + "\'."; //$NON-NLS-1$
		Logger.logError(msg, null);
	}
	
	
	/**
	 * Pairs a built hierarchy with the process state id it was built from; getViewletHierarchyDTO
	 * compares that id to decide whether the cached hierarchy is still usable.
	 */
	private static class CacheEntry {
		public CacheEntry(Object data, String stateId) {
			this.data=data;
			this.stateId=stateId;
		}
		public Object getData(){
			return data;
		}
		public String getStateId() {
			return stateId;
		}
		public Object data;
		public String stateId;
	}
}
