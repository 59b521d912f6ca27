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
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.dto.IReadScope;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Sets the owner of a workspace specified by its UUID.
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
 * <p align="left">&nbsp;owner</p>
 * </td>
 * <td>
 * <p align="left">The user ID of the new owner of the workspace.</p>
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
 * <p align="left" scope="row">&nbsp;public</p>
 * </td>
 * <td>
 * <p align="left">Whether the workspace is visible to all contributors.</p>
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
 * Make 'user1' the owner of the workspace.
 * <pre>
 * &lt;sctutilities.setworkspaceowner
 *    workspaceUUID=&quot;_yezOACORsXvfOdWTY79xtUw&quot;
 *    owner=&quot;user1&quot;
 * /&gt;
 * </pre>
 * 
 * Make 'user1' the owner of the workspace. Store the success or failure
 * indication in a property.
 * <pre>
 * &lt;sctutilities.setworkspaceowner
 *    workspaceUUID=&quot;_yezOACORsXvfOdWTY79xtUw&quot;
 *    owner=&quot;user1&quot;
 *    property=&quot;results&quot;
 * /&gt;
 * </pre>
 * 
 * Make 'user1' the owner of the workspace. Be public to all contributors.
 * <pre>
 * &lt;sctutilities.setworkspaceowner
 *    owner=&quot;user1&quot;
 *    public=&quot;true&quot;
 *    workspaceUUID=&quot;_yezOACORsXvfOdWTY79xtUw&quot;
 * /&gt;
 * </pre>
 * 
 * Make 'user1' the owner of the workspace. Do not let anyone else view the
 * workspace.
 * <pre>
 * &lt;sctutilities.setworkspaceowner
 *    owner=&quot;user1&quot;
 *    public=&quot;false&quot;
 *    workspaceUUID=&quot;_yezOACORsXvfOdWTY79xtUw&quot;
 * /&gt;
 * </pre>
 * 
 * @ant.task category="BuildUtils"
 * 
 */
public class SetWorkspaceOwnerTask extends AbstractExtensionsTeamTask
		implements IDebugAnt {

	// Reference variables
	private ITeamRepository repo;
	/**
	 * Receives the new owner, and the visibility when one is given.
	 */
	private IWorkspaceConnection wsConnection;

	// Variables
	private NullProgressMonitor monitor;
	/**
	 * Named with an underscore because public is a Java keyword. null means the attribute was left
	 * out, and the current visibility is kept.
	 */
	private Boolean _public;
	/**
	 * Set to false only when changing the owner throws.
	 */
	private Boolean result = true;

	// Attributes
	private String owner;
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
		if (!Verification.isNonBlank(this.owner)) {
			throw new TeamRepositoryException(Common.COMMON_REQUIRED_OWNER);
		}
		
		// Verify string length input is not blank
		if (!Verification.isNonBlank(this.workspaceUUID)) {
			// Both required inputs are checked before the repository is contacted.
			throw new TeamRepositoryException(
					Common.COMMON_REQUIRED_WORKSPACEUUID);
		}
		
		// Get the Team Repository
		this.repo = getTeamRepository();

		// Determine the source workspace connection
		this.wsConnection = SCMWorkspace.getWorkspaceConnectionByUUID(
				this.repo, this.workspaceUUID, this.monitor, dbg);

		// Look up the contributor handle of the new owner
		IContributorHandle contributorHandle = (IContributorHandle) this.repo
				.contributorManager().fetchContributorByUserId(this.owner,
						this.monitor).getItemHandle();

		// Sets the owner on the workspace connection
		try {

			// Keep the current visibility
			if (this._public == null) {
				// Only the owner change is inside the try. An unknown user ID makes the
				// contributor lookup above abort the task instead of recording false.
				this.wsConnection.setOwner(contributorHandle, this.monitor);
			}

			// Be public to all contributors
			else if (this._public) {
				// Ant converts "true", "yes" and "on" to true for the public attribute.
				this.wsConnection.setOwnerAndVisibility(contributorHandle,
						IReadScope.FACTORY.createPublicScope(), this.monitor);
			}

			// Do not let anyone else view the workspace
			else {
				// A private scope leaves the workspace visible to its owner only.
				this.wsConnection.setOwnerAndVisibility(contributorHandle,
						IReadScope.FACTORY.createPrivateScope(), this.monitor);
			}
		} catch (Exception e) {

			// Log the exception
			log(e.toString());

			// Acknowledge failure
			this.result = false;
		}

		// Update the property if set
		if (this.property != null) {
			// Without a property, a failed owner change shows only in the log. setNewProperty
			// leaves an existing property unchanged.
			getProject()
					.setNewProperty(this.property, this.result.toString());
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { this.cls });
		}
	}

	protected final String getOwner() {
		return this.owner;
	}

	/**
	 * The new owner of the workspace.
	 * 
	 * @param owner
	 */
	public void setOwner(String owner) {
		this.owner = owner;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { this.cls,
					new MethodName() {}.getName(), this.owner });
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

	protected final Boolean getPublic() {
		return this._public;
	}

	/**
	 * Set the workspace visibility to all other contributors.
	 * 
	 * @param _public
	 */
	public void setPublic(Boolean _public) {
		this._public = _public;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { this.cls,
					new MethodName() {}.getName(),
					Boolean.toString(this._public.booleanValue()) });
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
