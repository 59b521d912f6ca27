package com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.extensions.client.util.BuildResult;
import com.ibm.team.build.extensions.client.util.SCMChangeset;
import com.ibm.team.build.extensions.client.util.SCMProperties;
import com.ibm.team.build.extensions.client.util.SCMVersionable;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.debug.Statistics;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.FileUtilities;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.nls.Messages;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util.DriverComponent;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util.DriverContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IVersionableManager;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ant task that creates a service driver from the outgoing change sets found
 * either between two snapshots (selected by name or by UUID), between the
 * snapshot of a build result and a prior snapshot, or between the build
 * workspace and a stream for a personal build.
 */
public class CreateServiceDriverTask extends AbstractDriverTask {

    /*
     * Define the message for traces
     */
    private static final String MSG_BASELINE = Common.COMMON_STATUS_SNAPSHOT_BASELINES;
    /**
     * The status patterns and their argument texts are used together in the count log lines of
     * doGetContent.
     */
    private static final String MSG_BSL_INCOMING = Common.COMMON_STATUS_SNAPSHOT_BASELINES_INCOMING;
    private static final String MSG_BSL_OUTGOING = Common.COMMON_STATUS_SNAPSHOT_BASELINES_OUTGOING;
    private static final String MSG_SNAPSHOT = Common.COMMON_STATUS_SNAPSHOT_CHANGESETS;
    private static final String MSG_SNP_B4ANDAFT = Common.COMMON_STATUS_SNAPSHOT_CHANGESETS_B4ANDAFT;
    private static final String MSG_SNP_INCOMING = Common.COMMON_STATUS_SNAPSHOT_CHANGESETS_INCOMING;
    private static final String MSG_SNP_OUTGOING = Common.COMMON_STATUS_SNAPSHOT_CHANGESETS_OUTGOING;

    /*
     * Define the literals for NLS validation
     */
    private static final String TYPE_SS_NAMES = "snap shot names change set search"; //$NON-NLS-1$
    /**
     * These texts are bound into PKG_INVALID_ATTRIBUTE_COMBINATION to name which kind of request
     * had a conflicting attribute.
     */
    private static final String TYPE_SS_UUIDS = "snap shot UUIDs change set search"; //$NON-NLS-1$
    private static final String TYPE_T_BUILD = "team build change set search"; //$NON-NLS-1$
    private static final String TYPE_P_BUILD = "personal build change set search"; //$NON-NLS-1$

    /*
     * members for the CreateServiceDriver Ant task
     */
    private String snapshotAfter; /* name of the after snapshot */
    private String snapshotBefore; /* name of the before snapshot */
    private String snapshotUUID; /* uuid of the prior snapshot */
    private String snapshotUUIDAfter; /* uuid of the after snapshot */
    private String snapshotUUIDBefore; /* uuid of the before snapshot */

    /*
     * abstract methods implementation for the service driver task
     */

    /**
     * Performs the validation on the attribute combinations supplied to the
     * Ant.task.
     * 
     * @throws TeamRepositoryException if a failure occurs
     */
    @Override
    protected void doAttributes() throws TeamRepositoryException {

        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, new MethodName() {}.getName() });
        }

        /*
         * check a snapshot UUID from the attribute or property
         */
        if (Verification.isNonBlank(getBuildResultUUID()) && snapshotUUID == null) {
            // When a build result is given without a snapshot UUID, the prior snapshot is read
            // from the project property. The team-build branch of doGetContent reads this field
            // through getSnapshotUUID, so there the property stands in for the attribute.
            snapshotUUID = getProject().getProperty(SCMProperties.SCM_SNAPSHOT_UUID);
        }

        /*
         * Check all combinations of attributes: user must use either a pair of
         * snapshot names, a pair of snapshot UUIDs or a shapshot option, but
         * not some pairs of attributes.
         */
        if (Verification.isNonBlank(snapshotAfter) || Verification.isNonBlank(snapshotBefore)) {
            /*
             * The user requested a delta build selected by a pair of snapshot
             * names with SnapshotAfter and SnapshotBefore. Producing a delta
             * service driver requires both SnapshotAfter and SnapshotBefore. In
             * this case BuildResultUUID, SnapshotUUID, SnapshotUUIDAfter and
             * SnapshotUUIDBefore must not be set.
             */
            if (Verification.isNonBlank(getBuildResultUUID()) || Verification.isNonBlank(snapshotUUID)
                    || Verification.isNonBlank(snapshotUUIDAfter) || Verification.isNonBlank(snapshotUUIDBefore)) {
                /*
                 * invalid attribute combination for snap shot names type
                 * request
                 */
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_INVALID_ATTRIBUTE_COMBINATION, TYPE_SS_NAMES));
            }
        } else if (Verification.isNonBlank(snapshotUUIDAfter) || Verification.isNonBlank(snapshotUUIDBefore)) {
            /*
             * The user requested a delta build selected by a pair of snapshot
             * UUIDs with SnapshotUUIDAfter and SnapshotUUIDBefore. Producing a
             * delta service driver requires both SnapshotUUIDAfter and
             * SnapshotUUIDBefore. In this case BuildResultUUID, SnapshotUUID,
             * SnapshotAfter, and SnapshotBefore must not be set.
             */
            if (Verification.isNonBlank(getBuildResultUUID()) || Verification.isNonBlank(snapshotAfter)
                    || Verification.isNonBlank(snapshotBefore) || Verification.isNonBlank(snapshotUUID)) {
                /*
                 * invalid attribute combination for snap shot UUIDs type
                 * request
                 */
                throw new TeamRepositoryException(NLS.bind(Messages.PKG_INVALID_ATTRIBUTE_COMBINATION, TYPE_SS_UUIDS));
            }
        } else {
            /*
             * Neither a pair of snapshot names nor a pair of snapshot UUIDs was
             * supplied, so this is either a team build or a personal build. In
             * this case if a non personal build was requested snapshotAfter,
             * snapshotBefore, snapshotUUIDAfter, snapshotUUIDBefore and stream
             * must not be set.
             */
            if (!isPersonalBuild()) {
                if (Verification.isNonBlank(snapshotAfter) || Verification.isNonBlank(snapshotBefore)
                        || Verification.isNonBlank(snapshotUUIDAfter) || Verification.isNonBlank(snapshotUUIDBefore)
                        || Verification.isNonBlank(getStreamName())) {
                    /*
                     * invalid attribute combination for team build type
                     * request
                     */
                    throw new TeamRepositoryException(NLS.bind(Messages.PKG_INVALID_ATTRIBUTE_COMBINATION,
                            TYPE_T_BUILD));
                }
            } else {
                /*
                 * A personal build was requested: buildResultUuid, snapshot
                 * names and snapshot UUIDs must not be set.
                 */
                if (Verification.isNonBlank(getBuildResultUUID()) || Verification.isNonBlank(snapshotAfter)
                        || Verification.isNonBlank(snapshotBefore) || Verification.isNonBlank(snapshotUUID)
                        || Verification.isNonBlank(snapshotUUIDAfter) || Verification.isNonBlank(snapshotUUIDBefore)) {
                    /*
                     * invalid attribute combination for personal build type
                     * request
                     */
                    throw new TeamRepositoryException(NLS.bind(Messages.PKG_INVALID_ATTRIBUTE_COMBINATION,
                            TYPE_P_BUILD));
                }
            }
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, new MethodName() {}.getName() });
        }
    }

    /**
     * Get the content as defined by the supplied and optional attributes.
     */
    @Override
    protected void doGetContent() throws TeamRepositoryException {

        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, new MethodName() {}.getName() });
        }

        /* ---------------------------------------------------------------------- */
        /* 00. Initialize */
        /* ---------------------------------------------------------------------- */

        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE00, dbg);

        /* Get the name of the SCM Workspace (stream). */
        String streamName = getStreamName();

        /*
         * The IVersionableManager and the IWorkspaceManager for the current
         * repository.
         */
        IVersionableManager vaManager = SCMPlatform.getWorkspaceManager(repository).versionableManager();
        IWorkspaceManager wsManager = SCMPlatform.getWorkspaceManager(repository);

        /* The lists for the component content */
        List<String> componentUUID = new ArrayList<String>();
        List<IComponent> componentList = new ArrayList<IComponent>();
        List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>();
        List<String> changedVersionableUUIDList = new ArrayList<String>();
        List<String> deletedVersionableUUIDList = new ArrayList<String>();
        List<IVersionable> contentList = new ArrayList<IVersionable>();
        // Keyed by parent folder UUID and shared by every component, so a folder is fetched at
        // most once per task.
        Map<String, IVersionable> foundFolderMap = new HashMap<String, IVersionable>();
        /*
         * the folders found for each component
         */
        Map<IComponentHandle, List<IVersionable>> folderMap = new HashMap<IComponentHandle, List<IVersionable>>();

        /* The baseline compare report. */
        IChangeHistorySyncReport syncReport;

        /* ---------------------------------------------------------------------- */
        /* 07. Delta service driver selected by snapshot names */
        /* */
        /* The dialog has supplied a pair of snapshots. A delta change report */
        /* must be built for the dialog defined snapshots. */
        /* ---------------------------------------------------------------------- */

        if (Verification.isNonBlank(snapshotBefore) || Verification.isNonBlank(snapshotAfter)) {

            // doAttributes has already rejected mixed requests. Here both names of the pair must
            // be given, and the stream name is required to scope the snapshot search.
            Statistics.logTiming(Messages.PKG_STATISTICS_CREATE07, dbg);

            /* User set none or at least one optional parameter */

            if (!Verification.isNonBlank(snapshotBefore)) {
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_SNAPSHOTBEFORE);
            }
            if (!Verification.isNonBlank(snapshotAfter)) {
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_SNAPSHOTAFTER);
            }
            if (!Verification.isNonBlank(streamName)) {
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_STREAMNAME);
            }

            /*
             * Find the stream by its exact name; the snapshots are then looked
             * up by name within this stream.
             */
            IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(1);
            criteria.setExactName(streamName);
            // All matches are requested so that a stream name used more than once is reported as
            // an error instead of one stream being picked.
            List<IWorkspaceHandle> streamWorkspaceHandles = wsManager.findWorkspaces(criteria, Integer.MAX_VALUE,
                    monitor);

            /* The stream found must be unique! */
            if (streamWorkspaceHandles.size() == 0) {
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_STREAMNAME, streamName));
            }
            if (streamWorkspaceHandles.size() > 1) {
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTUNIQUE_STREAMNAME, streamName,
                        new Object[] { Integer.valueOf(streamWorkspaceHandles.size()) }));
            }

            IWorkspaceHandle streamWorkspaceHandle = streamWorkspaceHandles.get(0);

            /* The before snapshot must be found and unique! */
            IBaselineSetSearchCriteria searchCriteriaBefore = IBaselineSetSearchCriteria.FACTORY.newInstance();
            searchCriteriaBefore.setOwnerWorkspaceOptional(streamWorkspaceHandle);
            searchCriteriaBefore.setExactName(snapshotBefore);
            // The search is scoped to the stream found above, so a snapshot of the same name in
            // another stream is not matched.
            List<IBaselineSetHandle> searchBeforeList = wsManager.findBaselineSets(searchCriteriaBefore, 1, monitor);
            if (searchBeforeList.size() == 0) {
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_SNAPSHOT, snapshotBefore));
            }
            if (searchBeforeList.size() > 1) {
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTUNIQUE_SNAPSHOT, snapshotBefore,
                        new Object[] { Integer.valueOf(searchBeforeList.size()) }));
            }
            IBaselineSetHandle beforeBaselineSetHandle = searchBeforeList.get(0);

            /* The after snapshot must be found and unique! */
            IBaselineSetSearchCriteria searchCriteriaAfter = IBaselineSetSearchCriteria.FACTORY.newInstance();
            searchCriteriaAfter.setOwnerWorkspaceOptional(streamWorkspaceHandle);
            searchCriteriaAfter.setExactName(snapshotAfter);
            List<IBaselineSetHandle> searchAfterList = wsManager.findBaselineSets(searchCriteriaAfter, 1, monitor);
            if (searchAfterList.size() == 0) {
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_SNAPSHOT, snapshotAfter));
            }
            if (searchAfterList.size() > 1) {
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTUNIQUE_SNAPSHOT, snapshotAfter,
                        new Object[] { Integer.valueOf(searchAfterList.size()) }));
            }
            // The after handle becomes the first argument of the compare below. Only outgoing
            // change sets feed the content list, so swapping the two handles would change which
            // side's changes are packaged.
            IBaselineSetHandle afterBaselineSetHandle = searchAfterList.get(0);

            /* The changed items. */
            syncReport = SCMPlatform.getWorkspaceManager(getTeamRepository()).compareBaselineSets(
                    afterBaselineSetHandle, beforeBaselineSetHandle, Arrays.<IComponentHandle> asList(), monitor);

            // Level 2 is Ant's info level, so these counts show in normal output. Skipped files
            // further down are logged at level 3, Ant's verbose level.
            log(
                    NLS.bind(MSG_BASELINE, MSG_BSL_OUTGOING, new Object[] { MSG_SNP_B4ANDAFT,
                            Integer.valueOf(syncReport.outgoingBaselines().size()) }), 2);
            log(
                    NLS.bind(MSG_BASELINE, MSG_BSL_INCOMING, new Object[] { MSG_SNP_B4ANDAFT,
                            Integer.valueOf(syncReport.incomingBaselines().size()) }), 2);
            log(
                    NLS.bind(MSG_SNAPSHOT, MSG_SNP_OUTGOING, new Object[] { MSG_SNP_B4ANDAFT,
                            Integer.valueOf(syncReport.outgoingChangeSets().size()) }), 2);
            log(
                    NLS.bind(MSG_SNAPSHOT, MSG_SNP_INCOMING, new Object[] { MSG_SNP_B4ANDAFT,
                            Integer.valueOf(syncReport.incomingChangeSets().size()) }), 2);

        }/* end_if: service driver is supplied by snapshot name */

        /* ---------------------------------------------------------------------- */
        /* 08. Delta service driver selected by snapshot uuids */
        /* */
        /* The dialog has supplied a pair of snapshot UUIDs. A delta change */
        /* report must be built for the dialog defined snapshots. */
        /* ---------------------------------------------------------------------- */

        else if (Verification.isNonBlank(snapshotUUIDBefore) || Verification.isNonBlank(snapshotUUIDAfter)) {

            Statistics.logTiming(Messages.PKG_STATISTICS_CREATE08, dbg);

            /* User set none or at least one optional parameter */

            if (!Verification.isNonBlank(snapshotUUIDBefore)) {
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_SNAPSHOTBEFORE);
            }
            if (!Verification.isNonBlank(snapshotUUIDAfter)) {
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_SNAPSHOTAFTER);
            }

            /*
             * Build the baseline handles. We have nothing else than after and
             * before, so manually create the handles.
             */
            IBaselineSetHandle afterBaselineSetHandle = (IBaselineSetHandle) IBaselineSet.ITEM_TYPE.createItemHandle(
                    UUID.valueOf(snapshotUUIDAfter), null);
            // Both handles are built straight from the UUID strings without a lookup. Unlike the
            // name branch, there are no found or unique checks, and no stream name is needed.
            IBaselineSetHandle beforeBaselineSetHandle = (IBaselineSetHandle) IBaselineSet.ITEM_TYPE.createItemHandle(
                    UUID.valueOf(snapshotUUIDBefore), null);

            /* The changed items. */
            syncReport = SCMPlatform.getWorkspaceManager(getTeamRepository()).compareBaselineSets(
                    afterBaselineSetHandle, beforeBaselineSetHandle, Arrays.<IComponentHandle> asList(), monitor);

            log(
                    NLS.bind(MSG_BASELINE, MSG_BSL_OUTGOING, new Object[] { MSG_SNP_B4ANDAFT,
                            Integer.valueOf(syncReport.outgoingBaselines().size()) }), 2);
            log(
                    NLS.bind(MSG_BASELINE, MSG_BSL_INCOMING, new Object[] { MSG_SNP_B4ANDAFT,
                            Integer.valueOf(syncReport.incomingBaselines().size()) }), 2);
            log(
                    NLS.bind(MSG_SNAPSHOT, MSG_SNP_OUTGOING, new Object[] { MSG_SNP_B4ANDAFT,
                            Integer.valueOf(syncReport.outgoingChangeSets().size()) }), 2);
            log(
                    NLS.bind(MSG_SNAPSHOT, MSG_SNP_INCOMING, new Object[] { MSG_SNP_B4ANDAFT,
                            Integer.valueOf(syncReport.incomingChangeSets().size()) }), 2);

        }/* end_elseif: service driver is supplied by uuid */

        /* ---------------------------------------------------------------------- */
        /* 09. Select change sets linked to a build result */
        /* */
        /* No snapshot names or uuids were selected. In this case a build */
        /* result and a prior snapshot must be supplied. The snapshot of the */
        /* build result is compared with the prior snapshot. */
        /* ---------------------------------------------------------------------- */

        else if (!isPersonalBuild()) {

            Statistics.logTiming(Messages.PKG_STATISTICS_CREATE09, dbg);

            if (!Verification.isNonBlank(getBuildResultUUID())) {
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_BUILDRESULTUUID);
            }

            // This value may come from the SCM snapshot UUID project property, which doAttributes
            // copies when only a build result UUID was given.
            if (!Verification.isNonBlank(getSnapshotUUID())) {
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_SNAPSHOT);
            }

            /*
             * Get the build result and the handles of its snapshot and of the
             * prior snapshot.
             */
            IBuildResult buildResult = BuildResult.getCurrentBuildResult(repository, getBuildResultUUID(), monitor, dbg);
            IBaselineSetHandle priorSnapshotHandle = (IBaselineSetHandle) IBaselineSet.ITEM_TYPE.createItemHandle(
                    UUID.valueOf(getSnapshotUUID()), null);

            IBaselineSetHandle buildSnapshotHandle = BuildResult.getBuildResultSnapshotContribution(buildResult,
                    getTeamBuildClient(), monitor, dbg);

            // A build result without a snapshot contribution is reported under the build result
            // UUID.
            if (buildSnapshotHandle == null) {
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_SNAPSHOT, getBuildResultUUID()));
            }
            if (priorSnapshotHandle == null) {
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_SNAPSHOT, getSnapshotUUID()));
            }

            /*
             * Get the sync report that contains the change sets between the
             * snapshot that points to this build and the prior build.
             */
            syncReport = SCMPlatform.getWorkspaceManager(getTeamRepository()).compareBaselineSets(buildSnapshotHandle,
                    priorSnapshotHandle, Arrays.<IComponentHandle> asList(), monitor);

            // The compare above takes the build snapshot first and the prior snapshot second. Its
            // outgoing change sets are therefore the ones this build holds beyond the prior
            // snapshot.
            log(
                    NLS.bind(MSG_BASELINE, MSG_BSL_OUTGOING,
                            new Object[] { buildResult.getLabel(), Integer.valueOf(syncReport.outgoingBaselines().size()) }),
                    2);
            log(
                    NLS.bind(MSG_BASELINE, MSG_BSL_INCOMING,
                            new Object[] { buildResult.getLabel(), Integer.valueOf(syncReport.incomingBaselines().size()) }),
                    2);
            log(
                    NLS.bind(MSG_SNAPSHOT, MSG_SNP_OUTGOING,
                            new Object[] { buildResult.getLabel(), Integer.valueOf(syncReport.outgoingChangeSets().size()) }),
                    2);
            log(
                    NLS.bind(MSG_SNAPSHOT, MSG_SNP_INCOMING,
                            new Object[] { buildResult.getLabel(), Integer.valueOf(syncReport.incomingChangeSets().size()) }),
                    2);

        }/* end_elseif: change sets linked to a build result */

        /* ---------------------------------------------------------------------- */
        /* 10. Select current changes set in selected workspace */
        /* */
        /* No snapshot names or ids where selected. In this case a */
        /* personal build is selected. */
        /* ---------------------------------------------------------------------- */

        else /* change sets for the selected stream */
        {

            Statistics.logTiming(Messages.PKG_STATISTICS_CREATE10, dbg);

            if (!Verification.isNonBlank(streamName)) {
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_STREAMNAME);
            }

            /*
             * Find the stream by its exact name.
             */
            IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(1);
            criteria.setExactName(streamName);
            List<IWorkspaceHandle> streamWorkspaceHandles = wsManager.findWorkspaces(criteria, Integer.MAX_VALUE,
                    monitor);

            /* The stream found must be unique! */
            if (streamWorkspaceHandles.size() == 0) {
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_STREAMNAME, streamName));
            }
            if (streamWorkspaceHandles.size() > 1) {
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTUNIQUE_STREAMNAME, streamName,
                        new Object[] { Integer.valueOf(streamWorkspaceHandles.size()) }));
            }

            IWorkspaceHandle streamWorkspaceHandle = streamWorkspaceHandles.get(0);
            IWorkspace streamWorkspace = (IWorkspace) repository.itemManager().fetchCompleteItem(
                    streamWorkspaceHandle, 0, monitor);

            /*
             * Connect to the stream so that the build workspace can be
             * compared with it.
             */
            IWorkspaceConnection streamWorkspaceConnection = wsManager.getWorkspaceConnection(streamWorkspace, monitor);

            // The build workspace is the calling side of this compare. Outgoing change sets are
            // those in the build workspace and not in the stream.
            syncReport = wsConnection.compareTo(streamWorkspaceConnection, 0, Collections.EMPTY_LIST, monitor);

            log(
                    NLS.bind(MSG_BASELINE, MSG_BSL_OUTGOING,
                            new Object[] { wsConnection.getName(), Integer.valueOf(syncReport.outgoingBaselines().size()) }),
                    2);
            log(
                    NLS.bind(MSG_BASELINE, MSG_BSL_INCOMING,
                            new Object[] { wsConnection.getName(), Integer.valueOf(syncReport.incomingBaselines().size()) }),
                    2);
            log(
                    NLS.bind(MSG_SNAPSHOT, MSG_SNP_OUTGOING,
                            new Object[] { wsConnection.getName(), Integer.valueOf(syncReport.outgoingChangeSets().size()) }),
                    2);
            log(
                    NLS.bind(MSG_SNAPSHOT, MSG_SNP_INCOMING,
                            new Object[] { wsConnection.getName(), Integer.valueOf(syncReport.incomingChangeSets().size()) }),
                    2);

        } /* end_else: change sets on stream */

        /* ---------------------------------------------------------------------- */
        /* 1x. Build content list */
        /* ---------------------------------------------------------------------- */

        if (syncReport.outgoingChangeSets().size() == 0) {
            // This checks the raw report before any filtering. If include, exclude or the file
            // checks then skip everything, no error is raised and the content list stays empty.
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_CHANGESET);
        }

        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE11, dbg);

        // The report list is untyped, so entries that are not change set handles are skipped.
        for (Object changeSetObj : syncReport.outgoingChangeSets()) {

            if (!(changeSetObj instanceof IChangeSetHandle)) {
                continue;
            }

            List<IVersionableHandle> changedVersionableHandleList = new ArrayList<IVersionableHandle>();
            List<IVersionableHandle> deletedVersionableHandleList = new ArrayList<IVersionableHandle>();

            /*
             * Get the change set by the handle from the outgoing change set
             * report.
             */
            IChangeSet changeSet = SCMChangeset.getSnapshotChangeset(repository, (IChangeSetHandle) changeSetObj, dbg);

            List<IChange> changes = changeSet.changes();

            IComponentHandle componentHandle = changeSet.getComponent();
            IComponentHandle commonComponentHandle = componentHandle;

            IComponent component = (IComponent) repository.itemManager().fetchCompleteItem(componentHandle, 0,
                    monitor);

            // This flag is set only when a file is added to contentList. It gates both the folder
            // merge and the component registration.
            Boolean componentContentFound = false;

            // Exclude is checked first, so a component named in both exclude and include is
            // skipped. An empty list filters nothing. The component is fetched before these checks
            // because both filters match by its name.
            if ((hasExclude() && !getExclude().isEmpty()) && (getExclude().contains(component.getName()))) {
                continue;
            }
            if ((hasInclude() && !getInclude().isEmpty()) && (!getInclude().contains(component.getName()))) {
                continue;
            }

            /*
             * check if the component from the change set is already in the
             * list and reuse its handle.
             */
            if (componentUUID.contains(component.getItemId().getUuidValue())) {
                // A component can appear in many change sets. The handle stored in comHandleList
                // when it was first registered is reused here, so all of its folders end up under
                // one folderMap key.
                commonComponentHandle = comHandleList.get(componentUUID.indexOf(component.getItemId().getUuidValue()));
            }

            /*
             * Sort the file changes into changed and deleted versionables
             */
            for (IChange change : changes) {
                IVersionableHandle versionableHandle = change.item();
                // Only file items are sorted. Folder changes and changes without an item are
                // passed over; folders are collected later from the ancestors of accepted files.
                if (versionableHandle == null || versionableHandle instanceof IFolderHandle) {
                    /*
                     * skip this, continue with next change
                     */

                } else {
                    /*
                     * This entry could be processed
                     */
                    switch (change.kind()) {

                    case 0: /* No change. */
                        log(
                                NLS.bind(Common.COMMON_FILE_NOTPROCESSED_NOCHANGE,
                                        versionableHandle.getItemId().getUuidValue()), 3);
                        break;

                    case 1: /* Item added. */
                        // changedVersionableUUIDList is shared by all change sets. A file touched
                        // by several of them is therefore taken once, from the first change set in
                        // report order that reaches this point.
                        if (!changedVersionableUUIDList.contains(versionableHandle.getItemId().getUuidValue())) {
                            changedVersionableUUIDList.add(versionableHandle.getItemId().getUuidValue());
                            changedVersionableHandleList.add(versionableHandle);
                        }
                        break;

                    // Every even kind from 2 to 14 is handled the same way, as a modification that
                    // must carry an after state.
                    case 2:
                    case 4:
                    case 6:
                    case 8:
                    case 10:
                    case 12:
                    case 14:

                        /*
                         * Only changes with an after state are processed; a
                         * file already in the changed list is skipped as a
                         * duplicate.
                         */
                        if (change.afterState() != null) {
                            if (!changedVersionableUUIDList.contains(versionableHandle.getItemId().getUuidValue())) {

                                /*
                                 * Optionally skip files whose content did not
                                 * really change.
                                 */
                                if ((isCheckContent())) {

                                    // Before and after states are fetched only when checkContent
                                    // is set. Otherwise every modification that has an after state
                                    // is taken.
                                    List<IVersionableHandle> contentVersionableHandleList = new ArrayList<IVersionableHandle>();

                                    /*
                                     * Load the File Versions before and after
                                     * this Change
                                     */
                                    contentVersionableHandleList.add(change.beforeState());
                                    contentVersionableHandleList.add(change.afterState());
                                    List<IVersionable> contentVersionableList = vaManager.fetchCompleteStates(
                                            contentVersionableHandleList, monitor);

                                    // The states are read back by position: index 0 is the before
                                    // state and index 1 the after state, in the order they were
                                    // added above.
                                    IFileItem beforeState = (IFileItem) contentVersionableList.get(0);
                                    IFileItem afterState = (IFileItem) contentVersionableList.get(1);

                                    if (beforeState.getContent().sameContent(afterState.getContent())) {
                                        /*
                                         * THIS FILE WAS NOT REALLY MODIFIED !!!
                                         */
                                        log(
                                                NLS.bind(Common.COMMON_FILE_NOTPROCESSED_CONTENT,
                                                        beforeState.getName()), 3);
                                        // This continue belongs to the loop over changes, not to
                                        // the switch. The file goes into neither list, so a later
                                        // change set that really alters it can still add it.
                                        continue;
                                    }

                                    if (change.mergeStates().size() > 0) {
                                        /*
                                         * Are we equal to the mergeStates?
                                         */
                                        List<IVersionableHandle> mergedVersionableHandleList = new ArrayList<IVersionableHandle>();
                                        // The last merge state is taken as the most recent one.
                                        // Its content is compared with the after state just
                                        // fetched.
                                        mergedVersionableHandleList.add((IVersionableHandle) change.mergeStates().get(
                                                change.mergeStates().size() - 1)); // most
                                                                                   // recent
                                        List<IVersionable> mergedVersionableList = vaManager.fetchCompleteStates(
                                                mergedVersionableHandleList, monitor);

                                        IFileItem mergedAfterState = (IFileItem) mergedVersionableList.get(0);

                                        if (afterState.getContent().sameContent(mergedAfterState.getContent())) {
                                            /*
                                             * THIS FILE WAS NOT REALLY
                                             * MODIFIED !!!
                                             */
                                            log(
                                                    NLS.bind(Common.COMMON_FILE_NOTPROCESSED_CONTENT,
                                                            beforeState.getName()), 3);
                                            // As above, the continue moves on to the next change.
                                            // The after state equals the latest merge state, so
                                            // the change only repeats a merge and the file is not
                                            // taken.
                                            continue;
                                        }
                                    }
                                }

                                changedVersionableUUIDList.add(versionableHandle.getItemId().getUuidValue());
                                changedVersionableHandleList.add(versionableHandle);
                            } else {
                                log(
                                        NLS.bind(Common.COMMON_FILE_NOTPROCESSED_DUPLICATE, versionableHandle.getItemId().getUuidValue()),
                                        3);
                            }
                        } else {
                            // A modification without an after state stops the whole task instead
                            // of skipping the file.
                            throw new TeamRepositoryException(NLS.bind(
                                    Common.COMMON_EXCEPTION_FILE_AFTERSTATE,
                                    versionableHandle.getItemId().getUuidValue()));
                        }
                        break;

                    case 16: /* Item deleted. */
                        /*
                         * if there was also a changedVersionableUUIDList entry,
                         * delete it first.
                         */
                        if (changedVersionableUUIDList.contains(versionableHandle.getItemId().getUuidValue())) {
                            // Only this change set's handle list is touched. The UUID stays in
                            // changedVersionableUUIDList, so later additions or modifications of
                            // the file are treated as duplicates.
                            changedVersionableHandleList.remove(versionableHandle);
                        }

                        if (!deletedVersionableUUIDList.contains(versionableHandle.getItemId().getUuidValue())) {
                            deletedVersionableUUIDList.add(versionableHandle.getItemId().getUuidValue());
                            deletedVersionableHandleList.add(versionableHandle);
                        }
                        break;

                    // Any kind not listed above stops the task. The item is fetched only to put
                    // its name into the exception.
                    default: /* nothing else should happen */ {
                        /*
                         * nothing else to do, only get the file to throw the
                         * exception
                         */
                        IVersionable defaultFileItem = wsConnection.configuration(componentHandle).fetchCompleteItem(
                                versionableHandle, monitor);
                        /*
                         * Report the file name and the unknown change kind
                         */
                        throw new TeamRepositoryException(NLS.bind(
                                Common.COMMON_EXCEPTION_FILE_UNKNOWN_CHANGETYPE,
                                defaultFileItem.getName(), new Object[] { Integer.valueOf(change.kind()) }));
                    }
                    }

                }

            }

            if (!changedVersionableHandleList.isEmpty()) {

                // The files are fetched through the build workspace connection's configuration for
                // this component, not from the compared snapshots. A null entry is logged as not
                // permitted and skipped.
                IConfiguration configuration = wsConnection.configuration(componentHandle);
                List<IVersionable> componentContentList = configuration
                        .fetchCompleteItems(changedVersionableHandleList, monitor);

                List<IVersionable> fileFolderList = new ArrayList<IVersionable>();

                for (IVersionable fileVersionable : componentContentList) {
                    if (fileVersionable != null) {
                        /*
                         * log if file is hidden
                         */
                        try {
                            // If one of these checks throws, only this file is skipped and logged;
                            // the task goes on.
                            if (FileUtilities.isHidden(fileVersionable.getName())) {
                                log(
                                        NLS.bind(Common.COMMON_FILE_NOTPROCESSED_HIDDEN, fileVersionable.getName()),
                                        3);
                                continue;
                            }
                        } catch (Exception e) {
                            SCMVersionable.log(fileVersionable, dbg);
                            log(
                                    NLS.bind(Common.COMMON_FILE_NOTPROCESSED_EXCEPTION,
                                            SCMVersionable.getMessageBinding(fileVersionable), new Object[] { e }), 3);
                            continue;
                        }
                        /*
                         * log if file has no file type
                         */
                        try {
                            if (FileUtilities.isNoType(fileVersionable.getName())) {
                                log(
                                        NLS.bind(Common.COMMON_FILE_NOTPROCESSED_FILETYPE, fileVersionable.getName()),
                                        3);
                                continue;
                            }
                        } catch (Exception e) {
                            SCMVersionable.log(fileVersionable, dbg);
                            log(
                                    NLS.bind(Common.COMMON_FILE_NOTPROCESSED_EXCEPTION,
                                            SCMVersionable.getMessageBinding(fileVersionable), new Object[] { e }), 3);
                            continue;
                        }
                        /*
                         * log if file is within .hiddendir
                         */
                        IFolder fileFolder = null;
                        // Only the direct parent folder is checked for the hidden-directory name
                        // and the resource definition, not any higher ancestor.
                        IFolderHandle fileFolderHandle = fileVersionable.getParent();
                        String fileFolderUuid = fileFolderHandle.getItemId().getUuidValue();
                        Boolean addToFolderList = false;
                        // foundFolderMap spans all change sets and components, so each parent
                        // folder is fetched only once per task. addToFolderList is true only on
                        // that first fetch. The hidden-directory and resource-definition checks
                        // below depend only on the folder, so once a folder fails them every later
                        // file under it fails too. Collecting ancestors only on first sight is
                        // therefore enough.
                        if (foundFolderMap.containsKey(fileFolderUuid)) {
                            fileFolder = (IFolder) foundFolderMap.get(fileFolderUuid);
                        } else {
                            fileFolder = (IFolder) wsConnection.configuration(componentHandle).fetchCompleteItem(
                                    fileFolderHandle, monitor);
                            foundFolderMap.put(fileFolderUuid, fileFolder);
                            addToFolderList = true;
                        }
                        if (FileUtilities.isDirHidden(fileFolder.getName())) {
                            log(
                                    NLS.bind(Common.COMMON_FILE_NOTPROCESSED_HIDDEN, fileVersionable.getName()),
                                    3);
                            continue;
                        }
                        /*
                         * log if parent folder directory has no resource
                         * definition
                         */
                        if (!fileFolder.getUserProperties().containsKey("team.enterprise.resource.definition")) { //$NON-NLS-1$
                            // The file is dropped when its direct parent folder lacks the
                            // team.enterprise.resource.definition user property. Only the key's
                            // presence is tested, not its value.
                            log(
                                    NLS.bind(Common.COMMON_FILE_NOTPROCESSED_RESOURCEUUID,
                                            fileVersionable.getName(), new Object[] { fileFolder.getName() }), 3);
                            continue;
                        }
                        /*
                         * else add ancestor folders
                         */
                        if (addToFolderList) {
                            List<IAncestorReport> ancestorReportList = wsConnection.configuration(componentHandle)
                                    .locateAncestors(Collections.singletonList(fileVersionable.getItemHandle()),
                                            monitor);
                            List<IVersionableHandle> versionableHandleList = new ArrayList<IVersionableHandle>();
                            for (IAncestorReport ancestorReport : ancestorReportList) {
                                for (INameItemPair nameItemPair : ancestorReport.getNameItemPairs()) {
                                    // Unnamed entries, entries named zOSsrc in any letter case and
                                    // items that are not folders are left out of the folder list.
                                    if (nameItemPair.getName() == null
                                            || nameItemPair.getName().equalsIgnoreCase("zOSsrc")
                                            || !(nameItemPair.getItem() instanceof IFolderHandle)) {
                                        continue;
                                    }
                                    versionableHandleList.add((IVersionableHandle) nameItemPair.getItem());
                                }
                            }

                            List<IVersionable> versionableList = wsConnection.configuration(componentHandle)
                                    .fetchCompleteItems(versionableHandleList, monitor);
                            // fetchCompleteItems can yield null entries, as the null check in the
                            // file loop also shows. They are dropped so the folder map holds only
                            // fetched folders.
                            versionableList.removeAll(Collections.singleton(null));
                            /*
                             * fileFolderList is local to this change set and is
                             * merged into the folder map later
                             */
                            fileFolderList.addAll(versionableList);
                        }

                        /*
                         * Every file version that passed the checks is added
                         * to the content list.
                         */
                        contentList.add(fileVersionable);
                        componentContentFound = true;
                    } else {
                        log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_NOPERMISSION, "null"), 3); //$NON-NLS-1$
                    }
                }
                /*
                 * merge the folder list into the entry of the component.
                 */
                if (componentContentFound) {
                    // The first list stored for a component becomes its map value, and lists from
                    // later change sets are appended to that same list.
                    if (folderMap.containsKey(commonComponentHandle)) {
                        folderMap.get(commonComponentHandle).addAll(fileFolderList);
                    } else {
                        folderMap.put(commonComponentHandle, fileFolderList);
                    }
                }

            }

            // A component is registered only when at least one of its files passed every check.
            // Components whose changes were all filtered out are never handed to DriverComponent.
            if (componentContentFound) {
                if (!componentUUID.contains(component.getItemId().getUuidValue())) {
                    componentUUID.add(component.getItemId().getUuidValue());
                    componentList.add(component);
                    comHandleList.add(componentHandle);
                }
            }

        } /* end_foreach: change sets */

        /* ---------------------------------------------------------------------- */
        /* yy. Get the driver component list */
        /* ---------------------------------------------------------------------- */

        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE01, dbg);

        /*
         * Gather the components found in the change sets together with their
         * folders.
         */
        DriverComponent driverComponent = new DriverComponent(this, dbg);
        driverComponent.getPartialComponentList(componentList, folderMap);

        /* ---------------------------------------------------------------------- */
        /* yy. Get the lists of package folders */
        /* ---------------------------------------------------------------------- */

        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE02, dbg);

        DriverContent driverContent = new DriverContent(this, dbg);
        driverContent.getPackagingFolderMap();
        driverContent.logPackagingFolderMap();

        /* ---------------------------------------------------------------------- */
        /* yy. Copy file list */
        /* ---------------------------------------------------------------------- */

        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE04, dbg);

        /* Copy the contents to the result list */
        getContentList().addAll(contentList);

        /* ---------------------------------------------------------------------- */
        /* yy. Get the lists of packaging files */
        /* ---------------------------------------------------------------------- */

        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE05, dbg);

        driverContent.getPackagingFileList();
        driverContent.logPackagingFileList();

        /* ---------------------------------------------------------------------- */
        /* yy. finish() */
        /* ---------------------------------------------------------------------- */

        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE06, dbg);

        // A service driver turns on only the service-driver build option and switches off the
        // JCLIN, MCSCPYRT and package element options.
        setOptionBuildElementsJclin(false);
        setOptionBuildElementsMcscpyrt(false);
        setOptionBuildElementsPackage(false);
        setOptionBuildServiceDriver(true);

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, new MethodName() {}.getName() });
        }

    }

    /*
     * getter/setter for the service driver task
     */

    /**
     * @return the snapshotAfter
     */
    public final String getSnapshotAfter() {
        return snapshotAfter;
    }

    /**
     * @param snapshotAfter the snapshotAfter to set
     */
    public final void setSnapshotAfter(String snapshotAfter) {
        // Ant calls this setter for the snapshotAfter attribute. It must be paired with
        // snapshotBefore and rules out buildResultUUID and every snapshot UUID attribute.
        this.snapshotAfter = snapshotAfter;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(),
                    LogString.valueOf(this.snapshotAfter) });
        }
    }

    /**
     * @return the snapshotBefore
     */
    public final String getSnapshotBefore() {
        return snapshotBefore;
    }

    /**
     * @param snapshotBefore the snapshotBefore to set
     */
    public final void setSnapshotBefore(String snapshotBefore) {
        // Ant calls this setter for the snapshotBefore attribute, the older side of the name pair.
        this.snapshotBefore = snapshotBefore;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(),
                    LogString.valueOf(this.snapshotBefore) });
        }
    }

    /**
     * @return the snapshot UUID
     */
    public final String getSnapshotUUID() {
        return snapshotUUID;
    }

    /**
     * @param snapshotUUID the snapshot UUID to set
     */
    public final void setSnapshotUUID(String snapshotUUID) {
        // Ant calls this setter for the snapshotUUID attribute, the prior snapshot of a team
        // build. If it is unset and a build result UUID is given, doAttributes reads the project
        // property instead.
        this.snapshotUUID = snapshotUUID;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(),
                    LogString.valueOf(this.snapshotUUID) });
        }
    }

    /**
     * @return the snapshot UUID for after
     */
    public final String getSnapshotUUIDAfter() {
        return snapshotUUIDAfter;
    }

    /**
     * @param snapshotUUIDAfter the snapshot UUID for after to set
     */
    public final void setSnapshotUUIDAfter(String snapshotUUIDAfter) {
        // Ant calls this setter for the snapshotUUIDAfter attribute. It must be paired with
        // snapshotUUIDBefore and rules out the name pair, snapshotUUID and buildResultUUID.
        this.snapshotUUIDAfter = snapshotUUIDAfter;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(),
                    LogString.valueOf(this.snapshotUUIDAfter) });
        }
    }

    /**
     * @return the snapshot UUID for before
     */
    public final String getSnapshotUUIDBefore() {
        return snapshotUUIDBefore;
    }

    /**
     * @param snapshotUUIDBefore the snapshot UUID for before to set
     */
    public final void setSnapshotUUIDBefore(String snapshotUUIDBefore) {
        // Ant calls this setter for the snapshotUUIDBefore attribute, the older side of the UUID
        // pair.
        this.snapshotUUIDBefore = snapshotUUIDBefore;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(),
                    LogString.valueOf(this.snapshotUUIDBefore) });
        }
    }

}
