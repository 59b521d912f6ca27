/*
 * Exercises the client license library against a live repository, using the admin service to
 * revoke the license id "revoked-license" and later restore it. Each test that revokes restores in
 * a finally block, so a failed assertion does not leave the license revoked for the tests that
 * follow. The tests also pin down caching: after a restore the client keeps rejecting the license
 * until flushCache is called, and logging out and back in is expected to give a fresh answer.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.ILicenseClient;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

public class LicenseClientTests extends AbstractAutoLoginClientTest {
	
	public LicenseClientTests(String name) {
		super(name);
	}
	
	public void testAssertLicense() throws TeamRepositoryException {
		ILicenseClient clientLibrary = (ILicenseClient) repo.getClientLibrary(ILicenseClient.class);
		
		// an unknown license may be rejected; any result is fine
		try {
			clientLibrary.assertLicense("random-license", null);
		} catch(LicenseNotGrantedException e) {
			// this is not a failure
		}
	}
	
	public void testAssetFails() throws TeamRepositoryException {
		ILicenseClient clientLibrary = (ILicenseClient) repo.getClientLibrary(ILicenseClient.class);
		// The admin service is reached through the TeamRepository implementation class, so repo
		// must be that type at runtime or this cast throws.
		ILicenseAdminService adminService = (ILicenseAdminService) ((TeamRepository) repo).getServiceInterface(ILicenseAdminService.class);
		
		String revokedLicense = "revoked-license";
		adminService.revokeLicense(revokedLicense);
		
		try {
			clientLibrary.assertLicense(revokedLicense, null);
			// fail throws an AssertionFailedError, which the catch below does not take, so a
			// granted license fails the test while the finally still restores it.
			fail("The assertion should have failed");
		} catch (LicenseNotGrantedException e) {
			// expected here
		} finally {
			// Restoring in finally keeps the revoke from leaking into later tests when the
			// assertion fails.
			adminService.restoreLicense(revokedLicense);
		}
		
		// Test logging out and in again
		repo.logout();
		// The re-login is expected to drop the client's cached rejection, since nothing else
		// between the restore and the next check clears it.
		repo.login(null);
		try {
			clientLibrary.assertLicense(revokedLicense, null);
		} catch (LicenseNotGrantedException e) {
			fail("The assertion should not have failed");
		}
	}
	
	public void testAssetForContributor() throws TeamRepositoryException {
		ILicenseClient clientLibrary = (ILicenseClient) repo.getClientLibrary(ILicenseClient.class);
		ILicenseAdminService adminService = (ILicenseAdminService) ((TeamRepository) repo).getServiceInterface(ILicenseAdminService.class);
		
		IContributorManager contribManager = repo.contributorManager();
		IContributor testAdmin1 = contribManager.fetchContributorByUserId("TestJazzAdmin1", null);
		
		String revokedLicense = "revoked-license";
		adminService.revokeLicense(revokedLicense);
		
		try {
			clientLibrary.assertLicenseForContributor(revokedLicense, testAdmin1, null);
			fail("The assertion should have failed");
		} catch (LicenseNotGrantedException e) {
			// expected here
		} finally {
			adminService.restoreLicense(revokedLicense);
		}
		
		try {
			// No flush or re-login happens before this check; the test expects the per-contributor
			// check to see the restore already.
			clientLibrary.assertLicenseForContributor(revokedLicense, testAdmin1, null);
		} catch (LicenseNotGrantedException e) {
			fail("The assertion should not have failed");
		} 
	}
	
	public void testCheckLicenses() throws TeamRepositoryException {
		ILicenseClient clientLibrary = (ILicenseClient) repo.getClientLibrary(ILicenseClient.class);
		ILicenseAdminService adminService = (ILicenseAdminService) ((TeamRepository) repo).getServiceInterface(ILicenseAdminService.class);
		
		String revokedLicense = "revoked-license";
		adminService.revokeLicense(revokedLicense);
		try {
			List<String> list = new ArrayList<String>();
			list.add("random-license");
			list.add(revokedLicense);
			// checkLicenses returns one entry per requested id, in list order; the test expects
			// null for an id that is granted and a non-null entry for the revoked one.
			String[] checkResults = clientLibrary.checkLicenses(list, null);
			assertNotNull(checkResults);
			assertNull(checkResults[0]);
			assertNotNull(checkResults[1]);
		} finally {
			adminService.restoreLicense(revokedLicense);
		}
	}
	
	// tests flush cache
	public void testFlushCache() throws TeamRepositoryException {
		ILicenseClient clientLibrary = (ILicenseClient) repo.getClientLibrary(ILicenseClient.class);
		ILicenseAdminService adminService = (ILicenseAdminService) ((TeamRepository) repo).getServiceInterface(ILicenseAdminService.class);
		
		// check a license
		String revokedLicense = "revoked-license";
		adminService.revokeLicense(revokedLicense);
		try {
			clientLibrary.assertLicense(revokedLicense, null);
			fail("The assertion should have failed");
		} catch (LicenseNotGrantedException e) {
			// expected here
		} finally {
			adminService.restoreLicense(revokedLicense);
		}
		
		// the cached result should still reject the license
		try {
			// The restore has already run, so this rejection can only come from the client's
			// cached result.
			clientLibrary.assertLicense(revokedLicense, null);
			fail("The assertion should have failed becasue the results are cached");
		} catch (LicenseNotGrantedException e) {
			// expected here
		}
		
		// now we clear the cache
		clientLibrary.flushCache();
		
		// at this point, the cache is clear, if somehow the license server does not contain the license it will throw an exception
		try {
			clientLibrary.assertLicense(revokedLicense, null);
		} catch (LicenseNotGrantedException e) {
			fail("The assertion should not have failed, because when the assertion is recached it should have passed");
		}		
	}
	
	// test get default license id
	public void testGetLicenseId() {
		ILicenseClient clientLibrary = (ILicenseClient) repo.getClientLibrary(ILicenseClient.class);
		
		try {
			// Only checks that the call completes; the returned id is not examined.
			clientLibrary.getDefaultLicenseId(null);
		} catch (Exception e) {
			fail(String.format("Should have returned the default license id. Error: %s", e.getMessage()));
		}
	}
	
	// test get default license ids
	public void testGetLicenseIds() {
		ILicenseClient clientLibrary = (ILicenseClient) repo.getClientLibrary(ILicenseClient.class);
		
		try {
			// Any exception fails the test with its message in the failure text; the returned ids
			// are ignored.
			clientLibrary.getDefaultLicenseIds(null);
		} catch (Exception e) {
			fail(String.format("Should have returned the default license ids. Error: %s", e.getMessage()));
		}
	}
}
