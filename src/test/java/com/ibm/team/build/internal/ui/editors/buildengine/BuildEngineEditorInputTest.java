package com.ibm.team.build.internal.ui.editors.buildengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import org.junit.Test;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Opening the engine editor without an engine: it edits a new engine, active and monitored, named
 * by its id.
 */
public class BuildEngineEditorInputTest {

	@Test
	public void newEngineInputStartsActiveAndMonitored() {
		BuildEngineEditorInput input = new BuildEngineEditorInput(null, null, mock(ITeamRepository.class));

		IBuildEngine engine = input.getBuildEngine();
		assertTrue(input.isNewBuildEngine());
		assertTrue(engine.isNewItem());
		assertTrue(engine.isActive());
		assertTrue(engine.isThresholdMonitoringEnabled());
		assertEquals(3, engine.getMonitoringThreshold());

		engine.setId("engine-1"); //$NON-NLS-1$
		assertEquals("engine-1", input.getName()); //$NON-NLS-1$
	}
}
