/*
 * Provides a JUnit base class whose builder context reads libraries, items and content from a
 * shared static repository. A WorkItemSetup and a ProcessSetup share one static SetupStore and are
 * combined into the $ setup. runBare resets shared state whenever the concrete test class changes,
 * then runs the normal setUp, test and tearDown cycle, and clears $ afterwards even if the test
 * fails.
 */
package com.ibm.team.workitem.client.tests;

import com.ibm.team.process.common.internal.setup.ProcessSetup;
import com.ibm.team.process.common.internal.setup.builders.IProcessBuilderContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.internal.setup.SetupFactory;
import com.ibm.team.rtc.common.internal.setup.SetupStore;
import com.ibm.team.workitem.client.internal.setup.WorkItemSetup;
import com.ibm.team.workitem.common.internal.setup.ITestSetup;
import com.ibm.team.workitem.common.tests.TestUtils;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

public class WorkItemIntegrationTestCase extends TestCase {

	private static SetupStore fgSetupStore = new SetupStore();
	private static Class<?> fgCurrentTest;

	protected static ITeamRepository fgTeamRepository;

	protected final ITestSetup $;
	protected final IProcessBuilderContext fBuilderContext;
	private WorkItemSetup fWorkItemSetup;
	
	public WorkItemIntegrationTestCase() {
		// An empty name leaves the test method unnamed until JUnit sets it.
		this(""); //$NON-NLS-1$
	}
	
	public WorkItemIntegrationTestCase(String name) {
		super(name);

		final SetupStore setupStore = fgSetupStore;
		
		fBuilderContext = new IProcessBuilderContext() {

			@SuppressWarnings("unchecked")
			public <T> T getLibrary(Class<T> library) {
				// A client library is preferred; only when none exists is the repository's service
				// interface used, and a result of the wrong type yields null.
				Object result = fgTeamRepository.getClientLibrary(library);
				if (result == null) {
					result = ((TeamRepository) fgTeamRepository).getServiceInterface(library);
				}
				Class<?> resultClass = result.getClass();
				if (library.isAssignableFrom(resultClass)) {
					return (T) result;
				}
				return null;
			}

			public IItem resolve(IItemHandle itemHandle) throws TeamRepositoryException {
				return fgTeamRepository.itemManager().fetchCompleteItem(itemHandle, 2, null);
			}

			public IContent storeContent(String contentType, String charset, byte[] value) throws TeamRepositoryException {
					return fgTeamRepository.contentManager().storeContent(contentType, charset, new ByteArrayInputStream(value), null);
			}
		};
		
		fWorkItemSetup = new WorkItemSetup(fBuilderContext, setupStore);
		
		$ = (ITestSetup) SetupFactory.create(ITestSetup.class).getSetup(
				new Object[] { fWorkItemSetup, new ProcessSetup(fBuilderContext, setupStore),
						setupStore });
}

	@Override
	protected void setUp() throws Exception {
		// The repository is static and is never reset here, so it is created by the first test and
		// reused by every later test class in the same JVM.
		if (fgTeamRepository == null) {
			fgTeamRepository = ModelTestUtil.setUpTestTeamRepository(true);
		}
	}
	
	@Override
	public void runBare() throws Throwable {
		// Runs before super.runBare, and so before setUp, so the store is cleared before a new
		// class's tests build anything.
		doSetUp();
		try {
			super.runBare();
		} finally {
			// In finally, so a failing test still leaves $ cleared for the next one.
			$.clear();
		}
	}

	private void doSetUp() {
		// Comparing classes rather than instances means statics and the shared store are reset
		// only once per test class, not per test method.
		if (!getClass().equals(fgCurrentTest)) {
			TestUtils.cleanUpStatics(fgCurrentTest);
			fgCurrentTest = getClass();
			fgSetupStore.clear(true);
		}
	}

	@Override
	protected void tearDown() throws Exception {
		// Cleans what the work item setup created during this test, then drops the reference.
		fWorkItemSetup.clean();
		fWorkItemSetup = null;
		super.tearDown();
	}

}
