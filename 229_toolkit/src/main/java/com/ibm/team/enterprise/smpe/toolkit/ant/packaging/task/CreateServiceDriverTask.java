/*
 * Builds the file list for a service driver from the outgoing change sets of one comparison and
 * hands it to the shared packaging helpers. Which comparison runs depends on which inputs were
 * set: two named snapshots in a stream, two snapshot UUIDs, a build result's snapshot against a
 * prior snapshot, or, for a personal build, the task's workspace connection against a stream. Each
 * change set is filtered by component include and exclude lists, and its file changes are sorted
 * by kind. The surviving files are then fetched and filtered, and their ancestor folders are
 * grouped by component. DriverComponent and DriverContent receive those groups, and the task's
 * options are switched to service-driver output. The setters must run before doGetContent, because
 * the null state of the before fields picks the branch.
 */
package com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.extensions.client.util.BuildResult;
import com.ibm.team.build.extensions.client.util.SCMChangeset;
import com.ibm.team.build.extensions.client.util.SCMVersionable;
import com.ibm.team.build.extensions.common.debug.Debug;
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
 * Creates an SMP/E service driver from the outgoing change sets between two
 * snapshots, a build result and a prior snapshot, or a workspace and a stream.
 */
public class CreateServiceDriverTask extends AbstractDriverTask {

    /**
     * Message patterns and the fragments bound into them. MSG_BASELINE and MSG_SNAPSHOT are the
     * patterns. The INCOMING and OUTGOING fragments fill the direction, and MSG_SNP_B4ANDAFT is
     * the label used when two snapshots are compared.
     */
    private static final String MSG_BASELINE = Common.COMMON_STATUS_SNAPSHOT_BASELINES;
    private static final String MSG_BSL_INCOMING = Common.COMMON_STATUS_SNAPSHOT_BASELINES_INCOMING;
    private static final String MSG_BSL_OUTGOING = Common.COMMON_STATUS_SNAPSHOT_BASELINES_OUTGOING;
    private static final String MSG_SNAPSHOT = Common.COMMON_STATUS_SNAPSHOT_CHANGESETS;
    private static final String MSG_SNP_B4ANDAFT = Common.COMMON_STATUS_SNAPSHOT_CHANGESETS_B4ANDAFT;
    private static final String MSG_SNP_INCOMING = Common.COMMON_STATUS_SNAPSHOT_CHANGESETS_INCOMING;
    private static final String MSG_SNP_OUTGOING = Common.COMMON_STATUS_SNAPSHOT_CHANGESETS_OUTGOING;

    /**
     * Snapshot names, used only by the first branch of doGetContent, which looks them up inside
     * the stream given by getStreamName().
     */
    private String snapshotAfter;
    private String snapshotBefore;
    /**
     * Snapshot item UUID strings, used by the second branch. That branch turns them straight into
     * handles, with no search by name.
     */
    private String snapshotUUIDAfter;
    private String snapshotUUIDBefore;

    /* ---- protected methods ---------------------------------------------- */

    @Override
    protected void doAttributes() throws TeamRepositoryException {

        // Debug output

        if (dbg.isTrace())
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());

        // Nothing is checked here. The required values depend on which comparison mode applies, so
        // doGetContent checks them inside each branch.
        if (dbg.isTrace())
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());

    }

    /**
     * Fills the task's content list and the driver metadata. It builds a sync report, walks its
     * outgoing change sets, records each changed file once by UUID, filters the fetched files,
     * then calls DriverComponent and DriverContent in a fixed order. Any missing required input,
     * or a name that matches no item or more than one, ends the task with a
     * TeamRepositoryException before anything is added to getContentList().
     */
    @Override
    protected void doGetContent() throws TeamRepositoryException {

        // Debug output

        if (dbg.isTrace())
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());

        // -----------------------------------------------------------------------------
        // Start

        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE00, dbg);

        // -----------------------------------------------------------------------------
        // Prepare

        String streamName = getStreamName();

        // Both managers come from the same repository. vaManager is used only to fetch the before,
        // after and merge states when content checks are on.
        IVersionableManager vaManager = SCMPlatform.getWorkspaceManager(
                repository).versionableManager();
        IWorkspaceManager wsManager = SCMPlatform
                .getWorkspaceManager(repository);

        // These three lists are always appended together at the end of each change set's loop, so
        // index i refers to the same component in each. The code relies on this when it reuses
        // comHandleList.get(componentUUID.indexOf(...)).
        List<String> componentUUID = new ArrayList<String>();
        List<IComponent> componentList = new ArrayList<IComponent>();
        List<IComponentHandle> comHandleList = new ArrayList<IComponentHandle>();

        // These lists span all change sets, so a file changed in several change sets is recorded
        // once, by the first change that qualifies. The per-change-set handle lists are built
        // inside the loop.
        List<String> changedVersionableUUIDList = new ArrayList<String>();
        List<String> deletedVersionableUUIDList = new ArrayList<String>();

        // Collects every file that passes all filters, across all components. It is appended to
        // getContentList() only after the component and folder metadata have been built.
        List<IVersionable> contentList = new ArrayList<IVersionable>();

        // foundFolderMap caches fetched parent folders by UUID across all change sets, so each
        // folder is fetched once. folderMap gathers each component's ancestor folders for
        // DriverComponent.
        Map<String, IVersionable> foundFolderMap = new HashMap<String, IVersionable>();
        Map<IComponentHandle, List<IVersionable>> folderMap = new HashMap<IComponentHandle, List<IVersionable>>();

        // ---------------------------------------------------------------------
        // Generate change sets and baseline contributions

        IChangeHistorySyncReport syncReport = null;

        // The branches are tried in order. A non-null snapshotBefore wins even if the UUID fields
        // are also set, and the build-result or personal-build path runs only when both before
        // fields are null.
        if (snapshotBefore != null) {
            Statistics.logTiming(Messages.PKG_STATISTICS_CREATE07, dbg);

            // 1. Required: Snapshot (after) and stream name

            if (!Verification.isNonBlank(snapshotAfter)) {
                // Here the after name and the stream name are both required. The before name is
                // already known to be non-null, but it could still be blank, and a blank name
                // would then fail in the snapshot search.
                throw new TeamRepositoryException(
                        Common.COMMON_REQUIRED_SNAPSHOTAFTER);
            }

            if (!Verification.isNonBlank(streamName)) {
                throw new TeamRepositoryException(
                        Common.COMMON_REQUIRED_STREAMNAME);
            }

            // kind 1: search streams
            IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY
                    .newInstance().setKind(1);
            criteria.setExactName(streamName);

            // Integer.MAX_VALUE is passed so that every stream with this exact name comes back. A
            // name shared by two streams then gives a not-unique error that reports the count,
            // rather than silently picking one.
            List<IWorkspaceHandle> streamWorkspaceHandles = wsManager
                    .findWorkspaces(criteria, Integer.MAX_VALUE, monitor);
            // With no match the task fails naming the stream, and with more than one match it
            // fails with the count. Exactly one stream handle reaches the snapshot searches.
            if (streamWorkspaceHandles.size() == 0) {
                throw new TeamRepositoryException(NLS.bind(
                        Common.COMMON_NOTFOUND_STREAMNAME, streamName,
                        new Object[0]));
            }
            if (streamWorkspaceHandles.size() > 1) {
                throw new TeamRepositoryException(NLS.bind(
                        Common.COMMON_NOTUNIQUE_STREAMNAME, streamName,
                        new Object[] { streamWorkspaceHandles.size() }));
            }

            IWorkspaceHandle streamWorkspaceHandle = streamWorkspaceHandles
                    .get(0);

            // The snapshot search is limited to snapshots owned by the stream found above. Two
            // streams may each hold a snapshot with the same name without clashing.
            IBaselineSetSearchCriteria searchCriteriaBefore = IBaselineSetSearchCriteria.FACTORY
                    .newInstance();
            searchCriteriaBefore
                    .setOwnerWorkspaceOptional(streamWorkspaceHandle);
            searchCriteriaBefore.setExactName(snapshotBefore);

            // At most one result is requested. The empty check turns a name that does not exist in
            // this stream into a not-found error that names the snapshot.
            List<IBaselineSetHandle> searchBeforeList = wsManager
                    .findBaselineSets(searchCriteriaBefore, 1, monitor);
            if (searchBeforeList.size() == 0) {
                throw new TeamRepositoryException(NLS.bind(
                        Common.COMMON_NOTFOUND_SNAPSHOT, snapshotBefore,
                        new Object[0]));
            }
            if (searchBeforeList.size() > 1) {
                throw new TeamRepositoryException(NLS.bind(
                        Common.COMMON_NOTUNIQUE_SNAPSHOT, snapshotBefore,
                        new Object[] { searchBeforeList.size() }));
            }

            IBaselineSetHandle beforeBaselineSetHandle = searchBeforeList
                    .get(0);

            // The after snapshot is found the same way as the before one, within the same stream,
            // so both ends of the comparison belong to one stream.
            IBaselineSetSearchCriteria searchCriteriaAfter = IBaselineSetSearchCriteria.FACTORY
                    .newInstance();
            searchCriteriaAfter.setOwnerWorkspaceOptional(streamWorkspaceHandle);
            searchCriteriaAfter.setExactName(snapshotAfter);

            List<IBaselineSetHandle> searchAfterList = wsManager
                    .findBaselineSets(searchCriteriaAfter, 1, monitor);
            if (searchAfterList.size() == 0) {
                throw new TeamRepositoryException(NLS.bind(
                        Common.COMMON_NOTFOUND_SNAPSHOT, snapshotAfter,
                        new Object[0]));
            }
            if (searchAfterList.size() > 1) {
                throw new TeamRepositoryException(NLS.bind(
                        Common.COMMON_NOTUNIQUE_SNAPSHOT, snapshotAfter,
                        new Object[] { searchAfterList.size() }));
            }

            IBaselineSetHandle afterBaselineSetHandle = searchAfterList.get(0);

            // The after snapshot is passed first and the before snapshot second, with an empty
            // component list. Only outgoingChangeSets() of this report is packaged later; the
            // other three counts are only logged.
            syncReport = SCMPlatform
                    .getWorkspaceManager(getTeamRepository())
                    .compareBaselineSets(afterBaselineSetHandle,
                            beforeBaselineSetHandle,
                            Arrays.asList(new IComponentHandle[0]), monitor);

            // All four logs use the same pattern with a direction fragment, a label and a count.
            // In this branch the label is the fixed before-and-after text, and every log here is
            // written at level 2.
            log(NLS.bind(MSG_BASELINE, MSG_BSL_OUTGOING, new Object[] {
                    MSG_SNP_B4ANDAFT, syncReport.outgoingBaselines().size() }),
                    2);

            log(NLS.bind(MSG_BASELINE, MSG_BSL_INCOMING, new Object[] {
                    MSG_SNP_B4ANDAFT, syncReport.incomingBaselines().size() }),
                    2);

            log(NLS.bind(MSG_SNAPSHOT, MSG_SNP_OUTGOING, new Object[] {
                    MSG_SNP_B4ANDAFT,
                    syncReport.outgoingChangeSets().size() }), 2);

            log(NLS.bind(MSG_SNAPSHOT, MSG_SNP_INCOMING, new Object[] {
                    MSG_SNP_B4ANDAFT,
                    syncReport.incomingChangeSets().size() }), 2);

        } else if (snapshotUUIDBefore != null) {
            // This path needs no stream. It turns the UUID strings straight into handles, so a
            // wrong UUID is only noticed when compareBaselineSets uses it.
            Statistics.logTiming(Messages.PKG_STATISTICS_CREATE08, dbg);

            // 1. Required: Snapshot UUID (after)

            if (!Verification.isNonBlank(snapshotUUIDAfter)) {
                // Only the after UUID is checked for blankness, because the before UUID is already
                // known to be non-null. A blank before UUID goes on to UUID.valueOf.
                throw new TeamRepositoryException(
                        Common.COMMON_REQUIRED_SNAPSHOTAFTER);
            }

            // createItemHandle with a null state builds a handle from the UUID alone, without
            // fetching the snapshot.
            IBaselineSetHandle afterBaselineSetHandle = (IBaselineSetHandle) IBaselineSet.ITEM_TYPE
                    .createItemHandle(UUID.valueOf(snapshotUUIDAfter), null);
            IBaselineSetHandle beforeBaselineSetHandle = (IBaselineSetHandle) IBaselineSet.ITEM_TYPE
                    .createItemHandle(UUID.valueOf(snapshotUUIDBefore), null);

            // This is the same call as the named-snapshot branch, with after first and before
            // second, so both modes give the same kind of report.
            syncReport = SCMPlatform
                    .getWorkspaceManager(getTeamRepository())
                    .compareBaselineSets(afterBaselineSetHandle,
                            beforeBaselineSetHandle,
                            Arrays.asList(new IComponentHandle[0]), monitor);

            // The logs match the named-snapshot branch. The label is still the fixed
            // before-and-after text, because there are no snapshot names to show here.
            log(NLS.bind(MSG_BASELINE, MSG_BSL_OUTGOING, new Object[] {
                    MSG_SNP_B4ANDAFT, syncReport.outgoingBaselines().size() }),
                    2);

            log(NLS.bind(MSG_BASELINE, MSG_BSL_INCOMING, new Object[] {
                    MSG_SNP_B4ANDAFT, syncReport.incomingBaselines().size() }),
                    2);

            log(NLS.bind(MSG_SNAPSHOT, MSG_SNP_OUTGOING, new Object[] {
                    MSG_SNP_B4ANDAFT,
                    syncReport.outgoingChangeSets().size() }), 2);

            log(NLS.bind(MSG_SNAPSHOT, MSG_SNP_INCOMING, new Object[] {
                    MSG_SNP_B4ANDAFT,
                    syncReport.incomingChangeSets().size() }), 2);

        } else {
            // A non-personal build compares the snapshot recorded on the current build result
            // against a prior snapshot given by UUID. Neither the stream name nor the snapshot
            // fields are used here.
            if (!isPersonalBuild()) {
                Statistics.logTiming(Messages.PKG_STATISTICS_CREATE09, dbg);

                // 1. Required: Build result and prior snapshot

                if (!Verification.isNonBlank(getBuildResultUUID())) {
                    // Both UUIDs are checked before any repository call, so a missing input fails
                    // fast and names the missing value.
                    throw new TeamRepositoryException(
                            Common.COMMON_REQUIRED_BUILDRESULTUUID);
                }

                if (!Verification.isNonBlank(getSnapshotUUID())) {
                    throw new TeamRepositoryException(
                            Common.COMMON_REQUIRED_SNAPSHOT);
                }

                // 2. Retrieve build result

                IBuildResult buildResult = BuildResult.getCurrentBuildResult(
                        repository, getBuildResultUUID(), monitor, dbg);

                // 3. Create handle for prior snapshot

                IBaselineSetHandle priorSnapshotHandle = (IBaselineSetHandle) IBaselineSet.ITEM_TYPE
                        .createItemHandle(UUID.valueOf(getSnapshotUUID()), null);

                // 4. Retrieve snapshot contribution for current build
                // result

                IBaselineSetHandle buildSnapshotHandle = BuildResult
                        .getBuildResultSnapshotContribution(buildResult,
                                getTeamBuildClient(), monitor, dbg);

                // 5. Verify that both snapshot contribution for current
                // build result and prior snapshot exist

                if (buildSnapshotHandle == null) {
                    // Reached when the build result carries no snapshot contribution. The message
                    // reports the build result UUID, because the build has no snapshot name to
                    // give.
                    throw new TeamRepositoryException(NLS.bind(
                            Common.COMMON_NOTFOUND_SNAPSHOT,
                            getBuildResultUUID(), new Object[0]));
                }

                // The prior handle is built locally from the UUID string at the step above, so
                // this check covers only the handle object, not whether the snapshot exists.
                if (priorSnapshotHandle == null) {
                    throw new TeamRepositoryException(NLS.bind(
                            Common.COMMON_NOTFOUND_SNAPSHOT, getSnapshotUUID(),
                            new Object[0]));
                }

                // 6. Compare prior snapshot to snapshot of current build
                // result

                syncReport = SCMPlatform.getWorkspaceManager(getTeamRepository())
                        .compareBaselineSets(buildSnapshotHandle, priorSnapshotHandle,
                                Arrays.asList(new IComponentHandle[0]), monitor);

                // Here the label is the build result's label, so the counts in the log name the
                // build being packaged.
                log(NLS.bind(MSG_BASELINE, MSG_BSL_OUTGOING, new Object[] {
                        buildResult.getLabel(),
                        syncReport.outgoingBaselines().size() }), 2);

                log(NLS.bind(MSG_BASELINE, MSG_BSL_INCOMING, new Object[] {
                        buildResult.getLabel(),
                        syncReport.incomingBaselines().size() }), 2);

                log(NLS.bind(MSG_SNAPSHOT, MSG_SNP_OUTGOING, new Object[] {
                        buildResult.getLabel(),
                        syncReport.outgoingChangeSets().size() }), 2);

                log(NLS.bind(MSG_SNAPSHOT, MSG_SNP_INCOMING, new Object[] {
                        buildResult.getLabel(),
                        syncReport.incomingChangeSets().size() }), 2);

            } else {
                // The personal-build path compares the task's own workspace connection against the
                // stream. It uses the stream name, the same as the first branch does.
                Statistics.logTiming(Messages.PKG_STATISTICS_CREATE10, dbg);

                // 1. Required: Stream name
                if (!Verification.isNonBlank(streamName)) {
                    // For a personal build the stream name is the only required input.
                    throw new TeamRepositoryException(
                            Common.COMMON_REQUIRED_STREAMNAME);
                }

                // 2. Retrieve and verify stream

                // kind 1: search streams
                IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY
                        .newInstance().setKind(1);
                criteria.setExactName(streamName);

                // This is the same exact-name stream search as the named-snapshot branch, with the
                // same not-found and not-unique checks.
                List<IWorkspaceHandle> streamWorkspaceHandles = wsManager
                        .findWorkspaces(criteria, Integer.MAX_VALUE, monitor);
                if (streamWorkspaceHandles.size() == 0) {
                    throw new TeamRepositoryException(NLS.bind(
                            Common.COMMON_NOTFOUND_STREAMNAME, streamName,
                            new Object[0]));
                }
                if (streamWorkspaceHandles.size() > 1) {
                    throw new TeamRepositoryException(NLS.bind(
                            Common.COMMON_NOTUNIQUE_STREAMNAME, streamName,
                            new Object[] { streamWorkspaceHandles.size() }));
                }

                IWorkspaceHandle streamWorkspaceHandle = streamWorkspaceHandles
                        .get(0);

                // The stream is fetched as a complete item because getWorkspaceConnection takes
                // the IWorkspace, not the handle.
                IWorkspace streamWorkspace = (IWorkspace) repository
                        .itemManager().fetchCompleteItem(streamWorkspaceHandle,
                                0, monitor);

                // This connection is used only as the other side of compareTo. File contents are
                // still fetched through wsConnection later.
                IWorkspaceConnection streamWorkspaceConnection = 
                        wsManager.getWorkspaceConnection(streamWorkspace, monitor);

                // compareTo is called on the task's connection with the stream as its argument.
                // The outgoing change sets of the report, which are the only ones packaged, are
                // therefore taken from the workspace side of the comparison.
                syncReport = wsConnection.compareTo(streamWorkspaceConnection,
                        0, Collections.EMPTY_LIST, monitor);

                // For a personal build the label is the workspace connection's name.
                log(NLS.bind(MSG_BASELINE, MSG_BSL_OUTGOING, new Object[] {
                        wsConnection.getName(),
                        syncReport.outgoingBaselines().size() }), 2);

                log(NLS.bind(MSG_BASELINE, MSG_BSL_INCOMING, new Object[] {
                        wsConnection.getName(),
                        syncReport.incomingBaselines().size() }), 2);

                log(NLS.bind(MSG_SNAPSHOT, MSG_SNP_OUTGOING, new Object[] {
                        wsConnection.getName(),
                        syncReport.outgoingChangeSets().size() }), 2);

                log(NLS.bind(MSG_SNAPSHOT, MSG_SNP_INCOMING, new Object[] {
                        wsConnection.getName(),
                        syncReport.incomingChangeSets().size() }), 2);

            }
        }

        // ---------------------------------------------------------------------
        // Retrieve content based on change sets and baseline contributions

        if (syncReport.outgoingChangeSets().size() == 0) {
            // Every branch above either assigns syncReport or throws, so it is non-null here. A
            // comparison that yields no outgoing change sets, for example two identical snapshots,
            // fails the task instead of producing an empty driver.
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_CHANGESET);
        }

        // From here on, all paths share the same processing; only the sync report differs.
        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE11, dbg);

        // For each change set
        for (Object changeHandle : syncReport.outgoingChangeSets()) {

            // skip entries that are not change sets
            if (!(changeHandle instanceof IChangeSetHandle)) {
                // The report's list is untyped, so each entry is checked before the cast below.
                continue;
            }
            
            // These lists are fresh for each change set. The handles fetched at the end of this
            // change set's loop therefore come only from this change set, while the UUID lists
            // above keep duplicates out across all change sets.
            List<IVersionableHandle> changedVersionableHandleList = new ArrayList<IVersionableHandle>();
            List<IVersionableHandle> deletedVersionableHandleList = new ArrayList<IVersionableHandle>();

            // The handle alone carries no changes or component, so the full change set is fetched
            // before either is read.
            IChangeSet changeSet = SCMChangeset.getSnapshotChangeset(repository,
                    (IChangeSetHandle) changeHandle, dbg);
            List<IChange> changes = changeSet.changes();

            IComponentHandle componentHandle = changeSet.getComponent();
            // commonComponentHandle starts as this change set's handle. It is replaced below when
            // the same component was already recorded, so that folderMap gathers all of one
            // component's folders under the key stored first.
            IComponentHandle commonComponentHandle = componentHandle;
            // The full component is fetched for its name, which the include and exclude checks
            // use, and for its item UUID, which serves as the dedupe key.
            IComponent component = (IComponent) repository.itemManager()
                    .fetchCompleteItem(componentHandle,
                            0, monitor);
            // This becomes true only when at least one file of this change set passes every
            // filter. It decides whether folders and the component are recorded at all.
            Boolean componentContentFound = false;

            // && binds tighter than ||, so the change set is skipped when a non-empty exclude list
            // names the component, or when a non-empty include list leaves it out. For example,
            // with include [A] and an empty exclude list, a change set in component B is skipped.
            if (!getExclude().isEmpty()
                    && getExclude().contains(component.getName()) || 
                        !getInclude().isEmpty()
                                    && !getInclude().contains(
                                            component.getName()))
                continue;

            // componentUUID and comHandleList share indexes, so the index of this UUID gives the
            // handle recorded the first time this component yielded content.
            if (componentUUID
                    .contains(component.getItemId().getUuidValue()))
                commonComponentHandle = comHandleList.get(componentUUID
                        .indexOf(component.getItemId().getUuidValue()));

            // For each change set change

            for (IChange change : changes) {

                // change.item() returns a handle. Null items and folder handles are passed over,
                // so only file-level changes are classified.
                IVersionableHandle versionableHandle = (IVersionableHandle) change
                        .item();
                if (versionableHandle != null
                        && !(versionableHandle instanceof IFolderHandle)) {

                    // Each listed kind has its own case. Any kind not listed, for example 3 or 18,
                    // falls through to default and stops the whole task.
                    switch (change.kind()) {
                        // no change
                        case 0: {
                            // A change of kind 0 is only logged, at level 3, and the item is not
                            // recorded.
                            log(NLS.bind(
                                    Common.COMMON_FILE_NOTPROCESSED_NOCHANGE,
                                    versionableHandle.getItemId()
                                            .getUuidValue(), new Object[0]), 3);
                            break;
                        }
                        // add
                        case 1: {
                            // An added item is recorded only on its first appearance. Content
                            // checks are not applied to adds, because no before state is compared.
                            if (!changedVersionableUUIDList
                                    .contains(versionableHandle.getItemId()
                                            .getUuidValue())) {

                                changedVersionableUUIDList
                                        .add(versionableHandle.getItemId()
                                                .getUuidValue());
                                changedVersionableHandleList
                                        .add(versionableHandle);
                            }

                            break;
                        }
                        // delete
                        case 16: {
                            // Drop deleted versionables from the changed list
                            if (changedVersionableUUIDList
                                    .contains(versionableHandle.getItemId()
                                            .getUuidValue())) {
                                // The removal acts only on this change set's handle list. A UUID
                                // recorded by an earlier change set stays in
                                // changedVersionableUUIDList and in the content fetched for that
                                // change set.
                                changedVersionableHandleList
                                        .remove(versionableHandle);
                            }
                            // Deleted items are deduped by UUID, the same way as changed ones.
                            if (!deletedVersionableUUIDList
                                    .contains(versionableHandle.getItemId()
                                            .getUuidValue())) {
                                deletedVersionableUUIDList
                                        .add(versionableHandle.getItemId()
                                                .getUuidValue());
                                deletedVersionableHandleList.add(versionableHandle);
                            }

                            break;
                        }
                        // modify, rename, reparent and their combinations
                        case 2:
                        // Each of the values 6, 10, 12 and 14 is a sum of 2, 4 and 8. For example,
                        // 6 is 2 plus 4, and 14 is all three. They share the same handling as the
                        // single kinds.
                        case 4:
                        case 6:
                        case 8:
                        case 10:
                        case 12:
                        case 14:
                        {
                            // A modify-type change without an after state cannot be packaged, so
                            // the task stops with an error that names the item UUID.
                            if (change.afterState() != null) {
                                if (!changedVersionableUUIDList
                                        .contains(versionableHandle.getItemId()
                                                .getUuidValue())) {

                                    // With content checks on, an item whose bytes did not change,
                                    // or whose result matches its last merge state, is left
                                    // unrecorded. A later change set with a real change can then
                                    // still record it.
                                    if (isCheckContent()) {
                                        // Check for trivial update == equal
                                        // content
                                        List<IVersionableHandle> contentVersionableHandleList = 
                                                new ArrayList<IVersionableHandle>();
                                        // The before state is added first and the after state
                                        // second, and the fetched list is read back at indexes 0
                                        // and 1 in that same order.
                                        contentVersionableHandleList
                                                .add(change.beforeState());
                                        contentVersionableHandleList
                                                .add(change.afterState());
                                        List<IVersionable> contentVersionableList = 
                                                vaManager.fetchCompleteStates(
                                                contentVersionableHandleList,
                                                monitor);
                                        // The casts to IFileItem rely on folder handles having
                                        // been filtered out above.
                                        IFileItem beforeState = (IFileItem) contentVersionableList
                                                .get(0);
                                        IFileItem afterState = (IFileItem) contentVersionableList
                                                .get(1);
                                        if (beforeState.getContent()
                                                .sameContent(
                                                        afterState.getContent())) {
                                            log(NLS
                                                    .bind(Common.COMMON_FILE_NOTPROCESSED_CONTENT,
                                                            beforeState
                                                                    .getName(),
                                                            new Object[0]), 3);
                                            // This break leaves the switch, not the loop, so the
                                            // item is neither recorded as changed nor marked as a
                                            // duplicate.
                                            break;
                                        }
                                        else if (change.mergeStates().size() > 0) {
                                            // Compare against the last merge state
                                            List<IVersionableHandle> mergedVersionableHandleList = 
                                                    new ArrayList<IVersionableHandle>();
                                            // Only the last entry of mergeStates() is compared.
                                            // For example, with three merge states, index 2 is the
                                            // one fetched and compared with the after state.
                                            mergedVersionableHandleList
                                                    .add((IVersionableHandle) change
                                                            .mergeStates()
                                                            .get(change
                                                                    .mergeStates()
                                                                    .size() - 1));
                                            List<IVersionable> mergedVersionableList = 
                                                    vaManager.fetchCompleteStates(
                                                    mergedVersionableHandleList,
                                                    monitor);
                                            IFileItem mergedAfterState = (IFileItem) mergedVersionableList
                                                    .get(0);
                                            if (afterState.getContent()
                                                    .sameContent(
                                                            mergedAfterState
                                                                    .getContent())) {
                                                // The log names the file by its before state's name,
                                                // the same as the equal-content case above.
                                                log(NLS
                                                        .bind(Common.COMMON_FILE_NOTPROCESSED_CONTENT,
                                                                beforeState
                                                                        .getName(),
                                                                new Object[0]),
                                                        3);
                                                break;
                                            }
                                        }

                                    }

                                    // The UUID is recorded only after the content checks pass, so
                                    // a skipped trivial update does not block the same item in a
                                    // later change set.
                                    changedVersionableUUIDList
                                            .add(versionableHandle.getItemId()
                                                    .getUuidValue());
                                    changedVersionableHandleList
                                            .add(versionableHandle);

                                } else {
                                    // The item was already recorded by an earlier change, in this
                                    // change set or an earlier one, so only the first qualifying
                                    // change counts.
                                    log(NLS
                                            .bind(Common.COMMON_FILE_NOTPROCESSED_DUPLICATE,
                                                    versionableHandle
                                                            .getItemId()
                                                            .getUuidValue(),
                                                    new Object[0]), 3);
                                }
                            } else {
                                // The thrown exception stops the whole task, not just this change
                                // set.
                                throw new TeamRepositoryException(NLS.bind(
                                        Common.COMMON_EXCEPTION_FILE_AFTERSTATE,
                                        versionableHandle.getItemId()
                                                .getUuidValue(), new Object[0]));
                            }

                            break;
                        }
                        default: {
                            // The item is fetched only so that the error message can name it by
                            // its file name, together with the unknown kind value.
                            IVersionable defaultFileItem = wsConnection
                                    .configuration(componentHandle)
                                    .fetchCompleteItem(versionableHandle,
                                            monitor);

                            throw new TeamRepositoryException(NLS
                                    .bind(Common.COMMON_EXCEPTION_FILE_UNKNOWN_CHANGETYPE,
                                            defaultFileItem.getName(),
                                            new Object[] { change.kind() }));
                        }
                    } // end-of-switch(change-set-change-type)
                }
            }

            // The full items are fetched from the task's workspace connection for this change
            // set's component, not from the compared snapshots. A change set with no recorded
            // changes skips all folder and component bookkeeping.
            if (!changedVersionableHandleList.isEmpty()) {
                // Get content
                IConfiguration configuration = wsConnection
                        .configuration(componentHandle);
                List<IVersionable> componentContentList = 
                        configuration.fetchCompleteItems(changedVersionableHandleList,
                        monitor);

                // Holds the ancestor folders found for files in this change set. These are merged
                // into folderMap only if at least one file survives.
                List<IVersionable> fileFolderList = new ArrayList<IVersionable>();

                for (IVersionable fileVersionable : componentContentList) {
                    // Skip items that could not be fetched

                    if (fileVersionable == null) {

                        // A null entry means the item could not be fetched. It is logged with the
                        // literal text null, because no name is available.
                        log(NLS.bind(
                                Common.COMMON_FILE_NOTPROCESSED_NOPERMISSION,
                                "null", new Object[0]), 3);
                        continue;
                    }

                    // Any exception from the name check is logged with the versionable's details,
                    // and only that file is skipped; the loop goes on with the next one.
                    try {
                        if (FileUtilities.isHidden(fileVersionable.getName())) {

                            log(NLS.bind(
                                    Common.COMMON_FILE_NOTPROCESSED_HIDDEN,
                                    fileVersionable.getName(), new Object[0]), 3);
                            continue;
                        }
                    } catch (Exception e) {
                        SCMVersionable.log(fileVersionable, dbg);
                        log(NLS.bind(
                                Common.COMMON_FILE_NOTPROCESSED_EXCEPTION,
                                SCMVersionable.getMessageBinding(fileVersionable),
                                new Object[] { e }), 3);
                        continue;
                    }

                    try {
                        // Files whose names fail FileUtilities.isNoType are dropped. Errors are
                        // handled the same way as in the hidden check.
                        if (FileUtilities.isNoType(fileVersionable.getName())) {

                            log(NLS.bind(
                                    Common.COMMON_FILE_NOTPROCESSED_FILETYPE,
                                    fileVersionable.getName(), new Object[0]), 3);
                            continue;
                        }
                    } catch (Exception e) {
                        SCMVersionable.log(fileVersionable, dbg);
                        log(NLS.bind(
                                Common.COMMON_FILE_NOTPROCESSED_EXCEPTION,
                                SCMVersionable.getMessageBinding(fileVersionable),
                                new Object[] { e }), 3);
                        continue;
                    }

                    // Only process files located in non-hidden folders

                    IFolder fileFolder = null;

                    IFolderHandle fileFolderHandle = fileVersionable
                            .getParent();
                    // The parent folder's UUID is the cache key. Files in the same folder, even
                    // from different change sets or components, share one fetched folder.
                    String fileFolderUuid = fileFolderHandle.getItemId()
                            .getUuidValue();
                    Boolean addToFolderList = false;

                    if (foundFolderMap.containsKey(fileFolderUuid)) {
                        fileFolder = (IFolder) foundFolderMap
                                .get(fileFolderUuid);
                    } else {
                        fileFolder = (IFolder) wsConnection
                                .configuration(componentHandle)
                                .fetchCompleteItem(fileFolderHandle, monitor);
                        foundFolderMap.put(fileFolderUuid, fileFolder);
                        // Set only when the folder was fetched just now. Each folder's ancestors
                        // are therefore located at most once for the whole task, by the first file
                        // that reaches that step.
                        addToFolderList = true;
                    }

                    // Exclude files in hidden folders
                    if (FileUtilities.isDirHidden(fileFolder.getName())) {

                        log(NLS.bind(Common.COMMON_FILE_NOTPROCESSED_HIDDEN,
                                fileVersionable.getName(), new Object[0]), 3);
                        // These checks run for every file, even when the folder came from the
                        // cache, so a hidden or undefined folder rejects every file in it.
                        continue;
                    }

                    // Exclude files whose folder has no resource definition

                    if (!fileFolder.getUserProperties().containsKey(
                            "team.enterprise.resource.definition")) {

                        log(NLS.bind(
                                Common.COMMON_FILE_NOTPROCESSED_RESOURCEUUID,
                                fileVersionable.getName(),
                                new Object[] { fileFolder.getName() }), 3);
                        continue;
                    }

                    if (addToFolderList) {
                        // Get versionable handles of all parent folders of
                        // current
                        // file

                        List<IAncestorReport> ancestorReportList = wsConnection
                                .configuration(componentHandle)
                                .locateAncestors(
                                        Collections
                                                .singletonList(fileVersionable
                                                        .getItemHandle()),
                                        monitor);

                        List<IVersionableHandle> versionableHandleList = 
                                new ArrayList<IVersionableHandle>();
                        // Only folder entries with a non-null name are kept, and a segment named
                        // zOSsrc is left out in any letter case, for example ZOSSRC.
                        for (IAncestorReport ancestorReport : ancestorReportList) {
                            for (INameItemPair nameItemPair : ancestorReport
                                    .getNameItemPairs()) {
                                if (nameItemPair.getName() != null
                                        && !(nameItemPair.getName()
                                                .equalsIgnoreCase("zOSsrc"))
                                        && nameItemPair.getItem() instanceof IFolderHandle) {
                                    versionableHandleList
                                            .add((IVersionableHandle) nameItemPair
                                                    .getItem());
                                }
                            }
                        }

                        // The kept handles are fetched in one call. Null results are then removed,
                        // so that only readable folders reach folderMap.
                        List<IVersionable> versionableList = wsConnection
                                .configuration(componentHandle)
                                .fetchCompleteItems(versionableHandleList,
                                        monitor);
                        versionableList.removeAll(Collections
                                .singleton((IVersionable) null));

                        // Ancestors are added per newly seen folder. Two sibling folders with a
                        // shared parent therefore both add that parent, and the list can hold the
                        // same folder more than once.
                        fileFolderList.addAll(versionableList);
                    }

                    // A file reaches here only after passing the null, hidden, type, hidden-folder
                    // and resource-definition checks.
                    contentList.add(fileVersionable);
                    componentContentFound = true;
                }

                if (componentContentFound) {
                    // Folders from several change sets of one component are appended under the
                    // same key chosen earlier, rather than replacing what is already there.
                    if (folderMap.containsKey(commonComponentHandle)) {
                        folderMap.get(commonComponentHandle).addAll(
                                fileFolderList);
                    } else {
                        folderMap.put(commonComponentHandle, fileFolderList);
                    }
                }
            }

            // A component is recorded once, and only if some file of it survived. Components whose
            // change sets had no usable files never reach DriverComponent.
            if (componentContentFound
                    && !componentUUID
                            .contains(component.getItemId().getUuidValue())) {
                componentUUID.add(component.getItemId().getUuidValue());
                componentList.add(component);
                comHandleList.add(componentHandle);
            }
        }

        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE01, dbg);

        // -----------------------------------------------------------------------------
        // Get component metadata

        DriverComponent driverComponent = new DriverComponent(this, dbg);
        // The component list and its folders must be complete before the packaging folder map is
        // built.
        driverComponent.getPartialComponentList(componentList, folderMap);

        // -----------------------------------------------------------------------------
        // Determine packaging location for each component/file

        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE02, dbg);

        DriverContent driverContent = new DriverContent(this, dbg);
        // The packaging folder map is built and logged before the collected files are added to the
        // task's content list.
        driverContent.getPackagingFolderMap();

        driverContent.logPackagingFolderMap();

        // -----------------------------------------------------------------------------
        // Add collected content to the packaging content list

        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE04, dbg);

        // The collected files are appended to the task's list only after component and folder
        // metadata exist, and before the packaging file list is generated.
        getContentList().addAll(contentList);

        // -----------------------------------------------------------------------------
        // Generate and log packaging list

        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE05, dbg);

        // This runs only after the content list has been appended, so the step works on the files
        // collected above.
        driverContent.getPackagingFileList();

        driverContent.logPackagingFileList();

        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE06, dbg);

        setOptionBuildElementsJclin(false);
        setOptionBuildElementsMcscpyrt(false);
        setOptionBuildElementsPackage(false);

        setOptionBuildServiceDriver(true);

        if (dbg.isTrace())
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());

    }

    /* ---- accessors / mutators ------------------------------------------- */

    /**
     * <p>
     * Returns the snapshotAfter string.
     * </p>
     * 
     * @return snapshotAfter string
     */
    protected final String getSnapshotAfter() {
        // Returns the stored value unchanged; null means the name was never set.
        return snapshotAfter;
    }

    /**
     * <p>
     * Sets the snapshotAfter string.
     * </p>
     * 
     * @param snapshotAfter
     *            string
     */
    public final void setSnapshotAfter(String snapshotAfter) {
        // The value is stored as given, with no trimming or check; blankness is tested only in
        // doGetContent.
        this.snapshotAfter = snapshotAfter;

        // Debug output
        if (dbg.isTrace()) {
            Debug.inout(dbg, simpleName,
                    new MethodName() {
                    }.getName(), this.snapshotAfter);
        }
    }

    /**
     * <p>
     * Returns the snapshotBefore string.
     * </p>
     * 
     * @return snapshotBefore string
     */
    protected final String getSnapshotBefore() {
        return snapshotBefore;
    }

    /**
     * <p>
     * Sets the snapshotBefore string.
     * </p>
     * 
     * @param snapshotBefore
     *            string
     */
    public final void setSnapshotBefore(String snapshotBefore) {
        // Setting this field, even to an empty string, selects the named-snapshot branch. For
        // example, an empty before name with a valid after name passes the null test, skips the
        // UUID and build-result branches, and then fails in the snapshot search.
        this.snapshotBefore = snapshotBefore;

        // Debug output
        if (dbg.isTrace()) {
            Debug.inout(dbg, simpleName,
                    new MethodName() {
                    }.getName(), this.snapshotBefore);
        }
    }

    /**
     * <p>
     * Returns the snapshotUUIDAfter string.
     * </p>
     * 
     * @return snapshotUUIDAfter string
     */
    protected final String getSnapshotUUIDAfter() {
        return snapshotUUIDAfter;
    }

    /**
     * <p>
     * Sets the snapshotUUIDAfter string.
     * </p>
     * 
     * @param snapshotUUIDAfter
     *            string
     */
    public final void setSnapshotUUIDAfter(String snapshotUUIDAfter) {
        // The after UUID is read only when snapshotUUIDBefore is set and snapshotBefore is null.
        this.snapshotUUIDAfter = snapshotUUIDAfter;

        // Debug output
        if (dbg.isTrace()) {
            Debug.inout(dbg, simpleName,
                    new MethodName() {
                    }.getName(), this.snapshotUUIDAfter);
        }
    }

    /**
     * <p>
     * Returns the snapshotUUIDBefore string.
     * </p>
     * 
     * @return snapshotUUIDBefore string
     */
    protected final String getSnapshotUUIDBefore() {
        return snapshotUUIDBefore;
    }

    /**
     * <p>
     * Sets the snapshotUUIDBefore string.
     * </p>
     * 
     * @param snapshotUUIDBefore
     *            string
     */
    public final void setSnapshotUUIDBefore(String snapshotUUIDBefore) {
        // A non-null value selects the UUID branch, but only when snapshotBefore is null. The text
        // is parsed by UUID.valueOf in doGetContent, not here.
        this.snapshotUUIDBefore = snapshotUUIDBefore;

        // Debug output
        if (dbg.isTrace()) {
            Debug.inout(dbg, simpleName,
                    new MethodName() {
                    }.getName(), this.snapshotUUIDBefore);
        }
    }

}
