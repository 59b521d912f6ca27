package com.ibm.team.build.extensions.toolkit.ant.scmutilities.task;

import com.ibm.team.build.extensions.client.util.SCMWorkspace;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.build.extensions.toolkit.internal.scmutilities.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.apache.tools.ant.Project;

/**
 * <b>Task:</b> Delete SCM Workspace<br/>
 * <br/>
 * Deletes a specified SCM Workspace from a <b>Rational Team Concert</b> repository.
 * This requires the workspace name.<br/>
 * <br/>
 * Example:<br/>
 * <br/>
 * 
 * <pre>
 * {@code
 * <target name="delete_workspace">
 *   <trext:deleteworkspace name="Old Workspace" />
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
public class DeleteWorkspaceTask extends AbstractExtensionsTeamTask {

	/**
	 * Deletes the workspace found by name. A blank name fails the task. A missing workspace or a
	 * failed delete is only logged at error level.
	 */
	@Override
	protected void doProcess() throws TeamRepositoryException {
	
		if (dbg.isFlow()) Debug.enter(dbg, simpleName);
	
		if (!Verification.isNonBlank(name))
			throw new TeamRepositoryException(Common.COMMON_REQUIRED_NAME);
	
		ITeamRepository repo = getTeamRepository();
	
		// The catch covers both lookup and delete, so a repository error here does not fail the
		// build.
		try {
			IWorkspaceHandle ws_handle = SCMWorkspace.findWorkspaceHandleByName(
				repo, name, monitor, dbg
			);
			// Null means no workspace of this name was found.
			if (ws_handle != null) {
				SCMWorkspace.deleteWorkspace(repo, ws_handle, monitor, dbg);
				log(
						NLS.bind(Messages.DWS_SUCCESSFUL, name),
						Project.MSG_INFO
				);
			} else {
				log(
						NLS.bind(Messages.DWS_NOTFOUND, name),
						Project.MSG_ERR
				);
			}
		} catch (Exception e) {
			log(
					NLS.bind(Messages.DWS_EXCEPTION, name, e.getMessage()),
					e, Project.MSG_ERR
			);
		}
	
		if (dbg.isFlow()) Debug.leave(dbg, simpleName);
	}

	/**
	 * WorkspaceType name. This is a mandatory build attribute.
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

	private String name;
}
