/*
 * Maps a visited parse node to the character index of its last token, so a caller can tell where a
 * parsed component ends in the query text. Each grammar rule answers its context's stop token's
 * stop index, and terminals and error nodes answer their own token's stop index. The generic visit
 * and visitChildren entry points answer null, so a result comes from calling accept on a node, as
 * BaseProposalsVisitor.visited does when it updates the replacement range.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.common;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.internal.generated.CqlVisitor;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.RuleNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Visitor to compute the end index of parsed components: each rule context and each terminal answers the stop index
 * of its last token.
 */
public class EndIndexVisitor implements CqlVisitor<Integer> {

    @Override
    public Integer visit(@NotNull ParseTree tree) {
        return null;
    }

    @Override
    public Integer visitChildren(@NotNull RuleNode node) {
        // Also null, so this visitor never walks children itself.
        return null;
    }

    @Override
    public Integer visitErrorNode(@NotNull ErrorNode node) {
        // An error node still carries a token with an offset, so incomplete input yields an end
        // index too.
        return node.getSymbol().getStopIndex();
    }

    @Override
    public Integer visitTerminal(@NotNull TerminalNode node) {
        return node.getSymbol().getStopIndex();
    }

    @Override
    public Integer visitFullTextClause(CqlParser.FullTextClauseContext ctx) {
        // The stop index is inclusive: for the input a = b the last token is b, so the result is
        // 4, not 5.
        return ctx.stop.getStopIndex();
    }

    @Override
    public Integer visitQuery(CqlParser.QueryContext ctx) {
        return ctx.stop.getStopIndex();
    }

    @Override
    public Integer visitAttribute(CqlParser.AttributeContext ctx) {
        return ctx.stop.getStopIndex();
    }

    @Override
    public Integer visitIdentifier(CqlParser.IdentifierContext ctx) {
        return ctx.stop.getStopIndex();
    }

    @Override
    public Integer visitStringValue(CqlParser.StringValueContext ctx) {
        return ctx.stop.getStopIndex();
    }

    @Override
    public Integer visitSimpleClause(CqlParser.SimpleClauseContext ctx) {
        return ctx.stop.getStopIndex();
    }

    @Override
    public Integer visitClauses(CqlParser.ClausesContext ctx) {
        return ctx.stop.getStopIndex();
    }

    @Override
    public Integer visitScopedClause(CqlParser.ScopedClauseContext ctx) {
        return ctx.stop.getStopIndex();
    }

    @Override
    public Integer visitAttributeClause(CqlParser.AttributeClauseContext ctx) {
        return ctx.stop.getStopIndex();
    }

    @Override
    public Integer visitOperation(CqlParser.OperationContext ctx) {
        return ctx.stop.getStopIndex();
    }

    @Override
    public Integer visitValues(CqlParser.ValuesContext ctx) {
        return ctx.stop.getStopIndex();
    }

    @Override
    public Integer visitNumberValue(CqlParser.NumberValueContext ctx) {
        return ctx.stop.getStopIndex();
    }

    @Override
    public Integer visitValue(CqlParser.ValueContext ctx) {
        return ctx.stop.getStopIndex();
    }

    @Override
    public Integer visitClause(CqlParser.ClauseContext ctx) {
        return ctx.stop.getStopIndex();
    }

    @Override
    public Integer visitShortClause(CqlParser.ShortClauseContext ctx) {
        return ctx.stop.getStopIndex();
    }

}
