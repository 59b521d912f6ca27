/*
 * Supplies the versioned test case specifics to the generic versioned restore handler. On restore
 * it notifies the registered archive-event handlers with the project area, the restored handle and
 * the timestamp, and it emits a TRS item-created event. It also builds a full-text artifact for
 * the item and asks the test case service to update its links. The uniqueness checks compare the
 * external id and the name of the underlying test case with other items in the same project area.
 * The test case service is looked up once in the constructor; the other services come from the
 * base class.
 */
package com.ibm.rqm.planning.service.restore;

import com.ibm.rqm.common.service.ITrashService;
import com.ibm.rqm.planning.common.ITestCase;
import com.ibm.rqm.planning.common.ITestCaseArchivedEventHandler;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.service.ITestCaseService;
import com.ibm.rqm.planning.service.internal.TestCaseArchivedRegistry;
import com.ibm.rqm.planning.service.internal.query.TestCaseArtifact;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Timestamp;

/**
 * Handles the special restore case for IVersionedTestCases. 
 */
public class VersionedTestCaseRestoreHandler extends VersionedExecutableRestoreHandler<IVersionedTestCase> {

	/**
	 * Used for link updates, the external id lookup and the name check.
	 */
	protected final ITestCaseService testCaseService;

	public VersionedTestCaseRestoreHandler(ITrashService<IVersionedTestCase> trashService) {
		super(trashService);
		testCaseService = (ITestCaseService) service.getService(ITestCaseService.class);
	}
	
	@Override
	protected void restoreExecutionRecords(IVersionedTestCase restored, Timestamp lastModified)
			throws TeamRepositoryException {

		// Carries the project area, the restored versioned test case and the lastModified
		// timestamp to the registry's handlers.
		ITestCaseArchivedEventHandler.ParamsTestCaseRestored restoredParam = new ITestCaseArchivedEventHandler.ParamsTestCaseRestored();
		restoredParam.projectAreaHandle = getProjectAreaHandle(restored);
		restoredParam.versionedTestCaseHandle = restored;
		restoredParam.lastModified = lastModified;
		
		// Notify interested listeners
		TestCaseArchivedRegistry.getInstance().notifyHandlers(restoredParam);
	}

	@Override
	protected void fireTRSEventIfRequired(IVersionedTestCase restored)
			throws TeamRepositoryException {
		// Records the restored item as newly created in its own process area.
		trsEventService.createItemCreatedEvent(restored, restored.getProcessArea());
		
	}

	@Override
	protected IInformationArtifact getInformationArtifact(
			IVersionedTestCase restored) {
		// Wraps the restored item with the shared repository, content and link services for
		// full-text indexing.
		return new TestCaseArtifact(restored, repoService, contentService, linkService, true);
	}

	@Override
	protected void updateLinkComments(IVersionedTestCase restored)
			throws TeamRepositoryException {
		testCaseService.updateLinks(restored, false);
	}
	
	@Override
	protected void assertUniqueExternalId(IVersionedTestCase item)
			throws TeamRepositoryException {
		// The external id is read from the test case the versioned item points to
		ITestCase testCase = (ITestCase) repoService.fetchItem(item.getTestCase(), IRepositoryItemService.COMPLETE);
		
		String externalId = testCase.getExternalId();
		
		// A null or empty external id needs no uniqueness check, so no lookup is made.
		if (externalId == null || externalId.isEmpty()) {
			// nothing to check here
			return;
		}
		
		// Finds any versioned test case in the same project area that already has this external
		// id; the three-argument overload decides whether it conflicts with the item.
		IVersionedTestCase existingItem = testCaseService.findTestCaseWithExternalIdAsVersionable(getProjectAreaHandle(item), externalId, false);
		
		assertUniqueExternalId(item, existingItem, externalId);
	}
	
	@Override
	protected void assertUniqueName(IVersionedTestCase item)
			throws TeamRepositoryException {
		// The name is checked against the main artifact
		IItemHandle mainArtifactHandle = versionablePurgeHandler.getMainArtifact(item);
		// The name comes from the fetched main artifact of the versioned item, and that test case
		// is checked against its own name.
		ITestCase testCase = (ITestCase) repoService.fetchItem(mainArtifactHandle, IRepositoryItemService.COMPLETE);
		
		testCaseService.nameUniquenessConstraint(getProjectAreaHandle(item), testCase, testCase.getName(), false);
	}
}
