/*
 * Converts file-system and SCM client objects (shares, sandboxes, shareables, baselines, baseline
 * sets, change-set lists, workspaces, flow entries and paths) into REST DTOs, and finds Eclipse
 * workspace resources for a path. Each translator builds a fresh DTO from a factory singleton and
 * fills it mostly with UUID strings, names and times. Translators nest one another:
 * translateSandbox calls translateShare, which uses translatePath and getVersionableItemType, and
 * translateWorkspace combines fetchCreatorAndGetModifiedBy, translateBaseline, visibilityToString
 * and translateFlowEntry. Contributor names for baselines come from a map the caller fetches first
 * with fetchCreatorAndGetModifiedBy. No state is kept between calls.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetFactory;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.GapChangeSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.ProblemChangeSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineSetDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConnectionDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcoreFactory;
import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.SandboxDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceComponentDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceDetailsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceFlowEntryDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentFlowUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.Visibility;
import com.ibm.team.scm.client.VisibilityEnum;
import com.ibm.team.scm.client.internal.FlowUtils;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * utility functions to help with the production of the core rest api objects.
 */
public class CoreUtil {

    /**
     * Copies the share's sharing descriptor into a ShareDTO: component id and name, root
     * versionable id and kind, owning context and repository URI. The sandbox root is written as
     * an OS string, and the share path as a segment list.
     */
    public static ShareDTO translateShare(IShare share) {
        ShareDTO translation = FilesystemRestClientDTOcoreFactory.eINSTANCE.createShareDTO();

        ISharingDescriptor sharingDescriptor = share.getSharingDescriptor();
        translation.setComponentItemId(sharingDescriptor.getComponent().getItemId().getUuidValue());
        translation.setComponentName(sharingDescriptor.getComponentName());
        translation.setRootVersionableItemId(sharingDescriptor.getRootVersionable().getItemId().getUuidValue());
        translation.setRootVersionableItemType(getVersionableItemType(sharingDescriptor.getRootVersionable()));
        translation.setSandboxPath(share.getSandbox().getRoot().toOSString());
        // The share path becomes a segment list through the IPath overload, so a path "a/b" turns
        // into segments ["a", "b"].
        translation.setPath(translatePath(share.getPath()));
        translation.setContextItemId(sharingDescriptor.getConnectionHandle().getItemId().getUuidValue());
        // The context flag is true only when the connection handle is a workspace handle; any
        // other handle kind yields false.
        translation.setIsWorkspaceContext(sharingDescriptor.getConnectionHandle() instanceof IWorkspaceHandle);
        translation.setContextName(sharingDescriptor.getConnectionName());
        translation.setRepositoryURL(sharingDescriptor.getRepositoryUri());
        
        return translation;
    }

    /**
     * Joins the segments with a leading slash before each one, so ["a", "b"] gives "/a/b" and an
     * empty segment list gives an empty string.
     */
    public static String translatePathToString(PathDTO path) {
        StringBuffer buf = new StringBuffer();
        for (String seg : path.getSegments()) {
            buf.append('/');
            buf.append(seg);
        }
        return buf.toString();
    }
    
    /**
     * Delegates to the array overload, so the DTO holds the IPath segments in their order, without
     * device or separators.
     */
    public static PathDTO translatePath(IPath path) {
        return translatePath(path.segments());
    }

    /**
     * Uses the shareable's local path, which is relative to its sandbox, not an absolute
     * file-system location.
     */
    public static PathDTO translatePath(IShareable shareable) {
        return translatePath(shareable.getLocalPath());
    }
    
    /**
     * The string is parsed by Eclipse Path, so "/a/b" and "a/b" both yield segments ["a", "b"].
     */
    public static PathDTO translatePath(String path) {
        return translatePath(new Path(path).segments());
    }
    
    /**
     * The shared base case for the other translatePath overloads: it appends every array element,
     * in order, to the new DTO's segment list.
     */
    public static PathDTO translatePath(String segments[]) {
        PathDTO path =  FilesystemRestClientDTOcoreFactory.eINSTANCE.createPathDTO();
        path.getSegments().addAll(Arrays.asList(segments));
        return path;
    }
    
    /**
     * Builds a path from the names in an ancestor report, skipping the first name-item pair. For
     * pairs named [r, a, b] the segments are [a, b]. The report needs at least one pair, because
     * the unconditional next() throws NoSuchElementException on an empty iterator.
     */
    public static PathDTO translatePath(IAncestorReport report) {
        PathDTO path =  FilesystemRestClientDTOcoreFactory.eINSTANCE.createPathDTO();
        Iterator<INameItemPair> iPairs = report.getNameItemPairs().iterator();
        
        // discard the first segment
        iPairs.next();
        
        while(iPairs.hasNext()) {
            path.getSegments().add(iPairs.next().getName());
        }
        return path;
    }
    
    /**
     * Reads the descriptor's public fields uri, connectionHandle and componentHandle, and nests a
     * ConnectionDescriptorDTO holding the repository URI, the context id and a workspace-context
     * flag inside the returned configuration DTO.
     */
    public static ConfigurationDescriptorDTO translateConfigurationDescriptor(ConfigurationDescriptor descriptor) {
        ConfigurationDescriptorDTO configurationDescriptor = FilesystemRestClientDTOcoreFactory.eINSTANCE.createConfigurationDescriptorDTO();
        ConnectionDescriptorDTO connectionDescriptor = FilesystemRestClientDTOcoreFactory.eINSTANCE.createConnectionDescriptorDTO();
        connectionDescriptor.setRepositoryURL(descriptor.uri);
        connectionDescriptor.setContextItemId(descriptor.connectionHandle.getItemId().getUuidValue());
        connectionDescriptor.setIsWorkspaceContext(descriptor.connectionHandle instanceof IWorkspaceHandle);
        configurationDescriptor.setConnection(connectionDescriptor);
        configurationDescriptor.setComponentItemId(descriptor.componentHandle.getItemId().getUuidValue());
        return configurationDescriptor;
    }
    
    /**
     * Uses the baseline the connection has already resolved, together with the connection's
     * repository, so nothing is fetched here. Creator and modifier names are filled only if the
     * contributors map holds them.
     */
    public static BaselineDTO translateBaseline(IBaselineConnection baselineConnection, HashMap<UUID, IContributor> contributors) {
        return translateBaseline(baselineConnection.teamRepository(), baselineConnection.getResolvedBaseline(), contributors);
    }
    
    /**
     * Collects the creator and last modifier handles of each baseline, fetches the full
     * contributors in one item-manager call, and returns them keyed by item id so
     * translateBaseline can look up names. For example, three baselines all created and modified
     * by one user give a map with a single entry.
     */
    public static HashMap<UUID, IContributor> fetchCreatorAndGetModifiedBy(ITeamRepository repo, List<IBaseline> baselines, IProgressMonitor monitor) throws TeamRepositoryException {
        // Keying the handles by item id removes duplicates, so each contributor is fetched only
        // once even when many baselines share one.
        HashMap<UUID, IContributorHandle> contributorHandles = new HashMap<UUID, IContributorHandle>();
        for(IBaseline baseline : baselines) {
            IContributorHandle contributor = baseline.getCreator();
            contributorHandles.put(contributor.getItemId(), contributor);
            contributor = baseline.getModifiedBy();
            // The modifier handle can be null, and then it is skipped; the creator is added
            // without a check.
            if (contributor != null) {
                contributorHandles.put(contributor.getItemId(), contributor);
            }
        }
        
        // Fetches the complete contributor items for the unique handles, with flag 0 and the
        // caller's monitor; an empty baseline list results in an empty request.
        List<IContributor> contributors = repo.itemManager().fetchCompleteItems(new ArrayList<IContributorHandle>(contributorHandles.values()), 0, monitor);
        HashMap<UUID, IContributor> result = new HashMap<UUID, IContributor>();
        for ( IContributor contributor : contributors) {
            result.put(contributor.getItemId(), contributor);
        }
        return result;
    }
    
    /**
     * Fills a BaselineDTO from a fully fetched baseline. Ids, dates (as epoch milliseconds from
     * getTime) and the repository URI are always set. The creator and modifier names are set only
     * when their contributor appears in the supplied map, so a map lacking an entry leaves that
     * name unset.
     */
    public static BaselineDTO translateBaseline(ITeamRepository repository, IBaseline baseline, HashMap<UUID, IContributor> contributors) {
        BaselineDTO baselineDTO = FilesystemRestClientDTOcoreFactory.eINSTANCE.createBaselineDTO();
        
        // IAuditable
        baselineDTO.setItemId(baseline.getItemId().getUuidValue());

        baselineDTO.setRepositoryURL(repository.getRepositoryURI());
        baselineDTO.setId(baseline.getId());
        baselineDTO.setName(baseline.getName());
        baselineDTO.setComment(baseline.getComment());
        baselineDTO.setComponentItemId(baseline.getComponent().getItemId().getUuidValue());
        baselineDTO.setCreationDate(baseline.getCreationDate().getTime());
        baselineDTO.setCreatorContributorItemId(baseline.getCreator().getItemId().getUuidValue());
        baselineDTO.setModifiedDate(baseline.modified().getTime());
        baselineDTO.setModifierContributorItemId(baseline.getModifiedBy().getItemId().getUuidValue());
        // Creator and modifier may be the same contributor; each is looked up in the map on its
        // own, so both names get filled from the one entry.
        IContributor contributor = contributors.get(baseline.getCreator().getItemId());
        if (contributor != null) {
            baselineDTO.setCreatorContributorName(contributor.getName());
        }
        contributor = contributors.get(baseline.getModifiedBy().getItemId());
        if (contributor != null) {
            baselineDTO.setModifierContributorName(contributor.getName());
        }
        
        return baselineDTO;
    }
    
    /**
     * Copies a baseline set's metadata and the item ids of its baselines in the order getBaselines
     * returns them; the baselines themselves are not fetched or translated.
     */
    public static BaselineSetDTO translateBaselineSet(ITeamRepository repository, IBaselineSet baselineSet) {
        BaselineSetDTO baselineSetDTO = FilesystemRestClientDTOcoreFactory.eINSTANCE.createBaselineSetDTO();
        
        baselineSetDTO.setComment(baselineSet.getComment());
        baselineSetDTO.setCreationDate(baselineSet.getCreationDate().getTime());
        baselineSetDTO.setCreatorContributorItemId(baselineSet.getCreator().getItemId().getUuidValue());
        baselineSetDTO.setItemId(baselineSet.getItemId().getUuidValue());
        baselineSetDTO.setModifiedDate(baselineSet.modified().getTime());
        baselineSetDTO.setModifierContributorItemId(baselineSet.getModifiedBy().getItemId().getUuidValue());
        baselineSetDTO.setName(baselineSet.getName());
        baselineSetDTO.setOwnerWorkspaceItemId(baselineSet.getOwner().getItemId().getUuidValue());
        baselineSetDTO.setRepositoryURL(repository.getRepositoryURI());
        for(IBaselineHandle baselineHandle : baselineSet.getBaselines()) {
            baselineSetDTO.getBaselineItemIds().add(baselineHandle.getItemId().getUuidValue());
        }
        
        return baselineSetDTO;
    }
    
    /**
     * Records only the repository URI, the workspace id and the item id of each change set; an
     * empty collection yields a DTO with an empty id list.
     */
    public static ProblemChangeSetsDTO translateProblemChangeSetsDTO(IWorkspaceConnection workspace, Collection<? extends IChangeSetHandle> changeSets) {
        ProblemChangeSetsDTO problemChangeSetsDTO = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createProblemChangeSetsDTO();
        problemChangeSetsDTO.setRepositoryURL(workspace.teamRepository().getRepositoryURI());
        problemChangeSetsDTO.setWorkspaceItemId(workspace.getContextHandle().getItemId().getUuidValue());
        for(IChangeSetHandle changeSet : changeSets) {
            problemChangeSetsDTO.getChangeSetItemIds().add(changeSet.getItemId().getUuidValue());
        }
        return problemChangeSetsDTO;
    }
    
    /**
     * Same shape as translateProblemChangeSetsDTO for gap change sets, plus the handlingSuspended
     * flag passed through unchanged.
     */
    public static GapChangeSetsDTO translateGapProblemChangeSetsDTO(IWorkspaceConnection workspace, Collection<IChangeSetHandle> changeSets, boolean handlingSuspended) {
        GapChangeSetsDTO gapChangeSetsDTO = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createGapChangeSetsDTO();
        gapChangeSetsDTO.setRepositoryURL(workspace.teamRepository().getRepositoryURI());
        gapChangeSetsDTO.setWorkspaceItemId(workspace.getContextHandle().getItemId().getUuidValue());
        for(IChangeSetHandle changeSet : changeSets) {
            gapChangeSetsDTO.getChangeSetItemIds().add(changeSet.getItemId().getUuidValue());
        }
        gapChangeSetsDTO.setHandlingSuspended(handlingSuspended);
        
        return gapChangeSetsDTO;
    }
    
    /**
     * Builds workspace details from a connection. Basic fields always come from the connection,
     * and visibility is set only for non-stream workspaces. With includeComponents it fetches the
     * full components and basis baselines, the baseline contributors, and each component's owner
     * and visibility, then builds one WorkspaceComponentDTO per component. With includeFlowTargets
     * it adds workspace flow entries from accept sources and deliver targets.
     */
    public static WorkspaceDetailsDTO translateWorkspace(IWorkspaceConnection connection, boolean includeComponents, boolean includeFlowTargets, IProgressMonitor progress) throws TeamRepositoryException {
        // The monitor is sized at 100 units; the component branch gives 20 to each of its remote
        // steps.
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        
        WorkspaceDetailsDTO workspace = FilesystemRestClientDTOcoreFactory.eINSTANCE.createWorkspaceDetailsDTO();
        workspace.setRepositoryURL(connection.teamRepository().getRepositoryURI());
        workspace.setItemId(connection.getResolvedWorkspace().getItemId().getUuidValue());
        workspace.setOwner(connection.getOwner());
        workspace.setName(connection.getName());
        workspace.setDescription(connection.getDescription());
        
        workspace.setStream(connection.isStream());
        // Visibility and project-area scope belong only to non-stream workspaces, so for streams
        // both fields stay unset.
        if (!connection.isStream()) {
            Visibility visibility = connection.getVisibility();

            // A null project-area scope is stored as a null visibility id rather than throwing.
            workspace.setProjectAreaVisibility(visibility.getProjectAreaScope() == null ? null : visibility.getProjectAreaScope().getItemId().getUuidValue());
            workspace.setVisibility(visibilityToString(visibility));
        }
        
        if (includeComponents) {
            // Each component contributes two handles, its basis baseline and itself, hence the
            // capacity of twice the component count.
            List<IAuditableHandle> toRetrieve = new ArrayList<IAuditableHandle>(2 * connection.getComponentsInfo().size());
    
            for(ICurrentComponentInfo currentComponentInfo : connection.getComponentsInfo()) {
                toRetrieve.add(currentComponentInfo.basis());
                toRetrieve.add(currentComponentInfo.getComponent());
            }
            List<IAuditable> items = connection.teamRepository().itemManager().fetchCompleteItems(toRetrieve, 0, monitor.newChild(20));

            HashMap<UUID, IAuditable> retrieved = new HashMap<UUID, IAuditable>();
            List<IBaseline> baselines = new ArrayList<IBaseline>();
            // Fetched entries can be null for items that could not be retrieved; they are skipped,
            // so later lookups in retrieved return null and fall to the fallback paths below.
            for (IAuditable auditable : items) {
                if (auditable != null) {
                    retrieved.put(auditable.getItemId(), auditable);
                    if (auditable instanceof IBaseline) {
                        baselines.add((IBaseline) auditable);
                    }
                }
            }

            // Only the baselines that were fetched are passed, so contributor names exist only for
            // those baselines.
            HashMap<UUID, IContributor> contributors = fetchCreatorAndGetModifiedBy(connection.teamRepository(), baselines, monitor.newChild(20));
            
            List<IComponentHandle> toQueryForOwner = new ArrayList<IComponentHandle>();
            for(ICurrentComponentInfo currentComponentInfo : connection.getComponentsInfo()) {
                toQueryForOwner.add(currentComponentInfo.getComponent());
            }
            // The server call is skipped for a workspace with no components. The returned owners
            // are matched to components by position, so the list is taken to be index-aligned with
            // toQueryForOwner.
            List<IAuditableHandle> owners = toQueryForOwner.isEmpty() ? Collections.EMPTY_LIST : SCMPlatform.getWorkspaceManager(connection.teamRepository()).findOwnersForComponents(toQueryForOwner, monitor.newChild(20));
            Map<UUID, IAuditableHandle> byOwner = new HashMap<UUID, IAuditableHandle>();
            for (int i = 0; i < owners.size(); i++) {
                IAuditableHandle owner = owners.get(i);
                IComponentHandle comp = toQueryForOwner.get(i);
                byOwner.put(comp.getItemId(), owner);
            }
            
            // Visibilities are matched to components by the same positional pairing as owners.
            List<Visibility> visibilities = toQueryForOwner.isEmpty() ? Collections.EMPTY_LIST : SCMPlatform.getWorkspaceManager(connection.teamRepository()).findVisibilityForComponents(toQueryForOwner, monitor.newChild(20));
            Map<UUID, Visibility> vizByOwner = new HashMap<UUID, Visibility>();
            for (int i = 0; i < visibilities.size(); i++) {
                Visibility viz = visibilities.get(i);
                IComponentHandle comp = toQueryForOwner.get(i);
                vizByOwner.put(comp.getItemId(), viz);
            }
            
            // Builds one component DTO per component info, in the connection's order; the DTO is
            // added to the workspace before its fields are filled.
            for(ICurrentComponentInfo currentComponentInfo : connection.getComponentsInfo()) {
                WorkspaceComponentDTO component = FilesystemRestClientDTOcoreFactory.eINSTANCE.createWorkspaceComponentDTO();
                workspace.getComponents().add(component);
                component.setItemId(currentComponentInfo.getComponent().getItemId().getUuidValue());
                IAuditable auditable = retrieved.get(currentComponentInfo.getComponent().getItemId());
                
                // Name, root folder and owner are set only when the component was fetched in full;
                // otherwise the DTO carries just the item id.
                if (auditable instanceof IComponent) {
                    IComponent fullComponent = (IComponent)auditable;
                    component.setName(fullComponent.getName());
                    
                    component.setRootFolder(fullComponent.getRootFolder().getItemId().getUuidValue());
                    
                    IAuditableHandle owner = byOwner.get(fullComponent.getItemId());
                    component.setOwner(owner);
                    // Component visibility is reported only when the owner is a contributor, so
                    // components owned by other kinds of item get no visibility fields.
                    if (owner instanceof IContributorHandle) {
                        Visibility compViz = vizByOwner.get(currentComponentInfo.getComponent().getItemId());
                        component.setProjectAreaVisibility(compViz.getProjectAreaScope() == null ? null : compViz.getProjectAreaScope().getItemId().getUuidValue());
                        component.setVisibility(visibilityToString(compViz));
                    }
                }
                
                auditable = retrieved.get(currentComponentInfo.basis().getItemId());
                BaselineDTO baselineDTO;
                // When the basis was fetched as a full baseline it is translated completely;
                // otherwise a bare BaselineDTO with only the basis item id is used, so every
                // component still has a baseline entry.
                if (auditable instanceof IBaseline) {
                    IBaseline fullBaseline = (IBaseline)auditable;
                    baselineDTO = translateBaseline(connection.teamRepository(), fullBaseline, contributors);
                } else {
                    baselineDTO = FilesystemRestClientDTOcoreFactory.eINSTANCE.createBaselineDTO();
                    baselineDTO.setItemId(currentComponentInfo.basis().getItemId().getUuidValue());
                }
                component.setBaseline(baselineDTO);
            }
        }
        
        // Accept sources are reported before deliver targets, and a shared set of reported ids
        // ensures a workspace that appears in both lists is reported once, using the accept-source
        // entry and its component scopes.
        if (includeFlowTargets) {
            List<WorkspaceFlowEntryDTO> flowEntries = workspace.getFlowEntries();
            IFlowTable flowTable = connection.getFlowTable();
            // The default and current collaboration handles are computed once and passed to every
            // entry, where either may be null.
            IWorkspaceHandle defaultCollaborationHandle = FlowUtils.getDefaultFlowTarget(connection);
            IWorkspaceHandle currentCollaborationHandle = ComponentFlowUtil.getCurrentCollaboration(connection);
            HashSet<UUID> targetsReported = new HashSet<UUID>();
            for (IFlowEntry entry : flowTable.acceptSources()) {
                IFlowNodeHandle flowNode = entry.getFlowNode();
                // Only flow nodes that are workspace handles are reported; other flow node kinds
                // are skipped.
                if (flowNode instanceof IWorkspaceHandle) {
                    if (targetsReported.add(flowNode.getItemId())) {
                        flowEntries.add(translateFlowEntry(entry, defaultCollaborationHandle, currentCollaborationHandle, connection.teamRepository()));
                    }
                }
            }
            for (IFlowEntry entry : flowTable.deliverTargets()) {
                IFlowNodeHandle flowNode = entry.getFlowNode();
                if (flowNode instanceof IWorkspaceHandle) {
                    if (targetsReported.add(flowNode.getItemId())) {
                        flowEntries.add(translateFlowEntry(entry, defaultCollaborationHandle, currentCollaborationHandle, connection.teamRepository()));
                    }
                }
            }
        }

        return workspace;
    }
    
    /**
     * Maps PRIVATE_TO_OWNER to "private" and PUBLIC_TO_ALL to "public"; any other visibility value
     * falls through to "project".
     */
    private static String visibilityToString(Visibility visibility) {
        if (visibility.getVisibility().equals(VisibilityEnum.PRIVATE_TO_OWNER)) {
            return "private";
        } 
        if (visibility.getVisibility().equals(VisibilityEnum.PUBLIC_TO_ALL)) {
            return "public";
        } 
        
        return "project";
    }
    
    /**
     * Builds one flow entry DTO. The current and default flags compare item ids with the given
     * handles, so a null handle simply leaves that flag false. The scoped component ids are copied
     * in the entry's order.
     */
    private static WorkspaceFlowEntryDTO translateFlowEntry(IFlowEntry entry, IWorkspaceHandle defaultCollaborationHandle, IWorkspaceHandle currentCollaborationHandle, ITeamRepository repo) {
        WorkspaceFlowEntryDTO flowEntry = FilesystemRestClientDTOcoreFactory.eINSTANCE.createWorkspaceFlowEntryDTO();
        flowEntry.setRepositoryURL(repo.getRepositoryURI());
        flowEntry.setWorkspaceItemId(entry.getFlowNode().getItemId().getUuidValue());
        boolean isCurrentFlow = false;
        if (currentCollaborationHandle != null) {
            isCurrentFlow = currentCollaborationHandle.sameItemId(entry.getFlowNode());
        }
        flowEntry.setCurrentFlow(isCurrentFlow);
        boolean isDefaultFlow = false;
        if (defaultCollaborationHandle != null) {
            isDefaultFlow = defaultCollaborationHandle.sameItemId(entry.getFlowNode());
        }
        flowEntry.setDefaultFlow(isDefaultFlow);
        List<IComponentHandle> componentScopes = entry.getComponentScopes();
        for(IComponentHandle componentHandle : componentScopes) {
            flowEntry.getScopedComponentItemIds().add(componentHandle.getItemId().getUuidValue());
        }
        return flowEntry;
    }
    
    /**
     * A null shareable yields an empty ShareableDTO instead of an exception.
     */
    public static ShareableDTO translateShareable(IShareable shareable) {
        ShareableDTO shareableDTO = FilesystemRestClientDTOcoreFactory.eINSTANCE.createShareableDTO();
        if (shareable != null) {
            // The trailing separator is removed from the sandbox root here, unlike translateShare
            // and translateSandbox, which write the root as is.
            shareableDTO.setSandboxPath(shareable.getSandbox().getRoot().removeTrailingSeparator().toOSString());
            shareableDTO.setRelativePath(translatePath(shareable.getLocalPath()));
        }
        return shareableDTO;
    }
    
    /**
     * Always records the sandbox root and case sensitivity. Only with computeFully does it list
     * every share, translated with translateShare, and check the sandbox for corruption, each step
     * taking one unit of a three-unit monitor.
     */
    public static SandboxDTO translateSandbox(ISandbox sandbox, boolean computeFully, IProgressMonitor progress) throws FileSystemClientException {
        SandboxDTO dto = FilesystemRestClientDTOcoreFactory.eINSTANCE.createSandboxDTO();
        dto.setSandboxPath(sandbox.getRoot().toOSString());
        dto.setCaseSensitive(sandbox.isCaseSensitive());
        
        if (computeFully) {
            SubMonitor monitor = SubMonitor.convert(progress, 3);
            
            List<ShareDTO> shares = dto.getAllShares();
            for(IShare share : sandbox.allShares(monitor.newChild(1))) {
                shares.add(translateShare(share));
            }
    
            dto.setCorrupted(sandbox.isCorrupted(monitor.newChild(1)));
        }
        
        return dto;
    }

    /**
     * Find the workspace resource for the given path, refreshing from its closest existing ancestor
     * down to the path. Returns null if the resource cannot be found.
     */
    public static IResource findRoot(IPath path, IProgressMonitor progress) throws TeamRepositoryException {
        // Walks up from the full path until the workspace root knows a member; for a missing
        // /p/a/b with /p present this tries /p/a/b, then /p/a, then stops at /p.
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IResource existingAncestor = null;
        IPath existingAncestorPath = path;
        while (path.segmentCount() > 0) {
            existingAncestor = root.findMember(existingAncestorPath);
            if (existingAncestor != null)
                break;
            existingAncestorPath = existingAncestorPath.removeLastSegments(1);
        }
        assert existingAncestor != null && existingAncestor.exists();
        SubMonitor mon = SubMonitor.convert(progress, 1);
        // The total work equals the number of path segments below the existing ancestor, one
        // refresh per missing level.
        mon.beginTask(NLS.bind(Messages.CoreUtil_REFRESHING_TO_PATH, path.toPortableString()), path.segmentCount() - existingAncestorPath.segmentCount());
        // When the path itself already resolves, one depth-zero refresh checks that it still
        // exists on disk; it is returned only if it does, else null.
        if (existingAncestor.getFullPath().equals(path)) {
            try {
                existingAncestor.refreshLocal(IResource.DEPTH_ZERO, mon.newChild(1));
            } catch (CoreException e) {
                throw new TeamRepositoryException("Exception refreshing " + existingAncestor.getFullPath().toPortableString(), e); //$NON-NLS-1$
            }
            if (existingAncestor.exists())
                return existingAncestor;
            return null;
        } else {
            // Walks down one segment at a time: refresh the current ancestor to depth one so
            // children created on disk become visible, then look up the next segment. For /p/a/b
            // from /p it refreshes /p, finds /p/a, refreshes /p/a, finds /p/a/b.
            mon.setWorkRemaining(path.segmentCount() - existingAncestor.getFullPath().segmentCount());
            IPath walker = existingAncestor.getFullPath();
            for (int i = walker.segmentCount(); i < path.segmentCount(); ++i) {
                mon.subTask(NLS.bind(Messages.CoreUtil_REFRESHING_PATH, existingAncestor.getFullPath().toPortableString()));
                try {
                    existingAncestor.refreshLocal(IResource.DEPTH_ONE, mon.newChild(1));
                } catch (CoreException e) {
                    throw new TeamRepositoryException("Exception refreshing " + existingAncestor.getFullPath().toPortableString(), e); //$NON-NLS-1$
                }
                walker = walker.append(path.segment(i));
                existingAncestor = root.findMember(walker);
                // A segment still missing after its parent's refresh ends the walk, with the
                // ancestor left null.
                if (existingAncestor == null)
                    break;
            }
            if (existingAncestor != null)
                return existingAncestor;
        }
        // A segment below the ancestor could not be found; refresh the parent
        // of the path fully before giving up
        try {
            // Reached only when the downward walk lost a segment. A CoreException here is printed
            // rather than thrown, and the method still returns null.
            IResource temp = root.findMember(path.removeLastSegments(1));
            temp.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The location string is parsed with Eclipse Path, then handled by the IPath overload.
     */
    public static IResource findRoot(String location, IProgressMonitor progress) throws TeamRepositoryException {
        return findRoot(new Path(location), progress);
    }

    /**
     * Compares the item type with the file, folder and symbolic link item types in turn; any other
     * type gets the empty result.
     */
    public static String getVersionableItemType(IItemType itemType) {
        if (IFileItem.ITEM_TYPE.equals(itemType)) {
            return "file"; //$NON-NLS-1$
        }
        if (IFolder.ITEM_TYPE.equals(itemType)) {
            return "folder"; //$NON-NLS-1$
        }
        if (ISymbolicLink.ITEM_TYPE.equals(itemType)) {
            return "symbolic_link"; //$NON-NLS-1$
        }

        return ""; //$NON-NLS-1$
    }

    /**
     * Same mapping as the item-type overload, decided by the handle's runtime interface; the names
     * match those written into ShareDTO root types.
     */
    public static String getVersionableItemType(IVersionableHandle versionableHandle) {
        if (versionableHandle instanceof IFileItemHandle) {
            return "file"; //$NON-NLS-1$
        }
        if (versionableHandle instanceof IFolderHandle) {
            return "folder"; //$NON-NLS-1$
        }
        if (versionableHandle instanceof ISymbolicLinkHandle) {
            return "symbolic_link"; //$NON-NLS-1$
        }

        return ""; //$NON-NLS-1$
    }
}
