package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

import java.util.Collection;
import java.util.Map;

/**
 * A model object containing row specific context for approval attributes,
 * and all data necessary to display an approval attribute.
 */
public class ApprovalsAttributeDomainObject {

	private IQueryableAttribute fAttribute;
	private Collection<IApproval> fApprovals;
	private Map<IApprovalDescriptor, Collection<IApproval>> fDescriptorHierarchy;
	private IWorkItem fWorkItem;
	
	/**
	 * 
	 * @param model
	 *            the object represented by this model object (result from
	 *            {@link IResultModel})
	 * @param attribute
	 *            the attribute this model object represents
	 * @param workItem the work item this approval attribute belongs to
	 */
	public ApprovalsAttributeDomainObject(Object model, IQueryableAttribute attribute, IWorkItem workItem) {
		fAttribute = attribute;
		fWorkItem = workItem;
		// Only a Collection model is kept. Any other model leaves fApprovals null, so getApprovals
		// can return null.
		if (model instanceof Collection) {
			fApprovals = (Collection<IApproval>) model;
		}
		// Grouped from all of the work item's approvals, not from the model. workItem must not be
		// null here.
		fDescriptorHierarchy = WorkItemApprovals.groupByApprovalDescriptors(fWorkItem.getApprovals());
	}

	/**
	 * @return The attribute that this object models.
	 */
	public IQueryableAttribute getAttribute() {
		return fAttribute;
	}
	
	/**
	 * @return The collection of all the approvals  this
	 *  object models
	 */
	public Collection<IApproval> getApprovals() {
		return fApprovals;
	}
	
	/**
	 * Returns the work item's approvals grouped by descriptor. The grouping is computed once, at
	 * construction.
	 */
	public Map<IApprovalDescriptor, Collection<IApproval>> getDescriptorHierarchy() {
		return fDescriptorHierarchy;
	}

	/**
	 * @return the workItem
	 */
	public IWorkItem getWorkItem() {
		return fWorkItem;
	}
}
