/*
 * Routes a possibly negated simple clause to the visitor for its kind: short, attribute or
 * full-text, all sharing one ProposalsBuilder. When the parser produced none of the three, short
 * and attribute proposals are both requested on empty synthetic contexts and false is returned. A
 * complete full-text clause is followed by operator proposals. An incomplete one is treated as the
 * start of an attribute clause instead.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsBuilder;

import org.antlr.v4.runtime.tree.TerminalNode;

public class SimpleClauseProposalVisitor extends BaseProposalsVisitor {

    public SimpleClauseProposalVisitor(ProposalsBuilder proposalsBuilder) {
        super(proposalsBuilder);
    }

    @Override
    public Boolean visitSimpleClause(CqlParser.SimpleClauseContext simpleClauseContext) {
        if (simpleClauseContext.NOT() != null) {
            // NOT is reported before the clause body. The kinds are then checked in order, short,
            // attribute, full-text, and the first one present decides the result.
            visitTerminal(simpleClauseContext.NOT());
        }

        if (simpleClauseContext.shortClause() != null) {
            return visitShortClause(simpleClauseContext.shortClause());
        }

        if (simpleClauseContext.attributeClause() != null) {
            return visitAttributeClause(simpleClauseContext.attributeClause());
        }

        if (simpleClauseContext.fullTextClause() != null) {
            return visitFullTextClause(simpleClauseContext.fullTextClause());
        }

        //simpleClause missing - for example " <full text> or NOT "
        visitShortClause(new CqlParser.ShortClauseContext(simpleClauseContext,
                6));
        // Both results are ignored here. The point is to gather short-identifier and attribute
        // proposals together, because the missing text could begin either kind of clause.
        visitAttributeClause(new CqlParser.AttributeClauseContext(simpleClauseContext,
                4));

        return false;
    }

    @Override
    public Boolean visitAttributeClause(CqlParser.AttributeClauseContext ctx) {
        return new AttributeClauseProposalVisitor(fProposalsBuilder).visit(ctx);
    }

    @Override
    public Boolean visitShortClause(CqlParser.ShortClauseContext ctx) {
        return new ShortClauseProposalVisitor(fProposalsBuilder).visit(ctx);
    }

    @Override
    public Boolean visitFullTextClause(CqlParser.FullTextClauseContext ctx) {
        if (new FullTextClauseProposalVisitor(fProposalsBuilder).visit(ctx)) {
            // Operator proposals are requested on a synthetic operation under a synthetic
            // attribute clause whose parent is the simple clause. The operators visitor therefore
            // sees an operation position that holds no real tokens.
            new OperatorsProposalsVisitor(fProposalsBuilder)
                    .visitOperation(
                            new CqlParser.OperationContext(
                                    new CqlParser.AttributeClauseContext(ctx.getParent(),
                                            4),
                                    9));
            // Only a complete full-text clause is passed to visited and reported as true.
            visited(ctx);
            return true;
        }
        // An unfinished full-text word may be the beginning of an attribute name, so
        // attribute-clause proposals are built from an empty attribute clause under the same
        // simple clause.
        return visitAttributeClause(
                new CqlParser.AttributeClauseContext(ctx.getParent(),
                        4));
    }

    @Override
    public Boolean visitTerminal(TerminalNode notTerminal) {
        // In this class only the NOT keyword reaches here, and it always counts as visited.
        visited(notTerminal);
        return true;
    }
}
