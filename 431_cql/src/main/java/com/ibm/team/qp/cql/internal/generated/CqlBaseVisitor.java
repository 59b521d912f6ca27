package com.ibm.team.qp.cql.internal.generated;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * This class provides an empty implementation of {@link CqlVisitor},
 * which can be extended to create a visitor which only needs to handle a subset
 * of the available methods.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public class CqlBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements CqlVisitor<T> {
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override
    	public T visitFullTextClause(@NotNull CqlParser.FullTextClauseContext ctx) { return (T) visitChildren(ctx); }


	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override
    	public T visitQuery(@NotNull CqlParser.QueryContext ctx) { return (T) visitChildren(ctx); }


	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override
    	public T visitStringValue(@NotNull CqlParser.StringValueContext ctx) { return (T) visitChildren(ctx); }


	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override
    	public T visitAttribute(@NotNull CqlParser.AttributeContext ctx) { return (T) visitChildren(ctx); }


	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override
    	public T visitShortClause(@NotNull CqlParser.ShortClauseContext ctx) { return (T) visitChildren(ctx); }


	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override
    	public T visitSimpleClause(@NotNull CqlParser.SimpleClauseContext ctx) { return (T) visitChildren(ctx); }


	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override
    	public T visitClauses(@NotNull CqlParser.ClausesContext ctx) { return (T) visitChildren(ctx); }


	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override
    	public T visitScopedClause(@NotNull CqlParser.ScopedClauseContext ctx) { return (T) visitChildren(ctx); }


	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override
    	public T visitAttributeClause(@NotNull CqlParser.AttributeClauseContext ctx) { return (T) visitChildren(ctx); }


	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override
    	public T visitOperation(@NotNull CqlParser.OperationContext ctx) { return (T) visitChildren(ctx); }


	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override
    	public T visitValues(@NotNull CqlParser.ValuesContext ctx) { return (T) visitChildren(ctx); }


	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override
    	public T visitNumberValue(@NotNull CqlParser.NumberValueContext ctx) { return (T) visitChildren(ctx); }


	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override
    	public T visitValue(@NotNull CqlParser.ValueContext ctx) { return (T) visitChildren(ctx); }


	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override
    	public T visitIdentifier(@NotNull CqlParser.IdentifierContext ctx) { return (T) visitChildren(ctx); }


	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override
    	public T visitClause(@NotNull CqlParser.ClauseContext ctx) { return (T) visitChildren(ctx); }

}
