package com.ibm.teamz.fileagent.tests.client.operations;

import com.ibm.team.enterprise.zos.systemdefinition.common.IDataSetDefinition;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IShareableToLoad;
import com.ibm.team.filesystem.client.operations.IWorkspaceUpdateOperation;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.client.operations.WorkspaceUpdateDilemmaHandler;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.teamz.dsdef.client.ClientFactory;
import com.ibm.teamz.dsdef.client.IDataSetDefinitionClient;
import com.ibm.teamz.dsdef.common.model.IDataSetDefinitionHandle;
import com.ibm.teamz.fileagent.ExecuteXMLFileCapacity;
import com.ibm.teamz.fileagent.tests.client.AbstractFileAgentClientTest;
import com.ibm.teamz.fileagent.tests.client.util.SandboxValidator;
import com.ibm.teamz.fileagent.tests.client.util.TestUtils;
import com.ibm.teamz.fileagent.tests.internal.utility.LogUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Each test loads a sandbox fully and edits copybooks locally. It then loads or reloads only some
 * of them, and checks that the untouched one is still the only pending change.
 */
public class LoadFileTests extends AbstractFileAgentClientTest {

	/**
	 * Construct the test case.
	 */
	public LoadFileTests(String name) {
		super(name);
	}

	/**
	 * The resolver handed to requestReLoad only knows the test repository. It ignores the URI and
	 * throws for any other id, so a share whose repository differs makes the reload fail instead
	 * of reaching another server.
	 */
	private static IRepositoryResolver getRepositoryResolver(
			final ITeamRepository repo) throws TeamRepositoryException {
		return new IRepositoryResolver() {

			@Override
			public ITeamRepository getRepoFor(String uri, UUID id)
					throws TeamRepositoryException {
				// A match is by UUID only; the URI argument plays no part in the lookup.
				if (repo.getId().equals(id)) {
					return repo;
				}
				throw new TeamRepositoryException("UNKNOWN_REPOSITORY"); //$NON-NLS-1$
			}
		};
	}

	/**
	 * Test that loading into a non-empty sandbox is equivalent to loading into
	 * a sandbox then load incrementally again things that require new items.
	 * 
	 * @throws Exception
	 *             a problem occurred during the test
	 */
	public void testLoadElementaryFilesFrom_zFolder() throws Exception {

		final Log LOG = LogFactory.getLog(LoadFileTests.class);
		LogUtility.logTrace(LOG, null, "Starting test : " + getTestName());

		// Setup a sandbox using one contributor. Some modifications to the
		// repository file content will be done with another 'co-worker' user
		// and then specific load of some added/modified resources that did not
		// exist when sandbox was first created.
		IProjectArea processArea = TestUtils.createProjectArea(repo,
				"FileAgentTestsProcessArea4");
		// Deliver and accept further down use the parent and child workspaces created here, with
		// the child fed from the parent.
		TestUtils.CreateResult result = TestUtils.createRemoteWorkspaces(repo,
				processArea, getTestName(), true);

		// adding sample files
		TestUtils
				.addRemote(
						result.childWorkspace,
						result.component,
						null,
						result.paths,
						new String[] {
								"/MortgageApplication-Common/zOSsrc/Copybooks/EPSCXXXX.cpy",
								"/MortgageApplication-Common/zOSsrc/Copybooks/TODEL.cpy",
								"/MortgageApplication-Common/zOSsrc/Copybooks/TOMOVE.cpy" });

		// The sample copybooks have to reach the parent before the co-worker workspace is made
		// from it, so the later delete of TODEL.cpy finds the file.
		deliver(result.childWorkspace, result.parentWorkspace);

		// Simulate original file synchronization with a sandbox
		ISandbox sandbox = TestUtils.getMVSSandbox(repo);
		// This takes only the direct children of the component root, captured before any co-worker
		// change. The final validation compares against this same snapshot.
		Collection<? extends IVersionableHandle> itemsToLoad = result.childWorkspace
				.configuration(result.component)
				.childEntries(result.component.getRootFolder(), null).values();

		// A null dilemma handler is passed, so this load gets no custom answers to prompts.
		ILoadOperation op = IOperationFactory.instance.getLoadOperation(null);
		op.requestLoad(sandbox, null, result.childWorkspace, result.component,
				itemsToLoad);
		op.run(null);

		SandboxValidator validator = new SandboxValidator(sandbox);
		validator.assertEquals(result.childWorkspace, result.component,
				itemsToLoad);

		IRelativeLocation toDelete = null;
		IRelativeLocation toModifyProperties = null;
		// modify 3 files
		RelativeLocation mod1 = new RelativeLocation(new String[] {
				"COPYBOOK", "EPSMTCOM" });
		RelativeLocation mod2 = new RelativeLocation(new String[] {
				"COPYBOOK", "EPSNBRPM" });
		RelativeLocation mod3 = new RelativeLocation(new String[] {
				"COPYBOOK", "EPSPDATA" });

		// All three edits must show as pending changes: makeLocalChangesBis asserts a count of 3
		// when verification is on.
		IRelativeLocation[] toModifies = new IRelativeLocation[] { mod1, mod2,
				mod3 };

		// Check that the local changes information is working
		// Modify 3 EPS Copybooks

		makeLocalChangesBis(sandbox, result, true, toModifies, toDelete,
				toModifyProperties);

		// Load some modified elementary from repository file
		// only 2 resources
		IShareable mod1Shareable = sandbox
				.findShareable(mod1, ResourceType.FILE);
		// The remote handle is read from the loaded shareable, so the load below asks for the same
		// item that was edited locally.
		IVersionableHandle versionable1 = mod1Shareable.getRemote(null);
		IShareable mod2Shareable = sandbox
				.findShareable(mod2, ResourceType.FILE);
		IVersionableHandle versionable2 = mod2Shareable.getRemote(null);

		List<IVersionableHandle> versionablesToLoad = new ArrayList<IVersionableHandle>();
		versionablesToLoad.add(versionable1);
		versionablesToLoad.add(versionable2);

		// do the load for only modified elementary files !
		op = IOperationFactory.instance.getLoadOperation(null);
		op.requestLoad(sandbox, null, result.childWorkspace, result.component,
				versionablesToLoad);
		// Loading mod1 and mod2 again replaces their local edits with repository content, which
		// leaves mod3 as the one pending change.
		op.run(null);

		// 1 expected since 1 missing (mod3) on count etc...since not selected
		// in loads
		checkLocalChanges(sandbox, result, 1, mod3);

		// Now modify again the repository, add/remove/etc
		IWorkspaceConnection coWorker = SCMPlatform
				.getWorkspaceManager(repo)
				.createWorkspace(
						repo.loggedInContributor(),
						"coWorker_" + UUID.generate().toString(), "co worker", result.parentWorkspace, result.parentWorkspace, null); //$NON-NLS-1$

		// Do some remote modifications
		HashMap<String, IVersionableHandle> coWorkerPaths = new HashMap<String, IVersionableHandle>(result.paths);
		// coWorkerPaths is a separate map built from result.paths, so the co-worker's adds and
		// deletes leave result.paths as it was.
		TestUtils.addRemote(
				coWorker,
				result.component,
				null,
				coWorkerPaths,
				new String[] { "/MortgageApplication-Common/zOSsrc/Copybooks/EPSCYYYY.cpy", "/MortgageApplication-Common/zOSsrc/Copybooks/EPSCZZZZ.cpy" });

		TestUtils.deleteRemote(coWorker, result.component, null, coWorkerPaths,
				new String[] { "/MortgageApplication-Common/zOSsrc/Copybooks/TODEL.cpy" });

		// Deliver must come before accept; otherwise the child finds nothing incoming from the
		// parent.
		deliverAndAccept(result, coWorker);

		// check nothing changed for the unloaded file mod3
		checkLocalChanges(sandbox, result, 1, mod3);

		// perform a load of that file
		IShareable mod3Shareable = sandbox
				.findShareable(mod3, ResourceType.FILE);
		IVersionableHandle versionable3 = mod3Shareable.getRemote(null);

		versionablesToLoad = new ArrayList<IVersionableHandle>();
		versionablesToLoad.add(versionable3);

		// do the load for only modified elementary files !
		op = IOperationFactory.instance.getLoadOperation(null);
		op.requestLoad(sandbox, null, result.childWorkspace, result.component,
				versionablesToLoad);
		// Loading mod3 on its own discards its local edit, so no pending change is left
		// afterwards.
		op.run(null);

		// now nothing should have changed
		checkLocalChanges(sandbox, result, 0, null);

		// Do a full validation comparing the sandbox to the original 'server'
		// contents
		validator = new SandboxValidator(sandbox);
		// This is checked against the first snapshot, so the files added or deleted by the
		// co-worker are not part of the comparison.
		validator.assertEquals(result.childWorkspace, result.component,
				itemsToLoad);

		LogUtility.logTrace(LOG, null, "Normal out from method " + getTestName());

	}

	/**
	 * Test that reloading into a non-empty sandbox is equivalent to loading
	 * into a sandbox.
	 * 
	 * @throws Exception
	 *             a problem occurred during the test
	 */
	public void testReLoadElementaryFilesFrom_zFolder() throws Exception {

		final Log LOG = LogFactory
				.getLog(LoadFileTests.class);
		LogUtility.logTrace(LOG, null, "Starting test : " + getTestName());

		IProjectArea processArea = TestUtils.createProjectArea(repo,
				"FileAgentTestsProcessArea4");
		TestUtils.CreateResult result = TestUtils.createRemoteWorkspace(repo,
				getTestName());

		TestUtils.createApplicationExample(repo, processArea, result, null);

		// Simulate original file synchronization with a sandbox
		ISandbox sandbox = TestUtils.getMVSSandbox(repo);

		Collection<? extends IVersionableHandle> itemsToLoad = result.childWorkspace
				.configuration(result.component)
				.childEntries(result.component.getRootFolder(), null).values();

		ILoadOperation op = IOperationFactory.instance.getLoadOperation(null);
		op.requestLoad(sandbox, null, result.childWorkspace, result.component,
				itemsToLoad);
		op.run(null);

		SandboxValidator validator = new SandboxValidator(sandbox);
		validator.assertEquals(result.childWorkspace, result.component,
				itemsToLoad);

		IRelativeLocation toDelete = null;
		IRelativeLocation toModifyProperties = null;
		// modify 3 files
		RelativeLocation mod1 = new RelativeLocation(new String[] {
				"COPYBOOK", "EPSMTCOM" });
		RelativeLocation mod2 = new RelativeLocation(new String[] {
				"COPYBOOK", "EPSNBRPM" });
		RelativeLocation mod3 = new RelativeLocation(new String[] {
				"COPYBOOK", "EPSPDATA" });
				
		IRelativeLocation[] toModifies = new IRelativeLocation[] { mod1, mod2,
				mod3 };

		// Modify 3 EPS Copybooks

		// False since using reloads , no local changes yet
		makeLocalChangesBis(sandbox, result, // force simulated change on files
				false, toModifies, toDelete, toModifyProperties);

		// Re-Load some modified elementary from repository file
		// only 2 resources
		IShareable mod1Shareable = sandbox
				.findShareable(mod1, ResourceType.FILE);
		IShareable mod2Shareable = sandbox
				.findShareable(mod2, ResourceType.FILE);

		// do the load for only modified elementary files !
		LoadDilemmaHandler handler = new LoadDilemmaHandler() {
			// No new items are expected on a reload of existing shares, so any call here fails the
			// test.
			@Override
			public int newItemsToLoad(Collection<IShareableToLoad> sharesToLoad) {
				fail("There should be no new items");
				return 2;

			}

			@Override
			public int collision(Collection<ICollision> collisions,
					Collection<IRemovedShare> removedShares,
					Collection<IShareOutOfSync> sharesOutOfSync) {
				removedShares.isEmpty();
				sharesOutOfSync.isEmpty();
				// Returning 0 is the one answer this handler gives to every collision.
				return 0;
			}
		};
		// The same operation object is used for both reloads that follow.
		op = IOperationFactory.instance.getLoadOperation(handler);

		List<IShare> sharesToLoad = new ArrayList<IShare>();
		sharesToLoad.add(mod1Shareable.getShare(null));
		sharesToLoad.add(mod2Shareable.getShare(null));

		// try to re-load just these 2 files
		op.requestReLoad(sharesToLoad, getRepositoryResolver(repo),
				new NullProgressMonitor());
		op.run(null);

		// 1 expected since 1 missing (mod3) on count etc...since not selected
		// in loads
		checkLocalChanges(sandbox, result, 1, mod3);

		// now process the selected shareable mod3

		IShareable mod3Shareable = sandbox
				.findShareable(mod3, ResourceType.FILE);

		sharesToLoad = new ArrayList<IShare>();
		sharesToLoad.add(mod3Shareable.getShare(null));

		// do a load again for the missing file
		op.requestReLoad(sharesToLoad, getRepositoryResolver(repo),
				new NullProgressMonitor());
		// This reloads only mod3, which must take the pending-change count from 1 to 0.
		op.run(null);

		checkLocalChanges(sandbox, result, 0, null);

		// Do a full validation comparing the sandbox to the original 'server'
		// contents
		validator = new SandboxValidator(sandbox);
		validator.assertEquals(result.childWorkspace, result.component,
				itemsToLoad);

		LogUtility.logTrace(LOG, null, "Normal out from method " + getTestName());

	}

	/**
	 * Do load with a particular dataset definition
	 *
	 *First , Do a full load, after we query a particular shareable using a
	 * dataset definition , using the xml API.....(testing API)
	 */

	public void testIdemWithXml() throws Exception {

		final Log LOG = LogFactory
				.getLog(LoadFileTests.class);
		LogUtility.logTrace(LOG, null, "Starting test : " + getTestName());

		IProjectArea processArea = TestUtils.createProjectArea(repo,
				"FileAgentTestsProcessArea4");
		TestUtils.CreateResult result = TestUtils.createRemoteWorkspace(repo,
				getTestName());

		TestUtils.createApplicationExample(repo, processArea, result, null);

		// Simulate original file synchronization with a sandbox
		ISandbox sandbox = TestUtils.getMVSSandbox(repo);

		Collection<? extends IVersionableHandle> itemsToLoad = result.childWorkspace
				.configuration(result.component)
				.childEntries(result.component.getRootFolder(), null).values();

		ILoadOperation op = IOperationFactory.instance.getLoadOperation(null);
		op.requestLoad(sandbox, null, result.childWorkspace, result.component,
				itemsToLoad);
		op.run(null);

		SandboxValidator validator = new SandboxValidator(sandbox);
		validator.assertEquals(result.childWorkspace, result.component,
				itemsToLoad);

		IRelativeLocation toDelete = null;
		IRelativeLocation toModifyProperties = null;
		// modify 3 files
		IRelativeLocation[] toModifies = new IRelativeLocation[] {
				new RelativeLocation(new String[] { "COPYBOOK", "EPSMTCOM" }),
				new RelativeLocation(new String[] { "COPYBOOK", "EPSNBRPM" }),
				new RelativeLocation(new String[] { "COPYBOOK", "EPSPDATA" }) };

		// Modify 3 EPS Copybooks

		// False since using reloads , no local changes yet
		makeLocalChangesBis(sandbox, result, // force simulated change on files
				false, toModifies, toDelete, toModifyProperties);

		// Re-Load some modified elementary from repository file
		// only 2 resources

		// get the dataset definition handle

		IDataSetDefinition dsd = result.dataSetDefns.get("copybooks");
		// The handle is built with a null state id. The state and item UUIDs written into the XML
		// are therefore taken from the definition fetched next.
		IDataSetDefinitionHandle dataSetDefinitionHandle = (IDataSetDefinitionHandle) com.ibm.teamz.dsdef.common.model.IDataSetDefinition.ITEM_TYPE
				.createItemHandle(UUID.valueOf(dsd.getUuid()), null);

		IDataSetDefinitionClient client = ClientFactory
				.getDataSetDefinitionClient(repo);

		com.ibm.teamz.dsdef.common.model.IDataSetDefinition dataset = client.getDataSetDefinition(
				dataSetDefinitionHandle.getItemId(),
				dataSetDefinitionHandle.getStateId(), null);

		// dataSetPrefix is the sandbox root, so the XML load writes into the same sandbox the
		// checks read. Only EPSMTCOM and EPSNBRPM are listed, which leaves EPSPDATA as the one
		// expected pending change.
		String xmlContents = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
				+ "<operations>\n"
				+ "<loadFiles dataSetPrefix=\""
				+ sandbox.getRoot().toOSString()
				+ "\""
				+ " workspaceUUID=\""
				+ result.childWorkspace.getContextHandle().getItemId()
						.getUuidValue() + "\">\n"
				+ "< file componentName=\""
				+ result.component.getName()
				+ "\""
				+ " dataSetDefinitionStateIdUUID=\""
				+ dataset.getStateId().getUuidValue()
				+ "\""
				+ " dataSetDefinitionUUID=\""
				+ dataset.getItemId().getUuidValue()
				+ "\""
				+ " filePath=\"/MortgageApplication-Common/zOSsrc/Copybooks/EPSMTCOM.cpy\"/>\n"
				+ "< file componentName=\""
				+ result.component.getName()
				+ "\""
				+ " dataSetDefinitionStateIdUUID=\""
				+ dataset.getStateId().getUuidValue()
				+ "\""
				+ " dataSetDefinitionUUID=\""
				+ dataset.getItemId().getUuidValue()
				+ "\""
				+ " filePath=\"/MortgageApplication-Common/zOSsrc/Copybooks/EPSNBRPM.cpy\"/>\n"
				+ "</loadFiles>\n" + "</operations>\n";

		// The bytes use ISO-8859-1 to match the encoding named in the XML declaration.
		InputStream operationListStream = new ByteArrayInputStream(
				xmlContents.getBytes("ISO-8859-1"));

		// This runs the XML operations with the logged-in user's credentials rather than through
		// an ILoadOperation.
		ExecuteXMLFileCapacity.executeXMLFileCapacity(repo.getRepositoryURI(), repo.getUserId(), getPassword(),
				operationListStream);

		// 1 expected since 1 missing (mod3) on count etc...since not selected
		// in loads
		RelativeLocation mod3 = new RelativeLocation(new String[] { "COPYBOOK",
				"EPSPDATA" });
		checkLocalChanges(sandbox, result, 1, mod3);

		LogUtility.logTrace(LOG, null, "Normal out from method " + getTestName());

	}

	/**
	 * Make some local changes to the files of a sandbox.
	 * 
	 * @throws FileSystemException
	 * @throws IOException
	 */
	private ILocalChange[] makeLocalChangesBis(ISandbox sandbox,
			TestUtils.CreateResult createResult, boolean verifyLocalChanges,
			IRelativeLocation[] toModifies, IRelativeLocation toDelete,
			IRelativeLocation toModifyProperties) throws FileSystemException,
			IOException {
		// expected counts each non-null location in toModifies, plus one for toDelete. A null
		// toModifies, or null entries in it, add nothing.
		int expected = 0;
		ILocalChange[] changes = null;
		if (toModifies != null) {
			for (IRelativeLocation toModify : toModifies) {
				if (toModify != null) {

					TestUtils.modifyFile(sandbox, toModify, null,
							FileLineDelimiter.LINE_DELIMITER_LF);
					expected++;

				}
			}
		}

		if (toDelete != null) {
			TestUtils.deleteFile(sandbox, toDelete);
			expected++;
		}

		// With false the files are still changed, but nothing is refreshed or asserted, and the
		// returned array stays null.
		if (verifyLocalChanges) {
			LocalChangeManager lcm = LocalChangeManager.getInstance();
			lcm.refreshChanges(new ISandbox[] { sandbox },
					ILocalChangeManager.RefreshType.TRAVERSE_ALL_KNOWN, null);
			// Refreshing the sandbox before syncing matters: without the refresh,
			// getPendingChanges could miss edits just written to disk.
			lcm.syncPendingChanges(createResult.childWorkspace
					.getContextHandle(), createResult.component, sandbox, null);
			changes = LocalChangeManager.getInstance().getPendingChanges(
					createResult.childWorkspace.getContextHandle(),
					createResult.component, sandbox);
			assertEquals(expected, changes.length);
			for (ILocalChange change : changes) {
				assertEquals(createResult.component.getItemId(), change
						.getComponent().getItemId());
				assertEquals(createResult.childWorkspace.getContextHandle()
						.getItemId(), change.getConnection().getItemId());
				// Only two change kinds are accepted. The kind checked with 4 must come from
				// toDelete and have no resulting path; any other kind fails the test.
				if (change.isType(1)) {
					// modified files need no further check
				} else if (change.isType(4)) {
					assertEquals(toDelete, change.getOriginalPath());
					assertNull(change.getResultingPath());
				} else {
					fail("Unexpected change type " + change.getType());
				}
			}
		}
		return changes;
	}

	/**
	 * The sandbox must hold exactly expected pending changes. Every change of the kind checked
	 * with 1 must both start and end at modified, so with more than one such change this check
	 * cannot pass. When expected is 0, modified is never used.
	 */
	private ILocalChange[] checkLocalChanges(ISandbox sandbox,
			TestUtils.CreateResult createResult, int expected, RelativeLocation modified)
			throws FileSystemException, IOException {

		ILocalChange[] changes = null;

		LocalChangeManager lcm = LocalChangeManager.getInstance();

		lcm.refreshChanges(new ISandbox[] { sandbox },
				ILocalChangeManager.RefreshType.TRAVERSE_ALL_KNOWN, null);
		lcm.syncPendingChanges(createResult.childWorkspace.getContextHandle(),
				createResult.component, sandbox, null);
		changes = LocalChangeManager.getInstance().getPendingChanges(
				createResult.childWorkspace.getContextHandle(),
				createResult.component, sandbox);

		// The count is compared before the loop, so a wrong count fails here even if every single
		// change would pass.
		assertEquals(expected, changes.length);

		for (ILocalChange change : changes) {
			assertEquals(createResult.component.getItemId(), change
					.getComponent().getItemId());
			assertEquals(createResult.childWorkspace.getContextHandle()
					.getItemId(), change.getConnection().getItemId());
			if (change.isType(1)) {
				assertEquals(modified, change.getOriginalPath());
				assertEquals(modified, change.getResultingPath());
			} else if (change.isType(4)) {
				// accepted without further check
			} else {
				fail("Unexpected change type " + change.getType());
			}
		}

		return changes;
	}

	/**
	 * 
	 * Deliver then accept back differences
	 * 
	 * 
	 * @param result
	 * @param coWorker
	 * @return
	 * @throws TeamRepositoryException
	 * @throws FileSystemException
	 */
	private List<IChangeSetHandle> deliverAndAccept(TestUtils.CreateResult result,
			IWorkspaceConnection coWorker) throws TeamRepositoryException,
			FileSystemException {
		// The co-worker's change sets go to the parent first, and only then does the child accept
		// from the parent.
		List<IChangeSetHandle> changeSets = deliver(coWorker,
				result.parentWorkspace);
		accept(result);
		return changeSets;
	}

	/**
	 * Deliver change sets from one workspace to another.
	 * 
	 * @param from
	 *            the workspace from whence change sets are delivered
	 * @param to
	 *            the target workspace of the deliver
	 * @return the delivered change sets
	 * @throws TeamRepositoryException
	 */
	private List<IChangeSetHandle> deliver(IWorkspaceConnection from, IWorkspaceConnection to)
			throws TeamRepositoryException {
		IChangeHistorySyncReport report = from.compareTo(to, 1,
				Collections.emptyList(), null);
		// A deliver with no outgoing change sets fails the test here rather than doing nothing.
		assertTrue(report.outgoingChangeSets().size() > 0);
		List<IChangeSetHandle> changeSets = report.outgoingChangeSets();
		for (IChangeSetHandle cs : report.outgoingChangeSets()) {
			// Each outgoing change set gets a comment before the deliver, using the same report
			// that is then delivered.
			SCMPlatform.getWorkspaceManager(repo).setComment(cs, "my comment so I can deliver", null); //$NON-NLS-1$
		}
		from.deliver(to, report, Collections.emptyList(),
				report.outgoingChangeSets(), null);
		return changeSets;
	}

	/**
	 * Accept changes from one workspace into another workspace.
	 * 
	 * @param result
	 * @throws TeamRepositoryException
	 */
	private void accept(TestUtils.CreateResult result) throws TeamRepositoryException {
		IChangeHistorySyncReport report = result.childWorkspace.compareTo(
				result.parentWorkspace, 1, Collections.emptyList(), null);
		// The handler answers every unchecked-in-changes dilemma with 3 and never looks at the
		// changes. When the first test accepts, the sandbox still holds a local edit to mod3.
		WorkspaceUpdateDilemmaHandler acceptDilemmaHandler = new WorkspaceUpdateDilemmaHandler() {
			@Override
			public int uncheckedInChanges(
					Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
				return 3;
			}
		};
		IWorkspaceUpdateOperation workspaceUpdate = IOperationFactory.instance
				.getWorkspaceUpdateOperation(acceptDilemmaHandler);
		// The report comes from comparing the child with the parent, so only change sets already
		// delivered to the parent are accepted.
		workspaceUpdate.accept(result.childWorkspace, result.parentWorkspace,
				report);
		workspaceUpdate.run(null);
	}

}
