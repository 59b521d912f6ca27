/*
 * Base for the proposal visitors. Every typed visit method returns false, so a subclass overrides
 * only the nodes it handles and delegates to new visitors that share the same ProposalsContext.
 * Its visit first records, through EndIndexVisitor, where the node's second-to-last child ends,
 * and then dispatches with accept. The Boolean result travels back up the delegation chain.
 * ClausesProposalVisitor and ScopedClauseProposalVisitor add operator proposals only when that
 * result is true.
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

public class BaseProposalsVisitor implements CqlVisitor<Boolean> {

	/**
	 * Shared by every visitor created from this one; proposal groups and the replacement text are
	 * read and written through it.
	 */
	protected final ProposalsContext fContext;
	
	public BaseProposalsVisitor(ProposalsContext context) {
		this.fContext = context;
	}


	public Boolean visitTerminal(@NotNull TerminalNode node) {
		return false;
	}

	public Boolean visitFullTextClause(FullTextClauseContext ctx) {
		return false;
	}

	public Boolean visitQuery(QueryContext ctx) {
		return false;
	}

	public Boolean visitAttribute(AttributeContext ctx) {
		return false;
	}

	public Boolean visitIdentifier(IdentifierContext ctx) {
		return false;
	}

	public Boolean visitStringValue(StringValueContext ctx) {
		return false;
	}

	public Boolean visitSimpleClause(SimpleClauseContext ctx) {
		return false;
	}

	public Boolean visitClauses(ClausesContext ctx) {
		return false;
	}

	public Boolean visitScopedClause(ScopedClauseContext ctx) {
		return false;
	}

	public Boolean visitAttributeClause(AttributeClauseContext ctx) {
		return false;
	}

	public Boolean visitOperation(OperationContext ctx) {
		return false;
	}

	public Boolean visitValues(ValuesContext ctx) {
		return false;
	}

	public Boolean visitNumberValue(NumberValueContext ctx) {
		return false;
	}

	public Boolean visitValue(ValueContext ctx) {
		return false;
	}

	public Boolean visitClause(ClauseContext ctx) {
		return false;
	}

	public Boolean visitShortClause(ShortClauseContext ctx) {
		return false;
	}

	public Boolean visitErrorNode(@NotNull ErrorNode node) {
		return false;
	}

	/**
	 * Returns false instead of walking the children, so nodes without an override are never
	 * descended into.
	 */
	public Boolean visitChildren(@NotNull RuleNode node) {
		return false;
	}

	@Override
	public Boolean visit(@NotNull ParseTree node) {
		visitLastButOneChild(node);
		return node.accept(this);
	}

	private void visitLastButOneChild(ParseTree node) {
		// Example: a node with three children gives index 1, the middle child. With one child or
		// none the index is below zero and nothing is recorded.
		int index = node.getChildCount() - 2;
		if(index > -1) {
			ParseTree lastButOneChild = node.getChild(index);
			visited(lastButOneChild);
		}
	}

	protected void visited(ParseTree visited) {
		// The child's accept dispatches to the typed EndIndexVisitor method, which returns the
		// character index where that child ends.
		fContext.updateReplacementText(visited.accept(new EndIndexVisitor()));
	}
}
