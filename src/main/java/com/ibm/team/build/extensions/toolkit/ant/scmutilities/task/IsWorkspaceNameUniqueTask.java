package com.ibm.team.build.extensions.toolkit.ant.scmutilities.task;

import com.ibm.team.build.extensions.client.util.SCMProperties;
import com.ibm.team.build.extensions.client.util.SCMWorkspace;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.build.extensions.toolkit.ant.IDebugAnt;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Ant task that sets a property to "true" or "false" depending on how many workspaces carry the
 * given exact name.
 */
public class IsWorkspaceNameUniqueTask extends AbstractExtensionsTeamTask
		implements IDebugAnt {

	// Reference variables
	private ITeamRepository repo;
	private IWorkspaceConnection wsConnection;
	private IWorkspaceManager wsManager;

	// Variables
	private NullProgressMonitor monitor;
	/**
	 * When true, finding no workspace also counts as unique; when false, exactly one match is
	 * required.
	 */
	private boolean zeroOrOne;
	/**
	 * Starts true and is only ever cleared, so the result is "true" unless the count check below
	 * fails.
	 */
	private Boolean result = true;

	// Attributes
	private String name;
	private String property;
	private String workspaceUUID;

	/**
	 * Reads the name from the attribute or from the build workspace, counts the workspaces with
	 * that exact name, and writes the answer to the property.
	 */
	@Override
	protected void doProcess() throws TeamRepositoryException {
		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { this.cls });
		}

		// Get the Team Repository
		this.repo = getTeamRepository();

		// Get the Workspace Manager
		this.wsManager = SCMPlatform.getWorkspaceManager(this.repo);

		// Grab the current workspace if necessary
		if (this.workspaceUUID == null) {
			this.workspaceUUID = getProject().getProperty(
					SCMProperties.SCM_WORKSPACE_UUID);
		}

		// Resolve the current workspace
		if (this.name == null && this.workspaceUUID != null) {
			// An explicit name attribute wins; the workspace is looked up only to supply a name
			// when none was given.
			this.wsConnection = SCMWorkspace.getWorkspaceConnectionByUUID(
					this.repo, this.workspaceUUID, this.monitor, dbg);
			this.name = this.wsConnection.getName();
		}

		// Verify string length input is not blank
		if (!Verification.isNonBlank(this.name)) {
			// Also reached when neither a name nor a workspace UUID is available.
			throw new TeamRepositoryException(Common.COMMON_REQUIRED_NAME);
		}

		// Verify string length input is not blank
		if (!Verification.isNonBlank(this.property)) {
			// The property is required here, because it is the only output this task produces.
			throw new TeamRepositoryException(
					Common.COMMON_REQUIRED_PROPERTYNAME);
		}

		// Create a local search criteria (kind 2: workspaces)
		IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY
				.newInstance().setKind(2);

		// Set search criteria
		criteria.setExactName(this.name);

		// Find the matching workspaces
		List<IWorkspaceHandle> workspaceHandles = this.wsManager
				.findWorkspaces(criteria, java.lang.Integer.MAX_VALUE,
						this.monitor);

		// Evaluate the number of matching workspaces
		if (this.zeroOrOne) {
			// With zeroOrOne: 0 matches gives true, 1 gives true, 2 gives false.
			if (workspaceHandles.size() > 1) {
				this.result = false;
			}
		} else {
			// Without zeroOrOne: 0 matches gives false, 1 gives true, 3 gives false.
			if (workspaceHandles.size() == 0 || workspaceHandles.size() > 1) {
				this.result = false;
			}
		}

		// Set the result to the provided property
		getProject().setNewProperty(this.property, this.result.toString());

		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { this.cls });
		}
	}

	protected final String getName() {
		return this.name;
	}

	/**
	 * Set the required value of the workspace name attribute.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { this.cls,
					new MethodName() {}.getName(), this.name });
		}
	}

	protected final String getProperty() {
		return this.property;
	}

	/**
	 * Set the required name of the property to be set.
	 * 
	 * @param property
	 */
	public void setProperty(String property) {
		this.property = property;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { this.cls,
					new MethodName() {}.getName(), this.property });
		}
	}

	protected final String getWorkspaceUUID() {
		return this.workspaceUUID;
	}

	/**
	 * The UUID of the eclipse workspace. (optional)
	 * 
	 * @param workspaceUUID
	 *            the workspaceUUID to set
	 */
	public final void setWorkspaceUUID(String workspaceUUID) {
		this.workspaceUUID = workspaceUUID;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { this.cls,
					new MethodName() {}.getName(), this.workspaceUUID });
		}
	}

	protected final boolean getzeroOrOne() {
		return this.zeroOrOne;
	}

	/**
	 * This attribute indicates the preference for the returned result.
	 * 
	 * @param zeroOrOne
	 */
	public void setzeroOrOne(boolean zeroOrOne) {
		// This is a primitive boolean, so leaving the attribute out means false, and exactly one
		// match is required.
		this.zeroOrOne = zeroOrOne;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { this.cls,
					new MethodName() {}.getName(),
					Boolean.toString(this.zeroOrOne) });
		}
	}
}
