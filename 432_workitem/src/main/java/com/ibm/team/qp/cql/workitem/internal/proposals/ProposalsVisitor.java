/*
 * Entry point that hands a query's clause list to ClausesProposalVisitor. visit(QueryContext)
 * overloads visit rather than overriding it, so a QueryContext held as a ParseTree goes to the
 * base visit instead.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser.ClausesContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.QueryContext;

public class ProposalsVisitor extends BaseProposalsVisitor {

	public ProposalsVisitor(ProposalsContext context) {
		super(context);
	}

	public Boolean visit(QueryContext ctx) {
		return visitClauses(ctx.clauses());
	}

	@Override
	public Boolean visitClauses(ClausesContext ctx) {
		return new ClausesProposalVisitor(fContext).visit(ctx);
	}
}
