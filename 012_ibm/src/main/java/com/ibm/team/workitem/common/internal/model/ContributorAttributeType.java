/*
 * Supplies the value set and null value for attributes whose values are contributors, comparable
 * only with equals and not-equals, and passes the single extra string "currentUser" to the parent
 * type. The null value is a real contributor item resolved from a fixed item id, not Java null.
 * The value set puts that null contributor first, then the resolved members of the work item's
 * process area, or of the attribute's project area when there is no work item. The count of
 * members can be capped.
 */
package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IValueSetProvider2;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ContributorAttributeType extends SetAttributeType {

	/**
	 * Sentinel for the maxContributors argument of doGetValueSet meaning no cap; callers otherwise
	 * pass a non-negative cap.
	 */
	public static final int UNLIMITED_CONTRIBUTORS = -1;

	public ContributorAttributeType(String identifier) {
		
		super(identifier, IContributorHandle.class,
				ItemProfile.CONTRIBUTOR_DEFAULT, new AttributeOperation[] {
						AttributeOperation.EQUALS,
						AttributeOperation.NOT_EQUALS },
				new String[] { "currentUser" });
	}

	@Override
	public Object getNullValue(IAuditableCommon common, IProgressMonitor monitor) throws TeamRepositoryException  {
		return doGetNullValue(common, monitor);
	}

	/**
	 * Builds a handle for the fixed null-contributor id and resolves it with the default
	 * contributor profile, so each call does a repository lookup.
	 */
	private static Object doGetNullValue(IAuditableCommon common, IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditableHandle nullVal = common.createAuditableHandle(
				IContributor.ITEM_TYPE, DefaultModel.NULL_CONTRIBUTOR_ITEM_ID, null);
		return common.resolveAuditable(nullVal, ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
	}

	@Override
	public Object[] getValueSet(IAuditableCommon common, IWorkItem workItem,
			IAttribute attribute, IProgressMonitor monitor) throws TeamRepositoryException 
	{
		return doGetValueSet(common, workItem, attribute, monitor, UNLIMITED_CONTRIBUTORS);
	}

	public static Object[] doGetValueSet(IAuditableCommon common, IWorkItem workItem,
			IAttribute attribute, IProgressMonitor monitor, int maxContributors) throws TeamRepositoryException {
		IAuditableHandle projectArea = null;

		// Without a work item the attribute's project area is used; if both are null, projectArea
		// stays null and an empty array is returned, without even the null contributor.
		if (workItem == null) {
			if (attribute != null)
				projectArea = attribute.getProjectArea();
		} else {
			// With a work item, its own process area wins even when an attribute is also given.
			IWorkItemCommon workItemCommon = (IWorkItemCommon) common
					.getPeer(IWorkItemCommon.class);
			projectArea = workItemCommon.findProcessArea(workItem, monitor);
		}

		if (projectArea == null) {
			return new Object[0];
		}

		
		IProcessArea pa = (IProcessArea) common.resolveAuditable(projectArea,
				ItemProfile.PROCESS_AREA_DEFAULT, monitor);
		IContributorHandle[] members = pa.getMembers();		
		
		List<? extends IAuditable> contributors = common.resolveAuditablesPermissionAware(Arrays.asList(members), ItemProfile.CONTRIBUTOR_DEFAULT, monitor);

		// The cap is taken from the resolved list's size, not from members.length, so
		// contributors.get never runs past the list; e.g. 25 resolved and a cap of 10 gives 10, an
		// array of 11 with the null contributor at index 0, while the unlimited sentinel gives 26.
		int contributorLimit = (maxContributors == UNLIMITED_CONTRIBUTORS) ? contributors.size() : Math.min(contributors.size(), maxContributors);
		Object[] valueSet = new Object[contributorLimit + 1];
		valueSet[0] = doGetNullValue(common, monitor);
		for (int i = 1; i < valueSet.length; ++i) {
			valueSet[i] = contributors.get(i - 1);
		}
		
		return valueSet;
	}

	@Override
	public List<Object> getValueSet(IValueSetProvider2.ValueSetProviderInput valueSetProviderInput, IProgressMonitor monitor)
            throws TeamRepositoryException {
		// Forwards the input's parts, including its archived-values flag, to the overload that
		// takes that flag; a null array becomes an empty list, otherwise a fixed-size list view of
		// the array.
		Object[] result = getValueSet(valueSetProviderInput.getAuditableCommon(), valueSetProviderInput.getWorkItem(), valueSetProviderInput.getAttribute(),
                valueSetProviderInput.includeArchivedValues(), monitor);

		return result != null ? Arrays.asList(result) : Collections.emptyList();
	}
}
