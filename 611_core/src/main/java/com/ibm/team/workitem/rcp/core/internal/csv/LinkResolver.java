/*
 * Gathers link and work-item-reference data from imported CSV rows, then resolves it against the
 * repository once every row is known. handle is called once per row's work item. It records
 * unresolved work-item and work-item-list attribute values and CSV links in fLinksData, keyed by
 * CSV id, and registers the item as a node in fLinksGraph. In update mode it then either removes
 * existing links of the CSV's endpoint types or copies existing links into the graph, and it
 * replaces URI links at once. resolveUnResolvedWorkItems must run after all handle calls: it pulls
 * referenced repository items into the graph, sets attribute values and saves each node, adds CSV
 * link edges, removes cycles and saves the remaining edges in pages of 20. clear resets the shared
 * state for another run.
 */
package com.ibm.team.workitem.rcp.core.internal.csv;

import com.ibm.icu.util.StringTokenizer;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.util.DelegatingItemList;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaConfiguration;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Methods for generating and resolving link relations between items in Rational Team Concert and external links from a
 * CSV file.
 */
public class LinkResolver {

    private final ITeamRepository fTeamRepository;
    private final IProjectAreaHandle fProjectArea;

    private IWorkItemClient fWorkItemClient;
    private IAuditableClient fAuditableClient;
    /**
     * Holds {isUpdate, isReplace} from the latest handle call. Only index 1 is read later, in
     * setWorkItemListAttributes, so resolution uses the replace flag of the last handled item.
     */
    private boolean[] fUpdateMode;
    /**
     * Overwritten by each handle call and set to true by clear. It decides whether
     * addExtendedLinksFromRepository follows repository links beyond the first level.
     */
    private boolean fRequiresCyclicalLinkCheck;
    private LinksData fLinksData; // Used to store csv data
    private LinksGraph fLinksGraph; // Used as a directed graph to store links relations
    /**
     * Every connect on this manager is paired with a disconnect in a finally block, so working
     * copies do not stay cached between nodes.
     */
    private IWorkItemWorkingCopyManager fWorkingCopyManager;

    private final BugzillaConfiguration fConfiguration;

    /**
     * Creates a new link resolver for the given Bugzilla configuration.
     * 
     * @param configuration
     *            The Bugzilla configuration.
     */
    public LinkResolver(BugzillaConfiguration configuration) {
        // The client libraries are fetched once here. The two stores start empty and accumulate
        // across handle calls until clear is called.
        fConfiguration = configuration;
        fTeamRepository = configuration.getTeamRepository();
        fProjectArea = configuration.getProjectArea();
        fWorkItemClient = (IWorkItemClient) fTeamRepository.getClientLibrary(IWorkItemClient.class);
        fAuditableClient = (IAuditableClient) fTeamRepository.getClientLibrary(IAuditableClient.class);
        fWorkingCopyManager = fWorkItemClient.getWorkItemWorkingCopyManager();
        fLinksData = new LinksData();
        fLinksGraph = new LinksGraph(fWorkItemClient);
    }

    /**
     * Create links and work item references for a work item.
     * 
     * @param sourceWorkingCopy
     *            The source work item
     * @param data
     *            A map containing CSV items and their respective attributes
     * @param isUpdate
     *            A flag indicating whether updating an existing work item in IBM Rational Team Concert or creating a new
     *            work item
     * @param isReplace
     *            A flag indicating whether existing links should be replaced or appended (used only when isUpdate set to
     *            <code>true</code>)
     * @param monitor
     * @throws TeamRepositoryException
     */
    public void handle(WorkItemWorkingCopy sourceWorkingCopy, ReportData data, boolean isUpdate, boolean isReplace, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Stored as an array so setWorkItemListAttributes can later read the replace flag from
        // index 1.
        fUpdateMode = new boolean[] { isUpdate, isReplace };
        if (monitor.isCanceled()) {
            return;
        }
        IWorkItemHandle handle = (IWorkItemHandle) sourceWorkingCopy.getWorkItem().getItemHandle();
        // The CSV id is preferred so that links in other rows that name this row's id can be
        // matched to this node. It is null when the ID attribute is not found or the row gives no
        // value, and then the repository id is used instead.
        String sourceId = getCsvId(data, monitor);
        if (sourceId == null) {
            sourceId = String.valueOf(sourceWorkingCopy.getWorkItem().getId());
        }
        // Attribute values are only recorded here. They are applied later in
        // resolveUnResolvedWorkItems, once every CSV item has a node and referenced ids can be
        // resolved.
        List<UnresolvedWorkItemList> workingItemListAttributes = getWorkingItemListAttributes(sourceWorkingCopy, data, monitor);
        if (!workingItemListAttributes.isEmpty()) {
            fLinksData.addWorkItemLists(sourceId, workingItemListAttributes);
        }
        List<UnresolvedWorkItem> workingItemAttributes = getWorkingItemAttributes(sourceWorkingCopy, data, monitor);
        if (!workingItemAttributes.isEmpty()) {
            fLinksData.addWorkItems(sourceId, workingItemAttributes);
        }
        // Computed from this item's links alone and stored in a shared field, so the value left
        // for resolution comes from the most recently handled item.
        fRequiresCyclicalLinkCheck = getRequiresCyclicalLinkCheck(sourceWorkingCopy, data.links);
        fLinksData.addLinks(sourceId, data.links);
        // Maps the handle to the CSV id; resolveUnResolvedWorkItems reads it back through getCsvId
        // on the graph.
        fLinksGraph.addNode(handle, sourceId);
        // Replace mode removes the repository references whose endpoints appear in the CSV links.
        // Append mode instead loads the existing item links into the graph so that cycle removal
        // accounts for them. Create mode does neither.
        if (isUpdate && isReplace) {
            removeExistingLinksFromRepository(sourceWorkingCopy, data, fAuditableClient, monitor);
        } else if (isUpdate && !isReplace) {
            addExistingLinksToCsvGraph(sourceWorkingCopy, monitor);
        }
        // URI links are written straight to the working copy in every mode; they never enter the
        // graph.
        addURILinks(sourceWorkingCopy, data, monitor);

    }

    /**
     * Returns true if the item reference endpoints of acyclic link types found in the CSV links and in the working copy
     * contain two different endpoints of the same link type.
     * 
     * @param workingCopy
     *            New or existing item
     * @param links
     *            The CSV links of the working copy.
     */
    private boolean getRequiresCyclicalLinkCheck(WorkItemWorkingCopy workingCopy, List<UnresolvedLink> links) {

        // A set, so the same descriptor coming from both the CSV and the working copy counts once.
        Set<IEndPointDescriptor> combinedCyclicLinkEndpoints = new HashSet<IEndPointDescriptor>();

        for (UnresolvedLink link : links) {
            IEndPointDescriptor descriptor = link.getDescriptor();
            // Only item-reference endpoints with a target id whose link type is in the acyclic set
            // can take part in a cycle.
            if (descriptor.isItemReference() && link.getId() != null && LinksGraph.ACYCLIC_LINK_TYPES.contains(descriptor.getLinkType().getLinkTypeId())) {
                combinedCyclicLinkEndpoints.add(descriptor);
            }
        }
        // No need to check for cycles if no links
        if (combinedCyclicLinkEndpoints.isEmpty()) {
            return false;
        }

        // Adds the acyclic endpoint types already present on the item, so one CSV endpoint plus
        // one existing opposite endpoint can trigger the check.
        List<IEndPointDescriptor> workingCopyLinkTypes = workingCopy.getReferences().getTypes();
        for (IEndPointDescriptor endPoint : workingCopyLinkTypes) {
            if (endPoint.isItemReference() && LinksGraph.ACYCLIC_LINK_TYPES.contains(endPoint.getLinkType().getLinkTypeId())) {
                combinedCyclicLinkEndpoints.add(endPoint);
            }
        }
        // Was there more than one cyclicLinkEndpoint this item?
        if (combinedCyclicLinkEndpoints.size() > 1) {
            // Check two by two for cycles between same linktypes
            List<IEndPointDescriptor> endpointList = new ArrayList<IEndPointDescriptor>();
            endpointList.addAll(combinedCyclicLinkEndpoints);
            IEndPointDescriptor sourceEndpoint = endpointList.remove(0);
            while (endpointList.size() > 0) {
                for (IEndPointDescriptor targetEndpoint : endpointList) {
                    // check only endpoints with same linkType and a different endpoint id
                    if (sourceEndpoint.getLinkType() == targetEndpoint.getLinkType() && !sourceEndpoint.getId().equals(targetEndpoint.getId())) {
                        return true;
                    }
                }
                // Once the last element is taken, the list is empty and the loop ends, because
                // that element has already been compared with every earlier one.
                sourceEndpoint = endpointList.remove(0);
            }
        }

        return false;
    }

    /**
     * Resolve work item links.
     * 
     * @param monitor
     * @throws TeamRepositoryException
     */
    public void resolveUnResolvedWorkItems(IProgressMonitor monitor) throws TeamRepositoryException {

        // Add all repository items to the graph.
        addRepositoryNodesToGraph(monitor);

        // Per-node failures are collected here instead of thrown, so one bad node does not stop
        // the others; the total is checked at the end.
        MultiStatus result = new MultiStatus("com.ibm.team.workitem.rcp.core", -1, null, null); //$NON-NLS-1$
        // 1000 units split as 800 for nodes, 70 for cycle detection, 30 for collecting edges and
        // 100 for saving links.
        SubMonitor resolveProgress = SubMonitor.convert(monitor, 1000);

        SubMonitor nodesProgress = resolveProgress.newChild(800).setWorkRemaining(fLinksGraph.getNumberOfNodes());
        resolveProgress.subTask(Messages.LinkResolver_RESOLVING_LINKS);
        for (Iterator<IWorkItemHandle> it = fLinksGraph.getNodes(); it.hasNext() && !nodesProgress.isCanceled();) {
            boolean connected = false;

            IWorkItemHandle sourceHandle = it.next();

            SubMonitor nodeProgress = nodesProgress.newChild(1);
            try {
                // connected is set only after connect succeeds, so the finally block disconnects
                // only what was connected.
                fWorkingCopyManager.connect(sourceHandle, IWorkItem.ID_PROFILE, nodeProgress);
                connected = true;

                WorkItemWorkingCopy source = fWorkingCopyManager.getWorkingCopy(sourceHandle);

                // Non-CSV nodes may have no CSV id, and then the repository id is used, as in
                // handle.
                String sourceId = fLinksGraph.getCsvId(sourceHandle);
                if (sourceId == null) {
                    sourceId = String.valueOf(source.getWorkItem().getId());
                }

                // Attribute values are set and saved per node. resolveLinks then adds only graph
                // edges; those edges are saved later by saveLinks, after cycles are removed.
                result.add(resolveWorkItemLists(source, sourceId, nodeProgress));
                result.add(resolveWorkItems(source, sourceId, nodeProgress));
                result.add(source.save(nodeProgress));

                result.add(resolveLinks(sourceHandle, sourceId));
            } catch (TeamRepositoryException ex) {
                // An error on one node is recorded as ERROR and the loop goes on with the next
                // node.
                result.add(new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.core", -1, ex.getLocalizedMessage(), ex)); //$NON-NLS-1$
            } finally {
                if (connected) {
                    fWorkingCopyManager.disconnect(sourceHandle);
                }
            }
        }
        Set<ILink> removedLinks = new LinkedHashSet<ILink>();

        resolveProgress.subTask(Messages.LinkResolver_DETECTING_CYCLES);
        // Cycle removal has to happen after every node's CSV edges are in the graph, so that
        // cycles spanning several items are seen. The links it drops are gathered in removedLinks.
        result.add(fLinksGraph.removeCycles(removedLinks, resolveProgress.newChild(70)));

        // Create links (source-destination) for a DAG (directed acyclic graph).
        resolveProgress.subTask(Messages.LinkResolver_CREATING_LINKS);

        Set<ILink> allValidEdges = fLinksGraph.getEdges(resolveProgress.newChild(30));

        Iterator<ILink> validEdgesIterator = allValidEdges.iterator();
        // Edges are saved in pages. For example, 45 edges are saved as pages of 20, 20 and 5.
        int perPage = 20; // 20 links at a time
        SubMonitor linksProgress = resolveProgress.newChild(100).setWorkRemaining(allValidEdges.size() / perPage);
        resolveProgress.subTask(Messages.LinkResolver_SAVING_LINKS);
        while (validEdgesIterator.hasNext() && !linksProgress.isCanceled()) {
            List<ILink> pagedChanges = new ArrayList<ILink>(perPage);
            for (int idx = 0; idx < perPage && validEdgesIterator.hasNext(); ++idx) {
                pagedChanges.add(validEdgesIterator.next());
            }
            try {
                // A failed page is recorded as ERROR and later pages are still attempted.
                saveLinks(pagedChanges, linksProgress.newChild(1));
            } catch (TeamRepositoryException ex) {
                result.add(new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.core", -1, ex.getLocalizedMessage(), ex)); //$NON-NLS-1$
            }
        }

        // MultiStatus severity is the highest of its children, so WARNING results such as
        // unresolved link targets do not cause the exception; only ERROR or CANCEL do.
        if (result.getSeverity() == IStatus.CANCEL || result.getSeverity() == IStatus.ERROR) {
            throw new TeamRepositoryException(fTeamRepository, result.getMessage(), result.getException());
        }
    }

    /**
     * Save item links.
     * 
     * @param linksToSave
     *            List of all links to save
     * @param monitor
     * @throws TeamRepositoryException
     */
    private void saveLinks(final List<ILink> linksToSave, IProgressMonitor monitor) throws TeamRepositoryException {

        // Entry i is the source item of link i. execute relies on this order, since its counter
        // picks the link for the i-th call.
        IWorkItemHandle[] sourceHandles = new IWorkItemHandle[linksToSave.size()];
        for (int i = 0; i < linksToSave.size(); i++) {
            sourceHandles[i] = (IWorkItemHandle) ((IItemReference) linksToSave.get(i).getSourceRef()).getReferencedItem();
        }

        // Each link is added to its source item's references, and the operation runs over all
        // source handles. A source with several links appears several times in the array.
        WorkItemOperation operation = new WorkItemOperation(Messages.LinkResolver_SAVING_LINKS, IWorkItem.FULL_PROFILE) {
            private int index = 0;

            @Override
            protected void execute(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
                super.execute(workingCopy, monitor);
                ILink linkToSave = linksToSave.get(index++);
                // The endpoint opposite the source ref describes the target side, so the source
                // item gets a reference of that kind to a clone of the target ref.
                workingCopy.getReferences().add(linkToSave.getOtherEndpointDescriptor(linkToSave.getSourceRef()), linkToSave.getTargetRef().makeClone());
            }
        };
        operation.run(sourceHandles, monitor);
    }

    /**
     * Used in append updates. Every item-reference link of the working copy whose other end is a
     * work item becomes an external node and an edge, so later cycle removal accounts for links
     * that stay in place.
     */
    private void addExistingLinksToCsvGraph(WorkItemWorkingCopy sourceWorkingCopy, IProgressMonitor monitor) {

        IWorkItemReferences itemReferences = sourceWorkingCopy.getReferences();
        List<IEndPointDescriptor> referenceTypes = itemReferences.getTypes();
        for (IEndPointDescriptor type : referenceTypes) {
            if (type.isItemReference()) {
                List<IReference> references = itemReferences.getReferences(type);
                for (IReference reference : references) {
                    ILink link = reference.getLink();
                    IWorkItemHandle targetHandle = getTargetWorkItem(link, sourceWorkingCopy.getWorkItem());
                    // Null when the other end is not a work item, such as a URI reference.
                    if (targetHandle == null) {
                        continue;
                    }

                    try {
                        IWorkItem target = (IWorkItem) fWorkItemClient.getAuditableCommon().resolveAuditable(targetHandle, IWorkItem.ID_PROFILE, monitor);
                        fLinksGraph.addExternalNode(targetHandle, String.valueOf(target.getId()));
                        // isTarget of this item's endpoint gives the direction of the edge. The
                        // final argument is true, as in addExtendedLinksFromRepository.
                        fLinksGraph.addEdgeToRepositoryItem(sourceWorkingCopy.getWorkItem(), link.getLinkTypeId(), target, link.getThisEndpointDescriptor(reference).isTarget(), true);
                    } catch (TeamRepositoryException e) {
                        // Resolve failed. Ignore.
                        continue;
                    }
                }
            }
        }
    }

    /**
     * This method removes links on a given work item (workingCopy) whose endpoint descriptors match links in the csv.
     * 
     * @throws TeamRepositoryException
     */
    public void removeExistingLinksFromRepository(WorkItemWorkingCopy workingCopy, ReportData data, IAuditableClient auditableClient, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Removal only changes the working copy's references; nothing reaches the repository until
        // the working copy is saved.
        IWorkItemReferences references = workingCopy.getReferences();
        Map<IEndPointDescriptor, List<UnresolvedLink>> map = mapEndpointToUnresolvedLink(data);
        for (Map.Entry<IEndPointDescriptor, List<UnresolvedLink>> entry : map.entrySet()) {
            IEndPointDescriptor descriptor = entry.getKey();
            // For symmetric link types, getReferences returns references under both endpoints, so
            // both directions are removed.
            List<IReference> existingLinks = getReferences(descriptor, references);
            for (IReference referenceToDelete : existingLinks) {
                references.remove(referenceToDelete);
            }
        }
    }

    private Map<IEndPointDescriptor, List<UnresolvedLink>> mapEndpointToUnresolvedLink(ReportData data) {
        // Groups CSV links by descriptor, keeping their order within each group. No links gives an
        // empty map, so nothing is removed.
        Map<IEndPointDescriptor, List<UnresolvedLink>> map = new HashMap<IEndPointDescriptor, List<UnresolvedLink>>();
        List<UnresolvedLink> links = data.links;
        for (UnresolvedLink link : links) {
            List<UnresolvedLink> linksForDescriptor = (List<UnresolvedLink>) map.get(link.getDescriptor());
            if (linksForDescriptor == null) {
                linksForDescriptor = new ArrayList<UnresolvedLink>();
                map.put(link.getDescriptor(), linksForDescriptor);
            }
            linksForDescriptor.add(link);
        }
        return map;
    }

    private List<UnresolvedWorkItemList> getWorkingItemListAttributes(WorkItemWorkingCopy workingCopy, ReportData data, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // For each custom attribute of type "workItemList" that has a CSV column, matched by
        // display name first and then by identifier, it records the ids in that column. For
        // example, "#12 #15" gives ["12", "15"].
        List<UnresolvedWorkItemList> unresolvedWorkItemListReferences = new ArrayList<UnresolvedWorkItemList>();

        IAuditableClient auditableClient = (IAuditableClient) workingCopy.getTeamRepository().getClientLibrary(IAuditableClient.class);
        for (IAttributeHandle customAttributeHandle : workingCopy.getWorkItem().getCustomAttributes()) {

            IAttribute workItemListAttribute = null;
            try {
                // A custom attribute that cannot be resolved is skipped, not treated as an error.
                workItemListAttribute = (IAttribute) auditableClient.resolveAuditable(customAttributeHandle, IAttribute.LARGE_PROFILE, monitor);
            } catch (TeamRepositoryException e) {
                // Resolve failed. Ignore.
                continue;
            }

            if (workItemListAttribute.getAttributeType().equals("workItemList") && //$NON-NLS-1$
                    (data.exists(workItemListAttribute.getDisplayName()) || data.exists(workItemListAttribute.getIdentifier()))) {
                String attributeName = data.exists(workItemListAttribute.getDisplayName()) ? workItemListAttribute.getDisplayName() : workItemListAttribute.getIdentifier();
                unresolvedWorkItemListReferences.add(new UnresolvedWorkItemList(workItemListAttribute.getIdentifier(), splitWorkingItemList(data.getString(attributeName))));
            }
        }
        return unresolvedWorkItemListReferences;
    }

    private List<UnresolvedWorkItem> getWorkingItemAttributes(WorkItemWorkingCopy workingCopy, ReportData data, IProgressMonitor monitor) throws TeamRepositoryException {
        // Same matching as for list attributes but for type "workItem". A value "#7" gives "7"; a
        // value without '#' gives a null id.
        List<UnresolvedWorkItem> unresolvedWorkItemReferences = new ArrayList<UnresolvedWorkItem>();

        IAuditableClient auditableClient = (IAuditableClient) workingCopy.getTeamRepository().getClientLibrary(IAuditableClient.class);
        for (IAttributeHandle customAttributeHandle : workingCopy.getWorkItem().getCustomAttributes()) {
            IAttribute workItemAttribute = null;
            try {
                workItemAttribute = (IAttribute) auditableClient.resolveAuditable(customAttributeHandle, IAttribute.LARGE_PROFILE, monitor);
            } catch (TeamRepositoryException e) {
                // Resolve failed. Ignore.
                continue;
            }
            if (workItemAttribute.getAttributeType().equals("workItem") && //$NON-NLS-1$
                    (data.exists(workItemAttribute.getDisplayName()) || data.exists(workItemAttribute.getIdentifier()))) {
                String attributeName = data.exists(workItemAttribute.getDisplayName()) ? workItemAttribute.getDisplayName() : workItemAttribute.getIdentifier();
                unresolvedWorkItemReferences.add(new UnresolvedWorkItem(workItemAttribute.getIdentifier(), getItemId(data.getString(attributeName))));
            }
        }
        return unresolvedWorkItemReferences;

    }

    private IStatus resolveWorkItemLists(WorkItemWorkingCopy source, String sourceId, IProgressMonitor monitor) {
        MultiStatus result = new MultiStatus("com.ibm.team.workitem.rcp.core", -1, null, null); //$NON-NLS-1$

        // Null when no list attributes were recorded for this CSV id, and then an empty OK status
        // is returned.
        List<UnresolvedWorkItemList> workItemLists = fLinksData.getWorkItemLists(sourceId);
        if (workItemLists != null) {
            Iterator<UnresolvedWorkItemList> workItemListsIterator = workItemLists.iterator();
            while (workItemListsIterator.hasNext()) {
                UnresolvedWorkItemList curItemList = workItemListsIterator.next();
                try {
                    result.add(setWorkItemListAttributes(source, curItemList, monitor));
                } catch (TeamRepositoryException ex) {
                    // A failure on one attribute becomes an ERROR entry and the remaining
                    // attributes are still set.
                    result.add(new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.core", -1, ex.getLocalizedMessage(), ex)); //$NON-NLS-1$
                }
            }
        }
        return result;
    }

    private IStatus resolveWorkItems(WorkItemWorkingCopy source, String sourceId, IProgressMonitor monitor) {
        MultiStatus result = new MultiStatus("com.ibm.team.workitem.rcp.core", -1, null, null); //$NON-NLS-1$

        // Null when no single-item attributes were recorded for this CSV id.
        List<UnresolvedWorkItem> workItems = fLinksData.getWorkItems(sourceId);
        if (workItems != null) {
            Iterator<UnresolvedWorkItem> workItemsIterator = workItems.iterator();
            while (workItemsIterator.hasNext()) {
                UnresolvedWorkItem curItem = workItemsIterator.next();
                try {
                    result.add(setWorkItemAttribute(source, curItem, monitor));
                } catch (TeamRepositoryException ex) {
                    result.add(new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.core", -1, ex.getLocalizedMessage(), ex)); //$NON-NLS-1$
                }
            }
        }
        return result;
    }

    /**
     * Resolve item links.
     * 
     * @return OK status if all items were resolved; WARNING otherwise.
     */
    private IStatus resolveLinks(IWorkItemHandle sourceHandle, String sourceId) {
        MultiStatus result = new MultiStatus("com.ibm.team.workitem.rcp.core", -1, null, null); //$NON-NLS-1$
        // Each CSV link of this item becomes a graph edge toward the node whose CSV id is the
        // link's target id.
        for (LinksData.LinkElement link : fLinksData.getLinks(sourceId)) {
            try {
                result.add(fLinksGraph.addEdgeToCsvItem(sourceHandle, link.getLinkTypeId(), link.getTargetId(), link.isTargetLink()));
            } catch (TeamRepositoryException e) {
                // A failed edge becomes a WARNING, not an ERROR, so the overall resolution does
                // not throw because of a bad link target.
                String missingLinkMessage = NLS.bind(Messages.LinkResolver_ERROR_ADDING_LINK_MESSAGE, link.getLinkTypeId(), new Object[] { sourceId, link.getTargetId() });
                result.add(new Status(IStatus.WARNING, "com.ibm.team.workitem.rcp.core", missingLinkMessage)); //$NON-NLS-1$
            }
        }
        return result;
    }

    /**
     * Add Rational Team Concert items associated with CSV element IDs to graph. External items are those referenced
     * in the CSV that are not part of the import itself.
     * 
     * @param monitor
     * @throws TeamRepositoryException
     */
    private void addRepositoryNodesToGraph(IProgressMonitor monitor) throws TeamRepositoryException {

        // Shared across all external ids, so a repository item is expanded at most once during
        // this call even when several ids reach it.
        ItemHandleAwareHashSet<IWorkItemHandle> externalAddedItems = new ItemHandleAwareHashSet<IWorkItemHandle>();
        for (Iterator<String> it = fLinksData.getExternalElementIds().iterator(); it.hasNext() && !monitor.isCanceled();) {
            String externalNodeId = it.next();
            int targetId;
            try {
                // Non-numeric ids such as "ABC" cannot name a repository item and are skipped.
                targetId = Integer.valueOf(externalNodeId);
            } catch (NumberFormatException e) {
                // Item id is not a number and not valid bugzilla id
                continue;
            }
            // Null when no item has that id; the id is then left out of the graph.
            IWorkItem repositoryWorkItem = (IWorkItem) fWorkItemClient.findWorkItemById(targetId, IWorkItem.ID_AND_REFERENCES_PROFILE, monitor);
            if (repositoryWorkItem != null) {
                fLinksGraph.addExternalNode((IWorkItemHandle) repositoryWorkItem.getItemHandle(), externalNodeId);
                addExtendedLinksFromRepository(repositoryWorkItem, externalAddedItems, 1, monitor);
            }
        }
    }

    private void addExtendedLinksFromRepository(IWorkItemHandle repositoryWorkItem, ItemHandleAwareHashSet<IWorkItemHandle> externalAddedItems, int linkDepth, IProgressMonitor monitor)
            throws TeamRepositoryException {

        if (monitor.isCanceled()) {
            return;
        }
        // Marked visited before its links are read, so a repository link that points back here
        // does not cause endless recursion.
        externalAddedItems.add(repositoryWorkItem);
        Set<IWorkItemHandle> newHandlesToAdd = new HashSet<IWorkItemHandle>();
        WorkItemWorkingCopy repositoryWorkingCopy = null;
        try {
            // Connecting with the references profile makes the item's links available through the
            // working copy; the finally block always disconnects.
            fWorkingCopyManager.connect(repositoryWorkItem, IWorkItem.ID_AND_REFERENCES_PROFILE, monitor);
            repositoryWorkingCopy = fWorkingCopyManager.getWorkingCopy(repositoryWorkItem);
            IWorkItemReferences itemReferences = repositoryWorkingCopy.getReferences();
            // The first level keeps every item-reference type whose link type occurs in the CSV;
            // deeper levels keep only the acyclic ones.
            List<IEndPointDescriptor> referenceTypes = getReferenceTypes(itemReferences.getTypes(), linkDepth == 1);
            for (IEndPointDescriptor type : referenceTypes) {
                for (IReference reference : itemReferences.getReferences(type)) {
                    ILink link = reference.getLink();
                    IWorkItemHandle targetHandle = getTargetWorkItem(link, repositoryWorkItem);
                    if (targetHandle != null && !externalAddedItems.contains(targetHandle)) {
                        // Added provisionally; it is removed again when the target cannot be
                        // resolved, so recursion follows only targets that were added to the
                        // graph.
                        newHandlesToAdd.add(targetHandle);
                        IWorkItem target = null;
                        try {
                            target = (IWorkItem) fWorkItemClient.getAuditableCommon().resolveAuditable(targetHandle, IWorkItem.ID_PROFILE, monitor);
                        } catch (TeamRepositoryException e) {
                            // Resolve failed. Ignore.
                            newHandlesToAdd.remove(targetHandle);
                            continue;
                        }
                        if (target == null) {
                            newHandlesToAdd.remove(targetHandle);
                            continue;
                        }
                        fLinksGraph.addExternalNode(targetHandle, String.valueOf(target.getId()));
                        // Each repository link becomes an edge, so cycles that pass through items
                        // outside the import can be found.
                        fLinksGraph.addEdgeToRepositoryItem(repositoryWorkingCopy.getWorkItem(), link.getLinkTypeId(), target, link.getThisEndpointDescriptor(reference).isTarget(), true);
                    }
                }
            }
        } finally {
            fWorkingCopyManager.disconnect(repositoryWorkItem);
        }

        if (fRequiresCyclicalLinkCheck) {
            // If the work item had multiple connectors to the same link type (or to the same link type indirectly,
            // we will have to retrieve the entire reference list to account for all indirect references to fix
            // cycles related to only indirect references
            for (IWorkItemHandle newRepositoryItem : newHandlesToAdd) {
                // No depth limit other than the visited set: recursion stops once every reachable
                // item is marked.
                addExtendedLinksFromRepository(newRepositoryItem, externalAddedItems, linkDepth + 1, monitor);
            }
        }
    }

    /**
     * Filters a list of types to the item reference types whose link type is referenced in the CSV for any item (not
     * just this item). Unless all link types are requested, only acyclic link types are kept.
     * 
     * @param types
     * @param fecthAllLinkTypes
     * @return the filtered types
     */
    private List<IEndPointDescriptor> getReferenceTypes(List<IEndPointDescriptor> types, boolean fecthAllLinkTypes) {
        List<IEndPointDescriptor> result = new ArrayList<IEndPointDescriptor>();
        Set<String> csvLinkTypeIds = fLinksData.getLinkTypeIds();
        for (IEndPointDescriptor type : types) {
            String linkTypeId = type.getLinkType().getLinkTypeId();
            // For example, a link type used in the CSV that is in the acyclic set is kept at every
            // depth; one used in the CSV but not acyclic is kept only at depth one.
            if (type.isItemReference() && (csvLinkTypeIds.contains(linkTypeId) && (fecthAllLinkTypes || LinksGraph.ACYCLIC_LINK_TYPES.contains(linkTypeId)))) {
                result.add(type);
            }
        }
        return result;
    }

    /**
     * Traverse link relations in both directions, therefore make sure we get the target work item.
     * 
     * @param link
     *            - the link object
     * @param sourceWorkItem
     *            - the source item
     * @return the target work item
     */
    private IWorkItemHandle getTargetWorkItem(ILink link, IWorkItemHandle sourceWorkItem) {
        IWorkItemHandle targetHandle = null;
        // resolve yields a work item handle only for item references; any other reference leaves
        // the handle null.
        Object targetObject = link.getTargetRef().resolve();
        if (targetObject instanceof IWorkItemHandle) {
            targetHandle = (IWorkItemHandle) targetObject;
        }
        // The queried item may be either end of the link. For a link A to B queried from B, the
        // target is B itself, so the source A is returned instead.
        if (sourceWorkItem.sameItemId(targetHandle)) {
            Object sourceObject = link.getSourceRef().resolve();
            if (sourceObject instanceof IWorkItemHandle) {
                targetHandle = (IWorkItemHandle) sourceObject;
            } else {
                targetHandle = null;
            }
        }
        return targetHandle;
    }

    private String getCsvId(ReportData data, IProgressMonitor monitor) throws TeamRepositoryException {

        // Looks up the ID attribute in the project area. With a mapping, the mapping extracts the
        // ID value; without one, the column named by the attribute's display name is read.
        IAttribute idAttribute = fWorkItemClient.findAttribute(fProjectArea, WorkItemAttributes.getAttributeId(WorkItemAttributes.ID), monitor);
        if (idAttribute != null) {
            return fConfiguration.getMapping() != null ? fConfiguration.getMapping().getDataString(idAttribute, data, WorkItemAttributes.ID.getStringIdentifier()) : data.getString(idAttribute
                    .getDisplayName());
        }
        return null;
    }

    private void addURILinks(WorkItemWorkingCopy workItem, ReportData data, IProgressMonitor monitor) throws TeamRepositoryException {
        // Two passes. The first removes all existing references once per distinct descriptor, and
        // the second adds every CSV URI link. Doing both in one loop would let a later link of the
        // same descriptor remove one just added. An empty list changes nothing.
        List<URILink> uriLinks = data.uriLinks;

        IWorkItemReferences references = workItem.getReferences();
        List<IEndPointDescriptor> handledDescriptors = new ArrayList<IEndPointDescriptor>();
        for (URILink link : uriLinks) {
            IEndPointDescriptor descriptor = link.getDescriptor();
            if (handledDescriptors.contains(descriptor)) {
                continue;
            }
            handledDescriptors.add(descriptor);
            List<IReference> existingLinks = getReferences(descriptor, references);
            for (IReference existingLink : existingLinks) {
                references.remove(existingLink);
            }
        }

        for (URILink link : uriLinks) {
            IEndPointDescriptor descriptor = link.getDescriptor();

            references.add(descriptor, IReferenceFactory.INSTANCE.createReferenceFromURI(link.getLink()));
        }
    }

    /*
     * Sets the specified attribute based on a list of work item links
     */
    private IStatus setWorkItemListAttributes(WorkItemWorkingCopy sourceWorkItem, UnresolvedWorkItemList unresolvedWorkItemList, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // An unknown attribute id gives a WARNING and leaves the item unchanged.
        IAttribute foundAttribute = fWorkItemClient.findAttribute(fProjectArea, unresolvedWorkItemList.getAttributeId(), monitor);
        if (foundAttribute == null) {
            String missingAttributeMessage = NLS.bind(Messages.LinkResolver_INVALID_TARGET_ATTRIBUTE, unresolvedWorkItemList.getAttributeId(), new Object[] {});
            return new Status(IStatus.WARNING, "com.ibm.team.workitem.rcp.core", missingAttributeMessage); //$NON-NLS-1$
        }
        MultiStatus result = new MultiStatus("com.ibm.team.workitem.rcp.core", -1, null, null); //$NON-NLS-1$

        // Starts empty, which replaces the current value when the replace flag is set.
        DelegatingItemList<IWorkItemHandle> workItemList = new DelegatingItemList<IWorkItemHandle>(new ArrayList<IWorkItemHandle>(), DelegatingItemList.Mode.LIST);

        // Without replace, the current list value is extended, or the empty list is used when the
        // attribute has no value.
        if (!fUpdateMode[1]) { // !Replace
            DelegatingItemList<IWorkItemHandle> attributeListValue = (DelegatingItemList<IWorkItemHandle>) sourceWorkItem.getWorkItem().getValue(foundAttribute);
            workItemList = attributeListValue != null ? attributeListValue : workItemList;
        }

        for (Iterator<String> iterator = unresolvedWorkItemList.getReferencedWorkItems().iterator(); iterator.hasNext();) {
            String referencedWorkItemID = iterator.next();
            IWorkItemHandle workItem;
            // Ids that name an item of this import take its handle from the graph, which also
            // covers items created earlier in the same import.
            if (referencedWorkItemID != null && fLinksGraph.hasCsvNode(referencedWorkItemID) && new StringBuilder(String.valueOf(sourceWorkItem.getWorkItem().getId())).toString() != referencedWorkItemID && !monitor.isCanceled()) {
                workItem = fLinksGraph.getCsvNodeHandle(referencedWorkItemID);
                if (!containsIdenticalWorkItem(workItemList, workItem)) {
                    workItemList.add(workItem);
                }
            } else if (referencedWorkItemID != null && isNumeric(referencedWorkItemID) && !monitor.isCanceled()) {
                IWorkItem repositoryWorkItem;
                try {
                    repositoryWorkItem = fWorkItemClient.findWorkItemById(Integer.valueOf(referencedWorkItemID), IWorkItem.ID_PROFILE, monitor);
                } catch (TeamRepositoryException e) {
                    String missingWorkItemMessage = NLS.bind(Messages.LinkResolver_INVALID_TARGET_WORK_ITEM, referencedWorkItemID, new Object[] { unresolvedWorkItemList.getAttributeId() });
                    result.add(new Status(IStatus.WARNING, "com.ibm.team.workitem.rcp.core", missingWorkItemMessage)); //$NON-NLS-1$
                    continue;
                }
                if (repositoryWorkItem == null) {
                    String missingWorkItemMessage = NLS.bind(Messages.LinkResolver_INVALID_TARGET_WORK_ITEM, referencedWorkItemID, new Object[] { unresolvedWorkItemList.getAttributeId() });
                    result.add(new Status(IStatus.WARNING, "com.ibm.team.workitem.rcp.core", missingWorkItemMessage)); //$NON-NLS-1$
                    continue;
                }
                IWorkItemHandle repositoryContainedHandle = (IWorkItemHandle) repositoryWorkItem.getItemHandle();
                if (repositoryContainedHandle != null) {
                    if (!containsIdenticalWorkItem(workItemList, repositoryContainedHandle)) {
                        workItemList.add(repositoryContainedHandle);
                    }
                }
            }
        }
        // Copied into a plain ArrayList before being stored as the attribute value.
        ArrayList<IWorkItemHandle> newList = new ArrayList<IWorkItemHandle>();
        if (foundAttribute != null) {
            for (IWorkItemHandle iWorkItemHandle : workItemList) {
                newList.add(iWorkItemHandle);
            }
            sourceWorkItem.getWorkItem().setValue(foundAttribute, newList);
        }
        return result;
    }

    /*
     * Sets the specified attribute based on a work item link
     */
    private IStatus setWorkItemAttribute(WorkItemWorkingCopy sourceWorkItem, UnresolvedWorkItem unresolvedWorkItem, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Same resolution order as the list case: first a CSV node, then a repository lookup by
        // numeric id.
        IAttribute foundAttribute = fWorkItemClient.findAttribute(fProjectArea, unresolvedWorkItem.getAttributeId(), monitor);
        if (foundAttribute == null) {
            String missingAttributeMessage = NLS.bind(Messages.LinkResolver_INVALID_TARGET_ATTRIBUTE, unresolvedWorkItem.getAttributeId(), new Object[] {});
            return new Status(IStatus.WARNING, "com.ibm.team.workitem.rcp.core", missingAttributeMessage); //$NON-NLS-1$
        }

        String referencedWorkItemID;
        IWorkItemHandle referencedWorkItem = null;
        referencedWorkItemID = unresolvedWorkItem.getReferencedWorkItem();
        if (referencedWorkItemID != null && fLinksGraph.hasCsvNode(referencedWorkItemID) && new StringBuilder(String.valueOf(sourceWorkItem.getWorkItem().getId())).toString() != referencedWorkItemID
                && !monitor.isCanceled()) {
            referencedWorkItem = fLinksGraph.getCsvNodeHandle(referencedWorkItemID);
        } else if (referencedWorkItemID != null && isNumeric(referencedWorkItemID) && !monitor.isCanceled()) {
            IWorkItem workItem = null;
            try {
                workItem = (IWorkItem) fWorkItemClient.findWorkItemById(Integer.valueOf(referencedWorkItemID), IWorkItem.ID_PROFILE, monitor);
            } catch (TeamRepositoryException e) {
                String missingWorkItemMessage = NLS.bind(Messages.LinkResolver_INVALID_TARGET_WORK_ITEM, referencedWorkItemID, new Object[] { unresolvedWorkItem.getAttributeId() });
                // A failed lookup returns a WARNING here and leaves the attribute unchanged.
                return new Status(IStatus.WARNING, "com.ibm.team.workitem.rcp.core", missingWorkItemMessage); //$NON-NLS-1$
            }
            if (workItem == null) {
                String missingWorkItemMessage = NLS.bind(Messages.LinkResolver_INVALID_TARGET_WORK_ITEM, referencedWorkItemID, new Object[] { unresolvedWorkItem.getAttributeId() });
                return new Status(IStatus.WARNING, "com.ibm.team.workitem.rcp.core", missingWorkItemMessage); //$NON-NLS-1$
            }
            referencedWorkItem = (IWorkItemHandle) workItem.getItemHandle();
        }
        // When the id is null, neither a CSV node nor numeric, or the monitor is canceled,
        // referencedWorkItem stays null and the attribute is set to null.
        sourceWorkItem.getWorkItem().setValue(foundAttribute, referencedWorkItem);
        return Status.OK_STATUS;
    }

    /**
     * Compares by item id, not object identity, so a graph handle and a looked-up handle for the
     * same item count as duplicates. Linear scan.
     */
    private boolean containsIdenticalWorkItem(List<IWorkItemHandle> workItemList, IWorkItemHandle newlyCreatedWorkItem) {
        for (IWorkItemHandle workItemInList : workItemList) {
            if (workItemInList.sameItemId(newlyCreatedWorkItem)) {
                return true;
            }

        }
        return false;
    }

    private List<String> splitWorkingItemList(String concatenatedWorkingItemList) {
        List<String> returnedList = new ArrayList<String>();

        // The ICU tokenizer with default delimiters splits on whitespace. For example, "#3 #4 5"
        // gives ["3", "4"]; "5" is dropped because it lacks '#'.
        StringTokenizer tokenizer = new StringTokenizer(concatenatedWorkingItemList);
        while (tokenizer.hasMoreElements()) {
            String itemId = getItemId(tokenizer.nextToken());
            if (itemId != null) {
                returnedList.add(itemId);
            }
        }
        return returnedList;
    }

    private String getItemId(String value) {
        // "#42" gives "42"; "42" and null give null.
        if (value == null || !value.startsWith("#")) { //$NON-NLS-1$
            return null;
        }

        value = value.substring(1);
        return value;
    }

    /**
     * Returns the list of references for a descriptor. If a descriptor is symmetric both references to both endpoints
     * are processed.
     * 
     * @param descriptor
     * @param sourceReferences
     * @return the references for the descriptor
     */
    private List<IReference> getReferences(IEndPointDescriptor descriptor, IWorkItemReferences sourceReferences) {
        List<IReference> references = new ArrayList<IReference>();
        if (WorkItemLinkTypes.isSymmetric(descriptor)) {
            references.addAll(sourceReferences.getReferences(descriptor.getLinkType().getSourceEndPointDescriptor()));
            references.addAll(sourceReferences.getReferences(descriptor.getLinkType().getTargetEndPointDescriptor()));
        } else {
            // For non-symmetric types, the list from the references object is returned as is, not
            // copied.
            references = sourceReferences.getReferences(descriptor);
        }
        return references;
    }

    private boolean isNumeric(String id) {
        // Integer.valueOf accepts a sign, so "-5" counts as numeric, while "12a" or a value beyond
        // int range counts as non-numeric.
        try {
            Integer.valueOf(id);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void clear() {
        // Call between imports so that nodes, edges and CSV data from one run do not leak into the
        // next.
        fLinksGraph.clear();
        fLinksData.clear();
        fRequiresCyclicalLinkCheck = true;
    }
}
