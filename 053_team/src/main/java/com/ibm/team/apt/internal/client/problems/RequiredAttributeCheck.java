/*
 * Reports work items whose required attributes hold only their null value. computeItemsToCheck
 * decides from a change delta whether an item needs a new check. run then walks the items, gets
 * the required property ids per process area and item type from a cache that lives for one run,
 * and resolves each id to an attribute through a second per-run map. It adds a fatal-error problem
 * for every set attribute whose value equals that attribute's null value.
 */
package com.ibm.team.apt.internal.client.problems;

import com.ibm.team.apt.internal.client.Attribute;
import com.ibm.team.apt.internal.client.IPlanAttributeDelta;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Detects undefined values in attributes that have been marked as "required" for
 * a particular category of work items.
 *
 */
public class RequiredAttributeCheck extends PlanItemCheck {

	/*
	 * Attributes whose sole change does not trigger a new check.
	 */
	static final List<Attribute> sIgnoredAttributes = new ArrayList<Attribute>();
	{
		sIgnoredAttributes.add(PlanItem.SCHEDULED_TIME);
		sIgnoredAttributes.add(PlanItem.MARKED_READ);
	}

	private static class RequiredPropertiesInfo {
		public List<String> properties;

		public RequiredPropertiesInfo(List<String> properties) {
			this.properties = properties;
		}
	}

	/**
	 * Two-level lookup, process area then work item type, so findRequiredProperties runs once per
	 * pair; a new instance is made in each run call, so nothing is kept between runs.
	 */
	private static class RequiredPropertiesCache {
		private IWorkItemClient fWorkItemClient;
		private ItemMap<IProcessAreaHandle, Map<String, RequiredPropertiesInfo>> fCache =
			new ItemHashMap<IProcessAreaHandle, Map<String,RequiredPropertiesInfo>>();

		public RequiredPropertiesCache(IWorkItemClient workItemClient) {
			fWorkItemClient = workItemClient;
		}

		/**
		 * Takes two units of work: one for finding the process area, done on every call, and one
		 * for findRequiredProperties, spent only on a miss. Example: two items of one type in one
		 * area cause two process-area lookups but one property lookup.
		 */
		public RequiredPropertiesInfo get(PlanItem planItem, IProgressMonitor monitor) throws TeamRepositoryException {
			monitor.beginTask("", 2); //$NON-NLS-1$
			IProcessAreaHandle processArea = fWorkItemClient.findProcessArea(planItem.getWorkItem(false), new SubProgressMonitor(monitor, 1));

			Map<String, RequiredPropertiesInfo> map = fCache.get(processArea);
			if (map == null) {
				map = new HashMap<String, RequiredPropertiesInfo>();
				fCache.put(processArea, map);
			}

			String workItemType = planItem.getItemType();
			RequiredPropertiesInfo result = map.get(workItemType);
			if (result == null) {
				result = new RequiredPropertiesInfo(planItem.findRequiredProperties(new SubProgressMonitor(monitor, 1)));
				map.put(workItemType, result);
			}
			monitor.done();
			return result;
		}
	}

	/**
	 * Returns nothing for an unchanged element, for one with no attribute deltas, or when the only
	 * change is to an ignored attribute. Example: changing only the scheduled time yields an empty
	 * list, while changing it and one other attribute yields the item.
	 */
	public Collection<PlanItem> computeItemsToCheck(PlanItem item, IPlanElementDelta delta) {
		if (!delta.isChanged())
			return Collections.emptyList();

		IPlanAttributeDelta[] deltas = delta.getAttributeDeltas();
		int length = deltas.length;
		if (length == 0 || (length == 1 && sIgnoredAttributes.contains(deltas[0].getAttribute())))
			return Collections.emptyList();

		return Collections.singletonList(item);
	}

	public void run(PlanProblemReport report, Collection<? extends PlanItem> planItems, IProgressMonitor monitor)
			throws TeamRepositoryException {

		if (planItems.isEmpty())
			return;

		checkCanceled(monitor);

		// Four units per item; each item spends one on the property lookup and, per required
		// property, one on the attribute lookup and one more on the null value when the attribute
		// is set.
		monitor.beginTask("", 4 * planItems.size()); //$NON-NLS-1$

		// Keyed by property id alone, so the project area of the first item to ask for a property
		// decides which attribute is stored for the rest of the run.
		Map<String, IAttribute> property2Attribute = new HashMap<String, IAttribute>();
		ITeamRepository teamRepository = report.getPlan().getTeamRepository();
		IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(teamRepository);
		IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(teamRepository);

		RequiredPropertiesCache requiredProperties = new RequiredPropertiesCache(workItemClient);

		for (PlanItem planItem : planItems) {
			checkCanceled(monitor);

			if (!planItem.isConnected())
				continue;

			PlanItemProblemReport planItemReport = report.createReport(planItem);
			monitor.setTaskName(NLS.bind(Messages.RequiredAttributeCheck_MONITOR_CHECKING_WORK_ITEM, new Object[]{String.valueOf(planItem.getId())}));

			RequiredPropertiesInfo info = requiredProperties.get(planItem, new SubProgressMonitor(monitor, 1));
			Problem.Severity problemLevel = Problem.Severity.FATAL_ERROR;

			for (int i = 0; i < info.properties.size(); i++) {
				String property = info.properties.get(i);

				IAttribute attribute = getAttribute(property2Attribute, workItemClient, planItem.getPlan().getProjectArea(), property, new SubProgressMonitor(monitor, 1));
				// An attribute that is not set on the item is never reported; only a set value
				// equal to the null value counts as undefined.
				if (planItem.isAttributeSet(attribute)) {
					Object value = planItem.getAttributeValue(attribute);
					Object nullValue = attribute.getNullValue(auditableClient, new SubProgressMonitor(monitor,1));
					if (equals(value, nullValue)) {
						Attribute planAttribute = planItem.getAttribute(property);
						String message = NLS.bind(Messages.RequiredAttributeCheck_MESSAGE, new Object[]{attribute.getDisplayName()});
						// Uses an attribute-specific problem when the plan item exposes a plan
						// attribute for this property, and a general problem otherwise; both carry
						// id 1.
						if (planAttribute != null)
							planItemReport.addProblem(new AttributeProblem(problemLevel, 1, message, planItem, planAttribute, RequiredAttributeCheck.class));
						else
							planItemReport.addProblem(new GeneralProblem(problemLevel, 1, message, planItem, RequiredAttributeCheck.class));
					}
				}
			}
		}
		monitor.done();
	}


	private void checkCanceled(IProgressMonitor monitor) {
		if (monitor != null && monitor.isCanceled())
			throw new OperationCanceledException();
	}

	/**
	 * True when both are null or when left equals right; a null on only one side gives false.
	 */
	private static final boolean equals(Object left, Object right) {
		return left == null ? right == null : right != null && left.equals(right);
	}

	/**
	 * A null answer from the client is stored too, but since a null get counts as a miss, it is
	 * asked for again on the next call.
	 */
	private static IAttribute getAttribute(Map<String, IAttribute> cache, IWorkItemClient client, IProjectAreaHandle projectArea, String property, IProgressMonitor monitor)
		throws TeamRepositoryException {
		IAttribute result = cache.get(property);
		if (result != null) return result;
		result = client.findAttribute(projectArea, property, monitor);
		cache.put(property, result);
		return result;
	}

}
