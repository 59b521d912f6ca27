/*
 * Serves file-system REST requests against local client state, mostly by delegating to shared
 * utilities. Structural-change requests look up a stored change explorer state by its input id and
 * turn its incoming or outgoing sync report into change-set DTOs. Patch requests work on the
 * default patch model, and baseline and move/delete requests pass straight to utility classes.
 * Corruption listeners are kept in a keyed map so that a later remove request with the same key
 * can unregister them, and their events go out through the notifier channel. The remaining methods
 * read or write check-in and sync-view preferences, or run a metadata rebuild on a sandbox.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.daemon.JSONReceiver;
import com.ibm.team.filesystem.client.internal.ClientConfigurationChangeFactory;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaEvent;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaListener;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.rest.util.BaselineUtil;
import com.ibm.team.filesystem.client.internal.rest.util.MoveInRepositoryUtil;
import com.ibm.team.filesystem.client.internal.rest.util.Pair;
import com.ibm.team.filesystem.client.internal.rest.util.ResourceUtil;
import com.ibm.team.filesystem.client.internal.snapshot.ComponentSyncReportFragment;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReportFragment;
import com.ibm.team.filesystem.client.operations.IMetadataRepairOperation;
import com.ibm.team.filesystem.client.operations.MetadataRepairDilemmaHandler;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeSummary;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCheckinPolicy;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCorruptionListener;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateBaselineSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCreateBaselines;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeleteFoldersInWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetAllStructuralChangesCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetStructuralChangesCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsMergePatch;
import com.ibm.team.filesystem.client.rest.parameters.ParmsMoveFoldersInWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsMoveVersionablesInWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPendingPatches;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRebuildSandbox;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRemoveBaselineSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRemovePatch;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSyncViewFilters;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUpdateBaseline;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUpdateBaselineSet;
import com.ibm.team.filesystem.client.restproxy.notification.IServerNotificationChannel;
import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.internal.rest.client.corruption.FilesystemRestClientDTOcorruptionFactory;
import com.ibm.team.filesystem.common.internal.rest.client.corruption.RebuildCopyFileAreaDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ChangeSummaryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.CheckinPolicyDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourceFactory;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncFactory;
import com.ibm.team.filesystem.common.internal.rest.client.sync.MergePatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.PendingPatchesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewFiltersDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.CreateBaselineResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.CreateBaselineSetResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.DeleteFoldersInWorkspaceResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.MoveFoldersInWorkspaceResultDTO;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ConfigurationChangeFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.operations.AcceptHunksOperation;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedPatch;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SyncViewDTOUtil;
import com.ibm.team.filesystem.rcp.core.patches.Patch;
import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.filesystem.rcp.core.patches.PatchOpHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Receives JSON requests and implements the file-system REST client interface; apart from the two
 * fields below, each request is handled independently.
 */
public class FilesystemRestClient extends JSONReceiver implements IFilesystemRestClient {

	/**
	 * Channel that corruption listeners use to queue notifications; it must be set before any
	 * registered listener fires, since the listeners call it directly.
	 */
	IServerNotificationChannel notifier;
	
	/**
	 * Corruption listeners keyed by the caller's listener key. A concurrent map lets add and
	 * remove requests arrive on different threads.
	 */
	Map<String, ICorruptCopyFileAreaListener> corruptionListeners= new ConcurrentHashMap<String, ICorruptCopyFileAreaListener>();
	
	/**
	 * Gathers change-set DTOs for every affected component of the chosen flow direction. For each
	 * component it loads the ordered change sets, wraps each as an ItemId and converts the whole
	 * list into DTOs. A component with no report fragment or no change sets ends the call with an
	 * empty array, even if earlier components had already added DTOs.
	 */
	public ChangeSetSyncDTO[] getAllStructuralChangesCE(ParmsGetAllStructuralChangesCE parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		if (parms == null) {
			throw new IllegalArgumentException("missing 'parms' argument");
		}
		
		// The input id must parse as a UUID; an id with no stored state is rejected below with
		// IllegalArgumentException.
		ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.getState(UUID.valueOf(parms.inputId));
		
		if (state == null) throw new IllegalArgumentException("unknown change explorer state: " + parms.inputId);
		
		SnapshotSyncReportFragment syncReport = state.getSyncReport().get(getFlowType(parms.incoming));
		// The fragment's own repository takes precedence; the explorer state's repository is used
		// only when the fragment has none.
		ITeamRepository repo = (syncReport.getRepository() == null) ? state.getRepository() : syncReport.getRepository();
		
		List<ChangeSetSyncDTO> result = new ArrayList<ChangeSetSyncDTO>();
		for (ItemId<IComponent> componentId : syncReport.getAffectedComponents()) {
			ComponentSyncReportFragment componentSyncReport = syncReport.getComponentModifications().get(componentId);
			// Returning here drops anything already in result, so the caller gets either DTOs for
			// every component or none.
			if (componentSyncReport == null) return new ChangeSetSyncDTO[0];
			
			List<IChangeSet> orderedChangeSets = SyncViewDTOUtil.getChangeSets(repo, componentSyncReport, false, progress.newChild(20));
			if (orderedChangeSets.isEmpty()) return new ChangeSetSyncDTO[0];
			
			// Resets the remaining work after the 20-unit child, so each loop pass starts from the
			// same budget of 40.
			progress.setWorkRemaining(40);
			List<ItemId<IChangeSet>> input = new ArrayList<ItemId<IChangeSet>>();
			for (IChangeSet cs : orderedChangeSets) {
				input.add(new ItemId<IChangeSet>(cs));
			}
			
			List<ChangeSetSyncDTO> dtos = SyncViewDTOUtil.createChangeSetDTOsFromChangeSets(repo, input, parms.settings, true, monitor);
			
			// Each component with change sets must produce at least one DTO; an empty conversion
			// is treated as an internal error.
			if (dtos.size() < 1) {
				throw new IllegalStateException("SyncViewDTOUtil.createChangeSetDTOs didn't return anything in its result");
			}
			result.addAll(dtos);
		}

		return result.toArray(new ChangeSetSyncDTO[result.size()]);
	}

	/**
	 * Builds a single DTO describing one component's changes in the chosen direction. The
	 * component's change sets are turned into one configuration change and one description, and
	 * these are paired and converted into the returned DTO.
	 */
	public ChangeSetSyncDTO getStructuralChangesCE(ParmsGetStructuralChangesCE parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		if (parms == null) {
			throw new IllegalArgumentException("missing 'parms' argument");
		}

		ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.getState(UUID.valueOf(parms.inputId));
		
		if (state == null) throw new IllegalArgumentException("unknown change explorer state: " + parms.inputId);

		SnapshotSyncReportFragment syncReport = state.getSyncReport().get(getFlowType(parms.incoming));
		ITeamRepository repo = (syncReport.getRepository() == null) ? state.getRepository() : syncReport.getRepository();
		
		// The component id comes from the caller's item id string, so the string must parse as a
		// UUID.
		ItemId<IComponent> componentId = new ItemId<IComponent>(IComponent.ITEM_TYPE, UUID.valueOf(parms.componentItemId));
		ComponentSyncReportFragment componentSyncReport = syncReport.getComponentModifications().get(componentId);
		
		ConfigurationChange change;
		ChangeDescription description;
		
		// A component missing from the report still yields a DTO, built from an empty change and
		// an empty description, instead of an error.
		if (componentSyncReport == null) {
			// Returns an empty ChangeSetSyncDTO
			change = new ConfigurationChange();
			description = new ChangeDescription();
		} else {
			// Uses three 20-unit children from the 100-unit monitor: one each for change-set
			// loading, change building and description building.
			List<IChangeSet> orderedChangeSets = SyncViewDTOUtil.getChangeSets(repo, componentSyncReport, false, progress.newChild(20));
			change = ClientConfigurationChangeFactory.createChange(repo, orderedChangeSets, progress.newChild(20));
			description = ConfigurationChangeFactory.getDescription(repo, orderedChangeSets, progress.newChild(20));
		}
		
		// Leaves 40 units for the DTO conversion whichever branch ran.
		progress.setWorkRemaining(40);
		List<ChangeSetSyncDTO> dtos = SyncViewDTOUtil.createChangeSetDTOs(repo, Collections.singletonList(Pair.create(change, description)), parms.settings, progress.newChild(40));
		
		if (dtos.size() < 1) {
			throw new IllegalStateException("SyncViewDTOUtil.createChangeSetDTOs didn't return anything in its result");
		}

		// Only the first DTO is returned; a single pair was passed in, so one DTO is expected.
		return dtos.iterator().next();
	}

	/**
	 * Applies the hunks of the selected pending patches and reports how that went. Ids are parsed
	 * into a set, so duplicates count once, and ids that match no patch are ignored. Every
	 * operation handle of a matching patch is queued for acceptance. A matching patch with no
	 * handles is removed from the model, while a patch that has handles stays.
	 */
	public MergePatchDTO postMergePatch(ParmsMergePatch parms, IProgressMonitor monitor) throws TeamRepositoryException {
		Set<UUID> uuids = new HashSet<UUID>();
		for(int i = 0; i < parms.pendingPatchIds.length; i++) {
			String next = parms.pendingPatchIds[i];
			uuids.add(UUID.valueOf(next));
		}

		PatchModel model = PatchModel.getDefault();
		List<Patch> toDiscard = new ArrayList<Patch>();
		List<PatchOpHandle> toAccept = new ArrayList<PatchOpHandle>();
		for(Patch next : model.getPatches()) {
			if(uuids.contains(next.getId())) {
				Collection<PatchOpHandle> fileOp = next.getOpHandles();
				toAccept.addAll(fileOp);
				if(fileOp.isEmpty()) {
					toDiscard.add(next);
				}
			}
		}
		// acceptHunks returns how many handles were accepted, which the flags below compare
		// against the number queued.
		int accepted = AcceptHunksOperation.acceptHunks(toAccept, monitor);
		model.removeAll(toDiscard, monitor);
		MergePatchDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createMergePatchDTO();
		// For example, with 5 handles queued and 3 accepted, both flags are true. With 0 accepted,
		// only someHunksFailed is true. With no handles queued at all, both flags are false.
		result.setSomeHunksFailed(accepted < toAccept.size());
		result.setSomeHunksMatched(accepted > 0);
		return result;
	}
	
	/**
	 * Removes the pending patches whose ids are listed, whatever hunks they hold; ids that match
	 * no patch in the default model are ignored.
	 */
	public void postRemovePatch(ParmsRemovePatch parms, IProgressMonitor monitor) throws TeamRepositoryException {
		
		Set<UUID> uuids = new HashSet<UUID>();
		for(int i = 0; i < parms.pendingPatchIds.length; i++) {
			String next = parms.pendingPatchIds[i];
			uuids.add(UUID.valueOf(next));
		}

		PatchModel model = PatchModel.getDefault();
		List<Patch> toDiscard = new ArrayList<Patch>();
		for(Patch next : model.getPatches()) {
			if(uuids.contains(next.getId())) {
				toDiscard.add(next);
			}
		}
		model.removeAll(toDiscard, monitor);
	}
	
	/**
	 * Lists every patch in the default patch model as a change-set DTO, using the repository
	 * resolved from the given URL.
	 */
	public PendingPatchesDTO getPendingPatches(ParmsPendingPatches parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		
		if (parms == null) {
			throw new IllegalArgumentException("missing 'parms'");
		}
		
		ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
		
		PatchModel model = PatchModel.getDefault();
		PendingPatchesDTO nextDTO = FilesystemRestClientDTOsyncFactory.eINSTANCE.createPendingPatchesDTO();
		
		Collection<Patch> contentChanges = model.getPatches();
		// Keyed by patch id, so two patches with the same id leave only the later one's parsed
		// form.
		Map<UUID, ParsedPatch> patchMap = new HashMap<UUID, ParsedPatch>();
		
		for(Patch next : contentChanges) {
			ParsedPatch pp = next.asParsedPatch();
			patchMap.put(next.getId(), pp);
		}
		
		List<ChangeSetSyncDTO> patches = nextDTO.getPatches();
		try {
			// Only the repository, the patch map and the settings are supplied; the other
			// arguments are passed as null.
			List<ChangeSetSyncDTO> dto = SyncViewDTOUtil.createChangeSetDTOsFromPatches(repo, patchMap, null, null, parms.settings, null);
			patches.addAll(dto); 
		} catch (CoreException e) {
			throw new TeamRepositoryException(e);
		}
 
		return nextDTO;
	}
	
	/**
	 * Maps the request's incoming flag to the key used in the state's sync report map: true gives
	 * Incoming, false gives Outgoing.
	 */
	private FlowType getFlowType(boolean incoming) {
		return incoming ? FlowType.Incoming : FlowType.Outgoing;
	}

	/**
	 * The baseline and workspace move/delete requests below add no logic of their own; parameters
	 * and monitor go unchanged to the utility classes.
	 */
	public CreateBaselineResultDTO postCreateBaselines(ParmsCreateBaselines parms, IProgressMonitor progress)
			throws TeamRepositoryException {
		
		return BaselineUtil.createBaselines(parms, progress);
	}

	public void postUpdateBaseline(ParmsUpdateBaseline parms, IProgressMonitor progress) throws TeamRepositoryException {
		BaselineUtil.updateBaseline(parms, progress);
	}

	public CreateBaselineSetResultDTO postCreateBaselineSet(ParmsCreateBaselineSet parms, IProgressMonitor progress)
			throws TeamRepositoryException {

		return BaselineUtil.createBaselineSet(parms, progress);
	}

	public DeleteFoldersInWorkspaceResultDTO postDeleteFoldersInWorkspace(ParmsDeleteFoldersInWorkspace parms,
			IProgressMonitor progress) throws TeamRepositoryException {

		return MoveInRepositoryUtil.deleteFoldersInWorkspace(parms, progress);
	}

	public void postRemoveBaselineSet(ParmsRemoveBaselineSet parms, IProgressMonitor progress)
			throws TeamRepositoryException {
		BaselineUtil.removeBaselineSet(parms, progress);
	}

	public void postUpdateBaselineSet(ParmsUpdateBaselineSet parms, IProgressMonitor progress) throws TeamRepositoryException {
		BaselineUtil.updateBaselineSet(parms, progress);
	}
	public MoveFoldersInWorkspaceResultDTO postMoveFoldersInWorkspace(ParmsMoveFoldersInWorkspace parms, IProgressMonitor progress)
			throws TeamRepositoryException {
		return MoveInRepositoryUtil.moveFoldersInWorkspace(parms, progress);
		
	}
	
	public MoveFoldersInWorkspaceResultDTO postMoveVersionablesInWorkspace(ParmsMoveVersionablesInWorkspace parms, IProgressMonitor progress)
			throws TeamRepositoryException {
		return MoveInRepositoryUtil.moveVersionablesInWorkspace(parms, progress);
	}
	
	/**
	 * Adds or removes a corruption listener, depending on addListener. Adding registers a new
	 * listener with the sharing manager and stores it under the key. Removing takes the listener
	 * out of the map first, then unregisters it. A key with no stored listener fails with
	 * IllegalStateException, so each remove must follow an add with the same key.
	 */
	public void postCorruptionListener(ParmsCorruptionListener parms, IProgressMonitor monitor) throws TeamRepositoryException {
		final String key= parms.listenerKey;
		if (parms.addListener) {
			ICorruptCopyFileAreaListener listener= new ICorruptCopyFileAreaListener() {
				@Override
				public void corrupt(ICorruptCopyFileAreaEvent event) {
					// Each event is queued under the listener's key, carrying the root as a
					// string, the corrupt flag and whether the copy file area manager says that
					// root requires migration.
					notifier.queueNotification(key, RestCorruptCopyFileAreaEvent.TYPE,
							new RestCorruptCopyFileAreaEvent(
							        event.getRoot().toString(),
									event.isCorrupt(),
									CopyFileAreaManager.instance.requiresMigration(
											event.getRoot())));
				}
			};
			((SharingManager) FileSystemCore.getSharingManager()).addListener(listener);
			// Stored only after the listener has been registered, so a failed registration leaves
			// no map entry behind.
			corruptionListeners.put(key, listener);
		} else {
			// remove both looks up and detaches the entry, so a second remove with the same key
			// fails.
			ICorruptCopyFileAreaListener listener= corruptionListeners.remove(key);
			if (listener == null) {
				throw new IllegalStateException("No corruption listener with key "+key);
			}
			((SharingManager) FileSystemCore.getSharingManager()).removeListener(listener);
		}
	}

	/**
	 * Rebuilds the metadata of the sandbox at the given path and reports which problems came up.
	 * Both DTO flags start false, and the dilemma handler sets them to true when the operation
	 * calls back. Because the operation runs synchronously before the DTO is returned, the flags
	 * reflect everything that happened during that run.
	 */
	public RebuildCopyFileAreaDTO postRebuildCopyFileArea(ParmsRebuildSandbox parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		final RebuildCopyFileAreaDTO dto= FilesystemRestClientDTOcorruptionFactory.eINSTANCE.createRebuildCopyFileAreaDTO();
		dto.setNoDescriptorsFound(false);
		dto.setIgnoredErrors(false);
		MetadataRepairDilemmaHandler rop= new MetadataRepairDilemmaHandler() {
			@Override
			public void noDescriptorsFound() {
				dto.setNoDescriptorsFound(true);
			}
			
			@Override
			public int ignoredErrors(IStatus status) throws FileSystemException {
				// Records that errors were ignored and returns 0 to the repair operation.
				dto.setIgnoredErrors(true);
				return 0;
			}
		};
		// The sandbox path is wrapped as a PathLocation, and repositories are resolved with the
		// EXISTING_SHARED resolver.
		IMetadataRepairOperation rebuildOperation= IOperationFactory.instance.getMetadataRepairOperation(
				new PathLocation(new Path(parms.sandboxPath)),
				rop,
				IRepositoryResolver.EXISTING_SHARED);
		rebuildOperation.run(monitor);
		return dto;
	}

	/**
	 * Reads the auto check-in setting from the instance-scope node of the IDE UI plugin, falling
	 * back to false when it is unset. The reported default is also false.
	 */
	public CheckinPolicyDTO getCheckinPolicy() {
		CheckinPolicyDTO dto= FilesystemRestClientDTOresourceFactory.eINSTANCE.createCheckinPolicyDTO();
		dto.setAutoCheckin(
                new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui").getBoolean(
                        "auto commit", false));
		dto.setAutoCheckinDefault(false);
		return dto;
	}

	/**
	 * Checks the parameters first, so that invalid input changes neither the live setting nor the
	 * stored one. It then applies auto-save to the local synchronization manager and writes the
	 * same value to the preference the getter reads.
	 */
	public void postCheckinPolicy(ParmsCheckinPolicy parms) {
		parms.validate("postCheckInPolicy");
		ComponentSyncModel.getInstance().getLocalSynchronizationManager().setAutoSave(parms.autoCheckin);
		
		new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui")
					.putBoolean("auto commit", parms.autoCheckin);
	}

	/**
	 * Reads the five sync-view filter values from this plugin's preferences. Each is paired with a
	 * fixed default set here rather than read from the store: show all flow targets false, show
	 * all baselines true, max changes per change set 1000, and both baseline-resolve options
	 * false.
	 */
	public SyncViewFiltersDTO getSyncViewFilters() {
		SyncViewFiltersDTO dto= FilesystemRestClientDTOsyncFactory.eINSTANCE.createSyncViewFiltersDTO();
		Preferences preferences= FileSystemResourcesPlugin.getDefault().getPluginPreferences();
		dto.setAllFlowTargets(preferences.getBoolean("show_all_flow_targets"));
		dto.setAllFlowTargetsDefault(false);
		dto.setShowAllBaselines(preferences.getBoolean("show_all_baselines"));
		dto.setShowAllBaselinesDefault(true);
		dto.setMaxNumberChangesShownInChangeSet(preferences.getInt("max_changes_per_change_set"));
		dto.setMaxNumberChangesShownInChangeSetDefault(1000);
		dto.setResolveIncomingBaselines(preferences.getBoolean("resolve_incoming_baselines"));
		dto.setResolveIncomingBaselinesDefault(false);
		dto.setResolveOutgoingBaselines(preferences.getBoolean("resolve_outgoing_baselines"));
		dto.setResolveOutgoingBaselinesDefault(false);
		return dto;
	}

	/**
	 * Writes the five filter values under the same keys the getter reads; the values are stored
	 * without any checks in this method.
	 */
	public void postSyncViewFilters(ParmsSyncViewFilters parms) {
		Preferences preferences= FileSystemResourcesPlugin.getDefault().getPluginPreferences();
		preferences.setValue("show_all_flow_targets", parms.allFlowTargets);
		preferences.setValue("show_all_baselines", parms.showAllBaselines);
		preferences.setValue("max_changes_per_change_set", parms.maxNumberChangesShownInChangeSet);
		preferences.setValue("resolve_incoming_baselines", parms.resolveIncomingBaselines);
		preferences.setValue("resolve_outgoing_baselines", parms.resolveOutgoingBaselines);
	}

	/**
	 * Passes the change summary request to ResourceUtil unchanged.
	 */
	public ChangeSummaryDTO getChangeSummary(ParmsChangeSummary parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return ResourceUtil.getChangeSummary(parms, monitor);
	}

}
