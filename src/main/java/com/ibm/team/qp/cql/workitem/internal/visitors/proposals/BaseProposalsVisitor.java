package com.ibm.team.qp.cql.workitem.internal.visitors.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.internal.generated.CqlVisitor;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsBuilder;
import com.ibm.team.qp.cql.workitem.internal.visitors.common.EndIndexVisitor;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.RuleNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * This base visitor forwards the visits to the concrete proposals visitors and updates the replacement text range while
 * visiting based on the parsed query part.
 * 
 */
public class BaseProposalsVisitor implements CqlVisitor<Boolean> {

    /**
     * Every typed visit answers false, meaning no proposal was made. Subclasses override only the
     * rules they handle.
     */
    protected ProposalsBuilder fProposalsBuilder;

    /**
     * Constructor
     * 
     * @param proposalsBuilder
     *            the proposal builder used to create proposals
     */
    public BaseProposalsVisitor(ProposalsBuilder proposalsBuilder) {
        this.fProposalsBuilder = proposalsBuilder;
    }

    @Override
    public Boolean visitTerminal(@NotNull TerminalNode node) {
        return false;
    }

    @Override
    public Boolean visitFullTextClause(CqlParser.FullTextClauseContext ctx) {
        return false;
    }

    @Override
    public Boolean visitQuery(CqlParser.QueryContext ctx) {
        return false;
    }

    @Override
    public Boolean visitAttribute(CqlParser.AttributeContext ctx) {
        return false;
    }

    @Override
    public Boolean visitIdentifier(CqlParser.IdentifierContext ctx) {
        return false;
    }

    @Override
    public Boolean visitStringValue(CqlParser.StringValueContext ctx) {
        return false;
    }

    @Override
    public Boolean visitSimpleClause(CqlParser.SimpleClauseContext ctx) {
        return false;
    }

    @Override
    public Boolean visitClauses(CqlParser.ClausesContext ctx) {
        return false;
    }

    @Override
    public Boolean visitScopedClause(CqlParser.ScopedClauseContext ctx) {
        return false;
    }

    @Override
    public Boolean visitAttributeClause(CqlParser.AttributeClauseContext ctx) {
        return false;
    }

    @Override
    public Boolean visitOperation(CqlParser.OperationContext ctx) {
        return false;
    }

    @Override
    public Boolean visitValues(CqlParser.ValuesContext ctx) {
        return false;
    }

    @Override
    public Boolean visitNumberValue(CqlParser.NumberValueContext ctx) {
        return false;
    }

    @Override
    public Boolean visitValue(CqlParser.ValueContext ctx) {
        return false;
    }

    @Override
    public Boolean visitClause(CqlParser.ClauseContext ctx) {
        return false;
    }

    @Override
    public Boolean visitShortClause(CqlParser.ShortClauseContext ctx) {
        return false;
    }

    @Override
    public Boolean visitErrorNode(@NotNull ErrorNode node) {
        return false;
    }

    /**
     * This does not descend into children. Traversal happens only through visit, which dispatches
     * via accept to a single typed method.
     */
    @Override
    public Boolean visitChildren(@NotNull RuleNode node) {
        return false;
    }

    /**
     * Before dispatching, the replacement range is moved to the end of the second to last child.
     * For children spanning 0-3, 5-7 and 9-12, updateReplacementText receives 7. Subclasses that
     * override visit skip this step.
     */
    @Override
    public Boolean visit(@NotNull ParseTree tree) {
        visitLastButOneChild(tree);
        return tree.accept(this);
    }

    /**
     * Calls #visited(ParseTree) on the second last child of the tree, if the tree has at least two children, so
     * that the replacement text range is updated up to the last character of that child.
     * 
     * @param tree
     *            the tree whose second last child is visited
     * 
     * @see BaseProposalsVisitor#visited(ParseTree)
     */
    private void visitLastButOneChild(ParseTree tree) {
        // With fewer than two children the index is -1 or -2, and the range is left unchanged.
        int index = tree.getChildCount() - 2;
        if (index > -1) {
            ParseTree lastButOneChild = tree.getChild(index);
            visited(lastButOneChild);
        }
    }

    /**
     * Updates the replacement text range using the last visited character of the visited ParseTree
     * 
     * @param visited
     *            the ParseTree that has been visited last
     */
    protected void visited(ParseTree visited) {
        // accept reaches the typed EndIndexVisitor methods that return stop indexes.
        // EndIndexVisitor.visit would answer null instead.
        fProposalsBuilder.updateReplacementText(visited.accept(new EndIndexVisitor()));
    }
}
