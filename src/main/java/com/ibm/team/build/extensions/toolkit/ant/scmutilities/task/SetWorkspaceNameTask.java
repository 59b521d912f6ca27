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

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Sets the name of a workspace specified by its UUID.
 * 
 * <p>
 * <b>Required Attributes:</b><br />
 * <table border="1">
 * <thead>
 * <tr>
 * <th scope="col">
 * <p align="left">Attribute</p>
 * </th>
 * <th scope="col">
 * <p align="left">Description</p>
 * </th>
 * </tr>
 * </thead> <tbody>
 * <tr>
 * <td scope="row">
 * <p align="left">&nbsp;name</p>
 * </td>
 * <td>
 * <p align="left">The new name of the workspace.</p>
 * </td>
 * </tr>
 * </tbody>
 * </table>
 * </p>
 * 
 * <p>
 * <b>Optional Attributes:</b><br />
 * <table border="1">
 * <thead>
 * <tr>
 * <th scope="col">
 * <p align="left">Attribute</p>
 * </th>
 * <th scope="col">
 * <p align="left">Description</p>
 * </th>
 * </tr>
 * </thead> <tbody>
 * <tr>
 * <td scope="row">
 * <p align="left">&nbsp;property</p>
 * </td>
 * <td>
 * <p align="left">A property to hold the success or failure indication.</p>
 * </td>
 * </tr>
 * <tr>
 * <td align="left" scope="row">
 * <p align="left" scope="row">&nbsp;workspaceUUID</p>
 * </td>
 * <td>
 * <p align="left">The UUID of the eclipse workspace.</p>
 * </td>
 * </tr>
 * </tbody>
 * </table>
 * 
 * <p>
 * <b>Examples:</b><br>
 * Rename the workspace to 'build-same-stream'.
 * <pre>
 * &lt;sctutilities.setworkspacename
 *    name=&quot;build-same-stream&quot;
 * /&gt;
 * </pre>
 * 
 * Rename the workspace to 'build-same-stream'.
 * <pre>
 * &lt;sctutilities.setworkspacename
 *    name=&quot;build-same-stream&quot;
 *    property=&quot;results&quot;
 *    workspaceUUID=&quot;_yezOACORsXvfOdWTY79xtUw&quot;
 * /&gt;
 * </pre>
 * 
 * @ant.task category="BuildUtils"
 * 
 */
public class SetWorkspaceNameTask extends AbstractExtensionsTeamTask
		implements IDebugAnt {

	// Reference variables
	private ITeamRepository repo;
	private IWorkspaceConnection wsConnection;

	// Variables
	private NullProgressMonitor monitor;
	/**
	 * Set to false only when the rename throws.
	 */
	private Boolean result = true;

	// Attributes
	private String name;
	private String property;
	private String workspaceUUID;

	@Override
	protected void doProcess() throws TeamRepositoryException {
		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { this.cls });
		}

		// Grab the current workspace if necessary
		if (this.workspaceUUID == null) {
			// An explicit attribute wins over the workspace associated with the build.
			this.workspaceUUID = getProject().getProperty(
					SCMProperties.SCM_WORKSPACE_UUID);
		}

		// Verify string length input is not blank
		if (!Verification.isNonBlank(this.name)) {
			// Inputs are checked before any repository connection is made.
			throw new TeamRepositoryException(Common.COMMON_REQUIRED_NAME);
		}
		
		// Verify string length input is not blank
		if (!Verification.isNonBlank(this.workspaceUUID)) {
			throw new TeamRepositoryException(
					Common.COMMON_REQUIRED_WORKSPACEUUID);
		}
		
		// Get the Team Repository
		this.repo = getTeamRepository();

		// Determine the source workspace connection
		this.wsConnection = SCMWorkspace.getWorkspaceConnectionByUUID(
				this.repo, this.workspaceUUID, this.monitor, dbg);

		// Set the name
		try {
			// Any exception from the rename is logged and recorded in result, so it does not fail
			// the build. Errors while looking up the workspace above are not caught and still
			// abort the task.
			this.wsConnection.setName(this.name, this.monitor);
		} catch (Exception e) {

			// Log the exception
			log(e.toString());

			// Acknowledge failure
			this.result = false;
		}

		// Update the property if set
		if (this.property != null) {
			// Without a property, a failed rename shows only in the log. setNewProperty leaves an
			// existing property unchanged.
			getProject()
					.setNewProperty(this.property, this.result.toString());
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { this.cls });
		}
	}

	protected final String getname() {
		return this.name;
	}

	/**
	 * The new name of the workspace.
	 * 
	 * @param name
	 */
	public void setname(String name) {
		// Ant matches attribute names without regard to case, so the name attribute reaches this
		// lower-case setter.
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
	 * A property to hold the success or failure indication.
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
	 * <p>
	 * If you specify this attribute it will be used in preference to the
	 * current workspace associated with the build.
	 * </p>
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
}
