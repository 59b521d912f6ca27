/*
 * Offers proposals for a number value by passing its NUMBER token text to the string visitor's
 * text-based method; a missing token yields false.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser.NumberValueContext;

public class NumberValueProposalVisitor extends StringValueProposalVisitor {

	public NumberValueProposalVisitor(ProposalsContext context) {
		super(context);
	}

	@Override
	public Boolean visitNumberValue(NumberValueContext ctx) {
		if(ctx.NUMBER() == null) {
			return false;
		}
		
		return super.visitStringValue(ctx.NUMBER().getText());
	}

}
