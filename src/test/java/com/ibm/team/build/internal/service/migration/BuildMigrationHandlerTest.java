package com.ibm.team.build.internal.service.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.repository.common.UUID;

public class BuildMigrationHandlerTest {

	@Test
	public void anImportedEngineWithoutContextIsMarkedUnknownUntilTheImportEnds() throws Exception {
		BuildMigrationHandler handler = new BuildMigrationHandler();
		handler.setNamespaceURI(BuildPackage.eNS_URI);
		IBuildEngine current = BuildItemFactory.createBuildEngine();
		IBuildEngine old = BuildItemFactory.createBuildEngine();

		assertSame(current, handler.preSave(current, true, null));
		handler.preSave(old, false, null);

		assertEquals(UUID.valueOf("_UNKNOWN_CONTEXT______w"), current.getContextId()); //$NON-NLS-1$
		assertNull(old.getContextId());
	}
}
