package com.ibm.team.repository.service.rest.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.team.repository.service.rest.JazzDebugGuard;

public class AccessMgrTest {

	@BeforeClass
	public static void useTemporaryAccessFile() throws Exception {
		File file = File.createTempFile("access", ".properties");
		file.delete();
		file.deleteOnExit();
		System.setProperty("com.ibm.team.repository.access.properties", file.getAbsolutePath());
	}

	@Test
	public void grantedUserIsAllowedUntilRevokedAndOthersAreNot() {
		AccessMgr.grantAccess("JazzDebugGuard", "ann", "bob");
		assertTrue(AccessMgr.isAccessAllowed(JazzDebugGuard.class, "ann"));
		assertFalse(AccessMgr.isAccessAllowed(JazzDebugGuard.class, "carl"));

		AccessMgr.revokeAccess("JazzDebugGuard", "ann");
		assertFalse(AccessMgr.isAccessAllowed(JazzDebugGuard.class, "ann"));
		assertTrue(AccessMgr.isAccessAllowed(JazzDebugGuard.class, "bob"));
	}
}
