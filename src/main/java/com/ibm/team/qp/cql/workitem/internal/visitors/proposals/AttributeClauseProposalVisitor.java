/*
 * Picks completion proposals for an attribute clause according to how far it has been typed.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsBuilder;

public class AttributeClauseProposalVisitor extends BaseProposalsVisitor {

    public AttributeClauseProposalVisitor(ProposalsBuilder proposalsBuilder) {
        super(proposalsBuilder);
    }

    @Override
    public Boolean visitAttributeClause(CqlParser.AttributeClauseContext ctx) {

        // With values typed, proposals come from them; with only an operation, an empty
        // ValuesContext is built so value proposals still appear; with neither, attribute names
        // are proposed plus operator proposals from the enclosing clause, which must be a
        // SimpleClauseContext.
        if (ctx.values() != null) {
            return doVisitValues(ctx.values());
        } else if (ctx.operation() != null) {
            return doVisitValues(new CqlParser.ValuesContext(ctx, 5));
        } else {
            fProposalsBuilder.createAttributeProposals();
            OperatorsProposalsVisitor visitor = new OperatorsProposalsVisitor(fProposalsBuilder);
            visitor.visitSimpleClause((CqlParser.SimpleClauseContext) ctx.getParent());
            return false;
        }
    }

    private boolean doVisitValues(CqlParser.ValuesContext ctx) {
        return new ValuesProposalVisitor(fProposalsBuilder).visit(ctx);
    }
}
