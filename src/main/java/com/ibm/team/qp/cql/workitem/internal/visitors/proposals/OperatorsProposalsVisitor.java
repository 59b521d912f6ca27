/*
 * Adds operator proposals suited to the kind of node it is handed and returns false from every
 * handler; each handler passes its own fixed arguments to ProposalsBuilder.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsBuilder;

import org.antlr.v4.runtime.tree.ParseTree;

public class OperatorsProposalsVisitor extends BaseProposalsVisitor {

    public OperatorsProposalsVisitor(ProposalsBuilder proposalsBuilder) {
        super(proposalsBuilder);
    }

    @Override
    public Boolean visit(ParseTree tree) {
        // Dispatches straight to the node, so unlike the base visit the replacement range is not
        // first updated from the next-to-last child.
        return tree.accept(this);
    }

    @Override
    public Boolean visitClauses(CqlParser.ClausesContext ctx) {
        fProposalsBuilder.createOperationProposals(3, 4);
        return false;
    }

    @Override
    public Boolean visitSimpleClause(CqlParser.SimpleClauseContext ctx) {
        // Nothing is proposed once the simple clause already carries a NOT.
        if(ctx.NOT() == null) {
            fProposalsBuilder.createOperationProposals(5, 6);
        }
        return false;
    }
    
    @Override
    public Boolean visitScopedClause(CqlParser.ScopedClauseContext ctx) {
        fProposalsBuilder.createOperationProposals(7);
        return false;
    }

    @Override
    public Boolean visitValue(CqlParser.ValueContext ctx) {
        fProposalsBuilder.createOperationProposals(1);
        return false;
    }

    @Override
    public Boolean visitOperation(CqlParser.OperationContext ctx) {
        // For an operation node the proposals come from the remaining replacement text instead of
        // fixed arguments.
        fProposalsBuilder.createOperationProposalsForRemaingReplacementText();
        return false;
    }

}
