package com.ibm.team.repository.service.tests.vvc;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.vvc.CreateChangeEventForConfigUpdatesAsyncTask;
import com.ibm.team.repository.service.internal.vvc.IInternalVVCConfigurationCacheService;
import com.ibm.team.repository.service.internal.vvc.UnReferencedVersionsToConsider;
import com.ibm.team.repository.service.internal.vvc.UnReferencedVersionsUpdater;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.tests.AbstractRemoteServiceTestCase;
import com.ibm.team.repository.service.vvc.ChangeSetInfo;
import com.ibm.team.repository.service.vvc.ConceptFilters;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService.VersionAndStorage;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.IVersionInfo2;
import com.ibm.team.repository.service.vvc.LocalConfigurationManagementParticipant;
import com.ibm.team.repository.service.vvc.VersionInfo;
import com.ibm.team.repository.service.vvc.VersionInfo2;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Common test code for tests related to the {@link IVVCConfigurationCacheService}.
 */
public abstract class AbstractVVCServiceTest extends AbstractRemoteServiceTestCase {

    /**
     * These fixed UUIDs are meant for createContributor, so that the test users keep known item
     * ids.
     */
    protected static final UUID TEST_JAZZ_ADMIN1_UUID =
            UUID.valueOf("_zP_coJleEd-joaYjvz6g2w"); //$NON-NLS-1$
    protected static final UUID TEST_JAZZ_ADMIN2_UUID =
            UUID.valueOf("_zP_coZleEd-joaYjvz6g2w"); //$NON-NLS-1$
    protected static final UUID TEST_JAZZ_USER1_UUID =
            UUID.valueOf("_zP_copleEd-joaYjvz6g2w"); //$NON-NLS-1$

    protected ILocalConfigurationManagementService configService;
    protected IInternalConfigurationManagementService internalConfigService;

    protected IVVCConfigurationCacheService configCacheService;
    protected IInternalVVCConfigurationCacheService internalConfigCacheService;
    protected IContributorService contributorService;
    protected IRepositoryItemService repositoryItemService;

    protected Logger logger;
    /**
     * Buffering time for requesting a starting (or ending) timestamp to wait some duration
     * such that the clock has surely transitioned into the actual time period that is intended.
     * @see AbstractVVCServiceTest#getBufferedCurrentTimeMillis()
     */
    protected static final long BUFFER_PERIOD = 20;

    /**
     * This is the same suffix that newVersionInfo and newVersionInfo2 append to version ids to
     * form storage ids.
     */
    protected static final String StorageSuffix = "s";  //$NON-NLS-1$

    public AbstractVVCServiceTest(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        super.setUp();

        this.logger = Logger.getLogger(getClass());

        this.configService = getService(ILocalConfigurationManagementService.class);
        this.internalConfigService = getService(IInternalConfigurationManagementService.class);
        this.configCacheService = getService(IVVCConfigurationCacheService.class);
        this.internalConfigCacheService = getService(IInternalVVCConfigurationCacheService.class);
        this.contributorService = getService(IContributorService.class);
        this.repositoryItemService = getRepoItemService();

        // Register the Local Configuration Management Participant.
        configService.registerParticipant(getParticipant());

    }

    protected void warn(String format, Object...args) {
        // The level check avoids building the formatted string when the message would be dropped.
        if (logger.isEnabledFor(Level.WARN)) {
            logger.warn(format(format, args));
        }
    }

    protected void info(String format, Object...args) {
        if (logger.isInfoEnabled()) {
            logger.info(format(format, args));
        }
    }

    protected void debug(String format, Object...args) {
        if (logger.isDebugEnabled()) {
            logger.debug(format(format, args));
        }
    }

    /**
     * A convenience method that formats a String using the same semantics of {@link Formatter}. This
     * method differs in that it prepends the name of the test case to the String before applying any
     * formatting.
     *
     * @param format
     *            {@link Formatter format}
     * @param args
     *            arguments to format
     * @return formatted string (never <code>null</code>)
     * @see #debug(String, Object...)
     * @see #info(String, Object...)
     * @see #warn(String, Object...)
     */
    String format(String format, Object... args) {
        // A Formatter with no destination collects into its own buffer. The test name is written
        // first, so format("%d jobs", 3) in test "testX" gives "testX: 3 jobs". Because the
        // message is itself a format string, a literal '%' must be written as "%%".
        Formatter formatter = new Formatter();
        try {
            formatter.format("%s: ", getName()); //$NON-NLS-1$
            formatter.format(format, args);
            return formatter.toString();
        } finally {
            formatter.close();
        }
    }

    /**
     * Creates a {@link LocalConfigurationManagementParticipant} that maps each requested concept to a
     * version info built from the version it is mapped to.
     */
    protected LocalConfigurationManagementParticipant getParticipant(){
        // The participant resolves every mapped concept to newVersionInfo of its version, so
        // storage ids carry the "s" suffix. The configuration id is not used.
        return new LocalConfigurationManagementParticipant() {

            @Override
            public Map<String /*conceptURI*/, IVersionInfo> getConceptAndVersionURIs(
                    String configurationId, Map<String /* conceptURI */, String /* versionURI */> mappings) {
                HashMap<String, IVersionInfo> result = new HashMap<String, IVersionInfo>();
                for (Map.Entry<String, String> entry : mappings.entrySet()) {
                    String conceptURL = entry.getKey();
                    String versionURL = entry.getValue();
                    result.put(conceptURL, newVersionInfo(versionURL));
                }
                return result;
            }
        };
    }

    /**
     * Using the internal configuration management service, associate a version to a concept
     * (i.e. IItemHandle) in the given configuration.
     *
     * @param configurationId
     *            the identifier of the updated configuration
     * @param conceptId
     *            the concept IHandle to associate
     * @param versionId
     *            the version to associate to the concept
     * @return the background job data of the update
     * @throws TeamRepositoryException
     *             if anything goes wrong
     */
    protected UnReferencedVersionsToConsider addSingleVersionToConfigurationUsingLocalConfigMgtService(String configurationId,
                                                               String conceptId, String versionId)
        throws TeamRepositoryException {

        Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>(1);
        addedVersions.put(conceptId, new VersionInfo(versionId, versionId));

        try {
            // The pauses before and after the update keep its timestamps apart from those of
            // neighbouring calls. The version info uses the version id as storage id, with no "s"
            // suffix.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        UnReferencedVersionsToConsider result = this.internalConfigService.internalUpdateThatReturnsBackgroundJobData(configurationId,
                            addedVersions, null, null, "JUNIT", false); //$NON-NLS-1$

        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * @param configurationId identifier of the update configuration
     * @param addedVersions map of added concept IHandles to version IHandle
     * @param removedConcepts list of deleted concepts
     * @throws TeamRepositoryException if anything fails
     * @see IVVCConfigurationCacheService#updateConfiguration(String, Map, Collection)
     */
    protected void doUpdateConfiguration(String configurationId,
            Map<String, VersionAndStorage> addedVersions, Collection<String> removedConcepts)
            throws TeamRepositoryException {

        // Introduce small amounts of time between
        // create, update, invalidate etc. calls.
        try {
            // Interruption is only printed, and catching it clears the thread's interrupt flag.
            // The pause may therefore be shorter than 10 ms.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.configCacheService.updateConfiguration(configurationId, addedVersions, removedConcepts);

        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    protected void setMigrationMode(){
        // The property is set on the shared INSTANCE and stays in effect for later tests until
        // disableMigrationMode is called.
        RepositoryServiceProperties.INSTANCE.setProperty("com.ibm.team.repository.service.internal.migratingRepository", Boolean.TRUE.toString()); //$NON-NLS-1$
    }

    protected void disableMigrationMode(){
        RepositoryServiceProperties.INSTANCE.setProperty("com.ibm.team.repository.service.internal.migratingRepository", Boolean.FALSE.toString()); //$NON-NLS-1$
    }

    /**
     * Using the
     * {@link IVVCConfigurationCacheService#updateConfiguration(String, Map, Collection)
     * addedVersions} field, associate an IRepositoryItem to a concept (i.e. IItemHandle). The result will
     * be updated VVC configuration.
     *
     * @param configurationId
     *            the identifier of the updated configuration
     * @param conceptId
     *            the concept IHandle to associate
     * @param versionId
     *            the version to associate to the concept
     * @throws TeamRepositoryException
     *             if anything goes wrong
     */
    protected void addSingleVersionToConfiguration(String configurationId,
                                                   String conceptId, String versionId)
        throws TeamRepositoryException {

        Map<String, VersionAndStorage> addedVersions =
            new HashMap<String, VersionAndStorage>(1);
        // Version and storage share the same id here.
        addedVersions.put(conceptId, getVS(versionId));

        doUpdateConfiguration(configurationId, addedVersions, null);

    }

    /**
     * Associates no of unique concepts and their corresponding unique version to a configuration.
     * @param configurationId identifier of the configuration to update
     * @param noOfConcepts number of concepts to add
     * @return the added concepts mapped to their versions
     * @throws TeamRepositoryException
     */
    protected Map<String, VersionAndStorage> addBulkUniqueConceptsToConfiguration(String configurationId,
            int noOfConcepts) throws TeamRepositoryException {
        // Every concept and version name carries a fresh UUID, so keys never collide, either here
        // or when callers merge this map into a shared one. This update skips the 10 ms pauses of
        // doUpdateConfiguration, so consecutive bulk updates are not spread apart in time.
        Map<String, VersionAndStorage> addedVersions = new HashMap<String, VersionAndStorage>(1);
        String newConcept = null;
        String newVersion = null;
        for(int x = 0; x < noOfConcepts; x++){
            newConcept = getUniqueName(getName() + x + "_concept");  //$NON-NLS-1$
            newVersion = getUniqueName(getName() + x + "_version");  //$NON-NLS-1$

            addedVersions.put(newConcept, getVS(newVersion));
        }
        // Bypass the doUpdateMethod to save time.
        this.configCacheService.updateConfiguration(configurationId, addedVersions, null);
        return addedVersions;
    }

    /**
     * Only column 0 of each row is collected, as a string. The result is closed even when reading
     * fails, so it cannot be read again afterwards.
     */
    protected List<String> drainResult(IDataQueryResult result) throws TeamRepositoryException {
        List<String> contents = new ArrayList<String>();
        try {
            while (result.hasNext()) {
                contents.add(result.nextDataRow().getString(0));
            }
            return contents;
        } finally {
            result.close();
        }
    }

    /**
     * Run the background tasks on the queued UnReferencedVersionsToConsider objects:
     * (1) create changeEvents for the configuration updates and
     * (2) update the UnReferencedVersions.
     * @throws TeamRepositoryException
     */
    protected void waitForUnReferencedVersionUpdates() throws TeamRepositoryException {
        List<UnReferencedVersionsToConsider> updateJobs = internalConfigCacheService.getUpdateJobs();
        debug("Processing %d update jobs", updateJobs.size()); //$NON-NLS-1$
        try {
            // Instantiate the Background Task to create ChangeEvents from UnReferencedVersionsToConsider
            CreateChangeEventForConfigUpdatesAsyncTask task1 = getTestHostService().
                    getExtensionServiceToTest(IAsynchronousTask.class, CreateChangeEventForConfigUpdatesAsyncTask.class);
            // Change events have to be created from the queued jobs before the updater runs,
            // because the updater works from the change events waiting to be processed.
            task1.runFromJunitTask(updateJobs);

            // Instantiate the Background Task to update the unReferencedVersions
            UnReferencedVersionsUpdater task2 = getTestHostService().
                    getExtensionServiceToTest(IAsynchronousTask.class, UnReferencedVersionsUpdater.class);
            task2.runFromJunitTask();
        } catch (TeamServiceRegistryException e) {
            // A failed lookup is only printed and the method returns normally, leaving the queued
            // jobs unprocessed.
            e.printStackTrace();
        }
    }

    /**
     * The cache service queue and both background tasks are switched together so they stay in the
     * same mode. If a task lookup fails, the ones already switched stay changed.
     */
    protected void setVVCServiceAndBackgroundTasksinJunitMode(boolean enable){
        try {
            //Ensure that the internal configuration cache service....
            this.internalConfigCacheService.enableOrDisableQueueForJunits(enable);

            //and the background tasks are in the same mode
            UnReferencedVersionsUpdater task1 = getTestHostService().
                    getExtensionServiceToTest(IAsynchronousTask.class, UnReferencedVersionsUpdater.class);
            task1.enableOrDisableExecutionFromJunit(enable);

            CreateChangeEventForConfigUpdatesAsyncTask task2 = getTestHostService().
                    getExtensionServiceToTest(IAsynchronousTask.class, CreateChangeEventForConfigUpdatesAsyncTask.class);
            task2.enableOrDisableExecutionFromJunit(enable);

        } catch (TeamServiceRegistryException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the change events that the UnReferencedVersionsUpdater has to process, or an empty list if
     * they cannot be fetched.
     */
    protected List<IChangeEvent> getAllNewChangeEvents(){
        UnReferencedVersionsUpdater task1 = null;
        try {
            // Look up the Background Task that updates the unReferencedVersions
             task1 = getTestHostService().
                    getExtensionServiceToTest(IAsynchronousTask.class, UnReferencedVersionsUpdater.class);
        } catch (TeamServiceRegistryException e) {
            e.printStackTrace();
        }
        if (task1 != null) {
            try {
                return task1.getAllChangeEventsToProcess();
            } catch (TeamRepositoryException e) {
                e.printStackTrace();
            }
        }
        // The same empty list is returned when the lookup fails, when fetching the events fails,
        // and when there are simply no events, so callers cannot tell these cases apart.
        return new ArrayList<IChangeEvent>(1);
    }

    protected void createDependencies(String parentConfigId, int numberOfConceptsInEachConfig,
            int numberOfDependencies, int depthOfDependencies, Map<String, VersionAndStorage> addedVersions)
            throws TeamRepositoryException {
        List<String> dependencyIds = new ArrayList<String>(1);
        String configName = null;

        // Create N dependencies with a) unique concepts and corresponding versions. b) no dependencies.
        for(int i = 0; i < numberOfDependencies; i++){
            // Each call creates numberOfDependencies workspaces, each holding
            // numberOfConceptsInEachConfig fresh concepts, and then recurses into every one of
            // them. With 2 dependencies and depth 1 that makes 2 + 4 = 6 configurations below the
            // parent; in general it is N + N^2 + ... + N^(depth+1).
            configName = getUniqueName(getName() + i + "_Dependency"); //$NON-NLS-1$
            this.configCacheService.createConfiguration(configName, null,
                    IVVCConfigurationCacheService.CONFIG_TYPE_WORKSPACE);
            dependencyIds.add(configName);
            Map<String, VersionAndStorage> newAdditions = addBulkUniqueConceptsToConfiguration(configName, numberOfConceptsInEachConfig);
            addedVersions.putAll(newAdditions);
        }

        if(! dependencyIds.isEmpty() ){
            this.configCacheService.addDependencies(parentConfigId, dependencyIds);

            // Base case
            if(depthOfDependencies == 0){
                // Recursion stops only when depth reaches exactly 0, or when no dependencies were
                // created. With a positive numberOfDependencies, the depth must therefore start at
                // 0 or above.
                return;
            }
            for (String dependency : dependencyIds) {
                createDependencies(dependency,
                        numberOfConceptsInEachConfig, numberOfDependencies,
                        depthOfDependencies - 1, addedVersions);
            }
        }
    }

    /**
     * Starting at the root, create at least N workspace snapshot pairs and each of the workspaces has M
     * dependencies. Associate each configuration with P unique concepts and their corresponding versions.
     *
     * @param parentConfigId
     *            the root configuration Id. If null then a workspace is created
     * @param numberOfConceptsInEachConfig
     *            number of unique concepts associated with each configuration
     * @param numberOfDependencies
     *            number of dependencies associate with each configuration
     * @param depthOfDependencies
     *            the number of outgoing dependency chains to create
     * @param numberOfChildWorkspaces
     *            for the root config, create this number of additional snapshot workspace pairs, each one
     *            below the previous one.
     * @param addedVersions
     *            The map of VersionAndStorages for all of the versions created
     * @return identifier of the last workspace created
     * @throws TeamRepositoryException
     */
    protected String createHierarchy(String parentConfigId, int numberOfConceptsInEachConfig,
            int numberOfDependencies, int depthOfDependencies, int numberOfChildWorkspaces,
            Map<String, VersionAndStorage> addedVersions) throws TeamRepositoryException {
        String parent = null;
        String configName = null;
        // A null parent starts a new root workspace. Otherwise a snapshot is created under the
        // parent and a workspace under that snapshot, and the concepts and dependencies are
        // attached to the new workspace.
        if (parentConfigId == null) {
            configName = getUniqueName(getName() + "_rootWorkspace"); //$NON-NLS-1$
            this.configCacheService.createConfiguration(configName, null,
                    IVVCConfigurationCacheService.CONFIG_TYPE_WORKSPACE);
            parent = configName;
        } else {
            configName = getUniqueName(getName() + "_childSnap"); //$NON-NLS-1$
            this.configCacheService.createConfiguration(configName, parentConfigId,
                    IVVCConfigurationCacheService.CONFIG_TYPE_SNAPSHOT);
            String childConfig = getUniqueName(getName() + "_childWorkspace"); //$NON-NLS-1$
            this.configCacheService.createConfiguration(childConfig, configName,
                    IVVCConfigurationCacheService.CONFIG_TYPE_WORKSPACE);
            parent = childConfig;
        }

        // Create dependencies and unique concepts with each configuration
        Map<String, VersionAndStorage> newCreations = addBulkUniqueConceptsToConfiguration(parent, numberOfConceptsInEachConfig);
        addedVersions.putAll(newCreations);
        createDependencies(parent, numberOfConceptsInEachConfig, numberOfDependencies, depthOfDependencies, addedVersions);

        // Create a fixed number of workspace snapshot pairs
        String parentId = parent;
        // Nested calls get 0 for numberOfChildWorkspaces, so only this top-level loop adds pairs.
        // The result is one linear chain in which each snapshot/workspace pair hangs below the
        // previous workspace, and the last workspace is returned. With 0 the starting workspace
        // itself is returned.
        for(int c = 0; c < numberOfChildWorkspaces; c++){
            parentId = createHierarchy(parentId, numberOfConceptsInEachConfig, numberOfDependencies, depthOfDependencies, 0, addedVersions);
        }
        return parentId;
    }

    /**
     * @return The current time in milliseconds after buffering the method by {@link #BUFFER_PERIOD}.
     * @throws InterruptedException
     */
    protected long getBufferedCurrentTimeMillis() throws InterruptedException {
        // Sleeping both before and after reading the clock puts at least BUFFER_PERIOD (20 ms)
        // between the returned time and anything stamped just before or just after this call.
        Thread.sleep(BUFFER_PERIOD);
        long time = System.currentTimeMillis();
        Thread.sleep(BUFFER_PERIOD);
        return time;
    }

    /**
     * Creates a {@link VersionAndStorage} for the given id.
     *
     * @param id
     *            the version id to use (both version and storage have the id)
     */
    protected VersionAndStorage getVS(String id) {
        return new IVVCConfigurationCacheService.VersionAndStorage(id, id);
    }

    /**
     * Test helper to
     * {@linkplain #doUpdateConfiguration(String, Map, Collection) remove the given concept} from the VVC
     * Cache.
     */
    protected void deleteSingleConceptFromConfiguration(String configurationId, String conceptId)
            throws TeamRepositoryException {

        List<String> deletes = new ArrayList<String>(1);
        deletes.add(conceptId);

        doUpdateConfiguration(configurationId, null, deletes);

    }

    /**
     * A convenience method to append the current system time information to the given string. This appended
     * string can be used to create alias names for related items and resources.
     *
     * @param tag
     *            a descriptive string to append to the alias base
     * @return a unique alias name for the given tag
     */
    protected String getUniqueName(String tag) {
        Date now = new Date();
        // In SimpleDateFormat "SS" is milliseconds, not seconds, and the date part has no seconds
        // field at all. Two names made in the same minute can therefore share a date part, so
        // uniqueness rests on the appended UUID value.
        String datePortion = new SimpleDateFormat("dd-MM-yy:HH:mm:SS").format(now); //$NON-NLS-1$
        String uuidPortion = UUID.generate().getUuidValue();

        return tag + "_" + datePortion + uuidPortion; //$NON-NLS-1$
    }

    /**
     * A convenience method to append the current system time information to the given tag appended to the
     * current test case name.
     *
     * @param tag
     *            a descriptive string to append to the current test case name
     * @return a unique alias name for the given tag and test case name
     */
    protected String getUniqueName2(String tag) {
        return getUniqueName(getName() + "_" + tag); //$NON-NLS-1$
    }

    protected String getBogusLongId(String longId) {
        int i = longId.lastIndexOf('/');    // NON-NLS-1
        if (i == -1) {
            throw new IllegalArgumentException("longId is not a long ID: " + longId); //$NON-NLS-1$
        }
        // Everything up to the last '/' is kept and the final segment is replaced with a new UUID
        // value, so "a/b/c" becomes "a/b/" followed by a fresh id. An id without any '/' is
        // rejected.
        return longId.substring(0, i) + '/' + UUID.generate().getUuidValue();
    }

    /**
     * A convenience method to fetch the IContributor with the given user id, creating it in the
     * repository if it does not exist yet.
     * @param name
     * @param id
     * @return the contributor
     * @throws TeamRepositoryException
     */
    protected IContributor createContributor(String name, UUID id) throws TeamRepositoryException {
        // Check if the contributor already exists
        IContributorHandle handle = contributorService.fetchContributorByUserId(name);
        // When a contributor with this user id already exists, it is returned as is and the given
        // UUID is ignored. The id takes effect only on creation.
        if (handle != null) {
            return this.<IContributorHandle, IContributor>fetchItem(handle);
        }

        // Create the contributor if it does not exist
        IContributor contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
        contributor.setName(name);
        contributor.setEmailAddress(name + "@does-not.exist"); //$NON-NLS-1$
        contributor.setUserId(name);
        ((ContributorHandle)contributor).setItemId(id);
        // The item id was set to the given UUID before saving, so contributors created from the
        // fixed constants get the same item id every time.
        return contributorService.saveContributor(contributor);
    }

    /**
     * A convenience method for creating root VVC Component with the given tag compound to the name.
     *
     */
    protected String createComponent(String tag) throws TeamRepositoryException {
        return createComponent(tag, null);
    }

    protected String createComponent(String tag, UUID associatedContext) throws TeamRepositoryException {
        String name = getUniqueName2(tag);
        return configService.createComponent(name, name, associatedContext);
    }

    /**
     * A convenience method for creating root VVC stream with the given tag compound to the alias name.
     * @param componentId
     * @param tag
     * @return
     * @throws TeamRepositoryException
     */
    protected String createRootStream(String componentId, String tag) throws TeamRepositoryException {
        String name = getUniqueName2(tag);
        return configService.createRootStream(componentId, name, ""); //$NON-NLS-1$
    }

    /**
     * A convenience method for creating root level VVC baseline that has no changeSets associated to it.
     *
     * @param streamId
     *            parent stream in which this baseline is created
     * @param nameTag
     *            name tag for baseline
     * @return baseline Id
     * @throws TeamRepositoryException
     */
    protected String createBaseline(String streamId, String nameTag) throws TeamRepositoryException {
        String name = getUniqueName2(nameTag);
        return configService.createBaseline(streamId, name, null);
    }

    /**
     * A convenience method used to create a stream starting from a baseline.
     *
     * @param baselineId
     *            Id of the baseline the resulting stream starts from
     * @param tag
     *            display name tag of the stream
     * @return Id of newly created configuration
     * @throws TeamRepositoryException
     */
    protected String createChildStream(String baselineId, String tag) throws TeamRepositoryException {
        String name = getUniqueName2(tag);
        return configService.createStreamFromBaseline(baselineId, name, null);
    }

    /**
     * A convenience method to create a change set on the stream, apply the given concepts and versions
     * and commit it.
     *
     */
    protected String updateConfiguration(String streamId, String nameTag, String...conceptsAndVersions) throws TeamRepositoryException {
        // By default the change set is committed without first being completed, and no concept
        // filter is applied.
        return updateConfiguration(streamId, nameTag, false, true, null, conceptsAndVersions);
    }

    protected String updateConfiguration(String streamId, String nameTag, ConceptFilters conceptFilter, String...conceptsAndVersions) throws TeamRepositoryException {
        return updateConfiguration(streamId, nameTag, false, true, conceptFilter, conceptsAndVersions);
    }

    /**
     * @param complete indicates whether or not the change set will be complete
     * @param conceptsAndVersions
     *            these elements come in pairs: (conceptURI, versionURI). For deleted pairs, specify
     *            versionURI as <code>null</code>. You can mix added and deleted combinations.
     * @return change set Id
     * @throws TeamRepositoryException
     */
    protected String updateConfiguration(String configurationId, String tag, boolean complete, boolean commit, ConceptFilters conceptFilter,
            String...conceptsAndVersions) throws TeamRepositoryException {

        Map<String, IVersionInfo> addedVersions = new HashMap<String,IVersionInfo>();
        Set<String> removedConcepts = new HashSet<String>();

        // Arguments are read as (concept, version) pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last concept. A null version marks the concept as
        // removed. If a concept is repeated with versions, the later version wins in the map.
        for (int i=0; i < conceptsAndVersions.length; i+=2) {
            String concept = conceptsAndVersions[i];
            String version = conceptsAndVersions[i+1];
            if (version == null) {
                removedConcepts.add(concept);
            }
            else {
                addedVersions.put(concept, newVersionInfo(version));
            }
        }

        return updateConfiguration(configurationId, tag, complete, commit,
                   addedVersions, removedConcepts, conceptFilter);
    }

    protected IVersionInfo newVersionInfo(String version) {
        // The storage id is the version id plus the same "s" as StorageSuffix, so "v1" gets
        // storage "v1s". getVS and the local-config-service helper instead use the plain id for
        // both.
        return new VersionInfo(version, version + "s");  //$NON-NLS-1$
    }

    protected IVersionInfo2 newVersionInfo2(String version, String changeSetId) {
        return new VersionInfo2(version, version + "s", changeSetId);  //$NON-NLS-1$
    }

    protected String updateConfiguration(String configurationId, String tag, boolean complete, boolean commit,
            Map<String, IVersionInfo> addedVersions, Set<String> removedConcepts, ConceptFilters conceptFilter) throws TeamRepositoryException {

        String name = getUniqueName2(tag);
        String changeId = configService.createChangeSet(configurationId, name, name);
        configService.updateConfiguration(changeId, null,
                addedVersions, removedConcepts, conceptFilter);
        // Completion, when requested, happens before the commit.
        if (complete) {
            configService.completeChangeSet(changeId);
        }
        if (commit) {
            configService.commitChangeSet(changeId);
        }
        return changeId;
    }

    @SuppressWarnings("unchecked")
    protected <H extends IItemHandle, I extends IItem> I fetchItem(H itemHandle) throws TeamRepositoryException {
        return (I) repositoryItemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
    }

    protected void assertChangeSetInfos(
            Collection<ChangeSetInfo> actualChangeSetInfos,
            String...expectedChangeSetIds)
            throws TeamRepositoryException {

        Set<String> expectedIds = new HashSet<String>(expectedChangeSetIds.length);
        Collections.addAll(expectedIds, expectedChangeSetIds);

        List<ChangeSetInfo> extraInfos = new ArrayList<ChangeSetInfo>();
        for (ChangeSetInfo actualInfo: actualChangeSetInfos) {
            if (expectedIds.contains(actualInfo.getChangeSetId())) {
                assertChangeSetInfo(actualInfo.getChangeSetId(), actualInfo);
                expectedIds.remove(actualInfo.getChangeSetId());
            }
            else {
                extraInfos.add(actualInfo);
            }
        }

        // We've matched up all the ones we were looking for
        // If there are extra ChangeSetInfos in the parameter to
        // this method, they are unexpected
        if (!expectedIds.isEmpty()) {
            fail("expected change sets missing: " + expectedIds);
        }
        if (!extraInfos.isEmpty()) {
            fail("unexpected change sets present: " + extraInfos);
        }

        // Checking the size catches duplicates the set-based pass above cannot. If the same id is
        // passed twice as expected, the set keeps one copy, so a collection holding that change
        // set once still passes the first pass. Here, though, 2 is compared with 1 and the
        // assertion fails.
        assertEquals(expectedChangeSetIds.length, actualChangeSetInfos.size());
        for (String expectedChangeSetId : expectedChangeSetIds) {
            // This loop ends only through break on a match or through fail(), which throws. Each
            // expected id must therefore be found in the actual collection, and the matching info
            // is checked again.
            for (Iterator<ChangeSetInfo> p = actualChangeSetInfos.iterator(); true;) {
                if (!p.hasNext()) {
                    fail("expected change set missing: " + expectedChangeSetId);
                }
                ChangeSetInfo actualChangeSetInfo = p.next();
                if (!expectedChangeSetId.equals(actualChangeSetInfo.getChangeSetId())) {
                    continue;
                }
                assertChangeSetInfo(expectedChangeSetId, actualChangeSetInfo);
                break;
            }
        }
    }

    protected void assertChangeSetInfo(String expectedChangeSetId, ChangeSetInfo actualChangeSetInfo)
            throws TeamRepositoryException {

        assertEquals(expectedChangeSetId, actualChangeSetInfo.getChangeSetId());

        // Look up the change set and check that it matches up
        ChangeSet expectedChangeSet = internalConfigService.getInternalChangeSet(expectedChangeSetId);
        assertEquals(expectedChangeSet.getId(), actualChangeSetInfo.getChangeSetId());
        assertEquals(expectedChangeSet.getName(), actualChangeSetInfo.getChangeSetName());
        // The stored state number is mapped onto ChangeSetInfo.State: 0 open, 1 completed, 2
        // committed, 3 discarded. Any other value fails the test.
        switch (expectedChangeSet.getState().getValue()) {
            case 0:
                assertEquals(ChangeSetInfo.State.open, actualChangeSetInfo.getState());
                break;
            case 1:
                assertEquals(ChangeSetInfo.State.completed, actualChangeSetInfo.getState());
                break;
            case 2:
                assertEquals(ChangeSetInfo.State.committed, actualChangeSetInfo.getState());
                break;
            case 3:
                assertEquals(ChangeSetInfo.State.discarded, actualChangeSetInfo.getState());
                break;
            default:
                fail("unexpected expected change set state: " + expectedChangeSet.getState());
                break;
        }
        assertEquals(expectedChangeSet.getCreator().getItemId(), actualChangeSetInfo.getCreator().getItemId());
        assertEquals(expectedChangeSet.getCreationTime(), actualChangeSetInfo.getCreationTime());
        assertEquals(expectedChangeSet.getModifiedBy().getItemId(), actualChangeSetInfo.getModifiedBy().getItemId());
        assertEquals(expectedChangeSet.getModified(), actualChangeSetInfo.getModified());

        // The expected parent stream id and the component are both derived from the stored change
        // set's parent stream handle.
        Configuration expectedParentStream =
            internalConfigService.getConfigurationByHandle(expectedChangeSet.getParentStream());
        assertEquals(expectedParentStream.getId(), actualChangeSetInfo.getParentStream());

        String expectedComponentId = configService.getComponent(expectedParentStream.getId());
        assertEquals(expectedComponentId, actualChangeSetInfo.getComponent());
    }

    protected void assertDependencies(Map<String /*childWorkspaceId*/, Collection<ChangeSet>> dependencies,
            String sourceId, String... expectedIds) {
        // A source id missing from the map makes actuals null and throws NullPointerException.
        // Otherwise the sizes must match and each expected id must occur among the actual change
        // sets.
        Collection<ChangeSet> actuals = dependencies.get(sourceId);
        assertEquals(expectedIds.length, actuals.size());
        for (String expectedId : expectedIds) {
            for (Iterator<ChangeSet> i = actuals.iterator(); true;) {
                if (!i.hasNext()) {
                    fail("Expected dependency is missing: " + expectedId);
                }
                ChangeSet actual = i.next();
                if (!actual.getId().equals(expectedId)) {
                    continue;
                }
                break;
            }
        }
    }
}
