/*
 * Reads feedFilter extensions once, when the singleton is created, and records the categories to
 * exclude for each feed twice: as one flat list per feed, and split by the contributing component
 * id. Each filter element's initialize creates empty lists for its feed and component.
 * processChild relies on the fFeed and fComponentId fields set there when it appends each exclude
 * child's category to both structures. Callers query by feed alone or by feed and component.
 */
package com.ibm.team.rtc.common.service.internal.feed;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class FeedFilterRegistry {

    private static final String pluginId = "com.ibm.team.rtc.common.service";
    private static final String extensionPointId = "feedFilter"; //$NON-NLS-1$

    private class FeedFilterRegistryReader extends ExtensionRegistryReader<FeedFilterDescriptor> {

        private FeedFilterRegistryReader() {
            super(pluginId, extensionPointId);
        }

        @Override
        protected FeedFilterDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
            // Constructing the descriptor is what fills the registry maps, as a side effect of its
            // own processing.
            return new FeedFilterDescriptor(element);
        }

    }

    private static FeedFilterRegistry fgRegistry = null;

    public synchronized static FeedFilterRegistry getInstance() {
        if (fgRegistry == null) {
            fgRegistry = new FeedFilterRegistry();
        }
        return fgRegistry;
    }

    /**
     * Feed to excluded categories from every filter for that feed; a category excluded by two
     * filters appears twice.
     */
    private final Map<String, List<String>> fExcludedCategories = new HashMap<String, List<String>>();
    /**
     * Feed to component id to that component's excluded categories for the feed.
     */
    private final Map<String, Map<String, List<String>>> fExcludedCategoriesGroupedByComponent = new HashMap<String, Map<String, List<String>>>();

    private FeedFilterRegistry() {
        // The maps are initialized before this body runs, so the descriptors can write into them
        // while the reader starts.
        new FeedFilterRegistryReader().start();
    }

    public List<String> getExcludedCategories(String feed) {
        List<String> categories = fExcludedCategories.get(feed);
        // Never null: an unknown feed yields an empty list, and a known one yields an unmodifiable
        // view of the stored list.
        return (categories != null) ? Collections.unmodifiableList(categories) : Collections.<String>emptyList();
    }

    /**
     * Returns the excluded categories of the given feed for the given component,
     * or null if the feed or the component is not known.
     */
    public List<String> getExcludedCategories(String feed, String componentId) {
        // A null result can mean an unknown feed, or a known feed with no filter from that
        // component.
        Map<String, List<String>> categoriesByComponent = fExcludedCategoriesGroupedByComponent.get(feed);
        if (categoriesByComponent != null) {
            return categoriesByComponent.get(componentId);
        }
        return null;
    }

    private class FeedFilterDescriptor extends AbstractElementDescriptor {

        private static final String ELEMENT_FILTER = "filter";
        private static final String ELEMENT_EXCLUDE = "exclude";

        private static final String ATTRIBUTE_FEED = "feed";
        private static final String ATTRIBUTE_COMPONENT_ID = "componentId";
        private static final String ATTRIBUTE_CATEGORY = "category";

        private String fFeed;
        private String fComponentId;

        private FeedFilterDescriptor(IConfigurationElement element) {
            super(element, ELEMENT_FILTER);
        }

        protected void initialize() {
            fFeed = getElement().getAttribute(ATTRIBUTE_FEED);
            fComponentId = getElement().getAttribute(ATTRIBUTE_COMPONENT_ID);
            // The first filter for a feed creates both structures; later filters for the same feed
            // only add their component's list if it is missing, so two filters with the same feed
            // and component share one list.
            if (!fExcludedCategories.containsKey(fFeed)) {
                fExcludedCategories.put(fFeed, new ArrayList<String>());
                Map<String, List<String>> excludedCategoruesByComponent = new HashMap<String, List<String>>();
                excludedCategoruesByComponent.put(fComponentId, new ArrayList<String>());
                fExcludedCategoriesGroupedByComponent.put(fFeed, excludedCategoruesByComponent);
            } else {
                Map<String, List<String>> categoriesForComponent = fExcludedCategoriesGroupedByComponent.get(fFeed);
                if (!categoriesForComponent.containsKey(fComponentId)) {
                    categoriesForComponent.put(fComponentId, new ArrayList<String>());
                }
            }
        }

        @Override
        protected void processChild(IConfigurationElement child) {
            // Children other than exclude are ignored, and are not passed to the default handling.
            if (ELEMENT_EXCLUDE.equals(child.getName())) {
                String excludedCat = child.getAttribute(ATTRIBUTE_CATEGORY);
                // Example: feed usermodified, component c1, excluding A and B gives flat [A, B]
                // and grouped {c1: [A, B]}; a c2 filter excluding A then makes flat [A, B, A].
                fExcludedCategories.get(fFeed).add(excludedCat);
                fExcludedCategoriesGroupedByComponent.get(fFeed).get(fComponentId).add(excludedCat);
            }
        }

    }

}
