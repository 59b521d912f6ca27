/*
 * Builds a dashboard widget catalog from the "com.ibm.team.dashboard.common.viewlets" extension
 * point, reading the registry lazily on the first request for entries or categories. The first
 * pass stores categories and viewlet, iwidget or gadget definitions by id, and holds back each
 * viewlet-entry. A second pass wraps those entries in ViewletCatalogEntry objects, which look up
 * their definition and use it when the entry itself lacks an attribute or image. The root URL must
 * be set before entries are built, since entries use it to resolve widget and image URLs.
 */
package com.ibm.team.dashboard.service.internal.registry;

import com.ibm.team.dashboard.service.internal.util.URLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.galbenia.ajax.BootstrapProperties;
import net.galbenia.ensemble.catalog.IWidgetCatalog;
import net.galbenia.ensemble.catalog.IWidgetCatalogEntry;
import net.galbenia.ensemble.catalog.Preference;
import net.galbenia.ensemble.catalog.internal.registry.IStructuredElement;
import net.galbenia.ensemble.catalog.internal.registry.RegistryElementWrapper;
import net.galbenia.ensemble.catalog.internal.registry.UntranslatedExtensionRegistry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IExtensionRegistry;

public class ViewletCatalog implements IWidgetCatalog, RegistryConstants {

    static final String VIEWLET_WIDGET_TYPE = "com.ibm.team.dashboard.viewlet";

    /**
     * Keyed by category id; getCategoriesById walks this map through parentCategory links.
     */
    private final HashMap<String, IStructuredElement> catagories = new HashMap<String, IStructuredElement>();
    /**
     * Keyed by each definition's id attribute; a later definition with the same id replaces an
     * earlier one.
     */
    private final HashMap<String, IStructuredElement> viewletDefinitions = new HashMap<String, IStructuredElement>();
    // wrap each viewlet-entry in a ViewletCatalogEntry.
    private Collection<IWidgetCatalogEntry> viewletEntries = null;
    
    // root URL for resources like icon images. passed to ViewletCatalogEntry objects for use in resolving URLs for things like icon images.
    private String rootUrl;
    
    public ViewletCatalog() 
	{
		super();
	}
    
    public ViewletCatalog(String rootUrl)
    {
    	this.rootUrl = rootUrl;
    }
    
    /**
     * Must be called before any catalog entries are requested if this object is instantiated via no-arg constructor.
     */
    public void setUrlRoot(String rootUrl)
    {
    	this.rootUrl = rootUrl;
    }

    /**
     * A non-null viewletEntries serves as the only loaded flag; the two maps have no flag of their
     * own.
     */
    private boolean registryLoaded() {
        if (viewletEntries != null) return true;
        return false;
    }
    
    private static final Log LOG = LogFactory.getLog(ViewletCatalog.class);

    /**
     * Lazily parses the viewlet extension registry into categories, viewlet definitions and catalog entries.
     * Does nothing if the registry has already been loaded.
     */
    private void loadRegistry() 
    {
        if (registryLoaded()) return;

        IExtensionRegistry registry = UntranslatedExtensionRegistry.getInstance();

        // defer adding the viewlet entries
        List<IStructuredElement> structuredEntries = new ArrayList<IStructuredElement>();
        // Element order in the registry does not matter, because entries are resolved only after
        // this loop has collected every definition.
        for (IStructuredElement element: RegistryElementWrapper.wrap(registry.getConfigurationElementsFor("com.ibm.team.dashboard.common.viewlets"))) {
            if ( "category".equals(element.getName()) ) {
                addCategory(element);
            } else if ( "viewlet".equals(element.getName()) || "iwidget".equals(element.getName()) || "gadget".equals(element.getName()) ) {
                // The three element kinds share one map, so a viewlet-entry's viewlet-id can point
                // at any of them.
                viewletDefinitions.put(element.getAttribute("id"),element);
            } else if ( "viewlet-entry".equals(element.getName()) ) {
                structuredEntries.add(element);
            }
        }
        
        // now populate this.viewletEntries
        viewletEntries = new ArrayList<IWidgetCatalogEntry>();
        String appId = BootstrapProperties.getApplicationIdentifier();
        // viewletEntries is already non-null here, so when each entry's constructor calls
        // findViewletDefinition, registryLoaded() is true and loadRegistry is not entered again.
        for (IStructuredElement ve : structuredEntries) {

            // Filter out the viewlet entries marked for non-jts solutions
            if ("http://galbenia.net/application/jts".equals(appId) && Boolean.valueOf(ve.getAttribute("non-jts"))) {
                // The entry is skipped only when the application identifier equals the constant
                // above and non-jts parses as true; a missing non-jts attribute gives false and
                // keeps the entry.
                continue;
            }

            this.viewletEntries.add(new ViewletCatalogEntry(ve));
        }
    }

    public void addCategory (IStructuredElement element) {
        // A null id is stored as a HashMap null key; a duplicate id replaces the earlier category.
        catagories.put(element.getAttribute("id"), element);
    }

    private IStructuredElement findViewletDefinition(IStructuredElement viewletEntry)
    {
        if (!registryLoaded())
            loadRegistry();

        final String viewletId = viewletEntry.getAttribute("viewlet-id");
        // Returns null after logging a warning when no definition has this id; the entry then
        // relies only on its own attributes and images.
        IStructuredElement element = viewletDefinitions.get(viewletId);
        if(element != null) {
            return element;
        }
        else {
            LOG.warn("Could not find a viewlet definition a the <viewlet-entry>: " + viewletId);
            return null;
        }
    }

    public Collection<IWidgetCatalogEntry> getEntries()
    {
        if (!registryLoaded())
            loadRegistry();

        return this.viewletEntries;
    }

    public Collection<String> getCategoriesById(String categoryId, Locale locale) {
        // A null or empty id returns an empty immutable list without loading the registry.
        if (categoryId == null || categoryId.length() == 0) return Collections.<String>emptyList();
        if (!registryLoaded())
            loadRegistry();
        Collection<String> result = new ArrayList<String>();
        // The walk runs from the given category up through its parents, so a category "b" whose
        // parentCategory is "a", where "a" has none, yields the names of b then a.
        while ( categoryId != null && categoryId.length() != 0) {
            IStructuredElement category = catagories.get(categoryId);
            // An id not in the map ends the chain, and the names gathered so far are still
            // returned.
            if (category == null ) break;

            result.add(category.getAttribute(locale, "name"));
            // next category
            categoryId = category.getAttribute("parentCategory");
        }
        return result;
    }

    /**
     * A wrapper for an ensemble viewlet catalog entry. Basically an adaptor for IWidgetCatalogEntry
     * and IStructuredElements.
     */
    public class ViewletCatalogEntry implements IWidgetCatalogEntry {

        private final IStructuredElement element;
        /**
         * Null when findViewletDefinition finds no match; the cascade helpers check for this.
         */
        private final IStructuredElement definition;
        private /* lazy */ Collection<Preference> preferences = null;
        private Collection<String> categories = null;
        private String description = null; // lazy

        public ViewletCatalogEntry(IStructuredElement element) {
            this.element = element;
            // Calling this from loadRegistry relies on every definition having been stored
            // already.
            this.definition = findViewletDefinition(element);
        }

        public String getType() {
            return VIEWLET_WIDGET_TYPE;
        }

        public String getIcon(Locale locale) {
            return getImageUrlCascade(locale,"icon");
        }

        public String getThumbnail(Locale locale) {
            return getImageUrlCascade(locale, "thumbnail");
        }

        public String getPreview(Locale locale) {
            return getImageUrlCascade(locale,"preview");
        }

        public String getTitle(Locale locale) {
            return getAttributeCascade(locale,"title");
        }

        public String getWidgetUri() {
            // The URI is built from the viewlet-id and the catalog's root URL, not from the
            // entry's own id.
            return URLUtil.getViewletDefinitionURL(element.getAttribute("viewlet-id"), rootUrl);
        }

        public Collection<String> getCategories(Locale locale) {
            // Computed on the first call and reused afterwards, whatever locale later calls pass.
            if ( categories != null) return categories;

            categories = getCategoriesById(element.getAttribute("category"), locale);
            return categories;
        }

        private String getAttribute(Locale locale, String name) {
            return element.getAttribute(locale, name);
        }

        /**
         * The entry's own localized value wins, for example a customized title, and the
         * definition's value is used only when the entry has none.
         */
        private String getAttributeCascade(Locale locale, String name) {
            String attr = element.getAttribute(locale, name);
            if (attr != null) return attr;
            else if ( definition != null ) return definition.getAttribute(locale, name); // try the definition.
            return null;
        }

        /**
         * Follows the same order as getAttributeCascade for icon, thumbnail and preview images,
         * resolving against rootUrl.
         */
        private String getImageUrlCascade(Locale locale, String name) {
            String img = element.getImageUrl(rootUrl, locale, name); // try customized.
            if (img != null) return img;
            else if (definition != null ) return definition.getImageUrl(rootUrl, locale, name); // try the definition.
            return null;
        }

        public String getAuthor(Locale locale) {
            return getAttribute(locale,"author");
        }

        public String getId() {
            return element.getAttribute("id");
        }

        public String getDescription(Locale locale) {
            // Only the first description child is read. No children caches an empty string, but if
            // getValue returns null the lookup runs again on the next call.
            if (description == null) {
                IStructuredElement [] children = element.getChildren("description");

                if ( children.length > 0 ) {
                    IStructuredElement descriptionEl = children[0];
                    description = descriptionEl.getValue(locale);
                }
                else {
                    description = "";
                }
            }

            return description;
        }
        /** {@inheritDoc} */
        public Collection<Preference> getPreferences(Locale locale) {
            if (preferences != null ) {
                return preferences;
            } else {
                // Each preference child becomes an id and value pair read for the given locale.
                // The result is cached, so later locales get the first call's values.
                IStructuredElement[] children = element.getChildren("preference");
                if ( children.length > 0 ) {
                    preferences = new ArrayList<Preference>();
                    for (IStructuredElement el : children ) {
                        preferences.add(new Preference(el.getAttribute(locale, "id"), el.getAttribute(locale,"value")));
                    }

                    return preferences;
                }else{
                    // With no preference children, the cached result is an immutable empty list.
                    preferences = Collections.emptyList();
                    return preferences;
                }
            }
        }
    }

    public ViewletCatalogEntry createProcessEntry(IStructuredElement element) {
        return new ProcessCatalogEntry(element);
    }

    /**
     * Shared by all ProcessCatalogEntry objects made from this catalog, so their ids are numbered
     * per catalog instance.
     */
    private int processIdCount = 0;

    public class ProcessCatalogEntry extends ViewletCatalogEntry {

        private static final String ID_PREFIX = "viewlet-process-entry:";

        private int id;

        public ProcessCatalogEntry(IStructuredElement element)
        {
            super(element);
            // The counter is read and then incremented, so the first process entry gets 0 and the
            // next gets 1.
            id = processIdCount++;
        }

        @Override
        public String getId()
        {
            // This replaces the element's id attribute, giving for example
            // "viewlet-process-entry:0" for the first process entry.
            return ID_PREFIX + id;
        }
    }
}
