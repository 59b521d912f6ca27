package com.ibm.team.workitem.rcp.core.queries;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.Test;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;

public class QueryTest {

	private static IProjectAreaHandle newProjectArea() {
		return (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.generate(), null);
	}

	private static AttributeExpression condition(String attribute, AttributeOperation operation, Object value) {
		IQueryableAttribute queryableAttribute = mock(IQueryableAttribute.class);
		when(queryableAttribute.getIdentifier()).thenReturn(attribute);
		return new AttributeExpression(queryableAttribute, operation, value);
	}

	@Test
	public void queryWithoutProjectAreaTakesTheOneItsExpressionIsScopedTo() {
		IProjectAreaHandle projectArea = newProjectArea();
		Expression expression = new Term(Term.Operator.AND, new Expression[] {
				condition(IWorkItem.SUMMARY_PROPERTY, AttributeOperation.EQUALS, "crash"), //$NON-NLS-1$
				new Term(Term.Operator.AND, new Expression[] { condition(IWorkItem.PROJECT_AREA_PROPERTY, AttributeOperation.EQUALS, projectArea) }) });

		Query query = new Query(null, (IProjectAreaHandle) null, "open crashes", expression); //$NON-NLS-1$

		assertSame(projectArea, query.getProjectArea());
	}

	@Test
	public void givenProjectAreaWinsOverTheExpressions() {
		IProjectAreaHandle given = newProjectArea();
		Expression expression = condition(IWorkItem.PROJECT_AREA_PROPERTY, AttributeOperation.EQUALS, newProjectArea());

		assertSame(given, new Query(null, given, "q", expression).getProjectArea()); //$NON-NLS-1$
	}

	@Test
	public void excludedProjectAreaDoesNotScopeTheQuery() {
		Expression expression = condition(IWorkItem.PROJECT_AREA_PROPERTY, AttributeOperation.NOT_EQUALS, newProjectArea());

		assertNull(new Query(null, (IProjectAreaHandle) null, "q", expression).getProjectArea()); //$NON-NLS-1$
	}

	@Test
	public void queryWithoutExpressionHasNoProjectArea() {
		assertNull(new Query(null, (IProjectAreaHandle) null, "q", null).getProjectArea()); //$NON-NLS-1$
	}
}
