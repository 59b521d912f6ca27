package com.ibm.team.qp.cql.internal.generated;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link CqlParser}.
 */
public interface CqlListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by {@link CqlParser#fullTextClause}.
	 * @param ctx the parse tree
	 */
	void enterFullTextClause(@NotNull CqlParser.FullTextClauseContext ctx);
	/**
	 * Exit a parse tree produced by {@link CqlParser#fullTextClause}.
	 * @param ctx the parse tree
	 */
	void exitFullTextClause(@NotNull CqlParser.FullTextClauseContext ctx);
	/**
	 * Enter a parse tree produced by {@link CqlParser#query}.
	 * @param ctx the parse tree
	 */
	void enterQuery(@NotNull CqlParser.QueryContext ctx);
	/**
	 * Exit a parse tree produced by {@link CqlParser#query}.
	 * @param ctx the parse tree
	 */
	void exitQuery(@NotNull CqlParser.QueryContext ctx);
	/**
	 * Enter a parse tree produced by {@link CqlParser#stringValue}.
	 * @param ctx the parse tree
	 */
	void enterStringValue(@NotNull CqlParser.StringValueContext ctx);
	/**
	 * Exit a parse tree produced by {@link CqlParser#stringValue}.
	 * @param ctx the parse tree
	 */
	void exitStringValue(@NotNull CqlParser.StringValueContext ctx);
	/**
	 * Enter a parse tree produced by {@link CqlParser#attribute}.
	 * @param ctx the parse tree
	 */
	void enterAttribute(@NotNull CqlParser.AttributeContext ctx);
	/**
	 * Exit a parse tree produced by {@link CqlParser#attribute}.
	 * @param ctx the parse tree
	 */
	void exitAttribute(@NotNull CqlParser.AttributeContext ctx);
	/**
	 * Enter a parse tree produced by {@link CqlParser#shortClause}.
	 * @param ctx the parse tree
	 */
	void enterShortClause(@NotNull CqlParser.ShortClauseContext ctx);
	/**
	 * Exit a parse tree produced by {@link CqlParser#shortClause}.
	 * @param ctx the parse tree
	 */
	void exitShortClause(@NotNull CqlParser.ShortClauseContext ctx);
	/**
	 * Enter a parse tree produced by {@link CqlParser#simpleClause}.
	 * @param ctx the parse tree
	 */
	void enterSimpleClause(@NotNull CqlParser.SimpleClauseContext ctx);
	/**
	 * Exit a parse tree produced by {@link CqlParser#simpleClause}.
	 * @param ctx the parse tree
	 */
	void exitSimpleClause(@NotNull CqlParser.SimpleClauseContext ctx);
	/**
	 * Enter a parse tree produced by {@link CqlParser#clauses}.
	 * @param ctx the parse tree
	 */
	void enterClauses(@NotNull CqlParser.ClausesContext ctx);
	/**
	 * Exit a parse tree produced by {@link CqlParser#clauses}.
	 * @param ctx the parse tree
	 */
	void exitClauses(@NotNull CqlParser.ClausesContext ctx);
	/**
	 * Enter a parse tree produced by {@link CqlParser#scopedClause}.
	 * @param ctx the parse tree
	 */
	void enterScopedClause(@NotNull CqlParser.ScopedClauseContext ctx);
	/**
	 * Exit a parse tree produced by {@link CqlParser#scopedClause}.
	 * @param ctx the parse tree
	 */
	void exitScopedClause(@NotNull CqlParser.ScopedClauseContext ctx);
	/**
	 * Enter a parse tree produced by {@link CqlParser#attributeClause}.
	 * @param ctx the parse tree
	 */
	void enterAttributeClause(@NotNull CqlParser.AttributeClauseContext ctx);
	/**
	 * Exit a parse tree produced by {@link CqlParser#attributeClause}.
	 * @param ctx the parse tree
	 */
	void exitAttributeClause(@NotNull CqlParser.AttributeClauseContext ctx);
	/**
	 * Enter a parse tree produced by {@link CqlParser#operation}.
	 * @param ctx the parse tree
	 */
	void enterOperation(@NotNull CqlParser.OperationContext ctx);
	/**
	 * Exit a parse tree produced by {@link CqlParser#operation}.
	 * @param ctx the parse tree
	 */
	void exitOperation(@NotNull CqlParser.OperationContext ctx);
	/**
	 * Enter a parse tree produced by {@link CqlParser#values}.
	 * @param ctx the parse tree
	 */
	void enterValues(@NotNull CqlParser.ValuesContext ctx);
	/**
	 * Exit a parse tree produced by {@link CqlParser#values}.
	 * @param ctx the parse tree
	 */
	void exitValues(@NotNull CqlParser.ValuesContext ctx);
	/**
	 * Enter a parse tree produced by {@link CqlParser#numberValue}.
	 * @param ctx the parse tree
	 */
	void enterNumberValue(@NotNull CqlParser.NumberValueContext ctx);
	/**
	 * Exit a parse tree produced by {@link CqlParser#numberValue}.
	 * @param ctx the parse tree
	 */
	void exitNumberValue(@NotNull CqlParser.NumberValueContext ctx);
	/**
	 * Enter a parse tree produced by {@link CqlParser#value}.
	 * @param ctx the parse tree
	 */
	void enterValue(@NotNull CqlParser.ValueContext ctx);
	/**
	 * Exit a parse tree produced by {@link CqlParser#value}.
	 * @param ctx the parse tree
	 */
	void exitValue(@NotNull CqlParser.ValueContext ctx);
	/**
	 * Enter a parse tree produced by {@link CqlParser#identifier}.
	 * @param ctx the parse tree
	 */
	void enterIdentifier(@NotNull CqlParser.IdentifierContext ctx);
	/**
	 * Exit a parse tree produced by {@link CqlParser#identifier}.
	 * @param ctx the parse tree
	 */
	void exitIdentifier(@NotNull CqlParser.IdentifierContext ctx);
	/**
	 * Enter a parse tree produced by {@link CqlParser#clause}.
	 * @param ctx the parse tree
	 */
	void enterClause(@NotNull CqlParser.ClauseContext ctx);
	/**
	 * Exit a parse tree produced by {@link CqlParser#clause}.
	 * @param ctx the parse tree
	 */
	void exitClause(@NotNull CqlParser.ClauseContext ctx);
}
