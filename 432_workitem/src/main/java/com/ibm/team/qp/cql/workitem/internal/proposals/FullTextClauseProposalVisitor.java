/*
 * Proposes a full-text search entry for a clause that is a bare string or number. The value is
 * first passed to the string or number visitor. Only when that visit returns false is a
 * single-proposal full-text group built. Its message depends on the kind of value and on whether
 * the enclosing simple clause carries NOT.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser.FullTextClauseContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.NumberValueContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.SimpleClauseContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.StringValueContext;
import com.ibm.team.qp.cql.workitem.internal.web.dtos.DtosFactory;
import com.ibm.team.qp.cql.workitem.internal.web.dtos.Proposal;
import com.ibm.team.qp.cql.workitem.internal.web.dtos.ProposalGroup;
import com.ibm.team.repository.common.util.NLS;

public class FullTextClauseProposalVisitor extends BaseProposalsVisitor {

	public FullTextClauseProposalVisitor(ProposalsContext context) {
		super(context);
	}

	@Override
	public Boolean visitFullTextClause(FullTextClauseContext fullTextContext) {
		final String fullTextText = fullTextContext.getText();
		// The cast requires the full-text clause's parent to be a SimpleClauseContext.
		final boolean isNot = ((SimpleClauseContext) fullTextContext.getParent()).NOT() != null;
		String messageKey = null;
		boolean visit = false;
		
		if(fullTextContext.stringValue() != null) {
			visit = visitStringValue(fullTextContext.stringValue());
			messageKey = isNot ? "FULL_TEXT_SEARCH_NOT_SUMMARY" : "FULL_TEXT_SEARCH_SUMMARY"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// This is checked after the string value, so if both are present the number's visit result
		// and its ID message win.
		if(fullTextContext.numberValue() != null) {
			visit = visitNumberValue(fullTextContext.numberValue());
			messageKey = isNot ? "FULL_TEXT_SEARCH_NOT_ID" : "FULL_TEXT_SEARCH_ID"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if(!visit) {
			createFullTextGroup(fullTextText, messageKey);
		}
		
		return visit;
	}

	private void createFullTextGroup(final String text, String messageKey) {
		final Proposal proposal = DtosFactory.eINSTANCE.createProposal();
		// The clause's whole text is bound into the chosen message and is also the text that gets
		// inserted.
		proposal.setDisplayString(NLS.bind(Messages.getString(messageKey), text));
		proposal.setText(text);
		proposal.setSelection(fContext.createSelection());
		fContext.updateProposalText(proposal);
		
		final ProposalGroup group = DtosFactory.eINSTANCE.createProposalGroup();
		group.setTitle(Messages.getString("FULL_TEXT_GROUP_TITLE")); //$NON-NLS-1$
		group.getProposals().add(proposal);
		fContext.groups.setFullText(group);
	}

	@Override
	public Boolean visitStringValue(StringValueContext ctx) {
		return new StringValueProposalVisitor(fContext).visit(ctx);
	}

	@Override
	public Boolean visitNumberValue(NumberValueContext ctx) {
		return new NumberValueProposalVisitor(fContext).visit(ctx);
	}

}
