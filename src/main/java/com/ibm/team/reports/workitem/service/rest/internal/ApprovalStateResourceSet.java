/*
 * Walks a given list of approval states as rows, optionally keeping only the states whose
 * identifier matches a fixed id. Each row exposes the state's identifier and display name.
 */
package com.ibm.team.reports.workitem.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.workitem.common.model.IApprovalState;

import java.util.Iterator;
import java.util.List;

public class ApprovalStateResourceSet extends AbstractRepositoryResourceSet<IWorkItemsResource> {

	/**
	 * Created once in the constructor, so the set can be walked only a single time. After next()
	 * returns false, it keeps returning false.
	 */
	private final Iterator<IApprovalState> iterator;
	
	private final String approvalStateId;

	private IApprovalState approvalState = null;

	public ApprovalStateResourceSet(IWorkItemsResource resource, List<IApprovalState> approvalStates) {
		// A null id means no filtering, so every state in the list becomes a row.
		this(resource, approvalStates, null);
	}
	
	public ApprovalStateResourceSet(IWorkItemsResource resource, List<IApprovalState> approvalStates, String approvalStateId) {
		super(resource);
		this.iterator = approvalStates.iterator();
		this.approvalStateId = approvalStateId;
	}

	@Override
	public Object getFieldValue(IFieldDefinition field) {
		if (field.getSimpleName().equals("stateId")) {
			// Reads the state chosen by the last next() that returned true.
			return this.approvalState.getIdentifier();
		}
		if (field.getSimpleName().equals("stateName")) {
			return this.approvalState.getDisplayName();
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
			this.approvalState = iterator.next();
			// Non-matching states are skipped. With id "a" and states a, b, a, next() returns true
			// twice, landing on the first and third entries, and then returns false.
			if (approvalStateId == null || approvalStateId.equals(this.approvalState.getIdentifier())) {
				return true;
			}
		}
		return false;
	}

}
