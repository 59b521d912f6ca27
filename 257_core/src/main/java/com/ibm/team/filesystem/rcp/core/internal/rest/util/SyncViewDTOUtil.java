/*
 * Converts the component sync model behind the pending-changes view into EMF transfer objects for
 * the filesystem REST client, and builds similar change set objects from repository change sets
 * and parsed patches. getSyncView walks the tree top-down: workspace contexts, component contexts,
 * activity sources, baselines, change sets, folders, changes, and unresolved folders with their
 * conflicts and local changes. Each transfer object takes its id from the hashCode of the model
 * object it mirrors, and find walks the same tree to map such an id back to the model object. The
 * patch path runs createChangeSetDTOsFromChangeSets, then createChangeSetDTOs (builds ParsedPatch
 * objects), then createChangeSetDTOsFromPatches, then groupIntoFolders. The model is read straight
 * from the live objects on each call, and registered listeners push a refresh event whenever the
 * model reports a change.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.ClientConfigurationChangeFactory;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.era.EraSyncReport;
import com.ibm.team.filesystem.client.internal.era.EraSyncReportFragment;
import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.snapshot.ComponentSyncReportFragment;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeSetsBaseline;
import com.ibm.team.filesystem.client.rest.parameters.ParmsContext;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveChangeSet;
import com.ibm.team.filesystem.client.restproxy.notification.IServerNotificationChannel;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ConflictSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncFactory;
import com.ibm.team.filesystem.common.internal.rest.client.sync.LocalChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.UnresolvedFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkItemSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkspaceSyncDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ConfigurationChangeFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SnapshotPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.patches.MoveFileOp;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedFilePatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedPatch;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.common.collection.IFilter;
import com.ibm.team.repository.rcp.core.preferences.TempFileStore;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.ClientProviderFactory;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.osgi.util.NLS;

/**
 * Stateless helpers; every member is static and works only on the objects passed in or the
 * ComponentSyncModel singleton.
 */
public class SyncViewDTOUtil {

	/**
	 * Registers one listener under nine property names on the singleton model, so a change to any
	 * of them queues a notification. Each call adds the same listener again, so calling it twice
	 * queues two notifications per event batch.
	 */
	public static void startSyncViewRefreshNotification(final IServerNotificationChannel notifier) {
		IListener listener = new IListener() {

			// Runs once per batch of events, not once per event; the queued event has a fixed name
			// and sets no fields, so a receiver learns only that it should fetch the view again.
			@Override
			public void handleEvents(List events) {
				notifier.queueNotification(
						"SyncViewDTORefreshNotification",
						IFilesystemRestClient.SyncViewDTORefreshEvent.TYPE,
						new IFilesystemRestClient.SyncViewDTORefreshEvent());
			}
		};

		IComponentSyncModel csm = ComponentSyncModel.getInstance();
		csm.addGenericListener("currentActivity", listener);
		csm.addGenericListener("loggedIn", listener);
		csm.addGenericListener("refreshedRemoteCompleted", listener);
		csm.addGenericListener("refreshedRemoteProgress", listener);
		csm.addGenericListener("shareablesChangedRefreshed", listener);
		csm.addGenericListener("loadedComponents", listener);
		csm.addGenericListener("refreshedUnresolvedCompleted", listener);
		csm.addGenericListener("workspaceSyncContexts", listener);
		csm.addGenericListener("componentSyncContexts", listener);

	}

	/**
	 * Root of the conversion; the model's own hashCode becomes the view id, so find(csm, id)
	 * returns the model itself for that id.
	 */
	public static SyncViewDTO getSyncView(IComponentSyncModel csm) {
		final SyncViewDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createSyncViewDTO();
		
		result.setId(csm.hashCode());
		
		// sortByName sorts the model's array in place, so the model's array is reordered as a side
		// effect.
		for (IWorkspaceSyncContext wsc : sortByName(csm.getWorkspaceSyncContexts())) {
			result.getWorkspaces().add(getWorkspaceSyncDTO(wsc));
		}
		
		return result;
	}
	
	/**
	 * Depth-first search that returns the first element whose hashCode equals id, or null. A node
	 * is compared before its children, so a container whose hash matches is returned even if a
	 * child would also match. Collections are scanned in order and stop at the first hit. Types
	 * not listed below match only by their own hash and have no children searched.
	 */
	public static Object find(Object element, int id) {
		
		// Collections are only containers: they are never compared against id themselves, only
		// their entries.
		if (element instanceof Collection<?>) {
			for (Object object : (Collection<?>) element) {
				Object result = find(object, id);
				
				if (result != null) {
					return result;
				}
			}
			
			return null;
		}
		
		if (element.hashCode() == id) {
			return element;
		}
		
		// Arrays from the model are wrapped with Arrays.asList so they reach the Collection branch
		// above; a raw array would only be compared by hash.
		if (element instanceof IComponentSyncModel) {
			return find(Arrays.asList(((IComponentSyncModel) element).getWorkspaceSyncContexts()), id);
		}
		
		if (element instanceof IWorkspaceSyncContext) {
			return find(Arrays.asList(((IWorkspaceSyncContext) element).getComponentSyncContexts()), id);
		}
		
		// Child lists are wrapped in a list of lists, so activity sources are searched before the
		// unresolved source.
		if (element instanceof IComponentSyncContext) {
			IComponentSyncContext csc = (IComponentSyncContext) element;
			List<Object> children = new ArrayList<Object>();
			
			children.add(csc.getActivitySources());
			children.add(csc.getUnresolvedSource());
			
			return find(children, id);
		}
		
		if (element instanceof IActivitySource) {
			IActivitySource source = (IActivitySource) element;
			List<Object> children = new ArrayList<Object>();
			
			children.add(source.getActivities());
			children.add(source.getBaselines());
			
			return find(children, id);
		}
		
		if (element instanceof IUnresolvedSource) {
			IUnresolvedSource source = (IUnresolvedSource) element;
			
			return find(source.getFolders(), id);
		}
		
		if (element instanceof IUnresolvedFolder) {
			IUnresolvedFolder folder = (IUnresolvedFolder) element;
			
			return find(folder.getItems(), id);
		}
		
		if (element instanceof IUnresolvedItem) {
			IUnresolvedItem item = (IUnresolvedItem) element;
			List<Object> children = new ArrayList<Object>();
			
			children.add(item.getConflictItems());
			children.add(item.getLocalChanges());
			
			return find(children, id);
		}
		
		if (element instanceof IBaselineGroup) {
			return find(((IBaselineGroup) element).getActivities(), id);
		}
		
		if (element instanceof IRemoteActivity) {
			IRemoteActivity activity = (IRemoteActivity) element;
			List<Object> children = new ArrayList<Object>();
			
			children.add(activity.getFolders());
			children.add(activity.getWorkItems());
			
			return find(children, id);
		}
		
		if (element instanceof IActivityFolder) {
			IActivityFolder folder = (IActivityFolder) element;
			
			// A folder's children are the changes its activity lists for it, the same list
			// getChangeFolderSyncDTO serialises.
			return find(folder.getActivity().getChanges(folder), id);
		}
		
		return null;
	}
	
	/**
	 * The local side comes from getLocal and the target side from getRemote. The remote is cast to
	 * IWorkspaceConnection, so a remote of any other type throws ClassCastException here.
	 */
	static WorkspaceSyncDTO getWorkspaceSyncDTO(IWorkspaceSyncContext wsc) {
		final WorkspaceSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE
				.createWorkspaceSyncDTO();

		// Id matches what find compares, so a client can pass it back to reach this context.
		result.setId(wsc.hashCode());

		result.setRepositoryUrl(wsc.teamRepository().getRepositoryURI());
		result.setRepositoryLoggedIn(wsc.teamRepository().loggedIn());
		result.setWorkspaceName(wsc.getLocal().getName());
		result.setWorkspaceItemId(wsc.getLocal().getResolvedWorkspace().getItemId()
				.getUuidValue());

		// target...
		IWorkspace targetWorkspace = ((IWorkspaceConnection) wsc.getRemote()).getResolvedWorkspace();
		result.setTargetWorkspaceName(targetWorkspace.getName());

		result.setTargetRepositoryUrl(wsc.getRemote().teamRepository().getRepositoryURI());
		result.setTargetRepositoryLoggedIn(wsc.getRemote().teamRepository().loggedIn());
		result.setTargetWorkspaceItemId(targetWorkspace.getItemId().getUuidValue());

		// Components are added in sorted order: by component name ignoring case, then by incoming
		// connection name.
		for (IComponentSyncContext csc : sortByName(wsc.getComponentSyncContexts())) {
			result.getComponents().add(getComponentSyncDTO(csc));
		}
		
		return result;
	}

	/**
	 * Builds one component node: type flags, load state, the target workspace of the incoming team
	 * place, five activity lists and the unresolved folders.
	 */
	static ComponentSyncDTO getComponentSyncDTO(IComponentSyncContext csc) {
		final ComponentSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE
				.createComponentSyncDTO();

		result.setId(csc.hashCode());
		

		result.setComponentName(csc.getComponent().getName());
		result.setComponentItemId(csc.getComponent().getItemId().getUuidValue());

		// Exactly one of the six flags is true for type codes 1 through 6; any other value leaves
		// all six false.
		result.setPrivateType(csc.getType() == 1);
		result.setBothType(csc.getType() == 2);
		result.setLocalAddedType(csc.getType() == 3);
		result.setLocalRemovedType(csc.getType() == 4);
		result.setTargetAddedType(csc.getType() == 5);
		result.setTargetRemovedType(csc.getType() == 6);

		result.setReplaced(ComponentSyncUtil.isReplaced(csc));
		// Loaded is simply the inverse of ComponentSyncUtil.isDisconnected.
		result.setLoaded(ComponentSyncUtil.isDisconnected(csc) == false);
		
		IWorkspace targetWorkspace = csc.getIncomingTeamPlace().getResolvedWorkspace();
		result.setTargetWorkspaceName(targetWorkspace.getName());
		result.setTargetRepositoryUrl(csc.getIncomingTeamPlace().teamRepository().getRepositoryURI());
		result.setTargetRepositoryLoggedIn(csc.getIncomingTeamPlace().teamRepository().loggedIn());
		result.setTargetWorkspaceItemId(targetWorkspace.getItemId().getUuidValue());
		
		
		// Outgoing, incoming and suspended activities keep the source's own order; activities with
		// no change set give null from getChangeSetSyncDTO and are skipped.
		for (IRemoteActivity activity : (List<IRemoteActivity>) csc.getOutgoingActivitySource().getActivities()) {
			ChangeSetSyncDTO changeSetSyncDTO = getChangeSetSyncDTO(activity);
			if (changeSetSyncDTO != null) {
				result.getOutgoingChangeSetsAfterBasis().add(changeSetSyncDTO);
			}
		}
		
		// Baselines are always added, but their change sets are filled in only when the group is
		// marked resolved (see getBaselineSyncDTO).
		for (IBaselineGroup group : (List<IBaselineGroup>) csc.getOutgoingActivitySource().getBaselines()) {
			result.getOutgoingBaselines().add(getBaselineSyncDTO(group));
		}
		
		for (IRemoteActivity activity : (List<IRemoteActivity>) csc.getIncomingActivitySource().getActivities()) {
			ChangeSetSyncDTO changeSetSyncDTO = getChangeSetSyncDTO(activity);
			if (changeSetSyncDTO != null) {
				result.getIncomingChangeSetsAfterBasis().add(changeSetSyncDTO);
			}
		}
		
		for (IBaselineGroup group : (List<IBaselineGroup>) csc.getIncomingActivitySource().getBaselines()) {
			result.getIncomingBaselines().add(getBaselineSyncDTO(group));
		}
		
		for (IRemoteActivity activity : (List<IRemoteActivity>) csc.getSuspendedActivitySource().getActivities()) {
			ChangeSetSyncDTO changeSetSyncDTO = getChangeSetSyncDTO(activity);
			if (changeSetSyncDTO != null) {
				result.getSuspended().add(changeSetSyncDTO);
			}
		}
		
		// Unresolved folders are sorted by path with case-sensitive String order, unlike
		// workspaces and components.
		for (IUnresolvedFolder folder : sortUnresolvedFoldersByName(csc.getUnresolvedSource().getFolders())) {
			result.getUnresolved().add(getUnresolvedFolderSyncDTO(folder));
		}
		
		// The current change set is looked up on the outgoing team place for this component; when
		// there is none the item id is left unset.
		IChangeSetHandle current = csc.getOutgoingTeamPlace().getCurrentChangeSet(csc.getComponent());
		if (current != null) {
			result.setCurrentOutgoingChangeSetItemId(current.getItemId().getUuidValue());
		}
		
		return result;
	}	
	
	/**
	 * Fills names and ids of the baseline and its ancestor, plus a formatted creation date. Change
	 * sets are added only when the group is resolved; otherwise the list stays empty and
	 * changeSetsResolved stays false, and getChangeSetsBaseline can be used to resolve it on
	 * demand.
	 */
	static BaselineSyncDTO getBaselineSyncDTO(IBaselineGroup group) {
		final BaselineSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE
				.createBaselineSyncDTO();

		result.setId(group.hashCode());

		result.setBaselineName(group.getBaseline().getName());
		result.setBaselineItemId(group.getBaseline().getItemId().getUuidValue());

		result.setPreviousBaselineName(group.getAncestor().getName());
		result.setPreviousBaselineItemId(group.getAncestor().getItemId().getUuidValue());

		// by default the changesets are not resolved
		List<IRemoteActivity> activities = null;
		// Set false first so the flag reads false on every path that skips the resolved branch.
		result.setChangeSetsResolved(false);
		
		// format the baseline creation date here
		result.setCreationDate(HistoryBin.formatDif(group.getBaseline().getCreationDate(), true, true));

		// if the baseline is marked as resolved, we will do so here...
		if (group.getResolve()) {
			// Only activities that carry a change set become entries, so a resolved baseline can
			// report fewer change sets than activities.
			activities = group.getActivities();
			for (IRemoteActivity activity : activities) {
				ChangeSetSyncDTO changeSetSyncDTO = getChangeSetSyncDTO(activity);
				if (changeSetSyncDTO != null) {
					result.getChangeSets().add(changeSetSyncDTO);
				}
			}

			result.setChangeSetsResolved(true);
		
			return result;
		}

		return result;
	}
	
	/**
	 * Returns null when the activity has no change set; every caller in this class drops null
	 * results.
	 */
	static ChangeSetSyncDTO getChangeSetSyncDTO(IRemoteActivity activity) {
		IChangeSet changeSet = activity.getChangeSet();
		
		if (changeSet == null) {
			return null;
		}
		
		final ChangeSetSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeSetSyncDTO();
		
		result.setId(activity.hashCode());
		
		result.setChangeSetComment(changeSet.getComment());
		result.setChangeSetItemId(changeSet.getItemId().getUuidValue());
		// The repository URL is set only when the change set's origin is a team repository; any
		// other origin leaves it unset.
		if (changeSet.getOrigin() instanceof ITeamRepository) {
			result.setRepositoryUrl(((ITeamRepository) changeSet.getOrigin()).getRepositoryURI());
		}
		// When the activity reports errorChanges, the full count of the change set's changes is
		// reported as hidden; otherwise zero. For a set with 7 changes and errorChanges true,
		// hiddenChanges is 7.
		result.setHiddenChanges(activity.errorChanges() ? changeSet.changes().size() : 0);
		result.setIsActive(changeSet.isActive());		
		// The author item id comes from the change set, while the name below comes from the
		// activity's modifiedBy contributor and is set only when that is non-null.
		result.setAuthorContributorItemId(changeSet.getAuthor().getItemId().getUuidValue());
		result.setModified(HistoryBin.formatDif(activity.getModified(), true, true));

		IContributor contributor = activity.getModifiedBy();
		if (contributor != null) {
			result.setAuthorContributorName(contributor.getName());			
		}
		
		for (IFileSystemWorkItem wi : activity.getWorkItems()) {
			result.getWorkItems().add(getWorkItemSyncDTO(wi));
		}
		
		// Changes are grouped by the activity's folders; each folder carries its own list of
		// change DTOs.
		for (IActivityFolder folder : (List<IActivityFolder>) activity.getFolders()) {
			result.getChanges().add(getChangeFolderSyncDTO(folder));
		}
		
		return result;
	}
	
	/**
	 * Fetches the work item from the repository of the activity's component context to build a
	 * plain-text label, so each call makes a repository request.
	 */
	static WorkItemSyncDTO getWorkItemSyncDTO(IFileSystemWorkItem wi) {
		final WorkItemSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createWorkItemSyncDTO();

		result.setId(wi.hashCode());
		
		ITeamRepository repo = wi.getActivity().getActivitySource().getModel().teamRepository();
		
		ClientProviderFactory providerFactory = new ClientProviderFactory(repo);
		
		try {
			// A single-item fetch; passing null as the monitor means no progress is reported.
			List<IManagedItem> items = providerFactory.getItemProvider().fetchItems(Collections.singletonList(wi.getWorkItemHandle()), null);
			
			// The label is plain text; no links are preserved.
			String label = XMLString.createFromXMLText(ChangeSetLinks.summarizeItems(providerFactory, items, null)).getPlainText();
			
			result.setLabel(label);
		} catch (TeamRepositoryException e) {
			// TODO: should log this
		}
		
		result.setWorkItemItemId(wi.getWorkItemHandle().getItemId().getUuidValue());
		
		return result;
	}
	
	static ChangeFolderSyncDTO getChangeFolderSyncDTO(IActivityFolder folder) {
		final ChangeFolderSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeFolderSyncDTO();
		
		result.setId(folder.hashCode());
		result.setPath(folder.getPath());

		// Asks the owning activity for this folder's changes, the same lookup find uses for
		// IActivityFolder.
		for (IRemoteChangeSummary rcs : (List<IRemoteChangeSummary>) folder.getActivity().getChanges(folder)) {
			result.getChanges().add(getChangeSyncDTO(rcs));
		}
		
		return result;
	}
	
	/**
	 * Copies name, item id, item type, change kind flags, path hints and state ids of one remote
	 * change, and asks the component context whether the change may conflict.
	 */
	static ChangeSyncDTO getChangeSyncDTO(IRemoteChangeSummary rcs) {
		final ChangeSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeSyncDTO();
		
		result.setId(rcs.hashCode());
		result.setVersionableName(rcs.getResourceName());
		result.setVersionableItemId(rcs.getItem().getItemId().getUuidValue());
		result.setVersionableItemType(CoreUtil.getVersionableItemType(rcs.getItem()));
		
		IChangeSummary changeSummary = rcs.getChangeSummary();
		
		// Each kind flag comes from its own isChangeType query with the codes 1, 2, 4, 8 and 16,
		// mapped in order to add, delete, modify, move and no-op.
		result.setAddType(changeSummary.isChangeType(1));
		result.setDeleteType(changeSummary.isChangeType(2));
		result.setModifyType(changeSummary.isChangeType(4));
		result.setMoveType(changeSummary.isChangeType(8));
		result.setNoopType(changeSummary.isChangeType(16));
		
		// Path hint arrays are joined by ComponentSyncUtil.toString; the new path hint is set only
		// when the change has one.
		result.setPathHint(ComponentSyncUtil.toString(changeSummary.getPathHint(), false));
		String[] newPathHint = changeSummary.getNewPathHint();
		if (newPathHint != null) {
			result.setNewPathHint(ComponentSyncUtil.toString(newPathHint, false));
		}

		// State ids are optional: a change may lack a before state (an add) or an after state (a
		// delete), and each missing one leaves its field unset.
		if ( rcs.getChange() != null) {
			IChange change = rcs.getChange();
			if (change.beforeState() != null) {
				result.setBeforeStateId(change.beforeState().getStateId().getUuidValue());
			}
			if (change.afterState() != null) {				
				result.setAfterStateId(change.afterState().getStateId().getUuidValue());
			}
			// Only the last entry of the merge state list is reported; earlier merge states are
			// not carried to the client. With three merge states, index 2 supplies lastMergeState.
			if (change.mergeStates().size() > 0) {
				IVersionableHandle lastMergeState = (IVersionableHandle) change.mergeStates().get(change.mergeStates().size() - 1);
				if (lastMergeState != null && lastMergeState.getStateId() != null) {
					result.setLastMergeState(lastMergeState.getStateId().getUuidValue());
				}
			}
		}
		
		IComponentSyncContext context = rcs.getActivity().getActivitySource().getModel();
		
		// A change counts as a potential conflict when the context returns a non-empty result from
		// hasConflict.
		result.setPotentialConflict(!context.hasConflict(rcs).isEmpty());
		
		return result;
	}
	
	/**
	 * Flattens each unresolved item into two lists on the folder: for every item, in order of
	 * resource name, its conflicts (sorted by name) are added and then its local changes (sorted
	 * by last path segment). Entries of one item therefore stay together in each list.
	 */
	static UnresolvedFolderSyncDTO getUnresolvedFolderSyncDTO(IUnresolvedFolder folder) {
		final UnresolvedFolderSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE
				.createUnresolvedFolderSyncDTO();

		result.setId(folder.hashCode());

		result.setPath(folder.getPath());
		
		for (IUnresolvedItem ui : sortUnresolvedItemsByName(folder.getItems())) {
			for (IConflictItem ci : sortConflictItemsByName(ui.getConflictItems())) {
				result.getConflicts().add(getConflictSyncDTO(ci));
			}
			
			for (ILocalChange lc : sortLocalChangesByName(ui.getLocalChanges())) {
				result.getLocalChanges().add(getLocalChangeSyncDTO(lc));
			}
		}
		
		return result;
	}
	
	/**
	 * Copies names, path hints, conflict descriptions for both sides, kind and conflict type, plus
	 * up to four version state ids from the item's conflict report.
	 */
	static ConflictSyncDTO getConflictSyncDTO(IConflictItem ci) {
		final ConflictSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE
				.createConflictSyncDTO();

		result.setId(ci.hashCode());

		result.setName(ci.getName(true));
		
		ILogicalChange logicalChange = ci.getLogicalChange();
		result.setPathHint(ComponentSyncUtil.toString(logicalChange.getPathHint(), false));

		String[] newPathHint = logicalChange.getNewPathHint(); 
		if (newPathHint != null) {
			result.setNewPathHint(ComponentSyncUtil.toString(newPathHint, false));
		}
		// The second argument picks the side: true describes the outgoing side, false the proposed
		// side.
		result.setConflictTypeOutgoing(LabelsUtil.getConflictInformation(logicalChange, true, false));
		result.setConflictTypeProposed(LabelsUtil.getConflictInformation(logicalChange, false, false));
		
		result.setVersionableItemId(ci.getItem().getItemId().getUuidValue());
		result.setVersionableItemType(CoreUtil.getVersionableItemType(ci.getItem().getItemType()));

		result.setKind(ConflictResolutionUtil.getKind(logicalChange));
		result.setConflictType(ConflictResolutionUtil.getConflictType(logicalChange));
		
		IItemConflictReport icr = ci.getItemConflictReport();
		
		// Each contributor or ancestor state may be absent; a missing one leaves its id field
		// unset rather than failing.
		if (icr.getProposedContributorState() != null) {
			result.setProposedContributorVersionableStateId(icr.getProposedContributorState().getStateId().getUuidValue());
		}
		if (icr.getCommonAncestorState() != null) {
			result.setCommonAncestorVersionableStateId(icr.getCommonAncestorState().getStateId().getUuidValue());
		}
		if (icr.getOriginalSelectedContributorState() != null) {
			result.setOriginalSelectedContributorVersionableStateId(icr.getOriginalSelectedContributorState().getStateId().getUuidValue());
		}
		if (icr.getSelectedContributorState() != null) {
			result.setSelectedContributorVersionableStateId(icr.getSelectedContributorState().getStateId().getUuidValue());
		}
		
		return result;
	}	
	
	/**
	 * Type flags come from isType with codes 2, 32, 1, 4 and 8, mapped to addition, attributes,
	 * content, deletion and move; several can be true at once if isType reports so.
	 */
	static LocalChangeSyncDTO getLocalChangeSyncDTO(ILocalChange lc) {
		final LocalChangeSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE
				.createLocalChangeSyncDTO();
		
		result.setId(lc.hashCode());
		
		result.setAdditionType(lc.isType(2));
		result.setAttributesType(lc.isType(32));
		result.setContentType(lc.isType(1));
		result.setDeletionType(lc.isType(4));
		result.setMoveType(lc.isType(8));
		
		IShareable shareable = lc.getShareable();
		// The sandbox root path is filled in only when the change has a shareable; otherwise it
		// stays unset.
		if (shareable != null) {
			result.setSandboxPath(shareable.getSandbox().getRoot().toOSString());
		}
		
		// Name is the last segment of the current path, the same key sortLocalChangesByName orders
		// by.
		result.setName(lc.getPath().lastSegment());
		result.setTargetVersionableItemId(lc.getTarget().getItemId().getUuidValue());
		result.setVersionableItemType(CoreUtil.getVersionableItemType(lc.getTarget()));
		
		if ( lc.getTarget().getStateId() != null) {
			result.setTargetVersionableStateId(lc.getTarget().getStateId().getUuidValue());
		}
		
		// Original and resulting paths are optional and set only when present, while the current
		// path is always written.
		if (lc.getOriginalPath() != null) {
			result.setOriginalPath(lc.getOriginalPath().toString());
		}
		
		result.setPath(lc.getPath().toString());
		
		if (lc.getResultingPath() != null) {
			result.setResultingPath(lc.getResultingPath().toString());
		}
		
		return result;
	}
	
	/**
	 * Sorts the given array in place by local workspace name ignoring case, then by remote name,
	 * and returns the same array. Arrays.sort on objects is stable, so entries equal on both keys
	 * keep their incoming order.
	 */
	static IWorkspaceSyncContext[] sortByName(IWorkspaceSyncContext[] wscs) {
		// sort so that the order is not random...
		Arrays.sort(wscs, new Comparator<IWorkspaceSyncContext>() {
			public int compare(IWorkspaceSyncContext o1, IWorkspaceSyncContext o2) {
				IWorkspaceConnection wc1 = o1.getLocal();
				IWorkspaceConnection wc2 = o2.getLocal();
								
				int compare = wc1.getName().compareToIgnoreCase(wc2.getName());
				return compare != 0 ? compare : o1.getRemote().getName().compareToIgnoreCase(o2.getRemote().getName());
			}
		});
		return wscs;
	}
	
	/**
	 * Same in-place sort for component contexts: component name ignoring case, then incoming
	 * connection name.
	 */
	static IComponentSyncContext[] sortByName(IComponentSyncContext[] cscs) {
		// sort so that the order is not random...
		Arrays.sort(cscs, new Comparator<IComponentSyncContext>() {
			public int compare(IComponentSyncContext o1, IComponentSyncContext o2) {
				IComponent component1 = o1.getComponent();
				IComponent component2 = o2.getComponent();
								
				int compareComponent = component1.getName().compareToIgnoreCase(component2.getName());
				return compareComponent != 0 ? compareComponent : o1.getIncomingConnection().getName().compareToIgnoreCase(o2.getIncomingConnection().getName());
			}
		});
		return cscs;
	}
	
	/**
	 * The four sorts below copy the collection into a new array, so the source collection is left
	 * untouched, and compare with case-sensitive natural order; "B" sorts before "a".
	 */
	static IUnresolvedFolder[] sortUnresolvedFoldersByName(Collection<IUnresolvedFolder> ufs) {
		IUnresolvedFolder[] result = ufs.toArray(new IUnresolvedFolder[ufs.size()]);

		Arrays.sort(result, new Comparator<IUnresolvedFolder>() {
			public int compare(IUnresolvedFolder o1, IUnresolvedFolder o2) {
				return o1.getPath().compareTo(o2.getPath());
			}
		});

		return result;
	}
	
	static IUnresolvedItem[] sortUnresolvedItemsByName(Collection<IUnresolvedItem> uis) {
		IUnresolvedItem[] result = uis.toArray(new IUnresolvedItem[uis.size()]);

		Arrays.sort(result, new Comparator<IUnresolvedItem>() {
			public int compare(IUnresolvedItem o1, IUnresolvedItem o2) {
				return o1.getResourceName().compareTo(o2.getResourceName());
			}
		});

		return result;
	}
	
	static IConflictItem[] sortConflictItemsByName(Collection<IConflictItem> cis) {
		IConflictItem[] result = cis.toArray(new IConflictItem[cis.size()]);

		Arrays.sort(result, new Comparator<IConflictItem>() {
			public int compare(IConflictItem o1, IConflictItem o2) {
				return o1.getName(true).compareTo(o2.getName(true));
			}
		});

		return result;
	}
	
	static ILocalChange[] sortLocalChangesByName(Collection<ILocalChange> lcs) {
		ILocalChange[] result = lcs.toArray(new ILocalChange[lcs.size()]);

		Arrays.sort(result, new Comparator<ILocalChange>() {
			public int compare(ILocalChange o1, ILocalChange o2) {
				return o1.getPath().lastSegment().compareTo(o2.getPath().lastSegment());
			}
		});

		return result;
	}
	
	/**
	 * Locates one baseline group by matching, in order, the active workspace item id, then the
	 * component id together with the target workspace id, then the baseline id. If any step finds
	 * nothing, the returned DTO is the empty one created first, with no names or ids set.
	 */
	public static BaselineSyncDTO getChangeSetsBaseline(
			IComponentSyncModel model, ParmsChangeSetsBaseline parms,
			IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		BaselineSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE
				.createBaselineSyncDTO();
				
		IWorkspaceSyncContext wscResult = null;
		for (IWorkspaceSyncContext wsc : model.getWorkspaceSyncContexts()) {
			if (parms.activeWorkspace.workspaceItemId.equals(wsc.getLocal().getResolvedWorkspace().getItemId().getUuidValue())) {
				wscResult = wsc;
				break;
			}
		}
		
		IComponentSyncContext cscResult = null;
		if (wscResult != null) {
			for (IComponentSyncContext csc : wscResult.getComponentSyncContexts()) {
				if (parms.componentItemId.equals(csc.getComponent().getItemId().getUuidValue()) &&
					parms.targetWorkspace.workspaceItemId.equals(csc.getIncomingTeamPlace().getResolvedWorkspace().getItemId().getUuidValue())) {
					cscResult = csc;
					break;
				}
			}
		}
		
		IBaselineGroup bgResult = null;
		if (cscResult != null) {
			// Incoming baselines are searched first; a match among the outgoing baselines below
			// replaces an incoming match with the same id.
			for (IBaselineGroup bg : (List<IBaselineGroup>) cscResult.getIncomingActivitySource().getBaselines()) {
				if (parms.baseline.baselineItemId.equals(bg.getBaseline().getItemId().getUuidValue())) {
					bgResult = bg;
					break;
				}
			}
			
			for (IBaselineGroup bg : (List<IBaselineGroup>) cscResult.getOutgoingActivitySource().getBaselines()) {
				if (parms.baseline.baselineItemId.equals(bg.getBaseline().getItemId().getUuidValue())) {
					bgResult = bg;
					break;
				}
			}
		}
		
		// check to make sure it is resolved...
		if (bgResult != null) {
			// An unresolved group is resolved and the component context refreshed with the
			// caller's monitor before the DTO is built, so the DTO takes the resolved branch when
			// getResolve then reports true.
			if (!bgResult.getResolve()) {
				ComponentBaselineUtil.syncResolve(bgResult);
				
				cscResult.refresh(true, monitor);
			}

			result = getBaselineSyncDTO(bgResult);
		}
		
		return result;
	}
	
	/**
	 * Fetches the current change sets, their configuration changes and descriptions (20 units each
	 * of 100), then pairs change and description per requested id in the order of itemIds and
	 * hands the pairs to createChangeSetDTOs for the last 40 units.
	 */
	public static List<ChangeSetSyncDTO> createChangeSetDTOsFromChangeSets(
			ITeamRepository repo, List<ItemId<IChangeSet>> itemIds, ParmsResolveChangeSet settings, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Map<ItemId<IChangeSet>, IChangeSet> fetchedChangeSets = RepoFetcher.fetchCurrents(repo, itemIds, progress.newChild(20));
		Map<ItemId<IChangeSet>, ConfigurationChange> fetchedChanges = ClientConfigurationChangeFactory.createChanges(repo, fetchedChangeSets.values(), progress.newChild(20));
		Map<ItemId<IChangeSet>, ChangeDescription> fetchedDescriptions = ConfigurationChangeFactory.getDescriptions(repo, fetchedChangeSets.values(), progress.newChild(20));
		
		List<Pair<ConfigurationChange, ChangeDescription>> toCompute = new ArrayList<Pair<ConfigurationChange,ChangeDescription>>();
		// Pairs follow the caller's id order, not the fetch maps' order; an id missing from either
		// map yields a null half in its pair.
		for (ItemId<IChangeSet> next : itemIds) {
			ConfigurationChange change = fetchedChanges.get(next);
			ChangeDescription description = fetchedDescriptions.get(next);
			toCompute.add(Pair.create(change, description));
		}
		
		return createChangeSetDTOs(repo, toCompute, settings, progress.newChild(40));
	}
	
	/**
	 * Builds one change set DTO per parsed patch, keyed by the map's UUID. Result order follows
	 * the map's iteration order. Optional settings decide whether file changes are listed, whether
	 * folder changes also appear in their parent's change list, and whether before and after file
	 * contents are saved into a temporary store.
	 */
	public static List<ChangeSetSyncDTO> createChangeSetDTOsFromPatches(
			ITeamRepository repo, Map<UUID, ParsedPatch> changes, ParmsResolveChangeSet settings, IProgressMonitor monitor) throws TeamRepositoryException, CoreException {
		
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		// Null Boolean settings are read as false.
		boolean includeChanges = settings.includeChanges == null ? false : settings.includeChanges.booleanValue();
		boolean includeFoldersTwice = settings.includeFoldersInChangeLists == null ? false : settings.includeFoldersInChangeLists.booleanValue();
		boolean includeFileStates = settings.fileStatesPath != null;

		TempFileStore fileStore = null;
		// File states are written only when a path is given; the temp store is rooted there and
		// each saved stream's id is placed on its change.
		if (includeFileStates) {
			fileStore = new TempFileStore(new Path(settings.fileStatesPath));
		}
		
		// First pass gathers every item the second pass needs, so all are fetched in one batch
		// request: the component, all work items, and the author and change set only when each is
		// the sole one.
		Set<ItemId<IAuditable>> toFetch = new HashSet<ItemId<IAuditable>>();
		for (Map.Entry<UUID, ParsedPatch> nextEntry : changes.entrySet()) {
			ParsedPatch next = nextEntry.getValue();
			ChangeDescription description = next.getDescription();
			
			ItemId<IAuditable> component = ItemId.upcast(description.getComponent());
			toFetch.add(component);
			toFetch.addAll(description.getWorkItems());
			if (description.getAuthors().size() == 1) {
				ItemId<IAuditable> authorId = ItemId.upcast((ItemId) description.getAuthors().iterator().next());
				toFetch.add(authorId);
			}
			if (description.getChangeSets().size() == 1) {
				ItemId<IAuditable> changeSet = ItemId.upcast((ItemId) description.getChangeSets().iterator().next());
				toFetch.add(changeSet);
			}
		}
		
		Map<ItemId<IAuditable>, IAuditable> fetchedItems = RepoFetcher.fetchCurrents(repo, toFetch, progress.newChild(20));
		// After the fetch took 20 of 100 units, the remaining 80 are rescaled to 40 ticks so the
		// loop's newChild(40) takes all the rest.
		progress.setWorkRemaining(40);
		
		List<ChangeSetSyncDTO> result = new ArrayList<ChangeSetSyncDTO>();
		
		// One tick per patch; each tick is split into 100 for the work inside that patch.
		SubMonitor loopProgress = progress.newChild(40).setWorkRemaining(changes.size());
		
		for (Map.Entry<UUID, ParsedPatch> nextEntry : changes.entrySet()) {
			SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
			
			ParsedPatch next = nextEntry.getValue();
			ChangeDescription description = next.getDescription();
			
			ChangeSetSyncDTO nextDTO = FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeSetSyncDTO();
		
			// Author id and name are filled only when the description has exactly one author; with
			// two or more both stay unset.
			if (description.getAuthors().size() == 1) {
				ItemId<IContributor> authorId = (ItemId) description.getAuthors().iterator().next();
				nextDTO.setAuthorContributorItemId(authorId.getItemUUID().getUuidValue());
				
				IContributor author = (IContributor) fetchedItems.get(authorId);
				if (author != null) {
					nextDTO.setAuthorContributorName(author.getName());
				}
			}
			nextDTO.setChangeSetComment(description.getComment());
			// The change set item id is the map key, which createChangeSetDTOs sets to the sole
			// change set id or to a generated UUID.
			nextDTO.setChangeSetItemId(nextEntry.getKey().getUuidValue());
			nextDTO.setRepositoryUrl(repo.getRepositoryURI());
			
			ItemId<IComponent> componentId = description.getComponent();
			// A null component id leaves component fields unset; a non-null id whose fetch
			// returned nothing still sets the id but not the name.
			if (!componentId.isNull()) {
				nextDTO.setComponentItemId(componentId.getItemUUID().getUuidValue());
				
				IComponent component = (IComponent) fetchedItems.get(componentId);
				if (component != null) {
					nextDTO.setComponentName(component.getName());
				}
			}
			
			// Active state is known only for a single change set that was fetched; otherwise
			// isActive keeps its default.
			if (description.getChangeSets().size() == 1) {
				ItemId<IChangeSet> changeSetId = (ItemId) description.getChangeSets().iterator().next();
				IChangeSet changeSet = (IChangeSet) fetchedItems.get(changeSetId);
				if (changeSet != null) {
					nextDTO.setIsActive(changeSet.isActive());
				}
			}
			
			nextDTO.setLastChangeDate(description.getDate().getTime());
			
			
			ClientProviderFactory providerFactory = new ClientProviderFactory(repo);
			
			
			Collection<ItemId<IAuditable>> nextWorkItems = description.getWorkItems();
			// A null work item list counts as empty; entries that were not fetched or are not
			// managed items are skipped.
			if (nextWorkItems == null) {
				nextWorkItems = Collections.emptyList();
			}
			for (ItemId<IAuditable> nextWorkItem : nextWorkItems) {
				IAuditable wi = fetchedItems.get(nextWorkItem);
				if (wi instanceof IManagedItem) {
					IManagedItem mi = (IManagedItem) wi;
					
					String label = XMLString.createFromXMLText(ChangeSetLinks.summarizeItems(providerFactory, Collections.singletonList(mi), null)).getPlainText();
					
					WorkItemSyncDTO wiDto = FilesystemRestClientDTOsyncFactory.eINSTANCE.createWorkItemSyncDTO();
					wiDto.setLabel(label);
					wiDto.setWorkItemItemId(mi.getItemId().getUuidValue());
					
					nextDTO.getWorkItems().add(wiDto);
				}
			}
			
			if (includeChanges) {
				Map<ItemId, List<ChangeSyncDTO>> mapParentIdOntoChildChanges = new HashMap<ItemId, List<ChangeSyncDTO>>();
				
				// The file patch loop gets one of this patch's 100 units, split evenly across its
				// file patches.
				SubMonitor filePatchProgress = iterationProgress.newChild(1).setWorkRemaining(next.getFilePatchSet().size());
				
				for (ParsedFilePatch change : next.getFilePatchSet()) {
					SubMonitor changeProgress = filePatchProgress.newChild(1);
					
					// Operations of one file are split into moves and all other operations, each
					// list keeping the order getAllOps gives.
					List<PatchOp> ops = change.getAllOps(null);
					LinkedList<MoveFileOp> moves = new LinkedList<MoveFileOp>();
					LinkedList<PatchOp> mods = new LinkedList<PatchOp>();
					
					for (PatchOp nextOp : ops) {
						if (nextOp instanceof MoveFileOp) {
							MoveFileOp move = (MoveFileOp) nextOp;
							moves.add(move);
						} else {
							mods.add(nextOp);
						}
					}
					
					// Moves and modifications are paired by position, so one file yields
					// max(moves, mods) change DTOs. With 1 move and 3 modifications the first DTO
					// carries both, and the next two carry only a modification with the after path
					// equal to the before path.
					changeProgress.setWorkRemaining(Math.max(moves.size(), mods.size()));
					
					while (!moves.isEmpty() || !mods.isEmpty()) {
						SubMonitor hunkProgress = changeProgress.newChild(1).setWorkRemaining(100);
						
						MoveFileOp nextMove = moves.isEmpty() ? null : moves.removeFirst();
						PatchOp nextMod = mods.isEmpty() ? null : mods.removeFirst();
						
						VersionablePath vp = change.getVersionablePath();
						SiloedItemId sid = vp.getSiloedItemId();
						
						// Changes are grouped by the parent of the path's last segment, that is,
						// the folder holding the file; groupIntoFolders turns each group into one
						// folder entry.
						ItemId parentId = vp.segment(vp.segmentCount() - 1).getParent();
						
						
						ChangeSyncDTO changeSync = FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeSyncDTO();
						
						VersionablePath beforePath = change.getVersionablePath();
						VersionablePath afterPath = beforePath;
						if (nextMove != null) {
							afterPath = nextMove.getTargetVersionablePath();
						}
						
						// A change is a no-op only when its before state is known and equals its
						// after state; with no modification, or an unknown before state, it stays
						// false.
						boolean isNoOp = false;
						if (nextMod != null) {
							// The modification's before state supplies both fields below: its item
							// UUID as the last merge state and its state UUID as the before state
							// id.
							StateId mergeState = nextMod.getBeforeState();
							StateId beforeState = mergeState;
							StateId afterState = nextMod.getAfterState();
							// UNKNOWN_STATE is compared by identity, and any field whose state is
							// unknown is left unset.
							if (mergeState != ParsedFilePatch.UNKNOWN_STATE) {
								changeSync.setLastMergeState(mergeState.getItemUUID().getUuidValue());
							}
							if (afterState != ParsedFilePatch.UNKNOWN_STATE) {
								changeSync.setAfterStateId(afterState.getStateUUID().getUuidValue());
							}
							if (beforeState != ParsedFilePatch.UNKNOWN_STATE) {
								changeSync.setBeforeStateId(beforeState.getStateUUID().getUuidValue());
								isNoOp = beforeState.equals(afterState);
							}
							changeSync.setAddType(nextMod.isCreate());
							changeSync.setDeleteType(nextMod.isDelete());
							
							if (includeFileStates) {
								// Each stream takes 20 of the hunk's 100 units to read and 20 to
								// save; the start line takes the last 20.
								IInputStreamProvider beforeStream = nextMod.getBeforeStream(hunkProgress.newChild(20));
								changeSync.setBeforeStreamId(fileStore.saveStream(beforeStream, hunkProgress.newChild(20)));
								
								IInputStreamProvider afterStream = nextMod.getAfterStream(hunkProgress.newChild(20));
								changeSync.setAfterStreamId(fileStore.saveStream(afterStream, hunkProgress.newChild(20)));
								
								changeSync.setStartLine(nextMod.getStartLine(hunkProgress.newChild(20)));
							}
						}
						
						changeSync.setVersionableItemId(sid.getItemUUID().getUuidValue());
						changeSync.setVersionableItemType(CoreUtil.getVersionableItemType(sid.getItemType()));
						
						// Patch-derived changes never report a potential conflict; no conflict
						// check is made on this path.
						changeSync.setPotentialConflict(false);
						
						// A move is any change whose after path differs from its before path; a
						// moved file is reported as a move only, not also as a modification, even
						// if its content changed.
						boolean isMove = !beforePath.equals(afterPath);
						boolean isModify = !isMove && !isNoOp;
						
						changeSync.setModifyType(isModify);
						changeSync.setMoveType(isMove);
						changeSync.setNoopType(isNoOp);
						changeSync.setVersionableName(beforePath.getFileName());
						
						// For a move the old path is the hint and the new path the new hint;
						// otherwise the after path, which equals the before path here, is the only
						// hint.
						if (isMove) {
							changeSync.setPathHint(beforePath.toString());
							changeSync.setNewPathHint(afterPath.toString());
						} else {
							changeSync.setPathHint(afterPath.toString());
						}
						
						CollectionUtil.addToMapOfLists(mapParentIdOntoChildChanges, parentId, changeSync);
					}
				}
				
				// Folder entries come back in the map's iteration order, not in file patch order.
				List<ChangeFolderSyncDTO> folders = groupIntoFolders(mapParentIdOntoChildChanges, includeFoldersTwice);
				
				nextDTO.getChanges().addAll(folders);
			}
			
			result.add(nextDTO);
		}
		
		return result;
	}
	
	/**
	 * Turns each change/description pair into a ParsedPatch, using a path resolver for the
	 * snapshot named by the settings' context when there is one, then builds DTOs from the
	 * patches. The first 20 units parse the patches and the rest build the DTOs.
	 */
	public static List<ChangeSetSyncDTO> createChangeSetDTOs(ITeamRepository repo, List<Pair<ConfigurationChange, ChangeDescription>> changes, ParmsResolveChangeSet settings, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		SnapshotId snapshot = getSnapshotId(repo, settings.context);
		IPathResolver pr = snapshot == null ? null : SnapshotPathResolver.create(snapshot);
		Map<UUID, ParsedPatch> patches = new HashMap<UUID, ParsedPatch>();
		try {
			SubMonitor loopProgress = progress.newChild(20).setWorkRemaining(changes.size());
			
			for (Pair<ConfigurationChange, ChangeDescription> nextChange : changes) {
				ChangeDescription description = nextChange.getSecond();
				
				UUID id;
				// A description with exactly one change set is keyed by that change set's id;
				// otherwise a fresh UUID is used. Two pairs with the same sole change set share a
				// key, and the later patch replaces the earlier one in the map.
				if (description.getChangeSets().size() == 1) {
					id = ((ItemId) description.getChangeSets().iterator().next()).getItemUUID();
				} else {
					id = UUID.generate();
				}
				patches.put(id, ParsedPatch.createFromConfigurationChange(nextChange.getSecond(), nextChange.getFirst(), pr, false, loopProgress.newChild(1)));
			}
			return createChangeSetDTOsFromPatches(repo, patches, settings, progress.newChild(80));
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} catch (CoreException e) {
			throw new TeamRepositoryException(e);
		} finally {
			// Patches are disposed after DTO building, and also when it fails, since finally runs
			// on every exit; the DTOs must not need the patches afterwards.
			for (ParsedPatch next : patches.values()) {
				next.dispose();
			}
		}
	}
	
	/**
	 * Turns a map of parent folder id to child changes into folder DTOs. Each folder's own change
	 * is the change for that folder item when one exists among the changes; otherwise a no-op
	 * change is made up from the first child's path.
	 */
	private static List<ChangeFolderSyncDTO> groupIntoFolders(Map<ItemId, List<ChangeSyncDTO>> mapParentIdOntoChildChanges, boolean includeFoldersTwice) {
		// Index of every change by its item id, so a parent that was itself changed can be found
		// among the children of another folder.
		Map<String, ChangeSyncDTO> mapItemIdOntoChange = new HashMap<String, ChangeSyncDTO>();
		for (Map.Entry<ItemId, List<ChangeSyncDTO>> next : mapParentIdOntoChildChanges.entrySet()) {
			for (ChangeSyncDTO nextSync : next.getValue()) {
				mapItemIdOntoChange.put(nextSync.getVersionableItemId(), nextSync);
			}
		}
		
		List<ChangeFolderSyncDTO> result = new ArrayList<ChangeFolderSyncDTO>();
		
		for (Map.Entry<ItemId, List<ChangeSyncDTO>> next : mapParentIdOntoChildChanges.entrySet()) {
			ItemId itemId = next.getKey();
			String itemIdString = itemId.getItemUUID().getUuidValue();
			ChangeSyncDTO folderChange = mapItemIdOntoChange.get(itemIdString);
			
			if (folderChange == null) {
				folderChange = FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeSyncDTO();
				folderChange.setNoopType(true);
				// Made-up folder path is the first child's path hint minus its last segment. For a
				// child hint "/a/b/c.txt" the folder change gets path "/a/b" and name "b".
				String pathHint = next.getValue().iterator().next().getPathHint();
				IPath path = new Path(pathHint).removeLastSegments(1);
				folderChange.setPathHint(path.toString());
				folderChange.setVersionableItemId(itemIdString);
				folderChange.setVersionableItemType(CoreUtil.getVersionableItemType(itemId.getItemType()));
				folderChange.setVersionableName(path.lastSegment());
			}
			
			ChangeFolderSyncDTO folderDTO = FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeFolderSyncDTO();
			// The folder change is copied because an EMF object can sit in only one containment
			// list; adding the original here would take it out of the parent folder's change list
			// where it may also appear.
			folderDTO.setFolderChange((ChangeSyncDTO) EcoreUtil.copy((EObject) folderChange));
			
			// A moved folder is listed under its new path; otherwise under its path hint.
			String path = folderChange.isSetNewPathHint() ? folderChange.getNewPathHint() : folderChange.getPathHint();
			folderDTO.setPath(path);
			
			// Unless folders are wanted twice, changes whose item type is "folder" are left out of
			// each child list, so such folders appear only as their own folder entry's change.
			if (!includeFoldersTwice) {
				for (ChangeSyncDTO nextChange : next.getValue()) {
					if (!"folder".equals(nextChange.getVersionableItemType())) {
						folderDTO.getChanges().add(nextChange);
					}
				}
			} else {
				folderDTO.getChanges().addAll(next.getValue());
			}
			
			result.add(folderDTO);
		}
		
		return result;
	}

	/**
	 * Loads both snapshots, half the progress each, and formats a label from their names.
	 */
	public static String computeComparisonName(SnapshotId snapshot1, SnapshotId snapshot2, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ISnapshot s1 = snapshot1.getSnapshot(progress.newChild(50));
		ISnapshot s2 = snapshot2.getSnapshot(progress.newChild(50));
		return computeComparisonName(s1, s2);
	}

	public static String computeComparisonName(ISnapshot s1, ISnapshot s2) {
		return NLS.bind(Messages.SyncViewDTOUtil_0, s1.getName(), s2.getName());
	}
	
	/**
	 * A single change set is fetched and labelled with its full context; any other count,
	 * including zero, gives a message with the count, such as "0" for an empty list.
	 */
	public static String computeChangeSetInputDescription(List<ItemId<IChangeSet>> changeSets, ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
		if (changeSets.size() == 1) {
			IChangeSet changeSet = (IChangeSet) RepoFetcher.fetchCurrent(repo, (ItemId) changeSets.iterator().next(), monitor);
			return ChangeSetLocationFactory.getFullContextLabel(changeSet);
		}
		
		return NLS.bind(Messages.SyncViewDTOUtil_1, Integer.toString(changeSets.size()));
	}
	
	/**
	 * Returns the change sets that the current baseline's era reports as outgoing against the
	 * previous baseline's era, limited to the permitted set. It takes 80 units from the caller's
	 * monitor: 15 for each of four steps plus 20 for the comparison, so the caller must leave that
	 * much room.
	 */
	public static List<ItemId<IChangeSet>> fetchDifferentChangeSets(ITeamRepository repo, ItemId<IBaseline> current, ItemId<IBaseline> previous, final Set<ItemId<IChangeSet>> permittedChangeSets, SubMonitor progress) throws TeamRepositoryException {
		BaselineNamespace currentNamespace = BaselineNamespace.create(repo, current);
		BaselineNamespace previousNamespace = BaselineNamespace.create(repo, previous);
		
		IItemContext currentContext = currentNamespace.getContext(progress.newChild(15));
		IItemContext previousContext = previousNamespace.getContext(progress.newChild(15));
		
		EraDescriptor currentEra = currentContext.getChangeSets(progress.newChild(15));
		EraDescriptor previousEra = previousContext.getChangeSets(progress.newChild(15));
		
		EraSyncReport syncReport = currentEra.compare(previousEra, progress.newChild(20));
		
		// Filtering keeps the sync report's order; ids outside permittedChangeSets are dropped.
		List<ItemId<IChangeSet>> changeSets = CollectionUtil.filter(syncReport.getOutgoingIds(), new IFilter<ItemId<IChangeSet>>() {
			public boolean select(ItemId<IChangeSet> toTest) {
				return permittedChangeSets.contains(toTest);
			}
		});
		
		return changeSets;
	}

	/**
	 * A null context gives the repository's empty snapshot id; otherwise the id comes from the
	 * context handle.
	 */
	public static SnapshotId getSnapshotId(ITeamRepository repo, ParmsContext context) {
		if (context == null) {
			return SnapshotId.createEmptyId(repo);
		} else {
			return SnapshotId.getSnapshotId(context.getContextHandle());
		}
	}
	
	/**
	 * Builds one configuration change from the report's net change sets, in the order the net
	 * change gives them.
	 */
	public static ConfigurationChange getConfigurationChange(ITeamRepository repo, ComponentSyncReportFragment syncReport, boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 40);
		
		List<IChangeSet> orderedChangeSets = getChangeSets(repo, syncReport, needsRefresh, progress);
		
		ConfigurationChange change = ClientConfigurationChangeFactory.createChange(repo, orderedChangeSets, progress.newChild(20));
		return change;
	}
	
	/**
	 * Merges the report into one era, fetches the current state of its change sets (forcing a
	 * refresh when needsRefresh is true), then lists them in the era's order.
	 */
	public static List<IChangeSet> getChangeSets(ITeamRepository repo, ComponentSyncReportFragment syncReport, boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 20);
		EraSyncReportFragment oneBigEra = syncReport.computeNetChange(repo, progress.newChild(10));
		
		Map<ItemId<IChangeSet>, IChangeSet> changeSets = RepoFetcher.fetchCurrents(repo, oneBigEra.getChangeSets(), needsRefresh, progress.newChild(10));
		// reorderValues follows the era's id order, and removeNulls drops ids with no fetched
		// change set, so the list can be shorter than the era.
		List<IChangeSet> orderedChangeSets = CollectionUtil.removeNulls(CollectionUtil.reorderValues(changeSets, oneBigEra.getChangeSets()));
		return orderedChangeSets;
	}
}
