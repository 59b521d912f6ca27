/*
 * Update mutator that turns newly created update-root folders into Eclipse projects after an
 * update. Each new root folder is registered with a ProjectCreator, and every loaded file is
 * offered to it as a possible project file. When all updates are complete, the creator builds the
 * projects under a monitor that is never null.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.internal.load.UpdateMutator;
import com.ibm.team.filesystem.client.internal.utils.NonCancellingProgressMonitor;
import com.ibm.team.filesystem.client.operations.IDownloadListener;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdateReport;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.dto.IComponentStateSummary;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class EclipseWorkspaceMutator extends UpdateMutator {
	
	private ProjectCreator projectCreator;

	public EclipseWorkspaceMutator(IConnection connection, Collection<IComponentStateSummary> beforeStates, Collection<IComponentStateSummary> afterStates,
                    FileAreaUpdateReport updateReport, Collection<ICopyFileArea> copyFileAreas, UpdateDilemmaHandler problemHandler, IDownloadListener downloadMonitor) {
		super(connection, beforeStates, afterStates, updateReport, copyFileAreas, problemHandler, downloadMonitor);
		// Arguments follow ProjectCreator's import-then-create order, so importing is on and the
		// create-for-new-share-roots flag is off.
		projectCreator	= new ProjectCreator(true, false);
	}
	
	protected void folderCreated(Shareable folder, boolean isUpdateRoot, IProgressMonitor monitor) throws TeamRepositoryException {
		// Only folders that are update roots are registered; nested new folders are not.
		if (isUpdateRoot) {
			projectCreator.addNewProject(folder);
		}
	}
	
	protected void fileLoaded(Shareable file, IProgressMonitor monitor)
			throws FileSystemClientException {
		projectCreator.addPotentialProjectFile(file);
	}
	
	protected void updatesComplete(IProgressMonitor progress) throws FileSystemClientException {
		// A null monitor is replaced before wrapping, and all 100 units go to project creation.
		if (progress == null)
			progress = new NullProgressMonitor();
		SubMonitor monitor = SubMonitor.convert(new NonCancellingProgressMonitor(progress), 100);
		projectCreator.createNewProjects(monitor.newChild(100));
	}
}
