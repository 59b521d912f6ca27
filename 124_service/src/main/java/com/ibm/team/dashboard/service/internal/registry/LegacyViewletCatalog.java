/*
 * Builds a widget catalog from the viewlet extension point and loads it lazily, on the first call
 * to getEntries, getCategoriesById or a definition lookup. loadRegistry sorts the contributed
 * elements into a category map, a definition map and a list of viewlet-entry elements. It then
 * wraps each kept entry in a ViewletCatalogEntry, which pairs the entry with the definition named
 * by its viewlet-id. Title and image getters read the entry first and fall back to that
 * definition. Image and widget URLs are built against rootUrl at call time, so setUrlRoot affects
 * later calls. ProcessCatalogEntry uses the same lookup but numbers its ids from a counter held by
 * the catalog.
 */
package com.ibm.team.dashboard.service.internal.registry;

import com.ibm.team.dashboard.service.internal.util.URLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import net.galbenia.ensemble.catalog.IWidgetCatalog;
import net.galbenia.ensemble.catalog.IWidgetCatalogEntry;
import net.galbenia.ensemble.catalog.IWidgetCatalogEntryForCm;
import net.galbenia.ensemble.catalog.Preference;
import net.galbenia.ensemble.catalog.internal.WidgetCatalogConfiguration;
import net.galbenia.ensemble.catalog.internal.registry.IStructuredElement;
import net.galbenia.ensemble.catalog.internal.registry.RegistryElementWrapper;
import net.galbenia.ensemble.catalog.internal.registry.UntranslatedExtensionRegistry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IExtensionRegistry;

public class LegacyViewletCatalog implements IWidgetCatalog, RegistryConstants {

	/**
	 * The widget type used for Viewlets
	 */
	static final String VIEWLET_WIDGET_TYPE = "com.ibm.team.dashboard.viewlet";

	/**
	 * Category elements keyed by their id attribute; getCategoriesById follows parentCategory
	 * links through this map.
	 */
	private final HashMap<String, IStructuredElement> catagories = new HashMap<String, IStructuredElement>();

	/**
	 * Viewlet, iwidget and gadget definitions share this map, keyed by id; a later element with
	 * the same id replaces the earlier one.
	 */
	private final HashMap<String, IStructuredElement> viewletDefinitions = new HashMap<String, IStructuredElement>();

	/**
	 * Null until loadRegistry runs, and registryLoaded treats non-null as loaded, so this field is
	 * both the result list and the load flag.
	 */
	private Collection<IWidgetCatalogEntry> viewletEntries = null;

	private String rootUrl;
	
	private static final Log LOG = LogFactory.getLog(LegacyViewletCatalog.class);

	public LegacyViewletCatalog() {
	}

	public LegacyViewletCatalog(String rootUrl) {
		this.rootUrl = rootUrl;
	}

	public void setUrlRoot(String rootUrl) {
		this.rootUrl = rootUrl;
	}

	private boolean registryLoaded() {
		if (viewletEntries != null) {
			return true;
		}
		return false;
	}

	private void loadRegistry() {
		if (registryLoaded()) {
			return;
		}
		IExtensionRegistry registry = UntranslatedExtensionRegistry.getInstance();
		ArrayList<IStructuredElement> structuredEntries = new ArrayList<IStructuredElement>();
		// This first pass only sorts elements, so every definition is in the map before any entry
		// looks one up, whatever order the registry returns them in. Elements with other names are
		// ignored.
		for (IStructuredElement element : RegistryElementWrapper.wrap(registry.getConfigurationElementsFor(EXTENSION_POINT_VIEWLET))) {
			if (ELEMENT_CATEGORY.equals(element.getName())) {
				addCategory(element);
			} else if (ELEMENT_VIEWLET.equals(element.getName()) || ELEMENT_IWIDGET.equals(element.getName()) || ELEMENT_GADGET.equals(element.getName())) {
				viewletDefinitions.put(element.getAttribute(ATTRIBUTE_ID), element);
			} else if (ELEMENT_VIEWLET_ENTRY.equals(element.getName())) {
				structuredEntries.add(element);
			}
		}

		// Must be set before entries are built: each ViewletCatalogEntry constructor calls
		// findViewletDefinition, which then sees a non-null list and does not start loadRegistry
		// again.
		viewletEntries = new ArrayList<IWidgetCatalogEntry>();
		for (IStructuredElement element : structuredEntries) {
			// On a Jazz Team Server, entries with non-jts="true" are left out; a missing attribute
			// gives false through Boolean.valueOf, so that entry is kept.
			if(WidgetCatalogConfiguration.isThisJazzTeamServer() && Boolean.valueOf(element.getAttribute(ATTRIBUTE_NON_JTS))) {
				continue;
			}
			viewletEntries.add(new ViewletCatalogEntry(element));
		}
	}

	public void addCategory(IStructuredElement element) {
		catagories.put(element.getAttribute(ATTRIBUTE_ID), element);
	}

	/**
	 * Returns the definition whose id equals the entry's viewlet-id, or logs a warning and returns
	 * null; the entry then falls back to its own attributes only.
	 */
	private IStructuredElement findViewletDefinition(IStructuredElement viewletEntry) {
		if (!registryLoaded()) {
			loadRegistry();
		}
		String viewletId = viewletEntry.getAttribute(ATTRIBUTE_VIEWLET_ID);
		IStructuredElement viewletDefinition = viewletDefinitions.get(viewletId);
		if (viewletDefinition != null) {
			return viewletDefinition;
		}
 		LOG.warn("Could not find a viewlet definition a the <viewlet-entry>: " + viewletId); //$NON-NLS-1$
		return null;
	}
	
	public Collection<IWidgetCatalogEntry> getEntries() {
		if (!registryLoaded()) {
			loadRegistry();
		}
		return viewletEntries;
	}

	/**
	 * Walks from the given category up through parentCategory links and returns the localized
	 * names leaf first. For example, category a with parent b, where b has no parent, yields [name
	 * of a, name of b]. The walk stops at an empty id or at an id missing from the map. A null or
	 * empty start returns an empty list without loading the registry.
	 */
	public Collection<String> getCategoriesById(String categoryId, Locale locales) {
		if (categoryId == null || categoryId.length() == 0) {
			return Collections.emptyList();
		}
		if (!registryLoaded()) {
			loadRegistry();
		}
		ArrayList<String> categories = new ArrayList<String>();
		IStructuredElement element;
		String nextCategoryId = categoryId;
		while (nextCategoryId != null) {
			if (nextCategoryId.length() == 0) {
				break;
			}
			element = catagories.get(nextCategoryId);
			if (element == null) {
				break;
			}
			categories.add(element.getAttribute(locales, ATTRIBUTE_NAME));
			nextCategoryId = element.getAttribute(ATTRIBUTE_PARENT_CATEGORY);
		}

		return categories;
	}

	/**
	 * Catalog view of one viewlet-entry element together with its resolved definition, which may
	 * be null.
	 */
	public class ViewletCatalogEntry implements IWidgetCatalogEntryForCm {

		private final IStructuredElement definition;

		private final IStructuredElement element;
		
		private Collection<Preference> preferences = null;
	
		private Collection<String> categories = null;
		
		private String description = null;

		public ViewletCatalogEntry(IStructuredElement element) {
			this.element = element;
			// Looked up once here; the result is null when no definition has the entry's
			// viewlet-id.
			this.definition = findViewletDefinition(element);
		}

		public String getType() {
			return VIEWLET_WIDGET_TYPE;
		}
		
		public String getIcon(Locale locales) { 
			return getImageUrlCascade(locales, ATTRIBUTE_ICON);
		}

		public String getThumbnail(Locale locales) { 
			return getImageUrlCascade(locales, ATTRIBUTE_THUMBNAIL);
		}

		public String getPreview(Locale locales) { 
			return getImageUrlCascade(locales, ATTRIBUTE_PREVIEW);
		}

		public String getTitle(Locale locales) { 
			return getAttributeCascade(locales, ATTRIBUTE_TITLE);
		}

		/**
		 * False when there is no definition, or when its gadgetable attribute is absent or is
		 * anything other than "true" (case ignored).
		 */
		public boolean isGadgetable() {
			if (definition == null) {
				return false;
			}
			return Boolean.parseBoolean(definition.getAttribute(ATTRIBUTE_GADGETABLE));
		}

		/**
		 * Built from the entry's viewlet-id rather than from the definition, so it yields a URL
		 * even when no definition was found.
		 */
		public String getWidgetUri() {
			return URLUtil.getViewletDefinitionURL(element.getAttribute(ATTRIBUTE_VIEWLET_ID), rootUrl);
		}

		/**
		 * Cached after the first call; the walk starts from the entry's category attribute.
		 */
		public Collection<String> getCategories(Locale locales) {
			if (categories != null) {
				return categories;
			}
			categories = getCategoriesById(element.getAttribute(ATTRIBUTE_CATEGORY), locales);
			return categories;
		}

		private String getAttribute(Locale locales, String name) {
			return element.getAttribute(locales, name);
		}

		/**
		 * The entry's value wins; otherwise the definition's value is used, or null when neither
		 * has one.
		 */
		private String getAttributeCascade(Locale locales, String name) {
			String value = element.getAttribute(locales, name);
			if (value != null) {
				return value;
			}
			if (definition != null) {
				return definition.getAttribute(locales, name);
			}
			return null;
		}

		/**
		 * Same order as getAttributeCascade, but each element builds its image URL against
		 * rootUrl.
		 */
		private String getImageUrlCascade(Locale locales, String attribute) {
			String value = element.getImageUrl(rootUrl, locales, attribute);
			if (value != null) {
				return value;
			}
			if (definition != null) {
				return definition.getImageUrl(rootUrl, locales, attribute);
			}
			return null;
		}

		/**
		 * Read from the entry only, with no fallback to the definition.
		 */
		public String getAuthor(Locale locales) {
			return getAttribute(locales, ATTRIBUTE_AUTHOR);
		}

		public String getId() {
			return element.getAttribute(ATTRIBUTE_ID);
		}

		/**
		 * Uses the text of the first description child only; when there is none, an empty string
		 * is cached instead of null.
		 */
		public String getDescription(Locale locales) {
			if (description == null) {
				IStructuredElement[] elements = element.getChildren(ELEMENT_DESCRIPTION);
			
				if (elements.length > 0) {
					description = elements[0].getValue(locales);
				} else {
					description = ""; //$NON-NLS-1$
				}
			}
			return description;
		}

		public String getSupportsCM() {
			return element.getAttribute(ATTRIBUTE_SUPPORTS_CM);
		}

		/**
		 * Builds one Preference per preference child from its id and value attributes, in child
		 * order. With no children, an empty immutable list is cached.
		 */
		public Collection<Preference> getPreferences(Locale locales) {
			if (preferences != null) {
				return preferences;
			}
			IStructuredElement[] elements = element.getChildren(ELEMENT_PREFERENCE);
			if (elements.length > 0) {
				preferences = new ArrayList<Preference>();
				for (IStructuredElement pref : elements) {
					preferences.add(new Preference(
							pref.getAttribute(locales, ATTRIBUTE_ID), 
							pref.getAttribute(locales, ATTRIBUTE_VALUE))
						);
				}
				return preferences;
			}
			preferences = Collections.emptyList();
			return preferences;
		}
	}
	
	/**
	 * Builds an entry from an element supplied by the caller rather than from the registry; its
	 * definition is still looked up by viewlet-id.
	 */
	public ViewletCatalogEntry createProcessEntry(IStructuredElement element) {
		return new ProcessCatalogEntry(element);
	}
	
	/**
	 * Shared by all ProcessCatalogEntry objects of this catalog, so their ids run 0, 1, 2 in
	 * creation order.
	 */
	private int processIdCount = 0;
	public class ProcessCatalogEntry  extends ViewletCatalogEntry {
		
		private static final String ID_PREFIX = "viewlet-process-entry:"; //$NON-NLS-1$
		private int id;
		
		public ProcessCatalogEntry(IStructuredElement element) {
			super(element);
			this.id = processIdCount++;
		}
		
		@Override
		public String getId() {
			// Gives, for example, "viewlet-process-entry:0" for the first entry, in place of the
			// element's id attribute.
			return ID_PREFIX + this.id;
		}
		
	}
	
}
