package com.ibm.team.qp.workitem.services.internal.types.valuesets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.data.providers.IDataProvider;
import com.ibm.team.qp.data.providers.IDataProvider.DataProviderCriteria;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

/**
 * A number typed into the work item picker looks the work item up by id, in the project area, at
 * most 10 results.
 */
public class WorkItemValueSetProviderTest {

	@Test
	public void aNumberIsLookedUpAsAWorkItemIdInTheProjectArea() throws TeamRepositoryException {
		IDataProvider dataProvider= mock(IDataProvider.class);
		IWorkItemHandle found= mock(IWorkItemHandle.class);
		when(dataProvider.getAllData(any(DataProviderCriteria.class), any(IServiceProvider.class))).thenReturn(Collections.singletonList(found));
		WorkItemValueSetProvider provider= new WorkItemValueSetProvider();
		provider.bind(dataProvider, Collections.<String, Object> singletonMap("objectClass", new Object[] { IDataProvider.class.getName() })); //$NON-NLS-1$
		ISessionContext session= mock(ISessionContext.class);
		when(session.getServiceProvider()).thenReturn(mock(IServiceProvider.class));
		IProjectAreaHandle projectArea= mock(IProjectAreaHandle.class);
		FilterOptions options= new FilterOptions();
		options.containsFilter= "42"; //$NON-NLS-1$

		List<IWorkItemHandle> values= provider.fetchValueSet("workItem", options, projectArea, session); //$NON-NLS-1$

		assertEquals(Collections.singletonList(found), values);
		ArgumentCaptor<DataProviderCriteria> criteria= ArgumentCaptor.forClass(DataProviderCriteria.class);
		verify(dataProvider).getAllData(criteria.capture(), any(IServiceProvider.class));
		assertArrayEquals(new Integer[] { 42 }, criteria.getValue().criteria.ids);
		assertSame(projectArea, criteria.getValue().criteria.scope);
		assertEquals(10, criteria.getValue().limit);
	}
}
