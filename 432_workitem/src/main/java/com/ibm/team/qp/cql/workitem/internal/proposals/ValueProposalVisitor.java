/*
 * Routes a value to the string or number visitor and passes on its verdict on whether the value is
 * complete.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;

/**
 * Populates value completion proposals
 */
public class ValueProposalVisitor extends BaseProposalsVisitor {
    public ValueProposalVisitor(ProposalsContext context) {
        super(context);
    }

    @Override
    public Boolean visitValue(CqlParser.ValueContext ctx) {
        // Stays FALSE when the value holds neither a string nor a number, as with an empty
        // placeholder value.
        Boolean isValueCompleted = Boolean.FALSE;
        if (ctx.stringValue() != null) {
            isValueCompleted = visitStringValue(ctx.stringValue());
        } else if (ctx.numberValue() != null) {
            isValueCompleted = visitNumberValue(ctx.numberValue());
        }
        return isValueCompleted;
    }

    @Override
    public Boolean visitStringValue(CqlParser.StringValueContext ctx) {
        return new StringValueProposalVisitor(fContext).visit(ctx);
    }

    @Override
    public Boolean visitNumberValue(CqlParser.NumberValueContext ctx) {
        return new NumberValueProposalVisitor(fContext).visit(ctx);
    }
}
