package com.ibm.team.qp.cql.workitem.services.internal.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.service.IWorkItemServer;

/**
 * A word of CQL becomes a summary condition (through the summary's attribute type), and the
 * condition is written back as the same word.
 */
public class QueryParserServiceTest {

	private static IQueryableAttribute attribute(final String id, final String type) {
		return (IQueryableAttribute) Proxy.newProxyInstance(QueryParserServiceTest.class.getClassLoader(),
				new Class<?>[] { IQueryableAttribute.class }, (proxy, method, args) -> {
					if ("getAttributeType".equals(method.getName())) //$NON-NLS-1$
						return type;
					if ("getIdentifier".equals(method.getName())) //$NON-NLS-1$
						return id;
					if (method.getReturnType() == boolean.class)
						return false;
					return null;
				});
	}

	@Test
	public void wordToSummaryConditionAndBack() throws TeamRepositoryException {
		final Map<String, IQueryableAttribute> attributes= new HashMap<String, IQueryableAttribute>();
		attributes.put("id", attribute("id", "integer")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		attributes.put("summary", attribute("summary", "mediumHtml")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IQueryableAttributesService attributesService= (IQueryableAttributesService) Proxy.newProxyInstance(
				QueryParserServiceTest.class.getClassLoader(), new Class<?>[] { IQueryableAttributesService.class },
				(proxy, method, args) -> attributes);
		QueryParserService service= new QueryParserService();
		service.bind(attributesService, Collections.<String, Object> singletonMap("objectClass", new Object[] { IQueryableAttributesService.class.getName() })); //$NON-NLS-1$

		Expression expression= service.parseCqlQuery("crash", null, null); //$NON-NLS-1$
		AttributeExpression condition= (AttributeExpression) expression;
		assertSame(attributes.get("summary"), condition.getAttribute(null, null)); //$NON-NLS-1$
		assertSame(AttributeOperation.CONTAINS, condition.getOperation());
		assertEquals("crash", condition.getValue()); //$NON-NLS-1$

		ISessionContext session= mock(ISessionContext.class);
		IServiceProvider services= mock(IServiceProvider.class);
		when(session.getServiceProvider()).thenReturn(services);
		when(services.getService(IWorkItemServer.class)).thenReturn(mock(IWorkItemServer.class));
		assertEquals("crash", service.parseExpression(expression, null, session)); //$NON-NLS-1$
	}
}
