/*
 * Proposes operator tokens into the shared symbols group. Each visit method picks token types for
 * its node: AND/OR keys for a clause list, NOT and open-scope for a simple clause without NOT,
 * close-scope for a scoped clause, and comma for a value. These are added only when the context
 * has no replacement text. After an operation it instead proposes the operations of the attribute
 * named by the replacement text. createProposals merges new tokens into any group already stored,
 * skips duplicates and keeps the group ordered by token type.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser.ClausesContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.OperationContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.ScopedClauseContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.SimpleClauseContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.ValueContext;
import com.ibm.team.qp.cql.workitem.internal.web.dtos.DtosFactory;
import com.ibm.team.qp.cql.workitem.internal.web.dtos.Proposal;
import com.ibm.team.qp.cql.workitem.internal.web.dtos.ProposalGroup;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.services.internal.AttributeOperations;
import com.ibm.team.qp.cql.workitem.services.internal.query.ParserUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class OperatorsProposalsVisitor extends BaseProposalsVisitor {

	public OperatorsProposalsVisitor(ProposalsContext context) {
		super(context);
	}

	@Override
	public Boolean visit(ParseTree node) {
		return node.accept(this);
	}

	@Override
	public Boolean visitClauses(ClausesContext clausesContext) {
		if(fContext.replacementText == null) {
			createProposals(Arrays.asList(3, 4));
		}
		
		return false;
	}

	@Override
	public Boolean visitSimpleClause(SimpleClauseContext ctx) {
		// Once the clause already has NOT, neither NOT nor open-scope is proposed.
		if(fContext.replacementText == null && ctx.NOT() == null) {
			createProposals(Arrays.asList(5, 6));
		}
		
		return false;
	}

	@Override
	public Boolean visitScopedClause(ScopedClauseContext ctx) {
		if(fContext.replacementText == null) {
			createProposals(Arrays.asList(7));
		}
		
		return false;
	}

	@Override
	public Boolean visitValue(ValueContext ctx) {
		if(fContext.replacementText == null) {
			createProposals(Arrays.asList(1));
		}
		
		return false;
	}

	@Override
	public Boolean visitOperation(OperationContext ctx) {
		// Here the replacement text must be present. After its quotes are stripped it is looked up
		// as an attribute label. An unknown label (null) or a repository failure leaves the group
		// unchanged.
		if(fContext.replacementText != null) {
			try {
				IQueryableAttribute attribute = fContext.resolverService.resolveAttributeByLabel(
						ParserUtil.stripQuotes(fContext.replacementText), 
						fContext.projectArea,
						fContext.sessionContext);
				
				if(attribute != null) {
					AttributeOperations attributeOperations = new AttributeOperations();
					createProposals(attributeOperations.getOperations(attribute));
				}
				
			} catch (TeamRepositoryException e) {
				//didn't manage to resolve attribute - skipping proposals
			}
		}
		
		return false;
	}

	private void createProposals(List<Integer> ops) {
		// Reuses the group left by earlier calls, so several visitors in one pass add to a single
		// list.
		ProposalGroup symbols = (ProposalGroup) fContext.groups.getSymbols();
		if(symbols == null) {
			symbols = DtosFactory.eINSTANCE.createProposalGroup();
			symbols.setTitle(Messages.getString("OPERATORS_GROUP_TITLE")); //$NON-NLS-1$
		}
		
		// Works on a copy because the group's own list is cleared and refilled below.
		List<IProposal> proposals = new ArrayList<IProposal>(symbols.getProposals());
		for(int op : ops) {
			final String text = ParserUtil.getTokenName(op);
			// Example: the group already holds the proposal for token 4 and ops is [3, 4]; only 3
			// is added, and then both are sorted.
			if(!exists(proposals, text)) {
				proposals.add(createProposal(op));
			}
		}
		
		// An empty result, such as no ops and no earlier group, leaves the context's symbols group
		// unset.
		if(!proposals.isEmpty()) {
			Collections.sort(proposals, new Comparator<IProposal>() {
				public int compare(IProposal o1, IProposal o2) {
					// The order follows the token type ParserUtil derives from each trimmed text,
					// not the order of insertion.
					Integer token1 = ParserUtil.getTokenType(o1.getText().trim());
					Integer token2 = ParserUtil.getTokenType(o2.getText().trim());
					return token1.compareTo(token2);
				}});
			symbols.getProposals().clear();
			symbols.getProposals().addAll(proposals);
			fContext.groups.setSymbols(symbols);
		}
	}

	private boolean exists(List<IProposal> proposals, final String text) {
		for (IProposal proposal : proposals) {
			// Both sides are trimmed, so the same token with different surrounding spaces counts
			// as already present.
			if(proposal.getText().trim().equals(text.trim())) {
				return true;
			}
		}
		
		return false;
	}

	private IProposal createProposal(int op) {
		Proposal proposal = DtosFactory.eINSTANCE.createProposal();
		proposal.setText(ParserUtil.getTokenName(op));
		proposal.setDisplayString(getDisplayStringKey(op, fContext));
		// Uses the end selection, unlike the attribute and full-text proposals, which use
		// createSelection.
		proposal.setSelection(fContext.createEndSelection());
		fContext.updateProposalText(proposal);
		return proposal;
	}

	/**
	 * Returns the localized text itself, not a key; token types not listed give null. Type 2 uses
	 * the EQUALS operation's name in the request's locale rather than a bundle message.
	 */
	public static String getDisplayStringKey(int op, ProposalsContext context) {
		switch(op) {
		case 3: return Messages.getString("OPERATORS_AND"); //$NON-NLS-1$
		case 4: return Messages.getString("OPERATORS_OR"); //$NON-NLS-1$
		case 5: return Messages.getString("OPERATORS_NOT"); //$NON-NLS-1$
		case 6: return Messages.getString("OPERATORS_OPEN_SCOPE"); //$NON-NLS-1$
		case 7: return Messages.getString("OPERATORS_CLOSE_SCOPE"); //$NON-NLS-1$
		case 1: return Messages.getString("OPERATORS_COMMA"); //$NON-NLS-1$
		case 2:  
			LocalizationContext localizationContext = LocalizationContext.createCustomContext(context.sessionContext.getRequest().getLocale());
			return AttributeOperation.EQUALS.getDisplayName(localizationContext);
		default: return null;
		}
	}
}
