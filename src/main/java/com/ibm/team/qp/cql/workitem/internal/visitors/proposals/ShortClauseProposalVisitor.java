/*
 * Proposals for a short-form clause. A value that is present is checked by ValueProposalVisitor,
 * and when it is not complete, short-form value proposals are built from the clause's
 * shortIdentifier token type. With no value at all, every short identifier is proposed.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsBuilder;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;

public class ShortClauseProposalVisitor extends BaseProposalsVisitor {

    public ShortClauseProposalVisitor(ProposalsBuilder proposalsBuilder) {
        super(proposalsBuilder);
    }

    @Override
    public Boolean visitShortClause(CqlParser.ShortClauseContext context) {
        if (context.value() != null) {
            return visitValue(context.value());
        }
        fProposalsBuilder.createAllShortIdentifierProposals();
        // False tells the caller that proposals were produced here and the clause is not complete.
        return false;
    }

    @Override
    public Boolean visitValue(CqlParser.ValueContext ctx) {
        Boolean visited = new ValueProposalVisitor(fProposalsBuilder).visitValue(ctx);

        if (visited) {
            visited(ctx);
            return true;
        }

        // Relies on ctx's parent being a ShortClauseContext. Its shortIdentifier token type
        // supplies both the attribute id, through ParserUtil, and the short-form id.
        String attributeId = ParserUtil.getAttributeId(
                ((CqlParser.ShortClauseContext)  ctx.getParent()).shortIdentifier.getType());
        int shortFormId = ((CqlParser.ShortClauseContext)  ctx.getParent()).shortIdentifier.getType();

        fProposalsBuilder.createShortFormValueProposals(attributeId, shortFormId);

        return false;
    }

}
