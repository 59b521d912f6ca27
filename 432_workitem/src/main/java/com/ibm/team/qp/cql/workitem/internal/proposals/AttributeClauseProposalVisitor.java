/*
 * Builds completion proposals for an attribute clause, choosing by how much of the clause was
 * parsed. With values or an operation it hands off to ValuesProposalVisitor. With neither, it
 * proposes attribute names and then the operators allowed after a simple clause. Attribute
 * proposals come from the value-set service and are converted by the conversion service; each gets
 * an operation appended when its attribute has exactly one. All results go into the groups of the
 * shared ProposalsContext.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser.AttributeClauseContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.AttributeContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.SimpleClauseContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.ValuesContext;
import com.ibm.team.qp.cql.workitem.internal.web.dtos.DtosFactory;
import com.ibm.team.qp.cql.workitem.internal.web.dtos.Proposal;
import com.ibm.team.qp.cql.workitem.internal.web.dtos.ProposalGroup;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.services.internal.AttributeOperations;
import com.ibm.team.qp.cql.workitem.services.internal.query.ParserUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.List;

import org.antlr.v4.runtime.misc.ParseCancellationException;

public class AttributeClauseProposalVisitor extends BaseProposalsVisitor {
	
	/**
	 * Joins two parts with a single space; used both for the display string and for the inserted
	 * text.
	 */
	private static final String ATTRIBUTE_WITH_OPERATION_FORMAT = "%s %s";

	public AttributeClauseProposalVisitor(ProposalsContext context) {
		super(context);
	}

	@Override
	public Boolean visitAttributeClause(AttributeClauseContext attributeClauseContext) {
		if(attributeClauseContext.values() != null) {
			return visitValues(attributeClauseContext.values());
		} else if(attributeClauseContext.operation() != null) {
			// An operation is typed but no values yet, so a new ValuesContext is visited; its
			// parent is this clause and it has no children, so value proposals are still offered
			// and the base visit records no replacement point for it.
			return visitValues(new ValuesContext(attributeClauseContext, 5));
		} else {
			// Only the attribute is present, so attribute names are proposed and then operators;
			// the cast requires the clause's parent to be a SimpleClauseContext, and the result is
			// false either way.
			visitAttribute(new AttributeContext(attributeClauseContext, 8));
			new OperatorsProposalsVisitor(fContext).visitSimpleClause((SimpleClauseContext) attributeClauseContext.getParent());
			return false;
		}
	}

	@Override
	public Boolean visitAttribute(AttributeContext ctx) {
		try {
			// The ctx argument is not read; the list depends only on the filter options, project
			// area and session. An empty list leaves the attributes group unset.
			List<IQueryableAttribute> values = fContext.valueSetService.getAttributes(
						fContext.createFilterOptions(),
						fContext.projectArea,
						fContext.sessionContext);
			
			if(values.size() > 0) {
				ProposalGroup attributesGroup = DtosFactory.eINSTANCE.createProposalGroup();
				attributesGroup.setTitle(Messages.getString("ATTRIBUTES_GROUP_TITLE")); //$NON-NLS-1$
				attributesGroup.getProposals().addAll(createProposals(values));
				fContext.groups.setAttributes(attributesGroup);
			}
			
		} catch (TeamRepositoryException e) {
			// The checked repository failure is wrapped in ANTLR's unchecked cancellation
			// exception, because the visitor methods declare no checked exceptions.
			throw new ParseCancellationException(e);
		}
		
		return false;
	}

	@Override
	public Boolean visitValues(ValuesContext ctx) {
		return new ValuesProposalVisitor(fContext).visit(ctx);
	}
	
	private List<IProposal> createProposals(List<IQueryableAttribute> values) throws TeamRepositoryException {
		AttributeOperations attributeOperations = new AttributeOperations();
		// Proposals are read at the same index as values, so the conversion must return one
		// Proposal per attribute in the same order; the cast requires each to be a Proposal.
		List<IProposal> proposals = fContext.proposalsConversionService.convertAttributesToProposals(values, fContext.projectArea, fContext.sessionContext);
		for (int i = 0; i < values.size(); i ++ ) {
			Proposal proposal = (Proposal) proposals.get(i);
			proposal.setSelection(fContext.createSelection());
			
			//set display string to attribute's localize name + operation translation.
			IQueryableAttribute attribute = values.get(i);
			List<Integer> operations = attributeOperations.getOperations(attribute);
			// With zero or several operations the proposal keeps its converted text and display
			// string.
			if(operations.size() == 1) {
				//single operation: append it to the proposal
				addOperationText(proposal, operations.get(0), attributeOperations);
			}
			
			fContext.updateProposalText(proposal);
		}
		
		return proposals;
	}

	private void addOperationText(Proposal proposal, Integer tokenType, AttributeOperations attributeOperations) {
		// Despite its name, getDisplayStringKey returns localized text. Example: display "Owned
		// By" and an empty operator text give "Owned By ", which trim reduces to "Owned By". The
		// inserted text is not trimmed and uses the token name from ParserUtil.
		String displayString = OperatorsProposalsVisitor.getDisplayStringKey(tokenType, fContext);
		proposal.setDisplayString(String.format(ATTRIBUTE_WITH_OPERATION_FORMAT, 
				proposal.getDisplayString(), 
				displayString).trim());
		
		proposal.setText(String.format(ATTRIBUTE_WITH_OPERATION_FORMAT,
				proposal.getText(),
				ParserUtil.getTokenName(tokenType)));
	}
}
