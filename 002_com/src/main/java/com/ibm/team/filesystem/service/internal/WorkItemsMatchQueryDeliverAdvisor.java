/*
 * Decides whether a set of delivered change sets passes a process rule that their linked work
 * items must satisfy a configured work item query, and reports each failure to the advisor
 * collector as markup plus a plain-text summary. run reads the configuration, gathers change sets
 * from each add-operand delta, resolves their work item links and then stops at the first failing
 * check: change sets with no work item, work items outside the query's project area, or work items
 * the query does not return. The query check ANDs the stored query expression with an OR of the
 * linked work item ids, so only linked items can come back. The verify methods then compare those
 * results with the links under one of two match modes.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemAdvisorMarkupText;
import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemsMatchQueryDeliverAdvisorData;
import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemsMatchQueryDeliverAdvisorData.ForeignQueryPolicy;
import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemsMatchQueryDeliverAdvisorData.OtherProjectAreaPolicy;
import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemsMatchQueryDeliverAdvisorData.RequiredMatchMode;
import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemsMatchQueryDeliverProblemObject;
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
import com.ibm.team.scm.common.internal.process.AdvisorDetailConstants;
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
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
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
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Checks that the change sets being delivered are associated with work items matching a query
 */
public class WorkItemsMatchQueryDeliverAdvisor extends AbstractScmService implements IOperationAdvisor {

    /**
     * {@inheritDoc}
     */
    @Override
    public void run(AdvisableOperation op, IProcessConfigurationElement element,
            IAdvisorInfoCollector collector, IProgressMonitor monitor)
            throws TeamRepositoryException
    {
        // Only deltas are accepted; any other operation data is an error rather than a reported
        // problem.
        Object opData = op.getOperationData();
        if (!(opData instanceof IScmDeltaSource))
            throw new TeamRepositoryException("I only consume deltas"); //$NON-NLS-1$

        // A configuration that deserializes to null or carries no query id cannot be checked, so
        // it is reported as an exception info and nothing else runs.
        WorkItemsMatchQueryDeliverAdvisorData cfg = configure(element);
        if (cfg == null || cfg.queryId == null) {
            IAdvisorInfo info = collector.createExceptionInfo(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SUMMARY_MISSING_CONFIG"), //$NON-NLS-1$
                    new TeamRepositoryException(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.DESC_MISSING_CONFIG"))); //$NON-NLS-1$
            collector.addInfo(info);
            return;
        }
        IScmDeltaSource src = (IScmDeltaSource) opData;
        // Change sets from every delta and every matching component are gathered into one list, so
        // a change set reached through two components or deltas is added once for each.
        List<IChangeSetHandle> changes = new LinkedList<IChangeSetHandle>();
        // Both maps are keyed by change set item id so markup links can later open the change set
        // in the right workspace; a later delta overwrites an earlier entry for the same id.
        Map<UUID,IWorkspaceHandle> sourceWorkspaceByCsId = new HashMap<UUID,IWorkspaceHandle>();
        Map<UUID,IWorkspaceHandle> targetWorkspaceByCsId = new HashMap<UUID,IWorkspaceHandle>();
        // Ends as the source workspace of the last delta visited, and is null when there are no
        // deltas.
        IWorkspaceHandle sourceWs = null;
        for (IChangeHistoryAddOperandDelta delta : src.getDeltas(IChangeHistoryAddOperandDelta.class)) {
            for (IComponentHandle comp : delta.getComponents()) {
                // Without a component matcher every component is checked; with one, change sets in
                // unmatched components are ignored entirely.
                if (cfg.compMatcher != null && !cfg.compMatcher.matches(comp))
                    continue;
                // Baseline change sets get only a target workspace entry, so
                // sourceWorkspaceByCsId.get returns null for them when links are built later.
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
        // Five units cover link resolution, expression building, query accumulation and the final
        // verify step; the remaining unit is reclaimed by setWorkRemaining(1) below.
        SubMonitor progress = SubMonitor.convert(monitor);
        progress.setWorkRemaining(5);

        // Examine change sets to find which work items they are linked to
        
        ServerProviderFactory provider = new ServerProviderFactory(this, getRepositoryItemServiceForScm());
        // Each change set becomes a key mapped to the work items linked to it by this link type;
        // an empty list means it has no link, which the next check relies on.
        Map<IChangeSet, List<IAuditable>> links = ChangeSetLinks.resolveLinks(provider, changes, "com.ibm.team.filesystem.workitems.change_set", progress.newChild(1)); //$NON-NLS-1$
        
        // Collapses the linked work items by item id, so a work item linked from three change sets
        // appears once; the last instance seen wins.
        Map<UUID,IWorkItem> wiFromLinks = new HashMap<UUID,IWorkItem>();
        for (List<IAuditable> list : links.values())
            for (IAuditable wi : list)
                wiFromLinks.put(wi.getItemId(), (IWorkItem)wi);
        
        // Verify that all the change sets have at least one work item
        
        if (verifyAllChangeSetsHaveWorkItems(links, sourceWorkspaceByCsId, targetWorkspaceByCsId, collector))
            return;
        
        // Look for work items which have been linked but are not covered by the query
        
        // Find the query of work items that must be a superset of the work items
                
        IQueryDescriptorHandle queryHandle = (IQueryDescriptorHandle) IQueryDescriptor.ITEM_TYPE.createItemHandle(cfg.queryId, null);
        IQueryDescriptor query;
        try {
            // A deleted or unknown query id is a configuration problem, reported as a problem info
            // rather than thrown.
            query = (IQueryDescriptor) getRepositoryItemServiceForScm().fetchItem(queryHandle, IRepositoryItemService.COMPLETE);
        } catch (ItemNotFoundException e) {
            IAdvisorInfo info = collector.createProblemInfo(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SUMMARY_MISSING_QUERY"), //$NON-NLS-1$
                    Messages.getString("WorkItemsMatchQueryDeliverAdvisor.DESC_MISSING_QUERY"), //$NON-NLS-1$
                    "com.ibm.team.scm.server.workItemsMatchQueryDeliverAdvisor.missingQuery"); //$NON-NLS-1$
            collector.addInfo(info);
            return;
        }
        IProjectAreaHandle queryOwner;
        // The project area used to judge "foreign" work items depends on the policy: the
        // operation's own project area when the query is run locally, otherwise the query's own
        // project area.
        if (cfg.foreignQueryPolicy == ForeignQueryPolicy.RUN_IN_THIS_PROJECT_AREA)
            queryOwner = op.getProcessArea().getProjectArea();
        else
            queryOwner = query.getProjectArea();
        
        Set<UUID> wisFromOtherProjectAreas;
        // Under ALLOWED, work items from other project areas are simply recorded by id so later
        // steps can exempt them; under any other policy they fail the delivery here.
        if (cfg.otherProjectAreaPolicy == OtherProjectAreaPolicy.ALLOWED) {
            wisFromOtherProjectAreas = new HashSet<UUID>();
            for (List<IAuditable> wis : links.values()) {
                for (IAuditable aud : wis) {
                    IWorkItem wi = (IWorkItem) aud;
                    if (!queryOwner.sameItemId(wi.getProjectArea()))
                        wisFromOtherProjectAreas.add(wi.getItemId());
                }
            }
        } else {
            // wiByUuid keeps the first instance seen for each item id so that every change set
            // linked to the same work item is filed under one map key in badWiLinks.
            Map<UUID,IWorkItem> wiByUuid = new HashMap<UUID,IWorkItem>();
            Map<IWorkItem,List<IChangeSet>> badWiLinks = new HashMap<IWorkItem,List<IChangeSet>>();
            
            for (Map.Entry<IChangeSet, List<IAuditable>> link : links.entrySet()) {
                for (IAuditable aud : link.getValue()) {
                    IWorkItem wi = (IWorkItem) aud;
                    
                    // Swaps in the canonical instance before it is used as a key; without this,
                    // two instances of one work item could yield two report entries.
                    if (wiByUuid.containsKey(wi.getItemId())) {
                        wi = wiByUuid.get(wi.getItemId());
                    } else {
                        wiByUuid.put(wi.getItemId(), wi);
                    }
                    
                    // Each change set linked to a foreign work item is added to that work item's
                    // list, so one work item may collect several change sets.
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
            
            // Any foreign work item stops the advisor after one combined report; the query is
            // never run in that case.
            if (!badWiLinks.isEmpty()) {
                IAdvisorInfo info = createOtherProjectAreaFailure(cfg, collector, query, badWiLinks);
                collector.addInfo(info);
                return;
            }
            // Nothing is exempt when other project areas are not allowed, so later lookups in this
            // set always miss.
            wisFromOtherProjectAreas = Collections.emptySet();
        }
        
        // The resulting expression returns only linked work items that also satisfy the query, for
        // example query AND (id = 5 OR id = 9).
        Expression exp = generateExpressionForWorkItems(op, cfg, query, wiFromLinks, wisFromOtherProjectAreas, progress.newChild(1));
        
        // Run the query on the work items
        
        IQueryServer wiQueryService = (IQueryServer) getService(IQueryServer.class);
        // The query always runs in the operation's project area, even when foreignQueryPolicy says
        // otherwise; that policy only changes the expression.
        @SuppressWarnings("restriction")
        IQueryResult<IResult> results = wiQueryService.getExpressionResults(op.getProcessArea().getProjectArea(), exp);
        Map<UUID,IWorkItemHandle> fromQuery = new HashMap<UUID,IWorkItemHandle>();
        // The result count is unknown in advance, so remaining work is reset to four after each
        // item and each hasNext/next pair consumes two, giving progress that never runs out.
        SubMonitor accumulatorMonitor = progress.newChild(1);
        accumulatorMonitor.setWorkRemaining(4);
        // fromQuery ends up holding, keyed by item id, every linked work item the query accepted.
        while (results.hasNext(accumulatorMonitor.newChild(1))) {
            IResult r = results.next(accumulatorMonitor.newChild(1));
            IItemHandle item = r.getItem();
            fromQuery.put(item.getItemId(), (IWorkItemHandle)item);
            accumulatorMonitor.setWorkRemaining(4);
        }
        // Discards whatever the earlier children left unused so the verify step gets the whole
        // final unit.
        progress.setWorkRemaining(1);
        
        // AT_LEAST_ONE judges each change set separately; every other mode requires every linked
        // work item to match.
        if (cfg.matchMode == RequiredMatchMode.AT_LEAST_ONE)
            verifyAtLeastOneWorkItemMatchesQuery(collector, sourceWs, links, query, fromQuery, wisFromOtherProjectAreas, progress.newChild(1));
        else
            verifyAllWorkItemsMatchQuery(cfg, collector, sourceWs, links, wiFromLinks, query, fromQuery, wisFromOtherProjectAreas, progress.newChild(1));
     }
    
    // Reports the linked work items that belong to a project area other than the query's
    
    private IAdvisorInfo createOtherProjectAreaFailure(WorkItemsMatchQueryDeliverAdvisorData cfg, IAdvisorInfoCollector collector, IQueryDescriptor query, Map<IWorkItem,List<IChangeSet>> badWiLinks) throws TeamRepositoryException {
        // errorText is the plain-text description: a lead message followed by comma-separated work
        // item ids in comparator order.
        StringBuilder errorText = new StringBuilder();
        
        // The markup builder is rooted at the repository so its links resolve against this server.
        WorkItemAdvisorMarkupText aml = new WorkItemAdvisorMarkupText(getRepositoryItemServiceForScm().getRepositoryRoot());
        // The problem object carries the same failures in structured form, saved alongside the
        // markup.
        WorkItemsMatchQueryDeliverProblemObject problemObject = new WorkItemsMatchQueryDeliverProblemObject();
        problemObject.query = cfg.queryId;
        problemObject.otherProjectArea = new ArrayList<WorkItemsMatchQueryDeliverProblemObject.MatchFailure>(badWiLinks.size());
        
        Element queryLink = aml.makeWorkItemQueryLink(query, Messages.getString("WorkItemsMatchQueryDeliverAdvisor.TEXT_TO_LINK")); //$NON-NLS-1$
        // Singular or plural wording is chosen by the number of distinct work items, not by the
        // number of change sets.
        if (badWiLinks.size() == 1) {
            errorText.append(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.NON_HYPERLINKED_ERROR_MESSAGE")); //$NON-NLS-1$
            aml.appendParagraph(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.HYPERLINKED_ERROR_MESSAGE"), queryLink); //$NON-NLS-1$
        } else {
            errorText.append(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.NON_HYPERLINKED_ERROR_MESSAGE_PLURAL")); //$NON-NLS-1$
            aml.appendParagraph(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.HYPERLINKED_ERROR_MESSAGE_PLURAL"), queryLink); //$NON-NLS-1$
        }
        
        // Sorting gives a stable order by work item id, so the text and the bullet list list the
        // same items in the same order.
        SortedSet<IWorkItem> wiSorted = new TreeSet<IWorkItem>(WORK_ITEM_COMPARATOR);
        wiSorted.addAll(badWiLinks.keySet());
        List<Element> listContent = new ArrayList<Element>(badWiLinks.size());
        // Puts a separator before every id except the first, e.g. ids 4 and 17 give "4, 17".
        boolean needsComma = false;
        for (IWorkItem wi : wiSorted) {
            if (needsComma)
                errorText.append(", "); //$NON-NLS-1$
            needsComma = true;
            errorText.append(wi.getId());

            Element wiLink = aml.makeWorkItemLink(wi);
            List<IChangeSet> changes = badWiLinks.get(wi);
            
            String csLinkText;
            // The count text follows the number of change sets for this one work item; for three
            // it binds 3 into the plural message.
            if (changes.size() == 1)
                csLinkText = Messages.getString("WorkItemsMatchQueryDeliverAdvisor.CHANGE_SET_COUNT_SINGULAR"); //$NON-NLS-1$
            else
                csLinkText = NLS.bind(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.CHANGE_SET_COUNT_PLURAL"), changes.size()); //$NON-NLS-1$
            Element csLink = aml.makeChangeSetLink(csLinkText, changes);
            // Each bullet reads as the work item link followed by its change set link in
            // parentheses.
            listContent.add(aml.makePara("{0} ({1})", wiLink, csLink)); //$NON-NLS-1$
            
            // One MatchFailure per foreign work item, pairing it with the change sets that link to
            // it.
            problemObject.otherProjectArea.add(new WorkItemsMatchQueryDeliverProblemObject.MatchFailure(wi, changes));
        }
        
        aml.appendListContent(ListType.BULLETS, listContent);
        // The caller adds the returned info; this method only builds it.
        IAdvisorInfo info = collector.createProblemInfo(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.WORK_ITEMS_FROM_OTHER_PROJECT_AREA"), errorText.toString(), "com.ibm.team.scm.server.workItemsMatchQueryDeliverAdvisor.otherProjectArea"); //$NON-NLS-1$ //$NON-NLS-2$
        // Attaches the serialized markup and the problem object to the info, tagged with the
        // repository's item id.
        UnifiedProcessDescriptionUtil.saveIntoInfo(aml.serialize(), problemObject, getRepositoryItemServiceForScm().getRepositoryRoot().getItemId(), info);
        return info;
    }
    
	/**
	 * Verify that each change set is linked to at least one work item that matches the query
	 */
	private void verifyAtLeastOneWorkItemMatchesQuery(IAdvisorInfoCollector collector,
			IWorkspaceHandle sourceWs, Map<IChangeSet, List<IAuditable>> links,
			IQueryDescriptor query,
			Map<UUID, IWorkItemHandle> fromQuery,
			Set<UUID> wisFromOtherProjectAreas,
			SubMonitor monitor)
	throws TeamRepositoryException {
		// Collects change sets none of whose linked work items were returned by the query or
		// exempted as belonging to another project area.
		Set<IChangeSet> failingCses = new HashSet<IChangeSet>();
		for (Map.Entry<IChangeSet, List<IAuditable>> link : links.entrySet()) {
		    // One passing work item is enough for a change set, so the scan stops at the first
		    // hit.
		    boolean hasOneMatch = false;
		    for (IAuditable wi : link.getValue()) {
		        if (fromQuery.containsKey(wi.getItemId())) {
		            hasOneMatch = true;
		            break;
		        }
		        // Work items exempted under ALLOWED count as a match; when other project areas are
		        // not allowed this set is empty.
		        if (wisFromOtherProjectAreas.contains(wi.getItemId())) {
	                hasOneMatch = true;
	                break;
	            }
            }
		    if (!hasOneMatch) {
		        failingCses.add(link.getKey());
		    }
        }
		// Nothing to report when every change set had a match.
		if (failingCses.isEmpty())
			return;
		
		// Failing change sets are grouped by component so the report can link them per component.
		GroupedChangeSets grouped = groupChangesByComponent(failingCses);
		
		WorkItemAdvisorMarkupText aml = new WorkItemAdvisorMarkupText(getRepositoryItemServiceForScm().getRepositoryRoot());
		// failingCses is not empty here, so there is at least one component; this branch covers
		// two or more and the else branch exactly one.
		if (grouped.changes.size() != 1) {
		    aml.appendParagraph(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.DESC_MULTIPLE_DO_NOT_MATCH_QUERY"), aml.makeWorkItemQueryLink(query)); //$NON-NLS-1$
		    
		    // Components are listed by name order for a stable report.
		    SortedSet<IComponent> sortedComps = new TreeSet<IComponent>(COMPONENT_COMPARATOR);
		    sortedComps.addAll(grouped.comps.values());
		    Element list = aml.appendList(ListType.BULLETS);
		    
		    for (IComponent comp : sortedComps) {
		        List<IChangeSet> changes = grouped.changes.get(comp.getItemId());
		        // A bare item element is built so its text can be bound with the change set and
		        // component links.
		        Element li = aml.getDocument().createElement("item"); //$NON-NLS-1$
		        
		        // Binds the message with the change set link (singular text, or the count for
		        // several) and a link to the component in the source workspace.
		        UnifiedProcessDescriptionUtil.xmlBind(aml.getDocument(), li, 
		            (Messages.getString("WorkItemsMatchQueryDeliverAdvisor.0")),  //$NON-NLS-1$
		            aml.makeChangeSetLink(changes.size() == 1? Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SINGLE_CHANGE_SET") : NLS.bind(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.MULTIPLE_CHANGE_SETS"), changes.size()), sourceWs, comp, changes), //$NON-NLS-1$ //$NON-NLS-2$
		            aml.makeComponentLink(comp, sourceWs)
			        );

		        list.appendChild(li);
            }
		} else {
		    // With a single component the map holds exactly one entry, so the first value is the
		    // only one.
		    List<IChangeSet> changes = grouped.changes.values().iterator().next();
		    IComponent comp = grouped.comps.values().iterator().next();
		    // The link is scoped to the source workspace and the component so the change sets open
		    // in context.
		    Element csLink = aml.makeChangeSetLink(NLS.bind(changes.size() == 1 ? Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SINGLE_CHANGE_SET") : Messages.getString("WorkItemsMatchQueryDeliverAdvisor.MULTIPLE_CHANGE_SETS"), changes.size()), sourceWs, comp, changes.toArray(new IChangeSetHandle[changes.size()])); //$NON-NLS-1$ //$NON-NLS-2$
		    Element compLink = aml.makeComponentLink(comp, sourceWs);
		    Element queryLink = aml.makeWorkItemQueryLink(query);
            aml.appendParagraph(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.WORKITEMS_ASSOCIATED_WITH_CHANGE_SET_IN_COMPONENT_DO_NOT_MATCH_QUERY"), csLink, compLink, queryLink); //$NON-NLS-1$
		}
		
		// Summary and description are fixed messages; the details are carried in the markup saved
		// below.
		IAdvisorInfo info = collector.createProblemInfo(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SUMMARY_MATCH_FAILURE"), //$NON-NLS-1$
				Messages.getString("WorkItemsMatchQueryDeliverAdvisor.DESC_MATCH_FAILURE"), //$NON-NLS-1$
				"com.ibm.team.scm.server.workItemsMatchQueryDeliverAdvisor.noMatch"); //$NON-NLS-1$
		// No problem object is attached for this mode, only the markup.
		UnifiedProcessDescriptionUtil.saveIntoInfo(aml.serialize(), null, getRepositoryItemServiceForScm().getRepositoryRoot().getItemId(), info);
		collector.addInfo(info);
	}
	
	/**
	 * Orders components by name; used to sort the per-component bullets.
	 */
	private static final Comparator<IComponent> COMPONENT_COMPARATOR = new Comparator<IComponent>() {
        public int compare(IComponent o1, IComponent o2) {
            return o1.getName().compareTo(o2.getName());
        }
	};
	
	/**
	 * Pairs the change sets grouped by component item id with the fetched component for each id.
	 */
	private static class GroupedChangeSets {
	    /**
	     * Component item id to the change sets in that component, in the order they were given.
	     */
	    private Map<UUID,List<IChangeSet>> changes;
	    /**
	     * Component item id to the full component item fetched from the repository.
	     */
	    private Map<UUID,IComponent> comps;
	}

	/**
	 * Groups the given change sets by the component each belongs to and fetches all those
	 * components in a single repository call.
	 */
	private GroupedChangeSets groupChangesByComponent(Collection<IChangeSet> keySet)
        throws TeamRepositoryException
    {
        // changes is filled first; comps is filled only after the fetch succeeds.
        GroupedChangeSets r = new GroupedChangeSets();
        r.changes = new HashMap<UUID,List<IChangeSet>>();
        // Keeps one handle per component id, the first seen, as the input to the bulk fetch.
        Map<UUID,IComponentHandle> compLookup = new HashMap<UUID,IComponentHandle>();
	    for (IChangeSet cs : keySet) {
	        IComponentHandle comp = cs.getComponent();
	        List<IChangeSet> cses = r.changes.get(comp.getItemId());
	        // The first change set of a new component creates its list and records its handle.
	        if (cses == null) {
	            cses = new ArrayList<IChangeSet>();
	            r.changes.put(comp.getItemId(), cses);
	            compLookup.put(comp.getItemId(), comp);
	        }
	        cses.add(cs);
        }
	    
	    // One fetch for all distinct components; a missing component would surface as a repository
	    // exception from this call.
	    IItem[] comps = getRepositoryItemServiceForScm().fetchItems(compLookup.values().toArray(new IItemHandle[compLookup.size()]), IRepositoryItemService.COMPLETE);
	    // Keyed by the fetched item's id, matching the keys used in changes.
	    r.comps = new HashMap<UUID,IComponent>();
	    for (IItem comp : comps) {
	        r.comps.put(comp.getItemId(), (IComponent) comp);
	    }
	    
	    return r;
    }

    /**
	 * Every work item linked to the delivered change sets must match the query
	 */
	protected void verifyAllWorkItemsMatchQuery(WorkItemsMatchQueryDeliverAdvisorData cfg, IAdvisorInfoCollector collector,
			IWorkspaceHandle sourceWs, Map<IChangeSet, List<IAuditable>> links,
			Map<UUID, IWorkItem> wiFromLinks, IQueryDescriptor query,
			Map<UUID, IWorkItemHandle> fromQuery,
			Set<UUID> wisFromOtherProjectAreas,
			SubMonitor monitor)
	throws TeamRepositoryException {
		// Linked work items neither returned by the query nor exempted as foreign, keyed by item
		// id.
		Map<UUID,IWorkItem> missingWorkItems = new HashMap<UUID, IWorkItem>();
		for (IWorkItem fromLink : wiFromLinks.values()) {
		    // The exemption applies only under ALLOWED; otherwise the foreign set is empty anyway.
		    if (cfg.otherProjectAreaPolicy == OtherProjectAreaPolicy.ALLOWED
		        && wisFromOtherProjectAreas.contains(fromLink.getItemId())) {
		        continue;
		    }
		    if (fromQuery.containsKey(fromLink.getItemId()))
		        continue;
		    missingWorkItems.put(fromLink.getItemId(), fromLink);
		}
		// When every linked work item matched, no problem is reported.
		if (missingWorkItems.isEmpty())
			return;
		StringBuilder buf = new StringBuilder();
		// Builds the id list for the plain-text description; it follows HashMap order, not the
		// sorted order of the markup.
		for (UUID missing : missingWorkItems.keySet()) {
			if (buf.length() > 0)
				buf.append(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.WORK_ITEM_ID_SEPARATOR")); //$NON-NLS-1$
			buf.append(wiFromLinks.get(missing).getId());
		}
		
		// Inverts the links so each work item maps to the change sets linked to it, deduplicated
		// by change set id.
		Map<IWorkItem,Map<UUID,IChangeSet>> csByWi = groupChangeSetsByWorkItem(links);
		// Sorts by work item id so bullets appear in a stable order.
		SortedSet<IWorkItem> sortedWis = new TreeSet<IWorkItem>(WORK_ITEM_COMPARATOR);
		sortedWis.addAll(csByWi.keySet());
		
		WorkItemAdvisorMarkupText aml = new WorkItemAdvisorMarkupText(getRepositoryItemServiceForScm().getRepositoryRoot());
		aml.appendParagraph(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SUMMARY_MISSING_MATCHES"), aml.makeWorkItemQueryLink(query)); //$NON-NLS-1$
		Element list = aml.appendList(ListType.BULLETS);
		// Work items that matched are skipped; only failing ones get a bullet.
		for (IWorkItem wi : sortedWis) {
		    if (!missingWorkItems.containsKey(wi.getItemId()))
		        continue;
		    Map<UUID, IChangeSet> map = csByWi.get(wi);
		    // Grouping by component decides whether the link can be scoped to one component.
		    GroupedChangeSets csByComp = groupChangesByComponent(map.values());
		    String csLinkText = map.size() == 1 ? Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SINGLE_CHANGE_SET") : NLS.bind(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.MULTIPLE_CHANGE_SETS"), map.size()); //$NON-NLS-1$ //$NON-NLS-2$
		    Element csLink;
		    // When all of the work item's change sets share one component, the link opens them in
		    // that component within the source workspace; otherwise a plain change set link is
		    // used.
		    if (csByComp.comps.size() == 1) {
		        IComponent comp = csByComp.comps.values().iterator().next();
		        csLink = aml.makeChangeSetLink(csLinkText, sourceWs, comp, csByComp.changes.get(comp.getItemId())); 
		    } else {
		        csLink = aml.makeChangeSetLink(csLinkText, csByWi.get(wi).values());
		    }
		    Element wiLink = aml.makeWorkItemLink(wi);
		    Element li = aml.getDocument().createElement("item"); //$NON-NLS-1$
		    UnifiedProcessDescriptionUtil.xmlBind(aml.getDocument(), li,
		            Messages.getString("WorkItemsMatchQueryDeliverAdvisor.WORK_ITEM_TO_CHANGE_SET"),  //$NON-NLS-1$
		            wiLink, csLink);
		        list.appendChild(li);
		}

		// The structured problem lists each failing work item with its change sets, in HashMap
		// order of csByWi.
		WorkItemsMatchQueryDeliverProblemObject problem = new WorkItemsMatchQueryDeliverProblemObject();
        problem.query = cfg.queryId;
        problem.matchFailures = new ArrayList<WorkItemsMatchQueryDeliverProblemObject.MatchFailure>(missingWorkItems.size());
        // Entries for matching work items are skipped, so matchFailures has one entry per missing
        // work item.
        for (Map.Entry<IWorkItem, Map<UUID, IChangeSet>> entry : csByWi.entrySet()) {
            if (!missingWorkItems.containsKey(entry.getKey().getItemId()))
                continue;
            
            WorkItemsMatchQueryDeliverProblemObject.MatchFailure failure = new WorkItemsMatchQueryDeliverProblemObject.MatchFailure();
            failure.workItem = entry.getKey();
            failure.changeSets = new ArrayList<IChangeSet>(entry.getValue().values());
            problem.matchFailures.add(failure);
        }

        // The description is a fixed lead message followed by the separated list of failing work
        // item ids built above.
        IAdvisorInfo prob = collector.createProblemInfo(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SUMMARY_FAILED_TO_MATCH"), //$NON-NLS-1$
				Messages.getString("WorkItemsMatchQueryDeliverAdvisor.1") + buf, //$NON-NLS-1$
				"com.ibm.team.scm.server.workItemsMatchQueryDeliverAdvisor.noMatch"); //$NON-NLS-1$
	    UnifiedProcessDescriptionUtil.saveIntoInfo(aml.serialize(), problem, getRepositoryItemServiceForScm().getRepositoryRoot().getItemId(), prob);
		collector.addInfo(prob);
	}

	/**
	 * Orders work items by numeric id, breaking ties by summary text; the same item always
	 * compares as equal.
	 */
	private static final Comparator<IWorkItem> WORK_ITEM_COMPARATOR = new Comparator<IWorkItem>() {
        public int compare(IWorkItem o1, IWorkItem o2) {
            // Same item id means the same work item, even for different instances, so a sorted set
            // keeps only one.
            if (o1.sameItemId(o2))
                return 0;
            // Ascending by id: for ids 12 and 7 the result is 5, so 7 sorts first.
            int cmp = o1.getId() - o2.getId();
            // Equal ids on different items fall back to plain-text summary order.
            if (cmp == 0)
                return o1.getHTMLSummary().getPlainText().compareTo(o2.getHTMLSummary().getPlainText());
            return cmp;
        }
	};
	
    /**
     * Inverts the change-set-to-work-items links into work item to change sets, keyed by change
     * set item id.
     */
    private Map<IWorkItem,Map<UUID,IChangeSet>> groupChangeSetsByWorkItem(Map<IChangeSet, List<IAuditable>> links) {
        Map<IWorkItem,Map<UUID,IChangeSet>> toReturn = new HashMap<IWorkItem,Map<UUID,IChangeSet>>();
        // Holds the first instance seen for each work item id so that every link to that work item
        // lands under one key.
        Map<UUID,IWorkItem> canonicalWis = new HashMap<UUID, IWorkItem>();
        for (Map.Entry<IChangeSet, List<IAuditable>> entry : links.entrySet()) {
            for (IAuditable aud : entry.getValue()) {
                // Linked auditables that are not work items are ignored.
                if (!(aud instanceof IWorkItem))
                    continue;
                // Replaces the current instance with the canonical one before using it as a key.
                IWorkItem wi = canonicalWis.get(aud.getItemId());
                if (wi == null) {
                    canonicalWis.put(aud.getItemId(), (IWorkItem) aud);
                    wi = (IWorkItem) aud;
                }
                // The inner map is created on the first change set seen for a work item.
                Map<UUID, IChangeSet> changes = toReturn.get(wi);
                if (changes == null) {
                    changes = new HashMap<UUID, IChangeSet>();
                    toReturn.put(wi, changes);
                }
                IChangeSet cs = entry.getKey();
                // Keying by change set id means a change set listed twice for a work item is kept
                // once.
                changes.put(cs.getItemId(), cs);
            }
        }
        return toReturn;
    }

    /**
	 * Each change set being delivered must be associated with at least one work item.
	 * A list of change sets with no linked work items is built.
	 * If there is only one change set to report, slightly different phrasing is used than
	 * if there is more than one.
	 */
	private boolean verifyAllChangeSetsHaveWorkItems(Map<IChangeSet, List<IAuditable>> links,
			Map<UUID, IWorkspaceHandle> sourceWorkspaceByCsId, Map<UUID,IWorkspaceHandle> targetWorkspaceByCsId, IAdvisorInfoCollector collector)
	throws TeamRepositoryException
	{
		// A change set whose resolved link list is empty has no work item.
		List<IChangeSet> missing = new ArrayList<IChangeSet>();
		for (Map.Entry<IChangeSet, List<IAuditable>> entry : links.entrySet()) {
		    if (entry.getValue().isEmpty()) {
		        missing.add(entry.getKey());
		    }
		}
		// Returning false tells run to carry on with the query checks.
		if (missing.isEmpty())
			return false;

		// Builds the detail document directly: a description root with an intro paragraph.
		Document doc = UnifiedProcessDescriptionUtil.createXmlDoc();
		Element root = AdvisorDetailConstants.makeDescAndAppend(doc);
		Element intro = AdvisorDetailConstants.makeParaAndAppend(doc, root);
		UUID repoId = getRepositoryItemServiceForScm().getRepositoryRoot().getItemId();
		
		IAdvisorInfo info;
		// Several missing change sets get an intro message and a bullet list; one gets a single
		// bound sentence.
		if (missing.size() != 1) {
			intro.setTextContent(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.MUST_LINK_TO_WORK_ITEMS")); //$NON-NLS-1$
			Element list = AdvisorDetailConstants.makeList(doc, ListType.BULLETS);
			root.appendChild(list);

	        for (IChangeSet cs : missing) {
	            String csText;
	            // Uses the change set comment as link text, falling back to a generic label when
	            // the comment is null or empty.
	            if (cs.getComment() != null && !"".equals(cs.getComment())) { //$NON-NLS-1$
	                csText = cs.getComment();
	            } else {
	                csText = Messages.getString("WorkItemsMatchQueryDeliverAdvisor.CHANGE_SET_LOWER_CASE"); //$NON-NLS-1$
	            }
	            // The source workspace lookup returns null for baseline change sets, which only
	            // have a target entry.
	            Element csLink = AdvisorDetailConstants.makeChangeSetLink(doc, csText,
	                    repoId, sourceWorkspaceByCsId.get(cs.getItemId()), cs.getComponent(), new IChangeSetHandle[] { cs });
	            AdvisorDetailConstants.appendToList(doc, list, csLink);
	        }
			info = collector.createProblemInfo(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SUMMARY_MISSING_LINKS"), //$NON-NLS-1$
					Messages.getString("WorkItemsMatchQueryDeliverAdvisor.DESC_MISSING_LINKS"), //$NON-NLS-1$
					"com.ibm.team.scm.server.workItemsMatchQueryDeliverAdvisor.noLink"); //$NON-NLS-1$
		} else {
			// Exactly one change set is missing here, so it is the only list element.
			IChangeSet cs = missing.get(0);
			UnifiedProcessDescriptionUtil.xmlBind(doc, intro, Messages.getString("WorkItemsMatchQueryDeliverAdvisor.CHANGE_SET_MUST_HAVE_LINK"), //$NON-NLS-1$
					AdvisorDetailConstants.makeChangeSetLink(doc, Messages.getString("WorkItemsMatchQueryDeliverAdvisor.CHANGE_SET_TEXT"), //$NON-NLS-1$
					repoId, sourceWorkspaceByCsId.get(cs.getItemId()), cs.getComponent(), new IChangeSetHandle[] { cs }));
			info = collector.createProblemInfo(Messages.getString("WorkItemsMatchQueryDeliverAdvisor.SUMMARY_MISSING_LINK"), //$NON-NLS-1$
					Messages.getString("WorkItemsMatchQueryDeliverAdvisor.DESC_MISSING_LINK"), //$NON-NLS-1$
					"com.ibm.team.scm.server.workItemsMatchQueryDeliverAdvisor.noLink"); //$NON-NLS-1$
		}
		// The document is attached to the info with no problem object.
		UnifiedProcessDescriptionUtil.saveIntoInfo(doc, null, repoId, info);
		collector.addInfo(info);
		// Returning true tells run a problem was reported and all later checks are skipped.
		return true;
	}

	/**
	 * Turns the process configuration element into the advisor's data object through the generic
	 * deserializer.
	 */
	private WorkItemsMatchQueryDeliverAdvisorData configure(IProcessConfigurationElement processConfig) throws TeamRepositoryException {
		ProcessConfigDeserializer deserializer = new ProcessConfigDeserializer();
		try {
			return (WorkItemsMatchQueryDeliverAdvisorData)deserializer.deserialize(
							new ProcessConfigurationElementFauxXmlNode(processConfig),
									WorkItemsMatchQueryDeliverAdvisorData.class);
		} catch (DeserializationException e) {
			// A configuration that cannot be deserialized becomes a repository exception, so run
			// fails instead of reporting a problem.
			throw new TeamRepositoryException(e);
		}
	}
	
	/**
	 * We must add to the expression an attribute for the work items and a list of ids
	 */
	protected Term generateExpressionForWorkItems(AdvisableOperation op, WorkItemsMatchQueryDeliverAdvisorData cfg,
	        IQueryDescriptor query,
			Map<UUID, IWorkItem> wiFromLinks, Set<UUID> wisFromOtherProjectAreas, IProgressMonitor progress)
	throws TeamRepositoryException {
		// Two units: one for the id attribute lookup and one for an optional adjustment of the
		// expression.
		SubMonitor monitor = SubMonitor.convert(progress, 2);
		IQueryableAttributeFactory factory = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);
		// The id attribute is resolved in the operation's project area.
		IQueryableAttribute idAttribute = factory.findAttribute(op.getProcessArea().getProjectArea(), IWorkItem.ID_PROPERTY, (IAuditableCommon) getService(IAuditableServer.class), monitor.newChild(1));

		// OR of one equality clause per linked work item id, limiting the query to the linked
		// items.
		Term idTerm = new Term(Term.Operator.OR);
		for (IWorkItem wi : wiFromLinks.values()) {
		    // Foreign work items exempted under ALLOWED are left out, so the query never judges
		    // them.
		    if (cfg.otherProjectAreaPolicy == OtherProjectAreaPolicy.ALLOWED
		        && wisFromOtherProjectAreas.contains(wi.getItemId())) {
		        continue;
		    }
		    idTerm.add(new AttributeExpression(idAttribute, AttributeOperation.EQUALS, wi.getId()));
		}
		Expression origExp;
		// When the query runs locally, its expression is first rewritten for this project area;
		// otherwise it is used as stored.
		if (cfg.foreignQueryPolicy == ForeignQueryPolicy.RUN_IN_THIS_PROJECT_AREA) {
		    origExp = adjustExpression(query.getExpression(), op.getProcessArea().getProjectArea(), monitor.newChild(1));
		} else {
		    origExp = query.getExpression();
		}
		// AND of the stored criteria and the id list, so a result must satisfy both.
		Term base = new Term(Term.Operator.AND);
		base.add(origExp);
		base.add(idTerm);
		
		return base;
	}
	
    /**
     * Returns the query expression passed through QueryUtils.removeRestrictions and combined in
     * one Term with a clause limiting results to the given project area.
     */
    private Expression adjustExpression(Expression queryExpression, IProjectAreaHandle projectArea, IProgressMonitor progress) throws TeamRepositoryException {
        SubMonitor monitor = SubMonitor.convert(progress, 1);
        IQueryableAttributeFactory factory = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);
        // The project area attribute is resolved for the same project area it is compared with.
        IQueryableAttribute projectAreaAttr = factory.findAttribute(projectArea, IWorkItem.PROJECT_AREA_PROPERTY, (IAuditableCommon) getService(IAuditableServer.class), monitor.newChild(1));
        // The second element compares the work item project area attribute for equality with the
        // given project area.
        return new Term(0, new Expression[] {
            QueryUtils.removeRestrictions(queryExpression),
            new AttributeExpression(projectAreaAttr, AttributeOperation.EQUALS, projectArea)
        });
    }

}
