package com.ibm.team.qp.views.services.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.qp.views.services.model.ModelPackage;
import com.ibm.team.qp.views.services.model.ViewDescriptor;
import com.ibm.team.qp.views.services.model.ViewScope;
import com.ibm.team.qp.views.services.model.ViewType;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.query.IAssociations;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.service.IQueryServer;

/**
 * The planner's views are stored queries tagged as views: the user's own come first, then those
 * shared with the project area that are not already among them; the type comes from the tags.
 */
public class ViewsServiceTest {

	/**
	 * The views model's package is made before its factory: when the factory comes first, the
	 * repository's type registry makes the package while the factory is still being made, and the
	 * package is left without a factory.
	 */
	@BeforeClass
	public static void makeModelPackage() {
		ModelPackage.eINSTANCE.getName();
	}

	@Test
	public void personalViewsComeFirstThenTheSharedOnesNotYetListed() throws TeamRepositoryException {
		IProjectAreaHandle projectArea= mock(IProjectAreaHandle.class);
		IQueryDescriptor mine= query("Mine", "|com.ibm.team.qp.view|com.ibm.team.qp.mywork|", projectArea, false); //$NON-NLS-1$ //$NON-NLS-2$
		IQueryDescriptor team= query("Team", "|com.ibm.team.qp.view|com.ibm.team.qp.teamswork|", projectArea, true); //$NON-NLS-1$ //$NON-NLS-2$
		IQueryServer queryServer= mock(IQueryServer.class);
		when(queryServer.findPersonalQueries2(any(), eq(projectArea), anyString(), anyList(), anyBoolean(), any(), any())).thenReturn(Collections.singletonList(mine));
		when(queryServer.findSharedQueries2(anyList(), eq(projectArea), anyString(), anyList(), anyBoolean(), any(), any())).thenReturn(Arrays.asList(mine, team));
		IServiceProvider services= mock(IServiceProvider.class);
		when(services.getService(IQueryServer.class)).thenReturn(queryServer);
		ISessionContext session= mock(ISessionContext.class);
		when(session.getServiceProvider()).thenReturn(services);
		ViewsService service= new ViewsService();
		service.bind(mock(IFilterAndExpressionProviderService.class), Collections.<String, Object> singletonMap("objectClass", new Object[] { IFilterAndExpressionProviderService.class.getName() })); //$NON-NLS-1$

		List<ViewDescriptor> views= service.fetchAllViews(mock(IContributorHandle.class), projectArea, session);

		assertEquals(2, views.size());
		assertEquals("Mine", views.get(0).getName()); //$NON-NLS-1$
		assertTrue(views.get(0).isPersonal());
		assertEquals(ViewType.MYWORK_LITERAL, views.get(0).getType());
		assertEquals(ViewScope.PERSONAL_LITERAL, views.get(0).getScope());
		assertEquals("Team", views.get(1).getName()); //$NON-NLS-1$
		assertFalse(views.get(1).isPersonal());
		assertEquals(ViewType.TEAMSWORK_LITERAL, views.get(1).getType());
		assertEquals(ViewScope.PROJECT_LITERAL, views.get(1).getScope());
	}

	private static IQueryDescriptor query(String name, String tags, IProjectAreaHandle projectArea, boolean shared) {
		IQueryDescriptor query= mock(IQueryDescriptor.class);
		when(query.getName()).thenReturn(name);
		when(query.getTags()).thenReturn(tags);
		when(query.getItemId()).thenReturn(UUID.generate());
		when(query.getProjectArea()).thenReturn(projectArea);
		IAssociations associations= mock(IAssociations.class);
		when(associations.containsTarget(projectArea)).thenReturn(shared);
		when(query.getAssociations()).thenReturn(associations);
		return query;
	}
}
