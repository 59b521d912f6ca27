/*
 * Presents a list of approval types as resource-set rows, each giving the type's identifier and
 * display name, with an optional filter on one identifier.
 */
package com.ibm.team.reports.workitem.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.workitem.common.model.IApprovalType;

import java.util.Iterator;
import java.util.List;

public class ApprovalTypeResourceSet extends AbstractRepositoryResourceSet<IWorkItemsResource> {

	/**
	 * Taken from the list at construction, so the set allows one pass only, and a finished set
	 * never yields rows again.
	 */
	private final Iterator<IApprovalType> iterator;
	
	private final String approvalTypeId;

	private IApprovalType approvalType = null;

	public ApprovalTypeResourceSet(IWorkItemsResource resource, List<IApprovalType> approvalTypes) {
		// Without an id, every type in the list is returned.
		this(resource, approvalTypes, null);
	}
	
	public ApprovalTypeResourceSet(IWorkItemsResource resource, List<IApprovalType> approvalTypes,
			String approvalTypeId) {
		super(resource);
		this.iterator = approvalTypes.iterator();
		this.approvalTypeId = approvalTypeId;
	}

	@Override
	public Object getFieldValue(IFieldDefinition field) {
		if (field.getSimpleName().equals("typeId")) {
			// Valid only once next() has returned true, since approvalType starts out null.
			return this.approvalType.getIdentifier();
		}
		if (field.getSimpleName().equals("typeName")) {
			return this.approvalType.getDisplayName();
		}
		return null;
	}

	@Override
	public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, IFilter filter,
			List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
		return null;
	}

	@Override
	public boolean next() throws ResourceErrorMessageException {
		while (iterator.hasNext()) {
			this.approvalType = iterator.next();
			// The loop keeps advancing past types whose identifier differs. If none match, the
			// list is used up and false is returned; for example, id "x" over types y and z gives
			// no rows.
			if (approvalTypeId == null || approvalTypeId.equals(this.approvalType.getIdentifier())) {
				return true;
			}
		}
		return false;
	}

}
