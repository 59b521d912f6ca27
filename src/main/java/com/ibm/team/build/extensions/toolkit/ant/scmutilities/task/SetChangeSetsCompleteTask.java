package com.ibm.team.build.extensions.toolkit.ant.scmutilities.task;

import com.ibm.team.build.extensions.client.util.SCMChangeset;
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
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Compares a workspace with a named stream, closes the change sets that are outgoing to it, and
 * reports whether all of them are complete.
 */
public class SetChangeSetsCompleteTask extends AbstractExtensionsTeamTask
		implements IDebugAnt {

	// Reference variables
	private IChangeHistorySyncReport syncReport;
	private ITeamRepository repo;
	private IWorkspaceConnection wsConnection;
	private IWorkspaceManager wsManager;

	// Variables
	private NullProgressMonitor monitor;
	/**
	 * Stays true when there are no outgoing change sets, so an empty comparison reports complete.
	 */
	private Boolean allComplete = true;

	// Attributes
	private String property;
	private String streamName;
	private String workspaceUUID;

	@Override
	protected void doProcess() throws TeamRepositoryException {
		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { this.cls });
		}

		// Grab the current workspace if necessary
		if (this.workspaceUUID == null) {
			// An explicit workspaceUUID attribute takes precedence; the build property is only a
			// fallback.
			this.workspaceUUID = getProject().getProperty(
					SCMProperties.SCM_WORKSPACE_UUID);
		}
		
		// Verify string length input is not blank
		if (!Verification.isNonBlank(this.streamName)) {
			throw new TeamRepositoryException(
					Common.COMMON_REQUIRED_STREAMNAME);
		}

		// Verify string length input is not blank
		if (!Verification.isNonBlank(this.workspaceUUID)) {
			// Also fails when no attribute was given and the build has not set the workspace
			// property.
			throw new TeamRepositoryException(
					Common.COMMON_REQUIRED_WORKSPACEUUID);
		}
		
		// Get the Team Repository
		this.repo = getTeamRepository();

		// Get the Workspace Manager
		this.wsManager = SCMPlatform.getWorkspaceManager(this.repo);

		// Determine the source workspace connection
		this.wsConnection = SCMWorkspace.getWorkspaceConnectionByUUID(
				this.repo, this.workspaceUUID, this.monitor, dbg);

		// Create a local search criteria (kind 1: streams)
		IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY
				.newInstance().setKind(1);

		// Set search criteria
		criteria.setExactName(getStreamName());

		// Find the stream workspace handle
		List<IWorkspaceHandle> streamWorkspaceHandles = this.wsManager
				.findWorkspaces(criteria, Integer.MAX_VALUE, this.monitor);

		// Bail if workspace was not found
		if (streamWorkspaceHandles.size() == 0) {
			// The stream name must match exactly one stream; both zero and several matches stop
			// the task before any change set is closed.
			throw new TeamRepositoryException(NLS.bind(
					Common.COMMON_NOTFOUND_STREAMNAME, getStreamName()));
		}

		// Bail if workspace was not unique
		if (streamWorkspaceHandles.size() > 1) {

			throw new TeamRepositoryException(NLS.bind(
					Common.COMMON_NOTUNIQUE_STREAMNAME, getStreamName(),
					streamWorkspaceHandles.size()));
		}

		// Get the stream workspace from the handle
		IWorkspaceHandle streamWorkspaceHandle = streamWorkspaceHandles.get(0);
		// A workspace connection needs the full item rather than just the handle.
		IWorkspace streamWorkspace = (IWorkspace) this.repo.itemManager()
				.fetchCompleteItem(streamWorkspaceHandle,
						0, this.monitor);

		// Get the stream workspace connection from the workspace
		IWorkspaceConnection streamWorkspaceConnection = this.wsManager
				.getWorkspaceConnection(streamWorkspace, this.monitor);

		// Compare against that stream
		this.syncReport = this.wsConnection.compareTo(streamWorkspaceConnection,
				0, 
				Collections.EMPTY_LIST, this.monitor);

		// Close any outgoing change sets
		if (this.syncReport.outgoingChangeSets().size() > 0) {
			// Closing happens before the loop below, so the loop checks each change set's state
			// after it has been closed. The call is made only when there is something to close.
			this.wsConnection.ensureClosed(
					this.syncReport.outgoingChangeSets(), this.monitor);
		}

		// Iterate through the outgoing change sets
		for (Object changeSetHandle : this.syncReport.outgoingChangeSets()) {

			// Typecast the handle to a change set handle
			if (changeSetHandle instanceof IChangeSetHandle) {

				// Not complete if the change set is still active
				if (SCMChangeset.getChangeset(this.repo,
						(IChangeSetHandle) changeSetHandle, dbg).isActive()) {
					// One active change set is enough to make the result false. The loop does not
					// stop early, so every remaining change set is still fetched.
					this.allComplete = false;
				}
			}
		}

		// Set the result to the provided property
		if (this.property != null) {
			// The property is optional; without it the change sets are still closed, but nothing
			// is reported. An existing Ant property is not overwritten.
			getProject().setNewProperty(this.property,
					this.allComplete.toString());
		}

		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { this.cls });
		}
	}

	protected final String getProperty() {
		return this.property;
	}

	/**
	 * A string to receive a true or false response to the question.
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

	protected final String getStreamName() {
		return this.streamName;
	}

	/**
	 * The stream on which to search.
	 * 
	 * @param streamName
	 */
	public final void setStreamName(String streamName) {
		this.streamName = streamName;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { this.cls,
					new MethodName() {}.getName(), this.streamName });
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
}
