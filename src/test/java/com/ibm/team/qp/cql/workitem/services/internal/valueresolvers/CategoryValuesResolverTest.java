package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

public class CategoryValuesResolverTest {

	private IProjectAreaHandle fProjectArea;
	private ISessionContext fSession;
	private IAuditableServer fAuditableServer;
	private QueryIterator<Object> fResults;

	@SuppressWarnings("unchecked")
	@Before
	public void setUp() throws TeamRepositoryException {
		fProjectArea= mock(IProjectAreaHandle.class);
		ICategory unassigned= mock(ICategory.class);
		when(unassigned.getCategoryId()).thenReturn(CategoryId.createCategoryId("/Root/")); //$NON-NLS-1$
		IWorkItemServer workItemServer= mock(IWorkItemServer.class);
		when(workItemServer.findUnassignedCategory(Mockito.eq(fProjectArea), any(), isNull())).thenReturn(unassigned);
		fAuditableServer= mock(IAuditableServer.class);
		fResults= mock(QueryIterator.class);
		when(fAuditableServer.getItemQueryIterator(any(IItemQuery.class), any(Object[].class), isNull(), isNull())).thenReturn(fResults);
		IServiceProvider services= mock(IServiceProvider.class);
		when(services.getService(IWorkItemServer.class)).thenReturn(workItemServer);
		when(services.getService(IAuditableServer.class)).thenReturn(fAuditableServer);
		fSession= mock(ISessionContext.class);
		when(fSession.getServiceProvider()).thenReturn(services);
	}

	@Test
	public void labelsAreQueriedAsPathsBelowTheUnassignedCategory() throws TeamRepositoryException {
		ICategoryHandle found= mock(ICategoryHandle.class);
		when(fResults.hasNext(null)).thenReturn(true, true, false);
		when(fResults.next(null)).thenReturn(found, found);

		List<ICategoryHandle> result= new CategoryValuesResolver().resolveLabelsToValues("category", Arrays.asList("Root", "Sub/Leaf"), fProjectArea, fSession); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		assertEquals(Arrays.asList(found, found), result);
		ArgumentCaptor<Object[]> parameters= ArgumentCaptor.forClass(Object[].class);
		Mockito.verify(fAuditableServer).getItemQueryIterator(any(IItemQuery.class), parameters.capture(), isNull(), isNull());
		assertArrayEquals(new Object[] { fProjectArea, "/Root/", "/Root/Sub/Leaf/" }, parameters.getValue()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void fewerCategoriesThanLabelsIsAnError() throws TeamRepositoryException {
		when(fResults.hasNext(null)).thenReturn(true, false);
		when(fResults.next(null)).thenReturn(mock(ICategoryHandle.class));
		try {
			new CategoryValuesResolver().resolveLabelsToValues("category", Arrays.asList("A", "B"), fProjectArea, fSession); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			fail();
		} catch (TeamRepositoryException expected) {
		}
	}
}
