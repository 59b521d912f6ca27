package com.ibm.team.qp.cql.workitem.services.internal.visitor.expression;

import com.ibm.team.qp.cql.workitem.services.internal.query.CqlQueryBuilder;
import com.ibm.team.qp.cql.workitem.services.internal.query.ParserUtil;
import com.ibm.team.qp.cql.workitem.services.internal.query.QueryDescriptorContext;
import com.ibm.team.qp.cql.workitem.services.internal.visitor.clauses.FullTextClauseVisitor;
import com.ibm.team.qp.cql.workitem.services.internal.visitor.clauses.ScopedClauseVisitor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.Term;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * {@link ExpressionVisitor} for {@link Term}s.
 */
public class TermVisitor extends com.ibm.team.workitem.common.expression.ExpressionVisitor {
	
	private final QueryDescriptorContext fQueryDescriptorContext;
	private final CqlQueryBuilder fQuery;
	
	/**
	 * Visitor to evaluate {@link Term}s.
	 * 
	 * @param context the {@link QueryDescriptorContext}
	 */
	public TermVisitor(QueryDescriptorContext context) {
		fQueryDescriptorContext= context;
		fQuery= context.getQueryBuilder(); 
	}

	/**
	 * A scoped term is written as a parenthesised group. Any other term is first normalized, and
	 * may then be written as a single attribute expression.
	 */
	@Override
	public boolean visit(Term expression) {
		try {
			if (ScopedClauseVisitor.isScopedExpression(expression)) {
				expression.accept(new ScopedExpressionVisitor(fQueryDescriptorContext));
			} else {
				Expression normalized= normalize(expression);
				if (normalized instanceof AttributeExpression) {
					visit((AttributeExpression) normalized);
				} else {
					visitTerm((Term) normalized);
				}
			}
		} catch (TeamRepositoryException e) {
			throw new ParseCancellationException(e);
		}
		return false;
	}
	
	@Override
	public boolean visit(AttributeExpression expression) {
		expression.accept(new AttributeExpressionVisitor(fQueryDescriptorContext));
		return false;
	}

	/**
	 * Writes the children in order, with the term's operator between neighbours and never after
	 * the last one. For example, [a, b, c] with AND gives "a AND b AND c". One child gives no
	 * operator and an empty list gives nothing. A child that is neither a Term nor an
	 * AttributeExpression writes nothing but is still followed by the operator.
	 */
	private void visitTerm(Term expression) {
		List<Expression> expressions= expression.getExpressions();
		String operator= getOperator(expression.getOperator());
		Iterator<Expression> iterator= expressions.iterator();
		while(iterator.hasNext()) {
			Expression e= iterator.next();
			if (e instanceof Term){
				Term term= (Term)e;
				// An unscoped nested term goes back through this visitor, so it is normalized
				// again and gets no parentheses of its own.
				com.ibm.team.workitem.common.expression.ExpressionVisitor visitor= ScopedClauseVisitor.isScopedExpression(term) ? new ScopedExpressionVisitor(fQueryDescriptorContext) : this;
				term.accept(visitor);				
			} else if (e instanceof AttributeExpression) {
				visit((AttributeExpression)e);
			}
			if (iterator.hasNext()) {
				fQuery.add(operator);
			}
		}
	}
	
	/**
	 * Every operator other than OR maps to token 3.
	 */
	private String getOperator(Term.Operator op) {
		// tokens 4 and 3: OR and AND keywords
		int tokenIndex= op.equals(Term.Operator.OR) ? 4 : 3;
		return ParserUtil.getTokenName(tokenIndex);
	}

	/**
	 * Normalizes the given expression using the normalizations provided below.
	 * <p>
	 * Specifically, this method currently supports the following normalizations:
	 * </p>
	 * <ol><li><p>
	 * Transforms <i>OR</i>s for a single attribute into a single expression
	 * with all the values given in the <i>OR</i> statement.</p>
	 * </li></ol>
	 * 
	 * @param term the term to normalize
	 * @return the normalized expression or the given term if it could not be normalized
	 * @throws TeamRepositoryException
	 */
	private Expression normalize(Term term) throws TeamRepositoryException {
		Expression result= normalizeForOrValuesForSameAttribute(term);
		return result == null ? term : result;
	}

	/**
	 * Normalize an <i>OR</i> term into a single expression with multiple values.
	 * <p>
	 * Conditions are:
	 * <ol>
	 * <li>Term <i>OR</i>s together at least 2 attributes</li>
	 * <li>All attributes in the <i>OR</i> refer to the same field name</li>
	 * <li>The attribute is not a full-text attribute</li>
	 * </ol>
	 * </p>
	 * @param term the term to normalize
	 * @return the normalized expression or <code>null</code> if the conditions are not met
	 * @throws TeamRepositoryException 
	 */
	private Expression normalizeForOrValuesForSameAttribute(Term term) throws TeamRepositoryException {
		// Needs OR with at least two children. For example, "a = 1 OR a = 2 OR a = 3" becomes one
		// expression on a with the values [1, 2, 3].
		List<Expression> expressions= term.getExpressions();
		if (Term.Operator.OR.equals(term.getOperator()) && expressions.size() > 1) {
			// Children from index 2 onward, or an empty array when there are exactly two.
			Expression[] others= (expressions.size() > 2) 
					? expressions.subList(2, expressions.size()).toArray(new Expression[expressions.size() - 2])
					: new Expression[] {};
			Expression expression1= expressions.get(0);
			if (allAreAttributeExpressionsForSameAttribute(expression1, expressions.get(1), others)) {
				IQueryableAttribute attribute= fQueryDescriptorContext.getAttribute((AttributeExpression)expression1);
				List<Object> values= new ArrayList<Object>(expressions.size());
				for (Expression expression : expressions) {
					values.add(((AttributeExpression)expression).getValue());
				}
				// The operation comes from the first child; the other children's operations are
				// not compared.
				return new AttributeExpression(attribute, ((AttributeExpression)expression1).getOperation(), values);
			}
		}
		return null;
	}

	/**
	 * Given two or more expressions, returns whether all are {@link AttributeExpression}s for the same non-full-text attribute.
	 * 
	 * @param expression1 the first expression to check
	 * @param expression2 the second expression to check
	 * @param others any additional expressions to check
	 * @return <code>true</code> if all the given {@link Expression}s are {@link AttributeExpression}s for the same non-full-text attribute; <code>false</code> otherwise
	 */
	private boolean allAreAttributeExpressionsForSameAttribute(Expression expression1, Expression expression2, Expression... others) {
		// The type check has to come first, because the casts below assume every expression is an
		// AttributeExpression.
		if (!allAreAttributeExpressions(expression1, expression2, others)) {
			return false;
		}

		String attributeIdentifier= ((AttributeExpression)expression1).getAttributeIdentifier();
		// Full-text attributes are never merged, so each is still written through the full-text
		// path.
		if (FullTextClauseVisitor.isFullTextAttribute(attributeIdentifier)) {
			return false;
		}

		if (!isAttributeExpressionWithAttribute((AttributeExpression)expression2, attributeIdentifier)) {
			return false;
		}
		
		for (Expression other : others) {
			if (!isAttributeExpressionWithAttribute((AttributeExpression)other, attributeIdentifier)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Given two or more expressioons, returns whether all are {@link AttributeExpression}s.
	 * 
	 * @param expression1 the first expression to check
	 * @param expression2 the second expression to check
	 * @param others any additional expressions to check
	 * @return <code>true</code> if all the given {@link Expression}s are {@link AttributeExpression}s; <code>false</code> otherwise
	 */
	private boolean allAreAttributeExpressions(Expression expression1, Expression expression2, Expression... others) {
		if (!isAttributeExpression(expression1)) {
			return false;
		}
		if (!isAttributeExpression(expression2)) {
			return false;
		}
		for (Expression other : others) {
			if (!isAttributeExpression(other)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns wether the given expression is an {@link AttributeExpression}.
	 * 
	 * @param expression the {@link Expression} to check
	 * @return <code>true</code> if the given {@link Expression} is an {@link AttributeExpression}; <code>false</code> otherwise
	 */
	private boolean isAttributeExpression(Expression expression) {
		return expression instanceof AttributeExpression;
	}

	/**
	 * Returns whether the given {@link AttributeExpression} refers to the attribute with name <code>attributeIdentifier</code>.
	 * 
	 * @param attributeExpression the {@link AttributeExpression} to check
	 * @param attributeIdentifier the attribute to compare against
	 * @return <code>true</code> if <code>attributeExpression</code> refers to the attribute with name <code>attributeIdentifier</code>; <code>false</code> otherwise
	 */
	private boolean isAttributeExpressionWithAttribute(AttributeExpression attributeExpression, String attributeIdentifier) {
		// Compares identifiers exactly and case-sensitively with String.equals.
		return attributeExpression.getAttributeIdentifier().equals(attributeIdentifier);
	}
	
}
