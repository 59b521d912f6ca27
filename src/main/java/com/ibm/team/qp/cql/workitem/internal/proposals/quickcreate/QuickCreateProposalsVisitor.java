/*
 * Walks a parsed query down a single path, from query through clauses, clause and simple clause to
 * attribute clause, and stops with no proposals at anything quick-create cannot express: more than
 * one clause, a scoped clause, negation or a short clause. Where a part is missing, an empty
 * context of that type is created so the walk goes on. This yields attribute proposals while no
 * operator is typed yet and value proposals once one is.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals.quickcreate;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.visitors.common.AttributeVisitor;
import com.ibm.team.qp.cql.workitem.internal.visitors.proposals.BaseProposalsVisitor;
import com.ibm.team.qp.cql.workitem.internal.visitors.proposals.ValuesProposalVisitor;

public class QuickCreateProposalsVisitor extends BaseProposalsVisitor {
	
	private QuickCreateProposalsBuilder fProposalsCreator;

	public QuickCreateProposalsVisitor(QuickCreateProposalsBuilder proposalsCreator) {
		super(proposalsCreator);
		fProposalsCreator = proposalsCreator;
	}
	
	public Boolean visit(CqlParser.QueryContext ctx) {
		return visit(ctx.clauses());
	}
	
	@Override
	public Boolean visitClauses(CqlParser.ClausesContext ctx) {
		if (ctx.clauses() != null) {
			return Boolean.FALSE; // more than a simple query
		}
		// The second constructor argument is the ANTLR invoking state; the new context has no
		// children, so every child accessor on it returns null.
		visit(ctx.clause() != null ? ctx.clause() : new CqlParser.ClauseContext(ctx, 2)); // accept missing expression
		return Boolean.FALSE;
	}

	@Override
	public Boolean visitClause(CqlParser.ClauseContext ctx) {
		if (ctx.scopedClause() != null) {
			return Boolean.FALSE; // any scoped clause is beyond quick-create
		}
		visit(ctx.simpleClause() != null ? ctx.simpleClause() : new CqlParser.SimpleClauseContext(ctx, 2)); // accept missing expression
		return Boolean.FALSE;
	}

	@Override
	public Boolean visitSimpleClause(CqlParser.SimpleClauseContext ctx) {
		if (ctx.NOT() != null) {
			return Boolean.FALSE; // any negation is beyond quick-create
		}
		if (ctx.shortClause() != null) {
			return Boolean.FALSE; // short clause not supported in quick-create
		}
		visit(ctx.attributeClause() != null ? ctx.attributeClause() : new CqlParser.AttributeClauseContext(ctx, 4)); // accept missing expression
		return Boolean.FALSE;
	}

	@Override
	public Boolean visitAttributeClause(CqlParser.AttributeClauseContext ctx) {
		if (ctx.values() != null) {
			return visit(ctx.values()); 
		}
		
		// An operator with no value still gets value proposals, through an empty values context
		// whose parent is this clause so the attribute can still be found.
		if (ctx.operation() != null) {
			return visit(new CqlParser.ValuesContext(ctx, 5)); // accept missing value
		}
		
		// With neither operator nor values, the list of settable attributes is proposed.
		visitAttribute(new CqlParser.AttributeContext(ctx, 8)); // accept missing attribute

		return Boolean.FALSE;
	}
	
	@Override
	public Boolean visitAttribute(CqlParser.AttributeContext ctx) {
		return new AttributeProposalsVisitor(fProposalsCreator).visit(ctx);
	}
	
	@Override
	public Boolean visitValues(CqlParser.ValuesContext ctx) {
		AttributeVisitor attributeVisitor = new AttributeVisitor();
		// AttributeVisitor reads the attribute name and id from the enclosing attribute clause;
		// values of attributes isSupported rejects, such as read-only ones, get no proposals.
		String displayName = (String)attributeVisitor.visit(ctx.getParent());
		String identifier = attributeVisitor.fAttributeId;
		if (fProposalsCreator.isSupported(displayName, identifier)) {
			return new ValuesProposalVisitor(fProposalsCreator).visit(ctx);
		}
		return Boolean.FALSE;
	}
	
}
