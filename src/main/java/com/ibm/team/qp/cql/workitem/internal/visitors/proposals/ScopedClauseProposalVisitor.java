/*
 * Produces proposals for a parenthesised clause. The opening scope token is always passed to
 * visited first. A properly closed scope counts as finished and returns true. Otherwise the inner
 * clauses go to ClausesProposalVisitor, and when they are complete, operator proposals follow for
 * the enclosing scoped clause.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsBuilder;

import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ScopedClauseProposalVisitor extends BaseProposalsVisitor {

    public ScopedClauseProposalVisitor(ProposalsBuilder proposalsBuilder) {
        super(proposalsBuilder);
    }

    @Override
    public Boolean visitScopedClause(CqlParser.ScopedClauseContext scopedClauseContext) {
        visited(scopedClauseContext.OPEN_SCOPE());

        // A closed scope is finished as a whole, so nothing inside it is revisited for proposals.
        if (isScopeClosed(scopedClauseContext)) {
            visited(scopedClauseContext);

            return true;
        }

        // When the scope is open, the nested clauses are where the typing happens; the parsed ones
        // are used when they exist.
        if (scopedClauseContext.clauses() != null) {
            return visitClauses(scopedClauseContext.clauses());
        }

        //if the scope clause is not closed and there is no clauses context - for example for the empty query "( "
        return visitClauses(new CqlParser.ClausesContext(scopedClauseContext,
                3));
    }

    @Override
    public Boolean visitClauses(CqlParser.ClausesContext ctx) {
        Boolean visit = new ClausesProposalVisitor(fProposalsBuilder).visit(ctx);
        // The cast requires ctx's parent to be a ScopedClauseContext. Both calls from
        // visitScopedClause meet this, including the synthetic ClausesContext, whose parent is the
        // scoped clause itself.
        if (visit) {
            new OperatorsProposalsVisitor(fProposalsBuilder)
                    .visitScopedClause((CqlParser.ScopedClauseContext) ctx.getParent());
        }
        return visit;
    }

    private boolean isScopeClosed(CqlParser.ScopedClauseContext scopedClauseContext) {
        TerminalNode terminalNode = scopedClauseContext.CLOSED_SCOPE();
        if (terminalNode == null) {
            return false;
        }
        // A closing token produced by error recovery arrives as an ErrorNode, so it does not count
        // as a real close and the inner clauses still get proposals.
        if (terminalNode instanceof ErrorNode) {
            return false;
        } else {
            return true;
        }
    }

}
