/*
 * Base for client-side link tests: each setUp logs in to a live repository, obtains the link
 * manager, item manager and a ClientLinkTestHelper, and, when a subclass supplies a shared common
 * test through commonTest(), hands it the helper and runs its setup. tearDown runs that shared
 * test's teardown. Login tries the plain server URI first and falls back to the secure one.
 */
package com.ibm.team.links.client.test;

import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.client.test.helpers.ClientLinkTestHelper;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.test.framework.AbstractCommonLinkTest;
import com.ibm.team.links.common.test.framework.AbstractLinkTest;
import com.ibm.team.links.common.test.framework.ILinkTestHelper;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.InsecureProtocolException;

public class AbstractLinkClientTest extends AbstractLinkTest {
	protected ITeamRepository repo;
	protected ILinkManager linkManager;
	protected IItemManager itemManager;
	protected ILinkTestHelper helper;
	
	public AbstractLinkClientTest(String name) {
		super(name);
	}

	/**
	 * Returns null here, which makes setUp and tearDown skip the shared common test; subclasses
	 * that delegate to one override it.
	 */
	protected AbstractCommonLinkTest commonTest() {
		return null;
	}
	
	protected IReferenceFactory refFactory() {
		return helper.referenceFactory();
	}
	
	protected ILinkTestHelper helper() {
		return helper;
	}

	protected void setUp() throws Exception {
		repo = login();
		linkManager= (ILinkManager)repo.getClientLibrary(ILinkManager.class);
		helper= new ClientLinkTestHelper(repo,linkManager);
		itemManager= repo.itemManager();
		
		// The helper is set before doSetup so the common test's setup already has it.
		if (commonTest()!=null) {
			commonTest().setHelper(helper);
			commonTest().doSetup();
		}
	}

	protected void tearDown() throws Exception {
		if (commonTest()!=null)
			commonTest().doTearDown();
	}
	
	/**
	 * Busy-waits in 1 ms steps until the event source reports no pending work; an interrupt is
	 * swallowed and polling continues.
	 */
	protected static void waitFor(EventSource eventSource) {
		while(eventSource.internalIsBusy()) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
		}
	}
	private ITeamRepository login() throws TeamRepositoryException {
		try {
			// first try insecure
			return login(false);
		} catch (InsecureProtocolException ex) {
			// and try again with SSL encryption
			return login(true);
		}
	}
	/**
	 * The login handler answers the repository's challenge with the user id and password
	 * configured in Helper.
	 */
	private ITeamRepository login(boolean secure) throws TeamRepositoryException {
		ITeamRepository repository = TeamPlatform.getTeamRepositoryService().getUnmanagedRepository(Helper.getServerUri(secure));
		repository.registerLoginHandler(new ITeamRepository.ILoginHandler() {
			public ILoginInfo challenge(ITeamRepository teamRepository) {
				return new ILoginInfo() {
					public String getUserId() {
						return Helper.getUserId();
					}
					public String getPassword() {
						return Helper.getPassword();
					}
				};
			}
		});
		repository.login(null);
		return repository;
	}

}
