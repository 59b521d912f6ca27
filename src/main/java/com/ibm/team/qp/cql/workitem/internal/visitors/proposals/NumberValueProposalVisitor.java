/*
 * Reuses the string value proposal logic for numbers by passing it the NUMBER token's text; a
 * number node without a NUMBER token returns false before any proposal is made.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsBuilder;

public class NumberValueProposalVisitor extends StringValueProposalVisitor {

    public NumberValueProposalVisitor(ProposalsBuilder proposalsBuilder) {
        super(proposalsBuilder);
    }

    @Override
    public Boolean visitNumberValue(CqlParser.NumberValueContext ctx) {

        if(ctx.NUMBER() == null) { 
            return false;
        }
        return super.visitStringValue(ctx.NUMBER().getText());
    }
}
