/*
 * Copies source code data held as JFS storage resources into repository items: stream directories,
 * component directories and per-file source code data. hasMigrationCompleted() must run before
 * migrate(), because only gatherStreamInfo fills streamInfoMap; with an empty map, gatherBuildInfo
 * returns at once and no stream is migrated. migrate() then attaches build baselines to those
 * streams, orders the streams with an optional priority file, and copies each stream and its
 * baselines. After that it copies user-added data and turns off indexing on two storage areas. A
 * JFS component directory shared by several stream directories is copied only once: cdMap and
 * completedCds, both keyed by the JFS CD slug, let later streams and baselines link to the saved
 * item. Each finished stream's scan configuration is set to migration level "6.0.3", which is the
 * value gatherStreamInfo checks for.
 */
package com.ibm.team.enterprise.scd.compatibility.migration;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.feed.common.ChangeEventHelper;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.StorageUtil;
import com.ibm.team.enterprise.metadata.scanner.service.MetadataScannerFactory;
import com.ibm.team.enterprise.migration.service.AbstractMigrationTask;
import com.ibm.team.enterprise.migration.service.IMigrationTask;
import com.ibm.team.enterprise.migration.service.priority.IPriorityInfoProvider;
import com.ibm.team.enterprise.migration.service.priority.PriorityMatcher;
import com.ibm.team.enterprise.migration.service.priority.PriorityUtil;
import com.ibm.team.enterprise.rdf.query.common.IDependencyQueryService;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.enterprise.scd.common.model.IComponentDirectory;
import com.ibm.team.enterprise.scd.common.model.IComponentDirectoryHandle;
import com.ibm.team.enterprise.scd.common.model.IFileSourceCodeData;
import com.ibm.team.enterprise.scd.common.model.IFileSourceCodeDataHandle;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IStreamDirectory;
import com.ibm.team.enterprise.scd.compatibility.nls.Messages;
import com.ibm.team.enterprise.scd.compatibility.resource.ComponentDirectoryReader;
import com.ibm.team.enterprise.scd.compatibility.resource.ComponentFragmentReader;
import com.ibm.team.enterprise.scd.compatibility.resource.StreamDirectoryReader;
import com.ibm.team.enterprise.scd.internal.common.IScdQueryService;
import com.ibm.team.enterprise.scd.internal.common.IScdService;
import com.ibm.team.enterprise.scd.internal.common.model.ComponentDirectory;
import com.ibm.team.enterprise.scd.internal.common.model.ScanConfiguration;
import com.ibm.team.enterprise.scd.internal.common.model.query.BaseStreamDirectoryQueryModel.StreamDirectoryQueryModel;
import com.ibm.team.enterprise.scd.internal.common.transport.TransportFile;
import com.ibm.team.enterprise.scd.internal.common.transport.TransportProperty;
import com.ibm.team.enterprise.scd.internal.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.scd.internal.common.transport.TransportUtil;
import com.ibm.team.enterprise.scd.internal.service.IInternalScdService;
import com.ibm.team.enterprise.scd.internal.service.IScdServiceContext;
import com.ibm.team.enterprise.scd.internal.service.ScdServiceUtil;
import com.ibm.team.enterprise.scd.internal.service.helper.IStreamHelper;
import com.ibm.team.enterprise.scd.internal.service.helper.StreamHelper;
import com.ibm.team.enterprise.scd.internal.service.logging.IScanLog;
import com.ibm.team.enterprise.scd.internal.service.logging.ScanLogFactory;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.common.ResourceGoneException;
import com.ibm.team.jfs.sdk.common.ResourceNotFoundException;
import com.ibm.team.jfs.sdk.storage.IStorageArea;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.jfs.sdk.storage.StorageOptions;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

/**
 * Migrates source code data including source control metadata from
 * JFS to EMF.
 */
@SuppressWarnings("restriction")
public class MigrateSourceCodeData
    extends AbstractMigrationTask
    implements IMigrationTask, IScdServiceContext
{
    /**
     * Name of the variable that getPriorityFile resolves to the stream priority file; when no file
     * results, sortStreams leaves sortedStreams null and every stream is migrated in map order.
     */
    public static final String PRIORITIES_FILE_VAR = "buildMapPriorityFile"; //$NON-NLS-1$

    /**
     * Built at the start of migrate() from the storage service and the public repository URL;
     * every JFS reader and resource fetch goes through it, so it must exist before any reader is
     * created.
     */
    protected StorageUtil storageUtil;
    /**
     * These service fields are looked up once in activate() and stay null until it has run.
     */
    protected IInternalScdService fInternalScdService;
    protected IDependencyQueryService fDependencyQueryService;
    protected IQueryService fQueryService;
    protected IRepositoryItemService fRepoService;
    protected IScdQueryService fScdQueryService;
    protected IChangeEventService fChEventService;
    protected ITransactionService fTrxService;
    /**
     * Obtained in migrate() and handed to every StreamHelper that the migration creates.
     */
    protected IScanLog scanLog;
    /**
     * Stream UUID to (build definition UUID to build result UUIDs). A key is present only for a
     * stream whose scan configuration is not yet at level "6.0.3". An empty inner map means the
     * stream has no baselines to copy. The map is never cleared, so repeated gathering only adds
     * entries.
     */
    protected Map<UUID, Map<UUID, List<UUID>>> streamInfoMap = new HashMap<UUID, Map<UUID, List<UUID>>>();
    /**
     * JFS CD slug to repository component directory handle. A stored null records that a lookup
     * found nothing, so getComponentDirectoryHandle returns null from the map instead of querying
     * again.
     */
    protected Map<String, IComponentDirectoryHandle> cdMap;
    /**
     * Slugs of JFS component directories whose content has been copied. When another stream or
     * baseline reaches the same slug, it is only linked to the saved item and not copied again.
     */
    protected Set<String> completedCds;
    /**
     * Results of getStreamId, including null, so that each build definition is fetched at most
     * once unless its fetch failed.
     */
    protected Map<UUID, UUID> buildDefToStreamCache;
    /**
     * Stays null unless a priority file was read. Entries are removed as their streams migrate
     * without error, so afterwards it holds only the streams that failed.
     */
    protected List<IWorkspace> sortedStreams = null;
    /**
     * Working copies of component directories by item id, so that repeated edits in one run act on
     * the same object. migrateStreamSCD evicts an entry once its directory has been saved.
     */
    protected Map<UUID, IComponentDirectory> componentDirectoryCache;

    public static Log logger = LogFactory.getLog(MigrateSourceCodeData.class);

    /**
     * Identifier returned by getId().
     */
    private static final String TASK_ID = 
        "com.ibm.team.enterprise.scd.compatibility.migration.MigrateSourceCodeData"; //$NON-NLS-1$

    public String getId() {
        return TASK_ID;
    }

    /**
     * Runs the superclass activation first and then resolves the services that the rest of the
     * class reads through its fields.
     */
    protected void activate() {
        super.activate();
        fQueryService = (IQueryService)getService(IQueryService.class);
        fRepoService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        fInternalScdService = (IInternalScdService)getService(IInternalScdService.class);
        fDependencyQueryService = (IDependencyQueryService)getService(IDependencyQueryService.class);
        fScdQueryService = (IScdQueryService)getService(IScdQueryService.class);
        fChEventService = (IChangeEventService)getService(IChangeEventService.class);
        fTrxService = (ITransactionService)getService(ITransactionService.class);
    }

    /**
     * Resets the per-run caches, then runs the steps in a fixed order. Build info needs the stream
     * keys already in streamInfoMap, sorting needs the complete key set, and stream migration uses
     * the sorted list. Returns true whenever no exception escapes.
     */
    public boolean migrate() throws TeamRepositoryException {
        storageUtil = new StorageUtil((IStorageService)getService(IStorageService.class),
                                                   getPublicRepositoryURL());
        scanLog = ScanLogFactory.getLog();

        cdMap = new HashMap<String, IComponentDirectoryHandle>();
        completedCds = new HashSet<String>();
        buildDefToStreamCache = new HashMap<UUID, UUID>();
        componentDirectoryCache = new HashMap<UUID, IComponentDirectory>();

        // Adds build result ids to the streams already keyed in streamInfoMap; baselines of other
        // streams are dropped.
        gatherBuildInfo();

        sortStreams();

        // Failures of individual streams are logged inside this call and do not stop the run.
        migrateStreams();

        // Runs after the streams and uses none of their state; any failure in its query makes it
        // return quietly.
        migrateUserAddedData();

        //Disable indexers on src ccontrol meta data storage areas
        disableIndexers("team_enterprise_scd"); //$NON-NLS-1$
        // Areas that are missing or deleted are skipped without error by disableIndexers.
        disableIndexers("team_enterprise_user_metadata"); //$NON-NLS-1$

        return true;
    }

    /**
     * Nothing more is done after migration; all persistence happens inside migrate().
     */
    @Override
    public void completeMigration() throws TeamRepositoryException {
    }

    /**
     * Reports completion when no scan configuration is left below level "6.0.3". A failed query
     * returns false, so the task is treated as unfinished rather than done. As a side effect it
     * fills streamInfoMap, which migrate() relies on.
     */
    public boolean hasMigrationCompleted() {
        try {
            gatherStreamInfo();
        } catch (TeamRepositoryException e) {
            return false;
        }

        return streamInfoMap.isEmpty();
    }

    /**
     * Walks every scan configuration and keys streamInfoMap by the stream of each one whose
     * migration level is not "6.0.3".
     */
    private void gatherStreamInfo() throws TeamRepositoryException {
        logger.debug("Gathering information about source code data to migrate"); //$NON-NLS-1$

        IScdQueryService scdQueryService = (IScdQueryService)getService(IScdQueryService.class);
        IScanConfiguration[] scanConfigurations = scdQueryService.getAllScanConfigurations();

        for (IScanConfiguration scanConfiguration : scanConfigurations) {
            // The stream is fetched here only to put its name in debug output; with debug off, no
            // repository fetch happens in this loop.
            if (logger.isDebugEnabled()) {
                UUID streamId = scanConfiguration.getStream().getItemId();
                IWorkspace stream =
                    (IWorkspace)fRepoService.fetchItem(IWorkspace.ITEM_TYPE.createItemHandle(streamId, null),
                                                       IRepositoryItemService.COMPLETE);
                logger.debug("scan configuration for stream "+stream.getName()+" migration level = "+((ScanConfiguration)scanConfiguration).getMigrationLevel());
            }

            // A null or any other level string counts as not migrated, because the comparison
            // starts from the literal.
            if (!"6.0.3".equals(((ScanConfiguration)scanConfiguration).getMigrationLevel())) { //$NON-NLS-1$
                UUID streamId = scanConfiguration.getStream().getItemId();
                if (logger.isDebugEnabled()) {
                    IWorkspace stream =
                        (IWorkspace)fRepoService.fetchItem(IWorkspace.ITEM_TYPE.createItemHandle(streamId, null),
                                                           IRepositoryItemService.COMPLETE);
                    logger.debug("Scan Configuration " + stream.getName() + " needs to be migrated");   //$NON-NLS-1$//$NON-NLS-2$
                }

                // The containsKey check keeps any baseline map that an earlier call has already
                // filled for this stream.
                if (!streamInfoMap.containsKey(streamId))
                    streamInfoMap.put(streamId, new HashMap<UUID, List<UUID>>());
            }
        }
    }

    /**
     * Assigns each build baseline found in JFS to its stream and build definition. Example: result
     * R of definition D whose workspace flows to stream S, where S is a key in streamInfoMap, ends
     * up in streamInfoMap[S][D] as [R].
     */
    private void gatherBuildInfo() throws TeamRepositoryException {
        if (streamInfoMap.isEmpty())
            return;

        logger.debug("Gathering information about source code data to migrate for build baselines"); //$NON-NLS-1$
        // Distinct build result ids taken from every graph typed as a build baseline; an empty
        // list leaves streamInfoMap unchanged.
        List<String> bIds = gatherUniqueBuildResultIds();
        for (String bId : bIds) {
            // The baseline resource is named by the build result id, and the build definition id
            // recorded in it is what leads to the stream.
            StreamDirectoryReader jfsBuildBaseline = new StreamDirectoryReader(bId, storageUtil);
            UUID buildResultId = UUID.valueOf(bId);
            UUID buildDefinitionId = UUID.valueOf(jfsBuildBaseline.getBuildDefinitionId());
            UUID streamId = getStreamId(buildDefinitionId);

            // getStreamId yields null when the build definition cannot be fetched, has no
            // workspace property, or no stream is found for that workspace.
            if (streamId == null) {
                logger.warn(NLS.bind(Messages.getCommonString("MigrateSourceCodeData.NO_STREAM_FOR_BASELINE"), bId)); //$NON-NLS-1$
                continue;
            }

            // Streams without a pending scan configuration are already migrated or were never
            // configured, so their baselines are not copied.
            if (!streamInfoMap.containsKey(streamId)) {
                logger.debug("Found StreamId: "+streamId.getUuidValue()+" because of build Definition "+buildDefinitionId.getUuidValue()+" but it was missing a scan configuration, skipping");  //$NON-NLS-1$//$NON-NLS-2$
                continue;
            }

            if (!streamInfoMap.get(streamId).containsKey(buildDefinitionId)) {
                streamInfoMap.get(streamId).put(buildDefinitionId, new ArrayList<UUID>());
            }

            streamInfoMap.get(streamId).get(buildDefinitionId).add(buildResultId);
        }
    }

    /**
     * Orders the pending streams by the rules in the priority file, using each stream's owning
     * process area and its name. Without a readable file, the method leaves sortedStreams null.
     */
    private void sortStreams() {
        File file = getPriorityFile(PRIORITIES_FILE_VAR, logger);
        if (file == null)
            return;

        PriorityMatcher<IWorkspaceHandle> matcher;
        try {
            matcher =
                new PriorityMatcher<IWorkspaceHandle>(new FileInputStream(file),
                                                      new IPriorityInfoProvider<IWorkspaceHandle>() {
                    // Only full IWorkspace items carry an owner; plain handles and owners that are
                    // not process areas give null.
                    public IProcessAreaHandle getProcessArea(IWorkspaceHandle item) {
                        if (item instanceof IWorkspace) {
                            IAuditableHandle owner = ((IWorkspace)item).getOwner();
                            if (owner instanceof IProcessAreaHandle)
                                return (IProcessAreaHandle)owner;
                        }
                        return null;
                    }

                    // Names are likewise available only from full items; a bare handle gives null.
                    public String getItemName(IWorkspaceHandle item) {
                        return item instanceof IWorkspace ? ((IWorkspace)item).getName() : null;
                    }
                });
        }
        catch (IOException e) {
            // An unreadable file gives up on sorting entirely, leaving sortedStreams null so that
            // migrateStreams uses map order alone.
            logger.warn("Exception reading specified priorities file " + file.getPath(), e); //$NON-NLS-1$
            return;
        }

        // Created only after the matcher exists, so a non-null list always comes with a comparator
        // to sort it.
        sortedStreams = new ArrayList<IWorkspace>();
        HashSet<UUID> procAreas = new HashSet<UUID>();
        try {
            UUID[] streamsUuid = streamInfoMap.keySet().toArray(new UUID[streamInfoMap.keySet().size()]);
            IItemHandle[] streamHandlesToFetch = new IItemHandle[streamsUuid.length];
            for (int i = 0; i < streamsUuid.length; i++) {
                streamHandlesToFetch[i] = IWorkspace.ITEM_TYPE.createItemHandle(streamsUuid[i], null);
            }
            // Fetches every pending stream in one call instead of one fetch per key.
            IItem[] streamItem = Utils.getItemsFromRepository(fRepoService, streamHandlesToFetch,
                                                        IRepositoryItemService.COMPLETE);
            for (IItem item : streamItem) {
                // Only items that are streams join the sorted list; other keys are reached later
                // by the unsorted loop in migrateStreams.
                if (item instanceof IWorkspace && ((IWorkspace)item).isStream()) {
                    procAreas.add(((IWorkspace)item).getOwner().getItemId());
                    sortedStreams.add((IWorkspace)item);
                }
            }

            // Loads the matcher with data about the owning process areas before comparing. If this
            // fails, the catch below still lets the sort run on whatever the matcher already
            // holds.
            PriorityUtil.preFillMatcher(matcher, procAreas, fRepoService, fQueryService, logger);
        }
        catch (TeamRepositoryException e) {
            logger.warn("Exception performing supporting queries for sorting streams, sorting may be incomplete", e); //$NON-NLS-1$
        }

        logger.debug("Sorting streams..."); //$NON-NLS-1$
        // The matcher serves as the Comparator, so the order follows the priority file's rules.
        Collections.sort(sortedStreams, matcher);
    }

    /**
     * Runs the sorted pass first when a sorted list exists, then walks every entry of
     * streamInfoMap. A failure in one stream is logged and the next stream proceeds.
     */
    private void migrateStreams() {
        //If we have results for sorting, migrate the streams in sorted priority order
        if (sortedStreams != null) {
            logger.info("Number of sorted streams to migrate SCD for = " + streamInfoMap.size()); //$NON-NLS-1$
            Iterator<IWorkspace> sortedIterator = sortedStreams.iterator();
            while (sortedIterator.hasNext()) {
                IWorkspace stream = sortedIterator.next();
                try {
                    // The stream's baseline map from gatherBuildInfo goes along, so the stream's
                    // baselines are copied right after the stream itself.
                    migrateStream(stream, streamInfoMap.get(stream.getItemId()));
                    // Removed only after success, so a stream that threw stays in sortedStreams.
                    sortedIterator.remove();
                }
                catch (TeamRepositoryException e) {
                    logger.warn("Failure migrating stream "+stream.getName()+". Skipping.", e); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }

        logger.info("Number of unsorted streams to migrate SCD for = " + streamInfoMap.size()); //$NON-NLS-1$
        for (Map.Entry<UUID, Map<UUID, List<UUID>>> entry : streamInfoMap.entrySet()) {
            IWorkspace stream = null;
            try {
                // Each entry is fetched by id because streamInfoMap holds only UUIDs.
                stream =
                    (IWorkspace)fRepoService.fetchItem(IWorkspace.ITEM_TYPE.createItemHandle(entry.getKey(), null),
                                                       IRepositoryItemService.COMPLETE);
                migrateStream(stream, entry.getValue());
            }
            catch (ItemNotFoundException e) {
                // The stream was deleted or cannot be found; the entry is skipped and its scan
                // configuration is left as it is.
                logger.info("stream with id " + entry.getKey().getUuidValue() + " was not found, skipping migration of SCD"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch (TeamRepositoryException e) {
                // The stream name is used only if the fetch succeeded; otherwise the log falls
                // back to the raw id.
                logger.warn("Failure migrating stream "+(stream != null ? stream.getName() : entry.getKey().getUuidValue()) + ". Skipping.", e); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Copies the stream's own component directories, then those of its baselines, then marks the
     * scan configuration as migrated and posts a change event. An exception before the marking
     * leaves the level unchanged, so gatherStreamInfo picks the stream up again on a later run.
     */
    private void migrateStream(IWorkspace stream, Map<UUID, List<UUID>> baseLineMap) throws TeamRepositoryException {
        long start = System.currentTimeMillis();
        StreamDirectoryReader jfsStreamDirectory =
            new StreamDirectoryReader(stream.getItemId().getUuidValue(), storageUtil);
        // A helper bound to the stream alone, with no build definition or result, so its updates
        // go to the stream's own directory.
        IStreamHelper streamHelper = StreamHelper.createStreamHelper(stream.getItemId(), scanLog, this, fInternalScdService);

        logger.info("Migrating SCD for stream " + stream.getName()); //$NON-NLS-1$
        // With no JFS stream directory, the stream is marked migrated at once and its baselines
        // are not visited.
        if (!jfsStreamDirectory.exists()) {
            logger.info("Could not load stream resource for stream " + stream.getName() + " skipping & mark migrated"); //$NON-NLS-1$ //$NON-NLS-2$
            // Takes the first scan configuration returned for the stream's handle.
            ScanConfiguration sc = (ScanConfiguration)fScdQueryService.getScanConfigurations(new IWorkspaceHandle[] {(IWorkspaceHandle)stream.getItemHandle()})[0];
            ((IScdService)getService(IScdService.class)).setMigrationLevel((ScanConfiguration)sc, "6.0.3"); //$NON-NLS-1$
            return;
        }

        migrateStreamSCD(jfsStreamDirectory, streamHelper);

        long duration = System.currentTimeMillis() - start;
        // Integer division runs before Math.round, so 2999 ms logs as "2 s".
        logger.info("Migrated SCD for stream "+ stream.getName() + " in " + Math.round(duration / 1000) + " s"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

        start = System.currentTimeMillis();
        int baselinesNumber = baseLineMap.entrySet().size();
        logger.info("Number of baselines to migrate SCD for stream "+ stream.getName() + " :"+baselinesNumber); //$NON-NLS-1$//$NON-NLS-2$
        migrateBuildBaselines(stream.getItemId(), baseLineMap);

        duration = System.currentTimeMillis() - start;
        // Set only after both the stream and all its baselines passed without an exception.
        ScanConfiguration sc = (ScanConfiguration)fScdQueryService.getScanConfigurations(new IWorkspaceHandle[] {(IWorkspaceHandle)stream.getItemHandle()})[0];
        ((IScdService)getService(IScdService.class)).setMigrationLevel((ScanConfiguration)sc, "6.0.3"); //$NON-NLS-1$
        logger.info("Migrated SCD for build baselines "+ stream.getName() + " in " + Math.round(duration / 1000) + " s"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
        // Posts an event that carries the stream name and the baseline phase's duration in
        // milliseconds, tied to the stream's scan configuration.
        ChangeEventHelper.createChangeEvent(
                "com.ibm.team.enterprise.scd.compatibility.migration.MigrateSourceCodeData.StreamComplete", //$NON-NLS-1$
                NLS.bind(Messages.getCommonString("MigrateSourceCodeData.CE_Title"), stream.getName()), //$NON-NLS-1$
                NLS.bind(Messages.getCommonString("MigrateSourceCodeData.CE_Desc"), 
                        new Object[] {stream.getName(), Long.valueOf(duration) }), //$NON-NLS-1$
                fScdQueryService.queryScanConfiguration(stream), fChEventService);
    }

    /**
     * For each build definition, copies every build result's baseline resource through a helper
     * bound to stream, definition and result. Missing baseline resources are logged and skipped.
     */
    private void migrateBuildBaselines(UUID streamId, Map<UUID, List<UUID>> buildDefinitionMap)
        throws TeamRepositoryException {
        int counter = 0;
        int size = buildDefinitionMap.entrySet().size();
        logger.info("Number of build definitions to migrate SCD for = " + size + " on stream "+streamId.getUuidValue()); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
        for (Map.Entry<UUID, List<UUID>> entry : buildDefinitionMap.entrySet()) {
            counter++;
            logger.info("migrating baseline "+counter+" of "+size);
            UUID buildDefinitionId = entry.getKey();
            for (UUID buildResultId : entry.getValue()) {
                String buildResultIdString = buildResultId.getUuidValue();
                logger.debug("Migrating baseline for build result " + buildResultIdString); //$NON-NLS-1$
                // Baseline resources are named by the build result id string, the same id that
                // gatherBuildInfo read.
                StreamDirectoryReader jfsBuildBaseline = new StreamDirectoryReader(buildResultIdString, storageUtil);
                if (!jfsBuildBaseline.exists()) {
                    logger.info("Could not load baseline resource for build result " + buildResultIdString); //$NON-NLS-1$
                    continue;
                }

                // Binding the build ids makes the helper's updates land on the baseline's stream
                // directory, not on the stream's own.
                IStreamHelper streamHelper = StreamHelper.createStreamHelper(streamId, buildDefinitionId, buildResultId, scanLog, this, fInternalScdService);
                // The baseline shares cdMap and completedCds with the streams, so a component
                // directory identical to one already copied is only linked.
                migrateStreamSCD(jfsBuildBaseline, streamHelper);
            }
        }
    }

    /**
     * Migrates all JFS User added data to EMF
     * @throws TeamRepositoryException
     */
    private void migrateUserAddedData() throws TeamRepositoryException {
        //Get all the jfs user added data URLs
        Set<String> userAddedDataURLs = null;
        // Any exception from the query ends this step with a debug message and does not affect the
        // streams already migrated.
        try {
            userAddedDataURLs = ScdMigrationUtil.getAllJFSUserAddedData(storageUtil, fDependencyQueryService);
        }
        catch (Exception e) {
            logger.debug("User added data query threw an exception: ", e); //$NON-NLS-1$
            return;
        }

        // A null set means the user metadata storage area does not exist.
        if (userAddedDataURLs == null) {
            logger.debug("User added data storage area does not exist. Nothing to migrate"); //$NON-NLS-1$
            return;
        }

        logger.debug("Number of user added data scd = "+userAddedDataURLs.size()); //$NON-NLS-1$
        //For each URL, parse the query for the fileId, get the user added data resource from jfs
        for (String userAddedDataURL : userAddedDataURLs) {
            // The item id slug of each URL names both the repository file and the resource read
            // below.
            Map<String, String> slugs = ResourceUtil.getSlugValuesFromURI(userAddedDataURL);
            String fId = slugs.get(ResourceUtil.ITEM_ID_DELIMITER);
            // The content is fetched by the file id alone; a null result skips the file without a
            // log message.
            String transportFileXML =
                storageUtil.getResourceContent("team_enterprise_user_metadata", ResourceUtil.getSCDSlug(fId, null, //$NON-NLS-1$
                                                                                                        null));
            if (transportFileXML != null) {
                //Migrate to EMF
                List<TransportFile> tFiles = TransportUtil.fromXML(transportFileXML);
                // Content that parses to zero files or more than one is skipped without a message.
                if (tFiles.size() == 1) {
                    //User added data should only have one file.
                    TransportFile uad = tFiles.get(0);
                    
                    // Add file name and file path metadata so that they are saved with the user added data
                    uad.getProperties().add(new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/","fileName", new TransportPropertyValue(fId)));
                    uad.getProperties().add(new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/","filePath", new TransportPropertyValue(fId)));
  
                    // Stores the single transport file as the user-added metadata of the file with
                    // this id.
                    ScdServiceUtil.setUserAddedMetadata(UUID.valueOf(fId), uad, fRepoService, fInternalScdService);
                }
            }
        }
    }
    /**
     * Walks the component directories listed in a JFS stream or baseline directory. Each one is
     * linked to an existing repository directory when possible, or copied fragment by fragment,
     * and the helper's stream directory is stored after each component.
     */
    private void migrateStreamSCD(StreamDirectoryReader jfsStreamDirectory, IStreamHelper streamHelper)
        throws TeamRepositoryException {
        
        // Used only for the progress messages below.
        int componentNumber = jfsStreamDirectory.getComponentDirectoryMap().entrySet().size();
        int count = 0;
        //Iterate through each CD
        Iterator<Entry<String, String>> jfsComponentDirectoryEntries =
            jfsStreamDirectory.getComponentDirectoryMap().entrySet().iterator();
        while (jfsComponentDirectoryEntries.hasNext()) {
            count++;
        	logger.info("start processing component "+count+" of "+componentNumber);
            Entry<String, String> componentDirectoryEntry = jfsComponentDirectoryEntries.next();
            String componentId = componentDirectoryEntry.getKey();
            UUID componentUUID = UUID.valueOf(componentId);
            // The map value is a URI, so its slug becomes the key shared by cdMap and
            // completedCds.
            String jfsCDSlug = ResourceUtil.getSCDSlugFromURI(componentDirectoryEntry.getValue());
            logger.debug("Migrating JFS CD "+jfsCDSlug); //$NON-NLS-1$
            
            //Check if there's another ComponentDirectory referencing the same JFS CD
            IComponentDirectoryHandle emfCdHandle = getComponentDirectoryHandle(jfsCDSlug, componentUUID);
            IComponentDirectory cd;
            
            // When a repository directory already exists for this slug, this stream directory is
            // pointed at it and stored before the completedCds check. A CD that is already done is
            // thereby linked without being copied.
            if (emfCdHandle != null) {
                streamHelper.updateStreamDirectory(componentUUID, emfCdHandle);
                logger.debug("EMF CD already exists: " + emfCdHandle.getItemId()); //$NON-NLS-1$
                streamHelper.store(false);
            }
            // Skipping here means no fragment of an already copied JFS CD is read again.
            if (completedCds.contains(jfsCDSlug)) {
                logger.debug("JFS CD "+jfsCDSlug+" already migrated"); //$NON-NLS-1$
                continue;
            }
            
            // Reuses the directory this stream directory already names for the component. Files
            // that directory already holds are then skipped in migrateFragment, which lets a
            // partly finished run resume.
            IComponentDirectoryHandle componentHandle = streamHelper.openComponent(componentUUID).getComponentDirectory();
            if (componentHandle != null) {
                cd = getComponentDirectory(componentHandle);
            } else {
                // No existing directory: a new item tied to the component, to be saved by
                // migrateComponent once it gains files.
                cd = (IComponentDirectory)IComponentDirectory.ITEM_TYPE.createItem();
                ((ComponentDirectory)cd).setComponent((IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(componentUUID, null));
            }

            // The fragment map comes from the same reader and is keyed by the component id string.
            componentHandle =
                    migrateComponent(cd, jfsCDSlug, jfsStreamDirectory.getComponentFragmentMap().get(componentId));
            // The saved directory differs from the cached working copy, so the entry is dropped
            // and the next read fetches it again.
            componentDirectoryCache.remove(componentHandle.getItemId());

            // The stream directory is stored before the slug is recorded as done, so later lookups
            // of the slug find a stream directory that already references the handle.
            streamHelper.updateStreamDirectory(componentUUID, componentHandle);
            streamHelper.store(false);
            cdMap.put(jfsCDSlug, componentHandle);
            completedCds.add(jfsCDSlug);
        }
    }

    /**
     * Returns the stream id that the specified build definition builds against
     * @param buildDefinitionId The UUID of the build definition
     * @return The stream UUID or null if there was an issue retrieving it
     */
    private UUID getStreamId(UUID buildDefinitionId) {
        //Check cache first before trying to find the stream
        if (buildDefToStreamCache.containsKey(buildDefinitionId))
            return buildDefToStreamCache.get(buildDefinitionId);

        // Stays null unless a stream is found; the null is then cached like any other result.
        UUID streamId = null;
        IBuildDefinitionHandle bdHandle =
            (IBuildDefinitionHandle)IBuildDefinition.ITEM_TYPE.createItemHandle(buildDefinitionId, null);
        IBuildDefinition buildDefinition = null;
        // A failed fetch returns null before the caching below, so a later call with the same
        // definition tries again.
        try {
            //Get the build definition
            buildDefinition = (IBuildDefinition)fRepoService.fetchItem(bdHandle, IRepositoryItemService.COMPLETE);
        }
        catch (TeamRepositoryException e) {
            return null;
        }

        //Get the workspace ID from the build definition properties
        String workspaceId = null;
        // The first property with this exact name supplies the workspace id; later duplicates are
        // ignored.
        for (IBuildProperty buildProperty : buildDefinition.getProperties()) {
            if (buildProperty.getName().equals("team.enterprise.scm.workspaceUUID")) { //$NON-NLS-1$
                workspaceId = buildProperty.getValue();
                break;
            }
        }

        //Using the workspace Id, get the stream it is connected to
        if (workspaceId != null) {
            IWorkspaceHandle workspaceHandle =
                (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceId), null);
            IWorkspace stream = null;
            try {
                // A failure here likewise returns null uncached.
                stream = Utils.getWorkspaceStream(workspaceHandle, fRepoService);
            }
            catch (TeamRepositoryException e) {
                return null;
            }
            // No workspace property, or no stream for the workspace, leaves streamId null, and
            // that null is cached.
            if (stream != null)
                streamId = stream.getItemId();
        }

        //Cache the build def to stream
        buildDefToStreamCache.put(buildDefinitionId, streamId);
        return streamId;
    }

    /**
     * Migrates the specified JFS component directory fragments using the supplied EMF component directory 
     * @param componentDirectory
     * @param jfsCDSlug
     * @param componentFragmentMap
     * @return
     * @throws TeamRepositoryException
     */
    private IComponentDirectoryHandle migrateComponent(IComponentDirectory componentDirectory, String jfsCDSlug,
                                                  Map<Integer, String> componentFragmentMap)
        throws TeamRepositoryException {
        // With no fragments, the directory's handle comes back without any save.
        if (componentFragmentMap.isEmpty())
            return (IComponentDirectoryHandle)componentDirectory.getItemHandle();

        // Used only for the progress messages; the counter goes up only when one of the two log
        // levels is on.
        int numberofFragments = componentFragmentMap.values().size();
        int count = 0;
        //Iterate through the fragment URLs and migrate each one
        Iterator<String> fragments = componentFragmentMap.values().iterator();
        while (fragments.hasNext()) {
            String fragmentURL = fragments.next();
            if (logger.isDebugEnabled()) {
                logger.debug("Migrating JFS Fragment " + fragmentURL + " (number "+(++count)+" of "+numberofFragments+")"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else if (logger.isInfoEnabled()) {
                logger.info("Migrating JFS Fragment (number "+(++count)+" of "+numberofFragments+")"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Each fragment is read from JFS through the shared storageUtil.
            ComponentFragmentReader jfsFragment = new ComponentFragmentReader(fragmentURL, storageUtil);
            // Each fragment works on the result of the previous one, so files added earlier count
            // as existing and are not added twice.
            componentDirectory = migrateFragment(componentDirectory, jfsCDSlug, jfsFragment);
        }

        //If the emfCD has not been modified and is not a new item, return its handle
        if (!componentDirectory.isWorkingCopy() && !componentDirectory.isNewItem())
            return (IComponentDirectoryHandle)componentDirectory.getItemHandle();

        logger.debug("Migration of component " + jfsCDSlug + " complete.  Stored reference to " //$NON-NLS-1$ //$NON-NLS-2$
                          + componentDirectory.getFileSourceCodeDatas().size() + " File Source Code Data Elements"); //$NON-NLS-1$
        // Saves the directory once, after all fragments, and returns the handle of the stored
        // item.
        return fInternalScdService.saveComponentDirectory(componentDirectory);
    }
    
    /**
     * Copies every file of one fragment into the directory inside a single transaction. It returns
     * the directory it started with when nothing was added, or the working copy that holds the new
     * file entries.
     */
    private IComponentDirectory migrateFragment(final IComponentDirectory componentDirectory, final String jfsCDSlug,
            final ComponentFragmentReader jfsFragment) throws TeamRepositoryException {

        return (IComponentDirectory)getTransactionService().runInTransaction(false, new ITransactionRunnable<IComponentDirectory>(){
            
            public IComponentDirectory run() throws TeamRepositoryException {
                
                // A local variable, because the parameter is final and the working copy below
                // replaces it.
                IComponentDirectory cd = componentDirectory;
                
                long start = System.currentTimeMillis();
                // These four counters feed only the summary message at the end.
                int skipped = 0;
                int failed = 0;
                int dep = 0;
                int migrated = 0;
                //Iterate over each of the files in the fragment
                Iterator<Entry<String, String>> fileResourceEntries =
                    jfsFragment.getFileResourceMap().entrySet().iterator();
                while (fileResourceEntries.hasNext()) {
                    Entry<String, String> fileResourceEntry = fileResourceEntries.next();
                    UUID fileItemId = UUID.valueOf(fileResourceEntry.getKey());
                    //If the file already exists on the component, skip it
                    if (cd.getFileSourceCodeDatas().containsKey(fileItemId)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("File SCD " + fileItemId + " exists in component directory already - skipping"); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        skipped++;
                        continue;
                    }
                    else if (logger.isDebugEnabled()) {
                        logger.debug("Migrating File SCD for file " + fileItemId); //$NON-NLS-1$
                    }
                    try {
                        // The file's value is a resource reference whose content is read as a
                        // TURTLE model; a null model is logged and counted as neither migrated nor
                        // failed.
                        Model jenaModel = ScdMigrationUtil.getScdModel(fileResourceEntry.getValue(), "TURTLE"); //$NON-NLS-1$
                        if (jenaModel != null) {
                            IFileSourceCodeData fileScd = translateModel(jenaModel, fileItemId);
                            // Counts dependencies across the fragment, for the summary message
                            // only.
                            dep = dep + fileScd.getDependencies().size();
                            
                            // The file data is saved before it is linked, so the directory only
                            // ever references stored items.
                            IFileSourceCodeDataHandle fileScdHandle = fInternalScdService.saveFileSourceCodeDataFaultTolerant(fileScd, logger);
                            // After the first added file, cd is a working copy, which is what
                            // makes migrateComponent save the directory.
                            cd = (IComponentDirectory) cd.getWorkingCopy();
                            cd.getFileSourceCodeDatas().put(fileItemId, fileScdHandle);
                            logger.debug("Adding file SCD to component directory"); //$NON-NLS-1$
                            migrated++;
                        }
                        else {
                            logger.debug("Unable to retrieve JFS Model resource for " + fileResourceEntry.getKey() + //$NON-NLS-1$
                                                    " in component " + cd.getComponent().getItemId().getUuidValue()); //$NON-NLS-1$
                        }
                    }
                    catch (Exception e) {
                        failed++;
                        logger.warn("Exception caught trying to convert, save or share File SCD for " +  //$NON-NLS-1$
                                                  fileResourceEntry.getKey() + " in jfs CD " + jfsCDSlug, e); //$NON-NLS-1$
                    }
                } 
                long duration = System.currentTimeMillis() - start;
                logger.info("migrated fragment was composed of "+jfsFragment.getFileResourceMap().entrySet().size()+" entries.  Created "+migrated+" FSCD with "+dep+" dependencies in "+duration+"ms. "+failed+" FSCD failed to migrate, "+skipped+" were skipped.");
                return cd;
            }
        });
    }
    
    /**
     * Turns a Jena model into a transport file, and that into a repository file source code data
     * item for the given file id. Whether extended items are migrated depends on the metadata
     * scanner factory.
     */
    private IFileSourceCodeData translateModel(Model jenaModel, UUID fileItemId) {
        
        TransportFile tFile = ScdMigrationUtil.createTransportFileFromModel(jenaModel, fileItemId.getUuidValue());

        return ScdServiceUtil.convertTransportFileToModel(tFile, fileItemId,
                                                          MetadataScannerFactory.newInstance()
                                                              .hasExtendedItemMigrator());
    }

    /**
     * Attempts to share the specified file scd resource across all JFS CD.  If this attempt
     * is successful, a link will be created between the shared JFS file scd and the specified
     * emf file scd.  If no other JFS CDs are found to share the file scd, nothing is done.  If
     * the jenaModel matches the jfsfile scd, and an file scd link is found in other jfs cd, but not emf,
     * the link from all the JFS CD sharing the file also will be added to the emf cd sharing the file.
     * @param jenaModel
     * @param emfScdHandle
     * @param fileItemId
     * @param jfsCDSlug
     * @throws TeamRepositoryException
     */
    private void shareFileScd(Model jenaModel, IFileSourceCodeDataHandle emfScdHandle, UUID fileItemId, String jfsCDSlug)
        throws TeamRepositoryException {
        // The steps below find other JFS CDs that list the same file, then link a matching
        // repository file data item into each of their repository directories.
        logger.debug("Attemping to share file SCD for file " + fileItemId.getUuidValue()); //$NON-NLS-1$

        //Get all the other JFS CDs that have links to the file scd resource for the 
        //specified jfsfile id and path within a different file scd resource
        String query = getSharedFileScdQuery(fileItemId.getUuidValue());
        logger.debug("Query:\n" + query); //$NON-NLS-1$
        String results = fDependencyQueryService.runSELECTQuery(query);
        // No query result, or results that fail to parse, end the method without any change.
        if (results == null) {
            // Nothing to do
            return;
        }
        List<SelectResult> selectResults = null;
        try {
            SelectResultFeedParser parser = new SelectResultFeedParser();
            selectResults = parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8")));
        }
        catch (Exception e) {
            return;
        }

        logger.debug("JFS Component directory query returned "+selectResults.size()+" results"); //$NON-NLS-1$ //$NON-NLS-2$
        //If no results remaining or only the query result for the 
        //currently statically migrating jfs cd and the emf cd, return
        if (selectResults.size() < 2)
            return;

        //Process the query results
        HashMap<Model, IFileSourceCodeDataHandle> modelHandleMap = new HashMap<Model, IFileSourceCodeDataHandle>();
        // Each result must bind the directory URI, from which the item and state ids are taken,
        // and the fragment index; results missing any of the three are ignored.
        for (SelectResult selectResult : selectResults) {
            String componentId = null, cdStateId = null, fragmentIdx = null, queriedJfsCDSlug = null;
            List<Binding> bindings = selectResult.getBindings();
            for (Binding binding : bindings) {
                if (binding.getName().equals("componentDirectory")) {
                    String uri = binding.getValue();
                    Map<String, String> slugValues = ResourceUtil.getSlugValuesFromURI(uri);
                    componentId = slugValues.get(ResourceUtil.ITEM_ID_DELIMITER);
                    cdStateId = slugValues.get(ResourceUtil.STATE_ID_DELIMITER);
                }
                else if (binding.getName().equals("fragmentIdx")) {
                    fragmentIdx = binding.getValue();
                }
            }

            if (componentId != null && cdStateId != null && fragmentIdx != null) {
                // The slug is rebuilt from the result's item and state ids with "0" as its middle
                // value, so it can be compared with jfsCDSlug and completedCds.
                queriedJfsCDSlug = ResourceUtil.getSCDSlug(componentId, "0", cdStateId); //$NON-NLS-1$
                logger.debug("Queried JFS CD Slug = " + queriedJfsCDSlug); //$NON-NLS-1$

                //If the query yielded our already migrated cd skip it or it is already represented
                //in the queried jfs cd, skip it
                if (queriedJfsCDSlug.equals(jfsCDSlug)) {
                    logger.debug("Skipping currently migrating JFS CD Slug"); //$NON-NLS-1$
                    continue;
                }

                // An already completed directory got its own copy of the file when it was
                // migrated.
                if (completedCds.contains(queriedJfsCDSlug)) {
                    logger.debug("Skipping already migrated JFS CD Slug"); //$NON-NLS-1$
                    continue;
                }

                //Get the fragment containing file link from
                ComponentDirectoryReader jfsComponentDirectory =
                    new ComponentDirectoryReader(componentId, cdStateId, storageUtil);
                // The fragment index is parsed as an integer to look up the fragment's state id,
                // which together with the component id names the fragment resource.
                String fragmentStateId = jfsComponentDirectory.getFragmentStateId(Integer.parseInt(fragmentIdx));
                ComponentFragmentReader jfsFragment =
                    new ComponentFragmentReader(componentId, fragmentIdx, fragmentStateId, storageUtil);

                //Check if the queried JFS CD really has the same file scd as the currently migrating JFS CD
                //If not, check if we already converted that JFS file scd to EMF.  If there is a match we
                //can only share the emf FILESCD to the queried EMF CD.
                Model queriedModel =
                    ScdMigrationUtil.getScdModel(jfsFragment.getFileResourceMap().get(fileItemId.getUuidValue()),
                                                 "TURTLE");
                IFileSourceCodeDataHandle emfScdHandleToShare = null;
                // Isomorphic models share emfScdHandle. A different model reuses a handle saved
                // earlier in this call for an isomorphic model, or is translated and saved once
                // and remembered in modelHandleMap.
                if (!jenaModel.isIsomorphicWith(queriedModel)) {
                    logger.debug("JFS File SCD does not match the queried JFS CD File SCD");
                    for (Entry<Model, IFileSourceCodeDataHandle> entry : modelHandleMap.entrySet()) {
                        if (queriedModel.isIsomorphicWith(entry.getKey())) {
                            emfScdHandleToShare = entry.getValue();
                            break;
                        }
                    }

                    if (emfScdHandleToShare == null) {
                        logger.debug("JFS File SCD does not match the previously stored JFS File SCD");
                        emfScdHandleToShare =
                            fInternalScdService.saveFileSourceCodeDataFaultTolerant(translateModel(queriedModel,
                                                                                                   fileItemId),
                                                                                    logger);
                        //Cache the modelHandle pair of the queried saved JFS FILE SCD
                        modelHandleMap.put(queriedModel, emfScdHandleToShare);
                        
                    }
                }
                else {
                    logger.debug("JFS File SCD has a match in queried JFS CD");
                    emfScdHandleToShare = emfScdHandle;
                }

                UUID componentUUID = UUID.valueOf(componentId);
                // Looks up the repository directory for the queried slug through cdMap first.
                // Without one, a new directory tied to the component takes its place.
                IComponentDirectoryHandle emfCdHandle = getComponentDirectoryHandle(queriedJfsCDSlug, componentUUID);
                IComponentDirectory componentDirectory;
                if (emfCdHandle != null) {
                    logger.debug("There is already a emf cd for the queried jfs cd: "+emfCdHandle.getItemId());
                    componentDirectory = getComponentDirectory(emfCdHandle);

                    //If the emf cd has the file, skip it
                    if (componentDirectory.getFileSourceCodeDatas().containsKey(fileItemId)) {
                        logger.debug("The queried file SCD already exists in the emf cd");
                        continue;
                    }
                }
                else {
                    componentDirectory = (ComponentDirectory)IComponentDirectory.ITEM_TYPE.createItem();
                    ((ComponentDirectory)componentDirectory).setComponent((IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(componentUUID, null));
                }

                //If the handle to share is a new IFileScd, then save it to repo
                if (emfScdHandleToShare instanceof IFileSourceCodeData
                    && (((IFileSourceCodeData)emfScdHandleToShare).isWorkingCopy() || ((IFileSourceCodeData)emfScdHandleToShare).isNewItem())) {
                    componentDirectory.getFileSourceCodeDatas().put(fileItemId,
                                                                    fInternalScdService.saveFileSourceCodeDataFaultTolerant((IFileSourceCodeData)emfScdHandleToShare,
                                                                                                                            logger));
                }
                else {
                    //Otherwise just link to the one in the repository
                    componentDirectory.getFileSourceCodeDatas().put(fileItemId, emfScdHandleToShare);
                }

                // Only a new directory is saved here, and then every stream directory that
                // referenced the JFS CD is pointed at it. An existing directory is changed only in
                // the componentDirectoryCache copy.
                if (componentDirectory.isNewItem()) {
                    emfCdHandle = fInternalScdService.saveComponentDirectory(componentDirectory);
                    storeComponentDirectoryReferences(queriedJfsCDSlug, emfCdHandle, componentUUID);
                }
                else {
                    emfCdHandle = (IComponentDirectoryHandle)componentDirectory.getItemHandle();
                }
                
                // Records the handle so that later lookups of this slug skip the query.
                cdMap.put(queriedJfsCDSlug, emfCdHandle);
                logger.debug("Shared file SCD with component directory "+((IComponentDirectoryHandle)emfCdHandle).getItemId().getUuidValue());
            }
        }
    }

    /**
     * These getters satisfy IScdServiceContext, so StreamHelper instances created with this as
     * their context use the services resolved in activate().
     */
    public IRepositoryItemService getRepositoryItemService() {
        return fRepoService;
    }
    
    public IQueryService getQueryService() {
        return fQueryService;
    }
    
    public ITransactionService getTransactionService() {
        return fTrxService;
    }

    /**
     * Stores references to the specified EMF Component Directory on all the
     * Stream Directories with component directories that reference the specified
     * jfs component directory
     * @param jfsComponentDirectorySlug
     * @param componentDirectory
     * @param componentId
     * @throws TeamRepositoryException
     */
    private void storeComponentDirectoryReferences(String jfsComponentDirectorySlug,
                                                   IComponentDirectoryHandle componentDirectory, UUID componentId)
        throws TeamRepositoryException {
        //Get the streamdirectories that reference jfs cd
        String query = getSharedComponentDirectoryQuery(jfsComponentDirectorySlug);
        // Finds every stream or baseline directory that points to the JFS CD, with its optional
        // stream, build definition and build result ids.
        logger.debug("Query:\n" + query); //$NON-NLS-1$
        String results = fDependencyQueryService.runSELECTQuery(query);
        // Null means there is nothing to update.
        if (results == null) {
            logger.debug("Found no matches for component directory "+jfsComponentDirectorySlug);
            return;
        }
        List<SelectResult> selectResults = null;
        try {
            SelectResultFeedParser parser = new SelectResultFeedParser();
            selectResults = parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8")));
        }
        catch (Exception e) {
            // A parse failure is logged only at debug level.
            logger.debug("Error parsing query results", e);
        }

        if(selectResults.isEmpty())
            logger.debug("Found no matches for component directory "+jfsComponentDirectorySlug);
        
        //Process the results
        for (SelectResult selectResult : selectResults) {
        	List<Binding> bindings = selectResult.getBindings();
        	// Any of the three ids may be unbound because the query marks them OPTIONAL.
        	UUID stream = null, buildResult = null, buildDef = null;
        	for (Binding binding : bindings) {
        		if (binding.getName().equals("stream")) {
        			stream = UUID.valueOf(binding.getValue());
        		}
				else if (binding.getName().equals("buildResult")) {
		            buildResult = UUID.valueOf(binding.getValue());
				}
				else if (binding.getName().equals("buildDef")) {
					buildDef = UUID.valueOf(binding.getValue());
				}
        	}

            // A baseline directory without a stream id gets its stream from the build definition,
            // through the same cache getStreamId keeps.
            if (stream == null && buildDef != null)
            	stream = getStreamId(buildDef);

            // A helper bound to the ids in the row, so that it loads the matching stream or
            // baseline directory.
            IStreamHelper streamHelper = StreamHelper.createStreamHelper(stream, buildDef, buildResult, scanLog, this, fInternalScdService);
            IStreamDirectory sd = (IStreamDirectory) streamHelper.getStreamDirectory().getWorkingCopy();
            // Points the component's slot at the new repository directory, replacing any earlier
            // entry.
            sd.getComponentDirectories().put(componentId, (IComponentDirectoryHandle)componentDirectory);
            logger.debug("storing reference in SD: "+sd.getItemId().getUuidValue()+" for componentId "+componentId.getUuidValue()+" to CD "+componentDirectory.getItemId().getUuidValue());
            // Each stream directory is saved on its own, row by row.
            fInternalScdService.saveStreamDirectory(sd);
        }
    }

    /**
     * Resolves a JFS CD slug to the repository component directory that is already stored for it,
     * or null if there is none. cdMap is checked first, including its cached nulls. Otherwise each
     * stream or baseline directory that references the JFS CD is looked up in the repository, and
     * the first hit is cached and returned.
     */
    protected IComponentDirectoryHandle getComponentDirectoryHandle(String jfsComponentDirectorySlug, UUID componentId) throws TeamRepositoryException {
    	if (cdMap.containsKey(jfsComponentDirectorySlug)) {
    		return cdMap.get(jfsComponentDirectorySlug);
    	}
    	
    	//Get the streamdirectories that reference jfs cd
        String query = getSharedComponentDirectoryQuery(jfsComponentDirectorySlug);
        logger.debug("Query:\n" + query); //$NON-NLS-1$
        String results = fDependencyQueryService.runSELECTQuery(query);
        // Query and parse failures return null without caching, so the next call queries again.
        if (results == null) {
            return null;
        }
        
        List<SelectResult> selectResults = null;
        try {
            SelectResultFeedParser parser = new SelectResultFeedParser();
            selectResults = parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8")));
        }
        catch (Exception e) {
            return null;
        }

        if (!selectResults.isEmpty()) {
        //Process the results
	        for (SelectResult selectResult : selectResults) {
	        	List<Binding> bindings = selectResult.getBindings();
	        	UUID stream = null, buildResult = null, buildDef = null;
	        	for (Binding binding : bindings) {
	        		if (binding.getName().equals("stream")) {
	        			stream = UUID.valueOf(binding.getValue());
	        		}
					else if (binding.getName().equals("buildResult")) {
			            buildResult = UUID.valueOf(binding.getValue());
					}
					else if (binding.getName().equals("buildDef")) {
						buildDef = UUID.valueOf(binding.getValue());
					}
	        	}
	
	        	IDataQuery q = null;
		        Object[] args = null;
		        // A row with only a stream id means the stream's own directory, so the stream
		        // query is used. A row with both build ids means a baseline directory. Other
		        // combinations are skipped.
		        if (stream != null && buildDef == null && buildResult == null) {
		        	q = getStreamCDQuery();
		        	args = new Object[]{componentId, stream};
		        }
		        else if (buildDef != null && buildResult != null) {
		        	q = getBaselineCDQuery();
		        	args = new Object[]{componentId, buildDef, buildResult};
		        }
	
		        if (q != null) {
			        // A page size of one is enough, because only the first row's directory id is
			        // used.
			        IDataQueryPage p = getQueryService().queryData(q, args, 1);
			        if (p != null && p.getSize() > 0) {
			        	// The handle is built from the first selected column, the component
			        	// directory's item id.
			        	cdMap.put(jfsComponentDirectorySlug, (IComponentDirectoryHandle)IComponentDirectory.ITEM_TYPE.createItemHandle(p.getRow(0).getUUID(0), null));
			        	return cdMap.get(jfsComponentDirectorySlug);
			        }
		        }
	        }
        }
        
        // Caches the miss, so later calls for this slug return null without querying.
        cdMap.put(jfsComponentDirectorySlug, null);
		return null;
    }
    
    /**
     * Returns a working copy of the directory. The copy is cached, so every caller in this run
     * edits the same object until migrateStreamSCD evicts it.
     */
    protected IComponentDirectory getComponentDirectory(IComponentDirectoryHandle handle) throws TeamRepositoryException {
    	if (componentDirectoryCache.containsKey(handle.getItemId()))
    		return componentDirectoryCache.get(handle.getItemId());
    	
    	IComponentDirectory cd = (IComponentDirectory)fRepoService.fetchItem(handle, IRepositoryItemService.COMPLETE).getWorkingCopy();
    	componentDirectoryCache.put(cd.getItemId(), cd);
    	return cd;
    }
    
    /**
     * Selects the component directory that a stream's own directory holds for a component. The
     * arguments bind in creation order: component id, then stream id. The null build definition
     * and build result exclude baseline directories.
     */
    public IDataQuery getStreamCDQuery() {
        StreamDirectoryQueryModel root = StreamDirectoryQueryModel.ROOT;
        IDataQuery streamQuery = IDataQuery.FACTORY.newInstance(root);
        IPredicate compPredicate = root.componentDirectories().key()._eq(streamQuery.newUUIDArg());
        streamQuery.filter(compPredicate
                ._and(root.scanConfiguration().stream().itemId()._eq(streamQuery.newUUIDArg()))
                ._and(root.buildDefinition()._isNull())
                ._and(root.buildResult()._isNull()));
        streamQuery.select(root.componentDirectories().value().itemId());
        streamQuery.distinct();

        return streamQuery;
    }
    
    /**
     * The baseline counterpart of getStreamCDQuery. The arguments bind as component id, build
     * definition id, build result id.
     */
    public IDataQuery getBaselineCDQuery() {
        StreamDirectoryQueryModel root = StreamDirectoryQueryModel.ROOT;
        IDataQuery baselineQuery = IDataQuery.FACTORY.newInstance(root);
        IPredicate compPredicate = root.componentDirectories().key()._eq(baselineQuery.newUUIDArg());
        baselineQuery.filter(compPredicate
                ._and(root.buildDefinition().itemId()._eq(baselineQuery.newUUIDArg()))
                ._and(root.buildResult().itemId()._eq(baselineQuery.newUUIDArg())));
        baselineQuery.select(root.componentDirectories().value().itemId());
        baselineQuery.distinct();

        return baselineQuery;
    }

    /**
     * Tries the full server description service, then the base one; either can throw
     * IllegalArgumentException when unavailable. It falls back to the current context's repository
     * URL and adds a trailing '/', so that "storage/..." paths append cleanly.
     */
    public String getPublicRepositoryURL() {
        String publicRepositoryURL = null;
        try {
            publicRepositoryURL =
                ((IServerDescriptionService)getService(IServerDescriptionService.class)).getPublicUriRoot();
        }
        catch (IllegalArgumentException e) {
            try {
                publicRepositoryURL =
                    ((IBaseServerDescriptionService)getService(IBaseServerDescriptionService.class)).getPublicUriRoot();
            }
            catch (IllegalArgumentException e1) {
                //fall back to default below
            }
        }

        if (publicRepositoryURL == null)
            publicRepositoryURL = TeamServiceContext.getCurrent().getRepositoryURL();

        if (publicRepositoryURL != null && publicRepositoryURL.charAt(publicRepositoryURL.length() - 1) != '/')
            publicRepositoryURL += '/';

        return publicRepositoryURL;
    }

    /**
     * The predicate name is the locationOfFile prefix joined directly to the file id, so a single
     * triple pattern matches only this file. The matched object is the fragment index.
     */
    private String getSharedFileScdQuery(String fileItemId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("PREFIX scm: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/> \n");  //$NON-NLS-1$
        buffer.append("PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/> \n");  //$NON-NLS-1$
        buffer.append("PREFIX dc: <http://purl.org/dc/terms/> \n");  //$NON-NLS-1$
        buffer.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n");  //$NON-NLS-1$
        buffer.append("SELECT DISTINCT ?componentDirectory ?fragmentIdx\n"); //$NON-NLS-1$
        buffer.append("WHERE { \n"); //$NON-NLS-1$
        buffer.append("     ?componentDirectory scm:locationOfFile" + fileItemId +" ?fragmentIdx.\n"); //$NON-NLS-1$ //$NON-NLS-2$ 
        buffer.append("}\n"); //$NON-NLS-1$

        return buffer.toString();
    }

    /**
     * Matches stream directories whose directory property is the CD's resource under
     * storage/team_enterprise_scd/ at the public URL. That URL must match the form in which the
     * resources were stored, or the query finds nothing.
     */
    private String getSharedComponentDirectoryQuery(String cdSlug) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("PREFIX scm: <").append("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/").append("> \n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        buffer.append("SELECT DISTINCT ?streamDirectory ?stream ?buildDef ?buildResult\n"); //$NON-NLS-1$
        buffer.append("WHERE { \n"); //$NON-NLS-1$
        buffer.append("     ?streamDirectory scm:directory <").append(getPublicRepositoryURL()). //$NON-NLS-1$
            append("storage/team_enterprise_scd/" + cdSlug).append(">.\n"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append("     OPTIONAL {?streamDirectory scm:streamId ?stream}\n");
        buffer.append("     OPTIONAL {?streamDirectory scm:buildDefinitionId ?buildDef}\n"); //$NON-NLS-1$
        buffer.append("     OPTIONAL {?streamDirectory scm:buildResultId ?buildResult}\n"); //$NON-NLS-1$
        buffer.append("}\n"); //$NON-NLS-1$

        return buffer.toString();
    }

    /**
     * Query errors are logged and an empty list is returned, in which case gatherBuildInfo assigns
     * no baselines. Rows that lack a buildResultId binding are dropped.
     */
    private List<String> gatherUniqueBuildResultIds() {
        List<String> buildResultIds = new ArrayList<String>();
        String buildBaselineBuildResultQuery = getBuildBaselineBuildResultQuery();
        logger.debug("Unique Build Result Query: " + buildBaselineBuildResultQuery); //$NON-NLS-1$
        String results = null;
        try {
            results = fDependencyQueryService.runSELECTQuery(buildBaselineBuildResultQuery);
        }
        catch (Exception e) {
            logger.error(e);
        }

        if (results == null)
            return buildResultIds;

        logger.debug("Results: " + results); //$NON-NLS-1$
        List<SelectResult> selectResults = null;
        try {
            SelectResultFeedParser parser = new SelectResultFeedParser();
            selectResults = parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8"))); //$NON-NLS-1$
            if (selectResults.size() == 0)
                return buildResultIds;
        }
        catch (Exception e) {
            logger.error(e);
        }

        for (SelectResult selectResult : selectResults) {
            List<Binding> bindings = selectResult.getBindings();
            String buildResultId = null;
            for (Binding binding : bindings) {
                if (binding.getName().equals("buildResultId")) {
                    buildResultId = binding.getValue();
                }
            }
            
            if (buildResultId != null)
                buildResultIds.add(buildResultId);
        }

        return buildResultIds;
    }

    /**
     * Each build baseline resource is a named graph typed as BuildBaseline, and the build result
     * id is read from inside that graph.
     */
    private String getBuildBaselineBuildResultQuery() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("PREFIX dc: <http://purl.org/dc/terms/> \n"); //$NON-NLS-1$
        buffer.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n"); //$NON-NLS-1$
        buffer.append("PREFIX scm: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/> \n"); //$NON-NLS-1$
        buffer.append("SELECT DISTINCT ?buildResultId\n");
        buffer.append("WHERE { \n"); //$NON-NLS-1$
        buffer.append("?url rdf:type scm:BuildBaseline. \n"); //$NON-NLS-1$
        buffer.append("  GRAPH ?url {\n"); //$NON-NLS-1$
        buffer.append("  ?resource scm:buildResultId ?buildResultId. \n"); //$NON-NLS-1$
        buffer.append("  }\n"); //$NON-NLS-1$
        buffer.append("}\n"); //$NON-NLS-1$

        return buffer.toString();
    }

    /**
     * Sets the named storage area's indexer to NONE and saves the area. A missing, deleted or gone
     * area is passed over without a message, and other JFS errors are logged at debug level only.
     */
    private void disableIndexers(String storageArea) {        
        IStorageArea sa = null;
        try {
            sa = (IStorageArea) ((IStorageService)getService(IStorageService.class)).fetchResource(null, storageArea,
                    StorageOptions.fetchWithContent());

            if (sa == null || sa.isDeleted()) {
                return;
            }
            // The change takes effect only through the save call that follows.
            sa.setIndexer(IStorageArea.Indexer.NONE);
            ((IStorageService)getService(IStorageService.class)).save(sa);
            logger.info(NLS.bind("Disabling indexers on storage area {0}", //$NON-NLS-1$
                                              new Object[] {storageArea }));
        } catch (JfsException e) {
            if (e instanceof ResourceGoneException || e instanceof ResourceNotFoundException) {
                // The storage area was deleted or does not exist
            }
            else {
                logger.debug(NLS.bind("Caught Exception during disabling of storage area {0}", //$NON-NLS-1$
                                      new Object[] {storageArea }), e);
                return;
            }
        }
    }



    /**
     * Returns true, so the task reports itself as a background task.
     */
    public boolean isBackground() {
        return true;
    }
}
