/*
 * Base class for delivery service tests. It looks up the public and internal delivery services in
 * setUp. It then offers helpers that create, fetch and delete deliver sessions, plus assertions
 * over merged-from change sets, selected versions, change set existence, versions in a
 * configuration and the async computation of dependencies. Subclasses must call super.setUp()
 * before using the services. Sessions are labelled from the test name, so each test's sessions can
 * be told apart.
 */
package com.ibm.team.repository.service.tests.vvc;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.vvc.IInternalDeliveryService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.vvc.DeliverSession;
import com.ibm.team.repository.service.vvc.IDeliveryService;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.SelectedVersionInfo;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Abstract common base class for delivery service tests.
 */
abstract class AbstractDeliveryServiceTests extends AbstractVVCServiceTest {
	
	/**
	 * Limit, per change set, on waiting for async dependency computation; status is polled every
	 * 250 ms.
	 */
	protected static final long AsyncTaskWaitMillis = 30000;
	protected static final long AsyncTaskSleepMillis = 250;

	// services under test
	protected IDeliveryService deliveryService;
	protected IInternalDeliveryService internalDeliveryService;

	protected AbstractDeliveryServiceTests(String name) {
		super(name);
	}
	
	public void setUp() throws Exception {
		super.setUp();
		
		// find services under test
		deliveryService = (IDeliveryService)getService(IDeliveryService.class);
		internalDeliveryService = (IInternalDeliveryService)getService(IInternalDeliveryService.class);
		
	}
	
	protected String createSession(DeliverSession.Type type, String baselineInConfigId, String baselineOutConfigId, String fromMethod)
		throws TeamRepositoryException {
		
		// The label combines the test name with the calling method's tag, made unique, so repeated
		// calls do not collide.
		String sessionLabel = getUniqueName(getName() + "_" + fromMethod);
		return deliveryService.createSession(type, baselineInConfigId, baselineOutConfigId, sessionLabel);
	}
	
	protected void deleteSession(String sessionId) throws TeamRepositoryException {
		// A null id or a session that is already gone is skipped, so cleanup can run even when
		// creation failed.
		if (sessionId != null && getSession(sessionId) != null)
			deliveryService.deleteSession(sessionId);
	}
	
	protected DeliverSession getSession(String sessionId) throws TeamRepositoryException {
		try {
			// ItemNotFoundException becomes null, so a null return means the session does not
			// exist.
			return deliveryService.getSession(sessionId);
		} catch (ItemNotFoundException e) {
			return null;
		}
	}
	
	// ---- Utility assertions ----
	
	protected void assertNullVersion(IVersionInfo versionInfo) {
		assertTrue(isNullVersion(versionInfo));
	}
	
	private boolean isNullVersion(IVersionInfo versionInfo) {
		// Either a missing info object or one with no version counts as the null version.
		if (versionInfo == null || versionInfo.getVersion() == null)
			return true;
		return false;
	}
	
	protected void assertMergedFrom(ChangeSet actual, String... expectedIds)
		throws TeamRepositoryException {
	
		// The count check together with remove() catches duplicates: if the actual list holds "a"
		// twice and the expected ids are "a","b", the second remove returns false and the test
		// fails.
		assertEquals(expectedIds.length, actual.getMergedFrom().size());
		
		Set<String> expecteds = new HashSet<String>(Arrays.asList(expectedIds));
		for (IChangeSetHandle actualHandle : actual.getMergedFrom()) {
			// Each handle is fetched to read its id, so this costs one fetch per merged-from
			// entry.
			ChangeSet actualMergedFrom = (ChangeSet)fetchItem(actualHandle);
			if (!expecteds.remove(actualMergedFrom.getId()))
				fail("missing expected merged from: " + actualMergedFrom.getId());
		}
	}
	
	protected void assertSelectedVersionInfos(Set<SelectedVersionInfo> expecteds, Collection<SelectedVersionInfo> actuals) {
		// Matching sizes plus each actual being contained shows the two sets are equal, relying on
		// SelectedVersionInfo equality.
		assertEquals(expecteds.size(), actuals.size());
		for (SelectedVersionInfo actual : actuals) {
			if (!expecteds.contains(actual))
				fail("missing " + actual);
		}
	}
	
	protected void assertSessionDoesNotExist(String sessionId) throws TeamRepositoryException {
		try {
			// Reaching fail means the lookup succeeded; only ItemNotFoundException is treated as
			// the expected outcome.
			deliveryService.getSession(sessionId);
			fail("session exists: " + sessionId);
		} catch (ItemNotFoundException e) {
			// expected
		}
	}
	
	protected void assertChangeSetExists(String changeSetId) throws TeamRepositoryException {
		try {
			internalConfigService.getChangeSetById(changeSetId);
		} catch (ItemNotFoundException e) {
			fail("change set does not exist: " + changeSetId);
		}
	}
	
	protected void assertChangeSetDoesNotExist(String changeSetId) throws TeamRepositoryException {
		try {
			internalConfigService.getChangeSetById(changeSetId);
			fail("change set exists: " + changeSetId);
		} catch (ItemNotFoundException e) {
			// expected
		}
	}
	
	protected void assertVersions(String configurationId, Object... conceptsAndVersions)
		throws TeamRepositoryException {
		
		// The arguments alternate concept, expected version, for example ("c1", "v1", "c2",
		// info2); an odd count throws ArrayIndexOutOfBoundsException on the last concept.
		for (int i = 0; i < conceptsAndVersions.length; i += 2) {
			String concept = (String)conceptsAndVersions[i];
			// A null expected version asserts that the concept has no version in the
			// configuration.
			String expectedVersion = getVersion(conceptsAndVersions[i + 1]);
			String actualVersion = configService.getVersionInConfiguration(configurationId, concept);
			assertEquals("version mismatch", expectedVersion, actualVersion);
		}
	}
	
	private String getVersion(Object versionOrVersionInfo) {
		if (versionOrVersionInfo == null)
			return null;
		if (versionOrVersionInfo instanceof String)
			return (String)versionOrVersionInfo;
		if (versionOrVersionInfo instanceof IVersionInfo)
			return ((IVersionInfo)versionOrVersionInfo).getVersion();
		// Any type other than null, String or IVersionInfo is a misuse of assertVersions.
		throw new RuntimeException("unexpected version type");
	}
	
	protected void assertAsyncTaskCalculatesDependencies(String... changeSetIds)
		throws TeamRepositoryException {
			
		for (String changeSetId : changeSetIds) {
			long start = System.currentTimeMillis();
			// The deadline restarts for each change set, so n change sets can wait up to n times
			// 30 seconds in all.
			long deadline = start + AsyncTaskWaitMillis;
			while (true) {
				ChangeSet changeSet;
				boolean async = false;
				
				changeSet = internalConfigService.getInternalChangeSet(changeSetId);
				// Only a committed change set without computed dependencies counts as pending; any
				// other state ends the wait at once.
				if (changeSet.getState() .equals(ChangeSetState.COMMITTED_LITERAL)) {
					if (!changeSet.isDependenciesComputed())
						async = true;
				}
				
				if (!async)
					break;
				
				// fail throws, which leaves the loop and the method once 30 seconds have passed.
				if (System.currentTimeMillis() > deadline)
					fail("change set dependencies not calculated");
				try {
					// An interrupt only cuts this sleep short; polling continues until done or
					// timed out.
					Thread.sleep(AsyncTaskSleepMillis);
				} catch (InterruptedException ignored) {
				}
			}
		}
	}
}
