/*
 * Checks a deliver operation against a configured work item query: the change sets being delivered
 * must have linked work items, and those work items must satisfy the query. run gathers change
 * sets from the add-operand deltas and resolves their work item links. It then rejects change sets
 * with no links and work items from project areas other than the query's, unless that policy
 * allows them. Next it runs the query narrowed to the linked work item IDs, then checks either
 * every work item or at least one per change set. Each failing stage adds one info to the
 * collector, holding a description in markup and sometimes a problem object, and run stops there.
 */
package com.ibm.team.filesystem.service.internal;

import static com.ibm.team.scm.common.internal.process.AdvisorDetailConstants.appendToList;
import static com.ibm.team.scm.common.internal.process.AdvisorDetailConstants.makeChangeSetLink;
import static com.ibm.team.scm.common.internal.process.AdvisorDetailConstants.makeDescAndAppend;
import static com.ibm.team.scm.common.internal.process.AdvisorDetailConstants.makeList;
import static com.ibm.team.scm.common.internal.process.AdvisorDetailConstants.makeParaAndAppend;
import static com.ibm.team.scm.common.internal.process.UnifiedProcessDescriptionUtil.xmlBind;

import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemAdvisorMarkupText;
import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemsMatchQueryDeliverAdvisorData;
import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemsMatchQueryDeliverAdvisorData.OtherProjectAreaPolicy;
import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemsMatchQueryDeliverAdvisorData.RequiredMatchMode;
import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemsMatchQueryDeliverProblemObject;
import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemsMatchQueryDeliverProblemObject.MatchFailure;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.process.AdvisorDetailConstants.ListType;
import com.ibm.team.scm.common.internal.process.ProcessConfigDeserializer;
import com.ibm.team.scm.common.internal.process.ProcessConfigDeserializer.DeserializationException;
import com.ibm.team.scm.common.internal.process.ProcessConfigurationElementFauxXmlNode;
import com.ibm.team.scm.common.internal.process.UnifiedProcessDescriptionUtil;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.common.process.IChangeHistoryAddOperandDelta;
import com.ibm.team.scm.common.process.IScmDeltaSource;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.scm.service.internal.utils.ServerProviderFactory;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResult;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IQueryServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Extends AbstractScmService, whose getRepositoryItemServiceForScm and getService supply the item,
 * query and auditable services used below; no instance fields are kept, so all state lives in
 * locals passed between methods.
 */
public class WorkItemsMatchQueryDeliverAdvisor extends AbstractScmService implements IOperationAdvisor {

    /**
     * Stages run in a fixed order: configuration, change set collection, link resolution, the
     * missing-link check, query fetch, the project area check, query execution and the match
     * check. Each of the first problems found (missing config, unlinked change sets, missing
     * query, foreign work items) adds one info and returns before any later stage runs.
     */
    public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration,
            IAdvisorInfoCollector collector, IProgressMonitor progress) throws TeamRepositoryException
    {
        Object opData = operation.getOperationData();
        // Operation data of any other type is a hard error thrown to the caller, not a reported
        // info.
        if (!(opData instanceof IScmDeltaSource)) {
            throw new TeamRepositoryException("I only consume deltas");
        }
        WorkItemsMatchQueryDeliverAdvisorData cfg = configure(advisorConfiguration);
        // A configuration that deserializes to null or lacks a query id is reported as an
        // exception info; nothing else can run without the query.
        if (cfg == null || cfg.queryId == null) {
            IAdvisorInfo info = collector.createExceptionInfo(
                    Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SUMMARY_MISSING_CONFIG"),
                    new TeamRepositoryException(
                            Messages.getString("WorkItemsMatchQueryDeliverAdvisor.DESC_MISSING_CONFIG")));
            collector.addInfo(info);
            return;
        }
        IScmDeltaSource src = (IScmDeltaSource) opData;

        // Both maps are keyed by change set item id, so a change set seen in two deltas keeps the
        // workspaces of the last one.
        List<IChangeSetHandle> changes = new LinkedList<IChangeSetHandle>();
        HashMap<UUID, IWorkspaceHandle> sourceWorkspaceByCsId = new HashMap<UUID, IWorkspaceHandle>();
        HashMap<UUID, IWorkspaceHandle> targetWorkspaceByCsId = new HashMap<UUID, IWorkspaceHandle>();
        // Holds the source workspace of the last delta iterated; the match reports use it for
        // every component and change set link.
        IWorkspaceHandle sourceWs = null;
        for (IChangeHistoryAddOperandDelta delta : src.getDeltas(IChangeHistoryAddOperandDelta.class)) {
            for (IComponentHandle comp : delta.getComponents()) {
                // A null matcher means every component is checked; otherwise change sets in
                // unmatched components are ignored entirely.
                if (cfg.compMatcher != null && !cfg.compMatcher.matches(comp)) {
                    continue;
                }
                // Baseline change sets record only a target workspace, so looking up their source
                // workspace later yields null.
                for (IChangeSetHandle cs : delta.getAdditionalBaselineChangeSets(comp)) {
                    changes.add(cs);
                    targetWorkspaceByCsId.put(cs.getItemId(), delta.getTargetWorkspace());
                }
                for (IChangeSetHandle cs : delta.getAdditionalChangeSets(comp)) {
                    changes.add(cs);
                    sourceWorkspaceByCsId.put(cs.getItemId(), delta.getSourceWorkspace());
                    targetWorkspaceByCsId.put(cs.getItemId(), delta.getTargetWorkspace());
                }
            }
            sourceWs = delta.getSourceWorkspace();
        }

        // Five units in all: one for link resolution, one for building the expression and one for
        // reading query results; the remainder is then reset to one unit for the final check.
        SubMonitor monitor = SubMonitor.convert(progress);
        monitor.setWorkRemaining(5);
        // resolve all the work items linked off the change sets
        ServerProviderFactory provider = new ServerProviderFactory(this, getRepositoryItemServiceForScm());
        // Yields a map from each collected change set to the auditables linked to it under the
        // change set link type named here.
        Map<IChangeSet, List<IAuditable>> links = ChangeSetLinks.resolveLinks(provider, changes,
                "com.ibm.team.filesystem.workitems.change_set",
                monitor.newChild(1));

        // Deduplicates by item id, so a work item linked from several change sets appears once;
        // the cast relies on every linked auditable being a work item.
        HashMap<UUID, IWorkItem> wiFromLinks = new HashMap<UUID, IWorkItem>();
        for (List<IAuditable> list : links.values()) {
            for (IAuditable wi : list) {
                wiFromLinks.put(wi.getItemId(), (IWorkItem) wi);
            }
        }

        // Validate that all the change sets have at least one work item
        if (verifyAllChangeSetsHaveWorkItems(links, sourceWorkspaceByCsId, targetWorkspaceByCsId, collector)) {
            return;
        }

        IQueryDescriptorHandle queryHandle = (IQueryDescriptorHandle) IQueryDescriptor.ITEM_TYPE.createItemHandle(
                cfg.queryId, null);

        IQueryDescriptor query;
        try {
            // Only a missing query becomes a problem info; any other repository failure propagates
            // out of run.
            query = (IQueryDescriptor) getRepositoryItemServiceForScm().fetchItem(queryHandle,
                    IRepositoryItemService.COMPLETE);
        } catch (ItemNotFoundException e) {
            IAdvisorInfo info = collector.createProblemInfo(
                    Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SUMMARY_MISSING_QUERY"),
                    Messages.getString("WorkItemsMatchQueryDeliverAdvisor.DESC_MISSING_QUERY"),
                    "com.ibm.team.scm.server.workItemsMatchQueryDeliverAdvisor.missingQuery");
            collector.addInfo(info);
            return;
        }

        // The query's owning project area is the reference every linked work item is compared
        // against.
        IProjectAreaHandle queryOwner = query.getProjectArea();
        Set<UUID> wisFromOtherProjectAreas;
        // Under ALLOWED, foreign work items are not rejected; their ids are collected so that both
        // checks and the expression treat them as exempt.
        if (cfg.otherProjectAreaPolicy == WorkItemsMatchQueryDeliverAdvisorData.OtherProjectAreaPolicy.ALLOWED) {
            wisFromOtherProjectAreas = new HashSet<UUID>();
            for (List<IAuditable> wis : links.values()) {
                for (IAuditable aud : wis) {
                    IWorkItem wi = (IWorkItem) aud;
                    if (!queryOwner.sameItemId(wi.getProjectArea())) {
                        wisFromOtherProjectAreas.add(wi.getItemId());
                    }
                }
            }
        } else {
            // wiByUuid picks one canonical instance per item id, so badWiLinks groups every change
            // set of a work item under one key. For example, work item 7 linked from change sets A
            // and B yields one key holding [A, B].
            HashMap<UUID, IWorkItem> wiByUuid = new HashMap<UUID, IWorkItem>();
            HashMap<IWorkItem, List<IChangeSet>> badWiLinks = new HashMap<IWorkItem, List<IChangeSet>>();
            for (Entry<IChangeSet, List<IAuditable>> link : links.entrySet()) {
                for (IAuditable aud : link.getValue()) {
                    IWorkItem wi = (IWorkItem) aud;
                    if (wiByUuid.containsKey(wi.getItemId())) {
                        wi = wiByUuid.get(wi.getItemId());
                    } else {
                        wiByUuid.put(wi.getItemId(), wi);
                    }
                    if (!queryOwner.sameItemId(wi.getProjectArea())) {
                        List<IChangeSet> cses = badWiLinks.get(wi);
                        if (cses == null) {
                            cses = new ArrayList<IChangeSet>();
                            badWiLinks.put(wi, cses);
                        }
                        cses.add(link.getKey());
                    }
                }
            }
            // A single foreign work item fails the whole delivery, and the query is never run.
            if (!badWiLinks.isEmpty()) {
                IAdvisorInfo info = createOtherProjectAreaFailure(cfg, collector, query, badWiLinks);
                collector.addInfo(info);
                return;
            } else {
                // Empty under any other policy, so the later membership tests against it are
                // always false.
                wisFromOtherProjectAreas = Collections.<UUID> emptySet();
            }
        }


        // The expression restricts the configured query to the linked work items, so results only
        // need to be tested for membership.
        Expression exp = generateExpressionForWorkItems(operation, cfg, query, wiFromLinks, wisFromOtherProjectAreas, monitor.newChild(1));

        IQueryServer wiQueryService = (IQueryServer) getService(IQueryServer.class);

        // Runs in the project area of the operation's process area, which need not be the query's
        // owning project area.
        IQueryResult<IResult> results = wiQueryService.getExpressionResults(operation.getProcessArea()
                .getProjectArea(), exp);
        HashMap<UUID, IWorkItemHandle> fromQuery = new HashMap<UUID, IWorkItemHandle>();

        // For an unknown number of results: each iteration takes two of four units, half of what
        // is left, then resets to four, so progress keeps advancing without running out.
        SubMonitor accumulatorMonitor = monitor.newChild(1);
        accumulatorMonitor.setWorkRemaining(4);
        while (results.hasNext(accumulatorMonitor.newChild(1))) {
            IResult r = results.next(accumulatorMonitor.newChild(1));
            IItemHandle item = r.getItem();
            // Keyed by item id so linked work items can be tested for a match by id alone.
            fromQuery.put(item.getItemId(), (IWorkItemHandle) item);
            accumulatorMonitor.setWorkRemaining(4);
        }
        // Leaves exactly one unit of the parent monitor for whichever check follows.
        monitor.setWorkRemaining(1);

        // Validate
        if (cfg.matchMode == RequiredMatchMode.AT_LEAST_ONE) {
            verifyAtLeastOneWorkItemMatchesQuery(collector, sourceWs, links, query, fromQuery, wisFromOtherProjectAreas, monitor.newChild(1));

        } else {
            verifyAllWorkItemsMatchQuery(cfg, collector, sourceWs, links, wiFromLinks, query, fromQuery, wisFromOtherProjectAreas, monitor.newChild(1));
        }

    }

    /**
     * Builds, but does not add, the info for work items outside the query's project area. It
     * produces a plain-text description (a message followed by the sorted work item IDs) and a
     * markup description with links. It also produces a problem object with one failure per work
     * item and the change sets linking it.
     */
    private IAdvisorInfo createOtherProjectAreaFailure(WorkItemsMatchQueryDeliverAdvisorData cfg,
            IAdvisorInfoCollector collector, IQueryDescriptor query, HashMap<IWorkItem, List<IChangeSet>> badWiLinks)
            throws TeamRepositoryException
    {
        StringBuffer errorText = new StringBuffer();
        WorkItemAdvisorMarkupText aml = new WorkItemAdvisorMarkupText(getRepositoryItemServiceForScm().getRepositoryRoot());

        WorkItemsMatchQueryDeliverProblemObject problemObject = new WorkItemsMatchQueryDeliverProblemObject();
        problemObject.query = cfg.queryId;
        problemObject.otherProjectArea = new ArrayList<WorkItemsMatchQueryDeliverProblemObject.MatchFailure>(
                badWiLinks.size());

        Element queryLink = aml.makeWorkItemQueryLink(query, Messages.getString("WorkItemsMatchQueryDeliverAdvisor.TEXT_TO_LINK"));
        // Singular or plural wording depends on the number of distinct foreign work items, not on
        // the number of change sets.
        if (badWiLinks.size() == 1) {
            errorText.append(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.NON_HYPERLINKED_ERROR_MESSAGE"));
            aml.appendParagraph(
                    Messages.getString("WorkItemsMatchQueryDeliverAdvisor.HYPERLINKED_ERROR_MESSAGE"),
                    new Object[] {queryLink}
                    );
        } else {
            errorText.append(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.NON_HYPERLINKED_ERROR_MESSAGE_PLURAL"));
            aml.appendParagraph(
                    Messages.getString("WorkItemsMatchQueryDeliverAdvisor.HYPERLINKED_ERROR_MESSAGE_PLURAL"),
                    new Object[] {queryLink}
                    );
        }

        // Sorting gives the plain text and the bullet list the same order, by work item ID.
        SortedSet<IWorkItem> wiSorted = new TreeSet<IWorkItem>(WORK_ITEM_COMPARATOR);
        wiSorted.addAll(badWiLinks.keySet());

        ArrayList<Element> listContent = new ArrayList<Element>(
                badWiLinks.size());
        // Puts a separator before every ID but the first; IDs 3, 9 and 15 become "3, 9, 15".
        boolean needsComma = false;
        for (IWorkItem wi : wiSorted) {
            if (needsComma) {
                errorText.append(", ");
            }
            needsComma = true;
            errorText.append(wi.getId());

            Element wiLink = aml.makeWorkItemLink(wi);

            List<IChangeSet> changes = badWiLinks.get(wi);
            String csLinkText;
            // One change set uses the singular text; otherwise the count, such as 3, is bound into
            // the plural message.
            if (changes.size() == 1) {
                csLinkText = Messages.getString("WorkItemsMatchQueryDeliverAdvisor.CHANGE_SET_COUNT_SINGULAR");
            } else {
                csLinkText = NLS.bind(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.CHANGE_SET_COUNT_PLURAL"),
                        Integer.valueOf(changes.size()));
            }
            Element csLink = aml.makeChangeSetLink(csLinkText, changes);
            listContent.add(aml.makePara("{0} ({1})",
                    new Object[] { wiLink, csLink }
                    ));
            problemObject.otherProjectArea.add(new MatchFailure(wi, changes));
        }
        aml.appendListContent(ListType.BULLETS, listContent);

        IAdvisorInfo info = collector.createProblemInfo(
                Messages.getString("WorkItemsMatchQueryDeliverAdvisor.WORK_ITEMS_FROM_OTHER_PROJECT_AREA"),
                errorText.toString(),
                "com.ibm.team.scm.server.workItemsMatchQueryDeliverAdvisor.otherProjectArea"
                );
        // Stores the serialized markup and the problem object in the info, tagged with the
        // repository root's item id.
        UnifiedProcessDescriptionUtil.saveIntoInfo(aml.serialize(), problemObject,
                getRepositoryItemServiceForScm().getRepositoryRoot().getItemId(), info);
        return info;
    }

    /**
     * A change set passes when any linked work item is in the query results or is exempt as
     * foreign. Failing change sets are grouped by component and reported in one problem; when all
     * pass nothing is added.
     */
    private void verifyAtLeastOneWorkItemMatchesQuery(IAdvisorInfoCollector collector, IWorkspaceHandle sourceWs,
            Map<IChangeSet, List<IAuditable>> links, IQueryDescriptor query, HashMap<UUID, IWorkItemHandle> fromQuery, Set<UUID> wisFromOtherProjectAreas, SubMonitor monitor) throws TeamRepositoryException {

        HashSet<IChangeSet> failingCses = new HashSet<IChangeSet>();
        for (Entry<IChangeSet, List<IAuditable>> link : links.entrySet()) {
            // One match settles the change set, so the loop breaks at the first hit.
            boolean hasOneMatch = false;
            for (IAuditable wi : link.getValue()) {
                if (fromQuery.containsKey(wi.getItemId())) {
                    hasOneMatch = true;
                    break;
                } else if (wisFromOtherProjectAreas.contains(wi.getItemId())) {
                    hasOneMatch = true;
                    break;
                }
            }
            if (!hasOneMatch) {
                failingCses.add(link.getKey());
            }
        }

        if (failingCses.isEmpty()) {
            return;
        }

        // group by component for the error message
        GroupedChangeSets grouped = groupChangesByComponent(failingCses);

        WorkItemAdvisorMarkupText aml = new WorkItemAdvisorMarkupText(
                getRepositoryItemServiceForScm().getRepositoryRoot());
        // failingCses is non-empty here, so there is at least one component group; several
        // components get a bullet list, and exactly one gets a single sentence.
        if (grouped.changes.size() != 1) {
            aml.appendParagraph(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.DESC_MULTIPLE_DO_NOT_MATCH_QUERY"),
                    new Object[] { aml.makeWorkItemQueryLink(query) }
                    );

            // Components are listed by name.
            SortedSet<IComponent> sortedComps = new TreeSet<IComponent>(COMPONENT_COMPARATOR);
            sortedComps.addAll(grouped.comps.values());
            Element list = aml.appendList(ListType.BULLETS);

            for (IComponent comp : sortedComps) {
                // grouped.changes is keyed by component item id, so the fetched component's id
                // finds its change sets.
                List<IChangeSet> changes = grouped.changes.get(comp.getItemId());

                Element li = aml.getDocument().createElement("item");
                UnifiedProcessDescriptionUtil.xmlBind(
                        aml.getDocument(),
                        li,
                        Messages.getString("WorkItemsMatchQueryDeliverAdvisor.0"),
                        new Object[] {
                                aml.makeChangeSetLink(
                                        changes.size() == 1
                                                ? Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SINGLE_CHANGE_SET")
                                                : NLS.bind(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.MULTIPLE_CHANGE_SETS"),
                                                        Integer.valueOf(changes.size())),
                                        sourceWs, comp,
                                        changes),
                                aml.makeComponentLink(comp, sourceWs)
                                });
                list.appendChild(li);
            }
        } else {
            // Exactly one entry is in each map here, so the first value of each belongs to the
            // same component.
            List<IChangeSet> changes = grouped.changes.values().iterator().next();
            IComponent comp = grouped.comps.values().iterator().next();
            // The change set count is bound into whichever message is chosen.
            Element csLink = aml.makeChangeSetLink(
                    NLS.bind(changes.size() == 1
                            ? Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SINGLE_CHANGE_SET")
                            : Messages.getString("WorkItemsMatchQueryDeliverAdvisor.MULTIPLE_CHANGE_SETS"),
                            Integer.valueOf(changes.size())),
                            sourceWs,
                            comp,
                            changes.toArray(new IChangeSetHandle[changes.size()]));
            Element compLink = aml.makeComponentLink(comp, sourceWs);
            Element queryLink = aml.makeWorkItemQueryLink(query);
            aml.appendParagraph(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.WORKITEMS_ASSOCIATED_WITH_CHANGE_SET_IN_COMPONENT_DO_NOT_MATCH_QUERY"),
                    new Object[] { csLink, compLink, queryLink });
        }

        IAdvisorInfo info = collector.createProblemInfo(
                Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SUMMARY_MATCH_FAILURE"),
                Messages.getString("WorkItemsMatchQueryDeliverAdvisor.DESC_MATCH_FAILURE"),
                "com.ibm.team.scm.server.workItemsMatchQueryDeliverAdvisor.noMatch"
                );
        // This report carries markup only; no problem object is saved with it.
        UnifiedProcessDescriptionUtil.saveIntoInfo(aml.serialize(),
                null,
                getRepositoryItemServiceForScm().getRepositoryRoot().getItemId(),
                info);
        collector.addInfo(info);
    }


    /**
     * Orders components by name for the failure list.
     */
    private static final Comparator<IComponent> COMPONENT_COMPARATOR = new Comparator<IComponent>() {
        public int compare(IComponent o1, IComponent o2) {
            return o1.getName().compareTo(o2.getName());
        }
    };

    /**
     * Both maps share the same keys, component item ids: changes holds the change sets in each
     * component, and comps holds the fully fetched component.
     */
    private static class GroupedChangeSets {
        private HashMap<UUID, List<IChangeSet>> changes ;
        private HashMap<UUID, IComponent> comps;
    }

    /**
     * Buckets change sets by component id, then fetches all distinct components in one call. The
     * handle from the first change set seen in each component is the one fetched.
     */
    private GroupedChangeSets groupChangesByComponent(Collection<IChangeSet> keySet) throws TeamRepositoryException {
        GroupedChangeSets grouped = new GroupedChangeSets();
        grouped.changes = new HashMap<UUID, List<IChangeSet>>();
        HashMap<UUID, IComponentHandle> compLookup = new HashMap<UUID, IComponentHandle>();
        for (IChangeSet cs : keySet) {
            IComponentHandle comp = cs.getComponent();
            List<IChangeSet> cses = grouped.changes.get(comp.getItemId());
            if (cses == null) {
                cses = new ArrayList<IChangeSet>();
                grouped.changes.put(comp.getItemId(), cses);
                compLookup.put(comp.getItemId(), comp);
            }
            cses.add(cs);
        }
        // One batch fetch for every distinct component, not one per change set; the results fill
        // comps under their item ids.
        IItem[] comps = getRepositoryItemServiceForScm().fetchItems(compLookup.values().toArray(
                new IItemHandle[compLookup.size()]), IRepositoryItemService.COMPLETE);
        grouped.comps = new HashMap<UUID, IComponent>();
        for (IItem comp : comps) {
            grouped.comps.put(comp.getItemId(), (IComponent) comp);
        }
        return grouped;
    }

    /**
     * Collects each linked work item missing from the query results, skipping exempt foreign ones.
     * It reports their IDs in plain text, a bullet list linking each to its change sets, and a
     * problem object of the same failures.
     */
    protected void verifyAllWorkItemsMatchQuery(WorkItemsMatchQueryDeliverAdvisorData cfg,
            IAdvisorInfoCollector collector, IWorkspaceHandle sourceWs, Map<IChangeSet, List<IAuditable>> links,
            HashMap<UUID, IWorkItem> wiFromLinks, IQueryDescriptor query, HashMap<UUID, IWorkItemHandle> fromQuery,
            Set<UUID> wisFromOtherProjectAreas, SubMonitor monitor)
            throws TeamRepositoryException
    {
        HashMap<UUID, IWorkItem> missingWorkItems = new HashMap<UUID, IWorkItem>();
        for (IWorkItem fromLink : wiFromLinks.values()) {
            // The set is only filled under ALLOWED, so under any other policy no work item is
            // skipped.
            if (cfg.otherProjectAreaPolicy == OtherProjectAreaPolicy.ALLOWED && wisFromOtherProjectAreas.contains(fromLink.getItemId())) {
                continue;
            }
            if (!fromQuery.containsKey(fromLink.getItemId())) {
                missingWorkItems.put(fromLink.getItemId(), fromLink);
            }
        }

        if (missingWorkItems.isEmpty()) {
            return;
        }

        StringBuffer buf = new StringBuffer();
        // Iterates a HashMap, so the IDs in the plain-text description follow no defined order,
        // unlike the sorted bullet list.
        for (UUID missing : missingWorkItems.keySet()) {
            if (buf.length() > 0) {
                buf.append(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.WORK_ITEM_ID_SEPARATOR"));
            }
            buf.append(wiFromLinks.get(missing).getId());
        }

        // Groups all linked change sets by work item; entries for work items that matched are
        // filtered out below.
        Map<IWorkItem, Map<UUID, IChangeSet>> csByWi = groupChangeSetsByWorkItem(links);

        SortedSet<IWorkItem> sortedWis = new TreeSet<IWorkItem>(WORK_ITEM_COMPARATOR);
        sortedWis.addAll(csByWi.keySet());
        WorkItemAdvisorMarkupText aml = new WorkItemAdvisorMarkupText(
                getRepositoryItemServiceForScm().getRepositoryRoot());
        aml.appendParagraph(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SUMMARY_MISSING_MATCHES"),
                new Object[] { aml.makeWorkItemQueryLink(query) }
                );
        Element list = aml.appendList(ListType.BULLETS);
        for (IWorkItem wi : sortedWis) {
            if (!missingWorkItems.containsKey(wi.getItemId())) {
                continue;
            }

            Map<UUID, IChangeSet> map = csByWi.get(wi);
            GroupedChangeSets csByComp = groupChangesByComponent(map.values());
            // Counts distinct change sets for this work item, since the inner map is keyed by
            // change set id.
            String csLinkText = map.size() == 1
                    ? Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SINGLE_CHANGE_SET")
                    : NLS.bind(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.MULTIPLE_CHANGE_SETS"),
                            Integer.valueOf(map.size()));
            Element csLink;
            // When all of a work item's change sets are in one component, the link is scoped to
            // the source workspace and that component; otherwise it links the change sets alone.
            if (csByComp.comps.size() == 1) {
                IComponent comp = csByComp.comps.values().iterator().next();
                csLink = aml.makeChangeSetLink(
                        csLinkText,
                        sourceWs,
                        comp,
                        csByComp.changes.get(comp.getItemId()));
            } else {
                csLink = aml.makeChangeSetLink(
                        csLinkText,
                        csByWi.get(wi).values());
            }
            Element wiLink = aml.makeWorkItemLink(wi);

            Element li = aml.getDocument().createElement("item");
            UnifiedProcessDescriptionUtil.xmlBind(
                    aml.getDocument(),
                    li,
                    Messages.getString("WorkItemsMatchQueryDeliverAdvisor.WORK_ITEM_TO_CHANGE_SET"),
                    new Object[] { wiLink, csLink });
            list.appendChild(li);
        }

        WorkItemsMatchQueryDeliverProblemObject problem = new WorkItemsMatchQueryDeliverProblemObject();
        problem.query = cfg.queryId;
        problem.matchFailures = new ArrayList<WorkItemsMatchQueryDeliverProblemObject.MatchFailure>(
                missingWorkItems.size());
        // One failure per missing work item, with a copy of its change sets.
        for (Entry<IWorkItem, Map<UUID, IChangeSet>> entry : csByWi.entrySet()) {
            if (missingWorkItems.containsKey(entry.getKey().getItemId())) {
                MatchFailure failure = new MatchFailure();
                failure.workItem = entry.getKey();
                failure.changeSets = new ArrayList<IChangeSet>(entry.getValue().values());
                problem.matchFailures.add(failure);
            }
        }

        // The description is a fixed message followed by the ID list built above.
        IAdvisorInfo prob = collector.createProblemInfo(
                Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SUMMARY_FAILED_TO_MATCH"),
                Messages.getString("WorkItemsMatchQueryDeliverAdvisor.1") + buf,
                "com.ibm.team.scm.server.workItemsMatchQueryDeliverAdvisor.noMatch"
                );
        UnifiedProcessDescriptionUtil.saveIntoInfo(aml.serialize(), problem,
                getRepositoryItemServiceForScm().getRepositoryRoot().getItemId(), prob);
        collector.addInfo(prob);
    }

    /**
     * Orders work items by numeric ID, then by plain-text summary; the same item id always
     * compares equal. IDs 12 and 40 give 12 - 40 = -28, so 12 sorts first.
     */
    private static final Comparator<IWorkItem> WORK_ITEM_COMPARATOR = new Comparator<IWorkItem>() {
                public int compare(IWorkItem o1, IWorkItem o2) {
                    // Two instances of the same item compare equal, so a TreeSet keeps only one.
                    if (o1.sameItemId(o2)) {
                        return 0;
                    }
                    int cmp = o1.getId() - o2.getId();
                    if (cmp == 0) {
                        return o1.getHTMLSummary().getPlainText().compareTo(o2.getHTMLSummary().getPlainText());
                    }
                    return cmp;
                }
            };

    /**
     * Inverts the link map into work item to change sets. A canonical instance per item id makes
     * one work item linked from several change sets share a single key. Auditables that are not
     * work items are skipped. The inner map, keyed by change set item id, counts each change set
     * once.
     */
    private Map<IWorkItem, Map<UUID, IChangeSet>> groupChangeSetsByWorkItem(Map<IChangeSet, List<IAuditable>> links) {
        Map<IWorkItem, Map<UUID, IChangeSet>> toReturn = new HashMap<IWorkItem, Map<UUID, IChangeSet>>();
        HashMap<UUID, IWorkItem> canonicalWis = new HashMap<UUID, IWorkItem>();
        for (Entry<IChangeSet, List<IAuditable>> entry : links.entrySet()) {
            for (IAuditable aud : entry.getValue()) {
                if (!(aud instanceof IWorkItem)) {
                    continue;
                }
                IWorkItem wi = canonicalWis.get(aud.getItemId());
                if (wi == null) {
                    canonicalWis.put(aud.getItemId(), (IWorkItem) aud);
                    wi = (IWorkItem) aud;
                }
                Map<UUID, IChangeSet> changes = toReturn.get(wi);
                if (changes == null) {
                    changes = new HashMap<UUID, IChangeSet>();
                    toReturn.put(wi, changes);
                }
                IChangeSet cs = entry.getKey();
                changes.put(cs.getItemId(), cs);
            }
        }
        return toReturn;
    }

    /**
     * Returns true after adding one problem info when any change set has an empty link list; false
     * means nothing was reported and run continues.
     */
    private boolean verifyAllChangeSetsHaveWorkItems(Map<IChangeSet, List<IAuditable>> links,
            HashMap<UUID, IWorkspaceHandle> sourceWorkspaceByCsId,
            HashMap<UUID, IWorkspaceHandle> targetWorkspaceByCsId,
            IAdvisorInfoCollector collector) throws TeamRepositoryException {
        List<IChangeSet> missing = new ArrayList<IChangeSet>();
        for (Entry<IChangeSet, List<IAuditable>> entry : links.entrySet()) {
            if (entry.getValue().isEmpty()) {
                missing.add(entry.getKey());
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        Document doc = UnifiedProcessDescriptionUtil.createXmlDoc();

        Element root = makeDescAndAppend(doc);
        Element intro = makeParaAndAppend(doc, root);

        IAdvisorInfo info;
        UUID repoId = getRepositoryItemServiceForScm().getRepositoryRoot().getItemId();
        // Several unlinked change sets are listed as bullets; exactly one is named in a single
        // sentence.
        if (missing.size() != 1) {
            intro.setTextContent(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.MUST_LINK_TO_WORK_ITEMS"));
            Element list = makeList(doc, ListType.BULLETS);
            root.appendChild(list);

            for (IChangeSet cs : missing) {
                String csText;
                // A null or empty comment falls back to generic text, so each list entry has
                // something to click.
                if (cs.getComment() == null || "".equals(cs.getComment())) {
                    csText = Messages.getString("WorkItemsMatchQueryDeliverAdvisor.CHANGE_SET_LOWER_CASE");
                } else {
                    csText = cs.getComment();
                }
                Element csLink = makeChangeSetLink(doc, csText,
                        repoId,
                        sourceWorkspaceByCsId.get(cs.getItemId()),
                        cs.getComponent(),
                        cs);
                appendToList(doc, list, csLink);
            }
            info = collector.createProblemInfo(
                    Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SUMMARY_MISSING_LINKS"),
                    Messages.getString("WorkItemsMatchQueryDeliverAdvisor.DESC_MISSING_LINKS"),
                    "com.ibm.team.scm.server.workItemsMatchQueryDeliverAdvisor.noLink");
        } else {
            IChangeSet cs = missing.get(0);
            xmlBind(doc, intro,
                    Messages.getString("WorkItemsMatchQueryDeliverAdvisor.CHANGE_SET_MUST_HAVE_LINK"),
                    new Object[] {
                            makeChangeSetLink(doc, Messages.getString("WorkItemsMatchQueryDeliverAdvisor.CHANGE_SET_TEXT"), repoId,
                                    sourceWorkspaceByCsId.get(cs.getItemId()),
                                    cs.getComponent(),
                                    cs)
                    });

            info = collector.createProblemInfo(
                    Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SUMMARY_MISSING_LINK"),
                    Messages.getString("WorkItemsMatchQueryDeliverAdvisor.DESC_MISSING_LINK"),
                    "com.ibm.team.scm.server.workItemsMatchQueryDeliverAdvisor.noLink");
        }
        // Saves only the markup; no problem object accompanies this report.
        UnifiedProcessDescriptionUtil.saveIntoInfo(doc, null, repoId, info);
        collector.addInfo(info);
        return true;
    }

    /**
     * Deserializes the advisor's configuration element into the data object; deserialization
     * errors are rethrown as TeamRepositoryException.
     */
    private WorkItemsMatchQueryDeliverAdvisorData configure(IProcessConfigurationElement processConfig)
                    throws TeamRepositoryException {
        ProcessConfigDeserializer deserializer = new ProcessConfigDeserializer();
        try {
            return (WorkItemsMatchQueryDeliverAdvisorData) deserializer.deserialize(new ProcessConfigurationElementFauxXmlNode(
                    processConfig), WorkItemsMatchQueryDeliverAdvisorData.class);
        } catch (DeserializationException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Returns the query's own expression ANDed with an OR of ID-equals terms, one per linked work
     * item, skipping exempt foreign ones. Linked IDs 5 and 8 give (query) AND (id = 5 OR id = 8).
     */
    protected Term generateExpressionForWorkItems(AdvisableOperation op, WorkItemsMatchQueryDeliverAdvisorData cfg,
            IQueryDescriptor query, HashMap<UUID, IWorkItem> wiFromLinks, Set<UUID> wisFromOtherProjectAreas,
            SubMonitor monitor)
            throws TeamRepositoryException {
        IQueryableAttributeFactory factory = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);

        // The ID attribute is looked up in the operation's project area and takes one unit of the
        // monitor.
        IQueryableAttribute idAttribute = factory.findAttribute(op.getProcessArea().getProjectArea(),
                IWorkItem.ID_PROPERTY, (IAuditableCommon) getService(IAuditableServer.class), monitor.newChild(1));

        Term idTerm = new Term(Term.Operator.OR);

        for (IWorkItem wi : wiFromLinks.values()) {
            if (cfg.otherProjectAreaPolicy == OtherProjectAreaPolicy.ALLOWED && wisFromOtherProjectAreas.contains(wi.getItemId())) {
                continue;
            }
            idTerm.add(new AttributeExpression(idAttribute, AttributeOperation.EQUALS, wi.getId()));
        }

        Expression origExp = query.getExpression();
        Term base = new Term(Term.Operator.AND);
        base.add(origExp);
        base.add(idTerm);
        return base;
    }


}
