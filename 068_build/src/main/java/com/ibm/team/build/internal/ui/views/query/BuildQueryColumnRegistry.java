/*
 * Builds the set of result-table columns for a build query view from three sources: built-in
 * column classes, built-ins that start hidden, and column classes contributed through extensions.
 * The type lists and extension records are static, built lazily on first use and shared by every
 * registry. Extension discovery in getColumnsByExtensions fills both the extension records and the
 * hidden-extension list as a side effect. Each registry instance then creates one column per type,
 * binds it to its view, and indexes it by class and by label sorted with the default-locale
 * collator. Extension instances are written back into the shared records, which isColumnApplicable
 * later matches by identity.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Registry for BuildQueryColumns. This is an internal class not meant
 * to be used or instantiated by client code.
 */
public class BuildQueryColumnRegistry {
    
    /**
     * Cached order of all column types: visible built-ins, then default-hidden built-ins, then
     * extension types; null until getAllBuildQueryColumnTypes first runs.
     */
    private static ArrayList<Class<? extends BuildQueryColumn>> fBuildQueryColumnTypes;
    
    /**
     * Built-in types that start hidden; getDefaultHiddenBuildQueryColumnTypes returns this list
     * itself rather than a copy.
     */
    private static ArrayList<Class<? extends BuildQueryColumn>> fDefaultHiddenBuildQueryColumnTypes;

    /**
     * One record per extension whose provider was created without error, in contribution order;
     * null until extension discovery first runs.
     */
    private static ArrayList<ExtensionBuildQueryColumnData> fAllExtensionBuildQueryColumnData;

    /**
     * Extension column types whose default visibility is false; created in the same step as the
     * extension records.
     */
    private static ArrayList<Class<? extends BuildQueryColumn>> fHiddenExtensionBuildQueryColumnnTypes;
    
    /**
     * Lookup from Class.getSimpleName to type, built on first use; if two types share a simple
     * name, the one later in the full type list wins.
     */
    private static HashMap<String, Class<? extends BuildQueryColumn>> fBuildQueryColumnTypeBySimpleName;
    
    /**
     * Holds one extension's column class, the instance made by the most recent registry, and its
     * template and configuration id filters.
     */
    private static class ExtensionBuildQueryColumnData {

        public Class<? extends BuildQueryColumnExt> fType;
        public BuildQueryColumnExt fBuildColumn;
        /**
         * Null when the extension gives no template attribute, which means no template filter.
         */
        public String[] fTemplateIds;
        /**
         * Null when no configuration attribute is given; an empty array also disables the
         * configuration filter.
         */
        public String[] fConfigIds;
        public boolean fDefaultVisibility;
        
        public ExtensionBuildQueryColumnData(Class<? extends BuildQueryColumnExt> type, String templateId, String configId, boolean defaultVisibility) {
            
            fType = type;
            
            if (templateId != null) {
                // Entries are not trimmed here: "a, b" splits into "a" and " b", and trim is
                // applied at comparison time.
                fTemplateIds = templateId.split(","); //$NON-NLS-1$
            }
            
            if (configId != null) {
                fConfigIds = configId.split(","); //$NON-NLS-1$
            }
            
            fDefaultVisibility = defaultVisibility;
        }
        
        /**
         * Finds the record whose fBuildColumn is this exact instance; with no record the column
         * counts as applicable. Otherwise every definition must pass the template filter, then the
         * configuration filter, and the first failure ends the loop. An empty definition list
         * yields true.
         */
        public static boolean isColumnApplicable(BuildQueryColumn bColumn, List<IBuildDefinition> buildDefinitions, List<ExtensionBuildQueryColumnData> data) {

            ExtensionBuildQueryColumnData eData = null;
            if (data != null) {
                for (ExtensionBuildQueryColumnData columnData: data) {
                    if (columnData.fBuildColumn == bColumn) {
                        eData = columnData;
                        break;
                    }
                }
            }
            
            boolean isApplicable = true;
            if (eData != null) {

                // buildDefinitions must be non-null once a matching record exists, since the
                // for-each dereferences it.
                for (IBuildDefinition buildDefinition: buildDefinitions) {

                    if (eData.fTemplateIds != null) {
                        String templateId;
                        templateId = buildDefinition.getPropertyValue("com.ibm.team.build.internal.template.id", null); //$NON-NLS-1$
                        // Example: ids ["t1", " t2"] and a definition with template "t2" match
                        // after trim; a definition without the property yields null, which never
                        // equals a trimmed id, so the column is not applicable.
                        isApplicable = isTemplateIdMatches(templateId, eData.fTemplateIds);
                    }

                    // Checked only after the template test passed; carrying false forward would
                    // otherwise be overwritten.
                    if (isApplicable && eData.fConfigIds != null && eData.fConfigIds.length > 0) {
                        isApplicable = hasConfigurarationProperty(buildDefinition, eData.fConfigIds);
                    }
                    
                    if (!isApplicable) {
                        break;
                    }
                }
                
            }
            
            return isApplicable;
        }
        
        /**
         * True as soon as any trimmed id names a configuration element present on the definition;
         * one match among several ids is enough.
         */
        private static boolean hasConfigurarationProperty(IBuildDefinition buildDefinition, String[] configIds) {
            
            if (configIds != null && configIds.length > 0) {
                for (String id: configIds) {
                    if (id != null && buildDefinition.getConfigurationElement(id.trim()) != null) {
                        return true;
                    }
                }
            } else {
                return false;
            }
            return false;
        }
        
        /**
         * True when any trimmed id equals the definition's template id exactly, case-sensitive;
         * null or empty id arrays give false.
         */
        private static boolean isTemplateIdMatches(String buildDefTemplateId, String[] templateIds) {
            
            if (templateIds != null && templateIds.length > 0) {
                for (String id: templateIds) {
                    if (id != null && id.trim().equals(buildDefTemplateId)) {
                        return true;
                    }
                }
            } else {
                return false;
            }
            return false;
        }
    }
    
    /**
     * Returns null for unknown names; the first call triggers building the full type list,
     * including extension discovery.
     */
    public static Class<? extends BuildQueryColumn> getBuildQueryColumnType(String buildQueryColumnSimpleName) {
        
        if (fBuildQueryColumnTypeBySimpleName == null) {
            
            fBuildQueryColumnTypeBySimpleName = new HashMap<String, Class<? extends BuildQueryColumn>>();
            for (Class<? extends BuildQueryColumn> buildQueryColumnType : getAllBuildQueryColumnTypes()) {
                fBuildQueryColumnTypeBySimpleName.put(buildQueryColumnType.getSimpleName(), buildQueryColumnType);
            }
        }
        
        return fBuildQueryColumnTypeBySimpleName.get(buildQueryColumnSimpleName);   
    }
    
    /**
     * Returns a new copy on every call, so changes callers make to the result leave the cached
     * order intact.
     */
    public static List<Class<? extends BuildQueryColumn>> getAllBuildQueryColumnTypes() {
        if (fBuildQueryColumnTypes == null) {
            fBuildQueryColumnTypes = new ArrayList<Class<? extends BuildQueryColumn>>();
            fBuildQueryColumnTypes.add(BuildQueryColumn.Status.class);
            fBuildQueryColumnTypes.add(BuildQueryColumn.State.class);
            fBuildQueryColumnTypes.add(BuildQueryColumn.BuildDefinition.class);
            fBuildQueryColumnTypes.add(BuildQueryColumn.Label.class);
            fBuildQueryColumnTypes.add(BuildQueryColumn.Progress.class);        
            fBuildQueryColumnTypes.add(BuildQueryColumn.EstimatedCompletionTime.class);        
            fBuildQueryColumnTypes.add(BuildQueryColumn.StartTime.class);    
            fBuildQueryColumnTypes.add(BuildQueryColumn.TimeTaken.class);
            fBuildQueryColumnTypes.add(BuildQueryColumn.Tags.class);
            
            // Extension discovery runs here, as a side effect filling the shared extension records
            // and the hidden-extension list.
            fBuildQueryColumnTypes.addAll(BuildQueryColumnRegistry.getDefaultHiddenBuildQueryColumnTypes());
            fBuildQueryColumnTypes.addAll(BuildQueryColumnRegistry.getColumnsByExtensions());
        }
        return new ArrayList(fBuildQueryColumnTypes);
    }
    
    public static List<Class<? extends BuildQueryColumn>> getDefaultHiddenBuildQueryColumnTypes() {
        if (fDefaultHiddenBuildQueryColumnTypes == null) {
            fDefaultHiddenBuildQueryColumnTypes = new ArrayList<Class<? extends BuildQueryColumn>>();
            fDefaultHiddenBuildQueryColumnTypes.add(BuildQueryColumn.BuildEngineId.class);
            fDefaultHiddenBuildQueryColumnTypes.add(BuildQueryColumn.CompletionTime.class);
            fDefaultHiddenBuildQueryColumnTypes.add(BuildQueryColumn.Requestor.class);
            fDefaultHiddenBuildQueryColumnTypes.add(BuildQueryColumn.TimeInQueue.class);         
        }
        return fDefaultHiddenBuildQueryColumnTypes;
    }
    
    /**
     * Fresh list each call: built-in hidden types followed by extension types whose default
     * visibility is false.
     */
    public static List<Class<? extends BuildQueryColumn>> getAllDefaultHiddenBuildQueryColumnTypes() {
        List<Class<? extends BuildQueryColumn>> hColumns = new ArrayList<Class<? extends BuildQueryColumn>>();
        
        hColumns.addAll(BuildQueryColumnRegistry.getDefaultHiddenBuildQueryColumnTypes());
        hColumns.addAll(BuildQueryColumnRegistry.getHiddenColumnsByExtensions());
        
        return hColumns;
    }
    
    /**
     * Reads static state, so the answer is the same for every instance; true only after discovery
     * kept at least one provider.
     */
    public boolean isExtensionColumnsRegistered() {
        if (fAllExtensionBuildQueryColumnData != null && !fAllExtensionBuildQueryColumnData.isEmpty()) {
            return true;
        }
        return false;
    }
    
    public boolean isExtensionBuildQueryColumn(BuildQueryColumn buildColumn) {
        boolean isExtension = buildColumn instanceof BuildQueryColumnExt;
        return isExtension;
    }
    
    /**
     * Non-extension columns give false; an extension column without a matching record gives true.
     */
    public boolean isExtensionBuildQueryColumnApplicable(BuildQueryColumn buildColumn, List<IBuildDefinition> buildDefinitions) {

        if (isExtensionBuildQueryColumn(buildColumn)) {
            return ExtensionBuildQueryColumnData.isColumnApplicable(buildColumn, buildDefinitions, fAllExtensionBuildQueryColumnData);
        }
            
        return false;
    }
    
    private static Collection<? extends Class<? extends BuildQueryColumn>> getHiddenColumnsByExtensions() {

        // Discovery fills fHiddenExtensionBuildQueryColumnnTypes as well, so the following check
        // then finds it non-null.
        if (fAllExtensionBuildQueryColumnData == null) {
            getColumnsByExtensions();
        }
        
        if (fHiddenExtensionBuildQueryColumnnTypes != null) {
            return fHiddenExtensionBuildQueryColumnnTypes;
        }
        
        return new ArrayList<Class<? extends BuildQueryColumn>>(0);
    }
    
    private static Collection<? extends Class<? extends BuildQueryColumn>> getColumnsByExtensions() {

        if (fAllExtensionBuildQueryColumnData == null) {
            fAllExtensionBuildQueryColumnData = new ArrayList<ExtensionBuildQueryColumnData>();
            fHiddenExtensionBuildQueryColumnnTypes = new ArrayList<Class<? extends BuildQueryColumn>>();
        }
        
        // Collects only the types found during this call, unlike the static lists, which persist.
        List<Class<? extends BuildQueryColumn>> fAvailableContributions = new ArrayList<Class<? extends BuildQueryColumn>>();
        
        // A failure creating one extension's provider is logged and only that extension is
        // skipped; a null provider is skipped silently.
        BuildResultViewColumnExtension[] availableExtensions = BuildResultViewColumnExtensionManager.getInstance().getContributionExtensions();
        for(BuildResultViewColumnExtension extension: availableExtensions) {

            if (extension != null) {
                try {
                    IBuildQueryColumnProvider provider = extension.createColumnView();
                    if (provider != null) {
                        Class<? extends BuildQueryColumnExt> cProvider = provider.getBuildColumnProvider();
                        fAvailableContributions.add(cProvider);
                        // Stores the raw comma-separated template and configuration attributes for
                        // splitting in the constructor.
                        ExtensionBuildQueryColumnData cData = new ExtensionBuildQueryColumnData(
                                cProvider,
                                extension.getTemplateIdAttribute(),
                                extension.getConfigIdAttribute(),
                                extension.getDefaultVisibility());
                        fAllExtensionBuildQueryColumnData.add(cData);
                        // Hidden types are still added to the available list above; they are also
                        // tracked here so they can start hidden.
                        if (!cData.fDefaultVisibility) {
                            fHiddenExtensionBuildQueryColumnnTypes.add(cProvider);
                        }
                    }
                } catch (Exception exception) {
                    BuildUIPlugin.log(exception);
                }
            }
        }
        
        return fAvailableContributions;
    }
    
    /**
     * Every column this registry creates is bound to this view.
     */
    private final BuildQueryView fBuildQueryView;
    
    /**
     * Keyed by each column's runtime class, so lookups need the exact class, not a superclass.
     */
    private final HashMap<Class<? extends BuildQueryColumn>, BuildQueryColumn> fBuildQueryColumns = new HashMap<Class<? extends BuildQueryColumn>, BuildQueryColumn>();

    /**
     * Keyed by column label in collator order; two columns with the same label leave only the
     * later one here, though both stay in the class map.
     */
    private final TreeMap<String, BuildQueryColumn> fSortedBuildQueryColumns = new TreeMap<String, BuildQueryColumn>(Collator.getInstance());

        
    /**
     * Create an instance of BuildQueryColumnRegistry.
     * @param buildQueryView The build query view
     */
    public BuildQueryColumnRegistry(BuildQueryView buildQueryView) {
        // Rejects a null view before any column is created.
        ValidationHelper.validateNotNull("buildQueryView", buildQueryView); //$NON-NLS-1$

        fBuildQueryView = buildQueryView;
        // Building the type list also runs extension discovery, so the extension records exist
        // before init reads them.
        init(getAllBuildQueryColumnTypes());
    }
    
    /**
     * Initialize the BuildQueryColumnRegistry. Global build query columns and
     * extension build query columns are registered.
     */
    private void init(List<Class<? extends BuildQueryColumn>> buildQueryColumnTypes) {
        try {
            for (Class<? extends BuildQueryColumn> buildQueryColumnType : buildQueryColumnTypes) {
                // Types whose direct superclass is BuildQueryColumnExt are skipped here and
                // created from the extension records below; a deeper subclass would be created
                // here instead.
                if (!buildQueryColumnType.getSuperclass().equals(BuildQueryColumnExt.class)) {
                    // Needs an accessible no-argument constructor; one try covers both loops, so a
                    // failure here stops registration of every remaining column.
                    BuildQueryColumn buildQueryColumn = buildQueryColumnType.newInstance();
                    buildQueryColumn.initBuildQueryView(fBuildQueryView);
                    fBuildQueryColumns.put(buildQueryColumn.getClass(), buildQueryColumn);
                    fSortedBuildQueryColumns.put(buildQueryColumn.getColumnLabel(), buildQueryColumn);
                }
            }
            
            // instantiate the instances of the extension build query columns
            if (fAllExtensionBuildQueryColumnData != null) {
                for(ExtensionBuildQueryColumnData cData: fAllExtensionBuildQueryColumnData) {
                    // Overwrites the shared record, so columns from an earlier registry no longer
                    // match any record and are treated as applicable.
                    cData.fBuildColumn = cData.fType.newInstance();
                    cData.fBuildColumn.initBuildQueryView(fBuildQueryView);
                    fBuildQueryColumns.put(cData.fBuildColumn.getClass(), cData.fBuildColumn);
                    fSortedBuildQueryColumns.put(cData.fBuildColumn.getColumnLabel(), cData.fBuildColumn);
                }
            }
        } catch (Exception exception) {
            BuildUIPlugin.log(exception);
        }
    }

    /**
     * Retrieves all the build query columns maintained in the registry.
     * @return The build query result columns in alpha sorted order.
     */
    public List<BuildQueryColumn> getBuildQueryColumns() {
        // Copy of the values in label order, so changes to the returned list leave the registry
        // unchanged.
        return new ArrayList<BuildQueryColumn>(fSortedBuildQueryColumns.values());
    }

    /**
     * Returns the BuildQueryColumn for the given class.
     * @param buildQueryColumnType The type of the column to look up
     * @return The BuildQueryColumn for the given class or
     *         {@code null} if there is no BuildQueryColumn of the specified type.
     */
    public BuildQueryColumn getBuildQueryColumn(Class<? extends BuildQueryColumn> buildQueryColumnType) {
        return fBuildQueryColumns.get(buildQueryColumnType);
    }
}
