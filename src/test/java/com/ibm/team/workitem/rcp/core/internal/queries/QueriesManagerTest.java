/*
 * Checks that a query view stored in the client model is found again by repository and id, with
 * attribute identifiers on its columns. A column stored under a long built-in attribute id maps to
 * its internal identifier, and a plain one passes through unchanged. The model root is built by
 * hand and served through a mocked plugin. The team platform is started before each test and shut
 * down after it, so that a repository object can be obtained for the URI.
 */
package com.ibm.team.workitem.rcp.core.internal.queries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.rcp.core.ClientModelRoot;
import com.ibm.team.workitem.rcp.core.CoreFactory;
import com.ibm.team.workitem.rcp.core.QueryViews;
import com.ibm.team.workitem.rcp.core.internal.WorkItemRCPCorePlugin;

/**
 * The query views the client model stored come back for their repository, with the columns that
 * older clients stored under a built-in attribute's identifier named by its attribute id.
 */
public class QueriesManagerTest {

	/**
	 * The same URI is written into the stored view and used to obtain the repository, so the
	 * lookup by repository can match the stored view.
	 */
	private static final String REPOSITORY = "https://localhost:9443/ccm/"; //$NON-NLS-1$

	private ITeamRepository fRepository;

	@Before
	public void setUp() {
		TeamPlatform.startup();
		fRepository = TeamPlatform.getTeamRepositoryService().getTeamRepository(REPOSITORY);
	}

	@After
	public void tearDown() {
		// Shutting down after each test keeps one test's platform state from reaching the next.
		TeamPlatform.shutdown();
	}

	@Test
	public void storedViewsLoadWithMigratedColumns() {
		UUID viewId = UUID.generate();
		com.ibm.team.workitem.rcp.core.QueryView stored = CoreFactory.eINSTANCE.createQueryView();
		stored.setRepository(REPOSITORY);
		stored.setUuid(viewId);
		stored.setName("Mine"); //$NON-NLS-1$
		stored.getColumns().add(column("com.ibm.team.workitem.attribute.state")); //$NON-NLS-1$
		stored.getColumns().add(column("summary")); //$NON-NLS-1$
		QueryViews views = CoreFactory.eINSTANCE.createQueryViews();
		views.getInternalContents().add(stored);
		ClientModelRoot root = CoreFactory.eINSTANCE.createClientModelRoot();
		root.setQueryViews(views);
		WorkItemRCPCorePlugin plugin = mock(WorkItemRCPCorePlugin.class);
		when(plugin.getModelRoot()).thenReturn(root);

		QueryView view = new QueriesManager(plugin).getView(fRepository, viewId);

		assertNotNull(view);
		assertEquals(2, view.getColumns().length);
		// Column order is kept: the state column stored first comes out as internalState, and
		// summary stays as it was.
		assertEquals("internalState", view.getColumns()[0].getAttributeIdentifier()); //$NON-NLS-1$
		assertEquals("summary", view.getColumns()[1].getAttributeIdentifier()); //$NON-NLS-1$
		// the default view is made beside the stored one
		assertNotNull(new QueriesManager(plugin).getView(fRepository, QueriesManager.DEFAULT_VIEW_ID));
	}

	private static com.ibm.team.workitem.rcp.core.QueryViewColumn column(String attribute) {
		com.ibm.team.workitem.rcp.core.QueryViewColumn column = CoreFactory.eINSTANCE.createQueryViewColumn();
		column.setAttribute(attribute);
		column.setVisible(true);
		column.setWidth(-1);
		return column;
	}
}
