/*
 * Checks that LicenseHelper forwards an operation id to ILicenseService, turns a
 * LicenseNotGrantedException into a LicenseException with status 403, and returns normally when
 * the service does not throw.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import org.junit.Test;

import com.ibm.team.process.internal.authoring.common.utils.LicenseException;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;

public class LicenseHelperTest {

	/**
	 * An operation the server's licence does not grant is refused with 403 Forbidden.
	 */
	@Test
	public void operationNotGrantedIsForbidden() throws Exception {
		ILicenseService licenseService = mock(ILicenseService.class);
		LicenseNotGrantedException notGranted = new LicenseNotGrantedException("not granted"); //$NON-NLS-1$
		// Only this operation id throws; other calls on the mock do nothing.
		doThrow(notGranted).when(licenseService).assertLicense("process.authoring.save"); //$NON-NLS-1$
		try {
			new LicenseHelper(licenseService).assertLicense("process.authoring.save"); //$NON-NLS-1$
			fail();
		} catch (LicenseException e) {
			assertEquals(403, e.getStatusCode());
			// assertSame requires the cause to be the very exception the service threw.
			assertSame(notGranted, e.getCause());
		}
	}

	/**
	 * A granted operation passes, after the licence service was asked about it.
	 */
	@Test
	public void grantedOperationPasses() throws Exception {
		ILicenseService licenseService = mock(ILicenseService.class);
		new LicenseHelper(licenseService).assertLicense("process.authoring.read"); //$NON-NLS-1$
		// The mock does not throw by default, so the helper must return, having passed the id on
		// unchanged.
		verify(licenseService).assertLicense("process.authoring.read"); //$NON-NLS-1$
	}
}
