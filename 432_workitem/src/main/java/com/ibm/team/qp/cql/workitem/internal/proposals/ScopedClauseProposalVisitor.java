/*
 * Handles a bracketed clause group and first marks the end of the open-scope token as the
 * replacement point. If the scope is properly closed, it marks the whole group's end and returns
 * true so that only operators follow. Otherwise it walks the inner clauses, or an empty list, and
 * offers the close-scope operator if that walk returns true.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser.ClausesContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.ScopedClauseContext;

import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ScopedClauseProposalVisitor extends BaseProposalsVisitor {

	public ScopedClauseProposalVisitor(ProposalsContext context) {
		super(context);
	}

	@Override
	public Boolean visitScopedClause(ScopedClauseContext scopedClauseContext) {
		//visited open_scope. Continue to visit clauses {, ...} ]
		visited(scopedClauseContext.OPEN_SCOPE());
		
		if(isScopeClosed(scopedClauseContext)) {
			//we already have an open and closed scopes, not propose anything else but operators.
			visited(scopedClauseContext);
			// Returning true lets ClausesProposalVisitor add its joining operators after the
			// group.
			return true;
		}
		
		if(scopedClauseContext.clauses() != null) {
			return visitClauses(scopedClauseContext.clauses());
		} else {
			return visitClauses(new ClausesContext(scopedClauseContext, 3));
		}
	}

	@Override
	public Boolean visitClauses(ClausesContext ctx) {
		Boolean visit = new ClausesProposalVisitor(fContext).visit(ctx);
		if(visit) {
			new OperatorsProposalsVisitor(fContext).visitScopedClause((ScopedClauseContext) ctx.getParent());
		}
		return visit;
	}

	private boolean isScopeClosed(ScopedClauseContext scopedClauseContext) {
		final TerminalNode terminalNode = scopedClauseContext.CLOSED_SCOPE();
		if(terminalNode == null)
			return false;
		
		// A close-scope token that is an ErrorNode is counted as not closed.
		return !(terminalNode instanceof ErrorNode);
	}
}
