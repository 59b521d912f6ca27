/*
 * Runs the shared auditable-links-to-versionables test against a logged-in client repository by
 * handing it the client helper in setUp and delegating its test method.
 */
package com.ibm.team.links.client.test;

import com.ibm.team.links.common.test.AuditableLinksToVersionablesTest;
import com.ibm.team.links.common.test.framework.AbstractCommonLinkTest;
import com.ibm.team.repository.common.TeamRepositoryException;

public class ClientAuditableLinksToVersionablesTest extends AbstractLinkClientTest {
	/**
	 * Initialized after super(name) returns, so getName() already gives the test name.
	 */
	AuditableLinksToVersionablesTest commonTest = new AuditableLinksToVersionablesTest(getName());
	
	public ClientAuditableLinksToVersionablesTest(String name){
		super(name);
	}

	protected AbstractCommonLinkTest commonTest() {
		return commonTest;
	}
	
	public void testAuditableItemLink() throws TeamRepositoryException {
		commonTest.testAuditableItemLink();
	}
}
