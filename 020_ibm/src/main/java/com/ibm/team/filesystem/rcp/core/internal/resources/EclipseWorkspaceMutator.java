/*
 * Extends the update mutator so that a load or update also creates and refreshes Eclipse projects.
 * While items are written, folderCreated queues each folder created as a share and fileLoaded
 * passes on every loaded file, both into one shared ProjectCreator. When updatesComplete runs
 * after all items are written, the queued projects are created and each creation error is passed
 * to collectStatus. A moved item that is a project gets its .project file refreshed in the local
 * change manager, and any failure there is only logged.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.internal.load.UpdateMutator;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.utils.NonCancellingProgressMonitor;
import com.ibm.team.filesystem.client.operations.IDownloadListener;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdateReport2;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.dto.IItemUpdateReport;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * UpdateMutator that additionally creates and refreshes Eclipse projects.
 */
public class EclipseWorkspaceMutator extends UpdateMutator {

	/**
	 * Shared state between the callbacks: folderCreated and fileLoaded add to it during the
	 * update, and updatesComplete reads it once at the end, so creation must wait until that last
	 * call.
	 */
	private ProjectCreator projectCreator;
	
	public EclipseWorkspaceMutator(IConnection connection,
			Collection<IComponentStateSummary> componentStatesBefore,
			Collection<IComponentStateSummary> componentStatesAfter,
			FileAreaUpdateReport2 updates,
			Collection<IItemUpdateReport> rawUpdates,
			Collection<ICopyFileArea> copyFileAreasToUpdate,
			UpdateDilemmaHandler problemHandler,
			IDownloadListener downloadMonitor) {
		super(connection, componentStatesBefore, componentStatesAfter, updates,
				rawUpdates, copyFileAreasToUpdate, problemHandler, downloadMonitor);
		// Each mutator builds its own creator with fixed arguments, so projects queued in one
		// update run are not mixed with another run's.
		projectCreator= new ProjectCreator(true, false, false, null);
	}

	
	@Override
	protected void folderCreated(Shareable newFolder, boolean isShare, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Only folders created as share roots are queued as new projects; any other new folder is
		// left alone here.
		if(isShare) {
			projectCreator.addNewProject(newFolder);
		}
	}
	
	@Override
	protected void itemMoved(Shareable orig, Shareable target,
			IProgressMonitor monitor) {
		// The 100 units are split into two halves: one for finding the moved project's .project
		// storage, one for refreshing its local changes.
		final SubMonitor progress = SubMonitor.convert(monitor,100);
		try {
			final IResource targetResource = (IResource) target.getAdapter(IResource.class);
			// A null adapter or any resource type other than a project means nothing is refreshed.
			if(targetResource!=null && targetResource.getType() == IResource.PROJECT) {
				IFileStorage descriptionStorage = target.getFileStorage().getChild(new RelativeLocation(new String[] {".project"}), progress.newChild(50)); //$NON-NLS-1$
				// A null child means there is no .project storage to refresh, so the refresh step
				// is skipped.
				if(descriptionStorage!=null) {
					LocalChangeManager.getInstance().refreshChanges(Collections.singletonList(descriptionStorage.getShareable()), ILocalChangeManager.RefreshType.TRAVERSE_ALL_KNOWN, progress.newChild(50));
				}
			}
		} catch (TeamRepositoryException e) {
			// The exception is logged under the plug-in id and not rethrown, so a failed refresh
			// never makes the move itself fail.
			StatusUtil.log("com.ibm.team.filesystem.rcp.core", e); //$NON-NLS-1$
		}
	}

	
	@Override
	protected void fileLoaded(Shareable fileLoaded, IProgressMonitor monitor) throws FileSystemException {
		// No filtering is done here; the creator is handed each loaded file.
		projectCreator.addPotentialProjectFile(fileLoaded);
	}
	
	
	@Override
	protected void updatesComplete(IProgressMonitor monitor) throws FileSystemException {
		// A null monitor is replaced so that the wrapper below always has a monitor to wrap.
		if(monitor==null) monitor= new NullProgressMonitor();
		final SubMonitor progress = SubMonitor.convert(new NonCancellingProgressMonitor(monitor),100);
		// Once all files have been updated we might have projects that we now want to create
		final List<IStatus> createErrors = projectCreator.createNewProjects(progress.newChild(100));
		// Errors come back as statuses rather than exceptions; each one goes to collectStatus, so
		// one project that fails does not stop the rest from being reported.
		for (IStatus status : createErrors) {
			collectStatus(status);
		}
	}

}
