/*
 * Tests the incoming-changes check through the service interface. setUp builds a stream with one
 * component and a workspace created from it. It then adds a change set to the stream and saves a
 * build definition whose workspace property points at that workspace. The tests expect changes
 * through both the workspace handle and the definition handle. They expect ItemNotFoundException
 * for handles to items that do not exist and IllegalArgumentException for null or wrongly typed
 * handles. tearDown deletes the workspaces and the definition.
 */
package com.ibm.team.build.internal.service.tests;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.common.ITeamBuildScmService;
import com.ibm.team.build.internal.common.model.dto.IIncomingChangesResponse;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;

import java.util.ArrayList;
import java.util.List;

/**
 * Test class for the {@link TeamBuildScmService}. The purpose of the test class
 * is to verify the behaviour of the service. The following java classes will be
 * tested within this test class:
 * <ul>
 * <li>ITeamBuildScmService</li>
 * </ul>
 */
public class TeamBuildScmServiceTests extends AbstractBuildRemoteServiceTestCase {

	private ITeamBuildScmService fService;
	private IBuildDefinition fDefinition;
	/**
	 * Every workspace the setup creates is added here so tearDown can delete it.
	 */
	private List<IWorkspaceHandle> fAllWorkspaces;
	private IWorkspaceHandle fWorkspace;

	public TeamBuildScmServiceTests( String name) {
		super(name);
	}
	@Override
	protected void setUp() throws Exception {
		// Runs before super.setUp so build definitions left by earlier runs are removed first.
		deleteAllItemsOfRelevantType();

		super.setUp();
		fService = getService(ITeamBuildScmService.class);
		fAllWorkspaces = new ArrayList<IWorkspaceHandle>();

		// create the build definition
		fDefinition = createBuildDefinition(getTestName());
		// Saved before the workspaces are made, because the setup helper reads the definition's
		// modifier as the owner.
		fDefinition = save(fDefinition);

		// setup the workspaces: stream[component], workspace
		fWorkspace = setupWorkspaceWithChangeInFlowTarget(getTestName(), getTestName());

		// add the property with the workspace to the build definition
		fDefinition = (IBuildDefinition)fDefinition.getWorkingCopy();
		IBuildProperty property = BuildItemFactory.createBuildProperty();
		property.setName("team.scm.workspaceUUID");
		// Stored as the UUID string form, which the service parses back into a workspace handle.
		property.setValue(fWorkspace.getItemId().getUuidValue());
		fDefinition.getProperties().add(property);
		fDefinition = save(fDefinition);
	}

	@Override
	protected void tearDown() throws Exception {
		deleteAllWorkspaces(fAllWorkspaces);
		deleteItem(fDefinition);	
		fService = null;
		fAllWorkspaces = null;
		fDefinition = null;
		super.tearDown();
	}

	/**
	 * Test retrieving incoming changes
	 * 
	 * @throws TeamRepositoryException
	 */
	public void testIncomingChanges() throws Exception {
		IIncomingChangesResponse result = fService.incomingChanges(fWorkspace, null);
		assertTrue(result.changes());
		assertFalse(result.remoteFlowTargetSkipped());
		// The definition path resolves the same workspace via its property, so the result must
		// match the direct call.
		result = fService.incomingChanges(fDefinition, null);
		assertTrue(result.changes());
		assertFalse(result.remoteFlowTargetSkipped());
		// A freshly generated id names no stored item, so the fetch must fail.
		IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.generate(), null);
		try {
			result = fService.incomingChanges(buildDefinitionHandle, null);
			fail("Build definition does not exist");
		} catch (ItemNotFoundException e) {
			// expected
		}
		IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.generate(), null);
		try {
			result = fService.incomingChanges(workspaceHandle, null);
			fail("Workspace edoes not exist");
		} catch (ItemNotFoundException e) {
			// expected
		}
	}

	/**
	 * Test parameter
	 * 
	 * @throws TeamRepositoryException
	 */
	public void testIncomingChangesAPI() throws Exception {
		try {
			fService.incomingChanges(null, null);
			fail("Null for workspace/definition is not allowed");
		} catch (IllegalArgumentException e) {
			// expected
		}
		try {
			// An engine handle passes the null check but fails the type check, which only accepts
			// definition or workspace handles.
			IBuildEngineHandle engineHandle = (IBuildEngineHandle) IBuildEngine.ITEM_TYPE.createItemHandle(UUID.generate(), null);
			fService.incomingChanges(engineHandle, null);
			fail("Must supply a workspace or build definition handle");
		} catch (IllegalArgumentException e) {
			// expected
		}
	}

	/**
	 * Deletes all build definitions.
	 * 
	 * @throws Exception
	 */
	private void deleteAllItemsOfRelevantType() throws Exception {
		deleteAllItemsOfType(IBuildDefinition.ITEM_TYPE);
	}

	private IWorkspaceHandle setupWorkspaceWithChangeInFlowTarget(String workspaceName, String componentName) throws TeamRepositoryException {
		// Guards use outside setUp, where the list is already created.
		if (fAllWorkspaces == null) {
			fAllWorkspaces = new ArrayList<IWorkspaceHandle>(2);
		}
		// create stream and add the component to it
		IScmService scm = getService(IScmService.class);
		IComponent component = scm.createComponent(componentName, fDefinition.getModifiedBy(), null, null);
		IWorkspaceHandle stream_ws = scm.createWorkspace(fDefinition.getModifiedBy(), workspaceName + "_stream", "Rest test stream", null, null, null, null, null, null).getWorkspace(); //$NON-NLS-1$ //$NON-NLS-2$
		// remember it so it can be deleted later
		fAllWorkspaces.add(stream_ws);
		// The component is added to the stream only; the workspace gets its components from the
		// stream it is created from.
		scm.updateComponents(stream_ws, null, IComponentOpDescriptor.FACTORY.array(IComponentOpDescriptor.FACTORY.addComponent(component, false)), false, null, null, null);
		IWorkspaceHandle ws = scm.createWorkspace(fDefinition.getModifiedBy(), workspaceName, "Rest test", stream_ws, null, stream_ws, null, null, null).getWorkspace(); //$NON-NLS-1$
		// remember it so it can be deleted later
		fAllWorkspaces.add(ws);
		// Made after the workspace exists, so the stream holds a change set the workspace lacks;
		// that is the difference testIncomingChanges expects.
		scm.createChangeSet(stream_ws, component, "change set for a delta", true, null, null, null);
		
		return ws;
	}

	private void deleteAllWorkspaces(List<IWorkspaceHandle> allWorkspaces) {
		if (allWorkspaces != null) {
			IScmService scm = (IScmService) getTestHostService().getServiceToTest(IScmService.class);
			for (IWorkspaceHandle workspace : allWorkspaces) {
				try {
					// Errors are printed rather than thrown, so one failed delete does not stop
					// the rest or the rest of tearDown.
					scm.deleteWorkspace(workspace, new ISynchronizationTimes[0], null);
				} catch (TeamRepositoryException exception) {
					exception.printStackTrace();
				}
			}
		}
	}
}
