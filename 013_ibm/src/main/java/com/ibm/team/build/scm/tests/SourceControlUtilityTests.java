package com.ibm.team.build.scm.tests;

import com.ibm.team.build.common.tests.helper.TestUtils;
import com.ibm.team.build.internal.client.ITeamBuildScmClient;
import com.ibm.team.build.internal.common.model.dto.IIncomingChangesResponse;
import com.ibm.team.build.internal.scm.AcceptReport;
import com.ibm.team.build.internal.scm.AutoDeliverReport;
import com.ibm.team.build.internal.scm.BuildWorkspaceDescriptor;
import com.ibm.team.build.internal.scm.ComponentLoadRules;
import com.ibm.team.build.internal.scm.LoadComponents;
import com.ibm.team.build.internal.scm.ScmMessages;
import com.ibm.team.build.internal.scm.SourceControlUtility;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IFileContentManager;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.client.operations.ILoadRule2;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.Messages;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Tests SourceControlUtility against fTeamRepository. setUp builds workspaces A, A2, B, C, D and E
 * plus three build workspaces whose flow tables differ; the auto-deliver tests add their own
 * workspaces through setUpScmForAutoDeliver.
 */
public class SourceControlUtilityTests extends
		AbstractSourceControlUtilityTestCase {

	/**
	 * Accept flows from A and B; also holds component Excess.
	 */
	private IWorkspaceConnection fWorkspaceConnectionWithMultipleAcceptFlows;
	/**
	 * Accept flows from A and A2, which both hold component A.
	 */
	private IWorkspaceConnection fWorkspaceConnectionWithDuplicateAcceptFlows;
	/**
	 * Accept flows from A and C, whose content collides on disk.
	 */
	private IWorkspaceConnection fWorkspaceConnectionWithFolderCollision;

	private IComponent fComponentA;
	private IComponent fComponentB;
	private IComponent fComponentC;
	private IComponent fComponentD;
	private IComponent fComponentExcess;

	/**
	 * Local copies of the scm and scm2 test data; deleted in tearDown.
	 */
	private File fCopyFileArea1;
	private File fCopyFileArea2;

	private IWorkspaceConnection fWorkspaceA;
	private IWorkspaceConnection fWorkspaceA2;
	private IWorkspaceConnection fWorkspaceB;
	private IWorkspaceConnection fWorkspaceC;
	private IWorkspaceConnection fWorkspaceD;
	private IWorkspaceConnection fWorkspaceE;

	/**
	 * Set only by setUpScmForAutoDeliver and the auto-deliver helper; null in the other tests.
	 */
	private IWorkspaceConnection fBuildWorkspace;
	private String fBuildWorkspaceName;
	private String fBuildWorkspaceUUID;
	private IWorkspaceConnection fAutoDeliverTarget;
	private String fAutoDeliverTargetName;
	private String fAutoDeliverTargetUUID;
	private IComponent fAutoDeliverComponentA;
	private IComponent fAutoDeliverComponentB;
	private IBaselineSet fAcceptSnapshot;
	private String fAcceptSnapshotName;
	private String fAcceptSnapshotUUID;

	/**
	 * Update the file copy area of the named workspace to the destination.
	 *
	 * @param wsName name of the workspace
	 * @param destination local destination for the file copy area
	 *
	 * @throws TeamRepositoryException repository operation failed
	 */
	private void updateFileCopyArea (
			ITeamRepository repository,
			String wsName,
			String destination,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// The descriptor has no UUID here, so the workspace is found by its name;
		// testBuildWorkspaceDescriptor passes a UUID in this position instead. The false asks for
		// no folder per component, as testUpdateFileCopyAreaCreatesFoldersFromComponents shows,
		// and the component list is empty.
		SourceControlUtility.updateFileCopyArea(getRepositoryManager(),
				new BuildWorkspaceDescriptor(repository, null, wsName),
				destination,
				false,
				Collections.EMPTY_LIST,
				monitor);
	}

	/**
	 * Update the file copy area of the specified workspace to the destination.
	 *
	 * @param workspace workspace to update
	 * @param destination local destination for the file copy area
	 *
	 * @throws TeamRepositoryException repository operation failed
	 */
	private void updateFileCopyArea (
			ITeamRepository repository,
			IWorkspace workspace,
			String destination,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// The descriptor is built from the workspace item itself, so no lookup by name is
		// involved; the remaining arguments match the name-based overload above.
		SourceControlUtility.updateFileCopyArea(getRepositoryManager(),
				new BuildWorkspaceDescriptor(repository, workspace),
				destination,
				false,
				Collections.EMPTY_LIST,
				monitor);
	}

	/**
	 * Creates a snapshot of the build workspace and auto-delivers its components to the deliver target.
	 *
	 * @param deliverAllComponents deliver all components to the target workspace.  If set to true, componentsToDeliver is ignored.
	 * @param componentsToDeliver components to deliver
	 * @param addComponents - add missing components to the deliver target
	 * @param removeComponents - remove components from the deliver target that are not in the build workspace
	 * @return the auto-deliver report
	 * @throws TeamRepositoryException
	 */
	private AutoDeliverReport autoDeliverComponentsToTarget(ITeamRepository repository, IWorkspaceConnection buildWorkspace,
			IWorkspaceConnection deliverTarget,
			boolean deliverAllComponents,
			Collection<IComponentHandle> componentsToDeliver, final boolean addComponents, final boolean removeComponents,
			ISynchronizationInfo syncTime, IProgressMonitor monitor)
			throws TeamRepositoryException {

		// Each call takes a fresh snapshot of the build workspace and overwrites these three
		// fields. The snapshot name and UUID the report is compared against, and the snapshot
		// tearDown deletes, therefore always belong to the most recent call.
		fAcceptSnapshot = (IBaselineSet) buildWorkspace.createBaselineSet(null, getTestName(),
				"my comment", true, null); //$NON-NLS-1$

		fAcceptSnapshotName = fAcceptSnapshot.getName();
		fAcceptSnapshotUUID = fAcceptSnapshot.getItemId().getUuidValue();

		// The snapshot just created is passed in, so the report's snapshot name and UUID can be
		// compared with the fields set above.
		AutoDeliverReport report =SourceControlUtility.autoDeliverComponentsToTarget(
				getRepositoryManager(),
				fAcceptSnapshot,
				new BuildWorkspaceDescriptor(repository, buildWorkspace.getResolvedWorkspace()),
				new BuildWorkspaceDescriptor(repository, deliverTarget.getResolvedWorkspace()),
				deliverAllComponents,
				componentsToDeliver,
				addComponents,
				removeComponents,
				syncTime,
				monitor);
		return report;
	}

	/**
	 * Deletes every workspace with the given name.
	 */
	protected void deleteWorkspace(String wsName) throws TeamRepositoryException {
		IWorkspace workspace = SourceControlUtility.getWorkspace(fTeamRepository, wsName, null);
		// More than one workspace can carry the same name, so this keeps deleting until the lookup
		// by name finds none. A leftover from an earlier run would otherwise be picked up by the
		// tests that resolve a workspace by its name alone.
		while (workspace != null) {
			deleteItem(workspace);
			workspace = SourceControlUtility.getWorkspace(fTeamRepository, wsName, null);
		}
	}

	/*
	 * @see TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {

		super.setUp();

		// Names come from createTestArtifactId, and any workspaces left under them by an earlier
		// run are deleted before being created again.
		String workspaceAName = createTestArtifactId("workspaceA"); //$NON-NLS-1$
		String workspaceA2Name = createTestArtifactId("workspaceA2"); //$NON-NLS-1$
		String workspaceBName = createTestArtifactId("workspaceB"); //$NON-NLS-1$
		String workspaceCName = createTestArtifactId("workspaceC"); //$NON-NLS-1$
		String workspaceDName = createTestArtifactId("workspaceD"); //$NON-NLS-1$
		String workspaceEName = createTestArtifactId("workspaceE"); //$NON-NLS-1$
		String workspace2AcceptFlowsName = createTestArtifactId("workspace2AcceptFlows"); //$NON-NLS-1$
		String workspaceCollisionsName = createTestArtifactId("workspaceCollisions"); //$NON-NLS-1$
		String workspaceDuplicateAcceptFlowsName = createTestArtifactId("workspaceDuplicateAcceptFlows"); //$NON-NLS-1$

		deleteWorkspace(workspaceAName);
		deleteWorkspace(workspaceA2Name);
		deleteWorkspace(workspaceBName);
		deleteWorkspace(workspaceCName);
		deleteWorkspace(workspaceDName);
		deleteWorkspace(workspaceEName);
		deleteWorkspace(workspace2AcceptFlowsName);
		deleteWorkspace(workspaceDuplicateAcceptFlowsName);
		deleteWorkspace(workspaceCollisionsName);

		IContributorHandle admin = getContributor("TestJazzAdmin1");

		fWorkspaceA = ScmTestUtils.createWorkspace(workspaceAName,
				createTestArtifactId("workspaceA.description"), admin, fTeamRepository); //$NON-NLS-1$

		fWorkspaceA2 = ScmTestUtils.createWorkspace(workspaceA2Name,
				createTestArtifactId("workspaceA2.description"), admin, fTeamRepository); //$NON-NLS-1$

		fWorkspaceB = ScmTestUtils.createWorkspace(workspaceBName,
				createTestArtifactId("workspaceB.description"), admin, fTeamRepository); //$NON-NLS-1$

		fWorkspaceC = ScmTestUtils.createWorkspace(workspaceCName,
				createTestArtifactId("workspaceC.description"), admin, fTeamRepository); //$NON-NLS-1$

		fWorkspaceD = ScmTestUtils.createWorkspace(workspaceDName,
				createTestArtifactId("workspaceD.description"), admin, fTeamRepository); //$NON-NLS-1$

		fWorkspaceE = ScmTestUtils.createWorkspace(workspaceEName,
				createTestArtifactId("workspaceE.description"), admin, fTeamRepository); //$NON-NLS-1$

		fComponentA = ScmTestUtils.createComponent(createTestArtifactId("component1"), getProcessArea(), fTeamRepository);
		fComponentB = ScmTestUtils.createComponent(createTestArtifactId("component2"), getProcessArea(), fTeamRepository);
		fComponentC = ScmTestUtils.createComponent(createTestArtifactId("component3"), getProcessArea(), fTeamRepository);
		fComponentD = ScmTestUtils.createComponent(createTestArtifactId("component4"), getProcessArea(), fTeamRepository);
		fComponentExcess = ScmTestUtils.createComponent(createTestArtifactId("componentExcess"), getProcessArea(), fTeamRepository);

		fWorkspaceConnectionWithMultipleAcceptFlows = ScmTestUtils.createWorkspace(workspace2AcceptFlowsName,
				createTestArtifactId("workspace2AcceptFlow.description"), admin, fTeamRepository); //$NON-NLS-1$

		// Two accept flows, one to A and one to B, so accepting all brings in both components.
		FlowTableUtil.addCollaboration(fWorkspaceConnectionWithMultipleAcceptFlows, fWorkspaceA, null);
		FlowTableUtil.addCollaboration(fWorkspaceConnectionWithMultipleAcceptFlows, fWorkspaceB, null);

		fWorkspaceConnectionWithDuplicateAcceptFlows = ScmTestUtils.createWorkspace(workspaceDuplicateAcceptFlowsName,
				createTestArtifactId("workspace2DupliateAcceptFlow.description"), admin, fTeamRepository); //$NON-NLS-1$
		// Workspaces A and A2 both hold component A, so component A arrives on two accept flows at
		// once. testAcceptAllDuplicateAcceptFlows expects accepting into this workspace to fail
		// with the multiple-component-accept-flows message that names component A.
		FlowTableUtil.addCollaboration(fWorkspaceConnectionWithDuplicateAcceptFlows, fWorkspaceA, null);
		FlowTableUtil.addCollaboration(fWorkspaceConnectionWithDuplicateAcceptFlows, fWorkspaceA2, null);

		// Workspace used to test collisions during bulk update.  Workspace C should contain
		// content at the same location as workspace A (files and folders can't exist in the
		// same place in the file copy area).
		fWorkspaceConnectionWithFolderCollision = ScmTestUtils.createWorkspace(workspaceCollisionsName,
				createTestArtifactId("workspaceCollisions.description"), admin, fTeamRepository); //$NON-NLS-1$

		// Accept flows from A and C, whose components both have a root folder "scm".
		FlowTableUtil.addCollaboration(fWorkspaceConnectionWithFolderCollision, fWorkspaceA, null);
		FlowTableUtil.addCollaboration(fWorkspaceConnectionWithFolderCollision, fWorkspaceC, null);

		ScmTestUtils.addComponent(fComponentA, fWorkspaceA);
		ScmTestUtils.addComponent(fComponentA, fWorkspaceA2);
		ScmTestUtils.addComponent(fComponentB, fWorkspaceB);
		ScmTestUtils.addComponent(fComponentC, fWorkspaceC);
		ScmTestUtils.addComponent(fComponentD, fWorkspaceD);
		// Component Excess lives only in this build workspace and in neither of its flow targets,
		// A or B. Accepting all incoming therefore reports it as the single component removal the
		// accept tests expect, while A and B, one from each flow, are the two additions.
		ScmTestUtils.addComponent(fComponentExcess, fWorkspaceConnectionWithMultipleAcceptFlows);
		ScmTestUtils.addComponent(fComponentA, fWorkspaceConnectionWithDuplicateAcceptFlows);

		String testDataLocation = getTestDataLocation();

		// Content for components A and C.
		String scmSrcDir = testDataLocation + File.separator + "scm";
		String scmDstDir = TestUtils.getTempDir() + "scm.container";

		fCopyFileArea1 = new File(scmDstDir);
		// The destination is cleared first so leftovers from an earlier run are not saved into the
		// workspace.
		TestUtils.delete(scmDstDir);

		ScmTestUtils.copyDirectory(new File(scmSrcDir), new File(scmDstDir));

		// Content for component B.
		String scm2SrcDir = testDataLocation + File.separator + "scm2";
		String scm2DstDir = TestUtils.getTempDir() + "scm2.container";

		fCopyFileArea2 = new File(scm2DstDir);
		TestUtils.delete(scm2DstDir);

		ScmTestUtils.copyDirectory(new File(scm2SrcDir), new File(scm2DstDir));

		// Content for component D.
		String scm7SrcDir = testDataLocation + File.separator + "scm7";
		String scm7DstDir = TestUtils.getTempDir() + "scm7.container";
		TestUtils.delete(scm7DstDir);
		ScmTestUtils.copyDirectory(new File(scm7SrcDir), new File(scm7DstDir));

		// Each local tree becomes the content of one component in its workspace: scm for A, scm2
		// for B, scm7 for D.
		ScmTestUtils.saveLocalFolderToWorkspace(scmDstDir, "scm", fWorkspaceA, fComponentA, fComponentA.getName(), fTeamRepository);
		ScmTestUtils.saveLocalFolderToWorkspace(scm2DstDir, "scm2", fWorkspaceB, fComponentB, fComponentB.getName(), fTeamRepository);
		ScmTestUtils.saveLocalFolderToWorkspace(scm7DstDir, "scm7", fWorkspaceD, fComponentD, fComponentD.getName(), fTeamRepository);
		// Component C gets the very same "scm" tree that component A has. The collision workspace
		// flows from both A and C, so its load asks for "scm" from two components and is refused,
		// which testUpdateFileCopyAreaWithCollisions checks.
		ScmTestUtils.saveLocalFolderToWorkspace(scmDstDir, "scm", fWorkspaceC, fComponentC, fComponentC.getName(), fTeamRepository);

		// Workspace E takes A, B and D from the workspaces that own them, but never C. The
		// inclusion and exclusion tests build their component lists against this set and check
		// which of A, B and D reach the disk.
		List addOps = new ArrayList();
		addOps.add(fWorkspaceE.componentOpFactory().addComponent(fComponentA, fWorkspaceA, false));
		addOps.add(fWorkspaceE.componentOpFactory().addComponent(fComponentB, fWorkspaceB, false));
		addOps.add(fWorkspaceE.componentOpFactory().addComponent(fComponentD, fWorkspaceD, false));
		fWorkspaceE.applyComponentOperations(addOps, null);
	}


	/**
	 * Called by each auto-deliver test instead of from setUp, so the other tests never create
	 * these workspaces. The target is a root workspace under the process area, and the build
	 * workspace is created with the target as its flow target. Both components are created here
	 * but added to no workspace; each test adds them where its case needs them.
	 */
	private void setUpScmForAutoDeliver() throws Exception
	{

		IContributorHandle admin = getContributor("TestJazzAdmin1");

		// Target where components will be delivered
		String deliverTarget = createTestArtifactId("Auto-Deliver_Target");
		fAutoDeliverTargetName = deliverTarget;
		deleteWorkspace(deliverTarget);
		fAutoDeliverTarget = ScmTestUtils.createRootWorkspace(fAutoDeliverTargetName,
				createTestArtifactId("deliverTarget.description"), getProcessArea(), fTeamRepository);//$NON-NLS-1$

		fAutoDeliverTargetUUID = fAutoDeliverTarget.getResolvedWorkspace().getItemId().getUuidValue();

		// Build workspace that flows to the deliver target
		String buildWorkspace =createTestArtifactId("buildWorkspace");
		fBuildWorkspaceName =buildWorkspace;
		deleteWorkspace(buildWorkspace);
		fBuildWorkspace = ScmTestUtils.createWorkspace(fBuildWorkspaceName,
				createTestArtifactId("buildWorkspace.description"), admin, fAutoDeliverTarget, fTeamRepository);//$NON-NLS-1$

		fBuildWorkspaceUUID = fBuildWorkspace.getResolvedWorkspace().getItemId().getUuidValue();

		// The two components in these tests
		fAutoDeliverComponentA = ScmTestUtils.createComponent(createTestArtifactId("Auto-Deliver_ComponentA"), getProcessArea(), fTeamRepository);
		// Both components exist only as items here; each test decides which workspaces get them.
		fAutoDeliverComponentB = ScmTestUtils.createComponent(createTestArtifactId("Auto-Deliver_ComponentB"), getProcessArea(), fTeamRepository);

	}

	/*
	 * @see TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {

		// Clear the copy file area manager cache so copy file areas aren't reused.
		((CopyFileAreaManager)ICopyFileAreaManager.instance).internalClear();

		// Clean up after self by deleting the fetch location
		TestUtils.delete(fFetchDestination);
		if (fCopyFileArea1 != null) {
			TestUtils.delete(fCopyFileArea1);
		}
		if (fCopyFileArea2 != null) {
			TestUtils.delete(fCopyFileArea2);
		}

		// Clean up all the workspaces and components created.
		deleteItem(fComponentA);
		deleteItem(fComponentB);
		deleteItem(fComponentC);
		deleteItem(fWorkspaceA.getResolvedWorkspace());
		deleteItem(fWorkspaceA2.getResolvedWorkspace());
		deleteItem(fWorkspaceB.getResolvedWorkspace());
		deleteItem(fWorkspaceC.getResolvedWorkspace());
		deleteItem(fWorkspaceD.getResolvedWorkspace());
		deleteItem(fWorkspaceE.getResolvedWorkspace());
		deleteItem(fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace());
		deleteItem(fWorkspaceConnectionWithFolderCollision.getResolvedWorkspace());
		deleteItem(fWorkspaceConnectionWithDuplicateAcceptFlows.getResolvedWorkspace());

		// These fields are set only by setUpScmForAutoDeliver and the auto-deliver helper, so they
		// stay null in every other test and must be checked before deleting.
		if (fBuildWorkspace != null) {
			deleteItem(fBuildWorkspace.getResolvedWorkspace());
		}
		if (fAutoDeliverTarget != null) {
			deleteItem(fAutoDeliverTarget.getResolvedWorkspace());
		}
		if (fAutoDeliverComponentA != null) {
			deleteItem(fAutoDeliverComponentA);
		}
		if (fAutoDeliverComponentB != null) {
			deleteItem(fAutoDeliverComponentB);
		}
		if (fAcceptSnapshot != null) {
			deleteItem(fAcceptSnapshot);
		}

		super.tearDown();
	}

	// useDeliverAllComponents is true (AutoDeliver all components in the repository workspace)
	// componentDeliverList is null (Ignored)
	// useAddComponents is true (target empty)
	// useRemoveComponents is false
	public void testAutoDeliverAddOperationWithAddFlag() throws Exception
	{
		setUpScmForAutoDeliver();

		ScmTestUtils.addComponent(fAutoDeliverComponentA, fBuildWorkspace);
		ScmTestUtils.addComponent(fAutoDeliverComponentB, fBuildWorkspace);

		//Make sure we see what we think we see
		assertEquals(2, fBuildWorkspace.getComponents().size());
		assertEquals(0, fAutoDeliverTarget.getComponents().size());

		AutoDeliverReport report = autoDeliverComponentsToTarget(fTeamRepository,
				fBuildWorkspace,
				fAutoDeliverTarget,
				true,
				null,
				true,
				false,
				null, //targetSyncTime
				null);

		// Make sure the report looks correct
		assertEquals(fBuildWorkspaceUUID, report.getWorkspaceUUID().getUuidValue());
		assertEquals(fBuildWorkspaceName, report.getWorkspaceName());
		assertEquals(fAutoDeliverTargetUUID, report.getDeliverTargetUUID().getUuidValue());
		assertEquals(fAutoDeliverTargetName, report.getDeliverTargetName());
		assertEquals(fAcceptSnapshotUUID, report.getSnapshotUUID().getUuidValue());
		assertEquals(fAcceptSnapshotName, report.getSnapshotName());
		assertEquals(2, report.getComponentAdds().size());
		assertEquals(0, report.getComponentReplaces().size());
		assertEquals(0, report.getComponentRemovals().size());

		// Operation was successful
		assertEquals(2, fBuildWorkspace.getComponents().size());
		assertEquals(2, fAutoDeliverTarget.getComponents().size());
		verifyComponentExistanceInWorkspace(fAutoDeliverTarget, fAutoDeliverComponentA, true);
		verifyComponentExistanceInWorkspace(fAutoDeliverTarget, fAutoDeliverComponentB, true);
	}

	/**
	 * Same setup as the add test, but with addComponents false the two components missing from the
	 * target are neither added nor reported, and the target stays empty.
	 */
	public void testAutoDeliverAddOperationWithNoAddFlag() throws Exception
	{
		setUpScmForAutoDeliver();

		ScmTestUtils.addComponent(fAutoDeliverComponentA, fBuildWorkspace);
		ScmTestUtils.addComponent(fAutoDeliverComponentB, fBuildWorkspace);

		//Make sure we see what we think we see
		assertEquals(2, fBuildWorkspace.getComponents().size());
		assertEquals(0, fAutoDeliverTarget.getComponents().size());

		AutoDeliverReport report = autoDeliverComponentsToTarget(fTeamRepository,
				fBuildWorkspace,
				fAutoDeliverTarget,
				true,
				null,
				false,
				false,
				null, //targetSyncTime
				null);

		// Make sure the report looks correct
		assertEquals(fBuildWorkspaceUUID, report.getWorkspaceUUID().getUuidValue());
		assertEquals(fBuildWorkspaceName, report.getWorkspaceName());
		assertEquals(fAutoDeliverTargetUUID, report.getDeliverTargetUUID().getUuidValue());
		assertEquals(fAutoDeliverTargetName, report.getDeliverTargetName());
		assertEquals(fAcceptSnapshotUUID, report.getSnapshotUUID().getUuidValue());
		assertEquals(fAcceptSnapshotName, report.getSnapshotName());
		assertEquals(0, report.getComponentAdds().size());
		assertEquals(0, report.getComponentReplaces().size());
		assertEquals(0, report.getComponentRemovals().size());

		// Operation was successful
		assertEquals(2, fBuildWorkspace.getComponents().size());
		assertEquals(0, fAutoDeliverTarget.getComponents().size());
	}

	/**
	 * Only component A is named and deliverAllComponents is false, so A is the one component
	 * added; B stays in the build workspace only.
	 */
	public void testAutoDeliverAddOperationWithAddFlagAndSubsetOfComponents() throws Exception
	{
		setUpScmForAutoDeliver();

		ScmTestUtils.addComponent(fAutoDeliverComponentA, fBuildWorkspace);
		ScmTestUtils.addComponent(fAutoDeliverComponentB, fBuildWorkspace);

		//Make sure we see what we think we see
		assertEquals(2, fBuildWorkspace.getComponents().size());
		assertEquals(0, fAutoDeliverTarget.getComponents().size());

		Collection<IComponentHandle> subset = Collections.singletonList((IComponentHandle)fAutoDeliverComponentA.getItemHandle());

		AutoDeliverReport report = autoDeliverComponentsToTarget(fTeamRepository,
				fBuildWorkspace,
				fAutoDeliverTarget,
				false,
				subset,
				true,
				false,
				null, //targetSyncTime
				null);

		// Make sure the report looks correct
		assertEquals(fBuildWorkspaceUUID, report.getWorkspaceUUID().getUuidValue());
		assertEquals(fBuildWorkspaceName, report.getWorkspaceName());
		assertEquals(fAutoDeliverTargetUUID, report.getDeliverTargetUUID().getUuidValue());
		assertEquals(fAutoDeliverTargetName, report.getDeliverTargetName());
		assertEquals(fAcceptSnapshotUUID, report.getSnapshotUUID().getUuidValue());
		assertEquals(fAcceptSnapshotName, report.getSnapshotName());
		assertEquals(1, report.getComponentAdds().size());
		assertEquals(0, report.getComponentReplaces().size());
		assertEquals(0, report.getComponentRemovals().size());

		// Operation was successful
		assertEquals(2, fBuildWorkspace.getComponents().size());
		assertEquals(1, fAutoDeliverTarget.getComponents().size());
		verifyComponentExistanceInWorkspace(fAutoDeliverTarget, fAutoDeliverComponentA, true);
	}
    /**
     * deliverAllComponents is true, so the one-component subset is ignored and both components are
     * added.
     */
    public void testAutoDeliverAddOperationWithAddFlagIgnoringSubsetOfComponents() throws Exception
    {
        setUpScmForAutoDeliver();

        ScmTestUtils.addComponent(fAutoDeliverComponentA, fBuildWorkspace);
        ScmTestUtils.addComponent(fAutoDeliverComponentB, fBuildWorkspace);

        //Make sure we see what we think we see
        assertEquals(2, fBuildWorkspace.getComponents().size());
        assertEquals(0, fAutoDeliverTarget.getComponents().size());

        Collection<IComponentHandle> subset = Collections.singletonList((IComponentHandle)fAutoDeliverComponentA.getItemHandle());

        AutoDeliverReport report = autoDeliverComponentsToTarget(fTeamRepository,
                fBuildWorkspace,
                fAutoDeliverTarget,
                true,
                subset,
                true,
                false,
                null, //targetSyncTime
                null);

        // Make sure the report looks correct
        assertEquals(fBuildWorkspaceUUID, report.getWorkspaceUUID().getUuidValue());
        assertEquals(fBuildWorkspaceName, report.getWorkspaceName());
        assertEquals(fAutoDeliverTargetUUID, report.getDeliverTargetUUID().getUuidValue());
        assertEquals(fAutoDeliverTargetName, report.getDeliverTargetName());
        assertEquals(fAcceptSnapshotUUID, report.getSnapshotUUID().getUuidValue());
        assertEquals(fAcceptSnapshotName, report.getSnapshotName());
        assertEquals(2, report.getComponentAdds().size());
        assertEquals(0, report.getComponentReplaces().size());
        assertEquals(0, report.getComponentRemovals().size());

        // Operation was successful
        assertEquals(2, fBuildWorkspace.getComponents().size());
        assertEquals(2, fAutoDeliverTarget.getComponents().size());
        verifyComponentExistanceInWorkspace(fAutoDeliverTarget, fAutoDeliverComponentA, true);
        verifyComponentExistanceInWorkspace(fAutoDeliverTarget, fAutoDeliverComponentB, true);
    }
	/**
	 * Naming every component of the build workspace in the subset gives the same result as
	 * delivering all of them.
	 */
	public void testAutoDeliverAddOperationWithAddFlagAndSubsetOf2Components() throws Exception
	{
		setUpScmForAutoDeliver();

		ScmTestUtils.addComponent(fAutoDeliverComponentA, fBuildWorkspace);
		ScmTestUtils.addComponent(fAutoDeliverComponentB, fBuildWorkspace);

		//Make sure we see what we think we see
		assertEquals(2, fBuildWorkspace.getComponents().size());
		assertEquals(0, fAutoDeliverTarget.getComponents().size());

		Collection<IComponentHandle> subset = new ArrayList(2);
		subset.add((IComponentHandle)fAutoDeliverComponentA.getItemHandle());
		subset.add((IComponentHandle)fAutoDeliverComponentB.getItemHandle());

		AutoDeliverReport report = autoDeliverComponentsToTarget(fTeamRepository,
				fBuildWorkspace,
				fAutoDeliverTarget,
				false,
				subset,
				true,
				false,
				null, //targetSyncTime
				null);

		// Make sure the report looks correct
		assertEquals(fBuildWorkspaceUUID, report.getWorkspaceUUID().getUuidValue());
		assertEquals(fBuildWorkspaceName, report.getWorkspaceName());
		assertEquals(fAutoDeliverTargetUUID, report.getDeliverTargetUUID().getUuidValue());
		assertEquals(fAutoDeliverTargetName, report.getDeliverTargetName());
		assertEquals(fAcceptSnapshotUUID, report.getSnapshotUUID().getUuidValue());
		assertEquals(fAcceptSnapshotName, report.getSnapshotName());
		assertEquals(2, report.getComponentAdds().size());
		assertEquals(0, report.getComponentReplaces().size());
		assertEquals(0, report.getComponentRemovals().size());

		// Operation was successful
		assertEquals(2, fBuildWorkspace.getComponents().size());
		assertEquals(2, fAutoDeliverTarget.getComponents().size());
		verifyComponentExistanceInWorkspace(fAutoDeliverTarget, fAutoDeliverComponentA, true);
		verifyComponentExistanceInWorkspace(fAutoDeliverTarget, fAutoDeliverComponentB, true);
	}

	/**
	 * The target holds only B, which the build workspace lacks, so with removeComponents set B is
	 * removed. A is missing from the target, but addComponents is false, so A is not added and the
	 * target ends empty.
	 */
	public void testAutoDeliverRemoveOperationWithRemoveFlag() throws Exception{
		setUpScmForAutoDeliver();

		ScmTestUtils.addComponent(fAutoDeliverComponentA, fBuildWorkspace);
		assertEquals(1,fBuildWorkspace.getComponents().size());
		ScmTestUtils.addComponent(fAutoDeliverComponentB, fAutoDeliverTarget);
		assertEquals(1,fAutoDeliverTarget.getComponents().size());

		AutoDeliverReport report = autoDeliverComponentsToTarget(fTeamRepository,
				fBuildWorkspace,
				fAutoDeliverTarget,
				true,
				null,
				false,
				true,
				null, //targetSyncTime
				null);

		// Make sure the report looks correct
		assertEquals(fBuildWorkspaceUUID, report.getWorkspaceUUID().getUuidValue());
		assertEquals(fBuildWorkspaceName, report.getWorkspaceName());
		assertEquals(fAutoDeliverTargetUUID, report.getDeliverTargetUUID().getUuidValue());
		assertEquals(fAutoDeliverTargetName, report.getDeliverTargetName());
		assertEquals(fAcceptSnapshotUUID, report.getSnapshotUUID().getUuidValue());
		assertEquals(fAcceptSnapshotName, report.getSnapshotName());
		assertEquals(0, report.getComponentAdds().size());
		assertEquals(0, report.getComponentReplaces().size());
		assertEquals(1, report.getComponentRemovals().size());

		// Operation was successful
		assertEquals(1,fBuildWorkspace.getComponents().size());
		assertEquals(0,fAutoDeliverTarget.getComponents().size());

	}

	/**
	 * A is in both workspaces and is counted as one replace. B exists only in the target and, with
	 * removeComponents false, is left in place, so the target keeps both components.
	 */
	public void testAutoDeliverRemoveOperationWithNoRemoveFlag() throws Exception{
		setUpScmForAutoDeliver();

		ScmTestUtils.addComponent(fAutoDeliverComponentA, fBuildWorkspace);
		ScmTestUtils.addComponent(fAutoDeliverComponentA, fAutoDeliverTarget);
		ScmTestUtils.addComponent(fAutoDeliverComponentB, fAutoDeliverTarget);
		assertEquals(1,fBuildWorkspace.getComponents().size());
		assertEquals(2,fAutoDeliverTarget.getComponents().size());

		AutoDeliverReport report = autoDeliverComponentsToTarget(fTeamRepository,
				fBuildWorkspace,
				fAutoDeliverTarget,
				true,
				null,
				false,
				false,
				null, //targetSyncTime
				null);

		// Make sure the report looks correct
		assertEquals(fBuildWorkspaceUUID, report.getWorkspaceUUID().getUuidValue());
		assertEquals(fBuildWorkspaceName, report.getWorkspaceName());
		assertEquals(fAutoDeliverTargetUUID, report.getDeliverTargetUUID().getUuidValue());
		assertEquals(fAutoDeliverTargetName, report.getDeliverTargetName());
		assertEquals(fAcceptSnapshotUUID, report.getSnapshotUUID().getUuidValue());
		assertEquals(fAcceptSnapshotName, report.getSnapshotName());
		assertEquals(0, report.getComponentAdds().size());
		assertEquals(1, report.getComponentReplaces().size());
		assertEquals(0, report.getComponentRemovals().size());

		// Operation was successful
		assertEquals(1,fBuildWorkspace.getComponents().size());
		assertEquals(2,fAutoDeliverTarget.getComponents().size());
	}

	/**
	 * Test of repository with two components.  Created a new baseline for each component.  Deliver ALL components,
	 * with the add and remove components flags set to false.  Verify
	 * that the delivered components baselines are in the deliver target workspace.
	 * @throws Exception
	 */
	public void testAutoDeliverWithDeliverAllReplaceOperationAllComponentsFlag() throws Exception
	{
		setUpScmForAutoDeliver();

		ScmTestUtils.addComponent(fAutoDeliverComponentA, fBuildWorkspace);
		ScmTestUtils.addComponent(fAutoDeliverComponentB, fBuildWorkspace);
		assertEquals(2,fBuildWorkspace.getComponents().size());
		ScmTestUtils.addComponent(fAutoDeliverComponentA, fAutoDeliverTarget);
		ScmTestUtils.addComponent(fAutoDeliverComponentB, fAutoDeliverTarget);
		assertEquals(2,fAutoDeliverTarget.getComponents().size());

		// Make sure delivered components older
		IBaselineHandle oldComponentABaseline = fBuildWorkspace.getComponentInfo(fAutoDeliverComponentA).basis();
		IBaselineHandle oldComponentBBaseline = fBuildWorkspace.getComponentInfo(fAutoDeliverComponentB).basis();

		// New baselines are made in the build workspace only; until the deliver, the target keeps
		// the old ones.
		IBaselineConnection newComponentABaseline = fBuildWorkspace.createBaseline(fAutoDeliverComponentA, "NewComponentABaseline", "NewComponentABaseline created in build workspace", null);
		IBaselineConnection newComponentBBaseline = fBuildWorkspace.createBaseline(fAutoDeliverComponentB, "NewComponentBBaseline", "NewComponentBBaseline created in build workspace", null);

		// Make sure build workspace contains newer baselines and the deliver target contains old baselines.
		// Newer baselines will be delivered below
		verifyWorkspaceHasBaseline(fBuildWorkspace, newComponentABaseline.getBaseline(), newComponentBBaseline.getBaseline());
		// Up to now both workspaces share each component's initial baseline, which is what the
		// older baselines captured above are.
		verifyWorkspaceHasBaseline(fAutoDeliverTarget, oldComponentABaseline, oldComponentBBaseline );

		AutoDeliverReport report = autoDeliverComponentsToTarget(fTeamRepository,
				fBuildWorkspace,
				fAutoDeliverTarget,
				true,
				null,
				false,
				false,
				null, //targetSyncTime
				null);

		// Make sure the report looks correct
		assertEquals(fBuildWorkspaceUUID, report.getWorkspaceUUID().getUuidValue());
		assertEquals(fBuildWorkspaceName, report.getWorkspaceName());
		assertEquals(fAutoDeliverTargetUUID, report.getDeliverTargetUUID().getUuidValue());
		assertEquals(fAutoDeliverTargetName, report.getDeliverTargetName());
		assertEquals(fAcceptSnapshotUUID, report.getSnapshotUUID().getUuidValue());
		assertEquals(fAcceptSnapshotName, report.getSnapshotName());
		assertEquals(0, report.getComponentAdds().size());
		assertEquals(2, report.getComponentReplaces().size());
		assertEquals(0, report.getComponentRemovals().size());


		//Operation was successful
		assertEquals(2,fBuildWorkspace.getComponents().size());
		assertEquals(2,fAutoDeliverTarget.getComponents().size());

		verifyWorkspaceHasBaseline(fAutoDeliverTarget, newComponentABaseline.getBaseline(), newComponentBBaseline.getBaseline());
	}

	public void testAutoDeliverReplaceOperationSubsetOfComponents() throws Exception
	{
		setUpScmForAutoDeliver();

		ScmTestUtils.addComponent(fAutoDeliverComponentA, fBuildWorkspace);
		ScmTestUtils.addComponent(fAutoDeliverComponentB, fBuildWorkspace);
		assertEquals(2,fBuildWorkspace.getComponents().size());
		ScmTestUtils.addComponent(fAutoDeliverComponentA, fAutoDeliverTarget);
		ScmTestUtils.addComponent(fAutoDeliverComponentB, fAutoDeliverTarget);
		assertEquals(2,fAutoDeliverTarget.getComponents().size());

		// Make sure delivered components older
		IBaselineHandle oldComponentABaseline = fBuildWorkspace.getComponentInfo(fAutoDeliverComponentA).basis();
		IBaselineHandle oldComponentBBaseline = fBuildWorkspace.getComponentInfo(fAutoDeliverComponentB).basis();

		IBaselineConnection newComponentABaseline = fBuildWorkspace.createBaseline(fAutoDeliverComponentA, "NewComponentABaseline", "NewComponentABaseline created in build workspace", null);
		IBaselineConnection newComponentBBaseline = fBuildWorkspace.createBaseline(fAutoDeliverComponentB, "NewComponentBBaseline", "NewComponentBBaseline created in build workspace", null);

		// Make sure build workspace contains newer baselines and the deliver target contains old baselines.
		// Newer baselines will be delivered below
		verifyWorkspaceHasBaseline(fBuildWorkspace, newComponentABaseline.getBaseline(), newComponentBBaseline.getBaseline());
		verifyWorkspaceHasBaseline(fAutoDeliverTarget, oldComponentABaseline, oldComponentBBaseline );

		Collection<IComponentHandle> subset = new ArrayList(1);
		subset.add((IComponentHandle)fAutoDeliverComponentA.getItemHandle());

		AutoDeliverReport report = autoDeliverComponentsToTarget(fTeamRepository,
				fBuildWorkspace,
				fAutoDeliverTarget,
				false,
				subset,
				false,
				false,
				null, //targetSyncTime
				null);

		// Make sure the report looks correct
		assertEquals(fBuildWorkspaceUUID, report.getWorkspaceUUID().getUuidValue());
		assertEquals(fBuildWorkspaceName, report.getWorkspaceName());
		assertEquals(fAutoDeliverTargetUUID, report.getDeliverTargetUUID().getUuidValue());
		assertEquals(fAutoDeliverTargetName, report.getDeliverTargetName());
		assertEquals(fAcceptSnapshotUUID, report.getSnapshotUUID().getUuidValue());
		assertEquals(fAcceptSnapshotName, report.getSnapshotName());
		assertEquals(0, report.getComponentAdds().size());
		assertEquals(1, report.getComponentReplaces().size());
		assertEquals(0, report.getComponentRemovals().size());

		//Operation was successful
		assertEquals(2,fBuildWorkspace.getComponents().size());
		assertEquals(2,fAutoDeliverTarget.getComponents().size());

		// Only A was delivered, so B in the target keeps its older baseline.
		verifyWorkspaceHasBaseline(fAutoDeliverTarget, newComponentABaseline.getBaseline(), oldComponentBBaseline);
	}

	/**
	 * The build workspace holds A and B and the target holds B and C. With deliver-all and both
	 * flags set, the deliver adds A, replaces B and removes C, so the report shows exactly one of
	 * each and the target ends with A and B.
	 */
	public void testAutoDeliverAllOperations() throws Exception
	{
		setUpScmForAutoDeliver();
		IComponent autoDeliverComponentC = ScmTestUtils.createComponent(createTestArtifactId("Auto-Deliver_ComponentC"), getProcessArea(), fTeamRepository);

		ScmTestUtils.addComponent(fAutoDeliverComponentA, fBuildWorkspace);
		ScmTestUtils.addComponent(fAutoDeliverComponentB, fBuildWorkspace);
		ScmTestUtils.addComponent(fAutoDeliverComponentB, fAutoDeliverTarget);
		ScmTestUtils.addComponent(autoDeliverComponentC, fAutoDeliverTarget);

		// The components are arranged so that C is missing from the build workspace and A is
		// missing from the target.
		verifyComponentExistanceInWorkspace(fBuildWorkspace, autoDeliverComponentC, false);
		verifyComponentExistanceInWorkspace(fAutoDeliverTarget, fAutoDeliverComponentA, false);

		IBaselineHandle oldComponentABaseline = fBuildWorkspace.getComponentInfo(fAutoDeliverComponentA).basis();
		IBaselineConnection newComponentBBaseline = fBuildWorkspace.createBaseline(fAutoDeliverComponentB, "NewComponentBBaseline", "NewComponentBBaseline created in build workspace", null);
		verifyWorkspaceHasBaseline(fBuildWorkspace, oldComponentABaseline, newComponentBBaseline.getBaseline());

		assertEquals(2, fBuildWorkspace.getComponents().size());
		assertEquals(2, fAutoDeliverTarget.getComponents().size());

		AutoDeliverReport report = autoDeliverComponentsToTarget(fTeamRepository,
				fBuildWorkspace,
				fAutoDeliverTarget,
				true,
				null,
				true,
				true,
				null, //targetSyncTime
				null);

		// Make sure the report looks correct
		assertEquals(fBuildWorkspaceUUID, report.getWorkspaceUUID().getUuidValue());
		assertEquals(fBuildWorkspaceName, report.getWorkspaceName());
		assertEquals(fAutoDeliverTargetUUID, report.getDeliverTargetUUID().getUuidValue());
		assertEquals(fAutoDeliverTargetName, report.getDeliverTargetName());
		assertEquals(fAcceptSnapshotUUID, report.getSnapshotUUID().getUuidValue());
		assertEquals(fAcceptSnapshotName, report.getSnapshotName());
		assertEquals(1, report.getComponentAdds().size());
		assertEquals(1, report.getComponentReplaces().size());
		assertEquals(1, report.getComponentRemovals().size());

		assertEquals(2, fBuildWorkspace.getComponents().size());
		assertEquals(2, fAutoDeliverTarget.getComponents().size());

		assertNotNull(fAutoDeliverTarget.getComponentInfo((IComponentHandle)fAutoDeliverComponentA.getItemHandle()));
		verifyComponentExistanceInWorkspace(fAutoDeliverTarget, autoDeliverComponentC, false);
		// No new baseline was made for A, so the target gets A at its original baseline and B at
		// the new one just created in the build workspace.
		verifyWorkspaceHasBaseline(fAutoDeliverTarget, oldComponentABaseline, newComponentBBaseline.getBaseline());
		verifyComponentExistanceInWorkspace(fAutoDeliverTarget, fAutoDeliverComponentA, true);
	}


	/**
	 * Checks each component's current basis baseline against the expected one. Only the two
	 * auto-deliver components are allowed; any other component in the workspace fails the test. A
	 * component missing from the workspace is not checked at all.
	 */
	private void verifyWorkspaceHasBaseline(IWorkspaceConnection workspace, IBaselineHandle componentABaseline,
			IBaselineHandle componentBBaseline) throws Exception {
		for (IComponentHandle componentHandle: (List<IComponentHandle>)workspace.getComponents()) {
			IBaselineHandle baselineHandle = workspace.getComponentInfo(componentHandle).basis();
			if (componentHandle.sameItemId(fAutoDeliverComponentA)) {
				assertTrue(baselineHandle.sameItemId(componentABaseline));
			} else if (componentHandle.sameItemId(fAutoDeliverComponentB)) {
				assertTrue(baselineHandle.sameItemId(componentBBaseline));
			} else { // it should be either A or B
				fail();
			}

		}
	}


	/**
	 * Absence is detected through the ComponentNotInWorkspaceException that getComponentInfo
	 * throws for a component the workspace lacks. Its message must match FlowNodeConnection_5
	 * bound to the component's item id, so an unrelated exception with another message would fail
	 * the test.
	 */
	private void verifyComponentExistanceInWorkspace(IWorkspaceConnection workspace, IComponent component,
			boolean exists) {
		if (exists) {
			try {
				assertNotNull(workspace.getComponentInfo((IComponentHandle)component.getItemHandle()));
			} catch (ComponentNotInWorkspaceException e) {
				fail();
			}
		} else {
			try {
				workspace.getComponentInfo((IComponentHandle)component.getItemHandle());
				fail();
			} catch (ComponentNotInWorkspaceException exception) {
				assertEquals(NLS.bind(Messages.FlowNodeConnection_5,component.getItemId()), exception.getMessage()) ;
			}
		}
	}


	/**
	 * Test accepting all incoming from a build workspace with two accept flows.
	 *
	 */
	public void testAcceptAllIncomingMultipleAcceptFlows() throws TeamRepositoryException {

		ITeamBuildScmClient service = (ITeamBuildScmClient) fTeamRepository.getClientLibrary(ITeamBuildScmClient.class);
		// Incoming changes must exist before the accept, and no flow target in another repository
		// may have been skipped.
		IIncomingChangesResponse result = service.incomingChanges(fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null);
		assertTrue(result.changes());
		assertFalse(result.remoteFlowTargetSkipped());

		AcceptReport report =
			acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(),  null, null);

		// No snapshot name was passed, so no snapshot is taken.
		assertNull(report.getSnapshot());
		assertEquals(0, report.getAcceptChangeSets().length);
		assertEquals(0, report.getDiscardChangeSets().length);
		// A and B arrive from the two flows and Excess is removed; two component baselines are
		// reported.
		assertEquals(2, report.getComponentAdds().length);
		assertEquals(1, report.getComponentRemovals().length);
		assertEquals(2, report.getComponentBaselines().length);

		// Component A files are in the build workspace
		verifyComponentAFiles(fWorkspaceConnectionWithMultipleAcceptFlows, true);

		// Component B files are in the build workspace
		verifyComponentBFiles(fWorkspaceConnectionWithMultipleAcceptFlows, true);

		// After the accept the workspace matches its flow targets, so nothing remains incoming.
		result = service.incomingChanges(fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null);
		assertFalse(result.changes());
		assertFalse(result.remoteFlowTargetSkipped());

		// Ensure there is no more incoming
		report = acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null, null);
		verifyNoChanges(report, 2);
	}


	public void testAcceptAllDuplicateAcceptFlows()  {
		try {
			acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceConnectionWithDuplicateAcceptFlows.getResolvedWorkspace(),  null, null);
			fail();
		} catch (TeamRepositoryException exception) {
			// Only the message is checked; it must match the multiple-accept-flows text bound to
			// component A's name.
			assertEquals(NLS.bind(ScmMessages.SourceControlUtility_MULTIPLE_COMPONENT_ACCEPT_FLOWS, fComponentA.getName(), exception), exception.getMessage());
		}

	}

	public void testAcceptAllIncomingMultipleAcceptFlowsWithSnapshot() throws TeamRepositoryException {

		ITeamBuildScmClient service = (ITeamBuildScmClient) fTeamRepository.getClientLibrary(ITeamBuildScmClient.class);
		IIncomingChangesResponse result = service.incomingChanges(fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null);
		assertTrue(result.changes());
		assertFalse(result.remoteFlowTargetSkipped());

		AcceptReport report =
			acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(),  getTestName(), null);

		// Passing a name makes the accept take a snapshot; the component results match the unnamed
		// case.
		assertNotNull(report.getSnapshot());
		assertEquals(0, report.getAcceptChangeSets().length);
		assertEquals(0, report.getDiscardChangeSets().length);
		assertEquals(2, report.getComponentAdds().length);
		assertEquals(1, report.getComponentRemovals().length);
		assertEquals(2, report.getComponentBaselines().length);

		// Component A files are in the build workspace
		verifyComponentAFiles(fWorkspaceConnectionWithMultipleAcceptFlows, true);

		// Component B files are in the build workspace
		verifyComponentBFiles(fWorkspaceConnectionWithMultipleAcceptFlows, true);

		result = service.incomingChanges(fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null);
		assertFalse(result.changes());
		assertFalse(result.remoteFlowTargetSkipped());

		// Ensure there is no more incoming
		report = acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null, null);
		verifyNoChanges(report, 2);
	}

	public void testAcceptAllIncomingMultipleAcceptFlowsWithEmptySnapshotName() throws TeamRepositoryException {

		ITeamBuildScmClient service = (ITeamBuildScmClient) fTeamRepository.getClientLibrary(ITeamBuildScmClient.class);
		IIncomingChangesResponse result = service.incomingChanges(fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null);
		assertTrue(result.changes());
		assertFalse(result.remoteFlowTargetSkipped());

		AcceptReport report =
			acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(),  "", null);

		// With an empty name no snapshot is taken, the same as with null.
		assertNull(report.getSnapshot());
		assertEquals(0, report.getAcceptChangeSets().length);
		assertEquals(0, report.getDiscardChangeSets().length);
		assertEquals(2, report.getComponentAdds().length);
		assertEquals(1, report.getComponentRemovals().length);
		assertEquals(2, report.getComponentBaselines().length);

		// Component A files are in the build workspace
		verifyComponentAFiles(fWorkspaceConnectionWithMultipleAcceptFlows, true);

		// Component B files are in the build workspace
		verifyComponentBFiles(fWorkspaceConnectionWithMultipleAcceptFlows, true);

		result = service.incomingChanges(fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null);
		assertFalse(result.changes());
		assertFalse(result.remoteFlowTargetSkipped());

		// Ensure there is no more incoming
		report = acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null, null);
		verifyNoChanges(report, 2);
	}
	/**
	 * Test accepting all incoming from a build workspace with two accept flows
	 * when one of the components already exists in the build workspace.
	 *
	 */

	public void testAcceptAllIncomingExistingComponent() throws TeamRepositoryException {

		ITeamBuildScmClient service = (ITeamBuildScmClient) fTeamRepository.getClientLibrary(ITeamBuildScmClient.class);
		IIncomingChangesResponse result = service.incomingChanges(fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null);
		assertTrue(result.changes());
		assertFalse(result.remoteFlowTargetSkipped());

		String newBaselineName = "Test" + new Date(System.currentTimeMillis());
		// Component A is put into the build workspace before the accept, so only B is added. A's
		// content then arrives as one accepted change set instead of a component add, which gives
		// one add, one accepted change set and one removal for Excess.
		ScmTestUtils.addComponent(fComponentA, fWorkspaceConnectionWithMultipleAcceptFlows);

		AcceptReport report =
			acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(),  null, null);

		assertNull(report.getSnapshot());
		assertEquals(1, report.getAcceptChangeSets().length);
		assertEquals(0, report.getDiscardChangeSets().length);
		assertEquals(1, report.getComponentAdds().length);
		assertEquals(1, report.getComponentRemovals().length);
		assertEquals(2, report.getComponentBaselines().length);

		// Component A files are in the build workspace
		verifyComponentAFiles(fWorkspaceConnectionWithMultipleAcceptFlows, true);

		// Component B files are in the build workspace
		verifyComponentBFiles(fWorkspaceConnectionWithMultipleAcceptFlows, true);


		newBaselineName += 'b';

		// A second accept right after the first finds nothing further to bring in.
		report =
			acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(),  null, null);

		result = service.incomingChanges(fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null);
		assertFalse(result.changes());
		assertFalse(result.remoteFlowTargetSkipped());

		verifyNoChanges(report, 2);
	}

	/**
	 * Test check for incoming with an open change set in the build workspace.
	 */
	public void testCheckForIncoming() throws TeamRepositoryException {
		ScmTestUtils.addComponent(fComponentA, fWorkspaceConnectionWithMultipleAcceptFlows);
		// The open change set on A exists only in the build workspace and in no flow target, which
		// is why the check reports it as a change set to discard.
		fWorkspaceConnectionWithMultipleAcceptFlows.createChangeSet(fComponentA, "open cs on the workspace to check", true, null);

		AcceptReport report =
			SourceControlUtility.checkForIncoming(getRepositoryManager(),
					new BuildWorkspaceDescriptor(fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace()), null);

		// One accepted and one discarded change set, B as the one add, Excess as the one removal,
		// and no baselines.
		assertEquals(1, report.getAcceptChangeSets().length);
		assertEquals(1, report.getDiscardChangeSets().length);
		assertEquals(1, report.getComponentAdds().length);
		assertEquals(0, report.getComponentBaselines().length);
		assertEquals(1, report.getComponentRemovals().length);

		// checkForIncoming only reports. The change set is still active, and the workspace still
		// holds just Excess and A, so B was not added and nothing was accepted.
		assertEquals(1, fWorkspaceConnectionWithMultipleAcceptFlows.activeChangeSets(fComponentA).size());
		// Excess and A only.
		assertEquals(2, fWorkspaceConnectionWithMultipleAcceptFlows.getComponents().size());
	}

	/**
	 * Test checking for incoming change sets when the workspace's active change sets
	 * don't match the incoming change sets
	 *
	 * @throws TeamRepositoryException
	 */
	public void testCheckForIncomingChangeSets() throws TeamRepositoryException {
		// Bringing the workspace in line with its flow targets first means the open change set
		// made below is the only difference.
		AcceptReport report = acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(),  null, null);

		ITeamBuildScmClient service = (ITeamBuildScmClient) fTeamRepository.getClientLibrary(ITeamBuildScmClient.class);
		IIncomingChangesResponse result = service.incomingChanges(fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null);
		assertFalse(result.changes());
		assertFalse(result.remoteFlowTargetSkipped());

		// Open a change set in the build workspace.  This will introduce incoming changes
		fWorkspaceConnectionWithMultipleAcceptFlows.createChangeSet(fComponentA, "open cs on the workspace to check", true, null);

		result = service.incomingChanges(fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null);
		assertTrue(result.changes());
		assertFalse(result.remoteFlowTargetSkipped());

		// The report marks the open change set for discarding; since checkForIncoming does not
		// accept, it stays active, as the assertion after the report shows.
		report =
			SourceControlUtility.checkForIncoming(getRepositoryManager(),
					new BuildWorkspaceDescriptor(fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace()), null);
		// No baselines.  Change set is discarded as active in the build workspace no longer exists
		// in the target.
		assertEquals(0, report.getAcceptChangeSets().length);
		assertEquals(1, report.getDiscardChangeSets().length);
		assertEquals(0, report.getComponentAdds().length);
		assertEquals(0, report.getComponentBaselines().length);
		assertEquals(0, report.getComponentRemovals().length);

		assertEquals(1, fWorkspaceConnectionWithMultipleAcceptFlows.activeChangeSets(fComponentA).size());

		// Accept all incoming into the build workspace
		acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(),  null, null);

		// After accepting, the open change set no longer shows as incoming.
		result = service.incomingChanges(fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null);
		assertFalse(result.changes());
		assertFalse(result.remoteFlowTargetSkipped());

		// Add flows to a workspace in another repository
		IFlowTable flowTable = fWorkspaceConnectionWithMultipleAcceptFlows.getFlowTable().getWorkingCopy();

		// The flow target is given a freshly generated repository id and a different repository
		// URI, so it counts as being in another repository. It is skipped, and the response
		// reports the skip rather than changes.
		flowTable.addAcceptFlow(fWorkspaceC.getResolvedWorkspace(), UUID.generate(), "https://localhost:1234/rtc", Collections.EMPTY_LIST, null);
		flowTable.addDeliverFlow(fWorkspaceC.getResolvedWorkspace(), UUID.generate(), "https://localhost:1234/rtc", Collections.EMPTY_LIST, null);

		fWorkspaceConnectionWithMultipleAcceptFlows.setFlowTable(flowTable, null);
		result = service.incomingChanges(fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null);
		assertFalse(result.changes());
		assertTrue(result.remoteFlowTargetSkipped());

		// when flow table has invalid flow target
		flowTable =  fWorkspaceConnectionWithMultipleAcceptFlows.getFlowTable().getWorkingCopy();

		// A handle built from a newly generated UUID names a workspace that was never saved. Flows
		// to it point at a flow target that cannot be found, so both calls below must fail instead
		// of reporting.
		IWorkspaceHandle deletedWorkspace = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.generate(), null);
		flowTable.addAcceptFlow(deletedWorkspace, getTeamRepository().getId(), getTeamRepository().getRepositoryURI(), Collections.EMPTY_LIST, null);
		// The deliver flow is scoped to the workspace's current components.
		flowTable.addDeliverFlow(deletedWorkspace, getTeamRepository().getId(), getTeamRepository().getRepositoryURI(),
				fWorkspaceConnectionWithMultipleAcceptFlows.getComponents(), null);

		fWorkspaceConnectionWithMultipleAcceptFlows.setFlowTable(flowTable, null);

		try {
			SourceControlUtility.checkForIncoming(getRepositoryManager(), new BuildWorkspaceDescriptor(fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace()), null);
			fail("Expected non-existent flow target to cause failure");
		} catch (TeamRepositoryException e) {
			// expected
		}

		try {
			service.incomingChanges(fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null);
			fail("Expected non-existent flow target to cause failure");
		} catch (TeamRepositoryException e) {
			// expected
		}
	}

	/**
	 * Each flow target holds more components than its scope lets through: target 1 is scoped to A
	 * and target 2 to B. The build workspace holds exactly A and B, so at first nothing is
	 * incoming and the report is empty.
	 */
	public void testCheckIncomingScopedFlows() throws Exception {
		IContributorHandle admin = getContributor("TestJazzAdmin1");

		String flowTarget1Name = createTestArtifactId("flowTarget1");
		String flowTarget2Name = createTestArtifactId("flowTarget2");
		String buildWorkspaceName = createTestArtifactId("buildWorkspace");

		deleteWorkspace(flowTarget1Name);
		deleteWorkspace(flowTarget2Name);
		deleteWorkspace(buildWorkspaceName);

		IWorkspaceConnection flowTarget1 = ScmTestUtils.createWorkspace(flowTarget1Name, createTestArtifactId("flowTarget1.description"), admin, fTeamRepository);//$NON-NLS-1$
		ScmTestUtils.addComponent(fComponentA, flowTarget1);
		ScmTestUtils.addComponent(fComponentC, flowTarget1);
		ScmTestUtils.addComponent(fComponentD, flowTarget1);

		IWorkspaceConnection flowTarget2 = ScmTestUtils.createWorkspace(flowTarget2Name, createTestArtifactId("flowTarget2.description"), admin, fTeamRepository);//$NON-NLS-1$
		ScmTestUtils.addComponent(fComponentA, flowTarget2);
		ScmTestUtils.addComponent(fComponentB, flowTarget2);
		ScmTestUtils.addComponent(fComponentD, flowTarget2);

		IWorkspaceConnection buildWorkspace = ScmTestUtils.createWorkspace(buildWorkspaceName, createTestArtifactId("flowTarget2.description"), admin, fTeamRepository);//$NON-NLS-1$
		ScmTestUtils.addComponent(fComponentA, buildWorkspace);
		ScmTestUtils.addComponent(fComponentB, buildWorkspace);

		FlowTableUtil.addCollaboration(buildWorkspace, flowTarget1, null);
		// A fresh working copy is taken after each addCollaboration so that it contains the flow
		// just added; the component scope set on it only takes effect once setFlowTable saves it.
		IFlowTable flowTable = buildWorkspace.getFlowTable().getWorkingCopy();
		flowTable.setComponentScopes(flowTarget1.getResolvedWorkspace(), Collections.singletonList(fComponentA));
		buildWorkspace.setFlowTable(flowTable, null);

		FlowTableUtil.addCollaboration(buildWorkspace, flowTarget2, null);
		flowTable = buildWorkspace.getFlowTable().getWorkingCopy();
		flowTable.setComponentScopes(flowTarget2.getResolvedWorkspace(), Collections.singletonList(fComponentB));
		buildWorkspace.setFlowTable(flowTable, null);


		ITeamBuildScmClient service = (ITeamBuildScmClient) fTeamRepository.getClientLibrary(ITeamBuildScmClient.class);
		IIncomingChangesResponse result = service.incomingChanges(buildWorkspace.getResolvedWorkspace(), null);
		assertFalse(result.changes());
		assertFalse(result.remoteFlowTargetSkipped());

		AcceptReport report =
			SourceControlUtility.checkForIncoming(getRepositoryManager(), new BuildWorkspaceDescriptor(fTeamRepository, buildWorkspace.getResolvedWorkspace()), null);

		assertEquals(0, report.getAcceptChangeSets().length);
		assertEquals(0, report.getDiscardChangeSets().length);
		assertEquals(0, report.getComponentAdds().length);
		assertEquals(0, report.getComponentBaselines().length);
		assertEquals(0, report.getComponentRemovals().length);

		// Add a component that is outside of the flow scopes.
		ScmTestUtils.addComponent(fComponentC, buildWorkspace);
		result = service.incomingChanges(buildWorkspace.getResolvedWorkspace(), null);
		assertTrue(result.changes());
		assertFalse(result.remoteFlowTargetSkipped());

		// Component C is in flow target 1 but outside its scope, and target 2 lacks it, so no flow
		// supplies C. The check reports it as a component removal and nothing else.
		report = SourceControlUtility.checkForIncoming(getRepositoryManager(), new BuildWorkspaceDescriptor(fTeamRepository, buildWorkspace.getResolvedWorkspace()), null);

		assertEquals(0, report.getAcceptChangeSets().length);
		assertEquals(0, report.getDiscardChangeSets().length);
		assertEquals(0, report.getComponentAdds().length);
		assertEquals(0, report.getComponentBaselines().length);
		assertEquals(1, report.getComponentRemovals().length);

		// Remove the component again and open change sets on the flow targets
		// for components outside of their flow scopes.
		ScmTestUtils.deleteComponent(buildWorkspace, fComponentC);
		// A change set on C in target 1 and one on A in target 2 each lie outside that target's
		// scope, so neither counts as incoming, even though target 2 does hold component A.
		flowTarget1.createChangeSet(fComponentC, null);
		flowTarget2.createChangeSet(fComponentA, null);

		// nothing should be incoming since the change sets are outside of the flow scopes
		result = service.incomingChanges(buildWorkspace.getResolvedWorkspace(), null);
		assertFalse(result.changes());
		assertFalse(result.remoteFlowTargetSkipped());

		report = SourceControlUtility.checkForIncoming(getRepositoryManager(), new BuildWorkspaceDescriptor(fTeamRepository, buildWorkspace.getResolvedWorkspace()), null);

		assertEquals(0, report.getAcceptChangeSets().length);
		assertEquals(0, report.getDiscardChangeSets().length);
		assertEquals(0, report.getComponentAdds().length);
		assertEquals(0, report.getComponentBaselines().length);
		assertEquals(0, report.getComponentRemovals().length);

		// Component B is inside target 2's scope, so this change set is the one accepted change
		// set reported below.
		flowTarget2.createChangeSet(fComponentB, null);
		result = service.incomingChanges(buildWorkspace.getResolvedWorkspace(), null);
		assertTrue(result.changes());
		assertFalse(result.remoteFlowTargetSkipped());

		report = SourceControlUtility.checkForIncoming(getRepositoryManager(), new BuildWorkspaceDescriptor(fTeamRepository, buildWorkspace.getResolvedWorkspace()), null);

		assertEquals(1, report.getAcceptChangeSets().length);
		assertEquals(0, report.getDiscardChangeSets().length);
		assertEquals(0, report.getComponentAdds().length);
		assertEquals(0, report.getComponentBaselines().length);
		assertEquals(0, report.getComponentRemovals().length);
	}

	public void testMissingWorkspace()  {

		try {
			// Either outcome passes: a null return, or an exception whose message is
			// WORKSPACE_NOT_FOUND bound to the name.
			IWorkspace workspace = SourceControlUtility.getWorkspace(fTeamRepository, "testAcceptAllIncomingMissingWorkspace", null);
			assertNull(workspace);
		} catch (Exception exception) {
			assertEquals(	NLS.bind(ScmMessages.WORKSPACE_NOT_FOUND, "testAcceptAllIncomingMissingWorkspace"),
					exception.getMessage());
		}
	}

	/**
	 * Update a file copy area with the baselines of a workspace.
	 *
	 */
	public void testUpdateFileCopyArea() throws TeamRepositoryException {

		acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null, null);

		updateFileCopyArea(fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getName(), fFetchDestination, null);
		verifyFilesAndFolders(fFetchDestination);
	}

	/**
	 * Update a file copy area where some of the files are missing content (deleted from server).
	 *
	 * @exception TeamRepositoryException repository operation failed
	 */
	public void testUpdateFileCopyAreaWithDeletedContent() throws TeamRepositoryException {

		IFileContentManager fcm = FileSystemCore.getContentManager(fTeamRepository);
		IFileItemHandle loadRuleFileItem = (IFileItemHandle) ScmTestUtils.getVersionableHandle(new String[] {"scm", "a", "loadrules.txt"}, fWorkspaceA, fComponentA);
		assertNotNull(loadRuleFileItem);
		IFileItem loadRuleFile = (IFileItem) fWorkspaceA.configuration(fComponentA).fetchCompleteItem(loadRuleFileItem, null);
		// The stored content of loadrules.txt is deleted on the server. The load must still
		// produce component A's full tree, including loadrules.txt itself, which
		// verifyFilesAndFolders expects to exist.
		fcm.deleteContent(loadRuleFile.getContent().getHash(), true, null);

		acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null, null);

		updateFileCopyArea(fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getName(), fFetchDestination, null);
		verifyFilesAndFolders(fFetchDestination);
	}

	/**
	 * Test that SourceControlUtility.updateFileCopyArea() creates a folder for
	 * each component only when requested.
	 */
	public void testUpdateFileCopyAreaCreatesFoldersFromComponents() throws TeamRepositoryException {

		acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null, null);

		File componentADirectory = new File(fFetchDestination, fComponentA.getName());
		File componentBDirectory = new File(fFetchDestination, fComponentB.getName());

		// First update the file copy area without specifying to create component folders
		SourceControlUtility.updateFileCopyArea(getRepositoryManager(),
				new BuildWorkspaceDescriptor(fTeamRepository, null, fWorkspaceConnectionWithMultipleAcceptFlows.getName()),
				fFetchDestination, false, Collections.EMPTY_LIST, null);
		// Without the flag the content lands directly under the destination, so no folder named
		// after a component exists.
		assertFalse(componentADirectory.exists());
		assertFalse(componentBDirectory.exists());

		// Now update the file copy area, instructing it to create component folders
		SourceControlUtility.updateFileCopyArea(getRepositoryManager(),
				new BuildWorkspaceDescriptor(fTeamRepository, null, fWorkspaceConnectionWithMultipleAcceptFlows.getName()),
				fFetchDestination, true, Collections.EMPTY_LIST, null);
		// With the flag each component's tree lands in a folder named after that component, with
		// its usual layout inside.
		assertTrue(componentADirectory.exists());
		assertTrue(componentBDirectory.exists());
		verifyFilesAndFoldersFromComponentA(componentADirectory.getAbsolutePath(), false);
		verifyFilesAndFoldersFromComponentB(componentBDirectory.getAbsolutePath());
	}

	/**
	 * Test that SourceControlUtility.updateFileCopyArea() creates a folder for
	 * each component when load rules are applied.
	 */
	public void testUpdateFileCopyAreaCreatesFoldersFromComponentsWithLoadRules() throws TeamRepositoryException {

		acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null, null);

		File componentADirectory = new File(fFetchDestination, fComponentA.getName());
		File componentBDirectory = new File(fFetchDestination, fComponentB.getName());

		IFileItemHandle loadRuleFileItem = (IFileItemHandle) ScmTestUtils.getVersionableHandle(new String[] {"scm", "a", "loadrules2.loadrule"}, fWorkspaceA, fComponentA);
		assertNotNull(loadRuleFileItem) ;
		ComponentLoadRules rule = new ComponentLoadRules(Collections.singletonMap(fComponentA, loadRuleFileItem));
		// Turning the rules into their build property setting and parsing that back exercises the
		// form in which load rules reach a build as a property.
		ComponentLoadRules ruleArg = new ComponentLoadRules(rule.getBuildPropertySetting());
		Collection<ILoadRule2> loadRules = ruleArg.getLoadRules(fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null);
		// The last boolean asks for one folder per component. loadrules2.loadrule limits component
		// A, so the files directly under scm/a are expected absent, while component B, which has
		// no rule, loads in full.
		SourceControlUtility.updateFileCopyArea(fWorkspaceConnectionWithMultipleAcceptFlows, fFetchDestination, false, Collections.EMPTY_LIST, true, loadRules, true, null);
		assertTrue(componentADirectory.exists());
		assertTrue(componentBDirectory.exists());
		verifyFilesAndFoldersFromComponentA(componentADirectory.getAbsolutePath(), true);
		verifyFilesAndFoldersFromComponentB(componentBDirectory.getAbsolutePath());
	}


	/**
	 * Test getting last modified times for all the folders in an existing file copy area.
	 * Do not start the file copy with any content.  Set the file copy area to the workspace's baseline.
	 *
	 */
	public void testGetLastModifiedTimes() throws Exception {

		updateFileCopyArea(fTeamRepository, fWorkspaceA.getResolvedWorkspace(), fFetchDestination, null);
		File fetchLocationFile = new File(fFetchDestination);

		File missingFile = new File(fetchLocationFile,"bogus");

		// A directory that does not exist is rejected, with a message built from
		// DIRECTORY_DOES_NOT_EXIST and the absolute path.
		try {
			SourceControlUtility.getLastModifiedTimes(fTeamRepository, missingFile, fWorkspaceA.getResolvedWorkspace(), null);
			fail();
		} catch (TeamRepositoryException exception) {
			assertEquals(NLS.bind(		ScmMessages.SourceControlUtility_DIRECTORY_DOES_NOT_EXIST,
					missingFile.getAbsolutePath(),
					exception), exception.getMessage());
		}

		Map<String, Date> lastModifiedTimes =
			SourceControlUtility.getLastModifiedTimes(fTeamRepository, fetchLocationFile, fWorkspaceA.getResolvedWorkspace(), null);
		// Keys are the names of the shared top-level folders; component A has just one, "scm".
		assertTrue(lastModifiedTimes.size() == 1);
		assertTrue(lastModifiedTimes.keySet().iterator().next().equals("scm"));
		assertTrue(lastModifiedTimes.values().iterator().next() != null);

		// Make sure the file copy area scan ignores unshared files and folders
		new File(fetchLocationFile,"dummy1").createNewFile();
		new File(fetchLocationFile,"dummy2").createNewFile();
		lastModifiedTimes =
			SourceControlUtility.getLastModifiedTimes(fTeamRepository, fetchLocationFile, fWorkspaceA.getResolvedWorkspace(), null);
		assertTrue(lastModifiedTimes.size() == 1);
		assertTrue(lastModifiedTimes.keySet().iterator().next().equals("scm"));
		assertTrue(lastModifiedTimes.values().iterator().next() != null);

		// Keyed by folder handle, one entry per shared top-level folder, so component A's single
		// root folder gives a single entry.
		Map<IFolderHandle, IBaseline> lastModifiedBaselines =
			SourceControlUtility.getLastModifiedBaselines(fTeamRepository, fetchLocationFile, fWorkspaceA.getResolvedWorkspace(), null);
		assertTrue(lastModifiedBaselines.size() == 1);


		// Try to get the last modified times for an invalid sandbox (not at the correct level)
		File scmFolder = new File(fetchLocationFile,"scm");
		File aFolder = new File(scmFolder,"a");
		try {
			lastModifiedTimes =
				SourceControlUtility.getLastModifiedTimes(fTeamRepository, aFolder, fWorkspaceA.getResolvedWorkspace(), null);
			fail();
		} catch (TeamRepositoryException exception) {
			// expected, not at sandbox level
			assertTrue(exception.getMessage(),exception.getMessage().contains(NLS.bind( ScmMessages.SourceControlUtility_INVALID_SANDBOX, aFolder.getAbsolutePath())));
		}
	}

	/**
	 * Test with load rules
	 */
	public void testGetLastModifiedWithLoadRules() throws Exception{
		
		// loadrules.txt loads folder "b" straight under the destination instead of under scm/a, so
		// "b" becomes the only shared top-level folder reported below.
		IFileItemHandle loadRuleFileItem = (IFileItemHandle) ScmTestUtils.getVersionableHandle(new String[]{"scm", "a", "loadrules.txt"}, fWorkspaceA, fComponentA);
		assertNotNull(loadRuleFileItem) ;
		ComponentLoadRules rule = new ComponentLoadRules(Collections.singletonMap(fComponentA, loadRuleFileItem));
		ComponentLoadRules ruleArg = new ComponentLoadRules(rule.getBuildPropertySetting());
		Collection<ILoadRule2> loadRules = ruleArg.getLoadRules(fTeamRepository, fWorkspaceA.getResolvedWorkspace(), null);

		File fetchLocationFile = new File(fFetchDestination);

		// The destination is emptied first so that no "scm" tree from another load is present and
		// the only top-level folder is the one the rule loads.
		TestUtils.delete(fFetchDestination);
		SourceControlUtility.updateFileCopyArea(fWorkspaceA, fFetchDestination, false, Collections.EMPTY_LIST, true, loadRules, false, null);
		
		Map<String, Date> lastModifiedTimes =
				SourceControlUtility.getLastModifiedTimes(fTeamRepository, fetchLocationFile, fWorkspaceA.getResolvedWorkspace(), null);
			assertTrue(lastModifiedTimes.size() == 1);
			assertTrue(lastModifiedTimes.keySet().iterator().next().equals("b"));
			assertTrue(lastModifiedTimes.values().iterator().next() != null);
		
	}


	/**
	 * Test getting last modified times for all the folders in an existing file copy area
	 * with multiple components loaded into the same file copy area.
	 *
	 */
	public void testGetLastModifiedTimesMultiComponents() throws Exception {


		List addOps = new ArrayList();
		addOps.add(fWorkspaceA.componentOpFactory().addComponent(fComponentB, fWorkspaceB, false));
		fWorkspaceA.applyComponentOperations(addOps, null);

		updateFileCopyArea(fTeamRepository, fWorkspaceA.getResolvedWorkspace(), fFetchDestination, null);
		File fetchLocationFile = new File(fFetchDestination);

		Map<String, Date> lastModifiedTimes =
			SourceControlUtility.getLastModifiedTimes(fTeamRepository, fetchLocationFile, fWorkspaceA.getResolvedWorkspace(), null);
		assertTrue(lastModifiedTimes.size() == 2);


		String[] folderNames = lastModifiedTimes.keySet().toArray(new String[0]);
		// Map key order is not fixed, so the names are sorted before being compared by position.
		Arrays.sort(folderNames);

		assertTrue(folderNames[0].equals("scm"));
		assertTrue(folderNames[1].equals("scm2"));

	}


	/**
	 * Test getting last modified times for all the folders in an existing file copy area
	 * with multiple components loaded into the same file copy area.
	 *
	 */
	public void testGetLastModifiedTimesMultiComponentsManyFolders() throws Exception {


		List addOps = new ArrayList();
		addOps.add(fWorkspaceA.componentOpFactory().addComponent(fComponentB, fWorkspaceB, false));
		addOps.add(fWorkspaceA.componentOpFactory().addComponent(fComponentD, fWorkspaceD, false));
		fWorkspaceA.applyComponentOperations(addOps, null);

		updateFileCopyArea(fTeamRepository, fWorkspaceA.getResolvedWorkspace(), fFetchDestination, null);
		File fetchLocationFile = new File(fFetchDestination);

		Map<String, Date> lastModifiedTimes =
			SourceControlUtility.getLastModifiedTimes(fTeamRepository, fetchLocationFile, fWorkspaceA.getResolvedWorkspace(), null);
		// A contributes "scm", B "scm2" and D "scm7", one top-level folder each.
		assertTrue(lastModifiedTimes.size() == 3);


		String[] folderNames = lastModifiedTimes.keySet().toArray(new String[0]);
		Arrays.sort(folderNames);

		assertTrue(folderNames[0].equals("scm"));
		assertTrue(folderNames[1].equals("scm2"));
		assertTrue(folderNames[2].equals("scm7"));

	}


	public void testGetLastModifiedTimesWithUnsharedFolders() throws Exception {

		updateFileCopyArea(fTeamRepository, fWorkspaceA.getResolvedWorkspace(), fFetchDestination, null);
		File fetchLocationFile = new File(fFetchDestination);

		File unsharedFolder = new File(fetchLocationFile,"unsharedFolder");
		File unsharedFile = new File(fetchLocationFile,"unsharedFile");

		// Unshared entries at the root must not show up, either among the folder names or among
		// the baselines.
		unsharedFolder.mkdir();
		unsharedFile.createNewFile();
		assertTrue(unsharedFolder.exists());
		assertTrue(unsharedFile.exists());

		Map<String, Date> lastModifiedTimes =
			SourceControlUtility.getLastModifiedTimes(fTeamRepository, fetchLocationFile, fWorkspaceA.getResolvedWorkspace(), null);
		assertTrue(lastModifiedTimes.size() == 1);
		assertTrue(lastModifiedTimes.keySet().iterator().next().equals("scm"));
		assertTrue(lastModifiedTimes.values().iterator().next() != null);

		// Make sure unshared files and folders aren't included in the modified baselines
		Map<IFolderHandle, IBaseline> lastModifiedBaselines =
			SourceControlUtility.getLastModifiedBaselines(fTeamRepository, fetchLocationFile, fWorkspaceA.getResolvedWorkspace(), null);
		assertTrue(lastModifiedBaselines.size() == 1);
	}

	/**
	 * 1. Create a file copy area from a build workspace with files from two components.
	 * 2. Remove one of the components from the workspace
	 * 3. Get the last modified baselines.  The folder associated with the removed component should be ignored.
	 *
	 * @throws Exception
	 */
	public void testGetLastModifiedTimesWithAFolderFromARemovedComponent() throws Exception {

		List addOps = new ArrayList();
		addOps.add(fWorkspaceA.componentOpFactory().addComponent(fComponentB, fWorkspaceB, false));
		fWorkspaceA.applyComponentOperations(addOps, null);

		updateFileCopyArea(fTeamRepository, fWorkspaceA.getResolvedWorkspace(), fFetchDestination, null);
		File fetchLocationFile = new File(fFetchDestination);

		Map<String, Date> lastModifiedTimes =
			SourceControlUtility.getLastModifiedTimes(fTeamRepository, fetchLocationFile, fWorkspaceA.getResolvedWorkspace(), null);
		assertTrue(lastModifiedTimes.size() == 2);


		String[] folderNames = lastModifiedTimes.keySet().toArray(new String[0]);
		Arrays.sort(folderNames);

		assertTrue(folderNames[0].equals("scm"));
		assertTrue(folderNames[1].equals("scm2"));

		Map<IFolderHandle, IBaseline> lastModifiedBaselines =
			SourceControlUtility.getLastModifiedBaselines(fTeamRepository, fetchLocationFile, fWorkspaceA.getResolvedWorkspace(), null);
		assertTrue(lastModifiedBaselines.size() == 2);

		// Remove a component from the build workspace and check that the last modified baselines are correct.
		List dropOps = new ArrayList();
		dropOps.add(fWorkspaceA.componentOpFactory().removeComponent(fComponentB, false));
		fWorkspaceA.applyComponentOperations(dropOps, null);

		// Component B was removed from the workspace while its "scm2" folder is still on disk.
		// That folder is no longer reported, in the times or in the baselines.
		Map<String, Date> lastModifiedTimes2 =
			SourceControlUtility.getLastModifiedTimes(fTeamRepository, fetchLocationFile, fWorkspaceA.getResolvedWorkspace(), null);
		assertTrue(lastModifiedTimes2.size() == 1);

		// Make sure the file copy area folder is from component A
		String[] folderNames2 = lastModifiedTimes2.keySet().toArray(new String[0]);
		assertEquals("scm", folderNames2[0]);

		Map<IFolderHandle, IBaseline> lastModifiedBaselines2 =
			SourceControlUtility.getLastModifiedBaselines(fTeamRepository, fetchLocationFile, fWorkspaceA.getResolvedWorkspace(), null);

		// lastModifiedBaselines2 should only contain the baseline from the folder from component A.
		assertTrue(lastModifiedBaselines2.size() == 1);
	}

	/**
	 * Test updating the file copy area with files from two components where
	 * there is a collision when loading the files (the same directories and/or files
	 * from different components overlap during the load).
	 */
	public void testUpdateFileCopyAreaWithCollisions() throws TeamRepositoryException {

		acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceConnectionWithFolderCollision.getResolvedWorkspace(), null, null);

		// Components A and C both have a root folder "scm", so the load is refused with a
		// FileSystemException whose message names the overlapping folder and says it was requested
		// from both components.
		try {
			updateFileCopyArea(fTeamRepository, fWorkspaceConnectionWithFolderCollision.getName(), fFetchDestination, null);
			fail();
		} catch (FileSystemException exception) {
			assertTrue(exception.getMessage(), exception.getMessage().contains("Loading the directories in the file system would overwrite/remove existing directories."));
			assertTrue(exception.getMessage(), exception.getMessage().contains("scm (requested to be loaded from both component"));
		}
	}

	/**
	 * Test updating an existing file copy area with new files and folders
	 * from the workspace.
	 *
	 * @throws TeamRepositoryException
	 */
	public void testUpdateFileCopyAreaMergeWithExisting() throws TeamRepositoryException, IOException {

		acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceA.getResolvedWorkspace(), null, null);
		updateFileCopyArea(fTeamRepository, fWorkspaceA.getName(), fFetchDestination, null);
		verifyFilesAndFoldersFromComponentA(fFetchDestination, false);

		File root = new File(fFetchDestination);
		File scm = new File(root, "scm");
		File parent = new File(scm, "a");

		// create some new files and folders in the workspace, but not in the file copy area
		ScmTestUtils.createFile(fWorkspaceA, fComponentA, root, parent, "additional-file.txt", "additional-file");
		ScmTestUtils.createFolder(fWorkspaceA, fComponentA, root, parent, "additional-folder");

		// ScmTestUtils.createFile and createFolder change the workspace only; nothing is on disk
		// until the update below.
		File expectedAdditionalFile = new File(parent, "additional-file.txt");
		assertFalse(expectedAdditionalFile.exists());

		File expectedAdditionalFolder = new File(parent, "additional-folder");
		assertFalse(expectedAdditionalFolder.exists());

		// Update the existing file copy area
		updateFileCopyArea(fTeamRepository, fWorkspaceA.getName(), fFetchDestination, null);
		// The update brings the new file and folder onto disk while keeping component A's existing
		// tree.
		verifyFilesAndFoldersFromComponentA(fFetchDestination, false);
		assertTrue(expectedAdditionalFile.exists());
		assertTrue(expectedAdditionalFolder.exists());
	}

	/**
	 * Test updating an existing file copy area where files and folders are deleted from the workspace.
	 * The missing files and folders should be deleted from the file copy area.
	 *
	 * @throws TeamRepositoryException
	 */
	public void testUpdateFileCopyAreaRemoveFilesAndFolders() throws TeamRepositoryException, IOException {

		acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceA.getResolvedWorkspace(), null, null);
		updateFileCopyArea(fTeamRepository, fWorkspaceA.getName(), fFetchDestination, null);
		verifyFilesAndFoldersFromComponentA(fFetchDestination, false);

		// Create an unshared file that won't be removed
		new File(fFetchDestination).mkdirs();
		File nonSharedFile = new File(fFetchDestination, getTestName());
		nonSharedFile.createNewFile();

		// delete existing files and folders from the workspace
		File root = new File(fFetchDestination);
		File folderSCM = new File(root,"scm");
		File folderA = new File(folderSCM,"a");
		File fileA = new File(folderA,"A.java");
		File folderB = new File(folderA,"b");
		// These are removed from the workspace only. The next update must delete them from disk
		// while keeping folder "a" and the unshared file.
		ScmTestUtils.delete(fWorkspaceA, fComponentA, root, fileA);
		ScmTestUtils.delete(fWorkspaceA, fComponentA, root, folderB);

		updateFileCopyArea(fTeamRepository, fWorkspaceA.getName(), fFetchDestination, null);
		assertTrue(folderA.exists());
		assertFalse(fileA.exists());
		assertFalse(folderB.exists());
		assertTrue(nonSharedFile.exists());
	}

	/**
	 * Test updating an existing file copy area so that unshared files and folders
	 * aren't deleted when missing.
	 */
	public void testUpdateFileCopyAreaDoesNotRemoveUnsharedFilesAndFolders() throws TeamRepositoryException, IOException {

		// create an unshared file and folder.  They should not be deleted when the file copy area
		// is updated even though they are not part of the source control load.
		new File(fFetchDestination).mkdirs();
		File file = new File(fFetchDestination, getTestName());
		file.createNewFile();
		File folder = new File(fFetchDestination, createTestArtifactId("folder"));
		folder.mkdirs();

		// The unshared file and folder were made before any load, yet must survive it.
		acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getResolvedWorkspace(), null, null);

		updateFileCopyArea(fTeamRepository, fWorkspaceConnectionWithMultipleAcceptFlows.getName(), fFetchDestination, null);
		verifyFilesAndFolders(fFetchDestination);

		assertTrue(file.exists());
		assertTrue(folder.exists());
	}

	/**
	 * Test updating a file copy area when a component is deleted from the workspace
	 */
	public void testUpdateFileCopyAreaDeletingComponentDeletesShares() throws TeamRepositoryException, IOException {

		// Update the file copy area with component A
		updateFileCopyArea(fTeamRepository, fWorkspaceA.getName(), fFetchDestination, null);
		// After component A is deleted from the workspace, the next update must remove all of its
		// folders and files from disk.
		verifyFilesAndFoldersFromComponentA(fFetchDestination, false);

		// Delete Component A
		ScmTestUtils.deleteComponent(fWorkspaceA, fComponentA);

		// Update the file copy area with no components
		updateFileCopyArea(fTeamRepository, fWorkspaceA.getName(), fFetchDestination, null);

		// Verify that component A has been deleted
		verifyDeletionOfFilesAndFoldersFromComponentA(fFetchDestination);
	}

	/**
	 * Test updating an existing file copy area with load rules applied.
	 */
	public void testUpdateFileCopyAreaWithRules() throws TeamRepositoryException {

		acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceA.getResolvedWorkspace(), null, null);

		ISandbox sandbox = new Sandbox(new PathLocation(fFetchDestination));

		IFileItemHandle loadRuleFileItem = (IFileItemHandle) ScmTestUtils.getVersionableHandle(new String[] {"scm", "a", "loadrules.txt"}, fWorkspaceA, fComponentA);
		assertNotNull(loadRuleFileItem) ;
		ComponentLoadRules rule = new ComponentLoadRules(Collections.singletonMap(fComponentA, loadRuleFileItem));
		ComponentLoadRules ruleArg = new ComponentLoadRules(rule.getBuildPropertySetting());
		Collection<ILoadRule2> loadRules = ruleArg.getLoadRules(fTeamRepository, fWorkspaceA.getResolvedWorkspace(), null);

		Collection<ILoadRule2> loadRules2 = ruleArg.getLoadRules(fWorkspaceA, null);

		assertEquals(1, loadRules.size());
		assertEquals(1, loadRules2.size());
		ILoadRule2 rule1 = loadRules.iterator().next();
		ILoadRule2 rule2 = loadRules.iterator().next();

		// The single load rule resolves to exactly one load request against this sandbox.
		assertEquals(1, rule1.getLoadOp(sandbox,  null, null).getLoadRequests().size());
		assertEquals(1, rule2.getLoadOp(sandbox,  null, null).getLoadRequests().size());

		// Without per-component folders the rule's folder "b" lands straight under the
		// destination.
		SourceControlUtility.updateFileCopyArea(fWorkspaceA, fFetchDestination, false, Collections.EMPTY_LIST, true, loadRules, false, null);
		verifyLoadRulesFromComponentA(fFetchDestination);
	}

	/**
	 * Test updating an existing file copy area with load rules applied.
	 */
	public void testUpdateFileCopyAreaWithRulesAndFoldersFromComponents() throws TeamRepositoryException {

		File componentADirectory = new File(fFetchDestination, fComponentA.getName());

		acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceA.getResolvedWorkspace(), null, null);

		IFileItemHandle loadRuleFileItem = (IFileItemHandle) ScmTestUtils.getVersionableHandle(new String[] {"scm", "a", "loadrules.txt"}, fWorkspaceA, fComponentA);
		assertNotNull(loadRuleFileItem) ;
		ComponentLoadRules rule = new ComponentLoadRules(Collections.singletonMap(fComponentA, loadRuleFileItem));
		ComponentLoadRules ruleArg = new ComponentLoadRules(rule.getBuildPropertySetting());

		Collection<ILoadRule2> loadRules = ruleArg.getLoadRules(fTeamRepository, fWorkspaceA.getResolvedWorkspace(), null);
		Collection<ILoadRule2> loadRules2 = ruleArg.getLoadRules(fWorkspaceA, null);

		assertEquals(1, loadRules.size());
		assertEquals(1, loadRules2.size());
		ILoadRule2 rule1 = loadRules.iterator().next();
		ILoadRule2 rule2 = loadRules.iterator().next();

		ISandbox sandbox = new Sandbox(new PathLocation(fFetchDestination));
		assertEquals(1, rule1.getLoadOp(sandbox, null, null).getLoadRequests().size());
		assertEquals(1, rule2.getLoadOp(sandbox, null, null).getLoadRequests().size());

		// With per-component folders the rule's output lands inside the folder named after
		// component A.
		SourceControlUtility.updateFileCopyArea(fWorkspaceA, fFetchDestination, false, Collections.EMPTY_LIST, true, loadRules, true, null);

		assertTrue(componentADirectory.exists());
		verifyLoadRulesFromComponentA(componentADirectory.getAbsolutePath());
	}

	/**
	 * Test updating an existing file copy area with load rules applied.
	 */
	public void testUpdateFileCopyAreaMergeWithExistingWithRules() throws TeamRepositoryException, IOException {

		acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceA.getResolvedWorkspace(), null, null);

		Collection<ILoadRule2> loadRules = getRules();

		SourceControlUtility.updateFileCopyArea(fWorkspaceA, fFetchDestination, true, fWorkspaceA.getComponents(), false, loadRules, false, null);
		verifyLoadRulesFromComponentA(fFetchDestination);

		File root = new File(fFetchDestination);
		// The load rule put folder "b" at the destination root, so the new items are created under
		// root/b.
		File parent = new File(root, "b");

		// create some new files and folders in the workspace, but not in the file copy area
		ScmTestUtils.createFile(fWorkspaceA, fComponentA, root, parent, "additional-file.txt", "additional-file");
		ScmTestUtils.createFolder(fWorkspaceA, fComponentA, root, parent, "additional-folder");

		File expectedAdditionalFile = new File(parent, "additional-file.txt");
		assertFalse(expectedAdditionalFile.exists());

		File expectedAdditionalFolder = new File(parent, "additional-folder");
		assertFalse(expectedAdditionalFolder.exists());

		// Update the existing file copy area
		SourceControlUtility.updateFileCopyArea(fWorkspaceA, fFetchDestination, true, fWorkspaceA.getComponents(), true, loadRules, false, null);
		// The second update, with the existing area, must add the new file and folder under "b".
		verifyLoadRulesFromComponentA(fFetchDestination);
		assertTrue(expectedAdditionalFile.exists());
		assertTrue(expectedAdditionalFolder.exists());


	}

	/**
	 * Test updating an existing file copy area with load rules where files are deleted from the
	 * workspace.  The missing files should be deleted from the file copy area.
	 *
	 * @throws TeamRepositoryException
	 */
	public void testUpdateFileCopyAreaRemoveFilesAndFoldersWithRules() throws TeamRepositoryException, IOException {

		acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceA.getResolvedWorkspace(), null, null);

		Collection<ILoadRule2> loadRules = getRules();
		SourceControlUtility.updateFileCopyArea(fWorkspaceA, fFetchDestination, false, Collections.EMPTY_LIST, false, loadRules, false, null);
		verifyLoadRulesFromComponentA(fFetchDestination);

		// Create an unshared file that won't be removed
		new File(fFetchDestination).mkdirs();
		File nonSharedFile = new File(fFetchDestination, getTestName());
		nonSharedFile.createNewFile();

		// delete an existing file from the workspace
		File root = new File(fFetchDestination);
		File folderB = new File(root, "b");
		File fileB = new File(folderB, "B.java");
		ScmTestUtils.delete(fWorkspaceA, fComponentA, root, fileB);

		// The file deleted from the workspace must vanish from disk, while folder "b" and the
		// unshared file remain.
		SourceControlUtility.updateFileCopyArea(fWorkspaceA, fFetchDestination, false, Collections.EMPTY_LIST, true, loadRules, false, null);
		assertTrue(folderB.exists());
		assertFalse(fileB.exists());
		assertTrue(nonSharedFile.exists());
	}

	/**
	 * Test updating an existing file copy area with load rules so that unshared files
	 * and folders aren't deleted when missing.
	 */
	public void testUpdateFileCopyAreaDoesNotRemoveUnsharedFilesAndFoldersWithRules() throws TeamRepositoryException, IOException {

		// create an unshared file and folder.  They should not be deleted when the file copy area
		// is updated even though they are not part of the source control load.
		new File(fFetchDestination).mkdirs();
		File file = new File(fFetchDestination, getTestName());
		file.createNewFile();
		File folder = new File(fFetchDestination, createTestArtifactId("folder"));
		folder.mkdirs();

		acceptAllIncoming(getRepositoryManager(), fTeamRepository, fWorkspaceA.getResolvedWorkspace(), null, null);

		Collection<ILoadRule2> loadRules = getRules();
		// An unshared file and folder at the root survive a load-rule update too.
		SourceControlUtility.updateFileCopyArea(fWorkspaceA, fFetchDestination, false, Collections.EMPTY_LIST, false, loadRules, false, null);
		verifyLoadRulesFromComponentA(fFetchDestination);

		assertTrue(file.exists());
		assertTrue(folder.exists());
	}

	/**
	 * Test loading with a component requested to be included and a load rule for the same
	 * component.
	 *
	 * @throws TeamRepositoryException
	 */
	public void testUpdateFileCopyAreaWithLoadRuleAndComponentInclusion() throws TeamRepositoryException {

		IFileItemHandle loadRuleFileItem = (IFileItemHandle) ScmTestUtils.getVersionableHandle(new String[] {"scm", "a", "loadrules.txt"}, fWorkspaceE, fComponentA);
		assertNotNull(loadRuleFileItem) ;
		ComponentLoadRules rule = new ComponentLoadRules(Collections.singletonMap(fComponentA, loadRuleFileItem));
		Collection<ILoadRule2> loadRules = rule.getLoadRules(fTeamRepository, fWorkspaceE.getResolvedWorkspace(), null);
		assertEquals(1, loadRules.size());
		ILoadRule2 rule1 = loadRules.iterator().next();

		ISandbox sandbox = new Sandbox(new PathLocation(fFetchDestination));
		assertEquals(1, rule1.getLoadOp(sandbox,  null, null).getLoadRequests().size());

		// Include components C and B.  Load rule for Component A.
		Collection<IComponentHandle> loadComponents = new ArrayList(3);
		loadComponents.add(fComponentC);
		loadComponents.add(fComponentB);
		// The component list is turned into its build property form and parsed back, so the load
		// sees exactly what a build property would supply.
		String buildProperty = new LoadComponents(loadComponents).getBuildProperty();
		Collection<IComponentHandle> components =
			new LoadComponents(fTeamRepository, buildProperty).getComponentHandles();
		assertEquals(2, components.size());

		// Component A has a load rule but is missing from the inclusion list, so the load must be
		// refused with a TeamRepositoryException before anything is loaded.
		try {
			// Try adding load rules for a component that is not included
			SourceControlUtility.updateFileCopyArea(fWorkspaceE, fFetchDestination, true, components, false, loadRules, false, null);
			fail("load rule for a component not included in load");
		} catch (TeamRepositoryException e) {
		}

		// Include components A, C and B.  Load rule for Component A.
		loadComponents = new ArrayList(3);
		loadComponents.add(fComponentA);
		loadComponents.add(fComponentC);
		loadComponents.add(fComponentB);
		buildProperty = new LoadComponents(loadComponents).getBuildProperty();
		components =
			new LoadComponents(fTeamRepository, buildProperty).getComponentHandles();
		assertEquals(3, components.size());

		// Add the load rules for the specified components
		SourceControlUtility.updateFileCopyArea(fWorkspaceE, fFetchDestination, true, components, true, loadRules, false, null);
		// A loads through its rule into folder "b", B loads in full, and D was not included, so
		// none of D's files may appear.
		verifyLoadRulesFromComponentA(fFetchDestination);
		verifyFilesAndFoldersFromComponentB(fFetchDestination);
		verifyFilesAndFoldersFromComponentD(fFetchDestination, false);
	}

	/**
	 * Test loading with component excluded and a load rule for the same component.
	 * @throws TeamRepositoryException
	 */
	public void testUpdateFileCopyAreaWithLoadRuleAndComponentExclusion() throws TeamRepositoryException {
		IFileItemHandle loadRuleFileItem = (IFileItemHandle) ScmTestUtils.getVersionableHandle(new String[] {"scm", "a", "loadrules.txt"}, fWorkspaceE, fComponentA);
		assertNotNull(loadRuleFileItem) ;
		ComponentLoadRules rule = new ComponentLoadRules(Collections.singletonMap(fComponentA, loadRuleFileItem));
		Collection<ILoadRule2> loadRules = rule.getLoadRules(fTeamRepository, fWorkspaceE.getResolvedWorkspace(), null);
		assertEquals(1, loadRules.size());
		ILoadRule2 rule1 = loadRules.iterator().next();

		ISandbox sandbox = new Sandbox(new PathLocation(fFetchDestination));
		assertEquals(1, rule1.getLoadOp(sandbox,  null, null).getLoadRequests().size());

		// Exclude components A, C, D.  Load rule for Component A.
		Collection<IComponentHandle> loadComponents = new ArrayList(3);
		loadComponents.add(fComponentA);
		loadComponents.add(fComponentC);
		loadComponents.add(fComponentD);
		String buildProperty = new LoadComponents(loadComponents).getBuildProperty();
		Collection<IComponentHandle> components =
			new LoadComponents(fTeamRepository, buildProperty).getComponentHandles();
		assertEquals(3, components.size());

		// Component A is excluded yet still has a load rule, which must be refused with a
		// TeamRepositoryException.
		try {
			// Try adding load rules for an excluded component
			SourceControlUtility.updateFileCopyArea(fWorkspaceE, fFetchDestination, false, components, false, loadRules, false, null);
			fail("Can't have a load rule for an excluded component");
		} catch (TeamRepositoryException e) {
		}

		// Component A not excluded
		loadComponents = new ArrayList(2);
		loadComponents.add(fComponentC);
		loadComponents.add(fComponentD);
		buildProperty = new LoadComponents(loadComponents).getBuildProperty();
		components =
			new LoadComponents(fTeamRepository, buildProperty).getComponentHandles();
		assertEquals(2, components.size());

		// Add the load rules for the specified components
		SourceControlUtility.updateFileCopyArea(fWorkspaceE, fFetchDestination, false, components, true, loadRules, false, null);
		// A loads through its rule, B loads in full, and D is excluded, so none of its files
		// appear.
		verifyLoadRulesFromComponentA(fFetchDestination);
		verifyFilesAndFoldersFromComponentB(fFetchDestination);
		verifyFilesAndFoldersFromComponentD(fFetchDestination, false);
	}

	/**
	 * Test loading with component included.
	 *
	 * @throws TeamRepositoryException
	 */
	public void testUpdateFileCopyAreaWithComponentInclusion() throws TeamRepositoryException {

		// Build with only Components A and B.
		Collection<IComponentHandle> loadComponents = new ArrayList(3);
		loadComponents.add(fComponentA);
		loadComponents.add(fComponentB);
		String buildProperty = new LoadComponents(loadComponents).getBuildProperty();
		Collection<IComponentHandle> components =
			new LoadComponents(fTeamRepository, buildProperty).getComponentHandles();
		assertEquals(2, components.size());

		// Load the specified components
		SourceControlUtility.updateFileCopyArea(fWorkspaceE, fFetchDestination, true, components, true, Collections.EMPTY_LIST, false, null);
		// With A and B included, D stays out of the file copy area.
		verifyFilesAndFoldersFromComponentA(fFetchDestination, false);
		verifyFilesAndFoldersFromComponentB(fFetchDestination);
		verifyFilesAndFoldersFromComponentD(fFetchDestination, false);
	}

	/**
	 * Test loading with a single component excluded.
	 *
	 * @throws TeamRepositoryException
	 */
	public void testUpdateFileCopyAreaWithComponentExclusion() throws TeamRepositoryException {

		Collection<IComponentHandle> loadComponents =  Collections.singletonList(fComponentD);
		String buildProperty = new LoadComponents(loadComponents).getBuildProperty();
		Collection<IComponentHandle> components =
			new LoadComponents(fTeamRepository, buildProperty).getComponentHandles();
		assertEquals(1, components.size());

		// Load without the excluded component
		SourceControlUtility.updateFileCopyArea(fWorkspaceE, fFetchDestination, false, components, true, Collections.EMPTY_LIST, false, null);
		// Only D is excluded, so A and B load in full and D is absent.
		verifyFilesAndFoldersFromComponentA(fFetchDestination, false);
		verifyFilesAndFoldersFromComponentB(fFetchDestination);
		verifyFilesAndFoldersFromComponentD(fFetchDestination, false);
	}

	/**
	 * Test updating a file copy area where a component is excluded.  The files and
	 * folders of the excluded component should be deleted from the file copy area.
	 *
	 * @throws TeamRepositoryException
	 */
	public void testUpdateFileCopyAreaComponentExclusionDeletesShares() throws TeamRepositoryException, IOException {

		// Update the file copy area with component A
		updateFileCopyArea(fTeamRepository, fWorkspaceA.getName(), fFetchDestination, null);
		verifyFilesAndFoldersFromComponentA(fFetchDestination, false);

		// Exclude component A
		Collection<IComponentHandle> excludedComponents =  Collections.singletonList(fComponentA);
		// Component A is the only component of workspace A, so excluding it leaves nothing to
		// load, and the next update must remove its tree from disk.
		String buildProperty = new LoadComponents(excludedComponents).getBuildProperty();
		Collection<IComponentHandle> components =
			new LoadComponents(fTeamRepository, buildProperty).getComponentHandles();
		assertEquals(1, components.size());

		// Update the file copy area without component A
		SourceControlUtility.updateFileCopyArea(fWorkspaceA, fFetchDestination, false, components, true, Collections.EMPTY_LIST, false, null);

		// Verify that component A has been deleted
		verifyDeletionOfFilesAndFoldersFromComponentA(fFetchDestination);
	}

	/**
	 * Test getting all snapshots of a given name.
	 *
	 */
	public void testGetSnapshotsFromName() throws Exception {
		// Every snapshot is deleted first so that only the ones created below can match the search
		// name.
		deleteAllItemsOfType(IBaselineSet.ITEM_TYPE);

		String searchName = "will be found";
		String otherName = "will be ignored";
		// Each add is asserted true, so every new snapshot must have a UUID distinct from the ones
		// before it.
		Set<String> snapshotUuids = new HashSet();

		// Add snapshots from workspace A
		assertTrue(snapshotUuids.add(fWorkspaceA.createBaselineSet(null, searchName, null, false, null).getItemId().getUuidValue()));
		fWorkspaceA.createBaselineSet(null, otherName, null, false, null); // make one that is ignored
		assertTrue(snapshotUuids.add(fWorkspaceA.createBaselineSet(null, searchName, null, false, null).getItemId().getUuidValue()));

		// Add snapshots from workspace B
		assertTrue(snapshotUuids.add(fWorkspaceB.createBaselineSet(null, searchName, null, false, null).getItemId().getUuidValue()));
		fWorkspaceB.createBaselineSet(null, otherName, null, false, null); // make one that is ignored

		// Add a snapshot from workspace C
		assertTrue(snapshotUuids.add(fWorkspaceC.createBaselineSet(null, searchName, null, false, null).getItemId().getUuidValue()));

		// Make sure there are the correct number of snapshots
		assertEquals(4, snapshotUuids.size());

		// Call the method under test
		List<IBaselineSetHandle> actualSnapshots = SourceControlUtility.getSnapshotsFromName(getTeamRepository(), searchName, null);

		// ensure that all the matching snapshots were returned
		for (IBaselineSetHandle handle: actualSnapshots) {
			// A remove that returns true means each returned snapshot was one of those expected
			// and none was returned twice; the empty set afterward means none was missed. Four
			// snapshots match the name, and the two with the other name must not be returned.
			assertTrue(snapshotUuids.remove(handle.getItemId().getUuidValue()));
		}
		
		// Ensure that there are none left
		assertEquals(0, snapshotUuids.size());
	}

	/**
	 * Verifies that the files and folders from components A and B are in
	 * the file system under the specified base path.
	 *
	 * @param basePath base directory for the files and folders
	 */
	private void verifyFilesAndFolders(String basePath) {
		verifyFilesAndFoldersFromComponentA(basePath, false);
		verifyFilesAndFoldersFromComponentB(basePath);
	}

	/**
	 * Verifies that the files and folders from Component A are in
	 * the file system under the specified base path.
	 * Also make sure folders from loadrules destination are in the
	 * folder list.
	 *
	 * @param basePath base directory for the files and folders
	 * @param loadLimitedByLoadRule flag is set load rule limits component A
	 */
	private void verifyFilesAndFoldersFromComponentA(String basePath, boolean loadLimitedByLoadRule) {
		// Checks folders always; the flag decides whether the files directly under scm/a must
		// exist or must be absent.
		File expectedFile = new File(basePath + File.separator + "scm");
		assertTrue("Did not find expected folder: " + expectedFile.getAbsolutePath(), expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm" + File.separator + "a");

		assertTrue("Did not find expected folder: " + expectedFile.getAbsolutePath(), expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm" + File.separator + "a" + File.separator + "A.java");
		// With the loadrules2 rule only the folders and b/B.java load; the three files directly
		// under scm/a are expected absent.
		if (loadLimitedByLoadRule) {
			assertFalse("Unexpectedly found file: " + expectedFile.getAbsolutePath(), expectedFile.exists());
		} else {
			assertTrue("Did not find expected file: " + expectedFile.getAbsolutePath(), expectedFile.exists());
		}

		expectedFile = new File(basePath + File.separator + "scm" + File.separator + "a" + File.separator + "loadrules.txt");
		if (loadLimitedByLoadRule) {
			assertFalse("Unexpectedly found file: " + expectedFile.getAbsolutePath(), expectedFile.exists());
		} else {
			assertTrue("Did not find expected file: " + expectedFile.getAbsolutePath(), expectedFile.exists());
		}

		expectedFile = new File(basePath + File.separator + "scm" + File.separator + "a" + File.separator + "loadrules2.loadrule");
		if (loadLimitedByLoadRule) {
			assertFalse("Unexpectedly found file: " + expectedFile.getAbsolutePath(), expectedFile.exists());
		} else {
			assertTrue("Did not find expected file: " + expectedFile.getAbsolutePath(), expectedFile.exists());
		}

		// from loadrules destination
		expectedFile = new File(basePath + File.separator + "scm" + File.separator + "a" + File.separator + "b");
		assertTrue("Did not find expected folder: " + expectedFile.getAbsolutePath(), expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm" + File.separator + "a" + File.separator + "b" + File.separator + "B.java");
		assertTrue("Did not find expected folder: " + expectedFile.getAbsolutePath(), expectedFile.exists());
	}

	/**
	 * Verifies that the deletion of files and folders from Component A.
	 *
	 * @param basePath base directory for the files and folders
	 */
	private void verifyDeletionOfFilesAndFoldersFromComponentA(String basePath) {
		File deletedFile = new File(basePath + File.separator + "scm");
		assertFalse("The folder should not exist: " + deletedFile.getAbsolutePath(), deletedFile.exists());

		deletedFile = new File(basePath + File.separator + "scm" + File.separator + "a");
		assertFalse("The folder should not exist: " + deletedFile.getAbsolutePath(), deletedFile.exists());

		deletedFile = new File(basePath + File.separator + "scm" + File.separator + "a" + File.separator + "A.java");
		assertFalse("The file should not exist: " + deletedFile.getAbsolutePath(), deletedFile.exists());

		deletedFile = new File(basePath + File.separator + "scm" + File.separator + "a" + File.separator + "b");
		assertFalse("The folder should not exist: " + deletedFile.getAbsolutePath(), deletedFile.exists());

		deletedFile = new File(basePath + File.separator + "scm" + File.separator + "a" + File.separator + "b" + File.separator + "B.java");
		assertFalse("The folder should not exist: " + deletedFile.getAbsolutePath(), deletedFile.exists());
	}

	/**
	 * Verifies that the folder loaded by the component A load rule and its file exist.
	 *
	 * @param basePath base directory for the files and folders
	 */
	private void verifyLoadRulesFromComponentA(String basePath) {
		// loadrules.txt puts folder "b" straight under the base path, not under scm/a.
		File expectedFile = new File(basePath + File.separator + "b");
		assertTrue("Did not find expected folder: " + expectedFile.getAbsolutePath(), expectedFile.exists());
		expectedFile = new File(basePath + File.separator + "b" + File.separator + "B.java");
		assertTrue("Did not find expected folder: " + expectedFile.getAbsolutePath(), expectedFile.exists());
	}

	/**
	 * Verifies that the files and folders from Component B are in
	 * the file system under the specified base path.
	 *
	 * @param basePath base directory for the files and folders
	 */
	private void verifyFilesAndFoldersFromComponentB(String basePath) {
		File expectedFile = new File(basePath + File.separator + "scm2");
		assertTrue("Did not find expected folder: " + expectedFile.getAbsolutePath(), expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm2" + File.separator + "d");
		assertTrue("Did not find expected folder: " + expectedFile.getAbsolutePath(), expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm2" + File.separator + "d" + File.separator + "F.java");
		assertTrue("Did not find expected file: " + expectedFile.getAbsolutePath(), expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm2" + File.separator + "d" + File.separator + "e");
		assertTrue("Did not find expected folder: " + expectedFile.getAbsolutePath(), expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm2" + File.separator + "d" + File.separator + "e" + File.separator + "G.java");
		assertTrue("Did not find expected folder: " + expectedFile.getAbsolutePath(), expectedFile.exists());
	}

	/**
	 * Verifies whether the files and folders from Component D exist in
	 * the file system under the specified base path.
	 *
	 * @param basePath base directory for the files and folders
	 * @param exists whether the files and folders are expected to exist
	 */
	private void verifyFilesAndFoldersFromComponentD(String basePath, boolean exists) {
		// Component D's tree comes from the scm7 test data. Every path must match the exists flag,
		// so the whole tree is present or absent together; "a long name" checks a path containing
		// spaces.
		File expectedFile = new File(basePath + File.separator + "scm7");
		assertEquals("expected folder: " + expectedFile.getAbsolutePath(), exists, expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm7" + File.separator + "a long name");
		assertEquals("expected folder: " + expectedFile.getAbsolutePath(), exists, expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm7" + File.separator + "a long name"+File.separator+"J.java");
		assertEquals("expected folder: " + expectedFile.getAbsolutePath(), exists, expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm7" + File.separator + "a long name"+File.separator+"k");
		assertEquals("expected folder: " + expectedFile.getAbsolutePath(), exists, expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm7" + File.separator + "a long name"+File.separator+"k"+File.separator+"K.java");
		assertEquals("expected folder: " + expectedFile.getAbsolutePath(), exists, expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm7" + File.separator + "x");
		assertEquals("expected folder: " + expectedFile.getAbsolutePath(), exists, expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm7" + File.separator + "x"+File.separator+"P.java");
		assertEquals("expected folder: " + expectedFile.getAbsolutePath(), exists, expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm7" + File.separator + "x"+File.separator+"q");
		assertEquals("expected folder: " + expectedFile.getAbsolutePath(), exists, expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm7" + File.separator + "x"+File.separator+"q"+File.separator+"Q.java");
		assertEquals("expected folder: " + expectedFile.getAbsolutePath(), exists, expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm7" + File.separator + "y");
		assertEquals("expected folder: " + expectedFile.getAbsolutePath(), exists, expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm7" + File.separator + "y"+File.separator+"A.java");
		assertEquals("expected folder: " + expectedFile.getAbsolutePath(), exists, expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm7" + File.separator + "y"+File.separator+"b");
		assertEquals("expected folder: " + expectedFile.getAbsolutePath(), exists, expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm7" + File.separator + "y"+File.separator+"b"+File.separator+"B.java");
		assertEquals("expected folder: " + expectedFile.getAbsolutePath(), exists, expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm7" + File.separator + "z");
		assertEquals("expected folder: " + expectedFile.getAbsolutePath(), exists, expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm7" + File.separator + "z"+File.separator+"P.java");
		assertEquals("expected folder: " + expectedFile.getAbsolutePath(), exists, expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm7" + File.separator + "z"+File.separator+"q");
		assertEquals("expected folder: " + expectedFile.getAbsolutePath(), exists, expectedFile.exists());

		expectedFile = new File(basePath + File.separator + "scm7" + File.separator + "z"+File.separator+"q"+File.separator+"Q.java");
		assertEquals("expected folder: " + expectedFile.getAbsolutePath(), exists, expectedFile.exists());

	}

	/**
	 * Verifies that the provided workspace contains the specified
	 * file system object file
	 * @param workspaceConnection workspace to verify
	 * @param componentHandle component containing the file or folder
	 * @param root root folder of the workspace
	 * @param filePath file path to the file or folder
	 *
	 * @return true if the workspace contains the file or folder
	 *
	 * @throws TeamRepositoryException
	 */
	private boolean configurationContains(IWorkspaceConnection workspaceConnection, IComponentHandle componentHandle, IFolderHandle root, String[] filePath) throws TeamRepositoryException {
		IConfiguration configuration = workspaceConnection.configuration(componentHandle);
		// A null result is treated as the path not being in the configuration.
		IVersionableHandle element = configuration.resolvePath(root, filePath, null);
		if (element != null) {
			return true;
		}

		return false;
	}

	/**
	 * Verifies whether the files and folders of Component A exist in a workspace
	 *
	 * @param workspaceConnection workspace to verify
	 *
	 * @throws TeamRepositoryException
	 */
	private void verifyComponentAFiles(IWorkspaceConnection workspaceConnection, boolean shouldExist) throws TeamRepositoryException {
		IConfiguration configA = workspaceConnection.configuration(fComponentA);
		// Paths are resolved from component A's root folder, so each begins at "scm".
		IFolderHandle root = (IFolderHandle) configA.rootFolderHandle(null);

		assertEquals(shouldExist, configurationContains(workspaceConnection, fComponentA, root, new String [] {"scm"}));
		assertEquals(shouldExist, configurationContains(workspaceConnection, fComponentA, root, new String [] {"scm", "a"}));
		assertEquals(shouldExist, configurationContains(workspaceConnection, fComponentA, root, new String [] {"scm", "a", "b"}));
		assertEquals(shouldExist, configurationContains(workspaceConnection, fComponentA, root, new String [] {"scm", "a", "A.java"}));
		assertEquals(shouldExist, configurationContains(workspaceConnection, fComponentA, root, new String [] {"scm", "a", "b", "B.java"}));
	}

	/**
	 * Verifies whether the files and folders of Component B exist in a workspace
	 *
	 * @param workspaceConnection workspace to verify
	 *
	 * @throws TeamRepositoryException
	 */
	private void verifyComponentBFiles(IWorkspaceConnection workspaceConnection, boolean shouldExist) throws TeamRepositoryException {
		IConfiguration configB = workspaceConnection.configuration(fComponentB);
		// Paths are resolved from component B's root folder, so each begins at "scm2".
		IFolderHandle root = (IFolderHandle) configB.rootFolderHandle(null);

		assertEquals(shouldExist, configurationContains(workspaceConnection, fComponentB, root, new String [] {"scm2"}));
		assertEquals(shouldExist, configurationContains(workspaceConnection, fComponentB, root, new String [] {"scm2", "d"}));
		assertEquals(shouldExist, configurationContains(workspaceConnection, fComponentB, root, new String [] {"scm2", "d", "e"}));
		assertEquals(shouldExist, configurationContains(workspaceConnection, fComponentB, root, new String [] {"scm2", "d", "F.java"}));
		assertEquals(shouldExist, configurationContains(workspaceConnection, fComponentB, root, new String [] {"scm2", "d", "e", "G.java"}));
	}


	/*
	 * Get the load rule associated with component A in workspace A
	 */
	private Collection<ILoadRule2> getRules() throws TeamRepositoryException{

		// Unlike the other load-rule tests, the rules are resolved through the workspace
		// connection here; exactly one rule is expected.
		IFileItemHandle loadRuleFileItem = (IFileItemHandle) ScmTestUtils.getVersionableHandle(new String[] {"scm", "a", "loadrules.txt"}, fWorkspaceA, fComponentA);
		assertNotNull(loadRuleFileItem) ;
		ComponentLoadRules rule = new ComponentLoadRules(Collections.singletonMap(fComponentA, loadRuleFileItem));
		Collection<ILoadRule2> loadRules = rule.getLoadRules(fWorkspaceA, null);
		assertEquals(1, loadRules.size());

		return loadRules;
	}

	public void testBuildWorkspaceDescriptor() throws TeamRepositoryException {
		// The descriptor gets the workspace's UUID and no name, and getConnection must resolve it
		// to workspace A.
		BuildWorkspaceDescriptor desc = new BuildWorkspaceDescriptor(fTeamRepository, fWorkspaceA.getResolvedWorkspace().getItemId().getUuidValue(), null);
		IWorkspaceConnection connection = desc.getConnection(getRepositoryManager(), false, null);
		assertNotNull(connection);
		assertTrue(connection.getResolvedWorkspace().sameItemId(fWorkspaceA.getResolvedWorkspace()));
	}
}
