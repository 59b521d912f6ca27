/*
 * Parses quick-planner queries with the bail-out parser and turns them with QueryVisitor into
 * work-item expressions, against a service that knows only the attributes id and summary. The
 * tests walk the resulting Term tree: its operators, the nesting of groups, and the attribute,
 * operation and value of each clause.
 */
package com.ibm.team.qp.cql.workitem.services.internal.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.team.qp.cql.workitem.services.internal.visitor.clauses.ScopedClauseVisitor;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeOperation;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.junit.Test;

/**
 * A quick-planner query is parsed by the generated parser and turned into a work-item expression
 * by the query visitors; a group in parentheses stays a group of its own.
 */
public class QueryVisitorTest {

	private static Expression parse(String cql) {
		// Each attribute is a dynamic proxy whose every method answers its own id string.
		Map<String, IQueryableAttribute> attributes = new HashMap<String, IQueryableAttribute>();
		for (final String id : new String[] { "id", "summary" }) { //$NON-NLS-1$ //$NON-NLS-2$
			attributes.put(id, (IQueryableAttribute) Proxy.newProxyInstance(QueryVisitorTest.class.getClassLoader(),
					new Class<?>[] { IQueryableAttribute.class }, (proxy, method, args) -> id));
		}
		// Every call on this service proxy answers the same map, whatever is asked.
		IQueryableAttributesService service = (IQueryableAttributesService) Proxy.newProxyInstance(
				QueryVisitorTest.class.getClassLoader(), new Class<?>[] { IQueryableAttributesService.class },
				(proxy, method, args) -> attributes);
		// The context gets only the service; its other arguments stay null.
		CqlEvaluationContext context = new CqlEvaluationContext(null, null, service, null, null);
		return new QueryVisitor(context).visit(ParserUtil.createBailOutParser(cql).query());
	}

	private static void assertClause(Expression expression, String id, AttributeOperation operation, Object value) {
		AttributeExpression attribute = (AttributeExpression) expression;
		assertEquals(id, attribute.getAttributeIdentifier());
		// The operation is compared by identity and the value by equals, so 42 must come back as
		// an Integer.
		assertSame(operation, attribute.getOperation());
		assertEquals(value, attribute.getValue());
	}

	@Test
	public void fullTextClausesBecomeIdAndSummaryConditions() {
		// NOT 42 becomes an id clause with NOT_EQUALS, and each bare word or quoted phrase becomes
		// a summary CONTAINS clause. The parenthesised group becomes a scoped Term whose first
		// expression is the OR.
		Term and = (Term) parse("NOT 42 AND (crash OR \"login page\")"); //$NON-NLS-1$
		assertSame(Term.Operator.AND, and.getOperator());
		assertClause(and.getExpressions().get(0), "id", AttributeOperation.NOT_EQUALS, 42); //$NON-NLS-1$
		Term scope = (Term) and.getExpressions().get(1);
		assertTrue(ScopedClauseVisitor.isScopedExpression(scope));
		Term or = (Term) scope.getExpressions().get(0);
		assertSame(Term.Operator.OR, or.getOperator());
		assertClause(or.getExpressions().get(0), "summary", AttributeOperation.CONTAINS, "crash"); //$NON-NLS-1$ //$NON-NLS-2$
		assertClause(or.getExpressions().get(1), "summary", AttributeOperation.CONTAINS, "login page"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void sameOperatorsFlattenLeftToRightAndAnotherOneNests() {
		// The expected tree is an OR over AND(a, b, c) and d, so the three ANDs share one Term and
		// the OR sits above it.
		Term or = (Term) parse("a AND b AND c OR d"); //$NON-NLS-1$
		assertSame(Term.Operator.OR, or.getOperator());
		List<Expression> and = ((Term) or.getExpressions().get(0)).getExpressions();
		assertEquals(3, and.size());
		assertClause(and.get(2), "summary", AttributeOperation.CONTAINS, "c"); //$NON-NLS-1$ //$NON-NLS-2$
		assertClause(or.getExpressions().get(1), "summary", AttributeOperation.CONTAINS, "d"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A query ending in AND makes the parser stop with ParseCancellationException instead of
	 * recovering.
	 */
	@Test(expected = ParseCancellationException.class)
	public void theBailOutParserStopsAtADanglingOperator() {
		parse("crash AND"); //$NON-NLS-1$
	}
}
