/*
 * Marks connected plan items as having a fatal-error problem when a required work item attribute
 * holds that attribute's null value, or when the summary is blank. Delta checks first collect the
 * items whose change touched more than a single ignored attribute. Element checks pass their
 * elements on unchanged, and both kinds of check then go through run; full checks do nothing. For
 * each item, run removes the item's earlier problem of this kind before checking again. Required
 * properties are cached per process area and work item type, and attributes per property, for the
 * length of one run.
 */
package com.ibm.team.apt.internal.client.planchecker;

import com.ibm.team.apt.internal.client.IPlanAttributeDelta;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IPlanElementDeltaVisitor;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.util.WorkItemAttributesHelper;
import com.ibm.team.apt.internal.common.Severity;
import com.ibm.team.apt.internal.common.plantype.IPlanCheckDescription;
import com.ibm.team.apt.internal.common.plantype.IProblemDescription;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

public class RequiredAttributeCheck extends PlanCheck {

	/**
	 * Its ID is the key that run passes to clearProblems to drop this check's previous result for
	 * an item.
	 */
	private static final IProblemDescription PROBLEM_DEFINITION = IProblemDescription.FACTORY.create(
			Problems.REQUIRED_ATTRIBUTE, "missingAttribute", Severity.FATAL_ERROR); //$NON-NLS-1$

	/**
	 * These are attributes that, 
	 * when changed in isolation, should not influence whether a work item is 
	 * marked as a Work Item with missing attributes.
	 */
	static final List<IPlanningAttributeIdentifier> sIgnoredAttributes = Arrays.asList(new IPlanningAttributeIdentifier[] {
		PlanItem.MARKED_READ,
		PlanItem.SCHEDULED_TIME
	});

	public RequiredAttributeCheck(IPlanCheckDescription checkDescriptor) {
		super(checkDescriptor);
	}

	@Override
	public void runDeltaCheck(final PlanCheckReport report, IPlanElementDelta delta, IProgressMonitor monitor) throws TeamRepositoryException {
		// Collected in a set, so an item reached through several deltas is checked only once, as
		// far as PlanItem's equals decides.
		final Set<PlanItem> itemsToCheck = new HashSet<PlanItem>();
		delta.accept(new IPlanElementDeltaVisitor() {
			
			public boolean visit(IPlanElementDelta delta) {
				PlanElement element = delta.getPlanElement();
				if (element instanceof PlanItem) {
					itemsToCheck.addAll(computeItemsToCheck((PlanItem) element, delta));
				}
				return true;
			}
		});
		
		run(report, itemsToCheck, monitor);
	}

	@Override
	public void runElementCheck(PlanCheckReport report, Collection<? extends PlanElement> elementsToCheck, IProgressMonitor monitor) throws TeamRepositoryException {
		run(report, elementsToCheck, monitor);
	}
	
	/**
	 * Left empty: this check runs only on deltas or on explicit element lists.
	 */
	@Override
	public void runFullCheck(PlanCheckReport completeReport, IProgressMonitor monitor) throws TeamRepositoryException {
	}

	
	private Collection<PlanItem> computeItemsToCheck(PlanItem item, IPlanElementDelta delta) {
		// Deltas that are not changes add no items.
		if (!delta.isChanged()) {
			return Collections.emptyList();
		}
		
		IPlanAttributeDelta[] deltas = delta.getAttributeDeltas();
		int length = deltas.length;
		// An item is checked when at least one attribute changed, unless the single change is to
		// an ignored attribute. Examples: zero deltas gives no item; one delta on MARKED_READ
		// gives no item; one delta on any other attribute checks the item; two deltas, even if one
		// is MARKED_READ, check the item.
		if (length != 0 && (length != 1 || !sIgnoredAttributes.contains(deltas[0].getAttribute()))) {
			return Collections.singletonList(item);
		}
		
		return Collections.emptyList();
	}
	
	
	

	private void run(PlanCheckReport parentReport, Collection<? extends PlanElement> planItems, IProgressMonitor monitor) throws TeamRepositoryException {
		// Returns before the monitor is touched when there is nothing to check or the check is
		// disabled.
		if (planItems.isEmpty() || !isEnabled()) {
			return;
		}
		checkCanceled(monitor);
		// The budget is four units per item; each SubProgressMonitor below takes one unit from it.
		monitor.beginTask("", planItems.size() * 4); //$NON-NLS-1$
		// Shared by every item in this run, so a property that resolves to an attribute is looked
		// up only once.
		Map<String, IAttribute> property2Attribute = new HashMap<String, IAttribute>();
		
		ITeamRepository teamRepository = parentReport.getPlan().getTeamRepository();
		IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(teamRepository);
		IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(teamRepository);
		
		RequiredPropertiesCache requiredProperties = new RequiredPropertiesCache(workItemClient);
		
		for (PlanElement planElement : planItems) {
			// Element checks may pass other kinds of plan elements; these are skipped.
			if (!(planElement instanceof PlanItem)) {
				continue;
			}
			PlanItem planItem = (PlanItem) planElement;
			
			checkCanceled(monitor);
			// Items that are not connected keep whatever report entries they already had.
			if (!planItem.isConnected()) {
				continue;
			}
			
			PlanItemPlanCheckReport planItemReport = parentReport.createReport(planItem);
			// remove existing problems for plan item, the report is re-created below, if necessary.
			planItemReport.clearProblems(Collections.singletonList(PROBLEM_DEFINITION.getId()));
			
			monitor.setTaskName(NLS.bind(Messages.RequiredAttributeCheck_MONITOR_CHECKING_WORK_ITEM, String.valueOf(planItem.getId())));
			// Items that share a process area and a type reuse one list of required properties.
			RequiredPropertiesInfo info = requiredProperties.get(planItem, new SubProgressMonitor(monitor, 1));
			
			for (int i = 0; i < info.properties.size(); i++) {
				String property = info.properties.get(i);
				IAttribute attribute = getAttribute(property2Attribute, workItemClient, planItem.getPlan().getProjectArea(), property, new SubProgressMonitor(monitor, 1));
				// Properties that the project area does not resolve to an attribute are not
				// checked.
				if (attribute == null) {
					continue;
				}
				
				// only attributes reported as set by the helper are checked
				if (!WorkItemAttributesHelper.isAttributeSet(planItem, attribute)) {
					continue;
				}
				
				Object value = WorkItemAttributesHelper.getAttributeValue(planItem, attribute);
				Object nullValue = attribute.getNullValue(auditableClient, new SubProgressMonitor(monitor, 1));
				// A null value always counts as missing, because emptySummary returns true for
				// null whatever the attribute is.
				if (equals(value, nullValue) || emptySummary(value, attribute)) {
					IPlanningAttributeIdentifier planAttribute = planItem.getPlanningAttribute(property);
					String message = NLS.bind(Messages.RequiredAttributeCheck_MESSAGE, attribute.getDisplayName());
					// When the item maps the property to a planning attribute, the problem becomes
					// an AttributeProblem, which getAttributeProblem can then find by that
					// attribute.
					if (planAttribute != null) {
						planItemReport.addProblem(new AttributeProblem(PROBLEM_DEFINITION, planItem, planAttribute, message));
					} else {
						planItemReport.addProblem(new Problem(PROBLEM_DEFINITION, planItem, message));
					}
				}
			}
		}
		
		monitor.done();
	}
	
	private void checkCanceled(IProgressMonitor monitor) {
		// Cancellation ends the run with OperationCanceledException; problems that were already
		// added stay in their reports.
		if (monitor != null && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}
	
	private static final boolean equals(Object left, Object right) {
		// A null-safe comparison: two nulls are equal, and one null against a non-null value is
		// not.
		return (left == null) ? (right == null) : (right != null && left.equals(right));
	}
	
	private static final boolean emptySummary(Object value, IAttribute attribute) {
		if (value == null) {
			return true;
		}
		if (!IWorkItem.SUMMARY_PROPERTY.equals(attribute.getIdentifier())) {
			return false;
		}
		if (!(value instanceof String)) {
			return false;
		}
		String summary = (String) value;
		// A whitespace-only summary such as "  " trims to length 0 and counts as empty; a summary
		// value that is not a String does not.
		if (summary.trim().length() == 0) {
			return true;
		}
		return false;
	}
	
	private static IAttribute getAttribute(Map<String, IAttribute> cache, IWorkItemClient client, IProjectAreaHandle projectArea, String property, IProgressMonitor monitor) throws TeamRepositoryException {
		// A cached null looks the same as a miss, so a property that findAttribute cannot resolve
		// is queried again each time it comes up.
		IAttribute result = cache.get(property);
		if (result != null) {
			return result;
		}
		result = client.findAttribute(projectArea, property, monitor);
		cache.put(property, result);
		return result;
	}
	
	
	private static class RequiredPropertiesInfo {
		/**
		 * Component-specific resource properties that are required to save the work item
		 */
		public List<String> properties;
		
		public RequiredPropertiesInfo(List<String> p) {
			properties = p;
		}
	}
	
	/**
	 * Utility class to cache required resource properties by work type.
	 * This is necessary, because any access to either of Property, IWorkItem or IWorkItemType 
	 * requires communication with the server.  
	 *
	 */
	private static class RequiredPropertiesCache {
		private IWorkItemClient fWorkItemClient;
		/**
		 * Two levels of lookup: first the work item's process area, then the work item type
		 * identifier.
		 */
		private ItemMap<IProcessAreaHandle, Map<String, RequiredPropertiesInfo>> fCache = new ItemHashMap<IProcessAreaHandle, Map<String, RequiredPropertiesInfo>>();
		
		public RequiredPropertiesCache(IWorkItemClient workItemClient) {
			fWorkItemClient = workItemClient;
		}
		
		public RequiredPropertiesInfo get(PlanItem planItem, IProgressMonitor monitor) throws TeamRepositoryException {
			monitor.beginTask("", 2); //$NON-NLS-1$
			// The process area is fetched on every call, even on a cache hit; only the list of
			// required properties is cached.
			IProcessAreaHandle processArea = fWorkItemClient.findProcessArea(planItem.getWorkItem(false), new SubProgressMonitor(monitor, 1));
			Map<String, RequiredPropertiesInfo> map = fCache.get(processArea);
			if (map == null) {
				map = new HashMap<String, RequiredPropertiesInfo>();
				fCache.put(processArea, map);
			}
			
			String workItemType = planItem.getItemType().getIdentifier();
			RequiredPropertiesInfo result = map.get(workItemType);
			if (result == null) {
				// Computed once for each area and type, using the second unit of this monitor.
				result = new RequiredPropertiesInfo(WorkItemAttributesHelper.findRequiredProperties(planItem, new SubProgressMonitor(monitor, 1)));
				map.put(workItemType, result);
			}
			monitor.done();
			return result;
	}
	}
	
}
