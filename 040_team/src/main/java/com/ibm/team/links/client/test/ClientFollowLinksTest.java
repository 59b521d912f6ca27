/*
 * Runs the shared follow-links tests with a client helper that logs in for each test.
 */
package com.ibm.team.links.client.test;

import com.ibm.team.links.client.test.helpers.ClientLinkTestHelper;
import com.ibm.team.links.common.test.AbstractFollowLinksTest;
import com.ibm.team.links.common.test.framework.ILinkTestHelper;

public class ClientFollowLinksTest extends AbstractFollowLinksTest{
	private ClientLinkTestHelper helper;
	
	public ClientFollowLinksTest(String name) {
		super(name);
	}
	
	protected void setUp() throws Exception {
		// The helper is created before super.setUp() so helper() already returns it there;
		// tearDown logs out only after the parent's teardown.
		helper= ClientLinkTestHelper.createAndLogin();
		super.setUp();
	}
	
	protected void tearDown() throws Exception {
		super.tearDown();
		helper.logout();
		helper= null;
	}
	
	protected ILinkTestHelper helper() {
		return helper;
	} 

}
