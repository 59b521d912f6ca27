/*
 * Acts only at the end of an import: postImport asks the workspace's interop adapter to create a
 * baseline of the component, named by postImportBaselineName when that is set. Because that call
 * can be slow, the repository's connection timeout is raised to at least 3600 for the call and
 * restored afterwards. The commit and read callbacks do nothing.
 */
package com.ibm.team.scm.client.importz.spi;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.IImportParticipant;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;
import com.ibm.team.scm.client.interop.IWorkspaceConnectionInteropAdapter;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import org.eclipse.core.runtime.IProgressMonitor;

public class ImportParticipant implements IImportParticipant {

	/**
	 * Equals 60 * 60; applied only when the current timeout is lower.
	 */
	private static final int POST_IMPORT_BASELINE_TIMEOUT = 60 * 60;
	private String postImportBaselineName;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postCommit(IWorkspaceConnection workspaceConnection,
			IComponentHandle componentHandle,
			IImportChangeSet importChangeSet, IChangeSetHandle changeSetHandle,
			IUpdateReport updateReport, IVersionable[] newVersions, IImportChange[] appliedChanges, IVersionableHandle[] newTypes,
			IProgressMonitor monitor) {

		// Nothing to do
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void changeSetRead(IWorkspaceConnection workspaceConnection,
			IComponentHandle componentHandle, IImportChangeSet importChangeSet,
			IProgressMonitor monitor) {
		// Nothing to do
	}

	/**
	 * Creates a post import baseline of the given component.
	 */
	@Override
	public void postImport(IWorkspaceConnection workspace,
			IComponent component, IProgressMonitor monitor) {
		ITeamRepository repository = workspace.teamRepository();
		int timeout = repository.getConnectionTimeout();
		try {
			if (POST_IMPORT_BASELINE_TIMEOUT > timeout) {
				repository
						.setConnectionTimeout(POST_IMPORT_BASELINE_TIMEOUT);
			}
			IWorkspaceConnectionInteropAdapter op = (IWorkspaceConnectionInteropAdapter) workspace
					.getAdapter(IWorkspaceConnectionInteropAdapter.class);
			// Without the adapter, no baseline is made and no error is raised.
			if (op != null) {
				op.createPostImportBaseline(component,
						postImportBaselineName == null ? null
								: postImportBaselineName,
						SCMImportMessages.ImportParticipant_0, monitor);
			}
		} catch (TeamRepositoryException ex) {
			// Repository failures are logged, not thrown, so the baseline step does not fail the
			// caller.
			StatusUtil.log(this, ex);
		} finally {
			// Restores the saved value only if the timeout still equals the raised one; this also
			// runs when a runtime exception escapes.
			if (repository.getConnectionTimeout() == POST_IMPORT_BASELINE_TIMEOUT) {
				repository.setConnectionTimeout(timeout);
			}
		}
	}

	/**
	 * @return the name for the post import baseline
	 */
	public String getPostImportBaselineName() {
		return postImportBaselineName;
	}

	/**
	 * A null name is passed to the adapter as null.
	 */
	public void setPostImportBaselineName(String postImportBaselineName) {
		this.postImportBaselineName = postImportBaselineName;
	}

}
