package com.ibm.team.qp.crossproject.views.services.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import com.ibm.team.qp.services.IProjectsService;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.qp.views.services.IViewsService;
import com.ibm.team.qp.views.services.model.ModelFactory;
import com.ibm.team.qp.views.services.model.StatusSeverity;
import com.ibm.team.qp.views.services.model.ModelPackage;
import com.ibm.team.qp.views.services.model.ViewDescriptor;
import com.ibm.team.qp.views.services.model.ViewType;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.service.IQueryServer;

/**
 * The cross-project views are the user's own cross-project views, then the user's "subscribed to"
 * views of single project areas, adopted: one over several project areas falls back to "my
 * projects" with a warning, one over a project area the user cannot see is left out.
 */
public class CrossProjectViewsServiceTest {

	/**
	 * The views model's package is made before its factory: when the factory comes first, the
	 * repository's type registry makes the package while the factory is still being made, and the
	 * package is left without a factory.
	 */
	@BeforeClass
	public static void makeModelPackage() {
		ModelPackage.eINSTANCE.getName();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void projectViewsAreAdoptedOrLeftOut() throws TeamRepositoryException {
		IContributorHandle user= mock(IContributorHandle.class);
		ISessionContext session= mock(ISessionContext.class);
		IQueryServer queryServer= mock(IQueryServer.class);
		when(queryServer.findPersonalQueries2(eq(user), eq(null), anyString(), anyList(), anyBoolean(), any(), any())).thenReturn(Collections.emptyList());
		IServiceProvider services= mock(IServiceProvider.class);
		when(services.getService(IQueryServer.class)).thenReturn(queryServer);
		when(session.getServiceProvider()).thenReturn(services);

		ViewDescriptor overTwo= view("Over two", UUID.generate().getUuidValue(), UUID.generate().getUuidValue()); //$NON-NLS-1$
		ViewDescriptor hidden= view("Hidden", UUID.generate().getUuidValue()); //$NON-NLS-1$
		IViewsService viewsService= mock(IViewsService.class);
		when(viewsService.fetchViews(user, null, Arrays.asList(ViewType.SUBSCRIBEDTO_LITERAL), false, session)).thenReturn(Arrays.asList(overTwo, hidden));
		IProjectsService projectsService= mock(IProjectsService.class);
		when(projectsService.getAllProjects(session)).thenReturn(Collections.<IProjectAreaHandle> emptyList());
		CrossProjectFiltersService filtersService= new CrossProjectFiltersService();
		bind(filtersService, IProjectsService.class, projectsService);
		CrossProjectViewsService service= new CrossProjectViewsService();
		bind(service, IViewsService.class, viewsService);
		bind(service, ICrossProjectFiltersService.class, filtersService);

		List<ViewDescriptor> views= service.fetchAllViews(user, session);

		assertEquals(Collections.singletonList(overTwo), views);
		assertNull(overTwo.getFilter());
		assertEquals(Arrays.asList(CrossProjectFiltersService.FILTER_MY_PROJECT_AREAS), overTwo.getAdditionalFilters().get(IWorkItem.PROJECT_AREA_PROPERTY));
		assertEquals(StatusSeverity.WARNING_LITERAL, overTwo.getStatus().getSeverity());
	}

	@SuppressWarnings("unchecked")
	private static ViewDescriptor view(String name, String... projectAreaIds) {
		ViewDescriptor view= ModelFactory.eINSTANCE.createViewDescriptor();
		view.setName(name);
		view.setFilter("summary ~ \"x\""); //$NON-NLS-1$
		view.getAdditionalFilters().put(IWorkItem.PROJECT_AREA_PROPERTY, Arrays.asList(projectAreaIds));
		return view;
	}

	private static void bind(com.ibm.team.qp.services.AbstractService service, Class<?> type, Object implementation) {
		service.bind(implementation, Collections.<String, Object> singletonMap("objectClass", new Object[] { type.getName() })); //$NON-NLS-1$
	}
}
