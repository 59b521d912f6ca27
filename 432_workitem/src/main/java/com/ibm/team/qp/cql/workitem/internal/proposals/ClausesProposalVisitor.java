/*
 * Handles a clause list: a single clause, a nested list, or, when neither was parsed, a new
 * childless ClauseContext. When the clause visit returns true it also offers the operator tokens
 * shown under OPERATORS_AND and OPERATORS_OR.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser.ClauseContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.ClausesContext;

public class ClausesProposalVisitor extends BaseProposalsVisitor {

	public ClausesProposalVisitor(ProposalsContext context) {
		super(context);
	}

	@Override
	public Boolean visitClauses(ClausesContext clausesContext) {
		if(clausesContext.clause() != null) {
			return visitClause(clausesContext.clause());
		} else if(clausesContext.clauses() != null) {
			// Goes through visit, which records where the nested list's second-to-last child ends
			// before dispatching back to visitClauses.
			return visit(clausesContext.clauses());
		} else {
			return visitClause(new ClauseContext(clausesContext, 2));
		}
	}

	@Override
	public Boolean visitClause(ClauseContext ctx) {
		boolean visited = new ClauseProposalVisitor(fContext).visit(ctx);
		if(visited) {
			new OperatorsProposalsVisitor(fContext).visitClauses((ClausesContext) ctx.getParent());
		}
		return visited;
	}
}
