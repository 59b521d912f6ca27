/*
 * Test helpers that build and inspect source-control state on a server: streams, workspaces,
 * components, files and folders, change sets, flows, baselines, snapshots and the history graph
 * behind them. Most methods wrap one IScmService or IScmImportService call with fixed defaults and
 * generated unique names, so a test can set up a scenario in a few lines. Many helpers need an
 * order of calls: create a change set, commit into it, then close it. The state-map and history
 * helpers walk folder trees or chains of graph nodes to read what the server stored. The graph
 * helpers run inside a transaction that the test case provides.
 */
package com.ibm.team.scm.service.tests.setup;

import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedByteArrayInputStream;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IVersionedContent;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IItemUpdateReport;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.BaselineHandle;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentEntryHandle;
import com.ibm.team.scm.common.internal.Configuration;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.FlowEntry;
import com.ibm.team.scm.common.internal.IScmHistoryValidationService;
import com.ibm.team.scm.common.internal.IScmImportService;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.RemoteDescriptor;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.VersionedContent;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.ComponentInfo;
import com.ibm.team.scm.common.internal.dto.ComponentOperationDescriptor;
import com.ibm.team.scm.common.internal.dto.ConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.FolderEntryReport;
import com.ibm.team.scm.common.internal.dto.ICommitParameter;
import com.ibm.team.scm.common.internal.dto.PredecessorInfo;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import com.ibm.team.scm.common.internal.query.BaseBaselineSetQueryModel;
import com.ibm.team.scm.common.internal.query.BaseComponentEntryQueryModel;
import com.ibm.team.scm.common.internal.query.BaseConfigurationQueryModel;
import com.ibm.team.scm.common.internal.query.BaseWorkspaceQueryModel;
import com.ibm.team.scm.service.IScmItemService;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.scm.service.internal.LatestStateForAllItemsInResult;
import com.ibm.team.scm.service.internal.ScmTransactionContext;
import com.ibm.team.scm.service.internal.db.metadata.graph.HistoryGraphNode;
import com.ibm.team.scm.service.internal.db.metadata.historic.HistoricEntry;
import com.ibm.team.scm.service.internal.rest.RestServiceUtil;
import com.ibm.team.scm.service.internal.utils.ComponentUtils;
import com.ibm.team.scm.service.internal.utils.HistoryGraphUtil;
import com.ibm.team.scm.service.internal.utils.Merger;
import com.ibm.team.scm.tests.common.ISCMFichier;
import com.ibm.team.scm.tests.common.ISCMFichierHandle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * A utility class for injecting higher level state for tests
 */
@SuppressWarnings("nls")
public class SCMHelper {

	/**
	 * Remote repository URI that createEmptyWorkspaceWithFakeRemoteFlow writes into its remote
	 * descriptor, together with EXAMPLE_REPO_ROOT.
	 */
	public static final String EXAMPLE_REPO_URI = "https://example.com:12345/ccm";
	/**
	 * Repository root identifier paired with EXAMPLE_REPO_URI in the remote descriptor built by
	 * createEmptyWorkspaceWithFakeRemoteFlow.
	 */
	public static final UUID EXAMPLE_REPO_ROOT = UUID.valueOf("_xNtUkM2PEd-npfBjggzZzQ");
	/**
	 * Zero-length array with no contents to change, so one instance serves every createSnapshot
	 * call as its component list.
	 */
	public static final IComponentHandle[] EMPTY_COMPONENT_ARRAY = new IComponentHandle[0];

	/**
	 * Always null, so each service call that passes it behaves as if it passed a literal null
	 * monitor. In assertCancelled a local variable of the same name hides this field.
	 */
	private static final IRepositoryProgressMonitor monitor = null;
	/**
	 * Always null, and passed wherever a service call takes synchronization times, which is the
	 * same as passing null.
	 */
	private static final ISynchronizationTimes[] syncTimes = null;

	/**
	 * Gather a map of the version ids selected for each item reachable from the workspace root folder for
	 * the given component.
	 * 
	 * @param scm
	 * @param ws
	 * @param ch
	 * @return map of selected states for each item
	 * @throws TeamRepositoryException
	 */
	@SuppressWarnings("boxing")
	public static Map<UUID, UUID> getStateSelections(IScmService scm, IWorkspaceHandle ws, IComponentHandle ch) throws TeamRepositoryException {
		// Keyed by item id with the selected state id as value, and filled in place by the private
		// recursive overload.
		Map<UUID, UUID> result = new HashMap<UUID, UUID>();
		// Resolves the root folder of the configuration formed by this workspace and component,
		// which is where the walk starts.
		IFolderHandle fh = scm.configurationRootFolderHandle(ServiceConfigurationProvider.FACTORY.create(ws, ch), null, null);
		// The walk starts from a one-element array holding the root. The overload fetches the
		// folders it is given, so the root's own state lands in the map as well.
		getStateSelections(scm, ws, ch, new IFolderHandle[] { fh }, result);
		return result;
	}

	/**
	 * Callback for assertCancelled. It receives the already-cancelled monitor and must pass it to
	 * the operation under test.
	 */
	public interface IServerRunnableWithProgress {
		void run(IRepositoryProgressMonitor monitor) throws TeamRepositoryException;
	}

	public static void assertCancelled(IScmService scmService, IServerRunnableWithProgress runnable) {
		try {
			// A fresh monitor item is used here instead of the null field, because the check needs
			// a monitor that carries a cancel flag.
			IRepositoryProgressMonitor monitor = (IRepositoryProgressMonitor) IRepositoryProgressMonitor.RepositoryMonitorFactory.ITEM_TYPE.createItem();
			// The flag is set before saveProgress, so the monitor saved with the service already
			// reads as cancelled when the runnable gets it.
			monitor.setCancelled(true);
			scmService.saveProgress(monitor);
			runnable.run(monitor);
			// fail() throws an assertion error, which is not a TeamRepositoryException. The catch
			// below lets it through, so a runnable that returns normally fails the test.
			junit.framework.Assert.fail();
		}
		catch (TeamRepositoryException e) {
			// A TeamRepositoryException with any other cause fails here. Runtime exceptions from
			// the runnable are not caught and propagate to the test.
			Assert.assertTrue(e.getCause() instanceof OperationCanceledException);
		}
	}

	/**
	 * Handles one level of the folder tree per call, breadth first. It fetches the given folders
	 * and their direct children, records each one's state, then recurses once with every child
	 * folder found at this level.
	 */
	private static void getStateSelections(IScmService scm, IWorkspaceHandle ws, IComponentHandle ch, IFolderHandle[] folderHandles, Map<UUID, UUID> result)
			throws TeamRepositoryException {
		// The list starts with the folders of this level and then gains their children. A child
		// folder is fetched here as a child and again on the next call as a parent, and the second
		// put replaces the entry under the same item id.
		List<IVersionableHandle> toFetch = new ArrayList<IVersionableHandle>(Arrays.asList(folderHandles));
		ServiceConfigurationProvider cprovider = ServiceConfigurationProvider.FACTORY.create(ws, ch);
		// One FolderEntryReport per folder in folderHandles. Each report's map goes from entry
		// name to the child handle.
		FolderEntryReport[] entries = scm.configurationChildEntriesMultiple(cprovider, folderHandles, null, null);
		List<IFolderHandle> recurse = new ArrayList<IFolderHandle>();
		for (int i = 0; i < entries.length; i++) {
			Map<String, IVersionableHandle> map = entries[i].getEntries();
			toFetch.addAll(map.values());
			for (IVersionableHandle h : map.values()) {
				// Only folders are queued for the next level, because files have no entries to
				// list.
				if (h.getItemType().equals(IFolder.ITEM_TYPE)) {
					recurse.add((IFolderHandle) h);
				}
			}
		}
		// Counts down the handles not yet fetched. The loop ends when it reaches zero, and an
		// empty list makes no fetch call.
		int left = toFetch.size();
		List<IVersionable> fetched = new ArrayList<IVersionable>(toFetch.size());
		for (int i = 0; left > 0; i++) {
			// Pages of 2048 handles. Example: 5000 handles give slices 0–2047 and 2048–4095, then
			// 4096–4999 with size min(2048, 904) = 904, after which left is 0.
			int from = i * 2048;
			int size = Math.min(2048, left);
			// The subList view is copied into an array of exactly size elements.
			// configurationFetch receives only this page and returns full items in page order.
			List<? extends IVersionable> pagedResult = Arrays.asList(scm.configurationFetch(cprovider,
					toFetch.subList(from, from + size).toArray(new IVersionableHandle[size]), IScmItemService.COMPLETE, null, null));
			fetched.addAll(pagedResult);
			left -= size;
		}
		for (IVersionable f : fetched) {
			// Map of item id to state id. When an item is fetched twice, the later put wins.
			result.put(f.getItemId(), f.getStateId());
		}
		// Recursion stops at the first level with no subfolders, so the call depth equals the
		// depth of the folder tree.
		if (!recurse.isEmpty()) {
			getStateSelections(scm, ws, ch, recurse.toArray(new IFolderHandle[recurse.size()]), result);
		}
	}

	/**
	 * Add a folder under the given parent directory
	 */
	public static IFolderHandle addFolder(IScmService scm, IWorkspaceHandle ws, IChangeSetHandle cs, IFolderHandle parent, String name)
			throws TeamRepositoryException {
		// A new, unsaved folder item. Its item id is fixed at creation, which lets the method
		// build the returned handle without reading the commit report.
		IFolder f = (IFolder) IFolder.ITEM_TYPE.createItem();
		f.setName(name);
		f.setParent(parent);
		ICommitParameter parm = ICommitParameter.FACTORY.create(cs);
		parm.addItemToSave(f);
		// A single commit parameter bound to the given change set, committed into the workspace in
		// one batchCommit call.
		scm.batchCommit(ws, new ICommitParameter[] { parm }, IScmService.DELTA_PER_INVOCATION, null, null);
		// The handle is built from the new folder's item id alone, using the item type of the
		// object just saved.
		return (IFolderHandle) f.getItemType().createItemHandle(f.getItemId(), null);
	}

	/**
	 * Create a new empty change set
	 */
	public static IChangeSet createChangeSet(IScmService scm, IWorkspaceHandle ws, IComponentHandle comp, String comment) throws TeamRepositoryException {
		// The service wraps the new change set in a result, and getItem() unwraps it. The comment
		// text is passed straight through.
		return (IChangeSet) scm.createChangeSet(ws, comp, comment, false, null, null, null).getItem();
	}

	/**
	 * Create a new empty change set
	 */
	public static IChangeSet createChangeSet(IScmService scm, IWorkspaceHandle ws, IComponentHandle comp) throws TeamRepositoryException {
		// Same as the overload above, with an empty comment.
		return createChangeSet(scm, ws, comp, "");
	}

	/**
	 * Add a file with random content under the given parent directory
	 */
	@SuppressWarnings("boxing")
	public static ISCMFichierHandle addFile(IScmService scm, IWorkspaceHandle wsh, IChangeSetHandle cs, IFolderHandle parent, String name,
			IServerSideVersionedContentService contentService) throws TeamRepositoryException, IOException {
		// The content is attached before name and parent are set. Whatever content the fresh item
		// already holds is passed as predecessor, and when that is null no predecessor hash is
		// stored.
		ISCMFichier f = (ISCMFichier) ISCMFichier.ITEM_TYPE.createItem();
		f.setContent(createRandomContent(contentService, f.getContent()));
		// The file timestamp is the local time at the moment of the call.
		f.setFileTimestamp(new Date());
		f.setName(name);
		f.setParent(parent);
		ICommitParameter parm = ICommitParameter.FACTORY.create(cs);
		parm.addItemToSave(f);
		WorkspaceUpdateReportResult result = scm.batchCommit(wsh, new ICommitParameter[] { parm }, IScmService.DELTA_PER_INVOCATION,
				null, null);
		// Only one item was saved, so the first entry in the update report belongs to it. Its new
		// current state is returned as a file handle.
		return (ISCMFichierHandle) ((IItemUpdateReport) result.getReport().updates().iterator().next()).getNewCurrentState();
	}

	public static IVersionedContent createRandomContent(IServerSideVersionedContentService contentService, IVersionedContent predecessor)
			throws TeamRepositoryException, IOException {
		// The bytes are the text form of a fresh UUID, so each call stores different content with
		// a different hash.
		byte[] bytes = UUID.generate().toString().getBytes();
		// The hash is computed by reading one stream over the bytes. A second stream over the same
		// array is made for storing, because this one has been read to the end.
		ContentHash contentHashCode = ContentHash.valueOf(new UnsynchronizedByteArrayInputStream(bytes));
		ByteArrayInputStream inStream = new ByteArrayInputStream(bytes);
		// The content is stored with its hash, its length in bytes and, when a predecessor exists,
		// the predecessor's hash.
		contentService.storeContentNoProperties(contentHashCode, bytes.length, predecessor == null ? null : predecessor.getHash(), inStream);
		// The returned descriptor repeats the hash and size just stored, so an item that carries
		// it points at that stored content. The predecessor hint is null when no predecessor was
		// given.
		VersionedContent vc = ScmFactory.eINSTANCE.createVersionedContent();
		vc.setHash(contentHashCode);
		vc.setPredecessorHint(predecessor == null ? null : predecessor.getHash());
		vc.setSize(bytes.length);
		return vc;
	}

	/**
	 * Close change sets
	 */
	public static void closeChangeSets(IScmService scm, IWorkspaceHandle wh, List<? extends IChangeSetHandle> cs) throws TeamRepositoryException {
		// The list is copied into an array for the service call. The varargs overload further down
		// does the same with an array directly.
		scm.closeChangeSets(wh, cs.toArray(new IChangeSetHandle[cs.size()]), true, null, null, null);
	}

	/**
	 * Create a new stream with a unique name
	 */
	public static IWorkspace createStream(IScmService scm, IProcessAreaHandle processArea) throws TeamRepositoryException {
		return createStream(scm, processArea, uniqueName());
	}

	/**
	 * Uses a fresh UUID's text value, so names, descriptions and comments made by the helpers do
	 * not collide between calls or test runs.
	 */
	private static String uniqueName() {
		return UUID.generate().getUuidValue();
	}

	/**
	 * Create a new component with a unique name
	 */
	public static IComponent createComponent(IScmService scm, IAuditableHandle ownerHandle) throws TeamRepositoryException {
		return createComponent(scm, ownerHandle, uniqueName());
	}

	/**
	 * Create an empty workspace
	 */
	public static IWorkspace createEmptyWorkspace(IScmService scm, IContributorHandle contributor, String name) throws TeamRepositoryException {
		// The caller's name is passed first and a generated unique value second.
		return scm.createWorkspace(contributor, name, uniqueName(), null, null, null, null, null, null).getWorkspace();
	}

	/**
	 * Create an empty workspace
	 */
	public static IWorkspace createEmptyWorkspace(IScmService scm, IContributorHandle contributor) throws TeamRepositoryException {
		return createEmptyWorkspace(scm, contributor, uniqueName());
	}

	/**
	 * Create an empty workspace with a newly constructed remote flow
	 */
	public static IWorkspace createEmptyWorkspaceWithFakeRemoteFlow(IScmService scm, IContributorHandle contributor) throws TeamRepositoryException {
		// A handle to a workspace id that is never created. Only its id ends up in the remote flow
		// of the new workspace.
		IWorkspaceHandle fakeRemoteWorkspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.generate(), null);
		// The descriptor carries the fixed example URI and root, so tests see a flow that points
		// at another repository.
		RemoteRepoDescriptor fakeRemoteRepoDescriptor = ScmDtoFactory.eINSTANCE.createRemoteRepoDescriptor();
		fakeRemoteRepoDescriptor.setRepoURI(EXAMPLE_REPO_URI);
		fakeRemoteRepoDescriptor.setRepoRoot(EXAMPLE_REPO_ROOT);
		// Both name-like arguments get separate unique values, and the fake handle and descriptor
		// fill the two positions after them.
		return scm.createWorkspace(contributor, uniqueName(), uniqueName(), fakeRemoteWorkspaceHandle, fakeRemoteRepoDescriptor, null, null, null, null).getWorkspace();
	}

	/**
	 * Add a component into the given stream with no accept capability or seed
	 */
	public static void addComponent(IScmService scm, IWorkspaceHandle ws, IComponentHandle comp) throws TeamRepositoryException {
		// Uses the overload of addComponent without a seed. The trailing false is passed both to
		// the descriptor and to updateComponents.
		scm.updateComponents(ws, null, IComponentOpDescriptor.FACTORY.array(IComponentOpDescriptor.FACTORY.addComponent(comp, false)), false, null, null,
				null);
	}

	/**
	 * Add a component into the given stream with no accept capability and the given seed
	 */
	public static void addComponent(IScmService scm, IWorkspaceHandle ws, IComponentHandle comp, IContextHandle seed) throws TeamRepositoryException {
		// Same as above, but the component is added with the given seed context.
		scm.updateComponents(ws, null, IComponentOpDescriptor.FACTORY.array(IComponentOpDescriptor.FACTORY.addComponent(comp, seed, false)), false, null,
				syncTimes, monitor);
	}

	/**
	 * Add a bidi flow from ws to target, with repository root and URI being null.
	 *
	 * @param scm
	 * @param ws
	 * @param target
	 * @return the updated WorkspaceHandle
	 * @throws TeamRepositoryException
	 */
	public static IWorkspace addBidirectionalFlow(IScmService scm, IWorkspaceHandle ws, IWorkspaceHandle target) throws TeamRepositoryException {
		// Delegates with null URI and root, so createFlowEntry attaches no remote descriptor.
		return addBidirectionalFlow(scm, ws, target, null, null);
	}

	/**
	 * Add a bidi flow from ws to target.
	 *
	 * @param scm
	 * @param ws
	 * @param target
	 * @param repoURI
	 * @param repoRoot
	 * @return the updated WorkspaceHandle
	 * @throws TeamRepositoryException
	 */
	public static IWorkspace addBidirectionalFlow(IScmService scm, IWorkspaceHandle ws, IWorkspaceHandle target, String repoURI, UUID repoRoot)
			throws TeamRepositoryException {
		// The same target is passed as both accept and deliver target, which adds two flow
		// entries, and no current flow is set.
		return addFlow(scm, ws, target, target, null, repoURI, repoRoot);
	}

	/**
	 * Add a deliver flow from ws to target.
	 *
	 * @param scm
	 * @param ws
	 * @param target
	 * @return the updated WorkspaceHandle
	 * @throws TeamRepositoryException
	 */
	public static IWorkspace addDeliverFlow(IScmService scm, IWorkspaceHandle ws, IWorkspaceHandle target) throws TeamRepositoryException {
		// Delegates with null URI and root, so the deliver flow has no remote descriptor.
		return addDeliverFlow(scm, ws, target, null, null);
	}

	/**
	 * Add a deliver flow from ws to target.
	 *
	 * @param scm
	 * @param ws
	 * @param target
	 * @param repoURI
	 * @param repoRoot
	 * @return the updated WorkspaceHandle
	 * @throws TeamRepositoryException
	 */
	public static IWorkspace addDeliverFlow(IScmService scm, IWorkspaceHandle ws, IWorkspaceHandle target, String repoURI, UUID repoRoot)
			throws TeamRepositoryException {
		// Only the deliver target is set. Existing flows are kept and the current flows stay as
		// they are.
		return addFlow(scm, ws, null, target, null, repoURI, repoRoot);
	}

	/**
	 * Set the current flow to target
	 *
	 * @param scm
	 * @param ws
	 * @param target
	 * @return the updated context handle
	 * @throws TeamRepositoryException
	 */
	public static IWorkspace setCurrentFlow(IScmService scm, IWorkspaceHandle ws, IWorkspaceHandle target) throws TeamRepositoryException {
		// Only the current target is set. No flow entries are added, and repository URI and root
		// are not used.
		return addFlow(scm, ws, null, null, target, null, null);
	}

	/**
	 * Add a flow to the given stream handle
	 *
	 * @param scm
	 * @param ws
	 * @param acceptFlowTarget
	 *            flow target for accept
	 * @param deliverFlowTarget
	 *            flow target for deliver
	 * @param currentFlowTarget
	 *            flow target for current
	 * @param repoURI
	 *            (optional) URI of the remote repository
	 * @param repoRoot
	 *            (optional) root of the remote repository
	 * @return the updated context handle
	 * @throws TeamRepositoryException
	 */
	public static IWorkspace addFlow(IScmService scm, IWorkspaceHandle ws, IWorkspaceHandle acceptFlowTarget, IWorkspaceHandle deliverFlowTarget,
			IWorkspaceHandle currentFlowTarget, String repoURI, UUID repoRoot) throws TeamRepositoryException {
		// Reads the workspace's present flows first, because setWorkspaceFlows takes the complete
		// lists. Without this step the existing flows would be lost.
		WorkspaceRefreshResult result = refreshWorkspace(scm, ws);
		Workspace w = (Workspace) result.getWorkspace();
		// Both lists are sized to the existing flow count, which is only an initial capacity.
		List<FlowEntry> acceptFlows = new ArrayList<FlowEntry>(w.getFlows().size());
		List<FlowEntry> deliverFlows = new ArrayList<FlowEntry>(w.getFlows().size());
		for (FlowEntry fe : w.getFlows()) {
			// flag 1 marks accept flows, flag 2 deliver flows
			if ((fe.getFlags() & 1) != 0) {
				// An entry with flags 3 goes only to the accept list, because the deliver test
				// sits in the else branch. An entry with neither bit set is left out of both
				// lists. EcoreUtil.copy makes detached copies, so the refreshed workspace object
				// is left unchanged.
				acceptFlows.add(EcoreUtil.copy(fe));
			} else {
				if ((fe.getFlags() & 2) != 0) {
					deliverFlows.add(EcoreUtil.copy(fe));
				}
			}
		}
		// A copy, so the setters below do not change the refreshed workspace's own CurrentFlows
		// object.
		CurrentFlows currentFlow = EcoreUtil.copy(w.getCurrentFlows());
		if (acceptFlowTarget != null) {
			acceptFlows.add(createFlowEntry(acceptFlowTarget, 1, repoURI, repoRoot));
		}
		if (deliverFlowTarget != null) {
			deliverFlows.add(createFlowEntry(deliverFlowTarget, 2, repoURI, repoRoot));
		}
		if (currentFlowTarget != null) {
			// One target becomes both the current accept flow and the current deliver flow, stored
			// by item id.
			currentFlow.setCurrentAcceptFlow(currentFlowTarget.getItemId());
			currentFlow.setCurrentDeliverFlow(currentFlowTarget.getItemId());
		}
		// Sends both lists and the current flows in a single call, with empty arrays for the
		// component handles and component current flows, and returns the updated workspace.
		return scm.setWorkspaceFlows(ws, acceptFlows.toArray(new FlowEntry[acceptFlows.size()]), deliverFlows.toArray(new FlowEntry[deliverFlows.size()]),
				currentFlow, new IComponentHandle[0], new CurrentFlows[0], null, null);
	}

	/**
	 * Builds one flow entry. The flags are 1 for accept and 2 for deliver, matching the bits
	 * tested in addFlow.
	 */
	private static FlowEntry createFlowEntry(IWorkspaceHandle target, int flags, String repoURI, UUID repoRoot) {
		FlowEntry result = ScmFactory.eINSTANCE.createFlowEntry();
		result.setTargetWorkspace(target);
		result.setFlags(flags);
		// A remote descriptor is attached only when a URI is given. repoRoot can then still be
		// null, which is the case in the two-argument flow helpers.
		if (repoURI != null) {
			RemoteDescriptor descriptor = ScmFactory.eINSTANCE.createRemoteDescriptor();
			descriptor.setRepoURI(repoURI);
			descriptor.setRepoRoot(repoRoot);
			result.setRemoteDescriptor(descriptor);
		}
		return result;
	}

	/**
	 * Refresh the specified workspace
	 *
	 * @param scm
	 * @param ws
	 * @return the result of the refresh
	 * @throws TeamRepositoryException
	 */
	public static WorkspaceRefreshResult refreshWorkspace(IScmService scm, IWorkspaceHandle ws) throws TeamRepositoryException {
		// The service refreshes an array of workspaces. This helper sends a one-element array and
		// returns the result at index 0.
		WorkspaceRefreshParameter[] parameterArray = new WorkspaceRefreshParameter[1];
		parameterArray[0] = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshParameter();
		parameterArray[0].setWorkspace(ws);
		return scm.refreshWorkspaces(parameterArray, null)[0];
	}

	/**
	 * Deliver change sets
	 * 
	 * @throws TeamRepositoryException
	 */
	public static void deliverChangeSets(IWorkspaceHandle ws, IWorkspaceHandle stream, IScmService scm, IChangeSetHandle... changeSetHandles)
			throws TeamRepositoryException {
		// Delivers only change sets, with an empty baseline array. The changeSetHandles varargs
		// may be empty.
		scm.deliverCombined(ws, null, stream, new IBaselineHandle[0], changeSetHandles, null, null, null, null);
	}

	/**
	 * Create a copy of the given stream
	 */
	public static IWorkspaceHandle cloneWorkspace(IScmService scm, IAuditableHandle owner, IWorkspaceHandle ws) throws TeamRepositoryException {
		// The copy gets two fresh unique values as name and description, and the new workspace is
		// returned as a handle.
		return scm.copyWorkspace(owner, ws, null, uniqueName(), uniqueName(), null, null).getWorkspace();
	}

	/**
	 * Rename an item selected in this workspace. Do only the bare minimum to create the change set that does this.
	 */
	public static IChangeSetHandle renameItem(IScmService scm, IWorkspaceHandle ws, IComponent comp, IVersionableHandle v) throws TeamRepositoryException {
		// Creates the change set, renames the item to a unique name without moving it, and closes
		// the change set, so the returned change set is complete.
		IChangeSetHandle c = (IChangeSetHandle) scm.createChangeSet(ws, comp, "", false, null, null, null).getItem();
		renameItem(scm, ws, comp, v, c, null, uniqueName());
		closeChangeSets(scm, ws, Collections.singletonList(c));
		return c;
	}

	/**
	 * 
	 * @param scm
	 * @param ws
	 * @param comp
	 * @param v
	 * @param cs
	 * @param newParent
	 *            new parent for the item or null
	 * @param newName
	 *            new name for the item or null
	 * @throws TeamRepositoryException
	 */
	public static void renameItem(IScmService scm, IWorkspaceHandle ws, IComponent comp, IVersionableHandle v, IChangeSetHandle cs, IFolderHandle newParent,
			String newName) throws TeamRepositoryException {
		// At least one change is required, and the check runs before any fetch or commit.
		if (newParent == null && newName == null) {
			throw new IllegalArgumentException("at least one of newParent and newName must not be null");
		}
		// Edits a working copy of the state selected in this workspace and component, so the
		// fetched item itself is left unchanged.
		IVersionable wcopy = (IVersionable) fetchVersionable(scm, ws, comp, v).getWorkingCopy();
		if (newParent != null) {
			wcopy.setParent(newParent);
		}
		if (newName != null) {
			wcopy.setName(newName);
		}
		ICommitParameter parm = ICommitParameter.FACTORY.create(cs);
		parm.addItemToSave(wcopy);
		// Commits with null in the position where addFolder passes DELTA_PER_INVOCATION.
		scm.batchCommit(ws, new ICommitParameter[] { parm }, null, null, null);
	}

	public static IVersionable fetchVersionable(IScmService scm, IWorkspaceHandle ws, IComponent comp, IVersionableHandle v) throws TeamRepositoryException {
		ServiceConfigurationProvider configProvider = ServiceConfigurationProvider.FACTORY.create(ws, comp);
		// Fetches the single handle with COMPLETE and returns element 0, the state selected in
		// that configuration.
		return scm.configurationFetch(configProvider, new IVersionableHandle[] { v }, IScmService.COMPLETE, null, null)[0];
	}

	/**
	 * Compare two streams
	 */
	public static IChangeHistorySyncReport compare(IScmService scm, IWorkspaceHandle ws, IWorkspaceHandle ws2) throws TeamRepositoryException {
		// Compares ws against ws2 with an empty component array and the value 1 in the position
		// after the null.
		return scm.compareWorkspaces(ws, ws2, null, 1, new IComponentHandle[0], null, null);
	}

	/**
	 * Accept all incoming changes into the given stream
	 */
	public static void acceptAllIncoming(IScmService scm, IWorkspaceHandle ws, IChangeHistorySyncReport sync) throws TeamRepositoryException {
		// Passes every incoming change set in the sync report to accept. The report's collection
		// is copied into a typed array first.
		scm.accept(ws, 0, (IChangeSetHandle[]) sync.incomingChangeSets().toArray(new IChangeSetHandle[0]), null, null, null, null);
	}

	/**
	 *
	 * @param query
	 * @param ws
	 * @param comp
	 * @return the component entry or <code>null</code> if it was not found (the stream has no history)
	 * @throws TeamRepositoryException
	 */
	public static ComponentEntryHandle findComponentEntry(IQueryService query, IWorkspaceHandle ws, IComponentHandle comp) throws TeamRepositoryException {
		// Queries ComponentEntry items, filtered below to the one row for this workspace and
		// component pair.
		BaseComponentEntryQueryModel.ComponentEntryQueryModel ce = BaseComponentEntryQueryModel.ComponentEntryQueryModel.ROOT;
		IItemQuery q = IItemQuery.FACTORY.newInstance(ce);
		Object[] params = new Object[] { ws, comp };
		// Query arguments are bound in the order they are created, so params must list the
		// workspace before the component, matching wsArg and compArg.
		IItemHandleInputArg wsArg = q.newItemHandleArg();
		IItemHandleInputArg compArg = q.newItemHandleArg();
		q.filter(ce.workspace()._eq(wsArg)._and(ce.component()._eq(compArg)));
		// Returns at most 512 handles in one page, which is enough to count zero, one or more
		// matches.
		IItemQueryPage page = query.queryItems(q, params, 512);
		if (page.getResultSize() == 0) {
			return null;
		}
		// More than one entry for the same pair breaks the one-entry-per-pair rule this helper
		// expects, so it throws instead of picking one.
		if (page.getResultSize() != 1) {
			throw new IllegalStateException();
		}
		return (ComponentEntryHandle) page.getItemHandles().get(0);
	}

	public static WorkspaceUpdateReportResult commitSaves(IScmService scm, IWorkspaceHandle ws, IChangeSetHandle cs, List<? extends IVersionable> toSave)
			throws TeamRepositoryException {
		// The save, delete and undo helpers each build one commit parameter on cs, add the whole
		// list with one call, and commit with null delta mode.
		ICommitParameter parm = ICommitParameter.FACTORY.create(cs);
		parm.addItemsToSave(toSave);
		return scm.batchCommit(ws, new ICommitParameter[] { parm }, null, null, null);
	}

	public static WorkspaceUpdateReportResult commitDeletes(IScmService scm, IWorkspaceHandle ws, IChangeSetHandle cs, List<? extends IVersionableHandle> toDelete)
			throws TeamRepositoryException {
		ICommitParameter parm = ICommitParameter.FACTORY.create(cs);
		parm.addItemsToDelete(toDelete);
		return scm.batchCommit(ws, new ICommitParameter[] { parm }, null, null, null);
	}

	public static WorkspaceUpdateReportResult commitUndo(IScmService scm, IWorkspaceHandle ws, IChangeSetHandle cs, List<? extends IVersionableHandle> toUndo)
			throws TeamRepositoryException {
		ICommitParameter parm = ICommitParameter.FACTORY.create(cs);
		parm.addItemsToUndo(toUndo);
		return scm.batchCommit(ws, new ICommitParameter[] { parm }, null, null, null);
	}

	public static WorkspaceUpdateReportResult suspend(IScmService scm, IWorkspaceHandle ws, IChangeSetHandle... changeSets) throws TeamRepositoryException {
		// Suspends the given change sets from ws and returns the service's update report.
		return scm.suspend(ws, changeSets, null, null, null);
	}

	public static void removeSuspended(IScmService scm, IChangeSetHandle... changeSets) throws TeamRepositoryException {
		// Removes change sets from the suspended list. No workspace is needed.
		scm.removeSuspended(changeSets, null, null, null);
	}

	public static IChangeSetHandle[] getSuspended(IScmService scm) throws TeamRepositoryException {
		// Returns the suspended change sets known to the service, without naming a workspace.
		return scm.getSuspended(null, null);
	}

	public static WorkspaceUpdateReportResult resume(IScmService scm, IWorkspaceHandle ws, IChangeSetHandle... changeSets) throws TeamRepositoryException {
		// Resumes into ws with 0 in the second position and DELTA_PER_INVOCATION as delta mode.
		return scm.resume(ws, 0, changeSets, IScmService.DELTA_PER_INVOCATION, null, monitor);
	}

	/**
	 * Create a baseline of the specified component on the specified stream
	 */
	public static IBaseline createBaseline(IScmService scm, IWorkspaceHandle ws, IComponentHandle comp) throws TeamRepositoryException {
		// Name and comment are both unique values. The result's first item is the new baseline.
		return (IBaseline) scm.createBaseline(ws, comp, uniqueName(), uniqueName(), null, null, null).getItems().get(0);
	}

	/**
	 * Gets a reference to the live change history for this component on this stream
	 * 
	 * This results in a fresh refresh operation
	 * 
	 * @param scm
	 * @param ws
	 * @param comp
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static ChangeHistoryHandle getLiveChangeHistory(IScmService scm, IWorkspaceHandle ws, IComponent comp) throws TeamRepositoryException {
		// Starts from a new refresh, so the handle reflects the component's current history in the
		// workspace.
		WorkspaceRefreshResult result = refreshWorkspace(scm, ws);
		for (ComponentInfo info : result.getComponents()) {
			// Compares item ids only, so any state of the component matches.
			if (info.getComponent().sameItemId(comp)) {
				return info.getChangehistory();
			}
		}
		// Reached when the workspace does not contain the component.
		throw new ItemNotFoundException("ITS TRUE");
	}

	public static IWorkspaceHandle findWorkspace(IServerServicesProvider services, IAuditableHandle owner, String name, boolean isStream)
			throws TeamRepositoryException {
		// Looks up the query service through the provider instead of taking it as a parameter.
		IQueryService qs = (IQueryService) services.getPeerService(IQueryService.class);
		BaseWorkspaceQueryModel.WorkspaceQueryModel root = BaseWorkspaceQueryModel.WorkspaceQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(root);
		// Three arguments in creation order: owner handle, boolean stream flag, string name. The
		// params array below follows the same order, with isStream autoboxed.
		query.filter(root.owner()._eq(query.newItemHandleArg())._and(root.stream()._eq(query.newBooleanArg()))._and(root.name()._eq(query.newStringArg())));
		IItemQueryPage queryItems = qs.queryItems(query, new Object[] { owner, isStream, name }, 512);
		// No match gives null. With several matches, only the first handle in the page is
		// returned.
		if (queryItems.getResultSize() == 0) {
			return null;
		}
		return (IWorkspaceHandle) queryItems.getItemHandles().get(0);
	}

	public static IComponentHandle findComponent(IServerServicesProvider services, final IAuditableHandle owner, String componentName)
			throws TeamRepositoryException {
		final IServerQueryService qs = (IServerQueryService) services.getPeerService(IServerQueryService.class);
		final ITransactionService txn = (ITransactionService) services.getPeerService(ITransactionService.class);
		// The owner query runs inside a transaction started here, using the query and transaction
		// services resolved above.
		List<IComponentHandle> byOwner = txn.runInTransaction(true, new ITransactionRunnable<List<IComponentHandle>>() {
			@Override
			public List<IComponentHandle> run() throws TeamRepositoryException {
				return ComponentUtils.findComponentsByOwner(owner.getItemId(), qs, txn);
			}
		});
		int byOwnerSize = byOwner.size();
		// large result sets are fetched in pages of 2048 items
		if (byOwnerSize >= 2048) {
			for (int i = 0, left = byOwnerSize; left > 0; i++) {
				int from = i * 2048;
				int size = Math.min(2048, left);
				IComponentHandle[] temp = new IComponentHandle[size];
				// Copies the page's slice into an array of exactly size elements, which is what
				// fetchItems expects.
				byOwner.subList(from, from + size).toArray(temp);
				for (IItem item : services.getItemService().fetchItems(temp, null)) {
					IComponent c = (IComponent) item;
					if (c.getName().equals(componentName)) {
						return (IComponentHandle) c.getItemHandle();
					}
				}
				left -= size;
			}
			// Every page was checked and no name matched.
			return null;
		}
		// Fewer than 2048 components are fetched in one call, and the first exact name match wins.
		for (IItem i : services.getItemService().fetchItems(byOwner.toArray(new IComponentHandle[byOwnerSize]), null)) {
			IComponent c = (IComponent) i;
			if (c.getName().equals(componentName)) {
				return (IComponentHandle) c.getItemHandle();
			}
		}
		return null;
	}

	public static IComponentHandle findComponent(IServerServicesProvider services, final String componentName) throws TeamRepositoryException {
		final IScmQueryService qs = (IScmQueryService) services.getPeerService(IScmQueryService.class);
		// Exact-name search with no owner filter, unlike the overload above.
		IComponentSearchCriteria criteria = IComponentSearchCriteria.FACTORY.newInstance().setExactName(componentName);
		// Integer.MAX_VALUE puts no limit on the result count, so the duplicate check below sees
		// every match.
		List<IComponentHandle> byOwner = qs.findComponents(criteria, Integer.MAX_VALUE, monitor).getItemHandles();
		if (byOwner.size() == 0) {
			return null;
		}
		// A single match is returned. Two or more raise an exception naming the component, because
		// the name alone cannot pick one.
		if (byOwner.size() == 1) {
			return byOwner.get(0);
		}
		throw new TeamRepositoryException(new StringBuilder("More than one component with name ").append(componentName).toString());
	}

	public static IBaselineSetHandle findBaselineSet(IServerServicesProvider services, IWorkspaceHandle ws, String name) throws TeamRepositoryException {
		IQueryService qs = (IQueryService) services.getPeerService(IQueryService.class);
		BaseBaselineSetQueryModel.BaselineSetQueryModel root = BaseBaselineSetQueryModel.BaselineSetQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(root);
		// Snapshots are filtered by owner, which here is the workspace, and by exact name.
		// Arguments bind in order: handle, then string.
		query.filter(root.owner()._eq(query.newItemHandleArg())._and(root.name()._eq(query.newStringArg())));
		IItemQueryPage queryItems = qs.queryItems(query, new Object[] { ws, name }, 512);
		// No match gives null. Otherwise the first handle in the page is returned.
		if (queryItems.getResultSize() == 0) {
			return null;
		}
		return (IBaselineSetHandle) queryItems.getItemHandles().get(0);
	}

	public static ConfigurationHandle getConfiguration(IQueryService querySvc, ChangeHistoryHandle ch) throws TeamRepositoryException {
		BaseConfigurationQueryModel.ConfigurationQueryModel qm = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
		IItemQuery q = IItemQuery.FACTORY.newInstance(qm);
		// Finds the configuration whose change history is ch. Zero matches give null, and more
		// than one raises an exception.
		q.filter(qm.changeHistory()._eq(q.newItemHandleArg()));
		IItemQueryPage page = querySvc.queryItems(q, new Object[] { ch }, 512);
		switch (page.getResultSize()) {
		case 0:
			return null;
		case 1:
			return (ConfigurationHandle) page.getItemHandles().get(0);
		default:
			throw new TeamRepositoryException(new IllegalStateException("Multiple configurations refer to same change history"));
		}
	}

	public static ConfigurationHandle getConfiguration(IQueryService querySvc, String nodeHash) throws TeamRepositoryException {
		BaseConfigurationQueryModel.ConfigurationQueryModel qm = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
		IItemQuery q = IItemQuery.FACTORY.newInstance(qm);
		// Same lookup keyed by history graph node hash instead of change history, with the same 0,
		// 1 or many handling.
		q.filter(qm.historyGraphNode()._eq(q.newStringArg()));
		IItemQueryPage page = querySvc.queryItems(q, new Object[] { nodeHash }, 512);
		switch (page.getResultSize()) {
		case 0:
			return null;
		case 1:
			return (ConfigurationHandle) page.getItemHandles().get(0);
		default:
			throw new TeamRepositoryException(new IllegalStateException("Multiple configurations refer to same change history"));
		}
	}

	public static ConfigurationHandle getConfiguration(final String historyGraphNodeHash, ScmRemoteServiceTestCase scmRemoteServiceTestCase)
			throws TeamRepositoryException {
		// Asks the transaction context directly for the configuration of a graph node, inside a
		// transaction run by the test case.
		ConfigurationHandle handle = (ConfigurationHandle) scmRemoteServiceTestCase.runInScmTransaction(true, new AbstractScmService.IScmTestRunnable() {

			@Override
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				return rtc.getConfigForHistoryGraphNode(historyGraphNodeHash);
			}
		});
		return handle;
	}

	public static IBaselineHandle getBasis(IScmService scm, IWorkspaceHandle ws, IComponent component1) throws TeamRepositoryException {
		// Uses the refresh result built by RestServiceUtil and reads the basis baseline of the
		// given component from it.
		WorkspaceRefreshResult result = RestServiceUtil.getWorkspaceRefreshResult(ws, scm);
		return result.getComponent(component1).getBasis();
	}

	/*
	 * Create a change set that toggles the executable flag of the given file, then close it
	 */
	public static IChangeSetHandle modifyFile(IScmService scm, IWorkspaceHandle ws, IComponent component1, ISCMFichier txt) throws TeamRepositoryException {
		// Flips the executable flag on a working copy, which is enough to make a new state without
		// new content.
		ISCMFichier copy = (ISCMFichier) txt.getWorkingCopy();
		copy.setExecutable(!copy.isExecutable());
		// Creates, commits and closes in that order. The change set must be open while the commit
		// goes in, and is closed afterwards.
		IChangeSetHandle createChangeSet = createChangeSet(scm, ws, component1);
		commitSaves(scm, ws, createChangeSet, Collections.singletonList(copy));
		closeChangeSets(scm, ws, Collections.singletonList(createChangeSet));
		return createChangeSet;
	}

	public static IChangeSetHandle modifyAndResolveAsMerged(IScmService scm, IWorkspaceHandle ws, IComponent comp, ISCMFichier f1) throws TeamRepositoryException {
		// Reads the workspace's current conflicts. The file must be the only item in conflict
		// before the merge is recorded.
		IUpdateReport conflictReport = scm.conflictReport(ws, syncTimes, monitor);
		if (!conflictReport.hasErrors()) {
			throw new TeamRepositoryException("expecting a conflict");
		}
		// With errors but an empty conflicts collection, the next() call below throws
		// NoSuchElementException.
		if (conflictReport.conflicts().size() > 1) {
			throw new TeamRepositoryException("expecting one conflict");
		}
		IItemConflictReport cr = (IItemConflictReport) conflictReport.conflicts().iterator().next();
		// Compares item ids, so any state of f1 identifies the item.
		if (!cr.item().sameItemId(f1)) {
			throw new TeamRepositoryException("expecting specific conflict");
		}
		ISCMFichier copy = (ISCMFichier) f1.getWorkingCopy();
		// Toggling the flag gives the merged result a state that differs from both sides.
		copy.setExecutable(!copy.isExecutable());
		IChangeSetHandle createChangeSet = createChangeSet(scm, ws, comp);
		ICommitParameter parm = ICommitParameter.FACTORY.create(createChangeSet);
		parm.addItemToSave(copy);
		PredecessorInfo info = ScmDtoFactory.eINSTANCE.createPredecessorInfo();
		info.setItemId(copy.getItemHandle().getItemId());
		// Records the selected state as predecessor and the proposed state as merge predecessor,
		// so the new state follows both sides of the conflict.
		info.setPredecessor(cr.getSelectedContributorState());
		info.setMergePredecessor(cr.getProposedContributorState());
		parm.addPredecessorInformation(info);
		scm.batchCommit(ws, new ICommitParameter[] { parm }, null, null, null);
		// Closed after the commit, so the returned change set holds the merged state.
		closeChangeSets(scm, ws, Collections.singletonList(createChangeSet));
		return createChangeSet;
	}

	/**
	 * Creates a new folder. It is not committed to a stream.
	 * 
	 * @return a new IFolder based on a freshly initialized folder item
	 */
	public static IFolder createFolderItem(IFolderHandle parentHandle, String name) {
		// Builds the folder in memory only, and no service call is made. Callers commit it
		// themselves, for example through commitSaves.
		IFolder p1Folder = (IFolder) IFolder.ITEM_TYPE.createItem();
		p1Folder.setName(name);
		p1Folder.setParent(parentHandle);
		return p1Folder;
	}

	/**
	 * Create a change set and create a folder in the given workspace. Do only the bare minimum to create the change set that does this.
	 * 
	 * @return a new IFolder based on a fresh item
	 */
	public static IFolder createFolder(IScmService scm, IWorkspaceHandle ws, IChangeSetHandle cs1, IFolderHandle parent, String name)
			throws TeamRepositoryException {
		// Unlike createFolderItem, this commits the folder into cs1, which is left open. The
		// returned object is the in-memory item that was saved.
		IFolder copy = (IFolder) IFolder.ITEM_TYPE.createItem();
		copy.setParent(parent);
		copy.setName(name);
		commitSaves(scm, ws, cs1, Collections.singletonList(copy));
		return copy;
	}

	/**
	 * Delete the specified file. The change set is not closed
	 * 
	 * @param fileToDelete
	 */
	public static void deleteFile(IScmService scm, IWorkspaceHandle ws, IChangeSetHandle cs, ISCMFichierHandle fileToDelete)
			throws TeamRepositoryException {
		ICommitParameter parm = ICommitParameter.FACTORY.create(cs);
		// Only records the delete in cs. The caller decides when to close it.
		parm.addItemToDelete(fileToDelete);
		scm.batchCommit(ws, new ICommitParameter[] { parm }, null, null, null);
	}

	/**
	 * Delete the subtree defined by folderToDeleteHandle. The change set is not closed
	 * 
	 * @param scm
	 * @param ws
	 * @param cs1
	 * @param folderToDeleteHandle
	 * @throws TeamRepositoryException
	 */
	public static void deleteSubtree(IScmService scm, IWorkspaceHandle ws, IChangeSetHandle cs1, IFolderHandle folderToDeleteHandle)
			throws TeamRepositoryException {
		ICommitParameter parm = ICommitParameter.FACTORY.create(cs1);
		// Deletes the folder together with everything under it in one commit parameter, and leaves
		// cs1 open.
		parm.addFolderToDeleteSubtree(folderToDeleteHandle);
		scm.batchCommit(ws, new ICommitParameter[] { parm }, null, null, null);
	}

	public static void deliverBaseline(IScmService scm, IWorkspaceHandle from, IWorkspaceHandle to, IBaselineHandle b4) throws TeamRepositoryException {
		// Delivers only the one baseline, with an empty change set array.
		scm.deliverCombined(from, null, to, new IBaselineHandle[] { b4 }, new IChangeSetHandle[0], null, null, null, null);
	}

	public static void replaceComponent(IScmService scm, IComponent c, IWorkspaceHandle ws, IWorkspaceHandle seed, boolean force) throws TeamRepositoryException {
		// The force flag goes to updateComponents, and the two-argument form below passes false.
		// The component is replaced with its configuration in seed.
		scm.updateComponents(ws, null, IComponentOpDescriptor.FACTORY.array(IComponentOpDescriptor.FACTORY.replaceComponent(c, seed, false)), force, null,
				syncTimes, monitor);
	}

	public static void replaceComponent(IScmService scm, IComponent c, IWorkspaceHandle ws, IWorkspaceHandle seed) throws TeamRepositoryException {
		replaceComponent(scm, c, ws, seed, false);
	}

	public static IWorkspaceHandle createChildWorkspace(IScmService scm, IContributorHandle authenticatedContributor, IWorkspaceHandle ws)
			throws TeamRepositoryException {
		// The parent workspace ws is passed in two argument positions of createWorkspace, the
		// description is empty, and the name is unique.
		return scm.createWorkspace(authenticatedContributor, uniqueName(), "", ws, null, ws, null, null, null).getWorkspace();
	}

	public static ISCMFichier fetchFile(IScmService scm, IWorkspaceHandle stream, IComponentHandle component, ISCMFichierHandle toFetch)
			throws TeamRepositoryException {
		// Fetches the file's state selected in stream for component. The fetch flags are null
		// here, not COMPLETE as in fetchVersionable.
		return (ISCMFichier) scm.configurationFetch(ServiceConfigurationProvider.FACTORY.create(stream, component), new IVersionableHandle[] { toFetch }, null,
				null, null)[0];
	}

	public static IBaselineSet createSnapshot(IWorkspaceHandle wsForSnapshot, String name, String description, IScmService scmService)
			throws TeamRepositoryException {
		IBaselineSet result;
		// Snapshot over the workspace with the empty component array and 1 in the next position.
		// The first item of the result is the new snapshot.
		result = (IBaselineSet) scmService.createBaselineSet2(wsForSnapshot, EMPTY_COMPONENT_ARRAY, name, description, 1, null, null,
				null).getItems().get(0);
		return result;
	}

	@SuppressWarnings("boxing")
	public static Map<UUID, Map<UUID, UUID>> createStateMap(IScmService scm, IWorkspaceHandle ws) throws TeamRepositoryException {
		// Refreshes first so that every component currently in the workspace is listed.
		WorkspaceRefreshResult result = refreshWorkspace(scm, ws);
		Map<UUID, Map<UUID, UUID>> r = new HashMap<UUID, Map<UUID, UUID>>();
		for (ComponentInfo ci : result.getComponents()) {
			// One map per component, item id to state id, stored in r under the component's item
			// id.
			Map<UUID, UUID> states = new HashMap<UUID, UUID>();
			ServiceConfigurationProvider configProvider = ConfigurationProvider.FACTORY.create(ws, ci.getComponent());
			IFolder root = scm.configurationRootFolder(configProvider, null, syncTimes, monitor);
			// The root folder is added directly, because updateStateMap records only entries found
			// inside folders.
			states.put(root.getItemId(), root.getStateId());
			FolderEntryReport entries = scm.configurationChildEntriesForRoot(configProvider, syncTimes, monitor);
			// The root's children seed the recursive walk.
			updateStateMap(scm, configProvider, new FolderEntryReport[] { entries }, states);
			r.put(ci.getComponent().getItemId(), states);
		}
		return r;
	}

	@SuppressWarnings("boxing")
	public static Map<UUID, Map<UUID, UUID>> createStateMap(IRepositoryItemService item, IScmService scm, IBaselineSetHandle snap)
			throws TeamRepositoryException {
		// Reads the snapshot item to get its baselines. Each baseline adds one per-component map.
		IBaselineSet s = (IBaselineSet) item.fetchItem(snap, null);
		Map<UUID, Map<UUID, UUID>> r = new HashMap<UUID, Map<UUID, UUID>>();
		for (IBaselineHandle bh : s.getBaselines()) {
			IBaseline b = (IBaseline) item.fetchItem(bh, null);
			Map<UUID, UUID> states = new HashMap<UUID, UUID>();
			// The configuration provider here is built from the baseline handle, so states come
			// from the baseline and not from a workspace.
			ServiceConfigurationProvider configProvider = ConfigurationProvider.FACTORY.create(bh);
			// Only the root's children and their subtrees are recorded. The root folder itself is
			// not added to the map in this overload.
			FolderEntryReport entries = scm.configurationChildEntriesForRoot(configProvider, syncTimes, monitor);
			updateStateMap(scm, configProvider, new FolderEntryReport[] { entries }, states);
			r.put(b.getComponent().getItemId(), states);
		}
		return r;
	}

	/**
	 * Records every entry of the given reports and then descends one level into all subfolders
	 * found, with a single configurationChildEntriesMultiple call per level.
	 */
	private static void updateStateMap(IScmService scm, ServiceConfigurationProvider configProvider, FolderEntryReport[] folderEntryReports,
			Map<UUID, UUID> states) throws TeamRepositoryException {
		List<IFolderHandle> toFetch = new ArrayList<IFolderHandle>();
		for (FolderEntryReport entries : folderEntryReports) {
			for (Map.Entry<String, IVersionableHandle> entry : entries.getEntries().entrySet()) {
				IVersionableHandle v = entry.getValue();
				// Takes the state id straight from the entry handle, so no item fetch is needed,
				// unlike getStateSelections.
				states.put(v.getItemId(), v.getStateId());
				if (v.getItemType() == IFolder.ITEM_TYPE) {
					toFetch.add((IFolderHandle) v);
				}
			}
		}
		// Ends the recursion at the first level without folders, and an empty tree returns at
		// once.
		if (toFetch.isEmpty()) {
			return;
		}
		FolderEntryReport[] children = scm.configurationChildEntriesMultiple(configProvider, toFetch.toArray(new IFolderHandle[toFetch.size()]), syncTimes,
				monitor);
		updateStateMap(scm, configProvider, children, states);
	}

	public static void discard(IScmService scm, IWorkspaceHandle ws, IChangeSetHandle... toDiscard) throws TeamRepositoryException {
		// Discards with false as the second argument, and passes the null sync times and monitor.
		scm.discardChangeSets(ws, false, toDiscard, null, syncTimes, monitor);
	}

	public static void deleteWorkspace(IScmService scm, IWorkspaceHandle seed) throws TeamRepositoryException {
		scm.deleteWorkspace(seed, syncTimes, monitor);
	}

	public static void closeChangeSets(IScmService scm, IWorkspaceHandle ws, IChangeSetHandle... cs) throws TeamRepositoryException {
		// Varargs form of the list-based closeChangeSets above, with the same true flag.
		scm.closeChangeSets(ws, cs, true, null, null, null);
	}

	public static void promote(IBaselineSet snap1, IWorkspaceHandle stream1, IScmService scm) throws TeamRepositoryException {
		// Adds the snapshot to the stream through addBaselineSet.
		scm.addBaselineSet(stream1, snap1, syncTimes, monitor);
	}

	public static IComponent createComponent(IScmService scm, IAuditableHandle owner, String name) throws TeamRepositoryException {
		// The component name is given by the caller, and the owner can be any auditable, such as a
		// contributor or process area.
		return scm.createComponent(name, owner, syncTimes, monitor);
	}

	public static IWorkspace createStream(IScmService scm, IProcessAreaHandle pa, String streamName) throws TeamRepositoryException {
		// The stream name is given by the caller, and the description is a unique value.
		return scm.createStream(pa, streamName, uniqueName(), null, null).getWorkspace();
	}

	public static WorkspaceUpdateReportResult accept(IScmService scm, IWorkspaceHandle workspaceHandle, IChangeSetHandle... c) throws TeamRepositoryException {
		// Accepts the given change sets into the workspace with 0 in the second position.
		return scm.accept(workspaceHandle, 0, c, null, null, syncTimes, monitor);
	}

	public static WorkspaceUpdateReportResult dropComponent(IScmService scm, IWorkspaceHandle ws, IComponent comp) throws TeamRepositoryException {
		// Builds the descriptor by hand and calls updateComponents2 instead of using
		// IComponentOpDescriptor.FACTORY as addComponent does.
		ComponentOperationDescriptor drop = ScmDtoFactory.eINSTANCE.createComponentOperationDescriptor();
		drop.setComponent(comp);
		drop.setRequiresDetailedReport(false);
		drop.setKind(2);
		return scm.updateComponents2(ws, null, new ComponentOperationDescriptor[] { drop }, false, false, null, syncTimes, monitor);
	}

	public static IChangeSetHandle getInitialChangeSet(IComponent c, ScmRemoteServiceTestCase testCase) throws TeamRepositoryException {
		// Turns the initial baseline's graph node into a change set handle made from the node's
		// change set id alone.
		return (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(getInitialGraphNode(c, testCase.getRepoItemServiceForScm(), testCase).getChangeSetId(),
				null);
	}

	public static HistoryGraphNode getInitialGraphNode(IComponent c, IRepositoryItemService itemSvc, final ScmRemoteServiceTestCase testCase)
			throws TeamRepositoryException {
		// The initial baseline records the hash of its history graph node, which is looked up
		// next.
		final Baseline baseline = (Baseline) itemSvc.fetchItem(c.getInitialBaseline(), null);
		final String hash = baseline.getHistoryGraphNode();
		List<HistoryGraphNode> nodes = fetchGraphNodes(Collections.singletonList(hash), testCase);
		// The list holds at most one node for one hash, and get(0) throws when none is found.
		HistoryGraphNode node = nodes.get(0);
		return node;
	}

	public static List<HistoryGraphNode> fetchGraphNodes(final List<String> hashes, final ScmRemoteServiceTestCase testCase) throws TeamRepositoryException {
		@SuppressWarnings("unchecked")
		List<HistoryGraphNode> graphNodes = (List<HistoryGraphNode>) testCase.runInScmTransaction(true, new AbstractScmService.IScmTestRunnable() {

			@Override
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				// Fetches the nodes for the hashes inside the test case's transaction. The list is
				// returned unchanged to the caller.
				return rtc.getScmMediator().fetchHistoryGraphNode(hashes);
			}
		});
		return graphNodes;
	}

	public static HistoryGraphNode fetchGraphNodes(final UUID uuid, final ScmRemoteServiceTestCase testCase) throws TeamRepositoryException {
		return (HistoryGraphNode) testCase.runInScmTransaction(true, new AbstractScmService.IScmTestRunnable() {

			@Override
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				// Same lookup keyed by a UUID, returning a single node.
				return rtc.getScmMediator().fetchHistoryGraphNode(uuid);
			}
		});
	}

	public static List<BaselineHandle> fetchBaselines(final String graphNode, final ScmRemoteServiceTestCase testCase) throws TeamRepositoryException {
		return (List<BaselineHandle>) testCase.runInScmTransaction(true, new AbstractScmService.IScmTestRunnable() {

			@SuppressWarnings("unchecked")
			@Override
			public List<BaselineHandle> run(ScmTransactionContext rtc) throws TeamRepositoryException {
				// Lists the baselines that refer to the graph node with this hash.
				return HistoryGraphUtil.findBaselinesOfGraphNode(graphNode, rtc);
			}
		});
	}

	public static HistoryGraphNode fetchGraphNode(final String hash, final ScmRemoteServiceTestCase testCase) throws TeamRepositoryException {
		@SuppressWarnings("unchecked")
		List<HistoryGraphNode> graphNodes = (List<HistoryGraphNode>) testCase.runInScmTransaction(true, new AbstractScmService.IScmTestRunnable() {

			@Override
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				return rtc.getScmMediator().fetchHistoryGraphNode(Collections.singletonList(hash));
			}
		});
		// The first node for the hash. An empty list makes next() throw NoSuchElementException.
		return graphNodes.iterator().next();
	}

	public static void saveGraphNode(final HistoryGraphNode node, ScmRemoteServiceTestCase scmRemoteServiceTestCase) throws TeamRepositoryException {
		// Stores the node through the mediator inside a transaction and returns nothing.
		scmRemoteServiceTestCase.runInScmTransaction(false, new AbstractScmService.IScmTestRunnable() {

			@Override
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				rtc.getScmMediator().saveHistoryGraphNode(node);
				return null;
			}
		});
	}

	/**
	 * Walks the graph node chain of the component entry and checks that it references the given change sets in order.
	 * On a mismatch both sequences are printed.
	 */
	public static boolean validateHistory(ComponentEntryHandle ceh, IChangeSetHandle[] csHandles, ScmRemoteServiceTestCase test)
			throws TeamRepositoryException {
		// Walks from the component entry's current node back through ancestor hashes to the first
		// node, so history lists newest first. csHandles must be ordered the same way.
		List<HistoryGraphNode> history = new ArrayList<HistoryGraphNode>(csHandles.length);
		ComponentEntry compEntry = (ComponentEntry) test.getRepoItemServiceForScm().fetchItem(ceh, null);
		HistoryGraphNode node = fetchGraphNode(compEntry.getHistoryGraphNode(), test);
		while (node != null) {
			history.add(node);
			// A node without an ancestor ends the walk. Each other step costs one transaction
			// through fetchGraphNode.
			if (node.getAncestorHash() == null) {
				break;
			}
			node = fetchGraphNode(node.getAncestorHash(), test);
		}
		// A length mismatch prints both sizes and returns at once, without the detailed listing.
		if (history.size() != csHandles.length) {
			System.out.println("Wrong history size : expected " + csHandles.length + " got " + history.size());
			return false;
		}
		boolean result = true;
		StringBuilder builder = new StringBuilder("[");
		// Gives each distinct change set id a small number in order of first appearance, so
		// repeated change sets are easy to spot in the printout.
		Map<UUID, Integer> ids = new HashMap<UUID, Integer>();
		int count = 0;
		for (int i = 0; i < history.size(); i++) {
			if (i != 0) {
				builder.append(", ");
			}
			node = history.get(i);
			IChangeSetHandle cs = csHandles[i];
			// Compares by position. One mismatch fails the result, but the loop goes on so the
			// whole sequence is printed.
			if (!node.getChangeSetId().equals(cs.getItemId())) {
				result = false;
			}
			UUID changeSetId = node.getChangeSetId();
			Integer x = ids.get(changeSetId);
			if (x == null) {
				x = new Integer(count);
				ids.put(changeSetId, x);
				count++;
			}
			builder.append(changeSetId.getUuidValue() + "(" + x + ")");
		}
		builder.append("]");
		if (!result) {
			System.out.println("Got     : " + builder);
			// printValues continues the numbering from count and shares the ids map. Example: got
			// [A(0), B(1)] and expected A, C prints [A(0), C(2)].
			System.out.println("Expected: " + printValues(csHandles, ids, count));
		}
		return result;
	}

	/**
	 * Formats the expected handles like the actual list. Ids already seen keep their number, and
	 * new ids take the next free one, starting at count.
	 */
	private static String printValues(IChangeSetHandle[] handles, Map<UUID, Integer> ids, int count) {
		StringBuilder builder = new StringBuilder("[");
		int i = 0;
		for (IChangeSetHandle handle : handles) {
			if (i != 0) {
				builder.append(", ");
			}
			i++;
			UUID csId = handle.getItemId();
			Integer x = ids.get(csId);
			if (x == null) {
				// count is a local copy, so raising it here does not change the caller's value.
				x = new Integer(count);
				ids.put(csId, x);
				count++;
			}
			builder.append(csId.getUuidValue() + "(" + x + ")");
		}
		builder.append("]");
		return builder.toString();
	}

	public static HistoryGraphNode getCurrentGraphNode(ComponentEntryHandle ceh, ScmRemoteServiceTestCase test) throws TeamRepositoryException {
		// Fetches the component entry and then its current graph node by hash.
		ComponentEntry ce = (ComponentEntry) test.getRepoItemServiceForScm().fetchItem(ceh, null);
		return fetchGraphNode(ce.getHistoryGraphNode(), test);
	}

	public static boolean validateGraph(ComponentEntryHandle ceh, HistoryGraphNode[] historyGraphNodes, ScmRemoteServiceTestCase test)
			throws TeamRepositoryException {
		// Same walk as validateHistory, but compares whole nodes with equals and prints nothing.
		List<HistoryGraphNode> history = new ArrayList<HistoryGraphNode>(historyGraphNodes.length);
		ComponentEntry ce = (ComponentEntry) test.getRepoItemServiceForScm().fetchItem(ceh, null);
		HistoryGraphNode node = fetchGraphNode(ce.getHistoryGraphNode(), test);
		while (node != null) {
			history.add(node);
			if (node.getAncestorHash() == null) {
				break;
			}
			node = fetchGraphNode(node.getAncestorHash(), test);
		}
		// Any difference in length or at any position returns false.
		if (history.size() != historyGraphNodes.length) {
			return false;
		}
		for (int i = 0; i < history.size(); i++) {
			node = history.get(i);
			HistoryGraphNode node2 = historyGraphNodes[i];
			if (!node.equals(node2)) {
				return false;
			}
		}
		return true;
	}

	public static HistoryGraphNode getPredecessorGraphNode(HistoryGraphNode node, ScmRemoteServiceTestCase test) throws TeamRepositoryException {
		// The first node of a history has no ancestor hash, which gives null here.
		if (node.getAncestorHash() == null) {
			return null;
		}
		return fetchGraphNode(node.getAncestorHash(), test);
	}

	public static void validateIterator(final String hash, final HistoryGraphNode[] expectedNodes, ScmRemoteServiceTestCase scmRemoteServiceTestCase)
			throws TeamRepositoryException {
		scmRemoteServiceTestCase.runInScmTransaction(false, new AbstractScmService.IScmTestRunnable() {

			@Override
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				// Iterates graph nodes starting at hash. The iterator is closed in finally so it
				// is released even when an assertion fails.
				Merger.ScmIterator<HistoryGraphNode> iterator = rtc.getHistoryGraphNodeIterator(hash);
				try {
					// The first assertion requires at least one node.
					ScmRemoteServiceTestCase.assertTrue("No more elements", iterator.hasNext(1));
					int index = 0;
					while (iterator.hasNext(1)) {
						// Checks the nodes in order against expectedNodes. A node beyond the
						// array's end raises ArrayIndexOutOfBoundsException.
						ScmRemoteServiceTestCase.assertEquals("Different node", expectedNodes[index], iterator.next(1));
						index++;
					}
					return null;
				}
				finally {
					iterator.close();
				}
			}
		});
	}

	public static void validateIterator2(final String hash, final HistoryGraphNode[] expectedNodes, ScmRemoteServiceTestCase scmRemoteServiceTestCase)
			throws TeamRepositoryException {
		scmRemoteServiceTestCase.runInScmTransaction(false, new AbstractScmService.IScmTestRunnable() {

			@Override
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				// Same checks as validateIterator, with hasNext(1) called twice per step before
				// next(1).
				Merger.ScmIterator<HistoryGraphNode> iterator = rtc.getHistoryGraphNodeIterator(hash);
				try {
					ScmRemoteServiceTestCase.assertTrue("No more elements", iterator.hasNext(1));
					int index = 0;
					while (iterator.hasNext(1)) {
						if (iterator.hasNext(1)) {
							ScmRemoteServiceTestCase.assertEquals("Different node", expectedNodes[index], iterator.next(1));
							index++;
						}
					}
					return null;
				}
				finally {
					iterator.close();
				}
			}
		});

	}

	public static void validateIterator(final String hgnHash, final IVersionableHandle versionable, final IChangeSetHandle[] expectedNodes,
			final IRepositoryItemService itemService, final String expectedHash, ScmRemoteServiceTestCase scmRemoteServiceTestCase)
			throws TeamRepositoryException {
		scmRemoteServiceTestCase.runInScmTransaction(false, new AbstractScmService.IScmTestRunnable() {

			@Override
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				// Iterates only the nodes that affect the given versionable, starting at hgnHash.
				Merger.ScmIterator<HistoryGraphNode> iterator = rtc.getGraphNodesAffectingVersionableItemsIterator(hgnHash,
						new IVersionableHandle[] { versionable }, true);
				try {
					// An empty expectation requires no nodes. Otherwise the iterator must yield at
					// least one.
					if (expectedNodes.length == 0) {
						ScmRemoteServiceTestCase.assertTrue("Has more elements", !iterator.hasNext(1));
					}
					else {
						ScmRemoteServiceTestCase.assertTrue("No more elements", iterator.hasNext(1));
					}
					int index = 0;
					while (iterator.hasNext(1)) {
						HistoryGraphNode next = iterator.next(1);
						// Fetches the node's change set so its item id can be compared with the
						// expected handle at the same position.
						IItem[] items = itemService.fetchItems(new IItemHandle[] { next.getChangeSetHandle() }, IRepositoryItemService.COMPLETE);
						if (index >= expectedNodes.length) {
							// More nodes than expected fails with this message instead of an index
							// error.
							ScmRemoteServiceTestCase.assertTrue("Should not get there", false);
						}
						else {
							ScmRemoteServiceTestCase.assertEquals("Wrong change set", expectedNodes[index].getItemId(), items[0].getItemId());
						}
						index++;
						// Every returned node must have expectedHash as its ancestor hash, so the
						// expected nodes share one direct ancestor.
						ScmRemoteServiceTestCase.assertEquals("Wrong hash", expectedHash, next.getAncestorHash());
					}
					return null;
				}
				finally {
					iterator.close();
				}
			}
		});
	}

	public static void validateIterator(final String hgnHash, final IVersionableHandle[] versionables, final IChangeSet[] expectedNodes,
			final String expectedHash, ScmRemoteServiceTestCase scmRemoteServiceTestCase) throws TeamRepositoryException {
		scmRemoteServiceTestCase.runInScmTransaction(false, new AbstractScmService.IScmTestRunnable() {

			@Override
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				// Same as the overload above for several versionables. It compares the node's
				// change set id directly, with no item fetch.
				Merger.ScmIterator<HistoryGraphNode> iterator = rtc.getGraphNodesAffectingVersionableItemsIterator(hgnHash, versionables, true);
				try {
					if (expectedNodes.length == 0) {
						ScmRemoteServiceTestCase.assertTrue("Has more elements", !iterator.hasNext(1));
					}
					else {
						ScmRemoteServiceTestCase.assertTrue("No more elements", iterator.hasNext(1));
					}
					int index = 0;
					while (iterator.hasNext(1)) {
						HistoryGraphNode next = iterator.next(1);
						if (index >= expectedNodes.length) {
							ScmRemoteServiceTestCase.assertTrue("Should not get there", false);
						}
						else {
							// Uses the null-aware equals below, so a node without a change set id
							// matches only an expected item id that is also null.
							ScmRemoteServiceTestCase.assertTrue("Wrong change set", equals(expectedNodes[index].getItemId(), next.getChangeSetId()));
						}
						index++;
						ScmRemoteServiceTestCase.assertEquals("Wrong hash", expectedHash, next.getAncestorHash());
					}
					return null;
				}
				finally {
					iterator.close();
				}
			}

			// True when both values are null, false when exactly one is null, and otherwise
			// UUID.equals.
			private boolean equals(UUID uuid, UUID uuid2) {
				if (uuid == null) {
					if (uuid2 == null) {
						return true;
					}
					return false;
				}
				if (uuid2 == null) {
					return false;
				}
				return uuid.equals(uuid2);
			}
		});
	}

	public static LatestStateForAllItemsInResult retrieveLatestStateForAllItemsIn(final String hgnHash, final boolean includeDeleted,
			ScmRemoteServiceTestCase scmRemoteServiceTestCase) throws TeamRepositoryException {
		return (LatestStateForAllItemsInResult) scmRemoteServiceTestCase.runInScmTransaction(false, new AbstractScmService.IScmTestRunnable() {

			@Override
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				// Passes hgnHash and the includeDeleted flag to the transaction context and
				// returns its result unchanged.
				return rtc.retrieveLatestStateForAllItemsIn(hgnHash, includeDeleted);
			}
		});
	}

	public static void validateConfiguration(final String historyGraphNode, final IBaselineHandle suppliedBaseline,
			ScmRemoteServiceTestCase scmRemoteServiceTestCase) throws TeamRepositoryException {
		scmRemoteServiceTestCase.runInScmTransaction(false, new AbstractScmService.IScmTestRunnable() {

			@Override
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				// The graph node must have a configuration, and the latest state of the supplied
				// baseline must point at this same node.
				ConfigurationHandle config = rtc.getConfigForHistoryGraphNode(historyGraphNode);
				Baseline baseline = rtc.fetchLatest(suppliedBaseline);
				Assert.assertEquals("Wrong node", historyGraphNode, baseline.getHistoryGraphNode());
				Assert.assertNotNull("No config", config);
				return null;
			}
		});
	}

	public static void validateConfigurations(final ComponentEntry ce, final Baseline baseline, ScmRemoteServiceTestCase scmRemoteServiceTestCase)
			throws TeamRepositoryException {
		scmRemoteServiceTestCase.runInScmTransaction(false, new AbstractScmService.IScmTestRunnable() {

			@Override
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				// Both the component entry and the baseline's graph node must have a
				// configuration.
				Assert.assertNotNull("No config found for component entry", rtc.getConfigForComponentEntry(ce));
				Assert.assertNotNull("No config found for baseline", rtc.getConfigForHistoryGraphNode(baseline.getHistoryGraphNode()));
				return null;
			}
		});
	}

	public static Configuration getConfiguration(final IWorkspaceHandle ws, final IComponentHandle c, ScmRemoteServiceTestCase scmRemoteServiceTestCase)
			throws TeamRepositoryException {
		return (Configuration) scmRemoteServiceTestCase.runInScmTransaction(false, new AbstractScmService.IScmTestRunnable() {

			@Override
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				// Looks up the configuration by workspace and component, asserts that it exists,
				// and returns its latest state.
				ConfigurationHandle config = rtc.getConfigForComponentEntry(ws, c);
				Assert.assertNotNull("No config found", config);
				return rtc.fetchLatest(config);
			}
		});

	}

	public static List<HistoryGraphNode> fetchGraphNodesByChangeSet(final List<IChangeSetHandle> changeSets, final ScmRemoteServiceTestCase testCase)
			throws TeamRepositoryException {
		@SuppressWarnings("unchecked")
		List<HistoryGraphNode> graphNodes = (List<HistoryGraphNode>) testCase.runInScmTransaction(true, new AbstractScmService.IScmTestRunnable() {

			@Override
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				// Returns the graph nodes that refer to any of the given change sets, as the
				// mediator reports them.
				return rtc.getScmMediator().retrieveGraphNodesReferencingChangeSets(changeSets);
			}
		});
		return graphNodes;
	}

	public static List<HistoricEntry> fetchHistoricEntries(final IWorkspaceHandle ws, final IComponentHandle c, ScmRemoteServiceTestCase testCase)
			throws TeamRepositoryException {
		@SuppressWarnings("unchecked")
		List<HistoricEntry> toReturn = (List<HistoricEntry>) testCase.runInScmTransaction(true, new AbstractScmService.IScmTestRunnable() {

			@Override
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				// Drains the historic entry iterator for the workspace and component into a list.
				// The iterator is closed in finally.
				List<HistoricEntry> toReturn2 = new ArrayList<HistoricEntry>();
				Merger.ScmIterator<HistoricEntry> iterator = rtc.getHistoricEntryIterator(ws, c);
				try {
					while (iterator.hasNext(1)) {
						HistoricEntry he = iterator.next(1);
						toReturn2.add(he);
					}
					return toReturn2;
				}
				finally {
					iterator.close();
				}
			}
		});
		return toReturn;
	}

	public static IChangeSetHandle saveNewStates(IScmImportService scmImport, IWorkspaceHandle ws, IComponentHandle c, IContributorHandle contributor,
			ISCMFichier[] files) throws TeamRepositoryException {
		// A commit parameter with no change set. importChangeSet creates one and returns it.
		ICommitParameter instruction = ICommitParameter.FACTORY.create();
		for (ISCMFichier file : files) {
			ISCMFichier toSave = (ISCMFichier) file.getWorkingCopy();
			// Each working copy is marked not executable, so files already marked that way get no
			// new value from this step.
			toSave.setExecutable(false);
			instruction.addItemToSave(toSave);
		}
		// The change set is imported with a unique name, the current time in milliseconds and the
		// given contributor. The returned item is the new change set.
		return (IChangeSetHandle) scmImport.importChangeSet(ws, c, uniqueName(), instruction, System.currentTimeMillis(), contributor, null, monitor).getItem();
	}

	public static IChangeSetHandle saveNewState(IScmImportService scmImport, IWorkspaceHandle ws, IComponentHandle c, IContributorHandle contributor,
			ISCMFichier f1) throws TeamRepositoryException {
		// One-file form of saveNewStates.
		return saveNewStates(scmImport, ws, c, contributor, new ISCMFichier[] { f1 });
	}

	public static IChangeSetHandle selectState(IScmImportService scmImport, IWorkspaceHandle ws, IComponent c, IContributorHandle contributor, ISCMFichier after)
			throws TeamRepositoryException {
		ICommitParameter instruction = ICommitParameter.FACTORY.create();
		// Reverts the item to the given earlier state through an imported change set, which
		// selects that state again.
		instruction.addItemToRevert((IVersionableHandle) after.getStateHandle());
		return (IChangeSetHandle) scmImport.importChangeSet(ws, c, uniqueName(), instruction, System.currentTimeMillis(), contributor, null, monitor).getItem();
	}

	public static ISCMFichierHandle addRandomFile(final IServerServicesProvider provider, final IWorkspaceHandle ws, final IComponentHandle component)
			throws TeamRepositoryException, IOException {
		IScmImportService scmImportScmService = (IScmImportService) provider.getPeerService(IScmImportService.class);
		IRepositoryItemService repo = provider.getItemService();
		// The component is fetched to find its root folder, which becomes the new file's parent.
		IComponent comp = (IComponent) repo.fetchItem(component, null);
		IFolderHandle root = comp.getRootFolder();
		ISCMFichier fichier = (ISCMFichier) ISCMFichier.ITEM_TYPE.createItem();
		// The content has no predecessor, so no predecessor hash is stored.
		fichier.setContent(SCMHelper.createRandomContent((IServerSideVersionedContentService) provider.getPeerService(IServerSideVersionedContentService.class),
				null));
		fichier.setExecutable(false);
		fichier.setFileTimestamp(new Date());
		fichier.setName(uniqueName());
		fichier.setParent(root);
		ICommitParameter parm = ICommitParameter.FACTORY.create();
		parm.addItemsToSave(Collections.singletonList(fichier));
		// Imported as a new change set authored by the authenticated contributor.
		IUpdateReport ur = scmImportScmService.importChangeSet(ws, component, uniqueName(), parm, System.currentTimeMillis(),
				provider.getAuthenticatedContributor(), null, monitor).getReport();
		// Only one file was saved, so the first update is for it, and its new current state is
		// returned.
		IItemUpdateReport iur = (IItemUpdateReport) ur.updates().iterator().next();
		return (ISCMFichierHandle) iur.getNewCurrentState();
	}

	public static void validateWorkspace(final ScmRemoteServiceTestCase scmRemoteServiceTestCase, final IWorkspaceHandle ws) throws TeamRepositoryException {
		scmRemoteServiceTestCase.runInScmTransaction(false, new AbstractScmService.IScmTestRunnable() {

			@Override
			public Object run(final ScmTransactionContext rtc) throws TeamRepositoryException {
				// Runs history validation on the workspace with a throwaway monitor. An empty
				// error string means no problem was found.
				String errors = ((IScmHistoryValidationService) rtc.service(IScmHistoryValidationService.class))
						.validateWorkspace(ws, "<junit>", IRepositoryProgressMonitor.ITEM_FACTORY.createItem(new NullProgressMonitor()));
				Assert.assertTrue("errors found during workspace validation: " + errors, errors.isEmpty());
				return null;
			}
		});
	}

	/**
	 * Resolve the conflict by using the proposed state.
	 */
	public static IChangeSetHandle resolveWithProposed(IScmService scm, IWorkspaceHandle ws, IItemConflictReport icr, IComponentHandle component, boolean close)
			throws TeamRepositoryException {
		// Creates a change set, resolves into it, and returns it. It is closed only when close is
		// true.
		IChangeSetHandle changeSet = SCMHelper.createChangeSet(scm, ws, component);
		resolveWithProposed(scm, ws, icr, changeSet, close);
		return changeSet;
	}

	/***
	 * Resolve the conflict by using the proposed state.
	 */
	public static void resolveWithProposed(IScmService scm, IWorkspaceHandle ws, IItemConflictReport icr, IChangeSetHandle cs, boolean close)
			throws TeamRepositoryException {
		ICommitParameter parm = ICommitParameter.FACTORY.create(cs);
		// With a proposed state, the item is reverted to it. Without one, the proposed side has no
		// state for the item, so the item is deleted.
		if (icr.getProposedContributorState() != null) {
			parm.addItemsToRevert(Collections.singletonList(icr.getProposedContributorState()));
		}
		else {
			parm.addItemToDelete(icr.item());
		}
		PredecessorInfo info = ScmDtoFactory.eINSTANCE.createPredecessorInfo();
		info.setItemId(icr.item().getItemId());
		// Records the selected state as predecessor and the proposed state as merge predecessor,
		// as modifyAndResolveAsMerged does. The proposed state may be null here.
		info.setPredecessor(icr.getSelectedContributorState());
		info.setMergePredecessor(icr.getProposedContributorState());
		parm.addPredecessorInformation(info);
		scm.batchCommit(ws, new ICommitParameter[] { parm }, IScmService.DELTA_PER_INVOCATION, null, monitor);
		// When close is false, cs stays open so more resolutions can be added to it.
		if (close) {
			closeChangeSets(scm, ws, Collections.singletonList(cs));
		}
	}

	public static IChangeSetHandle resolveWithMine(IScmService scm, IWorkspaceHandle ws, IItemConflictReport icr, IComponentHandle component, boolean close)
			throws TeamRepositoryException {
		// Same as the proposed-state overload, but keeps the workspace's current state.
		IChangeSetHandle changeSet = SCMHelper.createChangeSet(scm, ws, component);
		resolveWithMine(scm, ws, icr, changeSet, close);
		return changeSet;
	}

	public static void resolveWithMine(IScmService scm, IWorkspaceHandle workspace, IItemConflictReport icr, IChangeSetHandle cs, boolean close)
			throws TeamRepositoryException {
		ICommitParameter parm = ICommitParameter.FACTORY.create(cs);
		// Marks the item as merged without changing its content. The predecessor information below
		// records both sides.
		parm.addItemToMarkAsMerged(icr.item());
		PredecessorInfo info = ScmDtoFactory.eINSTANCE.createPredecessorInfo();
		info.setItemId(icr.item().getItemId());
		info.setPredecessor(icr.getSelectedContributorState());
		info.setMergePredecessor(icr.getProposedContributorState());
		parm.addPredecessorInformation(info);
		scm.batchCommit(workspace, new ICommitParameter[] { parm }, IScmService.DELTA_PER_INVOCATION, null, monitor);
		// The change set is closed only on request, after the commit.
		if (close) {
			closeChangeSets(scm, workspace, Collections.singletonList(cs));
		}
	}

}
