/*
 * Serves as the base for CQL parse-tree visitors that compute a result of type T, such as the
 * Expression that QueryVisitor builds. A subclass overrides only the node kinds it handles, so
 * reaching any other node fails fast with an exception instead of silently yielding null.
 * Subclasses share the evaluation context given to the constructor through a protected final
 * field.
 */
package com.ibm.team.qp.cql.workitem.services.internal.query;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.internal.generated.CqlVisitor;

import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.RuleNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Abstract implementation of CqlVisitor.
 * <p>
 * Every visitor method of this class throws an {@link UnsupportedOperationException};
 * subclasses override the methods they support.
 *
 */
public class AbstractVisitor<T> implements CqlVisitor<T> {

    /**
     * Assigned once and read by subclasses; QueryVisitor, for example, hands it on to the
     * ClausesVisitor it creates.
     */
    final protected CqlEvaluationContext fEvaluationContext;

    /**
     * AbstractVisitor constructor.
     * @param evaluationContext the evaluation context.
     */
    public AbstractVisitor(CqlEvaluationContext evaluationContext) {
        // There is no null check, so a null context is stored as given.
        fEvaluationContext = evaluationContext;
    }

    /**@{inheritdoc} */
    @Override
    public T visit(ParseTree tree) {
        // Even the generic entry point throws, so a caller must invoke a specific visit method, or
        // the subclass must override this one, for dispatch to reach anything.
        throw new UnsupportedOperationException();
    }

    /**@{inheritdoc} */
    @Override
    public T visitChildren(RuleNode node) {
        // There is no default descent into child nodes; an overriding method that needs its
        // children must visit them itself.
        throw new UnsupportedOperationException();
    }

    /**@{inheritdoc} */
    @Override
    public T visitErrorNode(ErrorNode node) {
        // A tree with parse errors that reaches a visitor without this override ends in the
        // exception.
        throw new UnsupportedOperationException();
    }

    /**@{inheritdoc} */
    @Override
    public T visitTerminal(TerminalNode node) {
        throw new UnsupportedOperationException();
    }

    /**@{inheritdoc} */
    @Override
    public T visitQuery(CqlParser.QueryContext ctx) {
        throw new UnsupportedOperationException();
    }

    /**@{inheritdoc} */
    @Override
    public T visitValue(CqlParser.ValueContext ctx) {
        throw new UnsupportedOperationException();
    }

    /**@{inheritdoc} */
    @Override
    public T visitSimpleClause(CqlParser.SimpleClauseContext ctx) {
        throw new UnsupportedOperationException();
    }

    /**@{inheritdoc} */
    @Override
    public T visitScopedClause(CqlParser.ScopedClauseContext ctx) {
        throw new UnsupportedOperationException();
    }

    /**@{inheritdoc} */
    @Override
    public T visitClauses(CqlParser.ClausesContext ctx) {
        throw new UnsupportedOperationException();
    }

    /**@{inheritdoc} */
    @Override
    public T visitClause(CqlParser.ClauseContext ctx) {
        throw new UnsupportedOperationException();
    }

    /**@{inheritdoc} */
    @Override
    public T visitAttributeClause(CqlParser.AttributeClauseContext ctx) {
        throw new UnsupportedOperationException();
    }

    /**@{inheritdoc} */
    @Override
    public T visitFullTextClause(CqlParser.FullTextClauseContext ctx) {
        throw new UnsupportedOperationException();
    }

    /**@{inheritdoc} */
    @Override
    public T visitOperation(CqlParser.OperationContext ctx) {
        throw new UnsupportedOperationException();
    }

    /**@{inheritdoc} */
    @Override
    public T visitNumberValue(CqlParser.NumberValueContext ctx) {
        // Number and string values have their own methods beside visitValue, so a subclass that
        // handles values must override each one its callers reach.
        throw new UnsupportedOperationException();
    }

    /**@{inheritdoc} */
    @Override
    public T visitAttribute(CqlParser.AttributeContext ctx) {
        throw new UnsupportedOperationException();
    }

    /**@{inheritdoc} */
    @Override
    public T visitValues(CqlParser.ValuesContext ctx) {
        throw new UnsupportedOperationException();
    }

    /**@{inheritdoc} */
    @Override
    public T visitStringValue(CqlParser.StringValueContext ctx) {
        throw new UnsupportedOperationException();
    }

    /**@{inheritdoc} */
    @Override
    public T visitShortClause(CqlParser.ShortClauseContext ctx) {
        throw new UnsupportedOperationException();
    }

    /**@{inheritdoc} */
    @Override
    public T visitIdentifier(CqlParser.IdentifierContext ctx) {
        throw new UnsupportedOperationException();
    }
}
