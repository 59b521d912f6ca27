package com.ibm.team.qp.cql.internal.generated;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link CqlParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface CqlVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree produced by {@link CqlParser#fullTextClause}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFullTextClause(@NotNull CqlParser.FullTextClauseContext ctx);
	/**
	 * Visit a parse tree produced by {@link CqlParser#query}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitQuery(@NotNull CqlParser.QueryContext ctx);
	/**
	 * Visit a parse tree produced by {@link CqlParser#stringValue}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitStringValue(@NotNull CqlParser.StringValueContext ctx);
	/**
	 * Visit a parse tree produced by {@link CqlParser#attribute}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAttribute(@NotNull CqlParser.AttributeContext ctx);
	/**
	 * Visit a parse tree produced by {@link CqlParser#shortClause}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitShortClause(@NotNull CqlParser.ShortClauseContext ctx);
	/**
	 * Visit a parse tree produced by {@link CqlParser#simpleClause}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSimpleClause(@NotNull CqlParser.SimpleClauseContext ctx);
	/**
	 * Visit a parse tree produced by {@link CqlParser#clauses}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitClauses(@NotNull CqlParser.ClausesContext ctx);
	/**
	 * Visit a parse tree produced by {@link CqlParser#scopedClause}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitScopedClause(@NotNull CqlParser.ScopedClauseContext ctx);
	/**
	 * Visit a parse tree produced by {@link CqlParser#attributeClause}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAttributeClause(@NotNull CqlParser.AttributeClauseContext ctx);
	/**
	 * Visit a parse tree produced by {@link CqlParser#operation}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitOperation(@NotNull CqlParser.OperationContext ctx);
	/**
	 * Visit a parse tree produced by {@link CqlParser#values}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitValues(@NotNull CqlParser.ValuesContext ctx);
	/**
	 * Visit a parse tree produced by {@link CqlParser#numberValue}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNumberValue(@NotNull CqlParser.NumberValueContext ctx);
	/**
	 * Visit a parse tree produced by {@link CqlParser#value}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitValue(@NotNull CqlParser.ValueContext ctx);
	/**
	 * Visit a parse tree produced by {@link CqlParser#identifier}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIdentifier(@NotNull CqlParser.IdentifierContext ctx);
	/**
	 * Visit a parse tree produced by {@link CqlParser#clause}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitClause(@NotNull CqlParser.ClauseContext ctx);
}
