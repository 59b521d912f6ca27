/*
 * Runs the shared basic auditable link tests on the client by delegating each test method to a
 * BasicAuditableLinksTest, which setUp has already given the client helper. One test is
 * client-only: it checks that a URI built from a contributor's item location resolves back to that
 * contributor.
 */
package com.ibm.team.links.client.test;

import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.test.BasicAuditableLinksTest;
import com.ibm.team.links.common.test.framework.AbstractCommonLinkTest;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;

/**
 * Test the basic creation and retrieval functions of the linkManager.
 */
public class ClientBasicAuditableLinksTest extends AbstractLinkClientTest {
	BasicAuditableLinksTest commonTest = new BasicAuditableLinksTest(getName());
	
	public ClientBasicAuditableLinksTest(String name) {
		super(name);
	}
	
	protected AbstractCommonLinkTest commonTest() {
		return commonTest;
	}
	
	public void testURIReferencesToItems() throws TeamRepositoryException {
		// Uses the ADMIN user's contributor as a known existing item.
		IContributor c = repo.contributorManager().fetchContributorByUserId("ADMIN", null);
		Location l = Location.itemLocation(c, repo.getRepositoryURI());
		URI u = l.toAbsoluteUri();
			
		// Round trip: contributor to item Location to absolute URI to URI reference to resolved
		// handle; the handle's item id must equal the contributor's.
		IURIReference ref = refFactory().createReferenceFromURI(u);
		 
		IItemHandle i = (IItemHandle) ref.resolve();
		assertEquals(c.getItemId(), i.getItemId());
	}
	
	/**
	 * Each delegating method below runs the identically named method of the shared test, so
	 * failures show up under this client test's name.
	 */
	public void testMediumURIs() throws Exception {
		commonTest.testMediumURIs();
	}
	
	public void testLargeURIs() throws Exception {
		commonTest.testLargeURIs();
	}

	public void testBasicLinkMethods() throws TeamRepositoryException { 
		commonTest.testBasicLinkMethods();
	}
	
	public void testLinkCollection() throws TeamRepositoryException {
		commonTest.testLinkCollection();
	}
	
	public void testAuditableItemLinkCreation() throws TeamRepositoryException {
		commonTest.testAuditableItemLinkCreation();
	}
	 
	public void testAuditableURILinkCreation() throws TeamRepositoryException {
		commonTest.testAuditableURILinkCreation();
	}
	
	public void testCreationByEndpoint() throws TeamRepositoryException {
		commonTest.testCreationByEndpoint();
	}
	
	public void testSaveLinkWithoutContext() throws TeamRepositoryException {
		commonTest.testSaveLinkWithoutContext();
	} 

	public void testArchiveLink() throws TeamRepositoryException {
		commonTest.testArchiveLink();
	}
	
	public void testDeleteLinksOnAutoArchivedTypes() throws TeamRepositoryException {
		commonTest.testDeleteLinksOnAutoArchivedTypes();
	}
}
