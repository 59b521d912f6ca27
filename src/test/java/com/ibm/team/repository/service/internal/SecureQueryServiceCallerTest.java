package com.ibm.team.repository.service.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.Test;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ServerRenameInProgressException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.InternalQueryServiceAccessController;
import com.ibm.team.repository.service.mapping.IServerRenameProgressService;

public class SecureQueryServiceCallerTest {

	private static AbstractSercureQueryService service(boolean renameInProgress) throws TeamRepositoryException {
		IServerRenameProgressService rename = mock(IServerRenameProgressService.class);
		when(rename.isServerRenameInProgress()).thenReturn(renameInProgress);
		return new AbstractSercureQueryService(null, null, rename, "com.example.component") { };
	}

	private static Throwable checkCallerInsideGrant(final AbstractSercureQueryService service) {
		final Throwable[] thrown = new Throwable[1];
		InternalQueryServiceAccessController.allowCallerToRunInternalQueryServiceAPIs(new Runnable() {
			public void run() {
				try {
					service.checkCaller();
				} catch (Throwable t) {
					thrown[0] = t;
				}
			}
		});
		return thrown[0];
	}

	@Test
	public void onlyGrantedCallersPass() throws Exception {
		AbstractSercureQueryService service = service(false);
		try {
			service.checkCaller();
			fail("a caller outside the grant must be refused");
		} catch (InternalRepositoryException expected) {
			// refused
		}
		assertEquals(null, checkCallerInsideGrant(service));
		try {
			service.checkCaller();
			fail("the grant must end with its runnable");
		} catch (InternalRepositoryException expected) {
			// refused again
		}
	}

	@Test
	public void grantedCallerIsRefusedDuringServerRename() throws Exception {
		Throwable thrown = checkCallerInsideGrant(service(true));
		assertTrue(String.valueOf(thrown), thrown instanceof ServerRenameInProgressException);
	}
}
