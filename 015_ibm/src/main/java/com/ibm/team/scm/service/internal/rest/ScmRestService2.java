/*
 * Serves the second SCM REST interface on the server. Each public method checks its parameters,
 * builds item handles from UUID strings and runs the repository work through runInTransaction,
 * mostly by delegating to RestServiceUtil, SearchRestUtil or a search operation object, and
 * returns DTOs built with ScmRest2DtoFactory. Lock updates arrive as parallel arrays; they are
 * regrouped by operation, stream and component in nested maps and then sent in one updateLocks
 * call. Lock queries go the other way, turning the locks found into DTOs and marking versionables
 * the caller cannot read as unresolved. Each request builds its own ServiceHelperForScm carrying
 * the client's first locale, while the path helper field is shared by the two versionable lookups.
 */
package com.ibm.team.scm.service.internal.rest;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole2;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.internal.common.ItemHandleAwareHashMap;
import com.ibm.team.process.internal.common.ProcessArea;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.changenodes.IChangeNode;
import com.ibm.team.scm.common.dto.IContributorDeferringScope;
import com.ibm.team.scm.common.dto.IPrivateScope;
import com.ibm.team.scm.common.dto.IProcessAreaScope;
import com.ibm.team.scm.common.dto.IPublicScope;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ITeamAreaPrivateScope;
import com.ibm.team.scm.common.dto.IUnknownScope;
import com.ibm.team.scm.common.internal.ComponentOwner;
import com.ibm.team.scm.common.internal.ComponentOwnerHandle;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.ComponentLocks;
import com.ibm.team.scm.common.internal.dto.ContributorLocks;
import com.ibm.team.scm.common.internal.dto.ContributorRefreshParameter;
import com.ibm.team.scm.common.internal.dto.ContributorRefreshResult;
import com.ibm.team.scm.common.internal.dto.LockParameter;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.WorkspaceLocks;
import com.ibm.team.scm.common.internal.rest.IJazzProxy;
import com.ibm.team.scm.common.internal.rest.IScmRestService;
import com.ibm.team.scm.common.internal.rest.IScmRestService2;
import com.ibm.team.scm.common.internal.rest.PropertyRequest;
import com.ibm.team.scm.common.internal.rest.PropertyResult;
import com.ibm.team.scm.common.internal.rest.ScmRestService2PathHelper;
import com.ibm.team.scm.common.internal.rest.dto.ComponentDTO;
import com.ibm.team.scm.common.internal.rest.dto.ComponentListDTO;
import com.ibm.team.scm.common.internal.rest.dto.VersionableDTO;
import com.ibm.team.scm.common.internal.rest.dto.WorkspaceDTO;
import com.ibm.team.scm.common.internal.rest2.dto.BaselineSearchResultDTO;
import com.ibm.team.scm.common.internal.rest2.dto.BasicProcessAreaDTO;
import com.ibm.team.scm.common.internal.rest2.dto.ChangeSetSearchResultDTO;
import com.ibm.team.scm.common.internal.rest2.dto.CheckInStateDTO;
import com.ibm.team.scm.common.internal.rest2.dto.ComponentLocksDTO;
import com.ibm.team.scm.common.internal.rest2.dto.ComponentPlusDTO;
import com.ibm.team.scm.common.internal.rest2.dto.ComponentSearchResultDTO;
import com.ibm.team.scm.common.internal.rest2.dto.ContributorLocksDTO;
import com.ibm.team.scm.common.internal.rest2.dto.HistoryPlusDTO;
import com.ibm.team.scm.common.internal.rest2.dto.LocksDTO;
import com.ibm.team.scm.common.internal.rest2.dto.ProcessAreaDTO;
import com.ibm.team.scm.common.internal.rest2.dto.ProcessRole;
import com.ibm.team.scm.common.internal.rest2.dto.ScmRest2DtoFactory;
import com.ibm.team.scm.common.internal.rest2.dto.SnapshotDTO;
import com.ibm.team.scm.common.internal.rest2.dto.SnapshotSearchResultDTO;
import com.ibm.team.scm.common.internal.rest2.dto.UnresolvedItemDTO;
import com.ibm.team.scm.common.internal.rest2.dto.VersionablePlusDTO;
import com.ibm.team.scm.common.internal.rest2.dto.WorkspaceLocksDTO;
import com.ibm.team.scm.common.internal.rest2.dto.WorkspacePlusDTO;
import com.ibm.team.scm.common.internal.rest2.dto.WorkspaceSearchResultDTO;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.scm.service.internal.permissions.ReadAccessUtils;
import com.ibm.team.scm.service.internal.rest.search.RestBaselineSearchOperation;
import com.ibm.team.scm.service.internal.rest.search.RestChangeSetSearchOperation;
import com.ibm.team.scm.service.internal.rest.search.RestComponentSearchOperation;
import com.ibm.team.scm.service.internal.rest.search.RestSnapshotSearchOperation;
import com.ibm.team.scm.service.internal.rest.search.RestWorkspaceSearchOperation;
import com.ibm.team.scm.service.internal.rest.search.SearchRestUtil;
import com.ibm.team.scm.service.internal.utils.ComponentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * REST service implementation of {@link IScmRestService2}.
 * 
 * @see IScmRestService2
 */
public class ScmRestService2 extends AbstractScmService implements IScmRestService2 {

    /**
     * Builds versionable URI paths for getVersionableByPath and getVersionableById; only the
     * constructor assigns it in this class.
     */
    ScmRestService2PathHelper pathHelper = null;

    /**
     * The field initializer runs before this body, so pathHelper is still null at the check and
     * each new instance gets its own ScmRestService2PathHelper.
     */
    public ScmRestService2()
    {
	// Create the path helper if none has been set.
	if (pathHelper == null) {
	    pathHelper = new ScmRestService2PathHelper();
	}
    }

    /**
     * @see com.ibm.team.scm.common.internal.rest.IScmRestService2#getComponentPlus()
     */
    public ComponentPlusDTO getComponentPlus(final ParmsGetComponentPlus parms) throws TeamRepositoryException {

	// A missing parameter object or component id is rejected before any transaction starts,
	// wrapped in a TeamRepositoryException.
	if (parms == null || parms.componentItemId == null)
	    throw new TeamRepositoryException(new IllegalArgumentException());

	// The handle is built from the id alone, with no state id.
	final IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.componentItemId), null);

	// Built outside the transaction and captured by the runnable; it carries the client locale
	// into the DTO builders.
	final ServiceHelperForScm serviceHelper = new ServiceHelperForScm(this, getClientLocale());

	return (ComponentPlusDTO) runInTransaction(false, new ITransactionRunnable<Object>() {

	    public Object run() throws TeamRepositoryException {

		// The component is fetched in full, then its owner record is located through
		// ComponentUtils.findOwner, which needs the metadata provider and both transaction
		// services.
		IComponent component = (IComponent) serviceHelper.getRepoItemService().fetchItem(componentHandle, IRepositoryItemService.COMPLETE);

		ComponentOwnerHandle ownerRecordHandle = ComponentUtils.findOwner(componentHandle, serviceHelper.getQueryService(),
			(IComponentMetadataProviderManagerService) getService(IComponentMetadataProviderManagerService.class),
			(IInternalTransactionService) getService(IInternalTransactionService.class), (ITransactionService) getService(ITransactionService.class));

		// The owner record itself is fetched, not just its handle, because the component branch of
		// getVisiblity only matches a ComponentOwner item and reads its owner, custom context and
		// read permission mode.
		ComponentOwner ownerRecord = (ComponentOwner) serviceHelper.getRepoItemService().fetchItem(ownerRecordHandle, IRepositoryItemService.COMPLETE);

		ComponentDTO componentDTO = RestServiceUtil.createComponentDTO(serviceHelper.getRepoItemService(), component, ownerRecord);

		// The same visibility string is stored twice: as the optional visibility of the inner
		// ComponentDTO and on the wrapping ComponentPlusDTO.
		String visibility = getVisiblity(ownerRecord, serviceHelper);
		componentDTO.setOptionalVisibility(visibility);

		ComponentPlusDTO result = ScmRest2DtoFactory.eINSTANCE.createComponentPlusDTO();
		result.setComponentDTO(componentDTO);
		result.setVisibility(visibility);

		return result;
	    }
	});
    }

    /**
     * @see com.ibm.team.scm.common.internal.rest.IScmRestService2#getWorkspacePlus()
     */
    public WorkspacePlusDTO getWorkspacePlus(final ParmsGetWorkspace parms) throws TeamRepositoryException {
	// Same early check as getComponentPlus, here for the workspace id.
	if (parms == null || parms.workspaceItemId == null)
	    throw new TeamRepositoryException(new IllegalArgumentException());

	final IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.workspaceItemId), null);

	final ServiceHelperForScm serviceHelper = new ServiceHelperForScm(this, getClientLocale());

	// RestServiceUtil builds the workspace DTO from the handle; the workspace branch of
	// getVisiblity then fetches the workspace again to read its read scope.
	WorkspacePlusDTO result = (WorkspacePlusDTO) runInTransaction(true, new ITransactionRunnable<Object>() {
	    public Object run() throws TeamRepositoryException {

		WorkspaceDTO wdto = RestServiceUtil.createWorkspaceDTO(workspaceHandle, serviceHelper);

		WorkspacePlusDTO result = ScmRest2DtoFactory.eINSTANCE.createWorkspacePlusDTO();
		result.setWorkspaceDTO(wdto);

		String visibility = getVisiblity(workspaceHandle, serviceHelper);
		result.setVisibility(visibility);

		return result;
	    }
	});
	return result;
    }

    /**
     * Maps an item's read access to one of six fixed scope strings. A workspace handle is fetched
     * and its read scope is translated by stringForScope. A contributor-owned ComponentOwner
     * yields public_scope or private_scope when its custom context matches the ReadAccessUtils
     * constants, and contributor_deferring_scope otherwise. Any other owner yields
     * process_area_scope for read permission mode 0 and team_area_private_scope for every other
     * mode. Any other argument, a plain component handle included, throws
     * IllegalArgumentException.
     */
    protected String getVisiblity(IManagedItemHandle itemHandle, ServiceHelperForScm serviceHelper) throws TeamRepositoryException {

	if (itemHandle instanceof IWorkspaceHandle) {
	    Workspace ws = (Workspace) serviceHelper.getRepoItemService().fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
	    IReadScope readScope = ws.getReadScope();
	    return stringForScope(readScope);
	}

	if (itemHandle instanceof ComponentOwner) {

	    ComponentOwner co = (ComponentOwner) itemHandle;

	    // The custom context is consulted only when a contributor owns the component.
	    if (co.getOwner() instanceof IContributorHandle) {
		UUID customContext = co.getCustomContext();
		if (customContext == ReadAccessUtils.CUSTOM_PUBLIC) {
		    return "public_scope";
		}
		if (customContext == ReadAccessUtils.CUSTOM_PRIVATE) {
		    return "private_scope";
		}

		return "contributor_deferring_scope";
	    }

	    // Example: a record owned by a process area with mode 0 reports process_area_scope; with
	    // mode 1, or any other nonzero mode, it reports team_area_private_scope.
	    int mode = co.getReadPermissionMode();

	    if (mode == 0) {
		return "process_area_scope";
	    }

	    return "team_area_private_scope";
	}

	throw new IllegalArgumentException();
    }

    /**
     * Checks the scope interfaces in a fixed order and returns the first match, so an object
     * implementing several scope types reports the earliest one. A scope matching none of the six,
     * null included, throws IllegalStateException.
     */
    private String stringForScope(IReadScope readScope) {
	if (readScope instanceof IUnknownScope) {
	    return "unknown_scope";
	}
	if (readScope instanceof IPublicScope) {
	    return "public_scope";
	}
	if (readScope instanceof IPrivateScope) {
	    return "private_scope";
	}
	if (readScope instanceof IContributorDeferringScope) {
	    return "contributor_deferring_scope";
	}
	if (readScope instanceof IProcessAreaScope) {
	    return "process_area_scope";
	}
	if (readScope instanceof ITeamAreaPrivateScope) {
	    return "team_area_private_scope";
	}
	throw new IllegalStateException();
    }

    /**
     * @see com.ibm.team.scm.common.internal.rest.IScmRestService2#postAddChangeRequests()
     */
    public void postAddChangeRequests(final ParmsAddChangeRequests parms) throws TeamRepositoryException {
	// The workspace is optional.
	RestServiceUtil.validate(parms);

	// Create the workspace handle if a workspace id was given.
	final IWorkspaceHandle workspace = parms.workspaceId != null ? (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(
		UUID.valueOf(parms.workspaceId), null) : null;

	final IChangeSetHandle changeSet = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(
		UUID.valueOf(parms.changeSetItemId), null);

	// extraInfos runs parallel to targetRepoIds. Index i gets the serialized repository URI and
	// repo UUID only when both the id and the URI at i are non-empty; otherwise it stays null. For
	// example, a null id at index 0 leaves extraInfos[0] null while index 1 can still be filled.
	// targetRepositoryURIs is read at the same index, so it must be at least as long as
	// targetRepoIds.
	final String[] extraInfos = new String[parms.targetRepoIds.length];
	for (int i = 0; i < parms.targetRepoIds.length; i++) {
	    String repoId = parms.targetRepoIds[i];
	    String repositoryURI = parms.targetRepositoryURIs[i];
	    if (repoId != null && repoId.length() != 0 && repositoryURI != null && repositoryURI.length() != 0) {
		extraInfos[i] = ChangeSetLinks.serializeExtraInfo(repositoryURI, UUID.valueOf(repoId));
	    }
	}
	// All links are created in one transaction under a fixed link type id, with the workspace
	// possibly null; the target URIs, labels and extra infos are passed side by side as given.
	runInTransaction(false, new ITransactionRunnable<Object>() {
	    public Object run() throws TeamRepositoryException {
		((IScmService) getService(IScmService.class)).createLinks("com.ibm.team.filesystem.oslc_cm.change_request.change_set", workspace, changeSet, parms.targetOslcResourceUris,
			parms.targetLabels, extraInfos, null, true, true, null);
		return null;
	    }
	});
    }

    /**
     * @see com.ibm.team.scm.common.internal.rest.IScmRestService2#postUpdateLocks()
     */
    public void postUpdateLocks(final ParmsPostLocks parms) throws TeamRepositoryException {
	// Do basic validation of the parameters.
	if (parms == null) {
	    throw new TeamRepositoryException(new IllegalArgumentException());
	}
	if (parms.operation == null) {
	    throw new TeamRepositoryException(new IllegalArgumentException());
	}
	// Every index i describes one lock request spread across six arrays. So operation must hold at
	// least one entry, and the other five arrays must be non-null and exactly that long.
	int count = parms.operation.length;
	if (count < 1) {
	    throw new TeamRepositoryException(new IllegalArgumentException());
	}
	if (parms.streamId == null || parms.streamId.length != count) {
	    throw new TeamRepositoryException(new IllegalArgumentException());
	}
	if (parms.componentId == null || parms.componentId.length != count) {
	    throw new TeamRepositoryException(new IllegalArgumentException());
	}
	if (parms.versionableNamespace == null || parms.versionableNamespace.length != count) {
	    throw new TeamRepositoryException(new IllegalArgumentException());
	}
	if (parms.versionableItemType == null || parms.versionableItemType.length != count) {
	    throw new TeamRepositoryException(new IllegalArgumentException());
	}
	if (parms.versionableItemId == null || parms.versionableItemId.length != count) {
	    throw new TeamRepositoryException(new IllegalArgumentException());
	}

	// Create the lock parameter.
	final LockParameter operationParameter = ScmDtoFactory.eINSTANCE.createLockParameter();

	// The cache
	// First key is the operation, second key is the stream, third key is the component, 
	// then collection of versionables.
	Map<String, Map<UUID, Map<UUID, Collection<IVersionableHandle>>>> cache = new HashMap<String, Map<UUID, Map<UUID, Collection<IVersionableHandle>>>>();

	// The set of components and workspaces.
	Map<UUID, IComponentHandle> components = new HashMap<UUID, IComponentHandle>();
	// Handles are kept by item id so the DTO pass below can look them up; when an id repeats, the
	// handle from its last request is the one stored.
	Map<UUID, IWorkspaceHandle> streams = new HashMap<UUID, IWorkspaceHandle>();

	// Iterate through the arguments: grab the parameters and add the versionable
	// to the cache.
	for (int i = 0; i < count; i++) {
	    // Grab all of the information for this versionable.
	    String op = parms.operation[i];
	    String itemTypeName = parms.versionableItemType[i];
	    String nsURI = parms.versionableNamespace[i];
	    String versionableId = parms.versionableItemId[i];
	    String streamId = parms.streamId[i];
	    String compId = parms.componentId[i];

	    // A null in any of the six fields at any index rejects the whole request before anything
	    // is locked.
	    if (op == null || itemTypeName == null || nsURI == null || versionableId == null || streamId == null || compId == null) {
		throw new TeamRepositoryException(new IllegalArgumentException());
	    }

	    // Resolve the type.
	    IItemType itemType = ItemUtil.itemTypeFor(itemTypeName, nsURI);
	    // The item type is resolved from its type name and namespace URI, so one request may mix
	    // different versionable types.
	    IVersionableHandle versionable = (IVersionableHandle) itemType.createItemHandle(UUID.valueOf(versionableId), null);

	    // Extract the stream and component.
	    IWorkspaceHandle stream = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamId), null);
	    streams.put(stream.getItemId(), stream);

	    IComponentHandle component = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(compId), null);
	    components.put(component.getItemId(), component);

	    // Select the operation cache.
	    Map<UUID, Map<UUID, Collection<IVersionableHandle>>> byOperation = null;
	    // Operation names are matched exactly, and each accepted name gets its own stream map
	    // through getByOperation.
	    if (op.equals("acquire")) {
		byOperation = getByOperation("acquire", cache);
	    }
	    else if (op.equals("acquire_subtree")) {
		byOperation = getByOperation("acquire_subtree", cache);
	    }
	    else if (op.equals("release")) {
		byOperation = getByOperation("release", cache);
	    }
	    else if (op.equals("release_subtree")) {
		byOperation = getByOperation("release_subtree", cache);
	    }
	    else if (op.equals("destroy")) {
		byOperation = getByOperation("destroy", cache);
	    }

	    // Select the stream cache.
	    Map<UUID, Collection<IVersionableHandle>> byStream = byOperation.get(stream.getItemId());
	    if (byStream == null) {
		byStream = new HashMap<UUID, Collection<IVersionableHandle>>();
		byOperation.put(stream.getItemId(), byStream);
	    }

	    // Select the component cache.
	    Collection<IVersionableHandle> byComponent = byStream.get(component.getItemId());
	    // The component list is created on first use. It is an ArrayList, so a versionable
	    // repeated in the request is added once for each time it appears.
	    if (byComponent == null) {
		byComponent = new ArrayList<IVersionableHandle>();
		byStream.put(component.getItemId(), byComponent);
	    }

	    // Add to the cache.
	    byComponent.add(versionable);

	}

	// Build up the DTO.
	for (Map.Entry<String, Map<UUID, Map<UUID, Collection<IVersionableHandle>>>> e : cache.entrySet()) {
	    // The second pass turns each grouping into one WorkspaceLocks per stream. It holds one
	    // ComponentLocks per component, each with a single ContributorLocks for the caller.
	    // Continuing the example, acquire yields one WorkspaceLocks for S1 whose C1 entry lists V1
	    // and V2.
	    String commandType = e.getKey();
	    Map<UUID, Map<UUID, Collection<IVersionableHandle>>> byCommand = e.getValue();

	    for (Map.Entry<UUID, Map<UUID, Collection<IVersionableHandle>>> e2 : byCommand.entrySet()) {

		// Workspace locks..
		UUID streamId = e2.getKey();
		Map<UUID, Collection<IVersionableHandle>> byStream = e2.getValue();
		WorkspaceLocks wl = ScmDtoFactory.eINSTANCE.createWorkspaceLocks();
		wl.setWorkspace(streams.get(streamId));

		for (Map.Entry<UUID, Collection<IVersionableHandle>> e3 : byStream.entrySet()) {
		    // Component locks.
		    UUID componentId = e3.getKey();
		    ComponentLocks cl = ScmDtoFactory.eINSTANCE.createComponentLocks();
		    cl.setComponent(components.get(componentId));

		    // Contributor locks.
		    ContributorLocks contributor = ScmDtoFactory.eINSTANCE.createContributorLocks();
		    // Every lock is attributed to the authenticated contributor; the request has no field
		    // naming another contributor.
		    contributor.setContributor(getAuthenticatedContributor());
		    //Versionable handles.
		    contributor.getVersionables().addAll(e3.getValue());
		    cl.getContributorLocks().add(contributor);
		    wl.getComponentLocks().add(cl);
		}

		// Add the workspace locks to the appropriate operation.
		if (commandType.equals("acquire")) {
		    operationParameter.getToAcquire().add(wl);
		}
		else if (commandType.equals("acquire_subtree")) {
		    operationParameter.getToAcquireSubtree().add(wl);
		}
		else if (commandType.equals("release")) {
		    operationParameter.getToRelease().add(wl);
		}
		else if (commandType.equals("release_subtree")) {
		    operationParameter.getToReleaseSubtree().add(wl);
		}
		else if (commandType.equals("destroy")) {
		    operationParameter.getToDestroy().add(wl);
		}
	    }
	}

	// Call the lock operation.
	runInTransaction(false, new ITransactionRunnable<Object>() {
	    public Object run() throws TeamRepositoryException {
		((IScmService) getService(IScmService.class)).updateLocks(operationParameter, null);
		return null;
	    }
	});
    }

    /**
     * Get-or-create lookup of the stream map for one operation name. A new map is stored in the
     * cache before it is returned, so later requests with the same name share it.
     */
    private Map<UUID, Map<UUID, Collection<IVersionableHandle>>> getByOperation(String key, Map<String, Map<UUID, Map<UUID, Collection<IVersionableHandle>>>> cache) {
	Map<UUID, Map<UUID, Collection<IVersionableHandle>>> byOperation = cache.get(key);
	if (byOperation == null) {
	    byOperation = new HashMap<UUID, Map<UUID, Collection<IVersionableHandle>>>();
	    cache.put(key, byOperation);
	}
	return byOperation;
    }

    /**
     * @see IScmRestService2#getVersionablePlus(ParmsGetVersionablePlus)
     */
    public VersionablePlusDTO getVersionablePlus(final ParmsGetVersionablePlus parms) throws TeamRepositoryException {
	// Parameters are validated before the transaction, and RestServiceUtil.getVersionablePlusDTO0
	// builds the whole DTO with the helper created below.
	RestServiceUtil.validate(parms);

	final ServiceHelperForScm serviceHelper = new ServiceHelperForScm(this, getClientLocale());

	return (VersionablePlusDTO) runInTransaction(true, new ITransactionRunnable<VersionablePlusDTO>() {

	    public VersionablePlusDTO run() throws TeamRepositoryException {
		return RestServiceUtil.getVersionablePlusDTO0(parms, serviceHelper);
	    }
	});
    }

    /**
     * @see IScmRestService2#getHistoryPlus(ParmsGetHistoryPlus)
     */
    public HistoryPlusDTO getHistoryPlus(final ParmsGetHistoryPlus parms) throws TeamRepositoryException {
	// Same shape as getVersionablePlus: validate, build the helper, then delegate to
	// getHistoryPlusDTO0 inside a transaction.
	RestServiceUtil.validate(parms);

	final ServiceHelperForScm serviceHelper = new ServiceHelperForScm(this, getClientLocale());

	return (HistoryPlusDTO) runInTransaction(true, new ITransactionRunnable<HistoryPlusDTO>() {

	    public HistoryPlusDTO run() throws TeamRepositoryException {
		return RestServiceUtil.getHistoryPlusDTO0(parms, serviceHelper);
	    }
	});
    }

    /**
     * The five search methods share one pattern. SearchRestUtil validates the parameters outside
     * the transaction; inside it, a search operation built from the helper and the parameters
     * runs, and its result is returned directly.
     */
    public ChangeSetSearchResultDTO getSearchChangeSets(final ParmsSearchChangeSets parms) throws TeamRepositoryException {
	
	SearchRestUtil.validate(parms);

	final ServiceHelperForScm serviceHelper = new ServiceHelperForScm(this, getClientLocale());

	return (ChangeSetSearchResultDTO) runInTransaction(true, new ITransactionRunnable<ChangeSetSearchResultDTO>() {
	    public ChangeSetSearchResultDTO run() throws TeamRepositoryException {
		RestChangeSetSearchOperation op = new RestChangeSetSearchOperation(serviceHelper, parms);
		return op.run(null);
	    }
	});
    }

    /**
     * Takes the first entry of the client's locale enumeration; every ServiceHelperForScm in this
     * class is built with it.
     */
    protected Locale getClientLocale() {
	return (Locale) getClientLocales().nextElement();
    }

    /**
     * @see ScmRestService2#getSearchBaselines
     */
    public BaselineSearchResultDTO getSearchBaselines(final ParmsSearchBaselines parms) throws TeamRepositoryException {
	
	SearchRestUtil.validate(parms);
	
	final ServiceHelperForScm serviceHelper = new ServiceHelperForScm(this, getClientLocale());

	return (BaselineSearchResultDTO) runInTransaction(true, new ITransactionRunnable<BaselineSearchResultDTO>() {
	    public BaselineSearchResultDTO run() throws TeamRepositoryException {
		RestBaselineSearchOperation op = new RestBaselineSearchOperation(serviceHelper, parms);
		return op.run(null);
	    }
	});
    }

    /**
     * Snapshots are searched with baseline-set parameters and returned as a
     * SnapshotSearchResultDTO.
     */
    public SnapshotSearchResultDTO getSearchSnapshots(final ParmsSearchBaselineSets parms) throws TeamRepositoryException {

	SearchRestUtil.validate(parms);

	final ServiceHelperForScm serviceHelper = new ServiceHelperForScm(this, getClientLocale());

	return (SnapshotSearchResultDTO) runInTransaction(true, new ITransactionRunnable<SnapshotSearchResultDTO>() {
	    public SnapshotSearchResultDTO run() throws TeamRepositoryException {
		RestSnapshotSearchOperation op = new RestSnapshotSearchOperation(serviceHelper, parms);
		return op.run(null);
	    }
	});
    }

    public ComponentSearchResultDTO getSearchComponents(final ParmsSearchComponents parms) throws TeamRepositoryException {

	SearchRestUtil.validate(parms);

	final ServiceHelperForScm serviceHelper = new ServiceHelperForScm(this, getClientLocale());

	return (ComponentSearchResultDTO) runInTransaction(true, new ITransactionRunnable<ComponentSearchResultDTO>() {
	    public ComponentSearchResultDTO run() throws TeamRepositoryException {
		RestComponentSearchOperation op = new RestComponentSearchOperation(serviceHelper, parms);
		return op.run(null);
	    }
	});
    }

    public WorkspaceSearchResultDTO getSearchWorkspaces(final ParmsSearchWorkspaces parms) throws TeamRepositoryException {

	SearchRestUtil.validate(parms);

	final ServiceHelperForScm serviceHelper = new ServiceHelperForScm(this, getClientLocale());

	return (WorkspaceSearchResultDTO) runInTransaction(true, new ITransactionRunnable<WorkspaceSearchResultDTO>() {
	    public WorkspaceSearchResultDTO run() throws TeamRepositoryException {
		RestWorkspaceSearchOperation op = new RestWorkspaceSearchOperation(serviceHelper, parms);
		return op.run(null);
	    }
	});
    }

    /**
     * @see IScmRestService2#getLocks(ParmsGetLocks)
     */
    public LocksDTO getLocks(final ParmsGetLocks parms) throws TeamRepositoryException {
	// The whole lookup, including the lock-time shortcut and the DTO conversion, runs in one
	// transaction through getLocks0.
	return (LocksDTO) runInTransaction(true, new ITransactionRunnable<LocksDTO>() {
	    public LocksDTO run() throws TeamRepositoryException {
		return getLocks0(parms);
	    }
	});
    }

    /**
     * Builds a LocksDTO in one of two ways. If the caller gives a contributor and a nonzero lock
     * time equal to that contributor's current lock time, only the time is returned, with no
     * workspace locks. Otherwise the locks matching the criteria are converted stream by stream,
     * component by component and contributor by contributor. The current lock time is then
     * attached, or 0 when no contributor was given.
     */
    private LocksDTO getLocks0(final ParmsGetLocks parms) throws TeamRepositoryException {
	LocksDTO result = ScmRest2DtoFactory.eINSTANCE.createLocksDTO();

	// Get the query service.
	IScmQueryService scmQueryService = (IScmQueryService) getService(IScmQueryService.class);

	// Compute the contributor lock time.
	Long givenLockTime = parms.lockTime;
	IContributorHandle contributorHandle = parms.lockedByContributorId == null ? null : (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.lockedByContributorId), null);

	// If we have a valid given lock time and contributor, see if the lock time for the contributor is the same?
	if (contributorHandle != null && givenLockTime != null && givenLockTime.longValue() != 0L) {
	    long actualLockTime = computeContributorLockTime(contributorHandle);
	    // Example: a lockTime of 500 and a current lock time of 500 return a DTO holding just 500.
	    // A current time of 0 never takes this shortcut, so the full query runs.
	    if (actualLockTime != 0L && ((Long) givenLockTime).compareTo(actualLockTime) == 0) {
		result.setContributorLockTime(givenLockTime);
		return result;
	    }
	}

	// Execute the query.
	IScmRestService.ParmsLockSearchCriteria searchCriteria = ScmRestService2.convert(parms);
	WorkspaceLocks[] workspaceLocksResults = RestServiceUtil.findLocks0(searchCriteria, scmQueryService);

	// Get the item service.
	IRepositoryItemService itemService = getRepositoryItemServiceForScm();

	// Iterate through all locks. 
	List<WorkspaceLocksDTO> results = new ArrayList<WorkspaceLocksDTO>(workspaceLocksResults.length);
	final ServiceHelperForScm serviceHelper = new ServiceHelperForScm(this, getClientLocale());
	for (WorkspaceLocks workspaceLocks : workspaceLocksResults) {
	    IWorkspaceHandle workspaceHandle = workspaceLocks.getWorkspace();

	    // Convert to a WorkspaceLocksDTO.
	    WorkspaceLocksDTO workspaceLocksDTO = ScmRest2DtoFactory.eINSTANCE.createWorkspaceLocksDTO();
	    workspaceLocksDTO.setWorkspaceDTO(RestServiceUtil.createWorkspaceDTO(workspaceHandle, serviceHelper));
	    for (ComponentLocks componentLocks : workspaceLocks.getComponentLocks()) {
		// Each component is fetched and converted by passing a one-element list to
		// getComponentList and taking the first item of the result.
		IComponent component = (IComponent) itemService.fetchItem(componentLocks.getComponent(), null);
		ComponentDTO cd = (ComponentDTO) RestServiceUtil.getComponentList(Collections.singletonList(component), serviceHelper).getItems().get(0);
		ComponentLocksDTO componentLocksDTO = ScmRest2DtoFactory.eINSTANCE.createComponentLocksDTO();
		workspaceLocksDTO.getComponentLocksDTO().add(componentLocksDTO);
		componentLocksDTO.setComponentDTO(cd);
		for (ContributorLocks contributorLocks : componentLocks.getContributorLocks()) {
		    ContributorLocksDTO contributorLocksDTO = ScmRest2DtoFactory.eINSTANCE.createContributorLocksDTO();
		    componentLocksDTO.getContributorLocksDTO().add(contributorLocksDTO);
		    contributorLocksDTO.setContributorDTO(RestServiceUtil.createContributorDTO(itemService, contributorLocks.getContributor()));
		    for (IVersionableHandle versionableHandle : contributorLocks.getVersionables()) {
			// lookupVersionable returns null for a versionable the caller cannot fetch. It is then
			// reported as an UnresolvedItemDTO holding only its id, type name and type namespace,
			// so the lock is still listed without the versionable's details.
			VersionableDTO versionableDTO = lookupVersionable(workspaceHandle, component, versionableHandle, serviceHelper);

			if (versionableDTO != null) 
			    contributorLocksDTO.getVersionableDTOs().add(versionableDTO);

			else {
			    // Versionable is not accessible to the caller, therefore we add an UnresolvedItemDTO to the LocksDTO model

			    UnresolvedItemDTO unresolvedDTO = ScmRest2DtoFactory.eINSTANCE.createUnresolvedItemDTO();
			    unresolvedDTO.setItemId(versionableHandle.getItemId().getUuidValue());
			    unresolvedDTO.setItemType(versionableHandle.getItemType().getName());
			    unresolvedDTO.setItemNamespace(versionableHandle.getItemType().getNamespaceURI());

			    contributorLocksDTO.getUnresolvedVersionableDTOs().add(unresolvedDTO);
			}
		    }
		}
	    }
	    results.add(workspaceLocksDTO);
	}
	result.getWorkspaceLocksDTO().addAll(results);
	// The lock time is read here even when it was read earlier, because the earlier read happens
	// only when a nonzero lockTime was given.
	result.setContributorLockTime(computeContributorLockTime(contributorHandle));
	return result;
    }

    /**
     * Returns 0 when there is no contributor; otherwise asks the SCM service for that
     * contributor's state and returns its lock time.
     */
    private long computeContributorLockTime(IContributorHandle contributorHandle) throws TeamRepositoryException {
	long result = 0L;
	if (contributorHandle != null) {
	    ContributorRefreshParameter p = ScmDtoFactory.eINSTANCE.createContributorRefreshParameter();
	    p.setContributor(contributorHandle);
	    ContributorRefreshResult crr = getScmService().getContributorState(p, null);
	    result = crr.getLockTime();
	}
	return result;
    }

    /**
     * Public and static; it copies seven fields, assigning the array fields by reference, and
     * leaves lockTime out.
     */
    public static IScmRestService.ParmsLockSearchCriteria convert(final ParmsGetLocks parms) {
	IScmRestService.ParmsLockSearchCriteria result = new IScmRestService.ParmsLockSearchCriteria();
	result.lockedByContributorId = parms.lockedByContributorId;
	result.streamItemIds = parms.streamItemIds;
	result.componentItemIds = parms.componentItemIds;
	result.versionableItemId = parms.versionableItemId;
	result.versionableItemType = parms.versionableItemType;
	result.versionableItemTypeNamespace = parms.versionableItemTypeNamespace;
	result.length = parms.length;
	return result;
    }

    /**
     * Resolves a locked versionable in the configuration of its workspace and component.
     * ItemNotFoundException is taken as no read access and turned into null; any other
     * TeamRepositoryException propagates to getLocks0.
     */
    private VersionableDTO lookupVersionable(IWorkspaceHandle workspaceHandle, IComponent component, IVersionableHandle versionableHandle, final ServiceHelperForScm serviceHelper)
	    throws TeamRepositoryException, ItemNotFoundException {
	VersionableDTO versionableDTO = null;
	try {
	    ServiceConfigurationProvider scp = ServiceConfigurationProvider.FACTORY.create(workspaceHandle, component);
	    IVersionable versionable = (IVersionable) RestServiceUtil.fetch(scp, versionableHandle, serviceHelper.getScmService());
	    versionableDTO = RestServiceUtil.computeVersionableDTO(versionable, null, scp, component, serviceHelper);
	}
	catch (ItemNotFoundException exception) {
	    // Versionable is not accessible to the caller.
	    versionableDTO = null;
	}
	return versionableDTO;
    }

    /**
     * snapshotItemId is checked before the transaction starts; getSnapshot0 then fetches the
     * baseline set and converts it.
     */
    public SnapshotDTO getSnapshot(final ParmsGetSnapshot parms) throws TeamRepositoryException {
	validate(parms);
	return (SnapshotDTO) runInTransaction(true, new ITransactionRunnable<SnapshotDTO>() {
	    public SnapshotDTO run() throws TeamRepositoryException {
		return getSnapshot0(parms);
	    }
	});
    }

    private void validate(final ParmsGetSnapshot parms) {
	RestServiceUtil.required(parms.snapshotItemId, "snapshotItemId");
    }

    private SnapshotDTO getSnapshot0(final ParmsGetSnapshot parms) throws TeamRepositoryException {
	// The handle carries no state id; the fetched baseline set is converted with a helper created
	// inside the transaction.
	IBaselineSetHandle handle = (IBaselineSetHandle) IBaselineSet.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.snapshotItemId), null);
	IRepositoryItemService itemService = getRepositoryItemServiceForScm();
	IBaselineSet baselineSet = (IBaselineSet) itemService.fetchItem(handle, null);
	ServiceHelperForScm serviceHelper = new ServiceHelperForScm(this, getClientLocale());
	SnapshotDTO result = RestServiceUtil.createSnapshotDTO(serviceHelper, baselineSet);
	return result;
    }

    public ChangeSetPlusDTOAndChangeSet getChangeSetPlus(final ParmsGetChangeSetPlus parms) throws TeamRepositoryException {
	// Do basic validation of the inputs.
	validate(parms);

	// Create a helper.
	final ServiceHelperForScm serviceHelper = new ServiceHelperForScm(this, getClientLocale());

	// Run the operation in a transaction.
	return (ChangeSetPlusDTOAndChangeSet) runInTransaction(true, new ITransactionRunnable<ChangeSetPlusDTOAndChangeSet>() {
	    public ChangeSetPlusDTOAndChangeSet run() throws TeamRepositoryException {
		return RestServiceUtil.getChangeSetPlus0(parms, serviceHelper);
	    }
	});
    }

    /**
     * changeSetPath is the only field checked here; getChangeSetPlus0 does the rest of the work
     * inside the transaction.
     */
    private void validate(ParmsGetChangeSetPlus parms) {
	RestServiceUtil.required(parms.changeSetPath, "changeSetPath"); //$NON-NLS-1$
    }

    /**
     * Resolves a URI string to an IJazzProxy through JazzProxy.lookup inside a transaction,
     * passing the URI as given.
     */
    public IJazzProxy lookup(final String uri) throws TeamRepositoryException {
	final ServiceHelperForScm serviceHelper = new ServiceHelperForScm(this, getClientLocale());
	return (IJazzProxy) runInTransaction(true, new ITransactionRunnable<IJazzProxy>() {
	    public IJazzProxy run() throws TeamRepositoryException {
		return JazzProxy.lookup(uri, serviceHelper);
	    }
	});
    }

    /**
     * A null proxy or helper throws an unchecked IllegalArgumentException directly, not one
     * wrapped in TeamRepositoryException; propertyRequest is passed on unchecked.
     */
    public PropertyResult getProperties(final IJazzProxy proxy, final PropertyRequest propertyRequest, final ProxyPropertyHelper proxyPropertyHelper) throws TeamRepositoryException {
	// Do basic validation of the inputs.
	if (proxy == null) {
	    throw new IllegalArgumentException("proxy must not be null");
	}
	if (proxyPropertyHelper == null) {
	    throw new IllegalArgumentException("proxyPropertyHelper must not be null");
	}

	// Run the request in a transaction.
	return (PropertyResult) runInTransaction(true, new ITransactionRunnable<PropertyResult>() {
	    public PropertyResult run() throws TeamRepositoryException {
		PropertyResult result = proxy.getProperties(propertyRequest, proxyPropertyHelper);
		return result;
	    }
	});
    }

    /**
     * Delegates to proxy.compare(other, ...) inside a transaction and returns its PropertyResult
     * unchanged.
     */
    public PropertyResult compare(final IJazzProxy proxy, final IJazzProxy other, final PropertyRequest propertyRequest,
	    final ProxyPropertyHelper proxyPropertyHelper) throws TeamRepositoryException {
	return (PropertyResult) runInTransaction(true, new ITransactionRunnable<PropertyResult>() {
	    public PropertyResult run() throws TeamRepositoryException {
		PropertyResult result = proxy.compare(other, propertyRequest, proxyPropertyHelper);
		return result;
	    }
	});
    }

    /**
     * The six first path segments that mark a URI as a collection; membership is an exact,
     * case-sensitive match.
     */
    private static final Set<String> COLLECTION_WORDS = new HashSet<String>(Arrays.asList(new String[] { "changeSet", "component", "lock", "snapshot", "stream", "workspace" }));

    /**
     * Splitting with limit 2 yields the first segment and the rest. Example: "stream/1234/x" gives
     * "stream" and returns true. "streams/x" returns false, and so does a URI with a leading
     * slash, whose first segment is empty.
     */
    public static boolean isCollectionUri(String uri) {
	// Only the first path segment decides whether this is a collection.
	String[] segments = uri.split("/", 2);
	return COLLECTION_WORDS.contains(segments[0]);
    }


    /**
     * @see ScmRestService2#getVersionableByPath
     */
    public IVersionable getVersionableByPath(final String workspaceItemId, String componentItemId,
	    final String pathWithEncodedSegments)
		    throws TeamRepositoryException
    {
	// Create the workspace and component handles.
	IWorkspaceHandle workspaceHandle = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceItemId), null);
	// Only handles are built here; nothing is fetched until getVersionableUtil resolves the
	// computed path.
	IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(componentItemId), null);


	// Compute the url from the path information.
	String relativePath = pathWithEncodedSegments.startsWith("/")        ? pathWithEncodedSegments.substring(1) :
	    pathWithEncodedSegments;

	// One leading slash is removed before splitting, so "/src/a.txt" becomes the segments ["src",
	// "a.txt"]. The segments stay encoded as given, and the helper combines workspace, component
	// and segments into a versionable URI path.
	String versionablePath = pathHelper.computeVersionableUriPathUsingEncodedSegments(
		workspaceHandle, 
		componentHandle, 
		relativePath.split("/"));

	return RestServiceUtil.getVersionableUtil(versionablePath, new ServiceHelperForScm(this, getClientLocale()));
    }

    /**
     * @see ScmRestService2#getVersionableById
     */
    public IVersionable getVersionableById(
	    String workspaceItemId,
	    String componentItemId,
	    IItemType itemType,
	    String itemId,
	    String stateId)
		    throws TeamRepositoryException 
    {
	// Create the component handle.
	IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(componentItemId), null);

	// Form the full UUIDs.
	UUID stateUuid   = stateId == null? null : UUID.valueOf(stateId);
	// With a stateId, the handle names that state and no workspace handle is passed, so
	// workspaceItemId is not used. Without one, the handle has no state and the path goes through
	// the workspace. Example: a null stateId with workspace W gives a path through W, while a
	// stateId S gives a path for state S.
	IVersionableHandle versionableHandle = (IVersionableHandle) itemType.createItemHandle(
		UUID.valueOf(itemId), stateUuid);

	// Create a workspace handle if necessary.
	IWorkspaceHandle handleToUse = stateId == null ? (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceItemId), null) : null;

	// Compute the uri.
	String versionablePath =  pathHelper.computeVersionableUriPath(handleToUse, componentHandle, versionableHandle);

	return RestServiceUtil.getVersionableUtil(versionablePath, new ServiceHelperForScm(this, getClientLocale()));
    }

    /**
     * @see ScmRestService2#getChangeSetCheckinHistory
     */
    public CheckInStateDTO[] getChangeSetCheckinHistory(final ParmsGetChangeSetCheckinHistory parms)
	    throws TeamRepositoryException
    {
	// The parameter object and both ids must be non-null, or a wrapped IllegalArgumentException is
	// thrown before the transaction.
	if(parms == null || parms.changeSetId  == null || parms.versionableId == null)
	{
	    throw new TeamRepositoryException(new IllegalArgumentException());
	}

	CheckInStateDTO[] dto = (CheckInStateDTO[]) runInTransaction(false, new ITransactionRunnable<Object>()
		{
	    public Object run() throws TeamRepositoryException
	    {
		ServiceHelperForScm helper = new ServiceHelperForScm(ScmRestService2.this, getClientLocale());

		// The id map is built once from every returned node and passed to each DTO conversion.
		// Results keep the order of the list returned by getChangeSetCheckinHistory.
		ArrayList<? extends IChangeNode> states = RestServiceUtil.getChangeSetCheckinHistory(helper, parms.changeSetId, parms.versionableId);

		CheckInStateDTO[] result = new CheckInStateDTO[states.size()];

		HashMap<IChangeNode, Integer> idMap = RestServiceUtil.createChangeNodeIdMap(states);
		for (int i = 0; i < result.length; i++)
		{ result[i] = RestServiceUtil.createCheckInStateDTO(states.get(i), idMap);}
		return result;
	    }
		});
	return dto;
    }

    /**
     * @see IScmRestService2#getComponentsById
     */
    public ComponentListDTO getComponentsById(final ParmsGetComponentsById parm) throws TeamRepositoryException
    {
	// Make sure the args aren't messed up.
	SearchRestUtil.validate(parm);

	final ServiceHelperForScm serviceHelper = new ServiceHelperForScm(this, getClientLocale());

	// Grab the component handles from the id array.
	final List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>(parm.componentItemIds.length);
	// Every id becomes a handle before the transaction starts, so an id that is not a valid UUID
	// fails here.
	for (String itemId : parm.componentItemIds)
	{
	    IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(itemId), null);
	    componentHandles.add(componentHandle);
	}

	return (ComponentListDTO) runInTransaction(true, new ITransactionRunnable<ComponentListDTO>() {

	    public ComponentListDTO run() throws TeamRepositoryException {
		// Components are fetched in one call and null entries are dropped. The result can
		// therefore be shorter than the requested ids, and it keeps the request order of the
		// components found.
		List<IComponent> components = new ArrayList<IComponent>(componentHandles.size());

		// Fetch the components.
		IItem[] componentArray = serviceHelper.getRepoItemService().fetchItems(componentHandles.toArray(new IComponentHandle[0]), IRepositoryItemService.COMPLETE);

		// Add each non null component to the list.
		for (IItem component : componentArray)
		    if (component != null) components.add((IComponent) component);

		return RestServiceUtil.getComponentList(components, serviceHelper);
	    }
	});
    }

    /**
     * Lists project areas as name and item id pairs, one page at a time, ordered by name.
     */
    public BasicProcessAreaDTO[] getAllProjectAreas(final ParmsGetAllProjectAreas parms) throws TeamRepositoryException {
	final BaseProjectAreaQueryModel.ProjectAreaQueryModel queryModel = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
	final IDataQuery paQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);

	// Add the data elements to be returned
	final Object[] parameters = updateQuery(paQuery, queryModel, parms);
	// Missing paging values default to a page size of 512 and a start index of 0.
	Integer size = (parms.size == null) ? 512 : parms.size;
	Integer startIndex = (parms.startIndex == null) ? 0 : parms.startIndex;

	// Execute the query.
	IDataQueryPage currentDataPage = getRepositoryQueryService().queryData(paQuery, parameters, size);

	// If there is a startIndex, add it to the returned page.
	if (startIndex > 0) {	
	    // For a nonzero start index, the first page's token is used to fetch the page beginning at
	    // that index with the same size.
	    currentDataPage = (IDataQueryPage) getRepositoryQueryService().fetchPage(currentDataPage.getToken(), startIndex, size);
	}

	int resultCount = currentDataPage.getResultSize();
	BasicProcessAreaDTO[] dtos = new BasicProcessAreaDTO[resultCount];

	// Create the server result object.
	for (int currentIndex = 0; currentIndex < resultCount; ++currentIndex) {
	    final IDataRow currentRow = currentDataPage.getRow(currentIndex);
	    BasicProcessAreaDTO dto = ScmRest2DtoFactory.eINSTANCE.createBasicProcessAreaDTO();
	    // Column 0 is the name and column 1 the item id, matching the order of the select calls in
	    // updateQuery.
	    dto.setName(currentRow.getString(0));
	    dto.setItemID(currentRow.getString(1));
	    dtos[currentIndex] = dto;
	}

	return dtos;
    }

    /**
     * Builds the filter and returns the argument values in the order their placeholders were
     * created. The archived comparison always takes index 0, bound to includeArchived; a non-empty
     * nameFilter adds a case-insensitive like clause bound at index 1. Example: nameFilter ""
     * gives a one-element array, and nameFilter "abc" gives two.
     */
    private Object[] updateQuery(final IDataQuery paQuery, final BaseProjectAreaQueryModel.ProjectAreaQueryModel queryModel, final ParmsGetAllProjectAreas parms) {
	int paramSize = 1;
	IPredicate paPredicate = queryModel.archived()._eq(paQuery.newBooleanArg());

	if (null != parms.nameFilter && parms.nameFilter.length() > 0) {
	    paPredicate._and(queryModel.name()._ignoreCaseLike(paQuery.newStringArg()));
	    paramSize++;
	}

	Object[] parameters = new Object[paramSize];

	parameters[0] = parms.includeArchived;
	if (paramSize > 1) {
	    parameters[1] = parms.nameFilter;
	}

	paQuery.filter(paPredicate);
	// Rows are distinct and sorted by name ascending, with name selected before item id.
	paQuery.distinct();
	paQuery.orderByAsc(queryModel.name());
	paQuery.select(queryModel.name());
	paQuery.select(queryModel.itemId());

	return parameters;
    }

    private IQueryService getRepositoryQueryService() {
	return (IQueryService) getService(IQueryService.class);
    }

    public ProcessAreaDTO getProcessAreaRolesAndHierarchy(final ParmsGetProcessAreaRolesAndHierarchy parms) 
	    throws TeamRepositoryException {

	// A malformed itemID is rethrown as a TeamRepositoryException in place of the
	// IllegalArgumentException raised by UUID.valueOf.
	UUID processAreaUUID;
	try {
	    processAreaUUID = UUID.valueOf(parms.itemID);
	}
	catch (IllegalArgumentException e) {
	    throw new TeamRepositoryException(e);
	}

	IItemHandle paHandle = IProjectArea.ITEM_TYPE.createItemHandle(processAreaUUID, null);
	// The fetched area is then inspected by type, and getTeamAreaHierarchy supplies the project
	// area whose team-area hierarchy is walked.
	ProcessArea pa = (ProcessArea)getRepositoryItemServiceForScm().fetchItem(paHandle, IRepositoryItemService.COMPLETE);
	ProcessAreaDTO dto = createDTO(pa);

	IProjectArea project = getTeamAreaHierarchy(pa);
	ItemHandleAwareHashMap childrenMap = new ItemHandleAwareHashMap();
	// updateChildren fills childrenMap with this area and every non-archived descendant, each
	// mapped to its DTO, and nests child DTOs under their parents.
	updateChildren(childrenMap, dto, project, pa);

	// With includeDetailsForChildren, roles are attached to every area in the map, the requested
	// one included; otherwise only the top DTO receives roles.
	if (parms.includeDetailsForChildren) {
	    createRolesForChildren(childrenMap, project, pa);
	} else {
	    createRoles(dto, pa);
	}

	return dto;
    }

    /**
     * Iterates the map's keys, the process areas collected by updateChildren, and fills each
     * mapped DTO's roles.
     */
    private void createRolesForChildren(ItemHandleAwareHashMap childrenMap, IProjectArea project, ProcessArea pa) throws TeamRepositoryException {
	@SuppressWarnings("unchecked")
	Set<IProcessArea> processAreas= childrenMap.keySet();

	for (IProcessArea processArea : processAreas) {
	    createRoles((ProcessAreaDTO)childrenMap.get(processArea), processArea);
	}
    }

    /**
     * Roles come from the server process of that area and are appended in the order returned, each
     * as an id and a role label.
     */
    private void createRoles(ProcessAreaDTO dto, IProcessArea processArea) throws TeamRepositoryException {
	IServerProcess serverProcess = getProcessService().getServerProcess(processArea);
	IRole2[] roles = (IRole2[]) serverProcess.getRoles(processArea);
	List<ProcessRole> rolesList = dto.getRoles();
	for (int i = 0; i < roles.length; i++) {
	    rolesList.add(createRoleDTO(roles[i]));
	}
    }

    /**
     * A project area's children are the hierarchy roots, and a team area's are its direct
     * children. Any other type leaves children null, so only the area itself is mapped.
     */
    private void updateChildren(ItemHandleAwareHashMap childrenMap, ProcessAreaDTO dto, IProjectArea project, ProcessArea pa) throws TeamRepositoryException {
	ITeamAreaHierarchy hierarchy = project.getTeamAreaHierarchy();
	Set<ITeamAreaHandle> children = null;

	if (pa instanceof IProjectArea) {
	    children = hierarchy.getRoots();
	} else if (pa instanceof ITeamArea) {
	    children = hierarchy.getChildren((ITeamAreaHandle)pa);
	}

	childrenMap.put(pa, dto);
	createChildren(childrenMap, hierarchy, children, dto);
    }

    /**
     * Depth-first: each child DTO is added to its parent and to the map, and its own children are
     * processed before the next sibling; a null or empty set ends the recursion. Example: project
     * P with roots B and A, where A has child A1, gives P.children [A, B] and A.children [A1].
     */
    private void createChildren(ItemHandleAwareHashMap childrenMap, ITeamAreaHierarchy hierarchy, Set<ITeamAreaHandle> children, ProcessAreaDTO dto)
	    throws TeamRepositoryException {
	if (children != null && children.size() != 0) {
	    List<ProcessArea> processAreas = getChildrenList(children);

	    for (ProcessArea processArea : processAreas) {
		ProcessAreaDTO childDTO = createDTO(processArea);
		dto.getChildren().add(childDTO);
		childrenMap.put(processArea, childDTO);
		createChildren(childrenMap, hierarchy, hierarchy.getChildren((ITeamAreaHandle)processArea), childDTO);
	    }
	}
    }

    /**
     * Fetches all handles in one call, drops null results and archived areas, and sorts the rest
     * by name with the case-sensitive String.compareTo, so "Zeta" sorts before "alpha".
     */
    private List<ProcessArea> getChildrenList(Set<ITeamAreaHandle> children) throws TeamRepositoryException {
	IItem[] teamAreas = getRepositoryItemServiceForScm().fetchItems(
		children.toArray(new IItemHandle[children.size()]), 
		IRepositoryItemService.COMPLETE);

	List<ProcessArea> processAreas = new ArrayList<ProcessArea>();

	for (int i = 0; i < teamAreas.length; i++) {
	    ProcessArea processArea = (ProcessArea) teamAreas[i];

	    if (processArea != null && !processArea.isArchived()) {
		processAreas.add(processArea);
	    }
	}

	Collections.sort(processAreas, new Comparator<ProcessArea>() {
	    public int compare(ProcessArea leftIItem, ProcessArea rightIItem) {
		return leftIItem.getName().compareTo(rightIItem.getName());
	    }
	});

	return processAreas;
    }

    /**
     * Copies only the name and the item id string; other methods add roles and children.
     */
    private ProcessAreaDTO createDTO(ProcessArea pa) {
	ProcessAreaDTO dto = ScmRest2DtoFactory.eINSTANCE.createProcessAreaDTO();
	dto.setName(pa.getName());
	dto.setItemID(pa.getItemId().getUuidValue());
	return dto;
    }

    /**
     * Maps a role to its id and its role label.
     */
    private ProcessRole createRoleDTO(IRole2 role) {
	ProcessRole roleDTO = ScmRest2DtoFactory.eINSTANCE.createProcessRole();
	roleDTO.setId(role.getId());
	roleDTO.setName(role.getRoleLabel());
	return roleDTO;
    }

    /**
     * Returns the area itself for a project area, fetches the owning project area for a team area,
     * and returns null for any other type.
     */
    private IProjectArea getTeamAreaHierarchy(ProcessArea pa) throws TeamRepositoryException {
	IProjectArea hierarchy = null;

	if (pa instanceof IProjectArea) {
	    hierarchy = (IProjectArea) pa;
	} else if (pa instanceof ITeamArea) {
	    ITeamArea ta = (ITeamArea) pa;
	    hierarchy = (IProjectArea) getRepositoryItemServiceForScm().fetchItem(ta.getProjectArea(), IRepositoryItemService.COMPLETE);
	}

	return hierarchy;
    }
}
