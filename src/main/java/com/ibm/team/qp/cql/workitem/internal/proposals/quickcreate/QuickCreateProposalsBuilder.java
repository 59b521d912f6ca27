/*
 * Builds proposals for creating a work item from a short query: names of attributes that can be
 * set, each followed by an equals operator, and values for a chosen attribute.
 * createQuickCreateProposals fetches filtered attributes from the value set service, keeps those
 * isSupported accepts, converts them to proposals and stores them as the attributes group.
 * isSupported accepts only writable work item attributes whose handle is among the context's
 * custom attributes and that are not short-form, category or found-in attributes. One context
 * object supplies the services, project area and session for every call.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals.quickcreate;

import com.ibm.team.qp.cql.workitem.internal.proposals.ProjectScopedProposalBuilder;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class QuickCreateProposalsBuilder extends ProjectScopedProposalBuilder {
	
	/**
	 * Kept with its concrete type so the quick-create services and the custom attribute set can be
	 * reached; the superclass receives the same object.
	 */
	private QuickCreateProposalsContext fContext;

	public QuickCreateProposalsBuilder(String expr, QuickCreateProposalsContext context) {
		super(expr, context);
		fContext = context;
	}
	
	@Override
	public void updateProposalText(IProposal proposal) {
		// Attribute proposals use the flags false, false, while value proposals below use false,
		// true.
		super.updateProposalText(proposal, false, false);
	}
	
	@Override
	public IProposalGroup createValueProposalGroup(IQueryableAttribute attribute) throws TeamRepositoryException {
		IProposalGroup proposalGroup = super.createValueProposalGroup(attribute);
		if (proposalGroup != null) {
			for (IProposal proposal : proposalGroup.getProposals()) {
				updateProposalText(proposal, false, true);
			}
		}
		return proposalGroup;
	}

	public void createQuickCreateProposals() throws TeamRepositoryException {
		List<IQueryableAttribute> filteredConvertedAttributes = fContext.valueSetService.getAttributes(createFilterOptions(), fContext.projectArea, fContext.sessionContext);
		List<IQueryableAttribute> quickCreateAttributes = getQuickCreateAttributes(filteredConvertedAttributes);
		// When no attribute passes the filter, no attribute group is set at all rather than an
		// empty one.
		if (quickCreateAttributes.size() > 0) {
			ProposalGroup attributeGroup = createProposalGroup(getAttributeGroupTitleMessage());
			attributeGroup.getProposals().addAll(createQuickCreateProposals(quickCreateAttributes));
			groups.setAttributes(attributeGroup);
		}
	}

	public boolean isSupported(String displayName, String identifier) {
		IQueryableAttribute attribute = getAttribute(displayName, identifier);
		return isSupported(attribute);
	}

	private List<IProposal> createQuickCreateProposals(List<IQueryableAttribute> quickCreateAttributes) throws TeamRepositoryException {
		List<IProposal> proposals = fContext.proposalsConversionService.convertAttributesToProposals(quickCreateAttributes, fContext.projectArea, fContext.sessionContext);
		// Proposals are read by position, so this relies on the conversion returning one proposal
		// per attribute in the same order.
		for (int i = 0; i < quickCreateAttributes.size(); i ++) {
			Proposal proposal = (Proposal)proposals.get(i);
			proposal.setSelection(createSelection());
			// token 2 is the equals operator
			String operator = ParserUtil.getOperatorDisplayString(2, fContext.sessionContext.getRequest().getLocale());
			proposal.setDisplayString(proposal.getDisplayString() + " " + operator);
			proposal.setText(proposal.getText() + ParserUtil.getTokenName(2));
			updateProposalText(proposal);
		}
		return proposals;
	}
	private List<IQueryableAttribute> getQuickCreateAttributes(List<IQueryableAttribute> attributes) {
		// Copying into a LinkedList lets unsupported attributes be removed through the iterator
		// without changing the caller's list.
		List<IQueryableAttribute> quickCreateAttributes = new LinkedList<IQueryableAttribute>(attributes);
		Iterator<IQueryableAttribute> it = quickCreateAttributes.iterator();
		while (it.hasNext()) {
			IQueryableAttribute attr = it.next();
			if (!isSupported(attr)) {
				it.remove();
			}
		}
		return quickCreateAttributes;
	}
	
	public boolean isSupported(IQueryableAttribute attribute) {
		if (ParserUtil.getShortFormId(attribute.getIdentifier()) > 0) {
			// we don't support short form identifiers
			return false;
		}
		
		if (IWorkItem.CATEGORY_PROPERTY.equals(attribute.getIdentifier())) {
			// we don't support category
			return false;
		}
		
		if (IWorkItem.FOUND_IN_PROPERTY.equals(attribute.getIdentifier())) {
			// we don't support found in
			return false;
		}
		
		// This check must come before the cast below; without it a non work item attribute would
		// throw ClassCastException.
		if (!(attribute instanceof QueryableWorkItemAttribute)) {
			return false;
		}

		IAttribute attributeModel = ((QueryableWorkItemAttribute)attribute).getAttribute();
		if (attributeModel.isReadOnly()) {
			// can't modify read-only attributes
			return false;
		}
		
		// Membership is tested by item handle, so an attribute is proposed only if its handle is
		// in the context's custom attribute set.
		return fContext.customAttributes.contains(attributeModel.getItemHandle());
	}

}
