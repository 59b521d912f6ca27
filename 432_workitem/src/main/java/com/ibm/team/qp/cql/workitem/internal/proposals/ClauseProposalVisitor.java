/*
 * Routes a clause to the scoped or the simple clause visitor and returns that visitor's result.
 * When neither part was parsed it visits a new, childless SimpleClauseContext whose parent is the
 * clause, so simple-clause proposals are still made.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser.ClauseContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.ScopedClauseContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.SimpleClauseContext;

public class ClauseProposalVisitor extends BaseProposalsVisitor {

	public ClauseProposalVisitor(ProposalsContext context) {
		super(context);
	}

	@Override
	public Boolean visitClause(ClauseContext clauseContext) {
		if(clauseContext.scopedClause() != null) {
			return visitScopedClause(clauseContext.scopedClause());
		} else {
			SimpleClauseContext simpleClauseContext = clauseContext.simpleClause() != null ? 
					clauseContext.simpleClause() :
					new SimpleClauseContext(clauseContext, 2);
					
			return visitSimpleClause(simpleClauseContext);
		}
	}

	@Override
	public Boolean visitSimpleClause(SimpleClauseContext ctx) {
		return new SimpleClauseProposalVisitor(fContext).visit(ctx);
	}

	@Override
	public Boolean visitScopedClause(ScopedClauseContext ctx) {
		return new ScopedClauseProposalVisitor(fContext).visit(ctx);
	}
}
