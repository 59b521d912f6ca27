/*
 * Computes progress for iteration plans and for single work items by passing work item data to
 * script-side progress computers that run in one shared script environment. For plans, each
 * resolver's work items are streamed through a computer that fills a progress information object.
 * When extra information is requested, the members' working time already done and still left in
 * the iteration is first derived from work locations, resource assignments and absences. For work
 * items, each item is resolved with its descendants along a hierarchy link, optionally filtered to
 * one plan group, and its progress is computed over itself and those descendants. Services come
 * from the wrapped provider, and the script environment is built lazily and dropped on deactivate.
 */
package com.ibm.team.apt.internal.service.progress;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformationDetailed;
import com.ibm.team.apt.api.common.planning.IProgressItemAccessor;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.common.resource.IContributorResourceDetails;
import com.ibm.team.apt.common.resource.IResourcePlanningService;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.common.resource.ResourcePlanningUtils;
import com.ibm.team.apt.internal.common.GenericOutOfOfficeTimeSpan;
import com.ibm.team.apt.internal.common.IPlanningCommon;
import com.ibm.team.apt.internal.common.JSUtils;
import com.ibm.team.apt.internal.common.PlanItemAttributes;
import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.apt.internal.common.WorkItemEstimator;
import com.ibm.team.apt.internal.common.WorktimeScheduler;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.duration.PlanDuration;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.resource.dto.DTO_ContributorInfo;
import com.ibm.team.apt.internal.common.resource.model.WorkResourceDetails;
import com.ibm.team.apt.internal.common.util.ItemAwareMap;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.apt.internal.common.util.JSAPTUtils;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper;
import com.ibm.team.apt.internal.service.tools.DataRowIterator;
import com.ibm.team.apt.internal.service.tools.GroupIdProviderFactory;
import com.ibm.team.apt.internal.service.tools.IServiceProvider;
import com.ibm.team.apt.internal.service.tools.LinkMode;
import com.ibm.team.apt.internal.service.tools.LinkQueryDescriptor;
import com.ibm.team.apt.internal.service.tools.PlanItemInfoNode;
import com.ibm.team.apt.internal.service.tools.PlanItemInfoNodeSelector;
import com.ibm.team.apt.internal.service.tools.WorkItemDescendantsPair;
import com.ibm.team.apt.internal.service.tools.WorkItemInfo;
import com.ibm.team.apt.internal.service.tools.WorkItemResolver;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;
import com.ibm.team.rtc.common.scriptengine.environment.FeatureScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.DefaultDojoEnvironment;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Acts as a service provider itself by forwarding lookups, so helpers built from this instance can
 * reach the same services.
 */
@SuppressWarnings("nls")
public class PlanProgressService implements IServiceProvider {
	private static final String LINK_PART_DELIMITER = "/";
	private static final String TARGET = "target";
	/**
	 * Offsets count back from the end of a split view-mode attribute value. For
	 * "target/some.link.type", split on "/" gives two parts: offset 1 picks the last part as the
	 * link type, and offset 2 picks the one before it as the link mode.
	 */
	private static final int LINK_TYPE_OFFSET = 1;
	private static final int LINK_MODE_OFFSET = 2;
	/**
	 * Built on first use by getScriptEnvironment and shared by every computation until deactivate
	 * sets it back to null.
	 */
	private IScriptEnvironment fScriptEnvironment = null;
	/**
	 * Every service lookup in this class goes through this delegate, including those made by the
	 * private accessors at the end.
	 */
	private IServiceProvider fServiceProvider = null;
	
	public PlanProgressService(IServiceProvider serviceProvider) {
		fServiceProvider = serviceProvider;
	}
	
	public <T> T getService(Class<T> type) {
		return fServiceProvider.getService(type);
	}

	public IProgressInformation computeProgressForPlan(AbstractPlanResolveHelper planResolver, boolean includeAdditionalInfo) throws TeamRepositoryException {
		// Same as the three-argument form with complexity not forced.
		return computeProgressForPlan(planResolver, includeAdditionalInfo, false);
	}
	
	public IProgressInformation computeProgressForPlan(AbstractPlanResolveHelper planResolver, boolean includeAdditionalInfo, boolean forceComplexity) throws TeamRepositoryException {
		// Wraps the single resolver in a one-element list. The batch method returns one result per
		// resolver in input order, so index 0 is this plan's result.
		List<AbstractPlanResolveHelper> planResolvers = new ArrayList<AbstractPlanResolveHelper>(1);
		planResolvers.add(planResolver);
		return computeProgressForPlans(planResolvers, includeAdditionalInfo, forceComplexity).get(0);
	}
	
	public List<IProgressInformation> computeProgressForPlans(List<AbstractPlanResolveHelper> planResolvers, boolean includeAdditionalInfo) throws TeamRepositoryException {
		return computeProgressForPlans(planResolvers, includeAdditionalInfo, false);
	}
	
	public List<IProgressInformation> computeProgressForPlans(List<AbstractPlanResolveHelper> planResolvers, boolean includeAdditionalInfo, boolean forceComplexity) throws TeamRepositoryException {
		// realTimes, when present, holds one entry per resolver at the same index. A value of -1
		// is passed to the progress information when extra information was not requested.
		List<RealTimePair> realTimes = null;
		if (includeAdditionalInfo) {
			realTimes = calculateWorkTime(planResolvers);
		}
		IScriptEnvironment environment = getScriptEnvironment();
		List<IProgressInformation> result = new ArrayList<IProgressInformation>(planResolvers.size());
		for (int i=0; i<planResolvers.size(); i++){
			AbstractPlanResolveHelper planResolver = planResolvers.get(i);
			// realTime is null only when realTimes is null, and the arguments below test the same
			// condition, so it is never dereferenced while null.
			RealTimePair realTime = realTimes != null ? realTimes.get(i) : null;
			IProgressInformation progressInformation = newProgressInformation(environment, 
					realTimes != null ? realTime.fRealTimeDone : -1,  
					realTimes != null ? realTime.fRealTimeLeft : -1);
			
			// Each plan is computed with its own resolver's process area but in the one shared
			// environment.
			computeProgressForPlan(planResolver, planResolver.getProcessArea(), progressInformation, environment, forceComplexity);
			result.add(progressInformation);
		}
		return result;
	}
	
	/**
	 * Working time done and left, in the units returned by WorktimeScheduler.calculateWorkingTime.
	 * A value of -1 means the iteration lacks a start or end date.
	 */
	private static class RealTimePair {
		long fRealTimeDone;
		long fRealTimeLeft;
		
		public RealTimePair(long realTimeDone, long realTimeLeft) {
			fRealTimeDone = realTimeDone;
			fRealTimeLeft = realTimeLeft;
		}
	}
	
	/**
	 * Works in two phases so contributor details are fetched only once. First it collects the
	 * members of every dated plan's process area and the widest span covering those plans. For
	 * example, plans on days 1–14 and 10–31 give a span of days 1–31. Then it computes each plan's
	 * pair from the shared lookup.
	 */
	private List<RealTimePair> calculateWorkTime(List<AbstractPlanResolveHelper> planResolvers) throws TeamRepositoryException {
		Date superStartDate = null;
		Date superEndDate = null;
		
		// Find all contributors of the projects containing the plans
		// Find the superset timespan covering all the plans
		ItemSet<IContributorHandle> contributors = new ItemHashSet<IContributorHandle>();
		for (AbstractPlanResolveHelper planResolver : planResolvers) {
			IIteration iteration = planResolver.fetchIteration();
			Date start = iteration.getStartDate();
			Date end = iteration.getEndDate();
			// A plan missing either date adds neither dates nor members. The per-plan method then
			// returns (-1, -1) for that plan before it reads the lookup, so its members are not
			// needed.
			if (start == null || end == null) continue;

			if (superStartDate == null || superStartDate.after(start)) {
				superStartDate = start;
			}
			if (superEndDate == null || superEndDate.before(end)) {
				superEndDate = end;
			}

			IProcessArea processArea = planResolver.getProcessArea();
			for (IContributorHandle contributor : processArea.getMembers()) {
				contributors.add(contributor);
			}
		}
		
		// Resolve the contributor details
		ItemAwareMap<IContributorHandle, DTO_ContributorInfo> resolvedContributors = new ItemHashMap<IContributorHandle, DTO_ContributorInfo>();
		// The fetch is skipped when no plan had both dates or there are no members. The map then
		// stays empty.
		if (superStartDate != null && superEndDate != null && contributors.size() > 0) {
			IContributorHandle[] contributorsArray = contributors.toArray(new IContributorHandle[contributors.size()]);
			DTO_ContributorInfo[] contributorInfos = getResourcePlanningService().fetchContributorInfo2(
				contributorsArray,
				new Timestamp(superStartDate.getTime()),
				new Timestamp(superEndDate.getTime()), null, false);
			// Pairs each handle with the info at the same index, which depends on
			// fetchContributorInfo2 returning one info per handle in input order.
			for (int i=0; i<contributorsArray.length; i++){
				resolvedContributors.put(contributorsArray[i], contributorInfos[i]);
			}
		}

		// Calculate the workTime
		List<RealTimePair> result = new ArrayList<PlanProgressService.RealTimePair>();
		// Returns one pair per resolver, in input order, which is what computeProgressForPlans
		// indexes by.
		for (AbstractPlanResolveHelper planResolver : planResolvers) {
			result.add(calculateWorkTime(planResolver, resolvedContributors));
		}
		
		return result;
	}

	/**
	 * Sums each member's done and left time for one plan's iteration. Each member's work location,
	 * resource details and absences come from the lookup built by the batch method.
	 */
	private RealTimePair calculateWorkTime(AbstractPlanResolveHelper planResolver, ItemAwareMap<IContributorHandle, DTO_ContributorInfo> resolvedContributors) throws TeamRepositoryException {
		IIteration iteration = planResolver.fetchIteration();
		Date start = iteration.getStartDate();
		Date end = iteration.getEndDate();
		// Returns early before the lookup is read. Members of a dated plan were always added to
		// the lookup in the batch phase.
		if (start == null || end == null) {
			return new RealTimePair(-1, -1);
		}

		IProcessArea processArea = planResolver.getProcessArea();
		IWorkLocationDefinition processAreaDefinition = getResourcePlanningService().findWorkLocation(processArea);
		
		// Taken once so every member's time is split into done and left at the same instant.
		Date now = new Date();

		long realTimeDone = 0;
		long realTimeLeft = 0; 

		for (IContributorHandle contributor : processArea.getMembers()) {
			DTO_ContributorInfo info = resolvedContributors.get(contributor);
			// Keeps only details owned by this process area on the iteration's development line,
			// then only those overlapping the iteration.
			List<IWorkResourceDetails> relevantDetails = findWorkResourceDetails(info.getWorkDetails(), processArea, iteration.getDevelopmentLine());
			List<IWorkResourceDetails> filteredRelevantDetails = filterResourceDetails(relevantDetails, start, end);
			
			// If the filter removes any information, replace with either non-working or out-of-office, depending on whether the marker was present
			if (filteredRelevantDetails.isEmpty()) {				
				// A member who has details for this area and line, but none overlapping the
				// iteration, gets a customized detail with assignment 0. A member with no matching
				// detail at all gets an uncustomized default detail. Either way the scheduler
				// always receives at least one detail.
				if (!relevantDetails.isEmpty()) {
					// Use non-working
					WorkResourceDetails workingCopy = (WorkResourceDetails) IWorkResourceDetails.ITEM_TYPE.createItem();
					workingCopy.setOwner(processArea);
					workingCopy.setDevelopmentLine(iteration.getDevelopmentLine());
					workingCopy.setContributor(contributor);
					workingCopy.setCustomized(true);
					workingCopy.setAssignment(0);
					filteredRelevantDetails.add(workingCopy);
				} else {
					// Use out-of-office
					WorkResourceDetails workingCopy = (WorkResourceDetails) IWorkResourceDetails.ITEM_TYPE.createItem();
					workingCopy.setOwner(processArea);
					workingCopy.setDevelopmentLine(iteration.getDevelopmentLine());
					workingCopy.setContributor(contributor);
					workingCopy.setCustomized(false);
					filteredRelevantDetails.add(workingCopy);					
				}
			}
		
			// Chooses the work location in this order: the member's resource details, then a clone
			// of the process area's location, and finally the member's own location from the
			// fetched info.
			IWorkLocationDefinition definition = null;
			IContributorResourceDetails details = info.getContributorDetails();
			if (details != null) {
				definition = details.getWorkLocation(); 
			}
			
			if (definition == null && processAreaDefinition != null) {
				// Clones, so each member's scheduler gets its own copy of the process area
				// definition instead of the shared object returned for the area.
				definition = ResourcePlanningUtils.clone(processAreaDefinition);
			}
			
			// Fallback to the contributor
			if (definition == null) {
				definition = info.getWorkLocation();
			}
						
			RealTimePair realTime = calculateWorkTime(now, definition, filteredRelevantDetails, info.getAbsences(), start, end);
			realTimeDone += realTime.fRealTimeDone;
			realTimeLeft += realTime.fRealTimeLeft;
		}

		return new RealTimePair(realTimeDone, realTimeLeft);		
	}
	
	/**
	 * Builds a scheduler from the location and details and books every absence as out-of-office
	 * time. Done time is total iteration work time minus the remaining time, never below 0. For
	 * example, total 80 and remaining 30 give done 50 and left 30. Remaining 90 against total 80
	 * gives done 0 and left 90.
	 */
	private RealTimePair calculateWorkTime(Date now, IWorkLocationDefinition definition, List<IWorkResourceDetails> details, List<IContributorAbsence> absences , Date start, Date end) throws TeamRepositoryException {
		long realTimeDone = 0;
		long realTimeLeft = 0; 
		
		WorktimeScheduler scheduler = new WorktimeScheduler(definition, details.toArray(new IWorkResourceDetails[details.size()]));
		for (IContributorAbsence absence : absences) {
			scheduler.addBookedTime(new GenericOutOfOfficeTimeSpan(absence.getStartDate(), absence.getEndDate()));
		}
		long workTime = calculateWorkTime(scheduler, start, end);
		long remainingWorkTime = calculateRemainingWorkTime(now, scheduler, start, end);
		realTimeDone = Math.max(0, workTime - remainingWorkTime);
		realTimeLeft = remainingWorkTime;

		return new RealTimePair(realTimeDone, realTimeLeft);		
	}
	
	
	/**
	 * Streams the plan's work items into a computer bound to progressInformation, so each compute
	 * call adds to that object. The complexity attribute is resolved through the plan's process
	 * store and attribute definition so that complexity values can be loaded with the items.
	 */
	private void computeProgressForPlan(AbstractPlanResolveHelper planResolver, IProcessArea processArea, IProgressInformation progressInformation, IScriptEnvironment environment, boolean forceComplexity) throws TeamRepositoryException {
		IAttribute attribute = null;
		IComplexityAttribute complexityAttribute = planResolver.getComplexityAttribute();
		if (complexityAttribute != null) {
			IPlanningItemStore.IPlanningProcessStore process = planResolver.getItemStore().getProcessStore(processArea, null);
			IAttributeDefinitionDescriptor attributeDesc = getIterationPlanService().findConfigurationElement2(IAttributeDefinitionDescriptor.class, complexityAttribute.getAttributeId(), process, null);
			attribute = getWorkItemServer().findAttribute(processArea.getProjectArea(), PlanItemAttributes.getAttributeId(attributeDesc).getStringIdentifier(), null);
		}
		IProgressItemAccessor<WorkItemInfo> itemAccessor = getProgressItemAccessor(attribute, planResolver.getWorkItemResolver(), planResolver.getProjectArea(), planResolver.getItemStore());
		Scriptable computer = newProgressComputer(environment, itemAccessor, progressInformation);
		// The && binds tighter than ||. Complexity is used when it is forced, or when the plan is
		// a release plan that has a complexity attribute.
		boolean useComplexity = forceComplexity || planResolver.getPlanType().getPlanItems().isReleasePlan() && complexityAttribute != null;
		// Records the item ids handled in the first pass so the second pass does not count them
		// again.
		Set<UUID> visited = new HashSet<UUID>();
		if (useComplexity) {
			// The selector carries the attribute so rows include complexity values; it may be null
			// when complexity is only forced.
			DataRowIterator<WorkItemInfo> iter =  planResolver.createWorkItemInfoIterator(new WorkItemInfo.Selector(attribute));
			try {
				while (iter.hasNext()) {
					WorkItemInfo info = iter.next();
					compute(environment, computer, info);
					
					visited.add(info.getHandle().getItemId());
				}
			} finally {
				// Closed in finally so the row iterator is released even if a script call throws.
				iter.close();
			}
		}
		// The second pass runs when complexity is not used, or when the complexity attribute is a
		// custom one. In that case it picks up items the first pass did not return. If complexity
		// is forced with no attribute, only the first pass runs.
		if (!useComplexity || (attribute != null && !attribute.isBuiltIn())) {
			DataRowIterator<WorkItemInfo> iter =  planResolver.createWorkItemInfoIterator(new WorkItemInfo.Selector());
			try {
				while (iter.hasNext()) {
					WorkItemInfo info = iter.next();
					if (!visited.contains(info.getHandle().getItemId())) {
						compute(environment, computer, info);
					}
				}
			} finally {
				iter.close();
			}			
		}
	}
	
	/**
	 * Reads only the project area property of the item, then delegates with a one-element list.
	 * Index 0 is this item's entry because results follow input order.
	 */
	public IProgressInformationDetailed computeProgressForWorkItem(IWorkItemHandle workItemHandle, WorkItemResolver workItemResolver,
			boolean excludeThisInfo, IPlanningItemStore itemStore) throws TeamRepositoryException {
	
		// Fetch the project area
		IProjectAreaHandle projectAreaHandle = ((IWorkItem)itemStore.fetchItem(workItemHandle, new String[] { IWorkItem.PROJECT_AREA_PROPERTY }, null)).getProjectArea();

		List<IWorkItemHandle> workItemHandles = new ArrayList<IWorkItemHandle>();
		workItemHandles.add(workItemHandle);
		return computeProgressForWorkItems(workItemHandles, workItemResolver, excludeThisInfo, projectAreaHandle, itemStore).get(0);
	}
	
	/**
	 * Hook that edits the resolved item/descendant pairs in place before any progress is computed.
	 */
	private interface IDescendantFilter {
		void filter(List<WorkItemDescendantsPair> descendantPairs) throws TeamRepositoryException;
	}
	
	/**
	 * Defaults to the parent link in TARGET mode. For tree, Kanban and taskboard view modes, the
	 * first "attribute" parameter overrides both. For example, "source/x.link" splits into two
	 * parts, giving type "x.link" and mode SOURCE. A value without "/" splits into one part and
	 * keeps the defaults.
	 */
	private LinkQueryDescriptor getHierarchyLinkDescriptor(IPlanModeDescription planView) {
		String linkType = "com.ibm.team.workitem.linktype.parentworkitem";
		LinkMode linkMode = LinkMode.TARGET;
		IViewModeDescription viewmode = planView.getViewMode();
		String implementationName = viewmode != null ? viewmode.getImplementationName() : null;
		if (viewmode != null 
				&& ("com.ibm.team.apt.shared.ui.internal.structure.TreeViewMode".equals(implementationName)
				|| "com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewMode".equals(implementationName)
				|| "com.ibm.team.apt.shared.ui.internal.structure.TaskboardViewMode".equals(implementationName))) {
			IParameter[] parameters = viewmode.getParameters();
			for (IParameter param : parameters) {
				if ("attribute".equals(param.getKey())) {
					String attribute = param.getValue();
					// attribute has a value in the form SOURCE|TARGET/LINK TYPE ID
					if (attribute != null) {
						String[] linkParts = attribute.split(LINK_PART_DELIMITER);
						if (linkParts.length > LINK_TYPE_OFFSET) {
							linkType = linkParts[linkParts.length - LINK_TYPE_OFFSET];
							// Compared case-sensitively with "target"; any other text selects
							// SOURCE.
							linkMode = linkParts[linkParts.length - LINK_MODE_OFFSET].equals(TARGET) ? LinkMode.TARGET : LinkMode.SOURCE;
						}
					}
					// Only the first "attribute" parameter is considered, even when its value is
					// null.
					break;
				}
			}
		}
		return new LinkQueryDescriptor(linkType, linkMode); 
	}
	
	/**
	 * Computes progress restricted to one group of a plan view, falling back to the plan's default
	 * view when the id finds none. Descendants outside the group are dropped. The item itself is
	 * excluded from its own progress when the plan does not place it, or places it in another
	 * group, but it still gets a result.
	 */
	public List<IProgressInformationDetailed> computeProgressForWorkItemsByGroup(List<IWorkItemHandle> workItemHandles, WorkItemResolver workItemResolver,
			final AbstractPlanResolveHelper planResolveHelper, final String planViewId, final String groupElementId,
			final IPlanningItemStore itemStore) throws TeamRepositoryException {
		
		final IPlanModeDescription planViewFromId = planResolveHelper.fetchPlanView(planViewId);
		final IPlanModeDescription planView = planViewFromId != null ? planViewFromId : planResolveHelper.fetchDefaultPlanView();
		IDescendantFilter filter = new IDescendantFilter() {
			public void filter(List<WorkItemDescendantsPair> descendantPairs) throws TeamRepositoryException {
				// Gathers every item and descendant id so one plan query serves all pairs.
				UUID[] workItemsIds = workItemIdsForDescendants(descendantPairs);
				HashMap<String, PlanItemInfoNode> planInfoNodes = fetchPlanItemsNodes(planResolveHelper, planView,
						workItemsIds, itemStore);

				Iterator<WorkItemDescendantsPair> descPairIter = descendantPairs.iterator();
				while (descPairIter.hasNext()) {
					WorkItemDescendantsPair pair = descPairIter.next();
					List<WorkItemInfo> descendantItems = pair.getDescendants();
					// The filtered descendants are a new list built before the clear below, so the
					// clear cannot remove the entries being copied.
					List<WorkItemInfo> filteredDescendants = calculateFilteredDescendants(groupElementId, planInfoNodes,
							descendantItems);

					// Clear the descendants and load the ones filtered above
					pair.getDescendants().clear();
					pair.getDescendants().addAll(filteredDescendants);

					// If the work item is not placed in the configuration or
					// is part of the
					// other group, ignore its progress
					String itemUUID = ((WorkItemInfo) pair.getWorkItem()).getHandle().getItemId().getUuidValue();
					PlanItemInfoNode matchedPlanInfoNode = planInfoNodes.get(itemUUID);
					String groupId = matchedPlanInfoNode != null ? matchedPlanInfoNode.groupId() : null;
					// An item that is placed but has a null group id is kept, while a descendant
					// with a null group id is dropped by calculateFilteredDescendants.
					if (matchedPlanInfoNode == null || (groupId != null && !groupId.equals(groupElementId))) {
						pair.setExcludeItemFromProgress(true);
					}
				}
			}

			// A set removes ids shared between pairs, so each item is queried once.
			private UUID[] workItemIdsForDescendants(List<WorkItemDescendantsPair> descendants) {
				Set<UUID> workItemIds = new HashSet<UUID>();

				Iterator<WorkItemDescendantsPair> descPairIter = descendants.iterator();
				while (descPairIter.hasNext()) {
					WorkItemDescendantsPair pair = descPairIter.next();

					Iterator<WorkItemInfo> workItemInfoIter = pair.getDescendants().iterator();
					while (workItemInfoIter.hasNext()) {
						WorkItemInfo workItemInfo = workItemInfoIter.next();
						workItemIds.add(workItemInfo.getHandle().getItemId());
					}

					workItemIds.add(((WorkItemInfo) pair.getWorkItem()).getHandle().getItemId());
				}

				UUID[] workItemIdsArray = workItemIds.toArray(new UUID[workItemIds.size()]);
				return workItemIdsArray;
			}

			// Keeps a descendant only when the plan has a node for it and that node's group id
			// equals groupElementId. Missing nodes and null group ids are dropped.
			private List<WorkItemInfo> calculateFilteredDescendants(final String groupElementId,
					HashMap<String, PlanItemInfoNode> planInfoNodes, List<WorkItemInfo> descendantItems) {
				List<WorkItemInfo> filteredDescendants = new ArrayList<WorkItemInfo>();
				Iterator<WorkItemInfo> descendantItemsIter = descendantItems.iterator();
				while (descendantItemsIter.hasNext()) {
					WorkItemInfo info = descendantItemsIter.next();
					IWorkItemHandle descendantWorkItem = info.getHandle();
					UUID descendantItemId = descendantWorkItem.getItemId();

					PlanItemInfoNode matchedPlanInfoNode = planInfoNodes.get(descendantItemId.getUuidValue());
					if (matchedPlanInfoNode != null) {
						String groupId = matchedPlanInfoNode.groupId();
						if (groupId != null && groupId.equals(groupElementId)) {
							filteredDescendants.add(info);
						}
					}
				}
				return filteredDescendants;
			}
		};
		IProjectArea projectArea = planResolveHelper.getProjectArea();
		LinkQueryDescriptor hierarchyLinkDescriptor = getHierarchyLinkDescriptor(planView);
		return internalComputeProgressForWorkItems(workItemHandles, workItemResolver, false, projectArea, itemStore, hierarchyLinkDescriptor, filter);
	}

	private HashMap<String,PlanItemInfoNode> fetchPlanItemsNodes(final AbstractPlanResolveHelper resolveHelper,
			final IPlanModeDescription planView, UUID[] includedItems, final IPlanningItemStore itemStore)
		throws TeamRepositoryException
	{
		// The group id provider comes from the plan view, so each node carries the group it falls
		// in under that view.
		GroupIdProviderFactory.IGroupIdProvider groupIdProvider = GroupIdProviderFactory.getGroupIdProvider(planView);
		PlanItemInfoNodeSelector selector = new PlanItemInfoNodeSelector(groupIdProvider);
		// Limits the query to the given ids instead of the whole plan.
		selector.addIncludes(includedItems);

		DataRowIterator<PlanItemInfoNode> dataIter = resolveHelper.createWorkItemInfoIterator(selector);
		HashMap<String,PlanItemInfoNode> nodes = new HashMap<String, PlanItemInfoNode>();
		while (dataIter.hasNext()) {
			PlanItemInfoNode next = dataIter.next();
			if (next == null) {
				continue;
			}
			// Keyed by the UUID string value, which is how the filter looks nodes up. Null rows
			// are skipped.
			nodes.put(next.planItemInfo().handle.getItemId().getUuidValue(), next);
		}
		
		return nodes;		
	}
	
	/**
	 * Returns exactly one entry per input handle, in input order. A handle with no computed info
	 * gets a fresh, empty progress information object. A duplicated handle gets the same entry
	 * each time.
	 */
	private List<IProgressInformationDetailed> internalComputeProgressForWorkItems(List<IWorkItemHandle> workItemHandles,
			WorkItemResolver workItemResolver, boolean excludeThisInfo, IProjectAreaHandle projectArea, IPlanningItemStore itemStore,
			LinkQueryDescriptor hierarchyLinkDescriptor, IDescendantFilter filter) throws TeamRepositoryException {
		
		List<WorkItemInfo> batchProgressInfo = computeProgressForProjectAreaWorkItems(projectArea, workItemHandles, workItemResolver,
				excludeThisInfo, itemStore, hierarchyLinkDescriptor, filter);
		HashMap<UUID, WorkItemInfo> result = new HashMap<UUID, WorkItemInfo>();
		for (WorkItemInfo workItemInfo :  batchProgressInfo) {
			result.put(workItemInfo.getHandle().getItemId(), workItemInfo);
		}
		IScriptEnvironment environment = getScriptEnvironment();
		List<IProgressInformationDetailed> finalResult = new ArrayList<IProgressInformationDetailed>();
		
		for (IWorkItemHandle workItemHandle : workItemHandles) {
			WorkItemInfo workItemInfo = result.get(workItemHandle.getItemId());
			if (workItemInfo == null) {
				finalResult.add(newProgressInformation(environment));
			} else {
				finalResult.add(workItemInfo.getProgressInfo());
			}
		}
		return finalResult;
	}
	
	public List<IProgressInformationDetailed> computeProgressForWorkItems(List<IWorkItemHandle> workItemHandles, WorkItemResolver workItemResolver,
			boolean excludeThisInfo,
			IProjectAreaHandle projectArea, IPlanningItemStore itemStore) throws TeamRepositoryException {
		// Uses the plain parent-child link and no filter.
		return internalComputeProgressForWorkItems(workItemHandles, workItemResolver,
				excludeThisInfo, projectArea, itemStore, LinkQueryDescriptor.WORK_ITEM_PARENT, null);
	}

	
	/**
	 * Resolves each handle with its recursive children along the given link, with complexity
	 * values if the project area defines a complexity attribute. It then applies the filter and
	 * computes each item's progress over its descendants, plus the item itself unless excluded.
	 * The resulting progress is attached to each item's info.
	 */
	private List<WorkItemInfo> computeProgressForProjectAreaWorkItems(IProjectAreaHandle projectArea, List<IWorkItemHandle> workItemHandles, WorkItemResolver workItemResolver,
			boolean excludeThisInfo, IPlanningItemStore itemStore, LinkQueryDescriptor hierarchyLinkDescriptor, IDescendantFilter filter) throws TeamRepositoryException {
		IAttribute attribute = null;
		IIterationPlanService iterationPlanService = getIterationPlanService();
		IComplexityAttribute complexityAttribute = iterationPlanService.findComplexityAttribute2(projectArea, itemStore, null);
		if (complexityAttribute != null) {
			IPlanningItemStore.IPlanningProcessStore process = itemStore.getProcessStore(projectArea, null);
			IAttributeDefinitionDescriptor attributeDesc = iterationPlanService.findConfigurationElement2(IAttributeDefinitionDescriptor.class, complexityAttribute.getAttributeId(), process, null);
			attribute = getWorkItemServer().findAttribute(projectArea, PlanItemAttributes.getAttributeId(attributeDesc).getStringIdentifier(), null);
		}		
		// Resolved after the attribute lookup so descendant rows carry complexity values when an
		// attribute exists.
		List<WorkItemDescendantsPair> resolvedWorkItems = workItemResolver.resolveAllAndRecursiveChildInfosWithLinkType(
				workItemHandles, 
				attribute,
				hierarchyLinkDescriptor,
				projectArea);
		
		if (filter != null) {
			filter.filter(resolvedWorkItems);
		}
		
		IScriptEnvironment environment = getScriptEnvironment();
		
		IProgressItemAccessor<WorkItemInfo> accessor = getProgressItemAccessor(attribute, workItemResolver, projectArea, itemStore);
		List<WorkItemInfo> result = new ArrayList<WorkItemInfo>();
		for (WorkItemDescendantsPair workItem : resolvedWorkItems) {
			// Each item gets its own information and computer, so totals do not leak between
			// items.
			IProgressInformationDetailed progressInformation = newProgressInformation(environment);
			Scriptable computer = newProgressComputer(environment, accessor, progressInformation);
			// Copied so that adding the item itself does not change the pair's descendant list.
			List<WorkItemInfo> computeFor = new ArrayList<WorkItemInfo>(workItem.getDescendants());
			if (!excludeThisInfo && !workItem.getExcludeItemFromProgress()) {
				computeFor.add((WorkItemInfo) workItem.getWorkItem());
			}

			// Collect descendants ids and add it to the progress information
			for (WorkItemInfo descendant : workItem.getDescendants()) {
				progressInformation.addDescendantItemId(descendant.getHandle().getItemId().getUuidValue());
			}

			computeProgressForCollection(environment, computer, computeFor);
			((WorkItemInfo) workItem.getWorkItem()).attachProgressInfo(progressInformation);
			result.add((WorkItemInfo) workItem.getWorkItem());
		}
		return result;
		
	}
	
	/**
	 * Adapts WorkItemInfo to the accessor the script computer reads. The enumeration, closed
	 * states and top-level types are fetched once here and captured by the anonymous class.
	 */
	private IProgressItemAccessor<WorkItemInfo> getProgressItemAccessor(final IAttribute attribute, final WorkItemResolver workItemResolver, IProjectAreaHandle projectArea, IPlanningItemStore itemStore)
			throws TeamRepositoryException {
		final IEnumeration<? extends ILiteral> enumeration;

		// The enumeration is resolved only for enumeration-typed attributes; otherwise complexity
		// values are used as stored.
		if (attribute != null && AttributeTypes.isEnumerationAttributeType(attribute.getAttributeType())) {
			enumeration = getWorkItemServer().resolveEnumeration(attribute, null);
		} else {
			enumeration = null;
		}

		final Set<Identifier<IState>> closedStates = workItemResolver.fetchClosedStates(projectArea);
		
		final Set<String> topLevelTypes = workItemResolver.fetchTopLevelItemTypes(projectArea, itemStore).getWorkItemTypes();

		IProgressItemAccessor<WorkItemInfo> accessor = new IProgressItemAccessor<WorkItemInfo> () {
			// Returns the info's loaded children, so hasUnloadedChildren always reports false.
			public WorkItemInfo[] getChildren(WorkItemInfo entry) {
				return entry.getChildren().toArray(new WorkItemInfo[0]);
			}

			public PlanDuration getDuration(WorkItemInfo entry) {
				return new PlanDuration(
						entry.getOriginalEstimate(),
						entry.getCorrectedEstimate(),
						entry.getTimeSpent(),
						isResolved(entry)
				);
			}

			// Returns no precomputed progress for any entry.
			public IProgressInformation getProgressInformation(WorkItemInfo entry) {
				return null;
			}

			public boolean hasUnloadedChildren(WorkItemInfo entry) {
				return false;
			}

			// Returns 0 for a missing value. For enumerations, the value's string form is looked
			// up as a literal id, falling back to the default literal. If neither exists, the raw
			// value is passed to the estimator. For example, the value "3" with no matching
			// literal and no default reaches the estimator as "3".
			public long getComplexity(WorkItemInfo entry) {
				Object complexity = entry.getComplexity();
				if (complexity == null) {
					return 0;
				}
				
				if (enumeration != null) {
					ILiteral literal = enumeration.findEnumerationLiteral(Identifier.create(ILiteral.class, String.valueOf(complexity)));
					if (literal == null) {
						literal = enumeration.findDefaultEnumerationLiteral();
					}
					if (literal != null) {
						complexity = literal;
					}
				}
				
				return WorkItemEstimator.getInstance().getComplexity(complexity);
			}

			public boolean isAuxiliaryPlanItem(WorkItemInfo entry) {
				return entry.isAuxiliary();
			}

			// Every entry is treated as both a plan item and a primary element.
			public boolean isPlanItem(WorkItemInfo entry) {
				return true;
			}

			public boolean isPrimaryElement(WorkItemInfo entry) {
				return true;
			}

			// An item counts as resolved when its state is one of the project area's closed
			// states.
			public boolean isResolved(WorkItemInfo entry) {
				return closedStates.contains(entry.getState());
			}

			public boolean isTopLevelPlanItem(WorkItemInfo entry) {
				return topLevelTypes.contains(entry.getWorkItemType());
			}
		};
		return accessor;
	}

	/**
	 * Finds the project area from a plan record through its owning process area, or from a work
	 * item directly. Any other handle leaves it null and throws.
	 */
	public IProgressLabelProvider getProgressLabelProvider(Object handle) throws TeamRepositoryException {
		IProjectAreaHandle projectAreaHandle = null;
		if (handle instanceof IIterationPlanRecordHandle) {
			IRepositoryItemService itemService = getRepositoryItemService();
			IIterationPlanRecord plan = (IIterationPlanRecord)itemService.fetchItem((IItemHandle)handle, IRepositoryItemService.COMPLETE);
			IProcessArea processArea = (IProcessArea)itemService.fetchItem(plan.getOwner(), IRepositoryItemService.COMPLETE);
			projectAreaHandle = processArea.getProjectArea();
		}
		if(handle instanceof IWorkItemHandle) {
			IRepositoryItemService itemService = getRepositoryItemService();
			IWorkItem workItem = (IWorkItem)itemService.fetchItem((IWorkItemHandle)handle, IRepositoryItemService.COMPLETE);
			projectAreaHandle = workItem.getProjectArea();
		}
		if (projectAreaHandle == null) {
			throw new TeamRepositoryException("COULD NOT DEFERR A PROJECT AREA FROM THE PROVIDED OBJECT");
		}
		return newProgressLabelProvider(projectAreaHandle);
	}

	/**
	 * Passes complexity options to the script label provider only when the project area has a
	 * complexity attribute; otherwise the constructor receives a null argument.
	 */
	private IProgressLabelProvider newProgressLabelProvider(IProjectAreaHandle handle) throws TeamRepositoryException {
		IPlanningCommon planningCommon = getIterationPlanService();
		IScriptEnvironment environment = getScriptEnvironment();
		
		IComplexityAttribute attribute = planningCommon.findComplexityAttribute(handle, null);
		Object args = null;
		if (attribute != null) {
			IParameter[] params = new IParameter[] {
					IParameter.FACTORY.create("complexityUnit", attribute.getShortDisplayName()),
					IParameter.FACTORY.create("complexityLabel", attribute.getDisplayName()),
					IParameter.FACTORY.create("attributeId", attribute.getAttributeId()),
					IParameter.FACTORY.create("showLabels", Boolean.FALSE.toString())
			};
			
			args = JSAPTUtils.createOptions(environment, params, null);
		}
		
		return (IProgressLabelProvider)ScriptUtilities.newInstance(environment,
				IProgressLabelProvider.class,
				"com.ibm.team.apt.shared.client.internal.progress.ProgressLabelProvider2",
				new Object[] { args });
	}
	
	/**
	 * Creates the script object inside environment.execute, so a script context and scope are
	 * active during construction.
	 */
	private Scriptable newProgressComputer(final IScriptEnvironment environment, final Object... args) {
		return environment.execute(new IScriptRunnable<Scriptable, RuntimeException>() {
			public Scriptable run(Context cx, Scriptable scope) throws RuntimeException {
				return (Scriptable)ScriptUtilities.newInstance(environment, Scriptable.class, "com.ibm.team.apt.shared.client.internal.progress.NewProgressComputer", args);
			}
		});
	}
	
	/**
	 * With no extra arguments this gives the empty progress object used for unmatched handles. The
	 * plan path passes the done and left times.
	 */
	private IProgressInformationDetailed newProgressInformation(final IScriptEnvironment environment, final Object... args) {
		return environment.execute(new IScriptRunnable<IProgressInformationDetailed, RuntimeException>() {
			public IProgressInformationDetailed run(Context cx, Scriptable scope) throws RuntimeException {
				return (IProgressInformationDetailed)ScriptUtilities.newInstance(environment, IProgressInformationDetailed.class, "com.ibm.team.apt.shared.client.internal.progress.ProgressInformation", args);
			}
		});
	}
	
	/**
	 * Calls the script computer's "compute" for a single item, which adds to the progress object
	 * the computer was built with.
	 */
	private void compute(final IScriptEnvironment environment, final Scriptable computer, final WorkItemInfo info) {
		environment.execute(new IScriptRunnable<Void, RuntimeException>() {
			public Void run(Context cx, Scriptable scope) throws RuntimeException {
				JSUtils.callMethod(environment, cx, computer, "compute", new Object[] { info });
				return null;
			}
		});
	}
	
	private void computeProgressForCollection(final IScriptEnvironment environment, final Scriptable computer, final List<WorkItemInfo> workItemInfos) {
		environment.execute(new IScriptRunnable<Void, RuntimeException>() {
			public Void run(Context cx, Scriptable scope) throws RuntimeException {
				// Passes the items as an array together with a false flag to the script method.
				JSUtils.callMethod(environment, cx, computer, "computeProgressForCollection", new Object[] { workItemInfos.toArray(), false });
				return null;
			}
		});
		
	}
	
	/**
	 * Returns 0 when either date is missing or the end is before the start; otherwise it returns
	 * the scheduler's working time over the span.
	 */
	public static long calculateWorkTime(WorktimeScheduler scheduler, Date startDate, Date endDate) {
		if (startDate == null || endDate == null || endDate.before(startDate)) {
			return 0;
		}
		return scheduler.calculateWorkingTime(new Timespan(startDate, endDate));				
	}

	/**
	 * Moves the start forward to now when it is missing or in the past, so only future working
	 * time counts. For example, an iteration on days 1–10 with now on day 4 measures days 4–10.
	 * With now after day 10, the result is 0.
	 */
	public static long calculateRemainingWorkTime(Date now, WorktimeScheduler scheduler, Date startDate, Date endDate) {
		if (startDate == null || startDate.before(now)) {
			startDate = now;
		}

		if (endDate == null || endDate.before(startDate)) {
			return 0;
		}

		return scheduler.calculateWorkingTime(new Timespan(startDate, endDate));				
	}
	
	/**
	 * Select the resource details that belong to the given process area and
	 * development line.
	 * @param details the list of details to select from
	 * @param processArea the owning process area
	 * @param devLine the development line
	 * @return the matching details
	 * @throws TeamRepositoryException 
	 */
	private List<IWorkResourceDetails> findWorkResourceDetails(List<IWorkResourceDetails> details, IProcessAreaHandle processArea, IDevelopmentLineHandle devLine) throws TeamRepositoryException {
		List<IWorkResourceDetails> result = new ArrayList<IWorkResourceDetails>();
		for (IWorkResourceDetails detail : details) {
			// Both the development line and the owner must match by item id.
			if (devLine.sameItemId(detail.getDevelopmentLine()) && processArea.sameItemId(detail.getOwner())) {
				result.add(detail);
			}
		}
		return result;
	}
	
	/**
	 * Filter a list of resource details by a timespan. Any resource detail that
	 * overlaps with the timespan is included in the result.
	 * @param details the list of details to filter
	 * @param start the start date
	 * @param end the end date
	 * @return the filtered list
	 * @throws TeamRepositoryException 
	 */
	private List<IWorkResourceDetails> filterResourceDetails(List<IWorkResourceDetails> details, Date start, Date end) throws TeamRepositoryException {
		List<IWorkResourceDetails> result = new ArrayList<IWorkResourceDetails>();
		for (IWorkResourceDetails detail : details) {
			Date detailStart = detail.getStartDate();
			Date detailEnd = detail.getEndDate();
			if (detailStart == null || detailEnd == null) {
				continue;
			}
			
			// Overlap is inclusive at both ends: a detail that ends exactly at the iteration
			// start, or starts exactly at its end, is kept. Details missing either date are
			// skipped.
			boolean detailStartsBeforeEnd = detailStart.before(end) || detailStart.equals(end);
			boolean detailEndAfterStart = detailEnd.after(start) || detailEnd.equals(start);
			if (detailStartsBeforeEnd && detailEndAfterStart) {
				result.add(detail);
			}
		}
		
		return result;
	}
	
	/**
	 * Plan resolver whose service lookups go through this provider.
	 */
	protected class PlanResolveHelper extends AbstractPlanResolveHelper {

		public PlanResolveHelper(IIterationPlanRecordHandle planHandle, IPlanningItemStore store) throws TeamRepositoryException {
			super(planHandle, store);
		}
		
		@Override
		public <T> T getService(Class<T> serviceClass) {
			return PlanProgressService.this.getService(serviceClass);
		}
		
		@Override
		public IContributorHandle getAuthenticatedContributor() {
			return getAuthenticatedContributor();
		}
		
	}
	
	/**
	 * Synchronized so concurrent first calls build a single environment.
	 */
	private synchronized IScriptEnvironment getScriptEnvironment() {
		if (fScriptEnvironment == null) {
			fScriptEnvironment = new FeatureScriptEnvironment(DefaultDojoEnvironment.createFeatures());
		}
		return fScriptEnvironment;
	}
	
	/**
	 * Drops the environment; the next getScriptEnvironment call builds a new one.
	 */
	public void deactivate() {
		fScriptEnvironment = null;
	}
	
	/**
	 * Each call looks the service up again through the delegate rather than caching it.
	 */
	private IResourcePlanningService getResourcePlanningService(){
		return getService(IResourcePlanningService.class);
	}
	
	private IWorkItemServer getWorkItemServer(){
		return getService(IWorkItemServer.class);
	}
	
	private IIterationPlanService getIterationPlanService(){
		return getService(IIterationPlanService.class);
	}
	
	private IRepositoryItemService getRepositoryItemService(){
		return getService(IRepositoryItemService.class);
	}
	
}
