/*
 * Tests the contributor REST service through lookup, creation and update. Each test makes its own
 * contributors with Helper.uniqueName values, so the assertions on result counts match only data
 * the test created. setUp looks up the service from the logged-in repository and stops the test if
 * none is found. Creation sets newContributor; the update posts the same userId without that flag.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IContributorRestService;

public class ContributorRestServiceTests extends AbstractAutoLoginClientTest {

	public ContributorRestServiceTests(String name) {
		super(name);
	}
	
	/**
	 * Set in setUp before each test.
	 */
	private IContributorRestService contribRestService = null;
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		contribRestService = getContribRestService();
		// If the service is missing, the failure is reported here instead of as a
		// NullPointerException inside a test.
		assertNotNull("Cannot continue without a Contributor REST service", contribRestService);
	}
	
	public void testGetContributors() throws Exception {
		IContributorRestService.ParmsGetContributors parmsBogus = new IContributorRestService.ParmsGetContributors();
		// A unique user id should match no contributor, so the expected result is an empty array,
		// not null.
		parmsBogus.userId = Helper.uniqueName("John Doe");
		IContributor[] contribs = contribRestService.getContributors(parmsBogus);
		assertNotNull("getContributors should never return a null array", contribs);
		assertEquals("getContributors on a random name should return a zero-length array", 0, contribs.length);
		
		// create new contributor, and make sure it can be queried
		IContributorRestService.ParmsPostContributor parmsPost = new IContributorRestService.ParmsPostContributor();
		parmsPost.name = Helper.uniqueName("ContribName");
		parmsPost.userId = Helper.uniqueName("ContribUserId");
		// Marks the post as a creation; testUpdateContributor leaves this unset to update instead.
		parmsPost.newContributor = true;
		IContributor contrib = contribRestService.postContributor(parmsPost);
		
		IContributorRestService.ParmsGetContributors parmsGet = new IContributorRestService.ParmsGetContributors();
		parmsGet.userId = contrib.getUserId();
		contribs = contribRestService.getContributors(parmsGet);
		// Looking up by the returned user id must find exactly this one contributor.
		assertEquals("didn't find contributor by user id", 1, contribs.length);
		
		// create another, but use the same name.  make sure it shows up 
		IContributorRestService.ParmsPostContributor parmsPost2 = new IContributorRestService.ParmsPostContributor();
		// Reuses the first contributor's unique name with a new user id, so a lookup by that name
		// must find exactly these two contributors.
		parmsPost2.name = parmsPost.name;
		parmsPost2.userId = Helper.uniqueName("ContribUserId2");
		parmsPost2.newContributor = true;
		IContributor contrib2 = contribRestService.postContributor(parmsPost2);

		parmsGet = new IContributorRestService.ParmsGetContributors();
		parmsGet.name = contrib2.getName();
		contribs = contribRestService.getContributors(parmsGet);
		assertEquals("found wrong number of contributors by name", 2, contribs.length);
	}
	
	public void testCreateContributor() throws Exception {
		IContributorRestService.ParmsPostContributor parms = new IContributorRestService.ParmsPostContributor();
		parms.name = Helper.uniqueName("ContribName");
		parms.userId = Helper.uniqueName("ContribUserId");
		// The address is made unique by its unique prefix.
		parms.emailAddress = Helper.uniqueName("") + "@us.example";
		parms.newContributor = true;
		
		IContributor contrib = contribRestService.postContributor(parms);
		assertNotNull("postContributor must return a non-null array", contrib);
		assertTrue("new contributor's name not the same as parameter", contrib.getName().equals(parms.name));
		assertTrue("new contributor's userId not the same as parameter", contrib.getUserId().equals(parms.userId));
		assertTrue("new contributor's emailAddress not the same as parameter", contrib.getEmailAddress().equals(parms.emailAddress));
		
		// make sure the same user Id can't be used again
		IContributorRestService.ParmsPostContributor parms2 = new IContributorRestService.ParmsPostContributor();
		// The same user id with newContributor set must be rejected. The fail call sits inside the
		// try, but it throws AssertionFailedError, which the TeamRepositoryException catch does
		// not catch, so the test still fails if no exception is thrown.
		parms2.userId = parms.userId;
		parms2.name = Helper.uniqueName("ContribName2");
		parms2.newContributor = true;
		try {
			contribRestService.postContributor(parms2);
			fail("cannot create contributor with non-unique user id");
		} catch (TeamRepositoryException ex) {
			// expected
		}
	}
	
	public void testUpdateContributor() throws Exception {
		IContributorRestService.ParmsPostContributor origParms = new IContributorRestService.ParmsPostContributor();
		origParms.name = Helper.uniqueName("ContribName");
		origParms.userId = Helper.uniqueName("ContribUserId");
		origParms.emailAddress = Helper.uniqueName("") + "@us.example";
		origParms.newContributor = true;
		IContributor origContrib = contribRestService.postContributor(origParms);
		
		// NOTE: the userId cannot be changed,  so it must be exactly the same
		IContributorRestService.ParmsPostContributor updatedParms = new IContributorRestService.ParmsPostContributor();
		updatedParms.name = Helper.uniqueName("NewContribName");
		// Same user id, newContributor left unset: the post changes the existing contributor
		// instead of adding one.
		updatedParms.userId = origParms.userId;
		updatedParms.emailAddress = Helper.uniqueName("") + "@ch.example";
		IContributor updatedContrib = contribRestService.postContributor(updatedParms);
		
		// An update keeps the item ID and user id, but gives a new state ID along with the new
		// name and email.
		assertEquals("Item ID of updated contributor was different from original contributor",
				origContrib.getItemId().getUuidValue(), updatedContrib.getItemId().getUuidValue());
		assertFalse("State ID did not change after update", updatedContrib.getStateId().equals(
				origContrib.getStateId()));
		assertFalse("contributor's name was not updated", origContrib.getName().equals(
				updatedContrib.getName()));
		assertFalse("contributor's email address was not updated", origContrib.getEmailAddress().equals(
				updatedContrib.getEmailAddress()));
		assertEquals("contributor's user id should not have been updated", origContrib.getUserId(),
				updatedContrib.getUserId());
	}
	
	/**
	 * The repository is cast to IClientLibraryContext to obtain the REST service interface by
	 * class.
	 */
	private IContributorRestService getContribRestService() {
		return (IContributorRestService) ((IClientLibraryContext)this.repo).getServiceInterface(
				IContributorRestService.class);
	}
}
