package com.ibm.team.qp.cql.internal.generated;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * This class provides an empty implementation of {@link CqlListener},
 * which can be extended to create a listener which only needs to handle a subset
 * of the available methods.
 */
public class CqlBaseListener implements CqlListener {
	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void enterFullTextClause(@NotNull CqlParser.FullTextClauseContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void exitFullTextClause(@NotNull CqlParser.FullTextClauseContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void enterQuery(@NotNull CqlParser.QueryContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void exitQuery(@NotNull CqlParser.QueryContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void enterStringValue(@NotNull CqlParser.StringValueContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void exitStringValue(@NotNull CqlParser.StringValueContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void enterAttribute(@NotNull CqlParser.AttributeContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void exitAttribute(@NotNull CqlParser.AttributeContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void enterShortClause(@NotNull CqlParser.ShortClauseContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void exitShortClause(@NotNull CqlParser.ShortClauseContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void enterSimpleClause(@NotNull CqlParser.SimpleClauseContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void exitSimpleClause(@NotNull CqlParser.SimpleClauseContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void enterClauses(@NotNull CqlParser.ClausesContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void exitClauses(@NotNull CqlParser.ClausesContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void enterScopedClause(@NotNull CqlParser.ScopedClauseContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void exitScopedClause(@NotNull CqlParser.ScopedClauseContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void enterAttributeClause(@NotNull CqlParser.AttributeClauseContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void exitAttributeClause(@NotNull CqlParser.AttributeClauseContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void enterOperation(@NotNull CqlParser.OperationContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void exitOperation(@NotNull CqlParser.OperationContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void enterValues(@NotNull CqlParser.ValuesContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void exitValues(@NotNull CqlParser.ValuesContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void enterNumberValue(@NotNull CqlParser.NumberValueContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void exitNumberValue(@NotNull CqlParser.NumberValueContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void enterValue(@NotNull CqlParser.ValueContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void exitValue(@NotNull CqlParser.ValueContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void enterIdentifier(@NotNull CqlParser.IdentifierContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void exitIdentifier(@NotNull CqlParser.IdentifierContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void enterClause(@NotNull CqlParser.ClauseContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void exitClause(@NotNull CqlParser.ClauseContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void enterEveryRule(@NotNull ParserRuleContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void exitEveryRule(@NotNull ParserRuleContext ctx) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void visitTerminal(@NotNull TerminalNode node) { }

	/**
	 * {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override
	public void visitErrorNode(@NotNull ErrorNode node) { }
}
