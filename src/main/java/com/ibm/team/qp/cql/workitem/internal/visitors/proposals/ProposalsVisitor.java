/*
 * Entry point for building completion proposals from a parsed query: the query's clauses are
 * handed to a fresh ClausesProposalVisitor that shares this visitor's ProposalsBuilder.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsBuilder;

public class ProposalsVisitor extends BaseProposalsVisitor {

    public ProposalsVisitor(ProposalsBuilder proposalsBuilder) {
        super(proposalsBuilder);
    }

    public Boolean visit(CqlParser.QueryContext ctx) {
        return visitClauses(ctx.clauses());
    }

    @Override
    public Boolean visitClauses(CqlParser.ClausesContext ctx) {
        // A new visitor per call keeps clause-level state apart, while the shared builder collects
        // every proposal.
        return new ClausesProposalVisitor(fProposalsBuilder).visit(ctx);
    }
}
