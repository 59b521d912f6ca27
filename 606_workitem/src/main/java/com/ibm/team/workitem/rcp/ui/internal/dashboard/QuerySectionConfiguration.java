package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.jface.dashboard.ISectionSite;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.ui.IMemento;

/**
 * Configuration data for the 'queries' card. This includes chosen query ids and also saves/restores its state into the
 * dashboard memento
 * @see IMemento
 */
public class QuerySectionConfiguration {

    /**
     * Constant names are persisted through name() and parsed back with valueOf. Renaming one
     * breaks stored mementos and site parameters.
     */
    public enum BarStyle {
        multi,
        single,
        cloud,
    }

    /**
     * the chosen bar style
     */
    private static final String PREF_BAR_STYLE = "PREF_BAR_STYLE"; //$NON-NLS-1$


    private static final String PREF_GROUP_BY_ID = "PREF_GROUP_BY_ID"; //$NON-NLS-1$

    // how the empty groups should be shown. this is a boolean switch
    private static final String PREF_SHOW_ALL_GOUPS = "PREF_SHOW_ALL_GOUPS"; //$NON-NLS-1$

    private static final String DEFAULT_PARAMETER_BAR_STYLE = "barStyle"; //$NON-NLS-1$
    private static final String DEFAULT_PARAMETER_GROUP_BY = "defaultGroupBy"; //$NON-NLS-1$
    private static final String DEFAULT_PARAMETER_SHOW_ALL = "showAllGroups"; //$NON-NLS-1$
    private static final String DEFAULT_PARAMETER_QUERIES= "defaultQueryId"; //$NON-NLS-1$

    private boolean fShowAllGroups;
    private BarStyle fBarStyle;

    private LocationGroup<IQueryDescriptorHandle> fLocations;
    private IGroupingProvider fGroupingProvider;
    // we do not reify query descriptors. we just remember the ids. the section will then resolve them
    private List<String> fQueryIdentifiers;


    /**
     * Order of precedence is built-in defaults, then site parameters. A later init(memento)
     * overrides both.
     */
    public QuerySectionConfiguration(ISectionSite site) {
        initDefaults(site);

    }

    /**
     * restores the state from the given memento
     * can be called with <code>null</code> as an argument, which leaves the current state unchanged
     */
    public void init(IMemento memento) {
        if (memento != null) {
            initBarStyle(memento);
            // Replaces the LocationGroup, which drops its earlier items and missing locations.
            initLocations(memento);
            initGroupingProvider(memento);
            initShowAllGroups(memento);
        }
    }

    /**
     * Save the current state of this configuration in the given memento
     */
    public void saveState(IMemento memento) {
        saveBarStyle(memento);
        saveLocations(memento);
        saveGroupingProvider(memento);
        saveShowAllGroups(memento);
    }
    
    /**
     * @return a {@link LocationGroup} for query descriptor ids
     * <p>
     * to initialize the state, first call {@link #init(IMemento)}
     * </p> 
     */
    public LocationGroup<IQueryDescriptorHandle> getLocations() {
        return fLocations;
    }


    /**
     * @return the bar style 
     * <p>
     * to initialize the state, first call {@link #init(IMemento)}
     * </p>      
     */
    public BarStyle getBarStyle() {
        return fBarStyle;
    }


    /**
     * @param style the bar style 
     * @see #getBarStyle
     */
    public void setBarStyle(BarStyle style) {
        fBarStyle = style;
    }

    /**
     * @return the grouping provider which should be used for grouping 
     * <p>
     * to initialize the state, first call {@link #init(IMemento)}
     * </p>      
     */
    public IGroupingProvider getGroupingProvider() {
        return fGroupingProvider;
    }

    /**
     * @param provider the grouping provider which should be used for grouping 
     * @see #getGroupingProvider()
     */
    public void setGroupingProvider(IGroupingProvider provider) {
        fGroupingProvider = provider;
    }

    /**
     * @return true when also empty groups should be displayed
     * <p>
     * to initialize the state, first call {@link #init(IMemento)}
     * </p>      
     */
    public boolean getShowAllGroups() {
        return fShowAllGroups;
    }

    /**
     * @param showAll true when also empty groups should be displayed
     * @see #getShowAllGroups()
     */
    public void setShowAllGroups(boolean showAll) {
        fShowAllGroups = showAll;
    }

    /**
     * @return a list of query ids taken from the section site's default parameters
     */
    public List<String> getQueryIdentifiers() {
        return Collections.unmodifiableList(fQueryIdentifiers);
    }


    private void initDefaults(ISectionSite site) {
        // auto config these:
        fBarStyle = BarStyle.multi;
        fGroupingProvider = GroupingProviders.get("com.ibm.team.workitem.groupingProvider.null"); //$NON-NLS-1$
        fShowAllGroups = false;
        fQueryIdentifiers = new ArrayList<String>();
        fLocations = new LocationGroup<IQueryDescriptorHandle>();

        if(site.hasParameter(DEFAULT_PARAMETER_BAR_STYLE)) {
            String barStyle = site.getParameter(DEFAULT_PARAMETER_BAR_STYLE);
            // valueOf is case-sensitive and throws IllegalArgumentException for an unknown name
            // such as "Multi". Nothing here catches it.
            fBarStyle = BarStyle.valueOf(barStyle);
        }
        
        if(site.hasParameter(DEFAULT_PARAMETER_GROUP_BY)) {
            String groupingProviderId = site.getParameter(DEFAULT_PARAMETER_GROUP_BY);
            fGroupingProvider = GroupingProviders.get(groupingProviderId);
        }

        if(site.hasParameter(DEFAULT_PARAMETER_SHOW_ALL)) {
             String showAll = site.getParameter(DEFAULT_PARAMETER_SHOW_ALL);
            // Only "true", in any case, gives true. Every other value gives false.
            fShowAllGroups = new Boolean(showAll);
        }

        if(site.hasParameter(DEFAULT_PARAMETER_QUERIES)) {
            String queryIdentifiers = site.getParameter(DEFAULT_PARAMETER_QUERIES);
            // "a, b" gives "a" and "b". "a,,b" keeps an empty id in the middle, while "a," gives
            // only "a" because split drops trailing empties.
            String[] identifiers = queryIdentifiers.split(","); //$NON-NLS-1$
            for (String id : identifiers) {
                fQueryIdentifiers.add(id.trim());
            }
        }

    }

    private void initBarStyle(IMemento memento) {
        String barStyleString = memento.getString(PREF_BAR_STYLE);
        if (barStyleString != null) {
            fBarStyle = BarStyle.valueOf(barStyleString);
        }
        // Runs after PREF_BAR_STYLE, so a legacy PREF_MULTI_BAR value wins when both are present.
        // saveState never writes that key.
        checkCompatibilityBarStyle(memento);
    }


    private void saveBarStyle(IMemento memento) {
        // fBarStyle must not be null here, or name() throws.
        memento.putString(PREF_BAR_STYLE, fBarStyle.name());
    }

    
    private void initLocations(IMemento memento) {
        fLocations = new LocationGroup<IQueryDescriptorHandle>();
        fLocations.init(memento);
        
    }
    private void saveLocations(IMemento memento) {
        if (fLocations != null) {
            fLocations.saveState(memento);
        }
    }

    private void initGroupingProvider(IMemento memento) {
        String groupingProviderId = memento.getString(PREF_GROUP_BY_ID);
        if (groupingProviderId != null) {
            fGroupingProvider = GroupingProviders.get(groupingProviderId);
        }
        // The legacy PREF_GROUP_BY is used only when no provider is set at this point. Its values
        // "severity", "priority", "state" and "owner" map to attribute providers, and any other
        // value is ignored.
        checkCompatibilityGroup(memento);
    }

    private void saveGroupingProvider(IMemento memento) { 
        if (fGroupingProvider != null) {
            // With no provider, no key is written, and the next init keeps the default.
            memento.putString(PREF_GROUP_BY_ID, fGroupingProvider.getId());
        }
    }

    private void initShowAllGroups(IMemento memento) {
        // An absent key keeps the current value, which is either the default or the site
        // parameter.
        fShowAllGroups = initBoolean(memento, PREF_SHOW_ALL_GOUPS, fShowAllGroups);
    }

    private void saveShowAllGroups(IMemento memento) {
        memento.putString(PREF_SHOW_ALL_GOUPS, new Boolean(fShowAllGroups).toString());
    }



    private boolean initBoolean(IMemento memento, String prefKey, boolean fallBack) {
        String value = memento.getString(prefKey);
        if (value != null) {
            // Same parsing as the site parameter: only "true", in any case, gives true.
            return new Boolean(value);
        }
        return fallBack;
    }

    
    private static final String MEMENTO_PREF_GROUP_BY = "PREF_GROUP_BY"; //$NON-NLS-1$
    private static final String MEMENTO_PREF_MULTI_BAR = "PREF_MULTI_BAR"; //$NON-NLS-1$

    // ---------- backward compatibility

    private void checkCompatibilityGroup(IMemento memento) {
        String group = memento.getString(MEMENTO_PREF_GROUP_BY);
       
        if (fGroupingProvider == null && group != null) {
            if ("severity".equals(group)) { //$NON-NLS-1$
                fGroupingProvider = GroupingProviders.get(WorkItemAttributes.SEVERITY.getStringIdentifier());
            } else if ("priority".equals(group)) { //$NON-NLS-1$
                fGroupingProvider = GroupingProviders.get(WorkItemAttributes.PRIORITY.getStringIdentifier());
            } else if ("state".equals(group)) {  //$NON-NLS-1$
                fGroupingProvider = GroupingProviders.get(WorkItemAttributes.STATE.getStringIdentifier());
            } else if ("owner".equals(group)) {  //$NON-NLS-1$
                fGroupingProvider = GroupingProviders.get(WorkItemAttributes.OWNER.getStringIdentifier());
            }
        }
    }

    private void checkCompatibilityBarStyle(IMemento memento) {
        String useMultiBarString = memento.getString(MEMENTO_PREF_MULTI_BAR);
        if (useMultiBarString != null) {
            Boolean useMultiBar = new Boolean(useMultiBarString);
            fBarStyle= useMultiBar.booleanValue()?  BarStyle.multi : BarStyle.single;
        }
    }


}
