/*
 * Checks that the personal query folder returns the logged-in user's queries of a project area,
 * minus any query whose associations target that project area. Mocks link the project area to its
 * repository, the repository to the user and the query client, and the client to a fixed list of
 * two queries, only one of them associated.
 */
package com.ibm.team.workitem.rcp.ui.internal.navigator;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.query.IAssociations;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

/**
 * The personal folder lists the user's queries of the project area, less those shared with it.
 */
public class PersonalQueryFolderTest {

	@Test
	public void leavesOutQueriesSharedWithProjectArea() throws Exception {
		IProjectAreaHandle projectArea = mock(IProjectAreaHandle.class);
		ITeamRepository repository = mock(ITeamRepository.class);
		IContributor user = mock(IContributor.class);
		IQueryClient queryClient = mock(IQueryClient.class);
		when(projectArea.getOrigin()).thenReturn(repository);
		when(repository.loggedInContributor()).thenReturn(user);
		when(repository.getClientLibrary(IQueryClient.class)).thenReturn(queryClient);
		IQueryDescriptor own = query(projectArea, false);
		IQueryDescriptor shared = query(projectArea, true);
		// The stub answers only these exact arguments: the work item type, the full profile and a
		// null last argument. A call with any other arguments gets Mockito's default empty list,
		// and the assertion below fails.
		when(queryClient.findPersonalQueries(projectArea, user, "com.ibm.team.workitem.workItemType", IQueryDescriptor.FULL_PROFILE, null)) //$NON-NLS-1$
				.thenReturn(Arrays.asList(own, shared));

		assertEquals(Collections.singletonList(own), new PersonalQueryFolder(projectArea).fetchFolderContents(null));
	}

	private static IQueryDescriptor query(IProjectAreaHandle projectArea, boolean shared) {
		IQueryDescriptor query = mock(IQueryDescriptor.class);
		IAssociations associations = mock(IAssociations.class);
		when(associations.containsTarget(projectArea)).thenReturn(shared);
		when(query.getAssociations()).thenReturn(associations);
		return query;
	}
}
