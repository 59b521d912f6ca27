package com.ibm.rqm.planning.common.service;

import com.ibm.rqm.common.service.ITrashService;
import com.ibm.rqm.planning.common.ITestCase;
import com.ibm.rqm.planning.common.ITestCaseHandle;
import com.ibm.rqm.planning.common.IVersionableItem;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.service.rest.ParamsCustomAttributes;
import com.ibm.rqm.planning.common.web.editor.dto.Section;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Test case service. Through ITrashService it also covers trash handling for IVersionedTestCase.
 */
public interface ITestCaseService extends ITestArtifactCommon, ITrashService<IVersionedTestCase> {

	/**
	 * Kept distinct from the test script save id "com.ibm.rqm.planning.testscript.save".
	 */
	String SAVE_OPERATION_ID = "com.ibm.rqm.planning.testcase.save"; //$NON-NLS-1$
	String EDITOR_ID = "com.ibm.rqm.planning.editor.testcase"; //$NON-NLS-1$

	/**
	 * The trailing dot lets keys be built by concatenation, e.g.
	 * "com.ibm.rqm.artifact.preferences.TestCase.lockingEnabled".
	 */
	String PREFERENCES_PREFIX = "com.ibm.rqm.artifact.preferences.TestCase."; //$NON-NLS-1$
	/**
	 * Default value paired with PREF_LOCKING_ENABLED_KEY.
	 */
	boolean PREF_LOCKING_ENABLED_DEFAULT = true;

	String PREF_LOCKING_ENABLED_KEY = PREFERENCES_PREFIX + "lockingEnabled"; //$NON-NLS-1$

	/**
	 * Default value paired with PREF_SEARCH_RESULT_LIMIT_KEY, which resolves to
	 * "com.ibm.rqm.artifact.preferences.TestCase.searchResultLimit".
	 */
	int PREF_SEARCH_RESULT_LIMIT_DEFAULT = 1000;

	String PREF_SEARCH_RESULT_LIMIT_KEY = PREFERENCES_PREFIX + "searchResultLimit"; //$NON-NLS-1$

	/**
	 * @param name
	 * @return The newly created working copy of the test case.
	 * @throws TeamRepositoryException
	 */
	IVersionedTestCase createTestCase(String name) throws TeamRepositoryException;

	/**
	 * @param testCase
	 *        The testCase to be saved to the team repository
	 * @return The working copy of the saved test case
	 * @throws TeamRepositoryException
	 */
	IVersionedTestCase save(IVersionedTestCase testCase) throws TeamRepositoryException;

	/**
	 * Takes and returns an ITestCase rather than the IVersionedTestCase working copy that save
	 * uses.
	 */
	ITestCase saveAuditable(ITestCase testCase) throws TeamRepositoryException;

	/**
	 * Creates a snapshot of the test case supplied using the name and description supplied.
	 * 
	 * @param testCase
	 *        TestCase to be saved
	 * @param name
	 *        Name of the snapshot
	 * @param description
	 *        Description of the snapshot
	 * @param snapshotVersionable
	 * @param snapshotContextMap
	 * @return The test case created
	 * @throws TeamRepositoryException
	 */
	IVersionedTestCase createSnapshot(
			IVersionedTestCase testCase, String name, String description, IVersionableItem snapshotVersionable, Hashtable<UUID, IItem> snapshotContextMap)
			throws TeamRepositoryException;

	/**
	 * Returns the test case as an IVersionedTestCase, like unarchive below.
	 */
	IVersionedTestCase archive(IVersionedTestCase testCase) throws TeamRepositoryException;

	/**
	 * The flag tells the implementation whether the links are being updated as part of an archive
	 * operation.
	 */
	void updateLinks(IVersionedTestCase testCase, boolean isArchiveOperation) throws TeamRepositoryException;

	IVersionedTestCase unarchive(IVersionedTestCase testCase) throws TeamRepositoryException;

	/**
	 * @param testCaseHandle
	 *        The test case handle to delete
	 * @throws TeamRepositoryException
	 */
	void deleteVersionable(IVersionedTestCaseHandle testCaseHandle) throws TeamRepositoryException;

	/**
	 * Finds the test case that has the ID supplied
	 * 
	 * @param id
	 *        The ID of the test case.
	 * @throws TeamRepositoryException
	 */
	ITestCase findTestCaseWithId(int id) throws TeamRepositoryException;

	/**
	 * Lookups by external id return a single match. Lookups by name or originator return arrays,
	 * since several test cases can match.
	 */
	ITestCase findTestCaseWithExternalId(IProjectAreaHandle projectArea, String externalId, boolean archived) throws TeamRepositoryException;

	ITestCase[] findTestCaseWithName(IProjectAreaHandle projectArea, String name, boolean archived) throws TeamRepositoryException;

	ITestCase[] findAllTestCasesByOriginator(IProjectAreaHandle projectArea, IContributorHandle originator, boolean archived) throws TeamRepositoryException;

	IVersionedTestCase[] findAllTestCasesByOrignatorOrAssociatedWithMyWorkItems(IProjectAreaHandle projectArea, IContributorHandle creator, boolean archived) throws TeamRepositoryException;

	/**
	 * The AsVersionable variants mirror the lookups above but return IVersionedTestCase instead of
	 * ITestCase.
	 */
	IVersionedTestCase findTestCaseWithIdAsVersionable(IProjectAreaHandle projectArea, int id, boolean archived) throws TeamRepositoryException;

	IVersionedTestCase findTestCaseWithExternalIdAsVersionable(IProjectAreaHandle projectArea, String externalId, boolean archived) throws TeamRepositoryException;

	IVersionedTestCase[] findTestCaseWithNameAsVersionable(IProjectAreaHandle projectArea, String name, boolean archived) throws TeamRepositoryException;

	IVersionedTestCase[] findAllTestCasesByOriginatorAsVersionable(IProjectAreaHandle projectArea, IContributorHandle originator, boolean archived)
			throws TeamRepositoryException;

	IVersionedTestCase findVersionedTestCaseCurrentState(ITestCaseHandle testCase, boolean includeArchived) throws TeamRepositoryException;

	/**
	 * Selects one version by its int number, while the lookup below selects by state UUID.
	 */
	IVersionedTestCase findTestCaseVersion(ITestCaseHandle testCase, int version, boolean archived) throws TeamRepositoryException;

	IVersionedTestCase findTestCaseVersionByStateIdForSnapshot(ITestCaseHandle testCaseHandle, UUID stateId, boolean includeArchived) throws TeamRepositoryException;

	/**
	 * The archived flag is passed through alongside the handle for every version returned.
	 */
	IVersionedTestCase[] findAllVersions(ITestCaseHandle testCase, boolean archived) throws TeamRepositoryException;

	/**
	 * Takes separate archive flags for the test case and for the containing test plans.
	 */
	IVersionedTestPlan[] findContainingTestPlans(IVersionedTestCaseHandle testCase, boolean archivedVersionedTestCase, boolean archivedTestPlan) throws TeamRepositoryException;

	HashMap<String, IWorkItem> createDefaultWorkItems(IVersionedTestCase testCase, HashMap<String, WorkItemData> workItemData) throws TeamRepositoryException;

	IWorkItem createSectionWorkItem(Section section, WorkItemData workItemData, IVersionedTestCase testCase) throws TeamRepositoryException;

	IVersionedTestCase[] findAllTestCasesByModifiedSince(IProjectAreaHandle projectArea, Date modifiedSince, boolean archived) throws TeamRepositoryException;

	IVersionedTestCase[] findTestCasesByTestScript(IProjectAreaHandle projectArea, IVersionedExecutionScriptHandle versionedExecutionScript) throws TeamRepositoryException;

	/**
	 * Builds the IPredicate used to filter the test cases.
	 * 
	 * @param query
	 *        the base query
	 * @param minVersion
	 *        Minimum version to include in results
	 * @param maxVersion
	 *        Maximum version to include in results
	 * @param createdFrom
	 *        Minimum creation date to include in results
	 * @param createdTo
	 *        Maximum creation date to include in results
	 * @throws TeamRepositoryException
	 */
	IPredicate getTestCaseFilterPredicate(IQuery query, ArrayList<Object> orderings, IProjectAreaHandle projectAreaHandle, IProcessAreaHandle[] teamAreaArr,
			boolean includeArchived, boolean includeSnapshots, boolean onlyShowLatest, boolean includeVersioned, int startIndexOfData, String keywords, UUID[] ownerIdsArr,
			UUID[] originatorIdsArr, String[] stateIdsArr, String[] scriptTypeIdsArr, String sortField,
			int sortOrder, String filter, long modifiedSince, Boolean isLockedByMe, int minVersion, int maxVersion, Long createdFrom, Long createdTo,
			String workItemText, UUID workItemId, UUID executionElementId, String[] execStatusArr, UUID folderId, String executionSummary,
			ParamsCustomAttributes customAttributes, String[] origCategoryIds, String sortableCategories, String[] origTagValues, String[] planIds,
			String modifiedBefore, String executionId, String folder)
			throws TeamRepositoryException;

}
