package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.build.common.DependencyBuildPropertyFactory;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetWorkItemCriteria;
import com.ibm.team.enterprise.buildablesubset.common.ICriteriaProcessor;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetFactory;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetWorkItemCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.common.EnterpriseThreadCache;
import com.ibm.team.enterprise.internal.buildablesubset.service.nls.Messages;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashMap;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This class contains all the logic for processing the changes returned from SCM services using work items as criteria.
 */
public class WorkItemCriteriaProcessor implements ICriteriaProcessor {
    private IWorkItemServer workItemService;
    private ILinkService linkService;
    private IRepositoryItemService repositoryItemService;
    private IScmService scmService;
    private IQueryService queryService;
    private IServerSideSystemDefinitionService systemDefinitionService;
    private IServerSideVersionedContentService serverSideVersionedContentService;

    private static final String COMPONENT_OID_PREFIX = "itemOid/com.ibm.team.scm.Component/"; //$NON-NLS-1$
    private static final int UUID_LEN = 23;
    private static final String SLASH = "/"; //$NON-NLS-1$

    public static Log logger = LogFactory.getLog(WorkItemCriteriaProcessor.class);

    public WorkItemCriteriaProcessor(IWorkItemServer workItemService,
            ILinkService linkService,
            IRepositoryItemService repositoryItemService,
            IScmService scmService,
            IQueryService queryService,
            IServerSideSystemDefinitionService systemDefinitionService,
            IServerSideVersionedContentService serverSideVersionedContentService) {
        this.workItemService = workItemService;
        this.linkService = linkService;
        this.repositoryItemService = repositoryItemService;
        this.scmService = scmService;
        this.queryService = queryService;
        this.systemDefinitionService = systemDefinitionService;
        this.serverSideVersionedContentService = serverSideVersionedContentService;
    }

    @Override
    public boolean supports(Object o) {
        if (o instanceof IBuildableSubsetWorkItemCriteria
                || o instanceof IBuildableSubsetWorkItemCriteria2) {
            return true;
        }
        return false;
    }

    @Override
    public void process(IBuildableSubsetCriteria criterion) throws TeamRepositoryException {
        // find the stream of the build definition and process the criterion against it
        String buildDefUUID = criterion.getSubset().getBuildDefinitionUUID();

        IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle)
            IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildDefUUID), null);

        // Null when the build definition has no workspace UUID property.
        IWorkspaceHandle streamHandle = retrieveAssociatedStream(buildDefinitionHandle);
        // supports() accepts both criteria interfaces. This overload casts to the first one and
        // process2 to the second.
        doProcess((IBuildableSubsetWorkItemCriteria) criterion, null, streamHandle, buildDefinitionHandle);
    }

    public void process(IBuildableSubsetWorkItemCriteria criterion, IWorkspaceHandle streamHandle)
            throws TeamRepositoryException {
        // With no build definition, impacts are never computed for this call.
        doProcess(criterion, null, streamHandle, null);
    }

    @Override
    public void process2(IBuildableSubsetCriteria2 criterion) throws TeamRepositoryException {
        // get the stream handle from the BuildDefinitionHandle
        IBuildDefinitionHandle buildDefinitionHandle = criterion.getSubset().getBuildDefinition();

        IWorkspaceHandle streamHandle = retrieveAssociatedStream(buildDefinitionHandle);

        doProcess(null, (IBuildableSubsetWorkItemCriteria2) criterion, streamHandle, buildDefinitionHandle);
    }

    public void process2(IBuildableSubsetWorkItemCriteria2 criterion, IWorkspaceHandle streamHandle)
            throws TeamRepositoryException {
        doProcess(null, criterion, streamHandle, null);
    }

    /**
     * do the actual Processing from criterion (either criterion1 or criterion2 will be non null)
     */
    private void doProcess(IBuildableSubsetWorkItemCriteria criterion1,
            IBuildableSubsetWorkItemCriteria2 criterion2,
            IWorkspaceHandle streamHandle,
            IBuildDefinitionHandle buildDefinitionHandle)
                    throws TeamRepositoryException {

        // Exactly one criterion is expected. With both null nothing happens; with both set,
        // criterion1 wins in every choice below.
        if (criterion1 == null && criterion2 == null) return;

        // get all the work items
        UUID uuid = criterion1 == null? criterion2.getUUID() : criterion1.getUUID();

        List<Integer> workItemIDs = (criterion1 == null) ? criterion2.getWorkItems()
                : criterion1.getWorkItems();

        boolean isIncludeChildren = criterion1 == null ? criterion2.isIncludeChildren()
                : criterion1.isIncludeChildren();
        boolean isIncludeImpacted = criterion1 == null ? criterion2.isIncludeImpacted()
                : criterion1.isIncludeImpacted();

        // An empty or null work item list returns before any cache change or service call.
        if (workItemIDs == null || workItemIDs.isEmpty()) {
            return;
        }

        /*
         * Enable the subcache for the system definition service
         * if the cache isn't already enabled
         */
        if (!EnterpriseThreadCache.isSubcacheEnabled(IServerSideSystemDefinitionService.class.getName())) {
            EnterpriseThreadCache.enableSubcache(IServerSideSystemDefinitionService.class.getName());
        }

        IComponent[] components = null;
        // Components are fetched only when impacts are requested. Otherwise null is passed on and
        // is used only by impact queries.
        if (isIncludeImpacted) {
            // Before we start, we need to know what are the components in the stream
            IComponentHandle[] componentHandles = scmService.getComponentsForWorkspace(streamHandle, null);

            components = fetchComponentNameIds(componentHandles);
        }

        // now, once we have our set of work items, we need to map them to a set of changes
        List<IWorkItemHandle> workItemHandles = workItemService.findWorkItemsById(workItemIDs, null);

        // this map will contain all the direct and descendant workitems assoc to the criterion
        // the item -> reference string mapping is used to mark a buildable file item (later)
        // and the reference is stored in the file descriptor.
        ItemHandleAwareHashMap<IWorkItem, String> workItemsToReferences = new ItemHandleAwareHashMap<IWorkItem, String>();

        // used together to find removed wrk items in change sets
        Map<Integer, Integer> workItemToParentMap = new HashMap<Integer, Integer>();
        Map<Integer, Set<Integer>> parentToChildrenWRKMap = new HashMap<Integer, Set<Integer>>();

        // collect all direct and descendant work items
        collectWorkItems(workItemHandles, isIncludeChildren, workItemsToReferences,
                workItemToParentMap, parentToChildrenWRKMap,
                uuid.getUuidValue(), criterion1, criterion2,
                false, -1);

        // just need a single list of work items - use this list later to add additional files
        List<Integer> additionalWorkItemIDs = criterion1 == null ? criterion2.getAdditionalWorkItems()
                : criterion1.getAdditionalWorkItems();

        ItemHandleAwareHashMap<IChangeSetHandle, ItemHandleAwareHashSet<IWorkItem>> changeSetsToWorkItemsMap =
                new ItemHandleAwareHashMap<IChangeSetHandle, ItemHandleAwareHashSet<IWorkItem>>();
        List<IChangeSetHandle> changeSetHandles = new ArrayList<IChangeSetHandle>();

        Map<IWorkItem, List<IChangeSetHandle>>workitemChangesetsMap = new HashMap<IWorkItem, List<IChangeSetHandle>>();
        // get all changes for all work items found via the work item query
        Set<Integer> removedWorkItems = new HashSet<Integer>(); // used to remove non-relevant work items from the additional work item list
        for (IWorkItem workItem : workItemsToReferences.keySet()) {
            // find all the change sets associated with the current work item
            // (parent associations to the criterion WRK items are included)
            List<IChangeSetHandle> tempChangeSetHandles = getChangeSets(workItem);
            workitemChangesetsMap.put(workItem, tempChangeSetHandles);

            // getChangeSets never returns null, so the loop below is simply empty for such a work
            // item.
            if (tempChangeSetHandles == null || tempChangeSetHandles.size() == 0)
                addRemovedWorkItemIds(workItem.getId(), removedWorkItems, workItemToParentMap, parentToChildrenWRKMap);

            for (IChangeSetHandle tempChangeSetHandle : tempChangeSetHandles) {
                ItemHandleAwareHashSet<IWorkItem> changeSetWorkItems = changeSetsToWorkItemsMap.get(tempChangeSetHandle);

                // if there are no work items associated with the change set then reg it and insert into map
                if (changeSetWorkItems == null) {
                    changeSetWorkItems = new ItemHandleAwareHashSet<IWorkItem>();
                    changeSetsToWorkItemsMap.put(tempChangeSetHandle, changeSetWorkItems);
                    // changeSetHandles keeps first-seen order and holds each change set once,
                    // because a handle is added only when its map entry is created.
                    changeSetHandles.add(tempChangeSetHandle);
                }
                // add the work item in the set, a work item can only be in the set once
                changeSetWorkItems.add(workItem);
            }
        }
        // now that we have all the change sets related to all the work items; fetch the change sets
        List<IChangeSet> changeSets = fetchChangeSets(changeSetHandles,
                                                        changeSetsToWorkItemsMap,
                                                        workitemChangesetsMap,
                                                        removedWorkItems,
                                                        workItemToParentMap,
                                                        parentToChildrenWRKMap);

        // used to determine which wi's deliver a deliverable
        // anything not in this set of wi ids will be removed from
        // the supporting wrk items at the end of this method.
        Set<Integer> associatedWorkItems = new HashSet<Integer>();

        // fetch the workspace to use for versionable fetching
        IWorkspace stream
            = (IWorkspace)repositoryItemService.fetchItem(streamHandle, IRepositoryItemService.COMPLETE);

        // collect the additional files for the buildable subset which are linked
        // to any of the work items associated to the criterion
        collectLinkedBuildableFiles(workItemsToReferences, stream,
                criterion1, criterion2, workItemToParentMap, associatedWorkItems);

        // remove any valid additional files from the set of additional removed wrk item list
        if (removedWorkItems.size() > 0) {
            // An ID is dropped only while no delivered file backs it. If it is in the work item
            // list but associated, it falls through to the additional list check, which also
            // leaves it alone because it is associated.
            for (Integer removedWorkItem : removedWorkItems) {
                // do we have a keeper?
                if (workItemIDs.contains(removedWorkItem)
                        && !associatedWorkItems.contains(removedWorkItem))
                    workItemIDs.remove(removedWorkItem);
                else
                    if (additionalWorkItemIDs.contains(removedWorkItem)
                            && !associatedWorkItems.contains(removedWorkItem))
                        additionalWorkItemIDs.remove(removedWorkItem);
            }
        }

        // order the change sets by modification date, earliest first
        List<IChangeSet> orderedChangeSets = orderChangeSets(changeSets);

        // lastly, collect the files for the build
        collectBuildableFiles(changeSetsToWorkItemsMap, workItemsToReferences,
                orderedChangeSets, streamHandle, criterion1, criterion2, isIncludeChildren, isIncludeImpacted, buildDefinitionHandle, components,
                workItemToParentMap, associatedWorkItems);

        // did any work items fail to deliver a deliverable?
        removedWorkItems.clear();
        // Final pruning: any work item or additional work item that no delivered file, linked file
        // or impacted file traced back to is removed from the criterion.
        for (Integer workItemID : workItemIDs) {
            if (!associatedWorkItems.contains(workItemID))
                removedWorkItems.add(workItemID);
        }
        if (removedWorkItems.size() > 0)
            workItemIDs.removeAll(removedWorkItems);

        // ditto for additional work items
        Set<Integer> addiRemovedWrkItems = new HashSet<Integer>();
        for (Integer addWorkItem : additionalWorkItemIDs) {
            if (!associatedWorkItems.contains(addWorkItem))
                addiRemovedWrkItems.add(addWorkItem);
        }
        if (addiRemovedWrkItems.size() > 0)
            additionalWorkItemIDs.removeAll(addiRemovedWrkItems);
    }

    /**
     * used to find work items without changes that are not part of the ultimate criterion WRK item list
     *
     * @param wiID the WRK item ID to check
     * @param removedWorkItems the set to add the removed WRK item to
     * @param workItemToParentMap the parent lookup table
     * @param parentToChildrenWRKMap the parent to child lookup table
     */
    private void addRemovedWorkItemIds(int wiID, Set<Integer> removedWorkItems, Map<Integer,
            Integer> workItemToParentMap, Map<Integer, Set<Integer>> parentToChildrenWRKMap) {

        // find the children of the workitem
        Set<Integer> children =  parentToChildrenWRKMap.get(wiID);

        // if there are none, then add it to the list of removed WRK items list
        if (children == null || children.size() == 0) {
            removedWorkItems.add(wiID);

            // if we have a parent then kill that child entry
            Integer parentId = workItemToParentMap.get(wiID);
            // Top-level items have no parent entry, so the walk stops there. The -1 guard covers
            // the parentID that top-level calls pass.
            if (parentId != null && parentId > -1) {
                // The children set is changed in place, so calls from doProcess and later from
                // fetchChangeSets add up against the same counts.
                Set<Integer> brothers = parentToChildrenWRKMap.get(parentId);
                if (brothers != null)
                    brothers.remove(wiID);

                // did we remove the last child?
                if (brothers == null || brothers.size() == 0) {
                    removedWorkItems.add(parentId);
                    // the parent has no children left, need to remove it from the list of supporting wrk items along with the child
                    addRemovedWorkItemIds(parentId, removedWorkItems, workItemToParentMap, parentToChildrenWRKMap);
                }
            }
        }
    }

    /**
     * this method will add the wiID the associatedWorkItems list as well as any parent work items to the root criterion item
     *
     * @param wiID the WRK item we FOUND associated with one of the criterion items
     * @param associatedWorkItems the set of associated WRK items to the logical criterion
     * @param workItemToParentMap the parent lookup table used to add the parents, if needed.
     */
    private void addAssociatedWorkItems(int wiID, Set<Integer> associatedWorkItems, Map<Integer, Integer> workItemToParentMap) {
        // Recursion follows workItemToParentMap up to a top-level item. Example: child 34 under 12
        // adds both 34 and 12.
        if (wiID < 0 || associatedWorkItems == null)
            return;

        // add the work item id
        associatedWorkItems.add(wiID);

        // do we need to add a parent work item?
        Integer parentId = workItemToParentMap.get(wiID);

        if (parentId != null)
            addAssociatedWorkItems(parentId, associatedWorkItems, workItemToParentMap);
    }

    private void collectBuildableFiles(ItemHandleAwareHashMap<IChangeSetHandle,
                ItemHandleAwareHashSet<IWorkItem>> changeSetsToWorkItems,
            ItemHandleAwareHashMap<IWorkItem, String> workItemsToReferences,
            List<IChangeSet> changeSets,
            IWorkspaceHandle workspaceHandle,
            IBuildableSubsetWorkItemCriteria criterion1,
            IBuildableSubsetWorkItemCriteria2 criterion2,
            boolean includeChildren,
            boolean includeImpacts,
            IBuildDefinitionHandle buildDefinitionHandle,
            IComponent[] components,
            Map<Integer, Integer> workItemToParentMap,
            Set<Integer> associatedWorkItems)
                    throws TeamRepositoryException {
        if (changeSets == null || changeSets.size() == 0) return;

        // This map will map every modified file state handle to a set of relevant work items
        // so that later we can fetch all the relevant versionables and then process them
        boolean shouldComputeImpacts = includeImpacts && (buildDefinitionHandle != null);

        ItemHandleAwareHashMap<IVersionableHandle, ItemHandleAwareHashSet<IWorkItem>> filesToWorkItems
            = new ItemHandleAwareHashMap<IVersionableHandle, ItemHandleAwareHashSet<IWorkItem>>();
        // And in parallel, track files by workitems for impact calcs.
        // (No point in tracking this if not calculating impacts.)
        ItemHandleAwareHashMap<IWorkItem, ItemHandleAwareHashSet<IVersionableHandle>> filesForImpactQueries = null;
        if (shouldComputeImpacts) {
            filesForImpactQueries = new ItemHandleAwareHashMap<IWorkItem, ItemHandleAwareHashSet<IVersionableHandle>>();
        }

        // A list of files for which impacts need to be skipped.
        Map<String /*lang def uuid*/, Set<String /*filename*/>> filesSkippingImpacts =
                (shouldComputeImpacts && criterion1 != null) ? new HashMap<String, Set<String>>() : null;

        // Maps files to components; will be used later when making query processors
        ItemHandleAwareHashMap<IVersionableHandle, IComponentHandle> fileComponentMap =
                new ItemHandleAwareHashMap<IVersionableHandle, IComponentHandle>();

        // iterate the complete set of CS's
        for (IChangeSet changeSet : changeSets) {

            IComponentHandle component = changeSet.getComponent();

            // iterate the CS's change set objects
            List<IChange> changes = changeSet.changes();

            for (IChange change : changes) {
                IVersionableHandle state;


                // deletes (kind 16) use the before state, all other changes the after state
                if (16 == change.kind())
                    state = (IVersionableHandle)(change.beforeState());
                else
                    state = (IVersionableHandle)(change.afterState());
                // Folder changes are skipped, and so is a null state, since instanceof is false
                // for null.
                if (!(state instanceof IFileItemHandle)) { // only want non folder changes
                    continue;
                }
                // A file changed in several change sets keeps the component of the last one in
                // date order. Its work items are merged across all of them.
                fileComponentMap.put(state, component);

                ItemHandleAwareHashSet<IWorkItem> fileWorkItems = filesToWorkItems.get(state);
                if (fileWorkItems == null) {
                    fileWorkItems = new ItemHandleAwareHashSet<IWorkItem>();
                }

                // The fetched IChangeSet is looked up against keys stored as handles. This relies
                // on the item-handle-aware map matching them.
                ItemHandleAwareHashSet<IWorkItem> changeSetWorkItems = changeSetsToWorkItems.get(changeSet);
                if (changeSetWorkItems != null && !changeSetWorkItems.isEmpty()) {
                    fileWorkItems.addAll(changeSetWorkItems);

                    // if we need to get impacts then build a second list of files per workitem.
                    // we will compute the impacts later by walking thru this list
                    if (shouldComputeImpacts) {
                        for (IWorkItem wi : changeSetWorkItems) {
                            ItemHandleAwareHashSet<IVersionableHandle> impactFilesForWorkItem =
                                filesForImpactQueries.get(wi);
                            if (impactFilesForWorkItem == null) {
                                impactFilesForWorkItem = new ItemHandleAwareHashSet<IVersionableHandle>();
                                filesForImpactQueries.put(wi, impactFilesForWorkItem);
                            }
                            impactFilesForWorkItem.add(state);
                        }
                    }
                }
                // A file is recorded even when its change set has no work items, leaving an empty
                // set. It still takes part in the fetch and the buildable check.
                filesToWorkItems.put(state, fileWorkItems);
            }
        }

        // if we have modified files, then add them with work items to buildable subset
        if (filesToWorkItems.size() > 0) {
            Set<IVersionableHandle> fileSet = filesToWorkItems.keySet();
            // allFiles is a copy of the key set, so removing entries from filesToWorkItems inside
            // the batch loop does not disturb the batching.
            IVersionableHandle[] allFiles = fileSet.toArray(new IVersionableHandle[fileSet.size()]);

            int remaining = allFiles.length;
            // Cache to hold component configurations.  We'll need one for each component
            ItemHandleAwareHashMap<IComponentHandle, ServiceConfigurationProvider> scpMap =
                new ItemHandleAwareHashMap<IComponentHandle, ServiceConfigurationProvider>();
            // Either newFiles1 or newFiles2 will be set:
            List<IBuildableFileDesc> newFiles1 = (criterion1 == null) ? null :
                    new ArrayList<IBuildableFileDesc>(allFiles.length);
            List<IBuildableFileDesc2> newFiles2 = (criterion2 == null) ? null :
                new ArrayList<IBuildableFileDesc2>(allFiles.length);
            while (remaining > 0) {
                // Versionable states are fetched in batches of at most 2048 handles. For 5000
                // files the batches are 2048, 2048 and 904, copied from offsets 0, 2048 and 4096
                // (allFiles.length - remaining).
                int nextCount = Math.min(remaining, 2048);
                IVersionableHandle[] nextHandles = new IVersionableHandle[nextCount];
                System.arraycopy(allFiles, allFiles.length-remaining, nextHandles, 0, nextHandles.length);
                remaining -= nextCount;
                IVersionable[] versionables = scmService.fetchStates(nextHandles, IScmService.COMPLETE, null);
                for (IVersionable versionable : versionables) {
                    boolean isBuildableFile = isBuildableFile(versionable);
                    if (isBuildableFile) {
                        // Get the service configuration for the current file
                        IComponentHandle component = fileComponentMap.get(versionable);
                        ServiceConfigurationProvider scp = scpMap.get(component);
                        if (scp == null) {
                            // One ServiceConfigurationProvider per component, created on first use
                            // and reused for the rest of this call.
                            scp = ServiceConfigurationProvider.FACTORY.create(workspaceHandle, component);
                            scpMap.put(component, scp);
                        }
                        String pathValue = null;
                        IPath path = getPath(versionable, scp);
                        // When the ancestor lookup fails or gives an empty path, the bare file
                        // name is stored as the SCM path.
                        if (path != null && !path.isEmpty()) {
                            pathValue = path.toString();
                        } else {
                            pathValue = versionable.getName();
                        }

                        // we need to put an indication in the file desc that a criterion pulled this item
                        // (since more than one criteria can cause a file to be pulled, we need to mark them
                        // each as reasons why a file gets delivered.  So we add the reference string to the
                        // file desc.
                        List<String> references = null;
                        // Exactly one of newFiles1 and newFiles2 is non-null, following whichever
                        // criterion is set.
                        if (newFiles1 != null) {
                            IBuildableFileDesc buildableFile = new BuildableFileDesc(
                                    component.getItemId().getUuidValue(),
                                    versionable.getItemId().getUuidValue());
                            buildableFile.setScmPath(pathValue);
                            references = buildableFile.getCriteriaReferences();
                            newFiles1.add(buildableFile);
                        } else if (newFiles2 != null) {
                            IBuildableFileDesc2 buildableFile = BuildablesubsetFactory.eINSTANCE.createBuildableFileDesc();
                            buildableFile.setFileItem(versionable);
                            buildableFile.setComponent(component);
                            buildableFile.setScmPath(pathValue);
                            references = buildableFile.getCriteriaReferences();
                            newFiles2.add(buildableFile);
                        }

                        if (references != null) {
                            // add the work item references to the criteria references of the file
                            ItemHandleAwareHashSet<IWorkItem> fileWorkItems = filesToWorkItems.get(versionable);
                            if (fileWorkItems != null && !fileWorkItems.isEmpty()) {
                                for (IWorkItem fileWorkItem : fileWorkItems) {
                                    String reference = workItemsToReferences.get(fileWorkItem);
                                    // A file can reach the same work item through several change
                                    // sets. The reference is added only once.
                                    if (reference != null && !references.contains(reference))
                                        references.add(reference);
                                }
                            }
                        }
                    }

                    // With impacts on, files that are not buildable stay in filesToWorkItems
                    // unless their language definition skips impacts. Their work items then still
                    // count as associated and their files are still queried for impacts. With
                    // impacts off, only buildable files are kept.
                    if (shouldComputeImpacts) {
                        // drop files whose language definition skips the impact calculation
                        if (!shouldCalculateImpacts(versionable, filesSkippingImpacts)) {
                            ItemHandleAwareHashSet<IWorkItem> workItems = filesToWorkItems.get(versionable);
                            if (workItems != null) {
                                for (IWorkItem workItem : workItems) {
                                    ItemHandleAwareHashSet<IVersionableHandle> impactFilesForWorkItem = filesForImpactQueries.get(workItem);
                                    if (impactFilesForWorkItem != null) {
                                        impactFilesForWorkItem.remove(versionable);
                                    }
                                }
                            }
                            filesToWorkItems.remove(versionable);
                        }
                    }
                    else if (!isBuildableFile) {
                        filesToWorkItems.remove(versionable);
                    }
                }
            }
            if (newFiles1 != null && !newFiles1.isEmpty()) {
                // Directly changed files are merged here with true. Linked files are merged
                // earlier and impacted files later, both with false.
                BuildableSubsetUtil.merge(criterion1.getSubset().getBuildableFileDescs(), newFiles1, true);
            } else if (newFiles2 != null && ! newFiles2.isEmpty()) {
                BuildableSubsetUtil.merge2(criterion2.getSubset().getBuildableFileDescs(), newFiles2, true);
            }
        }

        // Association is taken from filesToWorkItems after pruning. Each work item of a kept file,
        // and every ancestor up to a top-level item, is marked as delivering something.
        Collection<ItemHandleAwareHashSet<IWorkItem>> workitemSets = filesToWorkItems.values();
        for (Iterator iterator = workitemSets.iterator(); iterator.hasNext();) {
            ItemHandleAwareHashSet<IWorkItem> workItemSet = (ItemHandleAwareHashSet<IWorkItem>) iterator.next();
            for (IWorkItem workItem : workItemSet) {
                addAssociatedWorkItems(workItem.getId(), associatedWorkItems, workItemToParentMap);
            }
        }
        // Next, we have to process all the files looking for impacts
        // sort through for each work item, find new files and walk their impacts
        if (shouldComputeImpacts && !filesForImpactQueries.isEmpty()) {
            Set<IWorkItem> allWorkItems = filesForImpactQueries.keySet();
            for (IWorkItem wi : allWorkItems) {
                ItemHandleAwareHashSet<IVersionableHandle> filesToQuery = filesForImpactQueries.get(wi);
                if (filesToQuery != null && !filesToQuery.isEmpty()) {
                	if (criterion1 != null){
                		QueryImpactedFiles query = new QueryImpactedFiles(buildDefinitionHandle, queryService, components);
	                    Set<IBuildableFileDesc> impactedFileDescs = query.findImpactedFiles(filesToQuery);
	                    if (!impactedFileDescs.isEmpty()) {
	                        String reference = workItemsToReferences.get(wi);
	                        if (reference != null) {
	                            // put back-link to the workitem on all the new buildable file descs
	                            for (IBuildableFileDesc buildableFile : impactedFileDescs) {
	                                buildableFile.getCriteriaReferences().add(reference);
	                            }
	                        }
	                        // A work item whose files yield impacted files is associated even when
	                        // none of its own files was buildable.
	                        addAssociatedWorkItems(wi.getId(), associatedWorkItems, workItemToParentMap);
	                        // That's the return of impacts - gotta merge these into our stuff.
	                        BuildableSubsetUtil.merge(criterion1.getSubset().getBuildableFileDescs(), impactedFileDescs, false);
	                    }
                    }
                	else {
                		if (criterion2 != null){
                			QueryImpactedFiles2 query = new QueryImpactedFiles2(buildDefinitionHandle, queryService, components);
    	                    Set<IBuildableFileDesc2> impactedFileDescs = query.findImpactedFiles(filesForImpactQueries.get(wi));
    	                    if (!impactedFileDescs.isEmpty()) {
    	                        String reference = workItemsToReferences.get(wi);
    	                        if (reference != null) {
    	                            // put back-link to the workitem on all the new buildable file descs
    	                            for (IBuildableFileDesc2 buildableFile : impactedFileDescs) {
    	                                buildableFile.getCriteriaReferences().add(reference);
    	                            }
    	                        }
    	                        addAssociatedWorkItems(wi.getId(), associatedWorkItems, workItemToParentMap);
    	                        // That's the return of impacts - gotta merge these into our stuff.
    	                        BuildableSubsetUtil.merge2(criterion2.getSubset().getBuildableFileDescs(), impactedFileDescs, false);
    	                    }
    					}
                		
                	}
                }
            }
        }
        // The skip message is appended to any existing additionalSummaryText, so repeated calls
        // add to it. Each language gives a label line followed by a comma-separated list of file
        // names. Groups are separated by a blank line, for example "label\nA, B\n\nlabel2\nC\n".
        if (criterion1 != null)
        {
	        if (filesSkippingImpacts != null && !filesSkippingImpacts.isEmpty()) {
	            // Set a 'skip impacts' message into the buildable subset properties.
	            StringBuilder buf = new StringBuilder(200);
	            String summaryText = (String) criterion1.getSubset().getProperties().get("additionalSummaryText"); //$NON-NLS-1$
	            if (summaryText != null) {
	                buf.append(summaryText);
	            }
	            for (Map.Entry<String, Set<String>> entry : filesSkippingImpacts.entrySet()) {
	                // Language definitions whose file set is empty add nothing to the text.
	                if (entry.getValue().isEmpty()) {
	                    continue;
	                }
	                ILanguageDefinition langDef = systemDefinitionService.getLanguageDefinition(UUID.valueOf(entry.getKey()));
	                StringBuilder fileBuf = new StringBuilder(100);
	                for (String fileName : entry.getValue()) {
	                    if (fileBuf.length() != 0) {
	                        fileBuf.append(", ");
	                    }
	                    fileBuf.append(fileName);
	                }
	                if (buf.length() > 0) {
	                    buf.append('\n');
	                }
	                buf.append(NLS.bind(Messages.WorkItemCriteriaProcessor_SKIPPED_IMPACTS_LABEL, langDef.getName()));
	                buf.append('\n');
	                buf.append(fileBuf.toString());
	                buf.append('\n');
	            }
	
	            criterion1.getSubset().getProperties().put("additionalSummaryText", buf.toString()); //$NON-NLS-1$
	        }
        }
    }

    private void collectLinkedBuildableFiles(ItemHandleAwareHashMap<IWorkItem, String> workItemsToReferences,
            IWorkspace sourceStream,
            IBuildableSubsetWorkItemCriteria criterion1,
            IBuildableSubsetWorkItemCriteria2 criterion2,
            Map<Integer, Integer> workItemToParentMap,
            Set<Integer> associatedWorkItems)
                    throws TeamRepositoryException {
        // first, find all the file links
        List<IBuildableFileDesc2> bfs2 = findLinkedBuildableFiles2(workItemsToReferences, sourceStream,
                criterion2 == null ? null : criterion2.getSubset(),
                        workItemToParentMap, associatedWorkItems);
        // The files are always built as IBuildableFileDesc2 and converted to IBuildableFileDesc
        // only for criterion1.
        if (bfs2.isEmpty())
            return;
        // merge what we found into the subset of whichever criterion is set
        if (criterion1 != null) {
            IBuildableSubset subset = criterion1.getSubset();
            List<IBuildableFileDesc> bfs = new ArrayList<IBuildableFileDesc>(bfs2.size());
            for (IBuildableFileDesc2 bf2 : bfs2) {
                // Conversion carries over the component and file UUIDs, the SCM path, the criteria
                // references and the always-build flag.
                IBuildableFileDesc buildableFile = new BuildableFileDesc(
                        bf2.getComponent().getItemId().getUuidValue(),
                        bf2.getFileItem().getItemId().getUuidValue());
                buildableFile.setScmPath(bf2.getScmPath());
                buildableFile.getCriteriaReferences().addAll(bf2.getCriteriaReferences());
                buildableFile.setAlwaysBuild(bf2.isAlwaysBuild());
                bfs.add(buildableFile);
            }
            BuildableSubsetUtil.merge(subset.getBuildableFileDescs(), bfs, false);
        }
        else if (criterion2 != null) {
            BuildableSubsetUtil.merge2(criterion2.getSubset().getBuildableFileDescs(), bfs2, false);
        }
    }

    /*
     * findLinkedBuildableFiles2
     *
     * Find all the files that are linked to any of the provided work items (including their children)
     * via the Related Artifact link.
     *
     * @param workItemsToReferences: map of wiid -> criteria logical reference label string (formatted in a special way to be later used by the build system)
     * @param subset2 the BuildableSubset of the criterion, if any
     * @return the list of buildable files found
     */
    private List<IBuildableFileDesc2> findLinkedBuildableFiles2(ItemHandleAwareHashMap<IWorkItem, String> workItemsToReferences,
            IWorkspace sourceStream,
            IBuildableSubset2 subset2,
            Map<Integer, Integer> workItemToParentMap,
            Set<Integer> associatedWorkItems)
                    throws TeamRepositoryException {
        logger.debug("enter collectLinkedBuildableFiles"); //$NON-NLS-1$

        List<IBuildableFileDesc2> result = new ArrayList<IBuildableFileDesc2>();

        // for each work item, find all the related artifact links and try to map them
        for (IWorkItem workItem : workItemsToReferences.keySet()) {

            boolean addBuildableFiles = false;

            // get work items related links
            IReference reference = IReferenceFactory.INSTANCE.createReferenceToItem(workItem);
            // The links are found by endpoint, so this work item can be either end of the
            // related-artifact link. Only URI targets are considered; item references are ignored.
            ILink[] links = linkService.findAuditableLinksByNameByEndpoint("com.ibm.team.workitem.linktype.relatedartifact", reference); //$NON-NLS-1$

            for (ILink link : links) {
                IReference linkReference = link.getTargetRef();
                if (linkReference.isURIReference()) {
                    URI uri = ((IURIReference)linkReference).getURI();
                    IBuildableFileDesc2 buildableFile = getBuildableFileFromURI(uri, sourceStream);

                    if (buildableFile != null) {

                        IVersionableHandle bf = buildableFile.getFileItem();
                        // the link may reference an deleted item
                        if (bf instanceof IVersionable) {

                            logger.debug(new StringBuilder("found ").append(buildableFile.getScmPath()).toString()); //$NON-NLS-1$

                            // The result may hold the same file more than once, once for each work
                            // item linking it, each copy with its own reference.
                            result.add(buildableFile);
                            addBuildableFiles = true;

                            String wiReference = workItemsToReferences.get(workItem);
                            if (wiReference != null)
                                // add the criteria lable string to the referenced buildablefile
                                buildableFile.getCriteriaReferences().add(wiReference);

                            // need to identify these as topLinkedArtifacts
                            buildableFile.setAlwaysBuild(true);
                        }
                    }
                }
            }
            // The work item and its ancestors count as associated only when at least one of its
            // links produced a buildable file.
            if (addBuildableFiles == true) {
                addAssociatedWorkItems(workItem.getId(), associatedWorkItems, workItemToParentMap);
            }
        }
        logger.debug("exit collectLinkedBuildableFiles"); //$NON-NLS-1$
        return result;
    }

    private IBuildableFileDesc2 getBuildableFileFromURI(URI uri, IWorkspace sourceStream) throws TeamRepositoryException {

        String uriString = uri.toString();
        // The first link form resolves a path from the component root. indexOf must be above 0, so
        // the marker cannot start the string.
        if (uriString.indexOf("resource/itemPath/com.ibm.team.scm.Versionable/") > 0) { //$NON-NLS-1$
            // Format of this link is
            // .../resource/itemPath/com.ibm.team.scm.Versionable/path/to/a/b/file?component=(componentid)
            // and the component id is
            // itemOid/com.ibm.team.scm.Component/componentId
            // or just the component UUID
            Location location = Location.location(uri);
            String path = location.getPath();

            Map<String, String[]> queryParms = location.getQueryParms();
            String componentUri = queryParms.get("component")[0]; //$NON-NLS-1$
            IComponent component = null;
            try {
                // getItem accepts either the itemOid form or a bare UUID. Its failures, including
                // a malformed value wrapped as TeamRepositoryException, make this link yield
                // nothing.
                component = (IComponent) getItem(componentUri, COMPONENT_OID_PREFIX);
            } catch (TeamRepositoryException e) {
                // it is possible the component refers to a component that no longer exists
                return null;
            }

            // split the path up
            String[] pathSegments = getPathSegments(path);

            // we need to create a configuration to resolve the path
            // create a configuration utility
            ConfigurationUtility config
                    = new ConfigurationUtility(component, scmService,
                            serverSideVersionedContentService,
                            sourceStream);

            // resolve the path from the root folder
            try {
                IVersionableHandle versionableHandle
                        = config.resolvePathFromRoot((String[])pathSegments);

                if (versionableHandle == null) {
                    return null;
                }
                // get the state of the linked item as it could have adifferent
                // state than the one acquired with the URI
                IVersionable versionable = config.fetchCompleteItem(versionableHandle);

                // does this file qualify as a buildable file?
                if (!isBuildableFile(versionable)) {
                    return null;
                }

                IBuildableFileDesc2 buildableFile = BuildablesubsetFactory.eINSTANCE.createBuildableFileDesc();
                // set the compoent and the linked item
                buildableFile.setComponent(component);
                buildableFile.setFileItem(versionable);
                // In this form the SCM path is the path from the URI as given. The other form
                // builds it from the file's ancestors.
                buildableFile.setScmPath(path.toString());

                return buildableFile;
            }
            // if the component or configuration does not contain the linked resource then return null
            catch (ComponentNotInWorkspaceException e) {
                return null;
            }
            // the linked item may have been removed from the configuration pertaining to the provided stream/component
            catch (ItemNotFoundException e) {
                logger.info(
                        NLS.bind(Messages.WorkItemBuildSubsetRuleProcessor_LinkedFileNotFound,
                                uriString));
                return null;
            }
        }
        else if (uriString.indexOf("workspaceItemId") > 0 //$NON-NLS-1$
                && uriString.indexOf("componentItemId") > 0) { //$NON-NLS-1$
            // extractArgument returns "" when the argument is absent, so a URI without an itemType
            // argument is rejected here.
            String itemType = extractArgument(uriString, "itemType"); //$NON-NLS-1$
            if (!itemType.equals("com.ibm.team.filesystem.FileItem")) { //$NON-NLS-1$
                return null;
            }
            String componentId = extractArgument(uriString, "componentItemId"); //$NON-NLS-1$
            // The search is for "&itemId=", so it does not match inside "&componentItemId=" or
            // "&workspaceItemId=".
            String fileId = extractArgument(uriString, "itemId");             //$NON-NLS-1$
            IFileItemHandle fileItemHandle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(fileId), null);

            IComponent component = null;
            try {
                component = (IComponent) getItem(componentId, COMPONENT_OID_PREFIX);
            } catch (TeamRepositoryException e) {
                // it is possible the component refers to a component that no longer exists
                return null;
            }

            // create a configuration utility to fetch the item
            ConfigurationUtility config
            = new ConfigurationUtility(component, scmService,
                    serverSideVersionedContentService,
                    sourceStream);

            try {
                // get the state of the linked item as it could have adifferent
                // state than the one acquired with the URI
                IVersionable versionable = config.fetchCompleteItem(fileItemHandle);

                // does this file qualify as a buildable file?
                if (!isBuildableFile(versionable)) {
                    return null;
                }

                IBuildableFileDesc2 buildableFile = BuildablesubsetFactory.eINSTANCE.createBuildableFileDesc();
                // set the compoent and the linked item
                buildableFile.setComponent(component);
                buildableFile.setFileItem(versionable);

                ServiceConfigurationProvider scp = ServiceConfigurationProvider.FACTORY.create(sourceStream, component);
                IPath path = getPath(versionable, scp);
                // getPath returns an empty path when ancestors cannot be located. The file name is
                // used instead.
                if (path.isEmpty()) {
                    path = new Path(versionable.getName());
                }
                buildableFile.setScmPath(path.toString());
                return buildableFile;
            }
            // if the component or configuration does not contain the linked resource then return null
            catch (ComponentNotInWorkspaceException e) {
                return null;
            }
        }
        return null;
    }

    /*
     * Find all of the work item passed work item handles and their children and create a map for identifying
     * the parent-child relationship.
     * Additionally, this method will put a label in the workItemsToReferences map.
     * Note: sometime later in this class we will expect a catenated set of label logical references to use to build the buildable subsets
     *
     * @param workItemHandles a list of the initial work item handles
     * @param includeWorkItemChildren true if this method should scan down the wrk item tree
     * @param workItemsToReferences a mapping of worktiem handles to a formatted reference string
     * @param referencePrefix the reference of the parent, starting with the criterion UUID
     *
     */
    private void collectWorkItems(List<IWorkItemHandle> workItemHandles,
            boolean includeWorkItemChildren,
            ItemHandleAwareHashMap<IWorkItem, String> workItemsToReferences,
            Map<Integer, Integer> workItemToParentMap,
            Map<Integer, Set<Integer>> parentToChildrenWRKMap,
            String referencePrefix,
            IBuildableSubsetWorkItemCriteria criterion1,
            IBuildableSubsetWorkItemCriteria2 criterion2,
            boolean isProcessingChildren,
            int parentID)
                    throws TeamRepositoryException {

        if (workItemHandles == null || workItemHandles.size() == 0) return;

        List<Integer> wiList;
        if (isProcessingChildren) {
            if (criterion1 != null)
                wiList = criterion1.getAdditionalWorkItems();
            else
                wiList = criterion2.getAdditionalWorkItems();
        }
        else
            if (criterion1 != null)
                wiList = criterion1.getWorkItems();
            else
                wiList = criterion2.getWorkItems();

        List<IWorkItem> workItems = workItemService.getAuditableCommon().resolveAuditables(
                new ArrayList<IWorkItemHandle>(workItemHandles),
                IWorkItem.SMALL_PROFILE, null);

        for (IWorkItem wi : workItems) {
            // References nest along the walk. For criterion UUID U, top-level item 12 gets "U/12"
            // and its child 34 gets "U/12/34". The reference is copied onto every file this item
            // pulls in.
            String reference = new StringBuilder(String.valueOf(referencePrefix)).append(SLASH).append(wi.getId()).toString();

            // This lookup also controls the descent below. An item already in the map is not
            // walked again, so an item reached twice, or a loop in the links, does not recurse
            // without end.
            String existingReference = workItemsToReferences.get(wi);

            // replace an existing reference only by one with fewer segments
            int wiID = wi.getId();
            if (existingReference != null) {
                if (existingReference.split(",").length > reference.split(",").length) {
                    workItemsToReferences.put(wi, reference);
                }
            } else
                workItemsToReferences.put(wi, reference);

            // For removed item logic
            if (!wiList.contains(wiID))
                wiList.add(wiID);

            // save the parent work item to wrk item in the map
            if (isProcessingChildren && parentID > -1) {
                workItemToParentMap.put(wiID, parentID);
                // save the child wrk item to the parent in the parentToChildWRKMap
                Set<Integer> childrenIds = parentToChildrenWRKMap.get(parentID);
                if (childrenIds == null) {
                    childrenIds = new HashSet<Integer>();
                    parentToChildrenWRKMap.put(parentID, childrenIds);
                }
                childrenIds.add(wiID);
            }

            // Make sure we only scan down the tree of this item if it is new to the tree
            if (existingReference == null) {
                // if we are collecting child work items then add them in
                if (includeWorkItemChildren) {
                    List<IWorkItemHandle> children = findChildren(wi);
                    collectWorkItems(children,
                            includeWorkItemChildren,
                            workItemsToReferences,
                            workItemToParentMap,
                            parentToChildrenWRKMap,
                            reference, criterion1, criterion2, true, wiID);
                }
                // If it is promote or package, add in the result work items
                List<IWorkItemHandle> promotionWorkItems = getReportWorkItems(wi);
                if (!promotionWorkItems.isEmpty()) {
                    collectWorkItems(promotionWorkItems,
                            includeWorkItemChildren,
                            workItemsToReferences,
                            workItemToParentMap,
                            parentToChildrenWRKMap,
                            reference, criterion1, criterion2, true, wiID);
                }
            }
        }
    }

    /**
     * return a list of work item handles representing the work items associated
     * with a promote or package build
     *
     * @param workItem a given work item
     * @return a list of work item handles associated with a build report
     * @throws TeamRepositoryException
     */
    private List<IWorkItemHandle> getReportWorkItems(IWorkItem workItem) throws TeamRepositoryException {

        // check for promotion or packaging result work item links
        IReference workItemReference
                = IReferenceFactory.INSTANCE.createReferenceToItem(workItem);

        ILink[] links = linkService.findAuditableLinksByNamesBySource(new String[] {
                "com.ibm.team.enterprise.promotion.linktype.resultWorkItem", //$NON-NLS-1$
                "com.ibm.team.enterprise.packaging.linktype.resultWorkItem", //$NON-NLS-1$
        }, workItemReference);

        if (links.length > 0) {
            List<IWorkItemHandle> reportWorkItems = new ArrayList<IWorkItemHandle>();

            for (ILink link : links) {
                IReference targetRef = link.getTargetRef();
                Object resolved = targetRef.resolve();

                // Link targets that do not resolve to a work item handle are skipped.
                if (resolved instanceof IWorkItemHandle) {
                    reportWorkItems.add((IWorkItemHandle) resolved);
                }
            }
            return reportWorkItems;
        }
        return Collections.emptyList();
    }

    private List<IWorkItemHandle> findChildren(IWorkItemHandle workItemHandle)
            throws TeamRepositoryException {

        IReference reference = IReferenceFactory.INSTANCE.createReferenceToItem(workItemHandle);
        ILink[] links = linkService.findAuditableLinksByNamesByTarget(new String[] { "com.ibm.team.workitem.linktype.parentworkitem" }, reference); //$NON-NLS-1$

        List<IWorkItemHandle> children = new ArrayList<IWorkItemHandle>(links.length);
        for (ILink link : links) {
            IReference linkReference = link.getSourceRef();
            if (linkReference.isItemReference()) {
                // Children are the sources of parent links whose target is this work item.
                children.add((IWorkItemHandle) ((IItemReference)linkReference).getReferencedItem());
            }
        }
        return children;
    }

    /**
     * This method will return a list of change sets associated to the workItemHandle.
     *
     * @param workItemHandle that may or may not have chang sets associated to it
     * @return a non-null List of IChangeSetHandles
     * @throws TeamRepositoryException
     */
    private List<IChangeSetHandle> getChangeSets(IWorkItemHandle workItemHandle)
            throws TeamRepositoryException {
        IReferenceFactory referenceFactory = IReferenceFactory.INSTANCE;

        List<IChangeSetHandle> changeSetHandles = new ArrayList<IChangeSetHandle>();

        IReference workItemReference = referenceFactory.createReferenceToItem(workItemHandle);

        // get changesets associated <> workitems
        ILink[] links = linkService.findAuditableLinksByNamesByTarget(new String[] { "com.ibm.team.filesystem.workitems.change_set" }, workItemReference); //$NON-NLS-1$

        // look at the links; extract changesets
        for (ILink link : links) {
            IReference sourceReference = link.getSourceRef();

            // Only item references are taken as change sets. URI references on this link type are
            // ignored.
            if (sourceReference.isItemReference()) {
                IChangeSetHandle changeSetHandle
                    = (IChangeSetHandle)((IItemReference)sourceReference).getReferencedItem();
                changeSetHandles.add(changeSetHandle);
            }
        }
        return changeSetHandles;
    }

    private List<IChangeSet> fetchChangeSets(List<IChangeSetHandle> changeSetHandles,
            ItemHandleAwareHashMap<IChangeSetHandle, ItemHandleAwareHashSet<IWorkItem>> changeSetsToWorkItemsMap,
            Map<IWorkItem, List<IChangeSetHandle>> workitemChangesetsMap,
            Set<Integer> removedWorkItems,
            Map<Integer, Integer> workItemToParentMap,
            Map<Integer, Set<Integer>> parentToChildrenWRKMap)
                    throws TeamRepositoryException {

        List<IChangeSet> changeSets = new ArrayList<IChangeSet>(changeSetHandles.size());

        IItem[] items = Utils.getItemsFromRepository(repositoryItemService,
                                                     changeSetHandles.toArray(new IChangeSetHandle[changeSetHandles.size()]),
                                                     IRepositoryItemService.COMPLETE);

        for (IItem item : items) {
            IChangeSet changeSet = (IChangeSet) item;
            List<IChange> changes = changeSet.changes();

            // Empty change sets are left out of the result and removed from
            // changeSetsToWorkItemsMap, so they never contribute files.
            if (changes == null || changes.size() == 0) {
                // Items fetched from the repository are matched back to their handle by item ID
                // and state ID, because the fetched order is not relied on.
                IChangeSetHandle handle = getChangesetHandle(changeSetHandles, changeSet);

                // the changeset is empty, remove it from all references
                if (changeSetsToWorkItemsMap != null) {
                    ItemHandleAwareHashSet<IWorkItem> workitems = changeSetsToWorkItemsMap.remove(handle);

                    if (workitems != null) {
                        for (IWorkItem workitem : workitems) {
                            List<IChangeSetHandle> workItemChangeSets = workitemChangesetsMap.get(workitem);

                            if (workItemChangeSets != null && workItemChangeSets.contains(handle)) {
                                workItemChangeSets.remove(handle);

                                // A work item whose change sets all turn out empty is handled like
                                // one with no change sets at all.
                                if (workItemChangeSets.size() == 0) // record this as needed for removal logic
                                    addRemovedWorkItemIds(workitem.getId(), removedWorkItems, workItemToParentMap, parentToChildrenWRKMap);
                            }
                        }
                    }
                }
            } else {
                // we want the non empty ones
                changeSets.add((IChangeSet)item);
            }
        }
        return changeSets;
    }

    private IChangeSetHandle getChangesetHandle(List<IChangeSetHandle> changeSetHandles, IChangeSet changeSet) {

        IChangeSetHandle result = null;
        // make sure that the handles and the changeset are valid
        if (changeSetHandles == null
                || changeSetHandles.size() == 0
                || changeSet == null)
            return result;

        for (IChangeSetHandle changeSetHandle : changeSetHandles) {
            UUID changeSetHandleItemID = changeSetHandle.getItemId();
            UUID changeSetHandleStateID = changeSetHandle.getStateId();
            UUID changeSetItemID = changeSet.getItemId();
            UUID changeSetStateID = changeSet.getStateId();

            // compare both the item IDs and the state IDs
            if ((changeSetHandleItemID == null && changeSetItemID == null
                    || (changeSetHandleItemID != null && changeSetHandleItemID.equals(changeSetItemID)))
                    &&
                (changeSetHandleStateID == null && changeSetStateID == null
                    || (changeSetHandleStateID != null && changeSetHandleStateID.equals(changeSetStateID)))) {
                    result = changeSetHandle;
                    break;
            }
        }
        return result;
    }

    private ArrayList<IChangeSet> orderChangeSets(List<IChangeSet> csStates) {

        int size = csStates.size();
        ArrayList<IChangeSet> ordered = new ArrayList<IChangeSet>(size);
        PriorityQueue<IChangeSet> startQueue = new PriorityQueue<IChangeSet>(2, new Comparator<IChangeSet>() {
            @Override
            public int compare(IChangeSet o1, IChangeSet o2) {
                // Ascending by modification date. A PriorityQueue is not stable, so change sets
                // with equal dates come out in no set order.
                return o1.modified().compareTo(o2.modified());
            }
        });

        for (IChangeSet csState : csStates)
            startQueue.offer(csState);

        IChangeSet next;
        while ((next = startQueue.poll()) != null) {
            ordered.add(next);
        }

        // Every offered change set must come back out of the queue. A mismatch is reported as an
        // IllegalStateException.
        if (ordered.size() != size) {
            throw new IllegalStateException();
        }

        return ordered;
    }

    private IComponent[] fetchComponentNameIds(IComponentHandle[] componentHandles)
            throws TeamRepositoryException {
        List<IComponent> components = new ArrayList<IComponent>();

        IItem[] items = Utils.getItemsFromRepository(repositoryItemService, componentHandles, IRepositoryItemService.COMPLETE);
        for (IItem item : items) {
            components.add((IComponent)item);
        }

        return (components.toArray(new IComponent [components.size()]));
    }

    /*
     * Does this versionable qualify as a buildable file?
     *
     * Anything with a language definition that has translators qualifies as a buildable file.
     *
     * @param file the versionable to test
     * return true/false for yes/no
     */
    private boolean isBuildableFile(IVersionable file) throws TeamRepositoryException {

        ILanguageDefinition langdef = getLanguageDefinition(file);

        // as long as the language definition has translators,
        // then we have a buildable file.
        if (langdef != null) {
            // A file is buildable only if its language definition has at least one translator.
            if (langdef.getTranslators().size() > 0)
                return true;
        }

        return false;
    }

    /*
     * Don't calculate impacts for files whose language definition disables impact calculation.
     */
    private boolean shouldCalculateImpacts(IVersionable file,
            Map<String, Set<String>> filesSkippingImpacts) throws TeamRepositoryException {
        ILanguageDefinition ld = getLanguageDefinition(file);
        if (ld != null) {
            // Files whose language definition disables impacts are noted by language definition
            // UUID and file name when a record map is given.
            if (!ld.isCalculateImpacts()) {
                if (filesSkippingImpacts != null) {
                    Set<String> fileNames = filesSkippingImpacts.get(ld.getUuid());
                    if (fileNames == null) {
                        fileNames = new HashSet<String>();
                        filesSkippingImpacts.put(ld.getUuid(), fileNames);
                    }
                    fileNames.add(file.getName());
                }
                return false;
            }
        }

        return true;
    }

    /**
     * gets the language defintion from a versionhandle. First attempts to find the defintion that is specified and if that fails, find the language definition from the filename.
     * @param file the versionable to look up
     * @return the language definition, or null if none is found
     * @throws TeamRepositoryException
     */
    private ILanguageDefinition getLanguageDefinition(IVersionable file)
            throws TeamRepositoryException {
        ILanguageDefinition langdef = null;

        //first check If the workspace file has a defined language definition
        String langdefUUID = (String) file.getUserProperties().get("team.enterprise.language.definition"); //$NON-NLS-1$

        // An explicit language definition on the file takes precedence. An invalid or unknown UUID
        // falls back to the default for the file name.
        if (isValidUUID(langdefUUID)) {
            langdef = systemDefinitionService.getLanguageDefinition(UUID.valueOf(langdefUUID));
        }
        // if we don't have a language definition at this point, find language defintion from the file name
        if (langdef == null) {
            langdef = systemDefinitionService.getDefaultLanguageDefinition(file.getName());
        }
        return langdef;
    }

    private boolean isValidUUID(String uuidValue) {
        if (uuidValue != null && !uuidValue.isEmpty()) {
            try {
                // Any exception from parsing counts as not a UUID.
                UUID.valueOf(uuidValue);
            } catch (Exception e) {
                return false;
            }
        } else
            return false;

        return true;
    }

    /*
     * get the relative scm path for the versionable
     */
    private IPath getPath(IVersionable versionable, ServiceConfigurationProvider scp)
            throws TeamRepositoryException {
        IPath path = new Path(""); //$NON-NLS-1$
        IAncestorReport[] reports = locateAncestors(scp, versionable);

        if (reports == null || reports.length == 0) {
            return path;
        }
        // Only the first ancestor report is used. Segments with a null name are left out of the
        // path.
        List<INameItemPair> pathnamePairs = reports[0].getNameItemPairs();

        for (INameItemPair pair : pathnamePairs) {
            if (pair.getName() != null)
                path = path.append(pair.getName());
        }

        return path;
    }

    /*
     * use the service configuration provider to locate the ancestors for the versionable
     */
    private IAncestorReport[] locateAncestors(ServiceConfigurationProvider scp,
            IVersionable versionable) {
        try {
            return scmService.configurationLocateAncestors(scp,
                new IVersionableHandle[] { versionable }, null, null);
        } catch (Exception e) {
            return null;
        }
    }

    private String extractArgument(String uri, String name) {
        // Only arguments preceded by '&' are found, so an argument written directly after '?'
        // returns "". Example: in "...&itemType=T&itemId=I", name "itemId" gives the value from
        // index + 8 (length 6 plus '&' and '=') up to the next '&' or the end, which is "I".
        int index = uri.indexOf("&" + name  + "="); //$NON-NLS-1$ //$NON-NLS-2$
        if (index < 0)
            return ""; //$NON-NLS-1$

        int indexOfNextArg = uri.indexOf("&", index + 1); //$NON-NLS-1$
        if (indexOfNextArg > 0)
            return uri.substring(index + name.length() + 2, indexOfNextArg);
        else
            return uri.substring(index + name.length() + 2);
    }

    /*
     * Split up the path into segments
     */
    private String[] getPathSegments(String path) {
        return path.split(SLASH);
    }

    /*
     * Get the item from the repository using the internal item ID
     *
     * @param itemURI the item URI, or just the UUID of the item
     * @param oidPrefix the prefix to put in front of a bare UUID
     * @return the item
     */
    private IItem getItem(String itemURI, String oidPrefix) throws TeamRepositoryException {
        if (!itemURI.startsWith(oidPrefix)) {
            // maybe just the uuid was passed
            if (itemURI.length() == UUID_LEN) {
                itemURI = oidPrefix + itemURI;
            }
        }

        try {
            Location loc = Location.location(new URI(itemURI));
            return repositoryItemService.fetchItem(loc.getItemHandle(), IRepositoryItemService.COMPLETE);
        } catch (URISyntaxException e) {
            // A malformed item URI becomes a TeamRepositoryException, so callers catching that
            // type also handle bad input.
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Obtain the stream associated with the build definition.
     */
    protected IWorkspace retrieveAssociatedStream(IBuildDefinitionHandle buildDefinitionHandle)
            throws TeamRepositoryException
    {
        IBuildDefinition buildDefinition
                = (IBuildDefinition) repositoryItemService.fetchItem(buildDefinitionHandle, IRepositoryItemService.COMPLETE);
        // Build Definition may have no associated stream
        // Extract the buildWorkspaceUUID property from the Build Definition
        String workspaceUUID = DependencyBuildPropertyFactory.getInstance().resolvePropertyId(
                "teamz.scm.workspaceUUID", buildDefinition); //$NON-NLS-1$
        IBuildProperty workspaceUUIDProperty = buildDefinition.getProperty(workspaceUUID);
        if (workspaceUUIDProperty == null)
        {
            // Build definitions without the workspace property have no stream. Null is returned
            // rather than an exception thrown.
            return null;
        }
        IWorkspaceHandle buildWorkspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(
                UUID.valueOf(workspaceUUIDProperty.getValue()), null);
        return Utils.getWorkspaceStream(buildWorkspaceHandle, repositoryItemService);
    }
}
