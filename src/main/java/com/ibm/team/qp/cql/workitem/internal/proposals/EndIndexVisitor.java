/*
 * Maps a parse-tree node to the index of the last input character it covers. Terminals and error
 * nodes use their own token's stop index, and each rule context uses the stop index of its last
 * token. Only the typed methods, reached through a node's accept, give a value; visit and
 * visitChildren return null. BaseProposalsVisitor.visited passes the result to the context as the
 * replacement point.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser.AttributeClauseContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.AttributeContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.ClauseContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.ClausesContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.FullTextClauseContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.IdentifierContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.NumberValueContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.OperationContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.QueryContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.ScopedClauseContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.ShortClauseContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.SimpleClauseContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.StringValueContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.ValueContext;
import com.ibm.team.qp.cql.internal.generated.CqlParser.ValuesContext;
import com.ibm.team.qp.cql.internal.generated.CqlVisitor;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.RuleNode;
import org.antlr.v4.runtime.tree.TerminalNode;

public class EndIndexVisitor implements CqlVisitor<Integer> {

	@Override
	public Integer visit(@NotNull ParseTree node) {
		// Returns null rather than dispatching, so callers must use node.accept(this) to get an
		// index.
		return null;
	}

	@Override
	public Integer visitChildren(@NotNull RuleNode node) {
		return null;
	}

	@Override
	public Integer visitErrorNode(@NotNull ErrorNode node) {
		// The index is inclusive: for a token covering characters 4 to 7 of the input this returns
		// 7.
		return node.getSymbol().getStopIndex();
	}

	@Override
	public Integer visitTerminal(@NotNull TerminalNode node) {
		return node.getSymbol().getStopIndex();
	}
	
	

	@Override
	public Integer visitFullTextClause(FullTextClauseContext ctx) {
		// stop is the last token the rule matched, so the result covers the rule's trailing tokens
		// too; each rule method below works the same way.
		return ctx.stop.getStopIndex();
	}

	@Override
	public Integer visitQuery(QueryContext ctx) {
		return ctx.stop.getStopIndex();
	}

	@Override
	public Integer visitAttribute(AttributeContext ctx) {
		return ctx.stop.getStopIndex();
	}

	@Override
	public Integer visitIdentifier(IdentifierContext ctx) {
		return ctx.stop.getStopIndex();
	}

	@Override
	public Integer visitStringValue(StringValueContext ctx) {
		return ctx.stop.getStopIndex();
	}

	@Override
	public Integer visitSimpleClause(SimpleClauseContext ctx) {
		return ctx.stop.getStopIndex();
	}

	@Override
	public Integer visitClauses(ClausesContext ctx) {
		return ctx.stop.getStopIndex();
	}

	@Override
	public Integer visitScopedClause(ScopedClauseContext ctx) {
		return ctx.stop.getStopIndex();
	}

	@Override
	public Integer visitAttributeClause(AttributeClauseContext ctx) {
		return ctx.stop.getStopIndex();
	}

	@Override
	public Integer visitOperation(OperationContext ctx) {
		return ctx.stop.getStopIndex();
	}

	@Override
	public Integer visitValues(ValuesContext ctx) {
		return ctx.stop.getStopIndex();
	}

	@Override
	public Integer visitNumberValue(NumberValueContext ctx) {
		return ctx.stop.getStopIndex();
	}

	@Override
	public Integer visitValue(ValueContext ctx) {
		return ctx.stop.getStopIndex();
	}

	@Override
	public Integer visitClause(ClauseContext ctx) {
		return ctx.stop.getStopIndex();
	}

	@Override
	public Integer visitShortClause(ShortClauseContext ctx) {
		return ctx.stop.getStopIndex();
	}

}
