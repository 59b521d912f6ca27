/*
 * Finds where completion applies within a clauses node: its single clause, a nested clauses node,
 * or an empty placeholder clause when neither was parsed.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsBuilder;

public class ClausesProposalVisitor extends BaseProposalsVisitor {

    public ClausesProposalVisitor(ProposalsBuilder proposalsBuilder) {
        super(proposalsBuilder);
    }

    @Override
    public Boolean visitClauses(CqlParser.ClausesContext ctx) {
        if (ctx.clause() != null) {
            return visitClause(ctx.clause());
        } else if (ctx.clauses() != null) {
            // Nested clauses go through the inherited visit, which updates the replacement range
            // from the next-to-last child before dispatching back into this visitor.
            return visit(ctx.clauses());
        } else {
            CqlParser.ClauseContext clause = new CqlParser.ClauseContext(ctx, 2);
            return visitClause(clause);
        }

    }

    @Override
    public Boolean visitClause(CqlParser.ClauseContext ctx) {
        boolean visited = new ClauseProposalVisitor(fProposalsBuilder).visit(ctx);
        if (visited) {
            // proposals for logical operators are offered after a clause has been added.
            OperatorsProposalsVisitor visitor = new OperatorsProposalsVisitor(fProposalsBuilder);
            // The cast requires each clause visited here to sit directly under a ClausesContext.
            visitor.visitClauses((CqlParser.ClausesContext) ctx.getParent());
        }
        return visited;
    }
}
