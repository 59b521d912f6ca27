package com.ibm.team.process.rcp.ui.teamnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.rcp.ui.ProcessRCPUIPlugin;
import com.ibm.team.process.internal.rcp.ui.ProcessUIPreferenceStore;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.UUID;

/**
 * The team navigator's connected project areas are restored from the stored memento: a
 * repository named by its id is found among the repositories the client keeps.
 */
public class ConnectedProjectAreaRegistryMementoTest {

	private ITeamRepository repository;

	@Before
	public void setUp() {
		TeamPlatform.startup();
	}

	@After
	public void tearDown() {
		ConnectedProjectAreaRegistry.disposeDefault();
		if (repository != null) {
			TeamPlatform.getTeamRepositoryService().removeTeamRepository(repository);
		}
		TeamPlatform.shutdown();
	}

	@Test
	public void theConnectedProjectAreasOfAKeptRepositoryAreRestored() throws Exception {
		File file = File.createTempFile("process-rcp-ui", ".prefs"); //$NON-NLS-1$ //$NON-NLS-2$
		file.deleteOnExit();
		final IPreferenceStore store = new ProcessUIPreferenceStore(new PreferenceStore(file.getPath()));
		new ProcessRCPUIPlugin() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		TeamRepository kept = new TeamRepository("https://memento.invalid/ccm", 5); //$NON-NLS-1$
		UUID repositoryId = UUID.generate();
		kept.setId(repositoryId);
		repository = TeamPlatform.getTeamRepositoryService().addTeamRepository(kept);
		UUID projectAreaId = UUID.generate();
		String memento = "<connectedProjectAreas><connectedProjectArea repositoryId=\"" + repositoryId.getUuidValue() //$NON-NLS-1$
				+ "\" projectAreaUUID=\"" + projectAreaId.getUuidValue() //$NON-NLS-1$
				+ "\" projectAreaName=\"Payments\" projectAreaSelected=\"true\"/></connectedProjectAreas>"; //$NON-NLS-1$

		ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
		registry.setStateFromMemento(memento, false, false);

		List connected = registry.getConnectedProjectAreas(repository, true);
		assertEquals(1, connected.size());
		IProjectAreaHandle handle = (IProjectAreaHandle) connected.get(0);
		assertEquals(projectAreaId, handle.getItemId());
		assertEquals("Payments", registry.getProjectAreaName(handle)); //$NON-NLS-1$
		assertTrue(registry.isSelected(handle));
		assertTrue(store.getString(ConnectedProjectAreaRegistry.CONNECTED_PROJECT_AREAS_MEMENTO).contains(projectAreaId.getUuidValue()));
	}
}
