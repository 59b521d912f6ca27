package com.ibm.team.build.extensions.toolkit.ant.scmutilities.task;

import com.ibm.team.build.extensions.client.util.SCMWorkspace;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IReadScope;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * <b>Task:</b> Create SCM Workspace<br/>
 * <br/>
 * Creates a new SCM Workspace in Rational Team Concert, setting the new
 * workspaces name, description, owner etc.<br/>
 * <br/>
 * Example:<br/>
 * <br/>
 * 
 * <pre>
 * {@code
 * <target name="create_workspace">
 *   <trext:createworkspace name="New Workspace"
 *      description="Created from New Workspace"
 *      owner="joe"
 *      duplicates="false"
 *      property="SomeProperty"
 *       />
 * </target>
 * }
 * </pre>
 * 
 * Repository Connection Parameters:
 * <ul>
 * <li>repositoryaddress</li>
 * <li>userid</li>
 * <li>passwordfile</li>
 * </ul>
 */
public class CreateWorkspaceTask extends AbstractExtensionsTeamTask {

	/**
	 * Creates a workspace with the given name, or reuses one of that name unless duplicates is
	 * set, then stores its UUID in an optional Ant property. Name and description must be
	 * non-blank. Without an owner, the logged-in contributor becomes the owner.
	 */
	@Override
	protected void doProcess() throws TeamRepositoryException {
	
		if (dbg.isFlow()) Debug.enter(dbg, simpleName);
	
		if (!Verification.isNonBlank(name))
			throw new TeamRepositoryException(Common.COMMON_REQUIRED_NAME);
	
		if (!Verification.isNonBlank(description))
			throw new TeamRepositoryException(Common.COMMON_REQUIRED_DESCRIPTION);
	
		ITeamRepository repo = getTeamRepository();
	
		IContributorHandle owner_handle = null;
		NullProgressMonitor monitor = null;
	
		if (Verification.isNonBlank(owner))
			owner_handle = (IContributorHandle)repo.contributorManager()
				.fetchContributorByUserId(owner, monitor).getItemHandle();
		else
			owner_handle = repo.loggedInContributor();
	
		// A null owner handle ends the task before any workspace lookup or creation.
		if (owner_handle == null)
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_CONTRIBUTOR, owner));
	
		// Find Workspace ----------------------------------------------------
		IWorkspaceHandle ws_handle = SCMWorkspace.findWorkspaceHandleByName (
			repo, name, monitor, dbg
		);

		try {
			// With duplicates false, an existing workspace of this name is reused as is, and its
			// owner and visibility are not touched. With duplicates true, a new one is created
			// even if the name exists.
			if (ws_handle == null || duplicates) {
				IWorkspaceConnection ws_connection = SCMWorkspace.createWorkspace(
					repo, name, description, monitor, dbg
				);
				// Set owner and visibility (public vs private) ----------
				if (_public)
					ws_connection.setOwnerAndVisibility(
						owner_handle, IReadScope.FACTORY.createPublicScope(), monitor
					);
				else
					ws_connection.setOwnerAndVisibility(
						owner_handle, IReadScope.FACTORY.createPrivateScope(), monitor
					);

				// Replaces the found handle so that the property below names the workspace just
				// created.
				ws_handle = ws_connection.getResolvedWorkspace();
			}

			// Optionally write workspace identifier to a property  ------------
			if (Verification.isNonBlank(property)) {
				// setNewProperty leaves an already defined property unchanged, as Ant properties
				// are immutable.
				getProject().setNewProperty(
					property, ws_handle.getItemId().getUuidValue()
				);
			}
		} catch (Exception e) {
			// Failures in creation or in writing the property are logged at info level and do not
			// fail the build.
			log(e.toString());
		}
	
	
		if (dbg.isFlow()) Debug.leave(dbg, simpleName);
	}

	/**
	 * WorkspaceType description, mandatory build attribute.
	 * @see org.apache.tools.ant.ProjectComponent#getDescription()
	 */
	@Override
	public final String getDescription() {
		// This overrides the Ant task description, so the same description attribute serves both.
		return description;
	}

	/**
	 * @param description the description to be set
	 */
	@Override
	public void setDescription(String description) {
		this.description = description;
		if (dbg.isFlow()) Debug.inout(
			dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(this.description)
		);
	}

	/**
	 * Get the <i>duplicates</i> flag which indicates whether it is acceptable to
	 * create multiple workspaces of the same name. The default is <i>false</i>. This
	 * default setting will result in that if a workspace with the same name already
	 * exists, no new workspace is created and an existing one is used instead. When
	 * this attribute is <i>true</i> a new workspace is always created.
	 * @return the duplicates
	 */
	public final boolean getDuplicates() {
		return duplicates;
	}

	/**
	 * Set the <i>duplicates</i> flag which indicates whether it is acceptable to
	 * create multiple workspaces of the same name. The default is <i>false</i>. This
	 * default setting will result in that if a workspace with the same name already
	 * exists, no new workspace is created and an existing one is used instead. When
	 * this attribute is <i>true</i> a new workspace is always created.
	 * @param duplicates the duplicates to set
	 */
	public void setDuplicates(boolean duplicates) {
		this.duplicates = duplicates;
		if (dbg.isFlow()) Debug.inout(
			dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(this.duplicates)
		);
	}

	/**
	 * Name of the workspace, mandatory build attribute.
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @param name the name to be set
	 */
	public void setName(String name) {
		this.name = name;
		if (dbg.isFlow()) Debug.inout(
			dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(this.name)
		);
	}

	/**
	 * Owner's user ID, optional build attribute. If not set, the logged in
	 * contributor becomes the owner.
	 * @return the owner
	 */
	public final String getOwner() {
		return owner;
	}

	/**
	 * @param owner the owner to be set
	 */
	public void setOwner(String owner) {
		this.owner = owner;
		if (dbg.isFlow()) Debug.inout(
			dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(this.owner)
		);
	}

	/**
	 * Name of an (Ant) property to store the workspace's UUID in, optional
	 * build attribute.
	 * <br/><br/>
	 * If set, this property will be available later through Project.getProperty for use with
	 * nested tasks.
	 * @return the property
	 */
	public final String getProperty() {
		return property;
	}

	/**
	 * @param property the property to be set
	 */
	public void setProperty(String property) {
		this.property = property;
		if (dbg.isFlow()) Debug.inout(
			dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(this.property)
		);
	}

	/**
	 * Set a property to determine if this is a public workspace.
	 * @return the _public
	 */
	public final boolean getPublic() {
		return _public;
	}

	/**
	 * @param _public the _public to be set
	 */
	public void setPublic(boolean _public) {
		this._public = _public;
		if (dbg.isFlow()) Debug.inout(
			dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(this._public)
		);
	}

	/* Attributes */
	private boolean duplicates = false;
	/**
	 * New workspaces are public unless public is set to false.
	 */
	private boolean _public = true;
	private String description;
	private String name;
	private String owner;
	private String property;
}
