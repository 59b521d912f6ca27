/*
 * Offers proposals for a full-text clause from its string or number value, and falls back to a
 * full-text group built from the clause text when the value visitor returns false.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsBuilder;

public class FullTextClauseProposalVisitor extends BaseProposalsVisitor {

    public FullTextClauseProposalVisitor(ProposalsBuilder proposalsBuilder) {
        super(proposalsBuilder);
    }

    @Override
    public Boolean visitFullTextClause(CqlParser.FullTextClauseContext ctx) {
        String fullTextText;
        boolean visit = false;
        String messageKey = null;
        fullTextText = ctx.getText();
        // The parent must be a SimpleClauseContext; its NOT token selects the negated message
        // keys.
        boolean isNot = ((CqlParser.SimpleClauseContext)ctx.getParent()).NOT() != null;
        if (ctx.stringValue() != null) {
            visit = visitStringValue(ctx.stringValue());
            messageKey = isNot ? "FULL_TEXT_SEARCH_NOT_SUMMARY" : "FULL_TEXT_SEARCH_SUMMARY";
        }
        // Checked after the string branch, so if both children exist the number result and key
        // replace the string ones.
        if(ctx.numberValue() != null) {
            visit = visitNumberValue(ctx.numberValue());
            messageKey = isNot ? "FULL_TEXT_SEARCH_NOT_ID" : "FULL_TEXT_SEARCH_ID";
        }
        // With neither value present, messageKey is still null when the group is created.
        if(!visit) {
            fProposalsBuilder.createFullTextGroup(fullTextText, messageKey);
        }

        return visit;
    }

    @Override
    public Boolean visitStringValue(CqlParser.StringValueContext ctx) {
        return new StringValueProposalVisitor(fProposalsBuilder).visit(ctx);
    }

    @Override
    public Boolean visitNumberValue(CqlParser.NumberValueContext ctx) {
       return new NumberValueProposalVisitor(fProposalsBuilder).visit(ctx);
    }
}
