/*
 * Tests the filesystem daemon's REST client on porting: accepting or resuming change sets whose
 * predecessor is absent makes the first a current patch and queues the rest in a per-component
 * accept queue. Most tests open such a gap by suspending, discarding or skipping one change set in
 * a remote chain. They then drive the client to inspect, page, reorder, trim, process, complete,
 * update or abort the queue and patch, and the last three tests build a patch from merge conflicts
 * instead. The client field is the shared state: setUp fetches it after suspended change sets are
 * cleared, and tearDown stops it.
 */
package com.ibm.team.filesystem.client.tests.internal.rest;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.IMoveFoldersOperation;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.client.operations.MoveFoldersDilemmaHandler;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsAbortCurrentPatch;
import com.ibm.team.filesystem.client.rest.parameters.ParmsAcceptChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsActivate;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCompleteCurrentPatch;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCompleteCurrentPortDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsConflictsToResolve;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateCurrentPatch;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetAcceptQueue;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsIndexedPageDescriptor;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPendingChangesDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsProcessAcceptQueue;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRemoveFromAcceptQueue;
import com.ibm.team.filesystem.client.rest.parameters.ParmsReorderAcceptQueue;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveChangeSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResumeChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResumeDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsStructuredResultOptions;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUpdateCurrentPatch;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceUpdate;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceUpdateDilemmaHandler;
import com.ibm.team.filesystem.client.restproxy.Discovery2;
import com.ibm.team.filesystem.client.restproxy.INotificationListener;
import com.ibm.team.filesystem.client.restproxy.notification.Notification;
import com.ibm.team.filesystem.client.tests.internal.core.AbstractAutoRegistryLoginTest;
import com.ibm.team.filesystem.client.tests.internal.utils.ResourceTestUtils;
import com.ibm.team.filesystem.client.tests.internal.utils.ResourceTestUtils.FileData;
import com.ibm.team.filesystem.client.tests.internal.utils.ResourceTestUtils.FolderData;
import com.ibm.team.filesystem.client.tests.internal.utils.ResourceTestUtils.VersionableData;
import com.ibm.team.filesystem.client.tests.internal.utils.RestTestUtils;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.ResumeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredComponentUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.WorkspaceUpdateResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.AcceptQueueDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeSetSourceDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.CompleteCurrentPatchResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ContentChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.CurrentPatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.PageDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ProcessAcceptQueueResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.UpdateCurrentPatchResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.VersionableChangeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ConflictSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.UnresolvedFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkspaceSyncDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Takes repo and the per-test lifecycle from its base class. Each test passes getProjectName() to
 * createRemoteWorkspaces and reads its connections and component back from the returned map under
 * fixed keys: "childWorkspaceConnection", "component", and "workspaceConnection" for the parent.
 * Every later path lookup in that map uses strings built from getProjectPrefix().
 */
public class RestPortingTests extends AbstractAutoRegistryLoginTest {
    /**
     * Set in setUp from RestTestUtils.getDaemonClient and replaced in tearDown by whatever
     * stopRestClient returns. Every REST call in the tests, in getConflicts and in the
     * notification wiring goes through this one instance, so it is only usable between those two
     * hooks.
     */
    IFilesystemRestClient client = null;

    /**
     * The name handed to the base class is what getName() returns later, and getProjectName builds
     * every resource path of the test from it.
     */
    public RestPortingTests(String name) {
        super(name);
    }

    /**
     * super.setUp() runs first because cleanupSuspended needs repo and its login. Leftover
     * suspended change sets are removed before the client is fetched, so a test starts without
     * suspended items from earlier runs.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        cleanupSuspended();
        client = RestTestUtils.getDaemonClient();
    }

    // removes all suspended change sets of the logged in user
    protected void cleanupSuspended() throws TeamRepositoryException {
        // Without a login the workspace manager is not queried at all. The method then returns
        // quietly instead of failing, which also keeps tearDown going after a setup that never
        // logged in.
        if (!repo.loggedIn()) {
            return;
        }
        IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
        IProgressMonitor m = new NullProgressMonitor();
        // The manager is refreshed with a throwaway NullProgressMonitor before its suspended list
        // is read, and the same monitor is reused for the removal below.
        wm.refresh(m);
        List<IChangeSetHandle> suspendedChangeSets = wm.suspendedChangeSets();
        // The removal call is skipped for an empty list. A TeamRepositoryException from it is
        // caught, so a cleanup problem cannot turn a finished test into an error; the change sets
        // simply stay suspended until the next cleanup attempt.
        if (!suspendedChangeSets.isEmpty()) {
            try {
                wm.removeSuspended(suspendedChangeSets, m);
            } catch (TeamRepositoryException e) {
                // ignore this failure
            }
        }
    }

    /**
     * Derives a per-test project name from the JUnit method name. For example, testPortPaging
     * yields "RestPortingTests_testPortPaging", and createRemoteWorkspaces and the Eclipse project
     * lookup in testCancelOnUncheckedInChanges both use this string.
     */
    private String getProjectName() {
        return "RestPortingTests_" + getName();
    }

    /**
     * Wraps the project name in slashes to form the root of every path key. For
     * testAbortCurrentPort it gives "/RestPortingTests_testAbortCurrentPort/", so project +
     * "src/a.txt" becomes the key under which pathToFileItems stores that file's handle.
     */
    private String getProjectPrefix() {
        return "/" + getProjectName() + "/";
    }

    /**
     * Teardown runs in the reverse order of setUp. The REST client is stopped first, then the
     * user's suspended change sets are removed while the base class still holds the login, then
     * the base teardown runs, and finally ResourceTestUtils clears its own resources.
     */
    @Override
    protected void tearDown() throws Exception {
        // stopRestClient returns a broader type, so the cast is needed to keep the field typed.
        // Storing the return value means the field no longer refers to the stopped client after
        // this line.
        client = (IFilesystemRestClient) RestTestUtils.stopRestClient(client);
        cleanupSuspended();
        super.tearDown();
        ResourceTestUtils.cleanup();
    }

    /**
     * Builds a single-workspace accept request for the given change sets and posts it without
     * checking the result. Pending changes are answered "no" and gaps are set to "cancel", so in
     * testRestPortingTour this call is used only for a gap-free change set; compare
     * acceptWithGapsToInitiateAPort, which sends "continue" and expects a port.
     */
    public WorkspaceUpdateResultDTO accept(IWorkspaceConnection workspace, IComponentHandle component, List<IChangeSetHandle> changeSets) throws TeamRepositoryException {
        ParmsWorkspaceUpdate parms = new ParmsWorkspaceUpdate();

        List<ParmsChangeSet> changeSetsParms = new ArrayList<ParmsChangeSet>();
        // Each handle becomes one ParmsChangeSet carrying its UUID string and this repository's
        // URI, in list order. An empty list yields an empty array in the request.
        for (IChangeSetHandle ch : changeSets) {
            ParmsChangeSet p = new ParmsChangeSet();
            p.changeSetItemId = ch.getItemId().getUuidValue();
            p.repositoryUrl = repo.getRepositoryURI();
            changeSetsParms.add(p);
        }

        parms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        // Every request in this class that sets pendingChangesInstruction uses "no". The one
        // exception is testCancelOnUncheckedInChanges, which uses "cancel" to check that local
        // edits stop the operation.
        parms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";

        // A one-element array means all change sets go to the single workspace filled in below. A
        // second target workspace would need a second ParmsAcceptChangeSets entry.
        parms.acceptChangeSets = new ParmsAcceptChangeSets[] { new ParmsAcceptChangeSets() };

        parms.acceptChangeSets[0].workspace = new ParmsWorkspace();
        parms.acceptChangeSets[0].workspace.repositoryUrl = repo.getRepositoryURI();
        parms.acceptChangeSets[0].workspace.workspaceItemId = workspace.getResolvedWorkspace().getItemId().getUuidValue();
        parms.acceptChangeSets[0].changeSets = changeSetsParms.toArray(new ParmsChangeSet[changeSetsParms.size()]);

        // Overlapping active change sets and disconnected components are allowed to proceed, while
        // a gap cancels the update. Only this helper sets disconnectedComponentsDirection.
        parms.workspaceUpdateDilemmaHandler = new ParmsWorkspaceUpdateDilemmaHandler();
        parms.workspaceUpdateDilemmaHandler.activeChangeSetsOverlapDirection = "continue";
        parms.workspaceUpdateDilemmaHandler.gapDirection = "cancel";
        parms.workspaceUpdateDilemmaHandler.disconnectedComponentsDirection = "continue";

        // An empty options object is still attached so that the result carries
        // getStructuredResult(). acceptWithGapsToInitiateAPort reads the current patch from that
        // structured result.
        parms.structuredResultOptions = new ParmsStructuredResultOptions();

        WorkspaceUpdateResultDTO result = client.postWorkspaceUpdate(parms, null);

        return result;
    }

    /**
     * Does the same request building as accept, but sends gapDirection "continue" and then checks
     * that the accept started a port. Callers must pass a non-empty list whose first element is
     * the change set expected to become the current patch, and the accept must touch exactly one
     * component. The assertions fail otherwise, and the helper returns that component's
     * CurrentPatchDTO for further checks.
     */
    public CurrentPatchDTO acceptWithGapsToInitiateAPort(IWorkspaceConnection workspace, IComponentHandle component, List<IChangeSetHandle> changeSetsWithGaps) throws TeamRepositoryException {
        ParmsWorkspaceUpdate parms = new ParmsWorkspaceUpdate();

        List<ParmsChangeSet> changeSetsParms = new ArrayList<ParmsChangeSet>();
        for (IChangeSetHandle ch : changeSetsWithGaps) {
            ParmsChangeSet p = new ParmsChangeSet();
            p.changeSetItemId = ch.getItemId().getUuidValue();
            p.repositoryUrl = repo.getRepositoryURI();
            changeSetsParms.add(p);
        }

        parms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        parms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";

        parms.acceptChangeSets = new ParmsAcceptChangeSets[] { new ParmsAcceptChangeSets() };

        parms.acceptChangeSets[0].workspace = new ParmsWorkspace();
        parms.acceptChangeSets[0].workspace.repositoryUrl = repo.getRepositoryURI();
        parms.acceptChangeSets[0].workspace.workspaceItemId = workspace.getResolvedWorkspace().getItemId().getUuidValue();
        parms.acceptChangeSets[0].changeSets = changeSetsParms.toArray(new ParmsChangeSet[changeSetsParms.size()]);

        parms.workspaceUpdateDilemmaHandler = new ParmsWorkspaceUpdateDilemmaHandler();
        parms.workspaceUpdateDilemmaHandler.activeChangeSetsOverlapDirection = "continue";
        parms.workspaceUpdateDilemmaHandler.gapDirection = "cancel";

        parms.structuredResultOptions = new ParmsStructuredResultOptions();

        // This assignment replaces the "cancel" set just above, so the request goes out with
        // gapDirection "continue". The assertions that follow expect an uncancelled update that
        // reports one gap and creates a current patch.
        parms.workspaceUpdateDilemmaHandler.gapDirection = "continue";

        WorkspaceUpdateResultDTO result = client.postWorkspaceUpdate(parms, null);

        // The update is expected to finish with exactly one gap, with no overlap and nothing
        // already in history. The result itself reports zero active change sets, even though the
        // workspace later shows the port's target change set as active.
        assertFalse(result.isCancelled());
        assertEquals(0, result.getActiveChangeSets().size());
        assertEquals(1, result.getGap().size());
        assertEquals(0, result.getActiveChangeSetsOverlap().size());
        assertFalse(result.isChangeSetsAlreadyInHistory());

        // The structured result must contain one report holding one component. A multi-component
        // accept would fail here rather than return a patch for one of them.
        assertEquals(1, result.getStructuredResult().size());

        StructuredUpdateReportDTO surDto = result.getStructuredResult().get(0);
        assertEquals(1, surDto.getComponents().size());

        StructuredComponentUpdateReportDTO compResultDto = surDto.getComponents().get(0);

        CurrentPatchDTO currentPort = compResultDto.getCurrentPatch();
        assertNotNull(currentPort);
        assertEquals(workspace.getResolvedWorkspace().getItemId().getUuidValue(), currentPort.getWorkspaceId());
        assertEquals(component.getItemId().getUuidValue(), currentPort.getComponentId());
        // The port's source must be the first handle in the list, so callers put the earliest
        // change set of the chain first. For example, testRestPortingTour passes [changeset2,
        // changeset3] and expects changeset2 as the source.
        assertEquals(changeSetsWithGaps.get(0).getItemId().getUuidValue(), currentPort.getSource().getSourceId());

        return currentPort;
    }

    /**
     * Covers the three abort actions plus processing the queue. Change sets cs1 to cs4 are
     * suspended, and cs2 to cs4 are accepted with cs1 left out. The queue then moves through these
     * states: current cs2 with queue [cs3, cs4]; after make_pending, no current and queue of 3;
     * after create_current_patch, a current patch and queue of 2; after discard_current, no
     * current and queue of 2; after discard_all, empty.
     */
    public void testAbortCurrentPort() throws Exception {
        String project = getProjectPrefix();
        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspaces(repo, null, getProjectName(), new String[0]);
        IWorkspaceConnection childWorkspace = (IWorkspaceConnection) pathToFileItems.get("childWorkspaceConnection");
        IComponentHandle component = (IComponentHandle) pathToFileItems.get("component");

        ResourceTestUtils.buildRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project, project + "src/", project + "src/a.txt", project + "src/b.txt", project + "src/c.txt" });

        List<IChangeSetHandle> toSuspend = new ArrayList<IChangeSetHandle>();
        // Each modifyRemoteFiles call here creates and returns one change set on the child
        // workspace. Later ones edit the same files as earlier ones, so each builds on its
        // predecessor: cs2 and cs3 touch b.txt after cs1, and cs4 touches c.txt after cs2.
        IChangeSetHandle changeset1 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/b.txt", project + "src/c.txt" });
        toSuspend.add(changeset1);
        IChangeSetHandle changeset2 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/b.txt", project + "src/c.txt" });
        toSuspend.add(changeset2);
        IChangeSetHandle changeset3 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/b.txt" });
        toSuspend.add(changeset3);
        IChangeSetHandle changeset4 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/c.txt" });
        toSuspend.add(changeset4);

        // Suspending all four takes them out of the workspace, which the assertion confirms by
        // expecting no active change sets. They remain available to accept by item id.
        childWorkspace.suspend(toSuspend, null);
        assertEquals(0, childWorkspace.activeChangeSets(component).size());

        ResourceTestUtils.checkoutToEclipse(childWorkspace, component);

        ParmsWorkspaceUpdate parms = new ParmsWorkspaceUpdate();

        ParmsChangeSet parmsChangeset2 = new ParmsChangeSet();
        parmsChangeset2.changeSetItemId = changeset2.getItemId().getUuidValue();
        parmsChangeset2.repositoryUrl = repo.getRepositoryURI();

        ParmsChangeSet parmsChangeset3 = new ParmsChangeSet();
        parmsChangeset3.changeSetItemId = changeset3.getItemId().getUuidValue();
        parmsChangeset3.repositoryUrl = repo.getRepositoryURI();

        ParmsChangeSet parmsChangeset4 = new ParmsChangeSet();
        parmsChangeset4.changeSetItemId = changeset4.getItemId().getUuidValue();
        parmsChangeset4.repositoryUrl = repo.getRepositoryURI();

        parms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        parms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";

        parms.acceptChangeSets = new ParmsAcceptChangeSets[] { new ParmsAcceptChangeSets() };

        parms.acceptChangeSets[0].workspace = new ParmsWorkspace();
        parms.acceptChangeSets[0].workspace.repositoryUrl = repo.getRepositoryURI();
        parms.acceptChangeSets[0].workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        // changeset1 is deliberately left out, so changeset2 has a missing predecessor. This
        // produces the single gap asserted below.
        parms.acceptChangeSets[0].changeSets = new ParmsChangeSet[] { parmsChangeset2, parmsChangeset3, parmsChangeset4 };

        parms.workspaceUpdateDilemmaHandler = new ParmsWorkspaceUpdateDilemmaHandler();
        parms.workspaceUpdateDilemmaHandler.activeChangeSetsOverlapDirection = "continue";
        parms.workspaceUpdateDilemmaHandler.gapDirection = "continue";

        WorkspaceUpdateResultDTO result = client.postWorkspaceUpdate(parms, null);

        assertFalse(result.isCancelled());
        assertEquals(0, result.getActiveChangeSets().size());
        assertEquals(1, result.getGap().size());
        assertEquals(0, result.getActiveChangeSetsOverlap().size());
        assertFalse(result.isChangeSetsAlreadyInHistory());
        // The accepted change sets were suspended ones, and the result reports that. The tests
        // that discard their chain instead expect false here.
        assertTrue(result.isAcceptedSuspendedChanges());

        ParmsGetAcceptQueue portParms = new ParmsGetAcceptQueue();

        portParms.workspace = new ParmsWorkspace();
        portParms.workspace.repositoryUrl = repo.getRepositoryURI();
        portParms.workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        portParms.componentItemId = component.getItemId().getUuidValue();
        // The page descriptor asks for the first 10 queue entries of this workspace and component.
        // Only 2 exist here, so a single page holds them all.
        portParms.acceptQueuePageDescriptor = new ParmsIndexedPageDescriptor(portParms.workspace, portParms.componentItemId, 10);

        AcceptQueueDTO ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);

        // The queue holds the accepted change sets after the port's source, in submission order:
        // cs3 at index 0 and cs4 at index 1. cs2 is not in the queue because it is the current
        // patch.
        assertEquals(2, ports.getAcceptQueue().size());

        ChangeSetSourceDTO pendingPort = ports.getAcceptQueue().get(0);
        assertEquals(parmsChangeset3.changeSetItemId, pendingPort.getSourceId());
        assertEquals(parmsChangeset4.changeSetItemId, ports.getAcceptQueue().get(1).getSourceId());

        CurrentPatchDTO currentPort = ports.getCurrentPatch();
        assertNotNull(currentPort);
        assertEquals(childWorkspace.getResolvedWorkspace().getItemId().getUuidValue(), currentPort.getWorkspaceId());
        assertEquals(component.getItemId().getUuidValue(), currentPort.getComponentId());
        assertEquals(parmsChangeset2.changeSetItemId, currentPort.getSource().getSourceId());
        // cs2 edited b.txt and c.txt, so the patch has two versionable changes. Its target is a
        // new active change set in the child workspace, and the next assertions match that change
        // set by item id.
        assertEquals(2, currentPort.getChanges().size());

        assertNotNull(currentPort.getTargetChangeSetId());
        List activeChangeSets = childWorkspace.activeChangeSets(component);
        assertEquals(1, activeChangeSets.size());

        assertEquals(((IChangeSetHandle) activeChangeSets.get(0)).getItemId().getUuidValue(), currentPort.getTargetChangeSetId());

        ParmsAbortCurrentPatch abortParms = new ParmsAbortCurrentPatch();
        abortParms.workspace = portParms.workspace;
        abortParms.componentItemIds = new String[] { component.getItemId().getUuidValue() };
        // make_pending ends the current patch but keeps its source, so the queue grows from 2 to 3
        // and no current patch remains.
        abortParms.action = "make_pending";

        abortParms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        abortParms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";
        client.postAbortCurrentPatch(abortParms, null);

        ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);
        assertEquals(3, ports.getAcceptQueue().size());
        assertNull(ports.getCurrentPatch());

        ParmsProcessAcceptQueue processParms = new ParmsProcessAcceptQueue();
        processParms.workspace = portParms.workspace;
        processParms.componentItemId = component.getItemId().getUuidValue();
        // create_current_patch turns the head of the queue into the current patch. The queue
        // shrinks from 3 back to 2.
        processParms.action = "create_current_patch";
        processParms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        processParms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";

        client.postProcessAcceptQueue(processParms, null);

        ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);
        assertNotNull(ports.getCurrentPatch());
        assertEquals(2, ports.getAcceptQueue().size());

        // The same abort parameters are reused with only the action changed. discard_current drops
        // the current patch, while the two queued entries stay.
        abortParms.action = "discard_current";
        client.postAbortCurrentPatch(abortParms, null);

        ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);
        assertEquals(2, ports.getAcceptQueue().size());
        assertNull(ports.getCurrentPatch());

        // discard_all clears both the remaining queue entries and any current patch, so the last
        // check expects 0 entries and no patch.
        abortParms.action = "discard_all";
        client.postAbortCurrentPatch(abortParms, null);

        ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);
        assertEquals(0, ports.getAcceptQueue().size());
        assertNull(ports.getCurrentPatch());
    }

    /**
     * Walks a port through completion with a link to its source. The parent builds three files in
     * changeset0, and the child accepts them. The parent then edits a and b in an unstored change
     * set, which the child never receives and which becomes the gap, followed by changeset2 (a and
     * b) and changeset3 (b). Accepting changeset2 and changeset3 starts a port for changeset2 and
     * queues changeset3. The test then completes the port, checks the links in the repository and
     * sync views, processes the queue, and discards everything.
     */
    public void testRestPortingTour() throws Exception {
        String project = getProjectPrefix();
        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspaces(repo, null, getProjectName(), new String[0]);
        IWorkspaceConnection parentWorkspace = (IWorkspaceConnection) pathToFileItems.get("workspaceConnection");
        IWorkspaceConnection childWorkspace = (IWorkspaceConnection) pathToFileItems.get("childWorkspaceConnection");
        IComponentHandle component = (IComponentHandle) pathToFileItems.get("component");

        // test accepted changes

        List<IChangeSetHandle> toAccept = new ArrayList<IChangeSetHandle>();

        FileData fileDataA = new FileData(project + "src/a.txt", "a\nb\nc");
        FileData fileDataB = new FileData(project + "src/b.txt", "a\nb\nc");
        FileData fileDataC = new FileData(project + "src/c.txt", "a\nb\nc");
        // changeset0 is built in the parent workspace and accepted through accept(), which cancels
        // on gaps. This works because changeset0 has no predecessor missing from the child.
        IChangeSetHandle changeset0 = ResourceTestUtils.buildRemoteFiles(parentWorkspace, component, null, pathToFileItems, new VersionableData[] { new FolderData(project), new FolderData(project + "src/"), fileDataA, fileDataB, fileDataC });
        accept(childWorkspace, component, Collections.singletonList(changeset0));

        fileDataA.content = "a\nb\nc\nd";
        fileDataB.properties.put("prop", "new");
        // This change set is created in the parent but never stored or accepted into the child. It
        // is the missing predecessor of changeset2 and changeset3.
        ResourceTestUtils.modifyRemoteFiles(parentWorkspace, component, null, pathToFileItems, new VersionableData[] { fileDataA, fileDataB });

        // a.txt goes from "a\nb\nc\nd" to "a\nX\nb\nc\nd", and b.txt's content goes from "a\nb\nc"
        // to "a\nb\nc\nd". Both edits build on the skipped change set.
        fileDataA.content = "a\nX\nb\nc\nd";
        fileDataB.content = "a\nb\nc\nd";
        IChangeSetHandle changeset2 = ResourceTestUtils.modifyRemoteFiles(parentWorkspace, component, null, pathToFileItems, new VersionableData[] { fileDataA, fileDataB });
        toAccept.add(changeset2);

        fileDataB.content = "a\nX\nb\nc\nd";
        IChangeSetHandle changeset3 = ResourceTestUtils.modifyRemoteFiles(parentWorkspace, component, null, pathToFileItems, new VersionableData[] { fileDataB });
        toAccept.add(changeset3);

        assertEquals(0, childWorkspace.activeChangeSets(component).size());

        ResourceTestUtils.checkoutToEclipse(childWorkspace, component);
        CurrentPatchDTO currentPort = acceptWithGapsToInitiateAPort(childWorkspace, component, toAccept);

        // Both files changed by changeset2 must appear as "gap" modifications with a single
        // content detail that is already resolved. The property change on b.txt in the skipped
        // change set does not appear as a separate detail.
        assertEquals(2, currentPort.getChanges().size());
        for (VersionableChangeDTO vc : currentPort.getChanges()) {
            assertEquals(1, vc.getChangeDetails().size());
            assertTrue(vc.getChangeDetails().get(0) instanceof ContentChangeDetailDTO);
            assertTrue(vc.isResolved());
            assertTrue(vc.getChangeDetails().get(0).isResolved());
            assertNotNull(vc.getName());
            assertNotNull(vc.getParentPathHint());
            assertEquals("gap", vc.getKind());
            assertEquals("mod", vc.getChangeType());
        }

        ParmsGetAcceptQueue portParms = new ParmsGetAcceptQueue();

        portParms.workspace = new ParmsWorkspace();
        portParms.workspace.repositoryUrl = repo.getRepositoryURI();
        portParms.workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        portParms.componentItemId = component.getItemId().getUuidValue();
        portParms.acceptQueuePageDescriptor = new ParmsIndexedPageDescriptor(portParms.workspace, portParms.componentItemId, 10);

        AcceptQueueDTO ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);

        // Only changeset3 is queued, since changeset2 became the current patch.
        assertEquals(1, ports.getAcceptQueue().size());

        ChangeSetSourceDTO pendingPort = ports.getAcceptQueue().get(0);
        assertEquals(changeset3.getItemId().getUuidValue(), pendingPort.getSourceId());

        currentPort = ports.getCurrentPatch();
        assertNotNull(currentPort);
        assertEquals(childWorkspace.getResolvedWorkspace().getItemId().getUuidValue(), currentPort.getWorkspaceId());
        assertEquals(component.getItemId().getUuidValue(), currentPort.getComponentId());
        assertEquals(changeset2.getItemId().getUuidValue(), currentPort.getSource().getSourceId());
        assertEquals(2, currentPort.getChanges().size());
        for (VersionableChangeDTO vc : currentPort.getChanges()) {
            assertEquals(1, vc.getChangeDetails().size());
            assertTrue(vc.getChangeDetails().get(0) instanceof ContentChangeDetailDTO);
            assertNotNull(vc.getName());
            assertNotNull(vc.getParentPathHint());
            assertEquals("gap", vc.getKind());
            assertEquals("mod", vc.getChangeType());
            assertTrue(vc.isResolved());
            assertTrue(vc.getChangeDetails().get(0).isResolved());
        }

        assertNotNull(currentPort.getTargetChangeSetId());
        List activeChangeSets = childWorkspace.activeChangeSets(component);
        assertEquals(1, activeChangeSets.size());
        // The port's target change set is the child's only active change set. Its handle is kept
        // so the test can fetch it from the repository after completion.
        IChangeSetHandle targetChangeSetHandle = (IChangeSetHandle) activeChangeSets.get(0);
        assertEquals(targetChangeSetHandle.getItemId().getUuidValue(), currentPort.getTargetChangeSetId());

        SyncViewDTO syncView = client.getSyncView(null);

        for (Object object : syncView.getWorkspaces()) {
            WorkspaceSyncDTO wsd = (WorkspaceSyncDTO) object;
            if (wsd.getWorkspaceItemId().equals(childWorkspace.getResolvedWorkspace().getItemId().getUuidValue())) {
                for (Object object2 : wsd.getComponents()) {
                    ComponentSyncDTO csd = (ComponentSyncDTO) object2;
                    if (csd.getComponentItemId().equals(component.getItemId().getUuidValue())) {
                        assertNotNull(csd.getCurrentPatch());
                    }
                }
                fail();
            }
        }

        // createLink true asks the completion to record where the target change set came from. The
        // fetches below check that record.
        ParmsCompleteCurrentPatch completePortParms = new ParmsCompleteCurrentPatch();
        completePortParms.workspace = portParms.workspace;
        completePortParms.componentItemId = component.getItemId().getUuidValue();
        completePortParms.createLink = true;

        completePortParms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        completePortParms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";

        client.postCompleteCurrentPatch(completePortParms, null);

        // After completion, the target change set's original change set is changeset2. changeset2
        // also reports itself as its own original, so both sides of the link point at the same
        // source.
        IChangeSet changeSet = (IChangeSet) repo.itemManager().fetchCompleteItem(targetChangeSetHandle, 0, null);
        assertEquals(changeset2.getItemId(), changeSet.getOriginalChangeSet().getItemId());

        IChangeSet originalChangeSet = (IChangeSet) repo.itemManager().fetchCompleteItem(changeset2, 0, null);
        assertEquals(changeset2.getItemId(), originalChangeSet.getOriginalChangeSet().getItemId());

        // Both change sets are requested without their changes or folders. Each returned DTO must
        // name changeset2 as both its source and its original source.
        ParmsGetChangeSets getChangeSetsParms = new ParmsGetChangeSets();
        getChangeSetsParms.changeSetItemIds = new String[] { changeset2.getItemId().getUuidValue(), targetChangeSetHandle.getItemId().getUuidValue() };
        getChangeSetsParms.repositoryUrl = portParms.workspace.repositoryUrl;
        getChangeSetsParms.settings = new ParmsResolveChangeSet();
        getChangeSetsParms.settings.includeChanges = false;
        getChangeSetsParms.settings.includeFoldersInChangeLists = false;

        ChangeSetSyncDTO[] changeSets = client.getChangeSets(getChangeSetsParms, null);

        for (ChangeSetSyncDTO changeSetSyncDTO : changeSets) {
            assertEquals(changeset2.getItemId().getUuidValue(), changeSetSyncDTO.getSource().getSourceId());
            assertEquals(changeset2.getItemId().getUuidValue(), changeSetSyncDTO.getOriginalSource().getSourceId());
        }

        // Activating the child workspace makes it part of the join sync view read next.
        ParmsActivate parmsActivate = new ParmsActivate();
        parmsActivate.workspaces = new ParmsWorkspace[] { new ParmsWorkspace() };
        parmsActivate.workspaces[0].repositoryUrl = repo.getRepositoryURI();
        parmsActivate.workspaces[0].workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();

        client.postActivate(parmsActivate, null);

        SyncViewDTO syncViewDTO = client.getJoinSyncView(null);

        List<WorkspaceSyncDTO> workspaces = syncViewDTO.getWorkspaces();
        WorkspaceSyncDTO workspaceSyncDTO = null;
        // The loop stops at the first workspace whose item id matches the activated one. If none
        // matches, the variable is left holding the last workspace in the list.
        for (int i = 0; i < workspaces.size(); i++) {
            workspaceSyncDTO = workspaces.get(i);
            if (workspaceSyncDTO.getWorkspaceItemId().equals(parmsActivate.workspaces[0].workspaceItemId)) {
                break;
            }
        }

        // Only the first component is read, since the workspaces were created with one component.
        ComponentSyncDTO componentSyncDTO = workspaceSyncDTO.getComponents().get(0);

        // The completed target shows up as one outgoing change set linked to the other direction.
        // Three incoming change sets follow the basis, and changeset2 among them carries the
        // matching link flag.
        assertEquals(1, componentSyncDTO.getOutgoingChangeSetsAfterBasis().size());
        assertTrue(componentSyncDTO.getOutgoingChangeSetsAfterBasis().get(0).isLinkedToChangeSetInOtherDirection());

        assertEquals(3, componentSyncDTO.getIncomingChangeSetsAfterBasis().size());
        boolean found = false;
        for (ChangeSetSyncDTO dto : componentSyncDTO.getIncomingChangeSetsAfterBasis()) {
            if (dto.getChangeSetItemId().equals(changeset2.getItemId().getUuidValue())) {
                assertTrue(dto.isLinkedToChangeSetInOtherDirection());
                found = true;
                break;
            }
        }
        if (!found) {
            fail();
        }

        // Completing the port did not start the next one. changeset3 is still queued and no
        // current patch exists until the queue is processed below.
        ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);
        assertEquals(1, ports.getAcceptQueue().size());
        assertNull(ports.getCurrentPatch());

        ParmsProcessAcceptQueue processPendingPortsParms = new ParmsProcessAcceptQueue();
        processPendingPortsParms.workspace = portParms.workspace;
        processPendingPortsParms.componentItemId = component.getItemId().getUuidValue();
        processPendingPortsParms.action = "create_current_patch";

        processPendingPortsParms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        processPendingPortsParms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";
        // Processing the queue with create_current_patch turns changeset3 into the current patch.
        // The result returns it directly, without a further getAcceptQueue call.
        ProcessAcceptQueueResultDTO processPendingPortsResult = client.postProcessAcceptQueue(processPendingPortsParms, null);

        currentPort = processPendingPortsResult.getCurrentPatch();
        assertNotNull(currentPort);

        getChangeSetsParms = new ParmsGetChangeSets();
        getChangeSetsParms.changeSetItemIds = new String[] { changeset2.getItemId().getUuidValue(), changeset3.getItemId().getUuidValue() };
        // includeLinked adds change sets linked to the requested ones. Asking for changeset2 and
        // changeset3 returns three DTOs, the third being the completed target linked to
        // changeset2, and each id must be one of those three.
        getChangeSetsParms.includeLinked = true;
        getChangeSetsParms.repositoryUrl = portParms.workspace.repositoryUrl;
        getChangeSetsParms.settings = new ParmsResolveChangeSet();
        getChangeSetsParms.settings.includeChanges = true;
        getChangeSetsParms.settings.includeFoldersInChangeLists = true;

        changeSets = client.getChangeSets(getChangeSetsParms, null);
        assertEquals(3, changeSets.length);
        Set<String> expected = new HashSet<String>();
        expected.add(changeset2.getItemId().getUuidValue());
        expected.add(changeset3.getItemId().getUuidValue());
        expected.add(targetChangeSetHandle.getItemId().getUuidValue());
        for (ChangeSetSyncDTO dto : changeSets) {
            assertTrue(expected.contains(dto.getChangeSetItemId()));
        }

        ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);
        assertEquals(0, ports.getAcceptQueue().size());
        assertNotNull(ports.getCurrentPatch());

        // discard_all removes the new current patch for changeset3. With the queue already empty,
        // both the queue and the current patch end up empty.
        ParmsAbortCurrentPatch abortParms = new ParmsAbortCurrentPatch();
        abortParms.workspace = portParms.workspace;
        abortParms.componentItemIds = new String[] { component.getItemId().getUuidValue() };
        abortParms.action = "discard_all";

        abortParms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        abortParms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";

        client.postAbortCurrentPatch(abortParms, null);

        ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);
        assertEquals(0, ports.getAcceptQueue().size());
        assertNull(ports.getCurrentPatch());
    }

    /**
     * Checks how later accepts interact with a port. cs1 to cs5 are discarded from the child, and
     * cs2 to cs4 are accepted so that cs2 becomes the current patch. cs5 is then accepted with
     * portInProgressDirection "continue" and is appended, and make_pending returns cs2 to the
     * head. Finally cs1 and then cs2 are accepted with "fail", and the test observes the queue
     * size and contents after each.
     */
    public void testAcceptWithCurrentPort() throws TeamRepositoryException {
        List<IChangeSetHandle> toDiscard = new ArrayList<IChangeSetHandle>();
        String project = getProjectPrefix();

        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspaces(repo, null, getProjectName(), new String[0]);
        IWorkspaceConnection childWorkspace = (IWorkspaceConnection) pathToFileItems.get("childWorkspaceConnection");
        IComponentHandle component = (IComponentHandle) pathToFileItems.get("component");

        ResourceTestUtils.buildRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project, project + "src/", project + "src/a.txt", project + "src/b.txt", project + "src/c.txt" });

        IChangeSetHandle cs1 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/b.txt", project + "src/c.txt" });
        toDiscard.add(cs1);
        IChangeSetHandle cs2 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/b.txt", project + "src/c.txt" });
        toDiscard.add(cs2);
        IChangeSetHandle cs3 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/b.txt" });
        toDiscard.add(cs3);
        // cs4 also touches a.txt, and cs5 edits a.txt after it. cs5 therefore depends on cs4 as
        // well as on the chain back to cs1.
        IChangeSetHandle cs4 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/c.txt", project + "src/a.txt" });
        toDiscard.add(cs4);
        IChangeSetHandle cs5 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/a.txt" });
        toDiscard.add(cs5);

        // The chain is discarded rather than suspended. For that reason the first accept result is
        // expected to report false for isAcceptedSuspendedChanges.
        childWorkspace.discardChangeSets(false, toDiscard, null);

        ResourceTestUtils.checkoutToEclipse(childWorkspace, component);

        // accept cs2 - cs4 with cs1 missing: a port starts at cs2, cs3 and cs4 are queued

        ParmsWorkspaceUpdate parms = new ParmsWorkspaceUpdate();

        ParmsChangeSet parmsChangeset2 = new ParmsChangeSet();
        parmsChangeset2.changeSetItemId = cs2.getItemId().getUuidValue();
        parmsChangeset2.repositoryUrl = repo.getRepositoryURI();

        ParmsChangeSet parmsChangeset3 = new ParmsChangeSet();
        parmsChangeset3.changeSetItemId = cs3.getItemId().getUuidValue();
        parmsChangeset3.repositoryUrl = repo.getRepositoryURI();

        ParmsChangeSet parmsChangeset4 = new ParmsChangeSet();
        parmsChangeset4.changeSetItemId = cs4.getItemId().getUuidValue();
        parmsChangeset4.repositoryUrl = repo.getRepositoryURI();

        parms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        parms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";

        parms.acceptChangeSets = new ParmsAcceptChangeSets[] { new ParmsAcceptChangeSets() };

        parms.acceptChangeSets[0].workspace = new ParmsWorkspace();
        parms.acceptChangeSets[0].workspace.repositoryUrl = repo.getRepositoryURI();
        parms.acceptChangeSets[0].workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        parms.acceptChangeSets[0].changeSets = new ParmsChangeSet[] { parmsChangeset2, parmsChangeset3, parmsChangeset4, };

        parms.workspaceUpdateDilemmaHandler = new ParmsWorkspaceUpdateDilemmaHandler();
        parms.workspaceUpdateDilemmaHandler.activeChangeSetsOverlapDirection = "continue";
        parms.workspaceUpdateDilemmaHandler.gapDirection = "continue";

        WorkspaceUpdateResultDTO result = client.postWorkspaceUpdate(parms, null);

        assertFalse(result.isCancelled());
        assertEquals(0, result.getActiveChangeSets().size());
        assertEquals(1, result.getGap().size());
        assertEquals(0, result.getActiveChangeSetsOverlap().size());
        assertFalse(result.isChangeSetsAlreadyInHistory());
        assertFalse(result.isAcceptedSuspendedChanges());

        ParmsGetAcceptQueue portParms = new ParmsGetAcceptQueue();

        portParms.workspace = new ParmsWorkspace();
        portParms.workspace.repositoryUrl = repo.getRepositoryURI();
        portParms.workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        portParms.componentItemId = component.getItemId().getUuidValue();
        portParms.acceptQueuePageDescriptor = new ParmsIndexedPageDescriptor(portParms.workspace, portParms.componentItemId, 10);

        AcceptQueueDTO ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);

        assertEquals(2, ports.getAcceptQueue().size());

        ChangeSetSourceDTO pendingPort3 = ports.getAcceptQueue().get(0);
        assertEquals(parmsChangeset3.changeSetItemId, pendingPort3.getSourceId());

        ChangeSetSourceDTO pendingPort4 = ports.getAcceptQueue().get(1);
        assertEquals(parmsChangeset4.changeSetItemId, pendingPort4.getSourceId());

        CurrentPatchDTO currentPort = ports.getCurrentPatch();
        assertNotNull(currentPort);
        assertEquals(childWorkspace.getResolvedWorkspace().getItemId().getUuidValue(), currentPort.getWorkspaceId());
        assertEquals(component.getItemId().getUuidValue(), currentPort.getComponentId());
        assertEquals(parmsChangeset2.changeSetItemId, currentPort.getSource().getSourceId());
        // The two changes are b.txt and c.txt from cs2. Each must carry exactly one content change
        // detail.
        assertEquals(2, currentPort.getChanges().size());
        for (Object o : currentPort.getChanges()) {
            VersionableChangeDTO vc = (VersionableChangeDTO) o;
            assertEquals(1, vc.getChangeDetails().size());
            assertTrue(vc.getChangeDetails().get(0) instanceof ContentChangeDetailDTO);
        }

        assertNotNull(currentPort.getTargetChangeSetId());
        List activeChangeSets = childWorkspace.activeChangeSets(component);
        assertEquals(1, activeChangeSets.size());

        assertEquals(((IChangeSetHandle) activeChangeSets.get(0)).getItemId().getUuidValue(), currentPort.getTargetChangeSetId());

        // accept cs5 while the port is in progress; it is appended to the queue

        parms = new ParmsWorkspaceUpdate();

        ParmsChangeSet parmsChangeset5 = new ParmsChangeSet();
        parmsChangeset5.changeSetItemId = cs5.getItemId().getUuidValue();
        parmsChangeset5.repositoryUrl = repo.getRepositoryURI();

        parms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        parms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";

        parms.acceptChangeSets = new ParmsAcceptChangeSets[] { new ParmsAcceptChangeSets() };

        parms.acceptChangeSets[0].workspace = new ParmsWorkspace();
        parms.acceptChangeSets[0].workspace.repositoryUrl = repo.getRepositoryURI();
        parms.acceptChangeSets[0].workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        parms.acceptChangeSets[0].changeSets = new ParmsChangeSet[] { parmsChangeset5 };

        parms.workspaceUpdateDilemmaHandler = new ParmsWorkspaceUpdateDilemmaHandler();
        parms.workspaceUpdateDilemmaHandler.activeChangeSetsOverlapDirection = "continue";
        parms.workspaceUpdateDilemmaHandler.gapDirection = "continue";
        // With a port already in progress, "continue" lets cs5 join the queue instead of failing.
        // The later lookup finds it at index 2, behind cs3 and cs4.
        parms.workspaceUpdateDilemmaHandler.portInProgressDirection = "continue";

        result = client.postWorkspaceUpdate(parms, null);

        portParms = new ParmsGetAcceptQueue();

        portParms.workspace = new ParmsWorkspace();
        portParms.workspace.repositoryUrl = repo.getRepositoryURI();
        portParms.workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        portParms.componentItemId = component.getItemId().getUuidValue();
        portParms.acceptQueuePageDescriptor = new ParmsIndexedPageDescriptor(portParms.workspace, portParms.componentItemId, 10);

        ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);

        // A fresh ParmsGetAcceptQueue is built with the same values as before. The queue now holds
        // 3 entries: cs3, cs4 and cs5.
        assertEquals(3, ports.getAcceptQueue().size());

        ChangeSetSourceDTO pendingPort5 = ports.getAcceptQueue().get(2);
        assertEquals(parmsChangeset5.changeSetItemId, pendingPort5.getSourceId());

        ParmsAbortCurrentPatch abortParms = new ParmsAbortCurrentPatch();
        abortParms.workspace = portParms.workspace;
        abortParms.componentItemIds = new String[] { component.getItemId().getUuidValue() };
        abortParms.action = "make_pending";

        abortParms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        abortParms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";
        client.postAbortCurrentPatch(abortParms, null);

        ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);
        assertNull(ports.getCurrentPatch());
        // make_pending puts cs2 back at the front, so the queue becomes [cs2, cs3, cs4, cs5]. No
        // current patch remains.
        assertEquals(4, ports.getAcceptQueue().size());
        ChangeSetSourceDTO pendingPort2 = ports.getAcceptQueue().get(0);
        assertEquals(parmsChangeset2.changeSetItemId, pendingPort2.getSourceId());

        parms = new ParmsWorkspaceUpdate();

        ParmsChangeSet parmsChangeset1 = new ParmsChangeSet();
        parmsChangeset1.changeSetItemId = cs1.getItemId().getUuidValue();
        parmsChangeset1.repositoryUrl = repo.getRepositoryURI();

        parms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        parms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";

        parms.acceptChangeSets = new ParmsAcceptChangeSets[] { new ParmsAcceptChangeSets() };

        parms.acceptChangeSets[0].workspace = new ParmsWorkspace();
        parms.acceptChangeSets[0].workspace.repositoryUrl = repo.getRepositoryURI();
        parms.acceptChangeSets[0].workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        parms.acceptChangeSets[0].changeSets = new ParmsChangeSet[] { parmsChangeset1, };

        parms.workspaceUpdateDilemmaHandler = new ParmsWorkspaceUpdateDilemmaHandler();
        parms.workspaceUpdateDilemmaHandler.activeChangeSetsOverlapDirection = "continue";
        parms.workspaceUpdateDilemmaHandler.gapDirection = "continue";
        // portInProgressDirection is "fail" for this accept of cs1, and the result is not
        // inspected. The checks that follow only expect the queue to keep its 4 entries, with cs1
        // not among them.
        parms.workspaceUpdateDilemmaHandler.portInProgressDirection = "fail";

        result = client.postWorkspaceUpdate(parms, null);

        portParms = new ParmsGetAcceptQueue();

        portParms.workspace = new ParmsWorkspace();
        portParms.workspace.repositoryUrl = repo.getRepositoryURI();
        portParms.workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        portParms.componentItemId = component.getItemId().getUuidValue();
        portParms.acceptQueuePageDescriptor = new ParmsIndexedPageDescriptor(portParms.workspace, portParms.componentItemId, 10);

        ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);
        assertNull(ports.getCurrentPatch());
        assertEquals(4, ports.getAcceptQueue().size());

        for (int i = 0; i < ports.getAcceptQueue().size(); i++) {
            ChangeSetSourceDTO pendingPort = ports.getAcceptQueue().get(i);
            assertFalse(parmsChangeset1.changeSetItemId.equals(pendingPort.getSourceId()));
        }

        parms = new ParmsWorkspaceUpdate();

        parms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        parms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";

        parms.acceptChangeSets = new ParmsAcceptChangeSets[] { new ParmsAcceptChangeSets() };

        parms.acceptChangeSets[0].workspace = new ParmsWorkspace();
        parms.acceptChangeSets[0].workspace.repositoryUrl = repo.getRepositoryURI();
        parms.acceptChangeSets[0].workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        // cs2 is accepted directly while it sits at the head of the queue.
        parms.acceptChangeSets[0].changeSets = new ParmsChangeSet[] { parmsChangeset2 };

        parms.workspaceUpdateDilemmaHandler = new ParmsWorkspaceUpdateDilemmaHandler();
        parms.workspaceUpdateDilemmaHandler.activeChangeSetsOverlapDirection = "continue";
        parms.workspaceUpdateDilemmaHandler.gapDirection = "continue";
        parms.workspaceUpdateDilemmaHandler.portInProgressDirection = "fail";

        result = client.postWorkspaceUpdate(parms, null);

        portParms = new ParmsGetAcceptQueue();

        portParms.workspace = new ParmsWorkspace();
        portParms.workspace.repositoryUrl = repo.getRepositoryURI();
        portParms.workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        portParms.componentItemId = component.getItemId().getUuidValue();
        portParms.acceptQueuePageDescriptor = new ParmsIndexedPageDescriptor(portParms.workspace, portParms.componentItemId, 10);

        ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);
        assertNull(ports.getCurrentPatch());
        // After that accept the queue shrinks from 4 to 3 and no longer contains cs2. No current
        // patch is created.
        assertEquals(3, ports.getAcceptQueue().size());

        for (int i = 0; i < ports.getAcceptQueue().size(); i++) {
            ChangeSetSourceDTO pendingPort = ports.getAcceptQueue().get(i);
            assertFalse(parmsChangeset2.changeSetItemId.equals(pendingPort.getSourceId()));
        }
    }

    /**
     * Reorders and trims a queue of three. The chain cs1 to cs5 is discarded, and cs2 to cs5 are
     * accepted without cs1, so cs2 is current and the queue is [cs3, cs4, cs5]. cs3 is then moved
     * after cs5, giving [cs4, cs5, cs3], and removed, leaving [cs4, cs5]. discard_all cleans up.
     */
    public void testPortReordering() throws TeamRepositoryException {
        String project = getProjectPrefix();

        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspaces(repo, null, getProjectName(), new String[0]);
        IWorkspaceConnection childWorkspace = (IWorkspaceConnection) pathToFileItems.get("childWorkspaceConnection");
        IComponentHandle component = (IComponentHandle) pathToFileItems.get("component");

        ResourceTestUtils.buildRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project, project + "src/", project + "src/a.txt", project + "src/b.txt", project + "src/c.txt" });

        List<IChangeSetHandle> toSuspend = new ArrayList<IChangeSetHandle>();
        // The first change set is added without being kept in a variable. It is never accepted,
        // and it is the gap in front of cs2.
        toSuspend.add(ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/b.txt", project + "src/c.txt" }));
        IChangeSetHandle cs2 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/b.txt", project + "src/c.txt" });
        toSuspend.add(cs2);
        IChangeSetHandle cs3 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/b.txt" });
        toSuspend.add(cs3);
        IChangeSetHandle cs4 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/c.txt", project + "src/a.txt" });
        toSuspend.add(cs4);
        IChangeSetHandle cs5 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/a.txt" });
        toSuspend.add(cs5);

        // The list named toSuspend is discarded here, not suspended. The false
        // isAcceptedSuspendedChanges asserted below matches that.
        childWorkspace.discardChangeSets(false, toSuspend, null);

        ResourceTestUtils.checkoutToEclipse(childWorkspace, component);

        ParmsWorkspaceUpdate parms = new ParmsWorkspaceUpdate();

        ParmsChangeSet parmsChangeset2 = new ParmsChangeSet();
        parmsChangeset2.changeSetItemId = cs2.getItemId().getUuidValue();
        parmsChangeset2.repositoryUrl = repo.getRepositoryURI();

        ParmsChangeSet parmsChangeset3 = new ParmsChangeSet();
        parmsChangeset3.changeSetItemId = cs3.getItemId().getUuidValue();
        parmsChangeset3.repositoryUrl = repo.getRepositoryURI();

        ParmsChangeSet parmsChangeset4 = new ParmsChangeSet();
        parmsChangeset4.changeSetItemId = cs4.getItemId().getUuidValue();
        parmsChangeset4.repositoryUrl = repo.getRepositoryURI();

        ParmsChangeSet parmsChangeset5 = new ParmsChangeSet();
        parmsChangeset5.changeSetItemId = cs5.getItemId().getUuidValue();
        parmsChangeset5.repositoryUrl = repo.getRepositoryURI();

        parms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        parms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";

        parms.acceptChangeSets = new ParmsAcceptChangeSets[] { new ParmsAcceptChangeSets() };

        parms.acceptChangeSets[0].workspace = new ParmsWorkspace();
        parms.acceptChangeSets[0].workspace.repositoryUrl = repo.getRepositoryURI();
        parms.acceptChangeSets[0].workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        parms.acceptChangeSets[0].changeSets = new ParmsChangeSet[] { parmsChangeset2, parmsChangeset3, parmsChangeset4, parmsChangeset5 };

        parms.workspaceUpdateDilemmaHandler = new ParmsWorkspaceUpdateDilemmaHandler();
        parms.workspaceUpdateDilemmaHandler.activeChangeSetsOverlapDirection = "continue";
        parms.workspaceUpdateDilemmaHandler.gapDirection = "continue";

        WorkspaceUpdateResultDTO result = client.postWorkspaceUpdate(parms, null);

        assertFalse(result.isCancelled());
        assertEquals(0, result.getActiveChangeSets().size());
        assertEquals(1, result.getGap().size());
        assertEquals(0, result.getActiveChangeSetsOverlap().size());
        assertFalse(result.isChangeSetsAlreadyInHistory());
        assertFalse(result.isAcceptedSuspendedChanges());

        ParmsGetAcceptQueue portParms = new ParmsGetAcceptQueue();

        portParms.workspace = new ParmsWorkspace();
        portParms.workspace.repositoryUrl = repo.getRepositoryURI();
        portParms.workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        portParms.componentItemId = component.getItemId().getUuidValue();
        portParms.acceptQueuePageDescriptor = new ParmsIndexedPageDescriptor(portParms.workspace, portParms.componentItemId, 10);

        AcceptQueueDTO ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);

        assertEquals(3, ports.getAcceptQueue().size());

        ChangeSetSourceDTO pendingPort3 = ports.getAcceptQueue().get(0);
        assertEquals(parmsChangeset3.changeSetItemId, pendingPort3.getSourceId());

        ChangeSetSourceDTO pendingPort4 = ports.getAcceptQueue().get(1);
        assertEquals(parmsChangeset4.changeSetItemId, pendingPort4.getSourceId());

        ChangeSetSourceDTO pendingPort5 = ports.getAcceptQueue().get(2);
        assertEquals(parmsChangeset5.changeSetItemId, pendingPort5.getSourceId());

        CurrentPatchDTO currentPort = ports.getCurrentPatch();
        assertNotNull(currentPort);
        assertEquals(childWorkspace.getResolvedWorkspace().getItemId().getUuidValue(), currentPort.getWorkspaceId());
        assertEquals(component.getItemId().getUuidValue(), currentPort.getComponentId());
        assertEquals(parmsChangeset2.changeSetItemId, currentPort.getSource().getSourceId());
        assertEquals(2, currentPort.getChanges().size());
        for (Object o : currentPort.getChanges()) {
            VersionableChangeDTO vc = (VersionableChangeDTO) o;
            assertEquals(1, vc.getChangeDetails().size());
            assertTrue(vc.getChangeDetails().get(0) instanceof ContentChangeDetailDTO);
        }

        assertNotNull(currentPort.getTargetChangeSetId());
        List activeChangeSets = childWorkspace.activeChangeSets(component);
        assertEquals(1, activeChangeSets.size());

        assertEquals(((IChangeSetHandle) activeChangeSets.get(0)).getItemId().getUuidValue(), currentPort.getTargetChangeSetId());

        ParmsReorderAcceptQueue reorderParms = new ParmsReorderAcceptQueue();
        reorderParms.workspace = portParms.workspace;
        reorderParms.componentItemId = component.getItemId().getUuidValue();

        // ids lists the entries to move, and afterId names the entry they go after. Moving cs3
        // after cs5 turns [cs3, cs4, cs5] into [cs4, cs5, cs3].
        reorderParms.ids = new String[] { pendingPort3.getSourceId() };
        reorderParms.afterId = pendingPort5.getSourceId();

        // Order will now be 4 5 3
        client.postReorderAcceptQueue(reorderParms, null);

        ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);

        assertEquals(3, ports.getAcceptQueue().size());
        assertEquals(parmsChangeset4.changeSetItemId, ports.getAcceptQueue().get(0).getSourceId());
        assertEquals(parmsChangeset5.changeSetItemId, ports.getAcceptQueue().get(1).getSourceId());
        assertEquals(parmsChangeset3.changeSetItemId, ports.getAcceptQueue().get(2).getSourceId());

        ParmsRemoveFromAcceptQueue removeParms = new ParmsRemoveFromAcceptQueue();
        removeParms.workspace = reorderParms.workspace;
        removeParms.componentItemId = reorderParms.componentItemId;

        // The removal reuses the reorder's id array, so only cs3 is removed. The order of the
        // other two, [cs4, cs5], is kept.
        removeParms.ids = reorderParms.ids;

        client.postRemoveFromAcceptQueue(removeParms, null);
        ports = client.getAcceptQueue(portParms, null);
        assertEquals(2, ports.getAcceptQueue().size());

        assertEquals(parmsChangeset4.changeSetItemId, ports.getAcceptQueue().get(0).getSourceId());
        assertEquals(parmsChangeset5.changeSetItemId, ports.getAcceptQueue().get(1).getSourceId());

        ParmsAbortCurrentPatch abortParms = new ParmsAbortCurrentPatch();
        abortParms.workspace = portParms.workspace;
        abortParms.componentItemIds = new String[] { component.getItemId().getUuidValue() };
        abortParms.action = "discard_all";

        abortParms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        abortParms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";

        client.postAbortCurrentPatch(abortParms, null);

        ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);
        assertEquals(0, ports.getAcceptQueue().size());
        assertNull(ports.getCurrentPatch());
    }

    /**
     * Pages through a long accept queue.
     */
    public void testPortPaging() throws TeamRepositoryException {
        // Checks paging over a 98-entry queue with page size 10. The pages start at index 0, 10,
        // 20 and so on up to 90, and the last page holds 8 entries. Each next descriptor is
        // rebuilt from the returned PageDescriptorDTO, and the same syncTime is expected on every
        // page.
        String project = getProjectPrefix();

        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspaces(repo, null, getProjectName(), new String[0]);
        IWorkspaceConnection childWorkspace = (IWorkspaceConnection) pathToFileItems.get("childWorkspaceConnection");
        IComponentHandle component = (IComponentHandle) pathToFileItems.get("component");

        ResourceTestUtils.buildRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project, project + "src/", project + "src/a.txt", project + "src/b.txt", project + "src/c.txt" });

        List<IChangeSetHandle> toSuspend = new ArrayList<IChangeSetHandle>();
        // 100 change sets each edit b.txt and c.txt, so every one depends on the one before it.
        // The first of them is the one left out of the accept below.
        for (int i = 0; i < 100; i++) {
            toSuspend.add(ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/b.txt", project + "src/c.txt" }));
        }

        childWorkspace.discardChangeSets(false, toSuspend, null);

        ResourceTestUtils.checkoutToEclipse(childWorkspace, component);

        ParmsWorkspaceUpdate parms = new ParmsWorkspaceUpdate();

        String repositoryURI = repo.getRepositoryURI();

        // The array has 99 slots and skips toSuspend[0], so parmsChangeSets[i - 1] holds
        // toSuspend[i]. parmsChangeSets[0] becomes the current patch, and the remaining 98 form
        // the queue.
        ParmsChangeSet[] parmsChangeSets = new ParmsChangeSet[toSuspend.size() - 1];
        for (int i = 1; i < toSuspend.size(); i++) {
            ParmsChangeSet parmsChangeSet = new ParmsChangeSet();
            parmsChangeSet.repositoryUrl = repositoryURI;
            parmsChangeSet.changeSetItemId = toSuspend.get(i).getItemId().getUuidValue();
            parmsChangeSets[i - 1] = parmsChangeSet;
        }

        parms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        parms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";

        parms.acceptChangeSets = new ParmsAcceptChangeSets[] { new ParmsAcceptChangeSets() };

        parms.acceptChangeSets[0].workspace = new ParmsWorkspace();
        parms.acceptChangeSets[0].workspace.repositoryUrl = repo.getRepositoryURI();
        parms.acceptChangeSets[0].workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        parms.acceptChangeSets[0].changeSets = parmsChangeSets;

        parms.workspaceUpdateDilemmaHandler = new ParmsWorkspaceUpdateDilemmaHandler();
        parms.workspaceUpdateDilemmaHandler.activeChangeSetsOverlapDirection = "continue";
        parms.workspaceUpdateDilemmaHandler.gapDirection = "continue";

        WorkspaceUpdateResultDTO result = client.postWorkspaceUpdate(parms, null);

        assertFalse(result.isCancelled());
        assertEquals(0, result.getActiveChangeSets().size());
        assertEquals(1, result.getGap().size());
        assertEquals(0, result.getActiveChangeSetsOverlap().size());
        assertFalse(result.isChangeSetsAlreadyInHistory());
        assertFalse(result.isAcceptedSuspendedChanges());

        ParmsGetAcceptQueue portParms = new ParmsGetAcceptQueue();
        ParmsWorkspace parmsWorkspace = new ParmsWorkspace();
        parmsWorkspace.repositoryUrl = repo.getRepositoryURI();
        parmsWorkspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        portParms.workspace = parmsWorkspace;
        portParms.componentItemId = component.getItemId().getUuidValue();
        // The first request starts from a descriptor built from workspace, component and page size
        // 10. Later pages start from the descriptor the server returns.
        portParms.acceptQueuePageDescriptor = new ParmsIndexedPageDescriptor(portParms.workspace, portParms.componentItemId, 10);
        AcceptQueueDTO ports = client.getAcceptQueue(portParms, null);
        PageDescriptorDTO pageDescriptorDTO = ports.getPageDescriptor();
        ParmsIndexedPageDescriptor parmsNextPageDescriptor = new ParmsIndexedPageDescriptor(pageDescriptorDTO);

        assertTrue(parmsNextPageDescriptor.hasNextPage());
        // 99 accepted change sets minus 1 current patch leaves a total of 98. After the first page
        // of 10, the next starting index is 10.
        assertEquals(new Long(98), parmsNextPageDescriptor.totalSize);
        assertEquals(new Long(10), parmsNextPageDescriptor.startingIndex);
        assertEquals(10, ports.getAcceptQueue().size());
        Long synctime = parmsNextPageDescriptor.syncTime;

        // Queue index k corresponds to parmsChangeSets[k + 1], because slot 0 is the current
        // patch. The first page therefore runs from parmsChangeSets[1] to parmsChangeSets[10].
        String retrievedId = ports.getAcceptQueue().get(0).getSourceId();
        String sourceId = parmsChangeSets[1].changeSetItemId;
        assertEquals(retrievedId, sourceId);
        retrievedId = ports.getAcceptQueue().get(9).getSourceId();
        sourceId = parmsChangeSets[10].changeSetItemId;
        assertEquals(retrievedId, sourceId);

        portParms.acceptQueuePageDescriptor = parmsNextPageDescriptor;

        ports = client.getAcceptQueue(portParms, null);
        pageDescriptorDTO = ports.getPageDescriptor();
        parmsNextPageDescriptor = new ParmsIndexedPageDescriptor(pageDescriptorDTO);
        assertTrue(parmsNextPageDescriptor.hasNextPage());
        assertEquals(new Long(98), parmsNextPageDescriptor.totalSize);
        assertEquals(new Long(20), parmsNextPageDescriptor.startingIndex);
        // The second page covers parmsChangeSets[11] to parmsChangeSets[20], and the next index is
        // 20. The syncTime is unchanged from the first page.
        assertEquals(synctime, parmsNextPageDescriptor.syncTime);

        assertEquals(10, ports.getAcceptQueue().size());
        retrievedId = ports.getAcceptQueue().get(0).getSourceId();
        sourceId = parmsChangeSets[11].changeSetItemId;
        assertEquals(retrievedId, sourceId);
        retrievedId = ports.getAcceptQueue().get(9).getSourceId();
        sourceId = parmsChangeSets[20].changeSetItemId;
        assertEquals(retrievedId, sourceId);

        // Seven more fetches start at indices 20, 30 and so on up to 80, leaving a descriptor that
        // starts at 90 and still has a next page.
        for (int i = 0; i < 7; i++) {
            portParms.acceptQueuePageDescriptor = parmsNextPageDescriptor;

            ports = client.getAcceptQueue(portParms, null);
            pageDescriptorDTO = ports.getPageDescriptor();
            parmsNextPageDescriptor = new ParmsIndexedPageDescriptor(pageDescriptorDTO);
        }
        assertTrue(parmsNextPageDescriptor.hasNextPage());
        portParms.acceptQueuePageDescriptor = parmsNextPageDescriptor;

        // The final page from index 90 returns queue entries 90 to 97, which are
        // parmsChangeSets[91] to parmsChangeSets[98]: 8 entries. The next index equals the total
        // of 98, so hasNextPage is false.
        ports = client.getAcceptQueue(portParms, null);
        pageDescriptorDTO = ports.getPageDescriptor();
        parmsNextPageDescriptor = new ParmsIndexedPageDescriptor(pageDescriptorDTO);
        assertFalse(parmsNextPageDescriptor.hasNextPage());
        assertEquals(new Long(98), parmsNextPageDescriptor.totalSize);
        assertEquals(new Long(98), parmsNextPageDescriptor.startingIndex);
        assertEquals(synctime, parmsNextPageDescriptor.syncTime);

        assertEquals(8, ports.getAcceptQueue().size());
        retrievedId = ports.getAcceptQueue().get(0).getSourceId();
        sourceId = parmsChangeSets[91].changeSetItemId;
        assertEquals(retrievedId, sourceId);
        retrievedId = ports.getAcceptQueue().get(7).getSourceId();
        sourceId = parmsChangeSets[98].changeSetItemId;
        assertEquals(retrievedId, sourceId);
    }

    /**
     * Checks that the daemon pushes an accept-queue refresh notification after each port
     * operation: starting a port, completing it, processing the queue and discarding all. The
     * counter is reset to zero before each operation, so ensureNotified waits for a notification
     * caused by that operation rather than an earlier one.
     */
    public void testNotification() throws Exception {
        String project = getProjectPrefix();
        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspaces(repo, null, getProjectName(), new String[0]);
        IWorkspaceConnection childWorkspace = (IWorkspaceConnection) pathToFileItems.get("childWorkspaceConnection");
        IComponentHandle component = (IComponentHandle) pathToFileItems.get("component");

        // construct the workspace
        FileData fileDataA = new FileData(project + "src/a.txt", "a\nb\nc");
        FileData fileDataB = new FileData(project + "src/b.txt", "a\nb\nc");
        FileData fileDataC = new FileData(project + "src/c.txt", "a\nb\nc");
        ResourceTestUtils.buildRemoteFiles(childWorkspace, component, null, pathToFileItems, new VersionableData[] { new FolderData(project), new FolderData(project + "src/"), fileDataA, fileDataB, fileDataC });
        List<IChangeSetHandle> toSuspend = new ArrayList<IChangeSetHandle>();
        List<IChangeSetHandle> toAccept = new ArrayList<IChangeSetHandle>();

        fileDataA.content = "a\nb\nc\nd";
        fileDataB.properties.put("prop", "new");
        // changeSet1 edits a's content and b's property. It is suspended but not accepted, so it
        // is the gap in front of changeset2.
        IChangeSetHandle changeSet1 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new VersionableData[] { fileDataA, fileDataB });
        toSuspend.add(changeSet1);

        fileDataA.content = "a\nX\nb\nc\nd";
        fileDataB.content = "a\nb\nc\nd";
        IChangeSetHandle changeset2 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new VersionableData[] { fileDataA, fileDataB });
        toSuspend.add(changeset2);
        toAccept.add(changeset2);
        fileDataB.content = "a\nX\nb\nc\nd";
        IChangeSetHandle changeset3 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new VersionableData[] { fileDataB });
        toSuspend.add(changeset3);
        toAccept.add(changeset3);
        childWorkspace.suspend(toSuspend, null);
        assertEquals(0, childWorkspace.activeChangeSets(component).size());
        ResourceTestUtils.checkoutToEclipse(childWorkspace, component);

        // setup notification channel
        final int[] refresh = new int[1];
        // The listener only counts notifications delivered under the key
        // "AcceptQueueDTORefreshNotification". A one-element array is used because the anonymous
        // class cannot assign a captured local variable.
        INotificationListener eventListener = new INotificationListener() {
            public void notificationReceived(String key, Notification notification) {
                if (key.equals("AcceptQueueDTORefreshNotification")) {
                    refresh[0]++;
                }
            }
        };
        // The event type is registered on the client's notification channel before the listener.
        // The listener is then added under the same key that notificationReceived compares
        // against.
        Discovery2.RESOLVER.find(client).getNotificationChannel().addType(IFilesystemRestClient.AcceptQueueDTORefreshEvent.TYPE, IFilesystemRestClient.AcceptQueueDTORefreshEvent.class);
        Discovery2.RESOLVER.find(client).getNotificationChannel().addListener("AcceptQueueDTORefreshNotification", eventListener, false);

        // activate workspace
        ParmsActivate parmsActivate = new ParmsActivate();
        // This ParmsWorkspace constructor takes the connection directly, instead of having the
        // repository URL and item id filled in field by field as elsewhere.
        parmsActivate.workspaces = new ParmsWorkspace[] { new ParmsWorkspace(childWorkspace) };
        client.postActivate(parmsActivate, null);

        // accept to initiate a port
        CurrentPatchDTO currentPort = acceptWithGapsToInitiateAPort(childWorkspace, component, toAccept);

        // wait for the notification to be delivered, with a timeout
        ensureNotified(refresh);

        ParmsGetAcceptQueue portParms = new ParmsGetAcceptQueue();
        portParms.workspace = new ParmsWorkspace();
        portParms.workspace.repositoryUrl = repo.getRepositoryURI();
        portParms.workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        portParms.componentItemId = component.getItemId().getUuidValue();
        portParms.acceptQueuePageDescriptor = new ParmsIndexedPageDescriptor(portParms.workspace, portParms.componentItemId, 10);

        ParmsCompleteCurrentPatch completePortParms = new ParmsCompleteCurrentPatch();
        completePortParms.workspace = portParms.workspace;
        completePortParms.componentItemId = component.getItemId().getUuidValue();

        completePortParms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        completePortParms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";
        // The counter is reset just before the completion request, so the wait below needs a new
        // notification rather than the one from starting the port.
        refresh[0] = 0;
        client.postCompleteCurrentPatch(completePortParms, null);

        // wait for the notification to be delivered
        ensureNotified(refresh);

        AcceptQueueDTO ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);
        // After completion, changeset3 is the only queue entry and no current patch exists.
        assertEquals(1, ports.getAcceptQueue().size());
        assertNull(ports.getCurrentPatch());

        ParmsProcessAcceptQueue processPendingPortsParms = new ParmsProcessAcceptQueue();
        processPendingPortsParms.workspace = portParms.workspace;
        processPendingPortsParms.componentItemId = component.getItemId().getUuidValue();
        processPendingPortsParms.action = "create_current_patch";

        processPendingPortsParms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        processPendingPortsParms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";
        refresh[0] = 0;
        ProcessAcceptQueueResultDTO processPendingPortsResult = client.postProcessAcceptQueue(processPendingPortsParms, null);

        currentPort = processPendingPortsResult.getCurrentPatch(); // this should create a new current port
        assertNotNull(currentPort);

        // wait for the notification to be delivered
        ensureNotified(refresh);

        ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);
        assertEquals(0, ports.getAcceptQueue().size());
        assertNotNull(ports.getCurrentPatch());

        ParmsAbortCurrentPatch abortParms = new ParmsAbortCurrentPatch();
        abortParms.workspace = portParms.workspace;
        abortParms.componentItemIds = new String[] { component.getItemId().getUuidValue() };
        abortParms.action = "discard_all";

        abortParms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        abortParms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";
        refresh[0] = 0;
        client.postAbortCurrentPatch(abortParms, null);

        // wait for the notification to be delivered
        ensureNotified(refresh);

        ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);
        assertEquals(0, ports.getAcceptQueue().size());
        assertNull(ports.getCurrentPatch());
    }

    /**
     * Polls the counter once per second for up to 30 checks. If a notification lands 2.5 seconds
     * after the call, the checks at counts 0, 1 and 2 see zero and sleep, and the check at count 3
     * sees a positive value and breaks, well under the limit. Only the counter value is read; it
     * is not reset here.
     */
    private void ensureNotified(int[] refresh) throws InterruptedException {
        final int timeoutSeconds = 30;
        // wait for the notification to be delivered
        int count = 0;
        while (count < timeoutSeconds) { // max timeout in seconds
            if (refresh[0] > 0) {
                break;
            }
            Thread.sleep(1000);
            count++;
        }
        // The loop only leaves with count at 30 when no check saw a positive counter, which fails
        // the test with a message.
        if (count >= timeoutSeconds) {
            fail("Expected notification not received.");
        }
    }

    /**
     * Checks the unresolved-changes dilemma when completing a port. changeset2 is ported over a
     * missing changeSet1: a.txt comes through resolved while b.txt does not. Completion with
     * "cancel" reports the one unresolved change and keeps the port. Completion with "continue"
     * reports it again but removes the port.
     */
    public void testCompleteCurrentPort() throws Exception {
        String project = getProjectPrefix();
        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspaces(repo, null, getProjectName(), new String[0]);
        IWorkspaceConnection childWorkspace = (IWorkspaceConnection) pathToFileItems.get("childWorkspaceConnection");
        IComponentHandle component = (IComponentHandle) pathToFileItems.get("component");

        // construct the workspace
        FileData fileDataA = new FileData(project + "src/a.txt", "a\nb\nc");
        FileData fileDataB = new FileData(project + "src/b.txt", "a\nb\nc");
        FileData fileDataC = new FileData(project + "src/c.txt", "a\nb\nc");
        ResourceTestUtils.buildRemoteFiles(childWorkspace, component, null, pathToFileItems, new VersionableData[] { new FolderData(project), new FolderData(project + "src/"), fileDataA, fileDataB, fileDataC });
        List<IChangeSetHandle> toSuspend = new ArrayList<IChangeSetHandle>();
        List<IChangeSetHandle> toAccept = new ArrayList<IChangeSetHandle>();

        fileDataA.content = "a\nb\nc\nd";
        fileDataB.content = "a\nb\nc\nd";
        IChangeSetHandle changeSet1 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new VersionableData[] { fileDataA, fileDataB });
        toSuspend.add(changeSet1);

        fileDataA.content = "a\nX\nb\nc\nd";
        // a.txt's edit inserts "X" near the top, away from the "d" appended by the missing change
        // set. b.txt's edit rewrites that last line from "d" to "de". The loop below expects a.txt
        // resolved and b.txt unresolved.
        fileDataB.content = "a\nb\nc\nde";
        IChangeSetHandle changeset2 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new VersionableData[] { fileDataA, fileDataB });
        toSuspend.add(changeset2);
        toAccept.add(changeset2);
        childWorkspace.suspend(toSuspend, null);
        assertEquals(0, childWorkspace.activeChangeSets(component).size());
        ResourceTestUtils.checkoutToEclipse(childWorkspace, component);

        // accept to initiate a port
        CurrentPatchDTO currentPort = acceptWithGapsToInitiateAPort(childWorkspace, component, toAccept);

        assertNotNull(currentPort);
        assertEquals(childWorkspace.getResolvedWorkspace().getItemId().getUuidValue(), currentPort.getWorkspaceId());
        assertEquals(component.getItemId().getUuidValue(), currentPort.getComponentId());
        assertEquals(changeset2.getItemId().getUuidValue(), currentPort.getSource().getSourceId());
        assertEquals(2, currentPort.getChanges().size());
        for (Object o : currentPort.getChanges()) {
            VersionableChangeDTO vc = (VersionableChangeDTO) o;
            assertEquals(1, vc.getChangeDetails().size());
            assertTrue(vc.getChangeDetails().get(0) instanceof ContentChangeDetailDTO);
            assertNotNull(vc.getName());
            assertNotNull(vc.getParentPathHint());
            assertEquals("gap", vc.getKind());
            assertEquals("mod", vc.getChangeType());
            if (vc.getName().equals("a.txt")) {
                assertTrue(vc.getChangeDetails().get(0).isResolved());
                assertTrue(vc.isResolved());
            } else {
                assertFalse(vc.getChangeDetails().get(0).isResolved());
                assertFalse(vc.isResolved());

            }
        }

        assertNotNull(currentPort.getTargetChangeSetId());
        List activeChangeSets = childWorkspace.activeChangeSets(component);
        assertEquals(1, activeChangeSets.size());
        assertEquals(((IChangeSetHandle) activeChangeSets.get(0)).getItemId().getUuidValue(), currentPort.getTargetChangeSetId());

        ParmsCompleteCurrentPatch parms = new ParmsCompleteCurrentPatch();
        parms.workspace = new ParmsWorkspace();
        parms.workspace.repositoryUrl = repo.getRepositoryURI();
        parms.workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        parms.componentItemId = component.getItemId().getUuidValue();
        // createLink is false here, unlike the tour test, so completion is not asked to link the
        // target to its source.
        parms.createLink = false;

        parms.completeCurrentPortDilemmaHandler = new ParmsCompleteCurrentPortDilemmaHandler();
        // "cancel" makes the completion stop when unresolved changes remain. The result still
        // lists the single unresolved change, and the port stays in place.
        parms.completeCurrentPortDilemmaHandler.unresolvedChangesInstruction = "cancel";

        parms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        parms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";

        CompleteCurrentPatchResultDTO result = client.postCompleteCurrentPatch(parms, null);
        assertEquals(1, result.getUnresolvedChanges().size());

        // The port should still be present
        ICurrentPatch newCurrentPort = childWorkspace.getCurrentPatch(component);
        assertNotNull(newCurrentPort);

        // Only the instruction changes between the two calls. With "continue", the result again
        // lists the one unresolved change, and getCurrentPatch then returns null because the port
        // is complete.
        parms.completeCurrentPortDilemmaHandler.unresolvedChangesInstruction = "continue";

        result = client.postCompleteCurrentPatch(parms, null);
        assertEquals(1, result.getUnresolvedChanges().size());

        // The port will now be complete
        newCurrentPort = childWorkspace.getCurrentPatch(component);
        assertNull(newCurrentPort);
    }

    /**
     * Sets up the same port as testCompleteCurrentPort, with a.txt resolved and b.txt unresolved,
     * then asks for a best-effort automatic resolve of b.txt. The expected outcome is that nothing
     * gets resolved, and b.txt's change and its content detail both stay unresolved in the
     * returned patch.
     */
    public void testBestEffortAutoResolve() throws Exception {
        String project = getProjectPrefix();
        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspaces(repo, null, getProjectName(), new String[0]);
        IWorkspaceConnection childWorkspace = (IWorkspaceConnection) pathToFileItems.get("childWorkspaceConnection");
        IComponentHandle component = (IComponentHandle) pathToFileItems.get("component");

        // construct the workspace
        FileData fileDataA = new FileData(project + "src/a.txt", "a\nb\nc");
        FileData fileDataB = new FileData(project + "src/b.txt", "a\nb\nc");
        FileData fileDataC = new FileData(project + "src/c.txt", "a\nb\nc");
        ResourceTestUtils.buildRemoteFiles(childWorkspace, component, null, pathToFileItems, new VersionableData[] { new FolderData(project), new FolderData(project + "src/"), fileDataA, fileDataB, fileDataC });
        // b.txt's handle is read from the map after buildRemoteFiles has filled it. Its item id is
        // the change id sent in the autoresolve request.
        IFileItemHandle fileBHandle = (IFileItemHandle) pathToFileItems.get(fileDataB.path);
        List<IChangeSetHandle> toSuspend = new ArrayList<IChangeSetHandle>();
        List<IChangeSetHandle> toAccept = new ArrayList<IChangeSetHandle>();

        fileDataA.content = "a\nb\nc\nd";
        fileDataB.content = "a\nb\nc\nd";
        IChangeSetHandle changeSet1 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new VersionableData[] { fileDataA, fileDataB });
        toSuspend.add(changeSet1);

        fileDataA.content = "a\nX\nb\nc\nd";
        fileDataB.content = "a\nb\nc\nde";
        IChangeSetHandle changeset2 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new VersionableData[] { fileDataA, fileDataB });
        toSuspend.add(changeset2);
        toAccept.add(changeset2);
        childWorkspace.suspend(toSuspend, null);
        assertEquals(0, childWorkspace.activeChangeSets(component).size());
        ResourceTestUtils.checkoutToEclipse(childWorkspace, component);

        // accept to initiate a port
        CurrentPatchDTO currentPort = acceptWithGapsToInitiateAPort(childWorkspace, component, toAccept);

        assertNotNull(currentPort);
        assertEquals(childWorkspace.getResolvedWorkspace().getItemId().getUuidValue(), currentPort.getWorkspaceId());
        assertEquals(component.getItemId().getUuidValue(), currentPort.getComponentId());
        assertEquals(changeset2.getItemId().getUuidValue(), currentPort.getSource().getSourceId());
        assertEquals(2, currentPort.getChanges().size());
        for (Object o : currentPort.getChanges()) {
            VersionableChangeDTO vc = (VersionableChangeDTO) o;
            assertEquals(1, vc.getChangeDetails().size());
            assertTrue(vc.getChangeDetails().get(0) instanceof ContentChangeDetailDTO);
            assertNotNull(vc.getName());
            assertNotNull(vc.getParentPathHint());
            assertEquals("gap", vc.getKind());
            assertEquals("mod", vc.getChangeType());
            if (vc.getName().equals("a.txt")) {
                assertTrue(vc.getChangeDetails().get(0).isResolved());
                assertTrue(vc.isResolved());
            } else {
                assertFalse(vc.getChangeDetails().get(0).isResolved());
                assertFalse(vc.isResolved());

            }
        }

        assertNotNull(currentPort.getTargetChangeSetId());
        List activeChangeSets = childWorkspace.activeChangeSets(component);
        assertEquals(1, activeChangeSets.size());
        assertEquals(((IChangeSetHandle) activeChangeSets.get(0)).getItemId().getUuidValue(), currentPort.getTargetChangeSetId());

        ParmsUpdateCurrentPatch updateCurrentPortParms = new ParmsUpdateCurrentPatch();
        updateCurrentPortParms.workspace = new ParmsWorkspace();
        updateCurrentPortParms.workspace.repositoryUrl = repo.getRepositoryURI();
        updateCurrentPortParms.workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        updateCurrentPortParms.componentItemId = component.getItemId().getUuidValue();
        updateCurrentPortParms.action = "autoresolve";
        updateCurrentPortParms.bestEffort = true;
        // changeIds names versionables by their item id. Here it holds only b.txt's id, so a.txt,
        // which is already resolved, is left alone.
        updateCurrentPortParms.changeIds = new String[] { fileBHandle.getItemId().getUuidValue() };

        updateCurrentPortParms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        updateCurrentPortParms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";

        // try to autoresolve with best effort, this should result in no changes
        UpdateCurrentPatchResultDTO updateCurrentPortResult = client.postUpdateCurrentPatch(updateCurrentPortParms, null);

        // Best effort yields zero resolved versionables and zero resolved details. The call still
        // returns the unchanged current patch, which the following assertions inspect.
        assertEquals(0, updateCurrentPortResult.getResolvedVersionableIds().size());
        assertEquals(0, updateCurrentPortResult.getResolvedChangeDetailIds().size());
        currentPort = updateCurrentPortResult.getCurrentPatch();

        assertEquals(childWorkspace.getResolvedWorkspace().getItemId().getUuidValue(), currentPort.getWorkspaceId());
        assertEquals(component.getItemId().getUuidValue(), currentPort.getComponentId());
        assertEquals(changeset2.getItemId().getUuidValue(), currentPort.getSource().getSourceId());
        assertEquals(2, currentPort.getChanges().size());

        VersionableChangeDTO vcB = getVersionableChange(currentPort, pathToFileItems, fileDataB.path);
        assertNotNull(vcB);
        assertEquals(1, vcB.getChangeDetails().size());
        assertTrue(vcB.getChangeDetails().get(0) instanceof ContentChangeDetailDTO);
        assertFalse(vcB.getChangeDetails().get(0).isResolved());

        assertNotNull(vcB.getName());
        assertNotNull(vcB.getParentPathHint());
        assertEquals("gap", vcB.getKind());
        assertEquals("mod", vcB.getChangeType());
        assertFalse(vcB.isResolved());
    }

    /**
     * Finds the patch entry for the file or folder at path by comparing item ids with the handle
     * stored in pathToFileItems. It returns null when no change has that id. The path must be a
     * key of the map, because a missing key leaves handle null and the comparison then throws.
     */
    private VersionableChangeDTO getVersionableChange(CurrentPatchDTO currentPort, Map pathToFileItems, String path) {
        IVersionableHandle handle = (IVersionableHandle) pathToFileItems.get(path);
        for (Object o : currentPort.getChanges()) {
            VersionableChangeDTO vc = (VersionableChangeDTO) o;
            if (vc.getVersionableItemId().equals(handle.getItemId().getUuidValue())) {
                return vc;
            }
        }
        return null;
    }

    /**
     * Ports a modification of a file that the workspace never received. b.txt is created in
     * changeSet1, which is suspended and not accepted, and then modified in changeset2, which is
     * accepted. The single change is reported as an unresolved gap modification flagged
     * "item_missing" with no configuration state. The queue is empty because only one change set
     * was accepted.
     */
    public void testModOfNonExisting() throws TeamRepositoryException {
        String project = getProjectPrefix();
        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspaces(repo, null, getProjectName(), new String[0]);
        IWorkspaceConnection childWorkspace = (IWorkspaceConnection) pathToFileItems.get("childWorkspaceConnection");
        IComponentHandle component = (IComponentHandle) pathToFileItems.get("component");

        // construct the workspace
        FileData fileDataA = new FileData(project + "src/a.txt", "a\nb\nc");
        ResourceTestUtils.buildRemoteFiles(childWorkspace, component, null, pathToFileItems, new VersionableData[] { new FolderData(project), new FolderData(project + "src/"), fileDataA });
        List<IChangeSetHandle> toSuspend = new ArrayList<IChangeSetHandle>();
        List<IChangeSetHandle> toAccept = new ArrayList<IChangeSetHandle>();
        FileData fileDataB = new FileData(project + "src/b.txt", "a\nb\nc");
        // changeSet1 only adds b.txt. Because it is suspended without being accepted, the
        // workspace has no b.txt when changeset2's edit arrives.
        IChangeSetHandle changeSet1 = ResourceTestUtils.buildRemoteFiles(childWorkspace, component, null, pathToFileItems, new VersionableData[] { fileDataB });
        toSuspend.add(changeSet1);
        fileDataB.content = "a\nb\nc\nd";
        IChangeSetHandle changeset2 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new VersionableData[] { fileDataB });
        toSuspend.add(changeset2);
        toAccept.add(changeset2);
        childWorkspace.suspend(toSuspend, null);
        assertEquals(0, childWorkspace.activeChangeSets(component).size());
        ResourceTestUtils.checkoutToEclipse(childWorkspace, component);

        // accept to initiate a port
        CurrentPatchDTO currentPort = acceptWithGapsToInitiateAPort(childWorkspace, component, toAccept);

        assertEquals(1, currentPort.getChanges().size());
        VersionableChangeDTO vc = getVersionableChange(currentPort, pathToFileItems, fileDataB.path);

        assertEquals(1, vc.getChangeDetails().size());
        assertTrue(vc.getChangeDetails().get(0) instanceof ContentChangeDetailDTO);
        assertFalse(vc.isResolved());
        assertFalse(vc.getChangeDetails().get(0).isResolved());

        assertNotNull(vc.getName());
        assertNotNull(vc.getParentPathHint());
        assertEquals("gap", vc.getKind());
        assertEquals("mod", vc.getChangeType());

        // The first incidental names the missing item, and no configuration state id exists for a
        // file the workspace lacks.
        assertTrue(vc.getIncidentals().get(0).equals("item_missing"));
        assertNull(vc.getConfigurationStateId());

        ParmsGetAcceptQueue portParms = new ParmsGetAcceptQueue();
        portParms.workspace = new ParmsWorkspace();
        portParms.workspace.repositoryUrl = repo.getRepositoryURI();
        portParms.workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        portParms.componentItemId = component.getItemId().getUuidValue();
        portParms.acceptQueuePageDescriptor = new ParmsIndexedPageDescriptor(portParms.workspace, portParms.componentItemId, 10);

        AcceptQueueDTO ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);
        assertEquals(0, ports.getAcceptQueue().size());

        ParmsAbortCurrentPatch abortParms = new ParmsAbortCurrentPatch();
        abortParms.workspace = portParms.workspace;
        abortParms.componentItemIds = new String[] { component.getItemId().getUuidValue() };
        abortParms.action = "discard_all";

        abortParms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        abortParms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";

        client.postAbortCurrentPatch(abortParms, null);

        ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);
        assertEquals(0, ports.getAcceptQueue().size());
        assertNull(ports.getCurrentPatch());
    }

    /**
     * Ports a change set whose file and folder parents are missing, then repairs it by
     * reparenting. changeSet1 adds src/folder and b.txt and is left out. changeset2 modifies b.txt
     * and adds folder2 with c.txt inside src/folder. The port shows three changes: b.txt as an
     * unresolved gap modification missing both item and parent, and folder2 and c.txt as conflict
     * additions, with c.txt depending on folder2. Reparenting b.txt and folder2 to the root
     * resolves both.
     */
    public void testReparentFile() throws FileSystemException, TeamRepositoryException {
        String project = getProjectPrefix();
        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspaces(repo, null, getProjectName(), new String[0]);
        IWorkspaceConnection childWorkspace = (IWorkspaceConnection) pathToFileItems.get("childWorkspaceConnection");
        IComponentHandle component = (IComponentHandle) pathToFileItems.get("component");

        // construct the workspace
        FileData fileDataA = new FileData(project + "src/a.txt", "a\nb\nc");
        ResourceTestUtils.buildRemoteFiles(childWorkspace, component, null, pathToFileItems, new VersionableData[] { new FolderData(project), new FolderData(project + "src/"), fileDataA });
        List<IChangeSetHandle> toSuspend = new ArrayList<IChangeSetHandle>();
        List<IChangeSetHandle> toAccept = new ArrayList<IChangeSetHandle>();

        // file b will move to /
        FileData fileDataB = new FileData(project + "src/folder/b.txt", "a\nb\nc");
        IChangeSetHandle changeSet1 = ResourceTestUtils.buildRemoteFiles(childWorkspace, component, null, pathToFileItems, new VersionableData[] { new FolderData(project + "src/folder/"), fileDataB });
        toSuspend.add(changeSet1);
        fileDataB.content = "a\nb\nc\nd";

        // file c and folder will move to /
        FileData fileDataC = new FileData(project + "src/folder/folder2/c.txt", "a\nb\nc");
        FolderData folderData = new FolderData(project + "src/folder/folder2/");

        // create cs 2
        IChangeSetHandle changeset2 = childWorkspace.createChangeSet(component, "", false, null);
        ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, changeset2, pathToFileItems, new VersionableData[] { fileDataB });
        ResourceTestUtils.buildRemoteFiles(childWorkspace, component, changeset2, pathToFileItems, new VersionableData[] { folderData, fileDataC });
        childWorkspace.closeChangeSets(Collections.singletonList(changeset2), null);

        toSuspend.add(changeset2);

        toAccept.add(changeset2);
        childWorkspace.suspend(toSuspend, null);
        assertEquals(0, childWorkspace.activeChangeSets(component).size());
        ResourceTestUtils.checkoutToEclipse(childWorkspace, component);

        // accept to initiate a port
        CurrentPatchDTO currentPort = acceptWithGapsToInitiateAPort(childWorkspace, component, toAccept);

        // The three changes are b.txt, folder2 and c.txt. src/folder itself belongs to the missing
        // change set and is not among them.
        assertEquals(3, currentPort.getChanges().size());
        VersionableChangeDTO fileBChange = getVersionableChange(currentPort, pathToFileItems, fileDataB.path);

        assertEquals(1, fileBChange.getChangeDetails().size());
        assertTrue(fileBChange.getChangeDetails().get(0) instanceof ContentChangeDetailDTO);
        assertFalse(fileBChange.isResolved());
        assertFalse(fileBChange.getChangeDetails().get(0).isResolved());

        assertNotNull(fileBChange.getName());
        // The parent path hint is null because b.txt's parent folder does not exist in the
        // workspace.
        assertNull(fileBChange.getParentPathHint());
        assertEquals("gap", fileBChange.getKind());
        assertEquals("mod", fileBChange.getChangeType());

        assertEquals(2, fileBChange.getIncidentals().size());
        boolean isItemMissing = false;
        boolean isParentMissing = false;
        for (Object inc : fileBChange.getIncidentals()) {
            if (inc.equals("item_missing")) {
                isItemMissing = true;
            } else if (inc.equals("parent_missing")) {
                isParentMissing = true;
            }
        }
        assertTrue(isItemMissing);
        assertTrue(isParentMissing);

        assertNull(fileBChange.getConfigurationStateId());
        // b.txt depends on src/folder, which exists only in the missing changeSet1.
        assertEquals(((IVersionableHandle) pathToFileItems.get(project + "src/folder/")).getItemId().getUuidValue(), fileBChange.getDependsOnId());

        VersionableChangeDTO fileCChange = getVersionableChange(currentPort, pathToFileItems, fileDataC.path);
        VersionableChangeDTO folderChange = getVersionableChange(currentPort, pathToFileItems, folderData.path);

        // c.txt is an addition with no change details. It depends on folder2's change, which
        // appears both as its dependsOnId and as its only incidental.
        assertEquals(0, fileCChange.getChangeDetails().size());
        assertFalse(fileCChange.isResolved());

        assertNotNull(fileCChange.getName());
        assertNull(fileCChange.getParentPathHint());
        assertEquals("conflict", fileCChange.getKind());
        assertEquals("add", fileCChange.getChangeType());

        assertEquals(1, fileCChange.getIncidentals().size());
        boolean isDependsOn = false;
        for (Object inc : fileCChange.getIncidentals()) {
            if (inc.equals("depends_on_change")) {
                isDependsOn = true;
            }
        }
        assertTrue(isDependsOn);

        assertNull(fileCChange.getConfigurationStateId());
        assertEquals(folderChange.getVersionableItemId(), fileCChange.getDependsOnId());

        assertEquals(0, folderChange.getChangeDetails().size());
        assertFalse(folderChange.isResolved());

        assertNotNull(folderChange.getName());
        assertNull(folderChange.getParentPathHint());
        assertEquals("conflict", folderChange.getKind());
        assertEquals("add", folderChange.getChangeType());

        // folder2 is flagged only "parent_missing", since its parent src/folder is absent. It
        // lists c.txt as its single child change and depends on src/folder.
        assertEquals(1, folderChange.getIncidentals().size());
        isParentMissing = false;
        for (Object inc : folderChange.getIncidentals()) {
            if (inc.equals("parent_missing")) {
                isParentMissing = true;
            }
        }
        assertTrue(isParentMissing);

        assertNull(folderChange.getConfigurationStateId());
        assertEquals(1, folderChange.getChildChanges().size());
        assertEquals(fileCChange.getVersionableItemId(), folderChange.getChildChanges().get(0));
        assertEquals(((IVersionableHandle) pathToFileItems.get(project + "src/folder/")).getItemId().getUuidValue(), folderChange.getDependsOnId());

        ParmsGetAcceptQueue portParms = new ParmsGetAcceptQueue();
        portParms.workspace = new ParmsWorkspace();
        portParms.workspace.repositoryUrl = repo.getRepositoryURI();
        portParms.workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        portParms.componentItemId = component.getItemId().getUuidValue();
        portParms.acceptQueuePageDescriptor = new ParmsIndexedPageDescriptor(portParms.workspace, portParms.componentItemId, 10);

        AcceptQueueDTO ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);
        assertEquals(0, ports.getAcceptQueue().size());

        ParmsUpdateCurrentPatch updateCurrentPortParms = new ParmsUpdateCurrentPatch();
        updateCurrentPortParms.workspace = new ParmsWorkspace();
        updateCurrentPortParms.workspace.repositoryUrl = repo.getRepositoryURI();
        updateCurrentPortParms.workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        updateCurrentPortParms.componentItemId = component.getItemId().getUuidValue();
        updateCurrentPortParms.action = "reparent";
        // The new parent is the root folder handle stored under the key "/". changeIds holds b.txt
        // and folder2. c.txt is not listed, since it lives inside folder2.
        updateCurrentPortParms.newParenId = ((IFolderHandle) pathToFileItems.get("/")).getItemId().getUuidValue();
        updateCurrentPortParms.changeIds = new String[] { fileBChange.getVersionableItemId(), folderChange.getVersionableItemId() };

        updateCurrentPortParms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        updateCurrentPortParms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";

        // try to reparent, this should resolve the items
        UpdateCurrentPatchResultDTO updateCurrentPortResult = client.postUpdateCurrentPatch(updateCurrentPortParms, null);

        // Reparenting resolves both listed versionables and no change details. The refreshed patch
        // then shows b.txt as resolved.
        assertEquals(2, updateCurrentPortResult.getResolvedVersionableIds().size());
        assertEquals(0, updateCurrentPortResult.getResolvedChangeDetailIds().size());
        currentPort = updateCurrentPortResult.getCurrentPatch();

        fileBChange = getVersionableChange(currentPort, pathToFileItems, fileDataB.path);
        assertTrue(fileBChange.isResolved());

        ParmsAbortCurrentPatch abortParms = new ParmsAbortCurrentPatch();
        abortParms.workspace = portParms.workspace;
        abortParms.componentItemIds = new String[] { component.getItemId().getUuidValue() };
        abortParms.action = "discard_all";

        abortParms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        abortParms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";

        client.postAbortCurrentPatch(abortParms, null);

        ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);
        assertEquals(0, ports.getAcceptQueue().size());
        assertNull(ports.getCurrentPatch());
    }

    /**
     * Checks that an unchecked-in local edit cancels a patch update. After the usual a/b port
     * starts, b.txt is overwritten in the Eclipse workspace, and an autoresolve is sent with
     * pendingChangesInstruction "cancel"; the result must report cancellation.
     */
    public void testCancelOnUncheckedInChanges() throws TeamRepositoryException, CoreException {
        String project = getProjectPrefix();
        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspaces(repo, null, getProjectName(), new String[0]);
        IWorkspaceConnection childWorkspace = (IWorkspaceConnection) pathToFileItems.get("childWorkspaceConnection");
        IComponentHandle component = (IComponentHandle) pathToFileItems.get("component");

        // construct the workspace
        FileData fileDataA = new FileData(project + "src/a.txt", "a\nb\nc");
        FileData fileDataB = new FileData(project + "src/b.txt", "a\nb\nc");
        FileData fileDataC = new FileData(project + "src/c.txt", "a\nb\nc");
        ResourceTestUtils.buildRemoteFiles(childWorkspace, component, null, pathToFileItems, new VersionableData[] { new FolderData(project), new FolderData(project + "src/"), fileDataA, fileDataB, fileDataC });
        IFileItemHandle fileBHandle = (IFileItemHandle) pathToFileItems.get(fileDataB.path);
        List<IChangeSetHandle> toSuspend = new ArrayList<IChangeSetHandle>();
        List<IChangeSetHandle> toAccept = new ArrayList<IChangeSetHandle>();

        fileDataA.content = "a\nb\nc\nd";
        fileDataB.content = "a\nb\nc\nd";
        IChangeSetHandle changeSet1 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new VersionableData[] { fileDataA, fileDataB });
        toSuspend.add(changeSet1);

        fileDataA.content = "a\nX\nb\nc\nd";
        fileDataB.content = "a\nb\nc\nde";
        IChangeSetHandle changeset2 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new VersionableData[] { fileDataA, fileDataB });
        toSuspend.add(changeset2);
        toAccept.add(changeset2);
        childWorkspace.suspend(toSuspend, null);
        assertEquals(0, childWorkspace.activeChangeSets(component).size());
        ResourceTestUtils.checkoutToEclipse(childWorkspace, component);

        // accept to initiate a port
        CurrentPatchDTO currentPort = acceptWithGapsToInitiateAPort(childWorkspace, component, toAccept);

        assertNotNull(currentPort);
        assertEquals(childWorkspace.getResolvedWorkspace().getItemId().getUuidValue(), currentPort.getWorkspaceId());
        assertEquals(component.getItemId().getUuidValue(), currentPort.getComponentId());
        assertEquals(changeset2.getItemId().getUuidValue(), currentPort.getSource().getSourceId());
        assertEquals(2, currentPort.getChanges().size());

        // The project is found by the same name getProjectName gives createRemoteWorkspaces, and
        // checkoutToEclipse loaded it into the Eclipse workspace. IFile.FORCE writes the new bytes
        // even if the resource is out of sync with the file system.
        IProject project1 = ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
        IFile file = project1.getFile("src/b.txt");
        file.setContents(new ByteArrayInputStream("content".getBytes()), IFile.FORCE, null);

        ParmsUpdateCurrentPatch updateCurrentPortParms = new ParmsUpdateCurrentPatch();
        updateCurrentPortParms.workspace = new ParmsWorkspace();
        updateCurrentPortParms.workspace.repositoryUrl = repo.getRepositoryURI();
        updateCurrentPortParms.workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        updateCurrentPortParms.componentItemId = component.getItemId().getUuidValue();
        updateCurrentPortParms.action = "autoresolve";
        updateCurrentPortParms.bestEffort = true;
        updateCurrentPortParms.changeIds = new String[] { fileBHandle.getItemId().getUuidValue() };

        updateCurrentPortParms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        // "cancel" here, unlike "no" in every other request of this class, is what the assertion
        // below relies on to see the operation cancelled.
        updateCurrentPortParms.pendingChangesDilemmaHandler.pendingChangesInstruction = "cancel";

        // the unchecked-in change should cancel the autoresolve
        UpdateCurrentPatchResultDTO updateCurrentPortResult = client.postUpdateCurrentPatch(updateCurrentPortParms, null);
        assertTrue(updateCurrentPortResult.isCancelled());
    }

    /**
     * Same flow as testAcceptWithCurrentPort, but with resume in place of accept. cs1 to cs5 are
     * suspended, and resuming cs2 to cs4 without cs1 makes cs2 current and queues [cs3, cs4].
     * Resuming cs5 with portInProgressDirection "continue" appends it at index 2, and make_pending
     * brings the queue to 4 entries headed by cs2.
     */
    public void testResumeWithGaps() throws FileSystemException, TeamRepositoryException {
        List<IChangeSetHandle> toSuspend = new ArrayList<IChangeSetHandle>();

        String project = getProjectPrefix();

        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspaces(repo, null, getProjectName(), new String[0]);
        IWorkspaceConnection childWorkspace = (IWorkspaceConnection) pathToFileItems.get("childWorkspaceConnection");
        IComponentHandle component = (IComponentHandle) pathToFileItems.get("component");

        ResourceTestUtils.buildRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project, project + "src/", project + "src/a.txt", project + "src/b.txt", project + "src/c.txt" });

        IChangeSetHandle cs1 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/b.txt", project + "src/c.txt" });
        toSuspend.add(cs1);
        IChangeSetHandle cs2 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/b.txt", project + "src/c.txt" });
        toSuspend.add(cs2);
        IChangeSetHandle cs3 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/b.txt" });
        toSuspend.add(cs3);
        IChangeSetHandle cs4 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/c.txt", project + "src/a.txt" });
        toSuspend.add(cs4);
        IChangeSetHandle cs5 = ResourceTestUtils.modifyRemoteFiles(childWorkspace, component, null, pathToFileItems, new String[] { project + "src/a.txt" });
        toSuspend.add(cs5);

        childWorkspace.suspend(toSuspend, null);

        ResourceTestUtils.checkoutToEclipse(childWorkspace, component);
        ParmsResumeChangeSets parms = new ParmsResumeChangeSets();

        parms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();

        parms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";

        // cs1 is not resumed, so cs2 lacks its predecessor. This is the single gap the result
        // reports.
        parms.changeSetItemIds = new String[] { cs2.getItemId().getUuidValue(), cs3.getItemId().getUuidValue(), cs4.getItemId().getUuidValue(), };

        parms.workspace = new ParmsWorkspace();
        parms.workspace.repositoryUrl = repo.getRepositoryURI();
        parms.workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();

        parms.resumeDilemmaHandler = new ParmsResumeDilemmaHandler();
        parms.resumeDilemmaHandler.activeChangeSetsOverlapDirection = "continue";
        parms.resumeDilemmaHandler.gapDirection = "continue";

        ResumeResultDTO result = client.postResumeChangeSets(parms, null);

        assertFalse(result.isCancelled());
        assertEquals(1, result.getGap().size());
        assertEquals(0, result.getActiveChangeSetsOverlap().size());

        ParmsGetAcceptQueue portParms = new ParmsGetAcceptQueue();

        portParms.workspace = new ParmsWorkspace();
        portParms.workspace.repositoryUrl = repo.getRepositoryURI();
        portParms.workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        portParms.componentItemId = component.getItemId().getUuidValue();
        portParms.acceptQueuePageDescriptor = new ParmsIndexedPageDescriptor(portParms.workspace, portParms.componentItemId, 10);

        AcceptQueueDTO ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);

        assertEquals(2, ports.getAcceptQueue().size());

        ChangeSetSourceDTO pendingPort3 = ports.getAcceptQueue().get(0);
        assertEquals(cs3.getItemId().getUuidValue(), pendingPort3.getSourceId());

        ChangeSetSourceDTO pendingPort4 = ports.getAcceptQueue().get(1);
        assertEquals(cs4.getItemId().getUuidValue(), pendingPort4.getSourceId());

        CurrentPatchDTO currentPort = ports.getCurrentPatch();
        assertNotNull(currentPort);
        assertEquals(childWorkspace.getResolvedWorkspace().getItemId().getUuidValue(), currentPort.getWorkspaceId());
        assertEquals(component.getItemId().getUuidValue(), currentPort.getComponentId());
        assertEquals(cs2.getItemId().getUuidValue(), currentPort.getSource().getSourceId());
        assertEquals(2, currentPort.getChanges().size());
        for (Object o : currentPort.getChanges()) {
            VersionableChangeDTO vc = (VersionableChangeDTO) o;
            assertEquals(1, vc.getChangeDetails().size());
            assertTrue(vc.getChangeDetails().get(0) instanceof ContentChangeDetailDTO);
        }

        assertNotNull(currentPort.getTargetChangeSetId());
        List activeChangeSets = childWorkspace.activeChangeSets(component);
        assertEquals(1, activeChangeSets.size());

        assertEquals(((IChangeSetHandle) activeChangeSets.get(0)).getItemId().getUuidValue(), currentPort.getTargetChangeSetId());

        // The same ParmsResumeChangeSets object is reused. Only the change set ids and
        // portInProgressDirection change, so the workspace and other directions carry over from
        // the first resume.
        parms.changeSetItemIds = new String[] { cs5.getItemId().getUuidValue() };
        parms.resumeDilemmaHandler.portInProgressDirection = "continue";

        result = client.postResumeChangeSets(parms, null);

        portParms = new ParmsGetAcceptQueue();

        portParms.workspace = new ParmsWorkspace();
        portParms.workspace.repositoryUrl = repo.getRepositoryURI();
        portParms.workspace.workspaceItemId = childWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
        portParms.componentItemId = component.getItemId().getUuidValue();
        portParms.acceptQueuePageDescriptor = new ParmsIndexedPageDescriptor(portParms.workspace, portParms.componentItemId, 10);

        ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);

        assertEquals(3, ports.getAcceptQueue().size());

        ChangeSetSourceDTO pendingPort5 = ports.getAcceptQueue().get(2);
        assertEquals(cs5.getItemId().getUuidValue(), pendingPort5.getSourceId());

        ParmsAbortCurrentPatch abortParms = new ParmsAbortCurrentPatch();
        abortParms.workspace = portParms.workspace;
        abortParms.componentItemIds = new String[] { component.getItemId().getUuidValue() };
        abortParms.action = "make_pending";

        abortParms.pendingChangesDilemmaHandler = new ParmsPendingChangesDilemmaHandler();
        abortParms.pendingChangesDilemmaHandler.pendingChangesInstruction = "no";
        client.postAbortCurrentPatch(abortParms, null);

        ports = client.getAcceptQueue(portParms, null);
        assertNotNull(ports);
        assertNull(ports.getCurrentPatch());
        assertEquals(4, ports.getAcceptQueue().size());
        ChangeSetSourceDTO pendingPort2 = ports.getAcceptQueue().get(0);
        assertEquals(cs2.getItemId().getUuidValue(), pendingPort2.getSourceId());
    }

    /**
     * Builds a move-folders dilemma handler whose uncheckedInChanges answer is the fixed value 3
     * for any map of changes. The cross-component moves in the patch-creation tests are
     * constructed with this handler.
     */
    private MoveFoldersDilemmaHandler getAllowUncheckedInChangesMDH() {
        return new MoveFoldersDilemmaHandler() {
            @Override
            public int uncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
                return 3;
            }
        };
    }

    /**
     * Creates a patch from a modify/delete conflict caused by a cross-component move. The parent
     * accepts the initial hierarchy and then edits both files remotely. Meanwhile, the child moves
     * folderC2 into a new component c2 and edits b.txt there. Accepting the remote change set in
     * the child gives one conflict. After loading both components locally, the sync view's
     * conflicts are sent to postCreateCurrentPatch targeting component2. The test expects one
     * resolved content change of kind "conflict" whose source type is "patch".
     */
    public void testCreateCurrentPatchForAutoResolve() throws FileSystemException, TeamRepositoryException, IOException {
        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspaces(repo, null, getProjectName(), new String[0]);
        IWorkspaceConnection workspace1 = (IWorkspaceConnection) pathToFileItems.get("childWorkspaceConnection");
        IWorkspaceConnection workspace2 = (IWorkspaceConnection) pathToFileItems.get("workspaceConnection");
        IComponentHandle component1 = (IComponentHandle) pathToFileItems.get("component");
        String foldersString = "folderC1";
        FolderData folderC1 = new FolderData(foldersString);
        FolderData src1 = new FolderData(folderC1, "src1");
        FileData fileData1 = new FileData(src1, "a.txt", "a\nb\nc", "us-ascii", FileLineDelimiter.LINE_DELIMITER_LF, "text/plain", false);
        foldersString = "folderC2";
        FolderData folderC2 = new FolderData(foldersString);
        FolderData src2 = new FolderData(folderC2, "src2");
        FileData fileData2 = new FileData(src2, "b.txt", "a\nb\nc", "us-ascii", FileLineDelimiter.LINE_DELIMITER_LF, "text/plain", false);
        VersionableData[] hierarchy = new VersionableData[] { folderC1, src1, fileData1, folderC2, src2, fileData2 };
        IChangeSetHandle changeSet1 = ResourceTestUtils.buildRemoteFiles(workspace1, component1, null, pathToFileItems, hierarchy);
        // workspace2 is the parent connection. It accepts the child's initial change set so that
        // both workspaces start from the same hierarchy.
        workspace2.accept(0, Collections.singletonList(changeSet1), null, null);
        fileData1.setContent("a\nb\nc\nd");
        fileData2.setContent("a\nb\nc\nd");
        // This change set, made in the parent, edits a.txt and b.txt. The child accepts it later,
        // after moving b.txt's folder to the other component.
        IChangeSetHandle remoteChangeSet = ResourceTestUtils.modifyRemoteFiles(workspace2, component1, null, pathToFileItems, new VersionableData[] { fileData1, fileData2 });
        IFolderHandle folderToMove = (IFolderHandle) folderC2.getItem(pathToFileItems);
        IComponent component2 = ResourceTestUtils.createComponent(repo, workspace1, "c2", null, new HashMap<>());
        IOperationFactory factory = IOperationFactory.instance;
        IMoveFoldersOperation moveOp = factory.getMoveFoldersOperation(getAllowUncheckedInChangesMDH());
        // folderC2 moves from component1 to the root folder of component2 within workspace1, with
        // an empty comment. Its b.txt then belongs to component2 in this workspace.
        moveOp.addMoveAcrossComponentRequest(workspace1, component1, new IFolderHandle[] { folderToMove }, component2, new IFolderHandle[] { component2.getRootFolder() }, "", null);
        moveOp.run(null);
        fileData2.setContent("a\ne\nb\nc");
        ResourceTestUtils.modifyRemoteFiles(workspace1, component2, null, pathToFileItems, new VersionableData[] { fileData2 });
        // Accepting the parent's edits after the move produces one conflict, because b.txt was
        // modified there while it left component1 here.
        IUpdateReport acceptResult = workspace1.accept(0, Collections.singletonList(remoteChangeSet), null, null);
        assertEquals(1, acceptResult.conflicts().size());
        // A freshly generated UUID string is passed to getAnchor, and both components are loaded
        // under the returned location before the workspace is activated and refreshed on the
        // client.
        ILocation anchor = ResourceTestUtils.getAnchor(true, UUID.generate().getUuidValue());
        ResourceTestUtils.checkoutToLocal(workspace1, component1, anchor);
        ResourceTestUtils.checkoutToLocal(workspace1, component2, anchor);
        RestTestUtils.activateAndRefresh(client, workspace1, anchor);
        Collection<ConflictSyncDTO> conflicts = getConflicts(workspace1);
        List<ConflictSyncDTO> toPatch = new ArrayList<ConflictSyncDTO>();
        // collect the conflicts to patch
        {
            // Only "modify_delete" conflicts are counted, and exactly one is expected.
            for (ConflictSyncDTO conflict : conflicts) {
                if (conflict.getConflictType().equals("modify_delete")) {
                    toPatch.add(conflict);
                }
            }
        }
        assertEquals(1, toPatch.size());
        ParmsCreateCurrentPatch createCurrentPatch = new ParmsCreateCurrentPatch();
        createCurrentPatch.workspace = new ParmsWorkspace();
        createCurrentPatch.workspace.repositoryUrl = repo.getRepositoryURI();
        createCurrentPatch.workspace.workspaceItemId = workspace1.getResolvedWorkspace().getItemId().getUuidValue();
        // The patch targets component2, where b.txt now lives, while each conflict entry names
        // component1, where the conflict was raised.
        createCurrentPatch.componentItemId = component2.getItemId().getUuidValue();
        createCurrentPatch.conflicts = new ParmsConflictsToResolve[conflicts.size()];
        int i = 0;
        for (ConflictSyncDTO conflict : conflicts) {
            ParmsConflictsToResolve conflictToResolve = new ParmsConflictsToResolve();
            // Every conflict returned by getConflicts is copied into the request along with its
            // versionable id, kind and conflict type.
            conflictToResolve.componentItemId = component1.getItemId().getUuidValue();
            conflictToResolve.versionableItemId = conflict.getVersionableItemId();
            conflictToResolve.kind = conflict.getKind();
            conflictToResolve.conflictType = conflict.getConflictType();
            createCurrentPatch.conflicts[i++] = conflictToResolve;
        }
        UpdateCurrentPatchResultDTO patchResult = client.postCreateCurrentPatch(createCurrentPatch, null);
        CurrentPatchDTO currentPatch = patchResult.getCurrentPatch();
        assertNotNull(currentPatch);
        assertEquals(1, currentPatch.getChanges().size());
        // A patch created from conflicts reports the source type "patch" instead of a change set.
        assertEquals("patch", currentPatch.getSource().getSourceType());
        for (Object o : currentPatch.getChanges()) {
            VersionableChangeDTO vc = (VersionableChangeDTO) o;
            assertEquals(1, vc.getChangeDetails().size());
            assertTrue(vc.getChangeDetails().get(0) instanceof ContentChangeDetailDTO);
            assertTrue(vc.isResolved());
            assertTrue(vc.getChangeDetails().get(0).isResolved());
            assertNotNull(vc.getName());
            assertNotNull(vc.getParentPathHint());
            assertEquals("conflict", vc.getKind());
            assertEquals("mod", vc.getChangeType());
        }
    }

    /**
     * Collects every conflict from every unresolved folder of every component of the workspace ws
     * in the join sync view. It fails the test when no workspace entry matches, and otherwise
     * returns a list that may be empty.
     */
    private Collection<ConflictSyncDTO> getConflicts(IWorkspaceConnection ws) throws TeamRepositoryException {
        Collection<ConflictSyncDTO> result = null;
        SyncViewDTO syncView = client.getJoinSyncView(null);
        for (WorkspaceSyncDTO workspaceView : syncView.getWorkspaces()) {
            if (workspaceView.getWorkspaceItemId().equals(ws.getResolvedWorkspace().getItemId().getUuidValue())) {
                result = new ArrayList<ConflictSyncDTO>();
                for (ComponentSyncDTO componentView : workspaceView.getComponents()) {
                    for (UnresolvedFolderSyncDTO folderView : componentView.getUnresolved()) {
                        result.addAll(folderView.getConflicts());
                    }
                }
            }
        }
        // result stays null only if no workspace id matched. In that case the test fails here, so
        // callers never receive null.
        if (result == null) {
            fail("Could not find sync view for ws");
        }
        return result;
    }

    /**
     * Extends the autoresolve case with a delete and an add. The parent's change set deletes
     * c.txt, edits a.txt and b.txt, and adds d.txt, while the child moves folderC2 to component2
     * and edits b.txt. Accepting gives two conflicts of type modify_delete or add_delete. The
     * created patch holds b.txt as a resolved "conflict" modification and d.txt as a resolved
     * "autoresolve" addition with no details; any other entry fails the test.
     */
    public void testCreateCurrentPatchWithAddAndDelete() throws FileSystemException, TeamRepositoryException, IOException {
        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspaces(repo, null, getProjectName(), new String[0]);
        IWorkspaceConnection workspace1 = (IWorkspaceConnection) pathToFileItems.get("childWorkspaceConnection");
        IWorkspaceConnection workspace2 = (IWorkspaceConnection) pathToFileItems.get("workspaceConnection");
        IComponentHandle component1 = (IComponentHandle) pathToFileItems.get("component");
        String foldersString = "folderC1";
        FolderData folderC1 = new FolderData(foldersString);
        FolderData src1 = new FolderData(folderC1, "src1");
        FileData fileData1 = new FileData(src1, "a.txt", "a\nb\nc", "us-ascii", FileLineDelimiter.LINE_DELIMITER_LF, "text/plain", false);
        foldersString = "folderC2";
        FolderData folderC2 = new FolderData(foldersString);
        FolderData src2 = new FolderData(folderC2, "src2");
        FileData fileData2 = new FileData(src2, "b.txt", "a\nb\nc", "us-ascii", FileLineDelimiter.LINE_DELIMITER_LF, "text/plain", false);
        FileData fileData3 = new FileData(src2, "c.txt", "a\nb\nc", "us-ascii", FileLineDelimiter.LINE_DELIMITER_LF, "text/plain", false);
        VersionableData[] hierarchy = new VersionableData[] { folderC1, src1, fileData1, folderC2, src2, fileData2, fileData3 };
        IChangeSetHandle changeSet1 = ResourceTestUtils.buildRemoteFiles(workspace1, component1, null, pathToFileItems, hierarchy);
        workspace2.accept(0, Collections.singletonList(changeSet1), null, null);
        fileData1.setContent("a\nb\nc\nd");
        fileData2.setContent("a\nb\nc\nd");
        // One open change set collects the delete, the edits and the addition, and is closed
        // before the child accepts it.
        IChangeSetHandle remoteChangeSet = workspace2.createChangeSet(component1, null);
        ResourceTestUtils.deleteRemoteFiles(workspace2, component1, remoteChangeSet, pathToFileItems, new String[] { fileData3.path });
        ResourceTestUtils.modifyRemoteFiles(workspace2, component1, remoteChangeSet, pathToFileItems, new VersionableData[] { fileData1, fileData2 });
        FileData fileData4 = new FileData(src2, "d.txt", "a\nb\nc", "us-ascii", FileLineDelimiter.LINE_DELIMITER_LF, "text/plain", false);
        ResourceTestUtils.buildRemoteFiles(workspace2, component1, remoteChangeSet, pathToFileItems, new VersionableData[] { fileData4 });
        workspace2.closeChangeSets(Collections.singletonList(remoteChangeSet), null);
        IFolderHandle folderToMove = (IFolderHandle) folderC2.getItem(pathToFileItems);
        IComponent component2 = ResourceTestUtils.createComponent(repo, workspace1, "c2", null, new HashMap<>());
        IOperationFactory factory = IOperationFactory.instance;
        IMoveFoldersOperation moveOp = factory.getMoveFoldersOperation(getAllowUncheckedInChangesMDH());
        moveOp.addMoveAcrossComponentRequest(workspace1, component1, new IFolderHandle[] { folderToMove }, component2, new IFolderHandle[] { component2.getRootFolder() }, "", null);
        moveOp.run(null);
        fileData2.setContent("a\ne\nb\nc");
        ResourceTestUtils.modifyRemoteFiles(workspace1, component2, null, pathToFileItems, new VersionableData[] { fileData2 });
        IUpdateReport acceptResult = workspace1.accept(0, Collections.singletonList(remoteChangeSet), null, null);
        // Two conflicts are expected from the accept and again from the sync view.
        assertEquals(2, acceptResult.conflicts().size());
        ILocation anchor = ResourceTestUtils.getAnchor(true, UUID.generate().getUuidValue());
        ResourceTestUtils.checkoutToLocal(workspace1, component1, anchor);
        ResourceTestUtils.checkoutToLocal(workspace1, component2, anchor);
        RestTestUtils.activateAndRefresh(client, workspace1, anchor);
        Collection<ConflictSyncDTO> conflicts = getConflicts(workspace1);
        assertEquals(2, conflicts.size());
        List<ConflictSyncDTO> toPatch = new ArrayList<ConflictSyncDTO>();
        // collect the conflicts to patch
        {
            for (ConflictSyncDTO conflict : conflicts) {
                if (conflict.getConflictType().equals("modify_delete") || conflict.getConflictType().equals("add_delete")) {
                    toPatch.add(conflict);
                }
            }
        }
        assertEquals(2, toPatch.size());

        ParmsCreateCurrentPatch createCurrentPatch = new ParmsCreateCurrentPatch();
        createCurrentPatch.workspace = new ParmsWorkspace();
        createCurrentPatch.workspace.repositoryUrl = repo.getRepositoryURI();
        createCurrentPatch.workspace.workspaceItemId = workspace1.getResolvedWorkspace().getItemId().getUuidValue();
        createCurrentPatch.componentItemId = component2.getItemId().getUuidValue();
        createCurrentPatch.conflicts = new ParmsConflictsToResolve[conflicts.size()];
        int i = 0;
        for (ConflictSyncDTO conflict : conflicts) {
            ParmsConflictsToResolve conflictToResolve = new ParmsConflictsToResolve();
            conflictToResolve.componentItemId = component1.getItemId().getUuidValue();
            conflictToResolve.versionableItemId = conflict.getVersionableItemId();
            conflictToResolve.kind = conflict.getKind();
            conflictToResolve.conflictType = conflict.getConflictType();
            createCurrentPatch.conflicts[i++] = conflictToResolve;
        }
        UpdateCurrentPatchResultDTO patchResult = client.postCreateCurrentPatch(createCurrentPatch, null);
        CurrentPatchDTO currentPatch = patchResult.getCurrentPatch();
        assertNotNull(currentPatch);
        assertEquals(2, currentPatch.getChanges().size());
        for (Object o : currentPatch.getChanges()) {
            VersionableChangeDTO vc = (VersionableChangeDTO) o;
            // Entries are matched by file name. b.txt must be the conflict modification and d.txt
            // the autoresolved addition, and any other name makes fail() end the test.
            if (vc.getName().equals(fileData2.getName())) {
                assertEquals(1, vc.getChangeDetails().size());
                assertTrue(vc.getChangeDetails().get(0) instanceof ContentChangeDetailDTO);
                assertTrue(vc.isResolved());
                assertTrue(vc.getChangeDetails().get(0).isResolved());
                assertNotNull(vc.getName());
                assertNotNull(vc.getParentPathHint());
                assertEquals("conflict", vc.getKind());
                assertEquals("mod", vc.getChangeType());
            } else if (vc.getName().equals(fileData4.getName())) {
                assertEquals(0, vc.getChangeDetails().size());
                assertTrue(vc.isResolved());
                assertNotNull(vc.getName());
                assertNotNull(vc.getParentPathHint());
                assertEquals("autoresolve", vc.getKind());
                assertEquals("add", vc.getChangeType());
            } else {
                fail();
            }
        }
    }

    /**
     * Mirrors the previous test in the other direction. The child makes the delete, edit and add
     * locally in component1, while the parent moves folderC2 into its own new component c2 and
     * edits b.txt there. The child accepts the parent's baselines and change sets from a
     * comparison and then adds component2. Three conflicts result, two of which have type
     * delete_modify or delete_add, and the created patch holds the same two kinds of entries as
     * before.
     */
    public void testCreateCurrentPatchForIncomingXCMove() throws FileSystemException, TeamRepositoryException, IOException {
        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspaces(repo, null, getProjectName(), new String[0]);
        IWorkspaceConnection workspace1 = (IWorkspaceConnection) pathToFileItems.get("childWorkspaceConnection");
        IWorkspaceConnection workspace2 = (IWorkspaceConnection) pathToFileItems.get("workspaceConnection");
        IComponentHandle component1 = (IComponentHandle) pathToFileItems.get("component");
        String foldersString = "folderC1";
        FolderData folderC1 = new FolderData(foldersString);
        FolderData src1 = new FolderData(folderC1, "src1");
        FileData fileData1 = new FileData(src1, "a.txt", "a\nb\nc", "us-ascii", FileLineDelimiter.LINE_DELIMITER_LF, "text/plain", false);
        foldersString = "folderC2";
        FolderData folderC2 = new FolderData(foldersString);
        FolderData src2 = new FolderData(folderC2, "src2");
        FileData fileData2 = new FileData(src2, "b.txt", "a\nb\nc", "us-ascii", FileLineDelimiter.LINE_DELIMITER_LF, "text/plain", false);
        FileData fileData3 = new FileData(src2, "c.txt", "a\nb\nc", "us-ascii", FileLineDelimiter.LINE_DELIMITER_LF, "text/plain", false);
        VersionableData[] hierarchy = new VersionableData[] { folderC1, src1, fileData1, folderC2, src2, fileData2, fileData3 };
        IChangeSetHandle changeSet1 = ResourceTestUtils.buildRemoteFiles(workspace1, component1, null, pathToFileItems, hierarchy);
        workspace2.accept(0, Collections.singletonList(changeSet1), null, null);
        fileData2.setContent("a\nb\nc\nd");
        // The local change set in workspace1 collects the deletion of c.txt, the edit of b.txt and
        // the new d.txt, and is closed before the comparison.
        IChangeSetHandle localChangeSet = workspace1.createChangeSet(component1, null);
        ResourceTestUtils.deleteRemoteFiles(workspace1, component1, localChangeSet, pathToFileItems, new String[] { fileData3.path });
        ResourceTestUtils.modifyRemoteFiles(workspace1, component1, localChangeSet, pathToFileItems, new VersionableData[] { fileData2 });
        FileData fileData4 = new FileData(src2, "d.txt", "a\nb\nc", "us-ascii", FileLineDelimiter.LINE_DELIMITER_LF, "text/plain", false);
        ResourceTestUtils.buildRemoteFiles(workspace1, component1, localChangeSet, pathToFileItems, new VersionableData[] { fileData4 });
        workspace1.closeChangeSets(Collections.singletonList(localChangeSet), null);

        IFolderHandle folderToMove = (IFolderHandle) folderC2.getItem(pathToFileItems);
        // This time component2 is created in workspace2, and the folder moves there, so the
        // cross-component move arrives in workspace1 as incoming.
        IComponent component2 = ResourceTestUtils.createComponent(repo, workspace2, "c2", null, new HashMap<>());
        IOperationFactory factory = IOperationFactory.instance;
        IMoveFoldersOperation moveOp = factory.getMoveFoldersOperation(getAllowUncheckedInChangesMDH());
        moveOp.addMoveAcrossComponentRequest(workspace2, component1, new IFolderHandle[] { folderToMove }, component2, new IFolderHandle[] { component2.getRootFolder() }, "", null);
        moveOp.run(null);
        fileData2.setContent("a\ne\nb\nc");
        ResourceTestUtils.modifyRemoteFiles(workspace2, component2, null, pathToFileItems, new VersionableData[] { fileData2 });

        IChangeHistorySyncReport cr = workspace1.compareTo(workspace2, 1, Collections.emptyList(), null);

        // The accept takes the incoming baselines and change sets from the comparison report.
        // component2 is then added to workspace1 from workspace2, giving the three conflicts
        // asserted next.
        IUpdateReport acceptResult = workspace1.accept(0, workspace2, cr, cr.incomingBaselines(), cr.incomingChangeSets(), null);
        workspace1.applyComponentOperations(Collections.singletonList(workspace1.componentOpFactory().addComponent(component2, workspace2, false)), null);
        assertEquals(3, acceptResult.conflicts().size());

        ILocation anchor = ResourceTestUtils.getAnchor(true, UUID.generate().getUuidValue());
        // Only folderC1 of component1 and the moved folder of component2 are loaded, through the
        // single-item checkoutToLocal below, rather than whole components.
        checkoutToLocal(workspace1, component1, anchor, folderC1.getItem(pathToFileItems));
        checkoutToLocal(workspace1, component2, anchor, folderToMove);
        RestTestUtils.activateAndRefresh(client, workspace1, anchor);
        Collection<ConflictSyncDTO> conflicts = getConflicts(workspace1);
        assertEquals(3, conflicts.size());

        List<ConflictSyncDTO> toPatch = new ArrayList<ConflictSyncDTO>();
        // collect the conflicts to patch
        {
            for (ConflictSyncDTO conflict : conflicts) {
                // Conflict types are checked for null first, since this workspace's conflicts are
                // not all typed. The test expects two of the three conflicts to be delete_modify
                // or delete_add.
                if (conflict.getConflictType() != null && (conflict.getConflictType().equals("delete_modify") || conflict.getConflictType().equals("delete_add"))) {
                    toPatch.add(conflict);
                }
            }
        }
        assertEquals(2, toPatch.size());

        ParmsCreateCurrentPatch createCurrentPatch = new ParmsCreateCurrentPatch();
        createCurrentPatch.workspace = new ParmsWorkspace();
        createCurrentPatch.workspace.repositoryUrl = repo.getRepositoryURI();
        createCurrentPatch.workspace.workspaceItemId = workspace1.getResolvedWorkspace().getItemId().getUuidValue();
        createCurrentPatch.componentItemId = component2.getItemId().getUuidValue();
        createCurrentPatch.conflicts = new ParmsConflictsToResolve[conflicts.size()];
        int i = 0;
        for (ConflictSyncDTO conflict : conflicts) {
            ParmsConflictsToResolve conflictToResolve = new ParmsConflictsToResolve();
            conflictToResolve.componentItemId = component1.getItemId().getUuidValue();
            conflictToResolve.versionableItemId = conflict.getVersionableItemId();
            conflictToResolve.kind = conflict.getKind();
            conflictToResolve.conflictType = conflict.getConflictType();
            createCurrentPatch.conflicts[i++] = conflictToResolve;
        }
        UpdateCurrentPatchResultDTO patchResult = client.postCreateCurrentPatch(createCurrentPatch, null);
        CurrentPatchDTO currentPatch = patchResult.getCurrentPatch();
        assertNotNull(currentPatch);
        assertEquals(2, currentPatch.getChanges().size());
        for (Object o : currentPatch.getChanges()) {
            VersionableChangeDTO vc = (VersionableChangeDTO) o;
            if (vc.getName().equals(fileData2.getName())) {
                assertEquals(1, vc.getChangeDetails().size());
                assertTrue(vc.getChangeDetails().get(0) instanceof ContentChangeDetailDTO);
                assertTrue(vc.isResolved());
                assertTrue(vc.getChangeDetails().get(0).isResolved());
                assertNotNull(vc.getName());
                assertNotNull(vc.getParentPathHint());
                assertEquals("conflict", vc.getKind());
                assertEquals("mod", vc.getChangeType());
            } else if (vc.getName().equals(fileData4.getName())) {
                assertEquals(0, vc.getChangeDetails().size());
                assertTrue(vc.isResolved());
                assertNotNull(vc.getName());
                assertNotNull(vc.getParentPathHint());
                assertEquals("autoresolve", vc.getKind());
                assertEquals("add", vc.getChangeType());
            } else {
                fail();
            }
        }
    }

    // loads a single versionable of the component into the sandbox at the given root
    public static void checkoutToLocal(IWorkspaceConnection connection, IComponentHandle component, ILocation fileAreaRoot, IVersionableHandle toLoad) throws TeamRepositoryException, FileSystemException {
        // Loads one versionable of a component into the sandbox rooted at fileAreaRoot. The
        // sandbox is looked up through the sharing manager, and a load operation with the default
        // load dilemma handler requests just that item from the given workspace connection. The
        // load runs without a progress monitor.
        ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(fileAreaRoot, false);
        ILoadOperation loadOp = IOperationFactory.instance.getLoadOperation(LoadDilemmaHandler.getDefault());
        loadOp.requestLoad(sandbox, null, connection, component, Collections.singletonList(toLoad));
        loadOp.run(null);
    }

}
