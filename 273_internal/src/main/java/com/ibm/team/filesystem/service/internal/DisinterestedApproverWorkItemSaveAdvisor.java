/*
 * Checks a work item save so that a contributor is not newly added as an approver, and does not
 * newly approve or reject, on a work item whose linked change sets that contributor authored. run
 * compares the old and new approvals to find the contributors whose approval entries grew, or
 * whose approve-or-reject entries grew. It then fetches the saved work item, or, depending on the
 * configured traversal, the items gathered by buildWorkItemHierarchy through parent work item
 * links. It walks the change sets linked to each of those items and matches their authors against
 * the added contributors. Findings go into a ProblemCollector, which turns each non-empty category
 * into one problem report whose data is a serialized advisor description document.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.internal.process.config.DisinterestedApproverWorkItemSaveAdvisorConfig;
import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemAdvisorDetailConstants;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.internal.process.AdvisorDataMarshaller;
import com.ibm.team.scm.common.internal.process.AdvisorDetailConstants;
import com.ibm.team.scm.common.internal.process.ProcessConfigDeserializer;
import com.ibm.team.scm.common.internal.process.ProcessConfigurationElementFauxXmlNode;
import com.ibm.team.scm.common.internal.process.UnifiedProcessDescriptionUtil;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.workitem.common.ISaveParameter;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds no per-call state in fields; each run builds its own ProblemCollector and parses its own
 * configuration.
 */
public class DisinterestedApproverWorkItemSaveAdvisor extends AbstractScmService implements
        IOperationAdvisor {

    /**
     * Accumulates findings across every walked work item during one run, one field per category,
     * all keyed by UUIDs; items are fetched only when a report is built.
     */
    private class ProblemCollector {
        /**
         * Maps a contributor whose approval entries grew to the work items whose linked, readable
         * change sets that contributor authored.
         */
        Map<UUID, Set<UUID>> disallowedAddedUsers = new HashMap<UUID, Set<UUID>>();

        /**
         * Same shape as disallowedAddedUsers, but for contributors whose approved or rejected
         * entries grew.
         */
        Map<UUID, Set<UUID>> disallowedAddedSignoffs = new HashMap<UUID, Set<UUID>>();

        /**
         * Work items with at least one linked change set the user could not read; filled only when
         * some signoff was added.
         */
        Set<UUID> workItemsWithHiddenChangesets = new HashSet<UUID>();

        /**
         * Work items that link more than 2048 change sets; their change set authors are never
         * checked.
         */
        Set<UUID> workItemsWithTooManyChangesets = new HashSet<UUID>();

        /**
         * Walked work items the user may not read; filled only when some signoff was added.
         */
        Set<UUID> hiddenWorkItems = new HashSet<UUID>();

        /**
         * Emits one problem info per non-empty category, in field order. The first two categories
         * use the approver report with its three wordings; the other three use the work item list
         * report.
         */
        public void recordProblems(final IAdvisorInfoCollector collector, IWorkItem newState)
                throws TeamRepositoryException {
            if (!disallowedAddedUsers.isEmpty()) {
                recordProblem(collector, newState, disallowedAddedUsers, Messages
                        .getString("DisinterestedApproverWorkItemSaveAdvisor.ADDED_CURRENT_SINGULAR"), //$NON-NLS-1$
                        Messages.getString("DisinterestedApproverWorkItemSaveAdvisor.ADDED_CURRENT_PLURAL"), //$NON-NLS-1$
                        Messages.getString("DisinterestedApproverWorkItemSaveAdvisor.ADDED_OTHER_PLURAL")); //$NON-NLS-1$
            }
            if (!disallowedAddedSignoffs.isEmpty()) {
                recordProblem(collector, newState, disallowedAddedSignoffs, Messages
                        .getString("DisinterestedApproverWorkItemSaveAdvisor.SIGNOFF_CURRENT_SINGULAR"), //$NON-NLS-1$
                        Messages.getString("DisinterestedApproverWorkItemSaveAdvisor.SIGNOFF_CURRENT_PLURAL"), //$NON-NLS-1$
                        Messages.getString("DisinterestedApproverWorkItemSaveAdvisor.SIGNOFF_OTHER_PLURAL")); //$NON-NLS-1$
            }
            if (!workItemsWithHiddenChangesets.isEmpty()) {
                recordProblem(collector, newState, workItemsWithHiddenChangesets, Messages
                        .getString("DisinterestedApproverWorkItemSaveAdvisor.HIDDEN_CHANGESET")); //$NON-NLS-1$
            }
            if (!workItemsWithTooManyChangesets.isEmpty()) {
                // The limit bound into this message must stay equal to the 2048 threshold in
                // findChangeSetAuthors.
                recordProblem(collector, newState, workItemsWithTooManyChangesets, NLS.bind(Messages
                        .getString("DisinterestedApproverWorkItemSaveAdvisor.TOO_MANY_CHANGESETS"), //$NON-NLS-1$
                        Integer.valueOf(2048)));

            }
            if (!hiddenWorkItems.isEmpty()) {
                recordProblem(collector, newState, hiddenWorkItems, Messages
                        .getString("DisinterestedApproverWorkItemSaveAdvisor.HIDDEN_WORK_ITEM")); //$NON-NLS-1$
            }
        }
    }

    /**
     * Reads the advisor's process configuration element, wrapped as a faux XML node, into the
     * typed config. A deserialization failure is rethrown as TeamRepositoryException.
     */
    private DisinterestedApproverWorkItemSaveAdvisorConfig configure(
            IProcessConfigurationElement processConfig) throws TeamRepositoryException {

        ProcessConfigDeserializer deserializer = new ProcessConfigDeserializer();

        DisinterestedApproverWorkItemSaveAdvisorConfig config;
        try {
            config = (DisinterestedApproverWorkItemSaveAdvisorConfig) deserializer.deserialize(
                    new ProcessConfigurationElementFauxXmlNode(processConfig),
                    DisinterestedApproverWorkItemSaveAdvisorConfig.class);
        } catch (ProcessConfigDeserializer.DeserializationException e) {
            throw new TeamRepositoryException(e);
        }

        return config;
    }

    /**
     * Order matters: approver changes are computed first, and the method returns early when
     * nothing was added. Link and item lookups therefore only run for saves that add approval
     * entries or signoffs.
     */
    public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration,
            final IAdvisorInfoCollector collector, IProgressMonitor monitor)
            throws TeamRepositoryException {

        @SuppressWarnings("rawtypes")
        ISaveParameter data = (ISaveParameter) operation.getOperationData();

        // Configuration is parsed before the work item type check, so a malformed configuration
        // throws even for saves of other item types.
        final DisinterestedApproverWorkItemSaveAdvisorConfig config = configure(advisorConfiguration);

        if (!(data.getNewState() instanceof IWorkItem)) {
            /* only care about workitems here */
            return;
        }

        final IWorkItem newState = (IWorkItem) data.getNewState();
        // oldState may be null; findApproverChanges then treats every approver and signoff in the
        // new state as added.
        final IWorkItem oldState = (IWorkItem) data.getOldState();

        HashSet<UUID> addedUsers = new HashSet<UUID>();
        HashSet<UUID> addedSignoffs = new HashSet<UUID>();

        // Fills both sets in place. addedUsers gets contributors with more approval entries than
        // before; addedSignoffs gets those with more approved or rejected entries.
        findApproverChanges(newState, oldState, addedUsers, addedSignoffs);

        if (addedUsers.isEmpty() && addedSignoffs.isEmpty()) {
            return;
        }

        // A single collector spans the whole walk, so each category is reported at most once for
        // the save.
        ProblemCollector problemCollector = new ProblemCollector();

        // and now find all linked changesets.

        IFetchResult fetchResult = findWorkitemsToWalk(newState,
                config.traverseWorkitemDescendents, problemCollector);

        // Unreadable work items matter only when a signoff was added; added approvers alone never
        // produce this problem.
        if (fetchResult.hasPermissionDeniedItems() && addedSignoffs.size() > 0) {
            for (Object itemHandle : fetchResult.getPermissionDeniedItems()) {
                problemCollector.hiddenWorkItems.add(((IItemHandle) itemHandle).getItemId());
            }
        }

        // When some handles were not found, the list is rebuilt from the retrieved items plus, at
        // most, the saved work item's own handle. This keeps the saved item's links searched even
        // when the fetch did not return it. Other not-found handles are dropped, and the +1
        // capacity leaves room for that one handle.
        List<IItemHandle> fetchedHandles = fetchResult.getRetrievedItems();
        if (fetchResult.hasNotFoundItems()) {
            fetchedHandles = new ArrayList<IItemHandle>(fetchResult.getRetrievedItems().size() + 1);
            fetchedHandles.addAll(fetchResult.getRetrievedItems());

            for (Object itemHandle : fetchResult.getNotFoundItems()) {
                if (newState.sameItemId((IItemHandle) itemHandle)) {
                    // keep the handle of the work item being saved even if it wasn't found
                    fetchedHandles.add((IItemHandle) itemHandle);
                }
            }
        }

        // Each handle is checked on its own, while findings accumulate in problemCollector, so one
        // author may end up mapped to several work items.
        for (IItemHandle wiHandle : fetchedHandles) {
            findChangeSetAuthors(wiHandle, addedUsers, addedSignoffs, problemCollector);
        }

        problemCollector.recordProblems(collector, newState);

    }

    /**
     * Reports approvers who match change set authors. recordDisallowedInAml picks among the three
     * strings by how many work items are involved and whether the only one is the saved item.
     */
    private void recordProblem(final IAdvisorInfoCollector collector, IWorkItem newState,
            Map<UUID, Set<UUID>> disallowed, String singular, String plural, String other)
            throws TeamRepositoryException {

        String aml = recordDisallowedInAml(newState, disallowed, singular, plural, other);
        String serialized = serializeAML(aml);

        // Title and plain text come from the message bundle; the detailed description with links
        // travels in the info's data as serialized XML.
        IAdvisorInfo info = collector.createProblemInfo(
                Messages.getString("DisinterestedApproverWorkItemSaveAdvisor.ADVICE_TITLE"), //$NON-NLS-1$
                Messages.getString("DisinterestedApproverWorkItemSaveAdvisor.ADVICE_PLAIN"), //$NON-NLS-1$
                "com.ibm.team.process.definitions.server.disinterestedApproverWorkItemSaveAdvisor"); //$NON-NLS-1$

        info.setData(serialized);
        collector.addInfo(info);
    }

    /**
     * Reports one set of work items for the hidden-work-item, hidden-change-set or
     * too-many-change-sets category. All three share the ADVICE_PLAIN_PERMISSION_DENIED plain
     * text; only the message inside the description differs.
     */
    private void recordProblem(final IAdvisorInfoCollector collector, IWorkItem newState,
            Set<UUID> workItemsWithProblems, String message) throws TeamRepositoryException {

        String aml = recordProblemInAml(newState, workItemsWithProblems, message);
        String serialized = serializeAML(aml);

        IAdvisorInfo info = collector
                .createProblemInfo(
                        Messages
                                .getString("DisinterestedApproverWorkItemSaveAdvisor.ADVICE_TITLE"), //$NON-NLS-1$
                        Messages
                                .getString("DisinterestedApproverWorkItemSaveAdvisor.ADVICE_PLAIN_PERMISSION_DENIED"), //$NON-NLS-1$
                        "com.ibm.team.process.definitions.server.disinterestedApproverWorkItemSaveAdvisor"); //$NON-NLS-1$

        info.setData(serialized);
        collector.addInfo(info);
    }

    /**
     * Wraps an AML description string into an advisor data document with no other parts and
     * returns that document as XML text. A marshalling error is rethrown as
     * TeamRepositoryException.
     */
    private String serializeAML(String aml) throws TeamRepositoryException {
        try {
            Document doc = UnifiedProcessDescriptionUtil.createXmlDoc();
            AdvisorDataMarshaller.marshallInto(new AdvisorDataMarshaller.AdvisorData(aml, null),
                    doc, null, null);

            String serialized = UnifiedProcessDescriptionUtil.serializeDoc(doc);
            return serialized;

        } catch (AdvisorDataMarshaller.MarshallerException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Returns a permission-aware complete fetch of the items to examine. That is only the saved
     * item when traversal is null or NONE, otherwise every handle from buildWorkItemHierarchy. The
     * caller reads the retrieved, denied and not-found lists from the result.
     */
    private IFetchResult findWorkitemsToWalk(IWorkItem newState,
            DisinterestedApproverWorkItemSaveAdvisorConfig.WorkItemDescendentTraversalType traverseWorkitemDescendents,
            ProblemCollector problemCollector) throws TeamRepositoryException {
        Collection<IWorkItemHandle> handles;
        if (traverseWorkitemDescendents == null
                || traverseWorkitemDescendents == DisinterestedApproverWorkItemSaveAdvisorConfig.WorkItemDescendentTraversalType.NONE) {
            handles = new ArrayList<IWorkItemHandle>(1);
            handles.add(newState);
        } else {
            Map<UUID, IWorkItemHandle> hierarchy = buildWorkItemHierarchy(newState);
            handles = hierarchy.values();
        }

        IFetchResult fetchResult = getRepositoryItemServiceForScm().fetchItemsPermissionAware(
                handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE);
        return fetchResult;

    }

    /**
     * Builds a description with the message paragraph and a bullet list holding one work item link
     * per entry. Readable items are keyed by their numeric id. For an unreadable item, the key is
     * the comment on the source reference of the first parent work item link found at that item's
     * endpoint; an unreadable item with no such link is left out. The entries come from a HashMap,
     * so list order is unspecified.
     */
    @SuppressWarnings("unchecked")
    private String recordProblemInAml(IWorkItem newState, Collection<UUID> problemWorkItemUUIDs,
            String message) throws TeamRepositoryException {
        IItemHandle[] wiHandles = new IItemHandle[problemWorkItemUUIDs.size()];
        int index = 0;

        for (UUID wiUuid : problemWorkItemUUIDs) {
            wiHandles[index++] = IWorkItem.ITEM_TYPE.createItemHandle(wiUuid, null);
        }

        IFetchResult fetchResult = this.getRepositoryItemServiceForScm().fetchItemsPermissionAware(
                wiHandles, IRepositoryItemService.COMPLETE);

        Map<String, UUID> commentsAndUUIDs = new HashMap<String, UUID>();
        for (Object workItemObject : fetchResult.getRetrievedItems()) {
            IWorkItem workItem = (IWorkItem) workItemObject;
            // For example, a work item whose id is 42 is stored under the key "42", which is later
            // passed to makeWorkItemLink together with that item's UUID.
            String id = Integer.toString(workItem.getId());
            commentsAndUUIDs.put(id, workItem.getItemId());
        }

        if (fetchResult.hasPermissionDeniedItems()) {
            ILinkService linkService = (ILinkService) getService(ILinkService.class);

            String[] linkType = new String[] { "com.ibm.team.workitem.linktype.parentworkitem" }; //$NON-NLS-1$
            for (IItemHandle workItemHandle : (IItemHandle[]) fetchResult
                    .getPermissionDeniedItems().toArray(
                            new IItemHandle[fetchResult.getPermissionDeniedItems().size()])) {

                IItemReference workItemRef = IReferenceFactory.INSTANCE
                        .createReferenceToItem(workItemHandle);

                // Looks up parent work item links at either endpoint of the unreadable item, since
                // its own id cannot be read.
                ILink[] links = (ILink[]) linkService.findAuditableLinksByNamesByEndpoint(linkType,
                        workItemRef);
                if (links.length > 0) {
                    // Only the first link is used; its source reference comment replaces the id
                    // the user cannot see.
                    String id = links[0].getSourceRef().getComment();
                    commentsAndUUIDs.put(id, workItemHandle.getItemId());
                }
            }
        }

        Document doc = UnifiedProcessDescriptionUtil.createXmlDoc();

        Element desc = AdvisorDetailConstants.makeDescAndAppend(doc);

        Element para = AdvisorDetailConstants.makeParaAndAppend(doc, desc);
        para.setTextContent(message);

        Element list = AdvisorDetailConstants.makeList(doc,
                AdvisorDetailConstants.ListType.BULLETS);
        desc.appendChild(list);

        // Every link element in the list is built with the repository root's item id.
        UUID repoRoot = getRepositoryItemServiceForScm().getRepositoryRoot().getItemId();

        index = 0;

        for (Map.Entry<String, UUID> entry : commentsAndUUIDs.entrySet()) {

            Element li = doc.createElement("item"); //$NON-NLS-1$

            Element linkElement = WorkItemAdvisorDetailConstants.makeWorkItemLink(doc, entry
                    .getKey(), repoRoot, new UUID[] { entry.getValue() });

            li.appendChild(linkElement);
            list.appendChild(li);

            ++index;
        }

        String aml = UnifiedProcessDescriptionUtil.serializeDoc(doc);
        return aml;
    }

    /**
     * Builds the approver report. It has one bullet per offending contributor, sorted
     * case-insensitively by name, each followed by that contributor's work items in parentheses in
     * ascending numeric id order.
     */
    @SuppressWarnings("unchecked")
    private String recordDisallowedInAml(final IWorkItem newState, Map<UUID, Set<UUID>> disallowed,
            String singular, String plural, String descendent) throws TeamRepositoryException {

        HashSet<UUID> allWorkItems = new HashSet<UUID>();
        IItemHandle[] authorHandles = new IItemHandle[disallowed.size()];
        int index = 0;
        // Collects contributor handles from the map keys and the union of all their work item
        // UUIDs, so a work item shared by several contributors is fetched once.
        for (Map.Entry<UUID, Set<UUID>> entry : disallowed.entrySet()) {
            IContributorHandle contribHandle = (IContributorHandle) IContributor.ITEM_TYPE
                    .createItemHandle(entry.getKey(), null);

            authorHandles[index++] = contribHandle;
            allWorkItems.addAll(entry.getValue());
        }

        IItemHandle[] wiHandles = new IItemHandle[allWorkItems.size()];
        index = 0;
        for (UUID wiUuid : allWorkItems) {
            wiHandles[index++] = IWorkItem.ITEM_TYPE.createItemHandle(wiUuid, null);
        }

        // Work items are fetched once and indexed by UUID, so the per-contributor lookups below
        // need no further repository calls.
        IItem[] wis = getRepositoryItemServiceForScm().fetchItems(wiHandles,
                IRepositoryItemService.COMPLETE);
        Map<UUID, IWorkItem> wisMapped = new HashMap<UUID, IWorkItem>();
        for (IItem wi : wis) {
            wisMapped.put(wi.getItemId(), (IWorkItem) wi);
        }

        IItem[] contribs = getRepositoryItemServiceForScm().fetchItems(authorHandles,
                IRepositoryItemService.COMPLETE);

        Document doc = UnifiedProcessDescriptionUtil.createXmlDoc();

        Element desc = AdvisorDetailConstants.makeDescAndAppend(doc);

        Element para = AdvisorDetailConstants.makeParaAndAppend(doc, desc);
        // Wording rule: exactly one work item that is the saved one uses singular, and exactly one
        // other work item uses plural. Two or more work items, or none, use the third string.
        if (wisMapped.size() == 1) {
            if (wisMapped.keySet().iterator().next().equals(newState.getItemId())) {
                para.setTextContent(singular);
            } else {
                para.setTextContent(plural);
            }
        } else {
            para.setTextContent(descendent);
        }
        Element list = AdvisorDetailConstants.makeList(doc,
                AdvisorDetailConstants.ListType.BULLETS);
        desc.appendChild(list);

        // Names are compared ignoring case, so "alice" sorts before "Bob".
        SortedSet<IContributor> sortedContributors = new TreeSet<IContributor>(
                new Comparator<IContributor>() {
                    public int compare(IContributor o1, IContributor o2) {
                        return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
                    }
                });
        for (IItem contrib : contribs) {
            sortedContributors.add((IContributor) contrib);
        }

        UUID repoRoot = getRepositoryItemServiceForScm().getRepositoryRoot().getItemId();

        for (IContributor contrib : sortedContributors) {

            // Orders by work item number using subtraction; for example, ids 15 and 12 give 3,
            // which places 12 first.
            SortedSet<IWorkItem> sortedWis = new TreeSet<IWorkItem>(new Comparator<IWorkItem>() {
                public int compare(IWorkItem o1, IWorkItem o2) {
                    return o1.getId() - o2.getId();
                }
            });

            // The fetched contributor's UUID is the same key that produced its handle, so this
            // lookup finds that contributor's work item set.
            for (UUID wiId : disallowed.get(contrib.getItemId())) {
                sortedWis.add(wisMapped.get(wiId));
            }

            Element li = doc.createElement("item"); //$NON-NLS-1$

            // Each bullet reads as the contributor link, then " (", then the work item links, then
            // ")".
            li.appendChild(AdvisorDetailConstants.makeContributorLink(doc, repoRoot, contrib
                    .getName(), contrib.getItemId()));
            li.appendChild(doc.createTextNode(" (")); //$NON-NLS-1$

            WorkItemAdvisorDetailConstants.addWorkItemsLinks(doc, li, repoRoot, sortedWis);

            li.appendChild(doc.createTextNode(")")); //$NON-NLS-1$

            list.appendChild(li);
        }

        String aml = UnifiedProcessDescriptionUtil.serializeDoc(doc);
        return aml;
    }

    /**
     * Finds the change sets linked to one work item through the change_set link type. For each
     * readable change set, it records the author against the work item when the author is in
     * addedUsers or addedSignoffs. One author can land in both maps.
     */
    @SuppressWarnings("unchecked")
    private void findChangeSetAuthors(IItemHandle wi, HashSet<UUID> addedUsers,
            HashSet<UUID> addedSignoffs, ProblemCollector problemCollector)
            throws TeamRepositoryException {

        ILinkService linkService = (ILinkService) getService(ILinkService.class);
        IReference ref = IReferenceFactory.INSTANCE.createReferenceToItem(wi);
        ILink[] csLinks = (ILink[]) linkService.findAuditableLinksByNameByEndpoint(
                "com.ibm.team.filesystem.workitems.change_set", ref); //$NON-NLS-1$

        List<IChangeSetHandle> csHandles = new ArrayList<IChangeSetHandle>(csLinks.length);

        // Only the other endpoint of each link is used, and only item references that resolve to
        // change set handles are kept; other reference kinds are ignored.
        for (ILink link : csLinks) {
            IReference csRef = link.getOtherRef(ref);
            if (csRef.isItemReference()) {
                if (csRef.resolve() instanceof IChangeSetHandle) {
                    csHandles.add((IChangeSetHandle) csRef.resolve());
                }
            }
        }

        // With more than 2048 linked change sets, the item is reported and nothing is fetched, so
        // its authors go unchecked; exactly 2048 is still processed.
        if (csHandles.size() > 2048) {
            problemCollector.workItemsWithTooManyChangesets.add(wi.getItemId());
            return;
        }

        IFetchResult fetchResult = getRepositoryItemServiceForScm().fetchItemsPermissionAware(
                csHandles.toArray(new IChangeSetHandle[csHandles.size()]),
                IRepositoryItemService.COMPLETE);

        // An unreadable change set may hide an author. This is flagged only when a signoff was
        // added, matching how run handles hidden work items.
        if (fetchResult.hasPermissionDeniedItems() && addedSignoffs.size() > 0) {
            problemCollector.workItemsWithHiddenChangesets.add(wi.getItemId());
        }

        // Only retrieved change sets are examined; denied ones contribute no author.
        for (Object item : fetchResult.getRetrievedItems()) {

            IChangeSet cs = (IChangeSet) item;

            IContributorHandle author = cs.getAuthor();
            UUID authorId = author.getItemId();

            if (addedUsers.contains(authorId)) {
                // Creates the work item set on an author's first match. Because it is a set,
                // several change sets by the same author on one work item count once.
                Set<UUID> matches = problemCollector.disallowedAddedUsers.get(authorId);
                if (matches == null) {
                    matches = new HashSet<UUID>();
                    problemCollector.disallowedAddedUsers.put(authorId, matches);
                }
                matches.add(wi.getItemId());
            }
            if (addedSignoffs.contains(authorId)) {
                Set<UUID> matches = problemCollector.disallowedAddedSignoffs.get(authorId);
                if (matches == null) {
                    matches = new HashSet<UUID>();
                    problemCollector.disallowedAddedSignoffs.put(authorId, matches);
                }

                matches.add(wi.getItemId());
            }
        }
    }

    /**
     * Instance wrapper that looks up the link service and delegates to the static walk.
     */
    private Map<UUID, IWorkItemHandle> buildWorkItemHierarchy(IWorkItemHandle seed)
            throws TeamRepositoryException {
        return buildWorkItemHierarchy((ILinkService) getService(ILinkService.class), seed);
    }

    /**
     * Walks from seed over parent work item links whose target is the current item, keying each
     * link's source work item by UUID in the result. The seed itself is put into the map after the
     * loop.
     */
    public static Map<UUID, IWorkItemHandle> buildWorkItemHierarchy(ILinkService linkService,
            IWorkItemHandle seed) throws TeamRepositoryException {
        HashMap<UUID, IWorkItemHandle> toReturn = new HashMap<UUID, IWorkItemHandle>();
        // Used as a FIFO queue: add appends, and remove takes from the head.
        LinkedList<IWorkItemHandle> toTraverse = new LinkedList<IWorkItemHandle>();
        toTraverse.add(seed);

        String[] linkType = new String[] { "com.ibm.team.workitem.linktype.parentworkitem" }; //$NON-NLS-1$
        while (!toTraverse.isEmpty()) {
            IWorkItemHandle wi = toTraverse.remove();

            if (toReturn.containsKey(wi.getItemId())) {
                continue;
            }

            IReference ref = IReferenceFactory.INSTANCE.createReferenceToItem(wi);

            /*
             * follow the parent work item links that target this work item; work items already
             * collected are skipped.
             */

            ILink[] parentLinks = (ILink[]) linkService.findAuditableLinksByNamesByTarget(linkType, ref);
            for (ILink link : parentLinks) {
                // Takes the source endpoint of a link that targets wi; only item references that
                // resolve to work item handles are followed.
                IReference otherRef = link.getSourceRef();
                if (otherRef.isItemReference()) {
                    if (otherRef.resolve() instanceof IWorkItemHandle) {
                        IWorkItemHandle parentWi = (IWorkItemHandle) otherRef.resolve();
                        /*
                         * reaching the seed again through a parent link is treated as an error.
                         */
                        if (seed.sameItemId(parentWi)) {
                            throw new IllegalStateException("programming error"); //$NON-NLS-1$
                        }

                        if (!toReturn.containsKey(wi.getItemId())) {
                            toReturn.put(parentWi.getItemId(), parentWi);
                            toTraverse.add(parentWi);
                        }
                    }
                }
            }
        }
        // Adding the seed after the loop keeps it in the result even when it has no links.
        toReturn.put(seed.getItemId(), seed);

        return toReturn;
    }

    /**
     * Fills addedUsers with contributors whose approval entry count grew between the old and new
     * state. Fills newApprovingUsers with those whose approved-or-rejected count grew. Removals
     * and decreases are ignored. For example, if the old state has A with 1 entry and the new
     * state has A with 2 and B with 1, both A and B are added. Returns the addedUsers set that was
     * passed in.
     */
    private HashSet<UUID> findApproverChanges(IWorkItem newState, IWorkItem oldState,
            HashSet<UUID> addedUsers, HashSet<UUID> newApprovingUsers) {

        Map<UUID, Integer> newApprovals = new HashMap<UUID, Integer>();
        Map<UUID, Integer> newSignoffCount = new HashMap<UUID, Integer>();
        makeContributorCount(newState.getApprovals(), newApprovals, newSignoffCount);

        Map<UUID, Integer> oldApprovals = new HashMap<UUID, Integer>();
        Map<UUID, Integer> oldSignoffCount = new HashMap<UUID, Integer>();
        // With no old state, both old maps stay empty, so every contributor in the new state
        // counts as added.
        if (oldState != null) {
            makeContributorCount(oldState.getApprovals(), oldApprovals, oldSignoffCount);
        }

        for (Map.Entry<UUID, Integer> entry : newApprovals.entrySet()) {
            Integer oldCt = oldApprovals.get(entry.getKey());
            if (oldCt == null) {
                addedUsers.add(entry.getKey());
            } else {
                // A contributor whose count is unchanged or lower is not added, even if that
                // contributor's entries changed state.
                int delta = entry.getValue() - oldCt;
                if (delta > 0) {
                    addedUsers.add(entry.getKey());
                }
            }
        }
        for (Map.Entry<UUID, Integer> entry : newSignoffCount.entrySet()) {
            Integer oldCt = oldSignoffCount.get(entry.getKey());
            if (oldCt == null) {
                newApprovingUsers.add(entry.getKey());
            } else {
                int delta = entry.getValue() - oldCt;
                if (delta > 0) {
                    newApprovingUsers.add(entry.getKey());
                }
            }
        }

        return addedUsers;
    }

    /**
     * Counts, per approver UUID, every approval entry into approverCount, but only approved or
     * rejected entries into signoffCount. For example, A with one approved entry and one entry in
     * another state gets approverCount 2 and signoffCount 1.
     */
    private void makeContributorCount(IApprovals approvals, Map<UUID, Integer> approverCount,
            Map<UUID, Integer> signoffCount) {
        for (IApproval approval : approvals.getContents()) {

            UUID contribId = approval.getApprover().getItemId();

            // A missing count starts at 0, so a contributor's first entry stores 1.
            Integer approvalTotal = approverCount.get(contribId);
            if (approvalTotal == null) {
                approvalTotal = 0;
            }

            approverCount.put(contribId, approvalTotal + 1);

            String identifier = approval.getStateIdentifier();
            if (WorkItemApprovals.APPROVED_STATE.getIdentifier().equals(identifier)
                    || WorkItemApprovals.REJECTED_STATE.getIdentifier().equals(identifier)) {
                //only count an approve or reject as a "signoff"
            } else {
                continue;
            }

            Integer signoffTotal = signoffCount.get(contribId);
            if (signoffTotal == null) {
                signoffTotal = 0;
            }

            signoffCount.put(contribId, signoffTotal + 1);

        }
    }
}
