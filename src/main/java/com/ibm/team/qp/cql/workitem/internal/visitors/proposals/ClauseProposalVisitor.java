/*
 * Routes a clause to the proposal visitor for its kind, each created fresh around the shared
 * ProposalsBuilder.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsBuilder;

/**
 * Visitor responsible of redirecting the visitor to the appropriate visitor depending on the type of clause this instance
 * is visiting
 * 
 */
public class ClauseProposalVisitor extends BaseProposalsVisitor {

    public ClauseProposalVisitor(ProposalsBuilder proposalsBuilder) {
        super(proposalsBuilder);
    }

    @Override
    public Boolean visitClause(CqlParser.ClauseContext ctx) {
        // A scoped clause takes precedence; otherwise the parsed simple clause is used, or, when
        // the parser produced none, an empty SimpleClauseContext whose parent is this clause, so
        // proposals can still be made at the start of a clause.
        if (ctx.scopedClause() != null) {
            return visitScopedClause(ctx.scopedClause());
        } else {
            CqlParser.SimpleClauseContext simpleClauseContext;
            if (ctx.simpleClause() != null) {
                simpleClauseContext = ctx.simpleClause();
            } else {
                simpleClauseContext = new CqlParser.SimpleClauseContext(ctx, 2);
            }
            return visitSimpleClause(simpleClauseContext);
        }
    }

    @Override
    public Boolean visitSimpleClause(CqlParser.SimpleClauseContext ctx) {
        return new SimpleClauseProposalVisitor(fProposalsBuilder).visit(ctx);
    }

    @Override
    public Boolean visitScopedClause(CqlParser.ScopedClauseContext ctx) {
        return new ScopedClauseProposalVisitor(fProposalsBuilder).visit(ctx);
    }
}
