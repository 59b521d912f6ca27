/*
 * Builds new search-administration model objects in a known starting state. Contained values come
 * from the AdminFactory.eINSTANCE singleton, while stored items (configuration, engine,
 * statistics, component indexing table) come from each type's ITEM_TYPE.createItem(). Some
 * builders call others: a component configuration gets a fresh indexing configuration and synonym
 * configuration, and a component indexing table gets a base synchronization record and a recent
 * change set record, each with its own distribution configuration. Builders clear collections, set
 * version counters to 1 and use the "NULL_CS"/"NULL_BL" markers, so new objects start empty and
 * not yet initialized.
 */
package com.ibm.teamz.supa.admin.common;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.UUID;
import com.ibm.teamz.supa.admin.common.model.IChangeSetRecord;
import com.ibm.teamz.supa.admin.common.model.IComponentConfiguration;
import com.ibm.teamz.supa.admin.common.model.IComponentIndexingTable;
import com.ibm.teamz.supa.admin.common.model.ICounter;
import com.ibm.teamz.supa.admin.common.model.IDistributionConfiguration;
import com.ibm.teamz.supa.admin.common.model.IFolderUUID;
import com.ibm.teamz.supa.admin.common.model.IIndexingConfiguration;
import com.ibm.teamz.supa.admin.common.model.IIndexingSchedule;
import com.ibm.teamz.supa.admin.common.model.IPerformanceProfile;
import com.ibm.teamz.supa.admin.common.model.ISJXDistributionConfiguration;
import com.ibm.teamz.supa.admin.common.model.ISearchAdminProperty;
import com.ibm.teamz.supa.admin.common.model.ISearchConfiguration;
import com.ibm.teamz.supa.admin.common.model.ISearchEngine;
import com.ibm.teamz.supa.admin.common.model.ISearchStatistics;
import com.ibm.teamz.supa.admin.common.model.ISynchronizationRecord;
import com.ibm.teamz.supa.admin.common.model.ISynonymConfiguration;
import com.ibm.teamz.supa.admin.common.model.ISynonymEntry;
import com.ibm.teamz.supa.admin.common.model.ISynonymSubEntry;
import com.ibm.teamz.supa.admin.common.model.diff.SearchConfigurationDiff;
import com.ibm.teamz.supa.admin.internal.common.model.AdminFactory;
import com.ibm.teamz.supa.admin.internal.common.model.AdminPackage;
import com.ibm.teamz.supa.admin.internal.common.model.ComponentIndexingTable;
import com.ibm.teamz.supa.admin.internal.common.model.IndexingSchedule;
import com.ibm.teamz.supa.admin.internal.common.model.SearchConfiguration;
import com.ibm.teamz.supa.admin.internal.common.model.SearchEngine;
import com.ibm.teamz.supa.admin.internal.common.model.SearchStatistics;

/**
 * Every member is static; the implicit constructor is called only from initializeAdminPackage,
 * which discards the instance.
 */
public class SearchAdminItemFactory {

    /**
     * Reading AdminPackage.eINSTANCE forces that class to run its static initialization before any
     * factory method needs it; the eContents() result is discarded.
     */
    public static void initializeAdminPackage(){
           AdminPackage.eINSTANCE.eContents();
           new SearchAdminItemFactory();    
    }

    /**
     * Creates a new search configuration with default settings.
     */
    public static ISearchConfiguration createSearchConfiguration() {
        // The schedule is built and given its defaults before it is attached, so the configuration
        // never holds a schedule without an interval.
        IndexingSchedule schedule = AdminFactory.eINSTANCE.createIndexingSchedule();

        // default reindexing interval
        schedule.setIndexingInterval(1);
        
        //default reindexing doesn't depend on source
        schedule.setInexingOnSourceChange(false);

        SearchConfiguration configuration = (SearchConfiguration)SearchConfiguration.ITEM_TYPE.createItem();
        configuration.setIndexingSchedule(schedule);

        // Leaves the new configuration with no component configurations; components are added
        // later with configurations from createComponentConfiguration.
        configuration.clearComponentConfigurations();

        initilizeNewConfigurationSynonyms(configuration);

        configuration.setComponentRunningId(1L);
        return configuration;
    }

    /**
     * Same defaults as the no-argument overload, but also binds the project area and copies its
     * context id, so a null projectArea throws NullPointerException at getContextId().
     */
    public static ISearchConfiguration createSearchConfiguration(IProjectArea projectArea) {
        IndexingSchedule schedule = AdminFactory.eINSTANCE.createIndexingSchedule();

        // default reindexing interval
        schedule.setIndexingInterval(1);
        
        // default reindexing doesn't depend on source
        schedule.setInexingOnSourceChange(false);

        SearchConfiguration configuration = (SearchConfiguration)SearchConfiguration.ITEM_TYPE.createItem();
        configuration.setProjectArea(projectArea);
        configuration.setContextId(projectArea.getContextId());
        configuration.setIndexingSchedule(schedule);

        configuration.clearComponentConfigurations();

        initilizeNewConfigurationSynonyms(configuration);

        configuration.setComponentRunningId(1L);
        return configuration;
    }

    /**
     * Returns a new engine item with no fields set by this factory.
     */
    public static ISearchEngine createSearchEngine() {
        ISearchEngine engine = (ISearchEngine)SearchEngine.ITEM_TYPE.createItem();
        
        return engine;
    }

    public static ISearchAdminProperty createSearchAdminProperty() {
        ISearchAdminProperty property = AdminFactory.eINSTANCE.createSearchAdminProperty();
        
        return property;
    }

    /**
     * Unlike the schedule built inside createSearchConfiguration, this one gets no interval of 1
     * and no source-change flag.
     */
    public static IIndexingSchedule createIndexingSchedule() {
        IIndexingSchedule schedule = AdminFactory.eINSTANCE.createIndexingSchedule();
        
        return schedule;
    }

    public static ISynonymSubEntry createSynonymSubEntry() {
        ISynonymSubEntry synonymSubEntry = AdminFactory.eINSTANCE.createSynonymSubEntry();
        return synonymSubEntry;
    }

    public static ISynonymEntry createSynonymEntry() {
        ISynonymEntry synEntry = AdminFactory.eINSTANCE.createSynonymEntry();
        // Empties the entry so a new synonym entry starts with no sub-entries.
        synEntry.clearEntry();
        return synEntry;
    }

    /**
     * Builds the default per-component indexing rules: every file included, the shared default
     * patterns excluded, version 1.
     */
    public static IIndexingConfiguration createIndexingConfiguration() {
        IIndexingConfiguration indexingConfiguration = AdminFactory.eINSTANCE.createIndexingConfiguration();
        indexingConfiguration.clearExcludeFolders();
        indexingConfiguration.clearExcludeFolders();

        // by default index any kind of file
        indexingConfiguration.setIncludeFilePattern("*");
        // Uses the shared exclusion constant so every new indexing configuration starts from the
        // same excluded patterns.
        indexingConfiguration.setExcludeFilePattern(IndexFileFilterUtils.EXCLUDED_PATTERNS_FOR_INDEX_CONFIGURATION);
        indexingConfiguration.setVersion(1L);
        return indexingConfiguration;
    }

    /**
     * Both ids are stored as given without checks, and each call builds its own indexing and
     * synonym configurations, so no two components share these sub-objects.
     */
    public static IComponentConfiguration createComponentConfiguration(String componentContextId, String componentItemId) {
        IComponentConfiguration componentConfiguration = AdminFactory.eINSTANCE.createComponentConfiguration();
        IIndexingConfiguration indexingConfiguration = createIndexingConfiguration();
        componentConfiguration.setIndexingConfiguration(indexingConfiguration);
        
        componentConfiguration.setContextId(componentContextId);
        componentConfiguration.setItemId(componentItemId);

        ISynonymConfiguration synonymConfiguration = createSynonymConfiguration();
        componentConfiguration.setSynonymConfiguration(synonymConfiguration);
        
        // New components are searchable as soon as they are added.
        componentConfiguration.setSearchEnabled(true);
        
        return componentConfiguration;
    }

    /**
     * Statistics made here use the public context, while the other overload takes its context from
     * a search configuration.
     */
    public static ISearchStatistics createSearchStatistics(String searchStatisticsId){
        ISearchStatistics searchComponentStatistics = (ISearchStatistics)SearchStatistics.ITEM_TYPE.createItem();
        searchComponentStatistics.setId(searchStatisticsId);
        searchComponentStatistics.setContextId(IContext.PUBLIC);
        // All three lists are cleared so a new statistics item starts with no profiles or query
        // counts.
        searchComponentStatistics.getPerformanceProfiles().clear();
        searchComponentStatistics.getQueryStatisticsHourBased().clear();
        searchComponentStatistics.getQueryStatisticsDayBased().clear();
        return searchComponentStatistics;
    }

    /**
     * Keyed by the component id and placed in the configuration's context, so these statistics
     * share the context of the configuration they belong to.
     */
    public static ISearchStatistics createSearchStatistics(SearchConfigurationDiff.ExtendedComponentId componentExtendedId,
                                                           ISearchConfiguration searchConfiguration){
        ISearchStatistics searchComponentStatistics = (ISearchStatistics)SearchStatistics.ITEM_TYPE.createItem();
        searchComponentStatistics.setId(componentExtendedId.getComponentId());
        searchComponentStatistics.setContextId(searchConfiguration.getContextId());
        searchComponentStatistics.getPerformanceProfiles().clear();
        searchComponentStatistics.getQueryStatisticsHourBased().clear();
        searchComponentStatistics.getQueryStatisticsDayBased().clear();
        return searchComponentStatistics;
    }

    /**
     * Builds the per-component indexing state: ids come from the extended component id, and the
     * context comes from the search configuration.
     */
    public static IComponentIndexingTable createComponentIndexingTable(SearchConfigurationDiff.ExtendedComponentId componentExtendedId,
                                                                       ISearchConfiguration searchConfiguration){
        IComponentIndexingTable indexingTable = (IComponentIndexingTable)ComponentIndexingTable.ITEM_TYPE.createItem();
        indexingTable.setId(componentExtendedId.getComponentId());
        indexingTable.setComponentConfigurationContextId(componentExtendedId.getComponentContextId());
        indexingTable.setComponentConfigurationItemId(componentExtendedId.getComponentItemId());
        indexingTable.setContextId(searchConfiguration.getContextId());

        // init empty list of change set records
        indexingTable.getChangeSetRecords().clear();
        // Kept at 0 to match the change set record list cleared above.
        indexingTable.setAmountOfChangeSetRecords(0);
        indexingTable.setLastBaseExecutionTime(0L); // no base indexer session was performed
        indexingTable.setCurrentBaseLineId("NULL_BL"); // no baseline is used to collect the base 
        // Marks the table as not yet initialized, since no base indexing has run.
        indexingTable.setInitialized(false);

        // The base record describes the starting point for indexing: no change set, version 1, a
        // fresh default indexing configuration and an empty distribution configuration.
        ISynchronizationRecord base = createSynchronizationRecord();
        base.setChangeSetId("NULL_CS"); // no change set is used to collect the base
        base.setVersion(1L); // the version of the Search Configuration used to collect the base
        IIndexingConfiguration indexingConfiguration = createIndexingConfiguration();
        base.setIndexingConfiguration(indexingConfiguration);
        IDistributionConfiguration distributionConfiguration = createDistributionConfiguration();
        base.setDistributionConfiguration(distributionConfiguration);
        // The cause is stored as the enum constant's string form, not as the enum itself.
        base.setSynchronizationCause(ISynchronizationRecord.SynchronizationCause.CONFIGURATION_CHANGES.toString());
        base.setInitialized(false);
        indexingTable.setBase(base);

        // The recent record starts with both ids at "NULL_CS", the same as the base record, so no
        // change set has been indexed past the base yet.
        IChangeSetRecord changeSetRecord = createChangeSetRecord();
        changeSetRecord.setChangeSetId("NULL_CS"); // no change set is used to collect the base
        changeSetRecord.setPrevChangeSetId("NULL_CS"); // null change determines that the next CS to start indexing from the first CS after the one that is in "base".changeSetId
        // Gets its own distribution configuration instance, separate from the one attached to the
        // base record.
        changeSetRecord.setDistributionConfiguration(createDistributionConfiguration());
        changeSetRecord.setInitialized(false);
        indexingTable.setRecentChangeSetRecord(changeSetRecord);
        // Kept equal to the recent record's change set id.
        indexingTable.setRecentCSId("NULL_CS");
        

        return indexingTable;
    }

    public static ISJXDistributionConfiguration createSJXDistributionConfiguration() {
        ISJXDistributionConfiguration distributionConfiguration = AdminFactory.eINSTANCE.createSJXDistributionConfiguration();
        return distributionConfiguration;
    }

    /**
     * The value is stored as given; for example, createCounter(0L) yields a counter whose value is
     * 0.
     */
    public static ICounter createCounter(long value) {
        ICounter counter = AdminFactory.eINSTANCE.createCounter();
        counter.setValue(value);
        return counter;
    }
    
    public static IPerformanceProfile createPerformanceProfile() {
        IPerformanceProfile performanceProfile = AdminFactory.eINSTANCE.createPerformanceProfile();
        return performanceProfile;
    }

    public static IDistributionConfiguration createDistributionConfiguration() {
        IDistributionConfiguration distributionConfiguration = AdminFactory.eINSTANCE.createDistributionConfiguration();
        // Empties the SJX configuration list so a new distribution configuration has no entries.
        distributionConfiguration.getSjxConfigurations().clear();
        return distributionConfiguration;
    }

    public static ISynchronizationRecord createSynchronizationRecord() {
        ISynchronizationRecord synchronizationRecord = AdminFactory.eINSTANCE.createSynchronizationRecord();
        return synchronizationRecord;
    }

    public static IChangeSetRecord createChangeSetRecord() {
        IChangeSetRecord changeSetRecord = AdminFactory.eINSTANCE.createChangeSetRecord();
        return changeSetRecord;
    }

    /**
     * Fills in the same "NULL_CS" ids and empty distribution configuration as the recent record in
     * createComponentIndexingTable, but leaves the initialized flag unset.
     */
    public static IChangeSetRecord createRawChangeSetRecord() {
        IChangeSetRecord changeSetRecord = AdminFactory.eINSTANCE.createChangeSetRecord();
        changeSetRecord.setChangeSetId("NULL_CS"); // no change set is used to collect the base
        changeSetRecord.setPrevChangeSetId("NULL_CS"); // null change determines that the next CS to start indexing from the first CS after the one that is in "base".changeSetId
        changeSetRecord.setDistributionConfiguration(createDistributionConfiguration());
        return changeSetRecord;
    }

    /**
     * Stores the UUID's string value, so a null folderId throws NullPointerException.
     */
    public static IFolderUUID createFolderUUID(UUID folderId){
        IFolderUUID folderUUID = AdminFactory.eINSTANCE.createFolderUUID();
        folderUUID.setFolderId(folderId.getUuidValue());
        return folderUUID;
    }

    /**
     * Stores the string as given, with no parsing or format check.
     */
    public static IFolderUUID createFolderUUID(String folderstrUUID){
        IFolderUUID folderUUID = AdminFactory.eINSTANCE.createFolderUUID();
        folderUUID.setFolderId(folderstrUUID);
        return folderUUID;
    }

    /**
     * A new synonym configuration has no entries, takes its synonyms from the search configuration
     * (stored as the enum's string form), and starts at version 1.
     */
    public static ISynonymConfiguration createSynonymConfiguration(){
        ISynonymConfiguration synonymConfiguration = AdminFactory.eINSTANCE.createSynonymConfiguration();
        synonymConfiguration.clearSynonymEntries();
        synonymConfiguration.setSynonymSource(ISynonymConfiguration.SynonymSource.Search_Configuration.toString());
        synonymConfiguration.setVersion(1L);
        return synonymConfiguration;
    }

    
    private static void initilizeNewConfigurationSynonyms(ISearchConfiguration searchConfiguration) {
    }
    
}
