/*
 * Merge-load mutator that adds Eclipse project handling to a component load. An options bitmask
 * chooses between creating projects for new share roots and importing projects from loaded
 * description files, and can also preserve a share root's project file. While content loads, new
 * share-root folders and every loaded shareable are handed to a ProjectCreator. When the whole
 * load completes, that creator builds the projects and its error statuses are collected before the
 * base completion runs. isSpecialCase also reports a share root's project description file that
 * has no remote counterpart as special.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.load.LoadLocation;
import com.ibm.team.filesystem.client.internal.load.MergeLoadMutator;
import com.ibm.team.filesystem.client.internal.utils.NonCancellingProgressMonitor;
import com.ibm.team.filesystem.client.operations.IDownloadListener;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdate;
import com.ibm.team.filesystem.common.internal.dto.LoadTree;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class EclipseWorkspaceMergeLoadMutator extends MergeLoadMutator {
	
	private boolean importProjects;
	private boolean preserveShareRootProject;
	private boolean createProjects;
	
	private ProjectCreator projectCreator;

	public EclipseWorkspaceMergeLoadMutator(int options, IConnection connection, IComponent component, ISandbox sandbox, List<LoadLocation> itemsToLoad, LoadTree loadTree, 
			LoadDilemmaHandler problemHandler, IDownloadListener downloadMonitor) {
		super(connection, component, sandbox, itemsToLoad, loadTree, problemHandler, downloadMonitor);
		// The create and import options are mutually exclusive; setting both throws before any
		// field is assigned.
		if ((options & (IWorkspaceLoadOptions.CREATE_PROJECTS_FOR_NEW_SHARE_ROOTS | IWorkspaceLoadOptions.IMPORT_PROJECTS)) == (IWorkspaceLoadOptions.CREATE_PROJECTS_FOR_NEW_SHARE_ROOTS | IWorkspaceLoadOptions.IMPORT_PROJECTS)) {
			throw new IllegalArgumentException("Only one of CREATE_PROJECTS_FOR_NEW_SHARE_ROOTS or IMPORT_PROJECTS can be specified");
		}
		// Any value numerically greater than the union of the three known flags is rejected. Zero
		// is accepted and leaves all three booleans false.
		if (options > (IWorkspaceLoadOptions.CREATE_PROJECTS_FOR_NEW_SHARE_ROOTS |
					   IWorkspaceLoadOptions.IMPORT_PROJECTS |
					   IWorkspaceLoadOptions.PRESERVE_SHARE_ROOT_PROJECT))
		{
			throw new IllegalArgumentException("Invalid option " + options); //$NON-NLS-1$
		}
		importProjects = (options & IWorkspaceLoadOptions.IMPORT_PROJECTS) == IWorkspaceLoadOptions.IMPORT_PROJECTS;
		preserveShareRootProject = (options & IWorkspaceLoadOptions.PRESERVE_SHARE_ROOT_PROJECT) == IWorkspaceLoadOptions.PRESERVE_SHARE_ROOT_PROJECT;
		createProjects = (options & IWorkspaceLoadOptions.CREATE_PROJECTS_FOR_NEW_SHARE_ROOTS) == IWorkspaceLoadOptions.CREATE_PROJECTS_FOR_NEW_SHARE_ROOTS;
		// ProjectCreator takes the import and create choices in that order; the preserve flag is
		// used only by isSpecialCase.
		projectCreator = new ProjectCreator(importProjects, createProjects);
	}
	
	
	protected void createNewFile(IVersionableHandle fileItemState,
			Date toTimestamp, ITeamRepository repo, DeferredUpdateInformation deferredInfo, IProgressMonitor monitor) throws FileSystemClientException,
			TeamRepositoryException {
		// Delegates unchanged to the base merge-load behaviour.
		super.createNewFile(fileItemState, toTimestamp, repo, deferredInfo, monitor);
	}


	@Override
	protected void modifyFile(IVersionableHandle fileItem,
			ITeamRepository repo, Date toTimestamp,
			Shareable shareable, DeferredUpdateInformation deferredInfo,
			IProgressMonitor monitor) throws FileSystemClientException,
			TeamRepositoryException {
		// Delegates unchanged to the base merge-load behaviour.
		super.modifyFile(fileItem, repo, toTimestamp, shareable, deferredInfo, monitor);
	}


	@Override
	protected void createNewFolder(boolean isShareRoot, Shareable parent, FileAreaUpdate update, IProgressMonitor monitor)
			throws FileSystemClientException, TeamRepositoryException {
		// The base folder is created first, so the project is registered only after that step
		// succeeds.
		super.createNewFolder(isShareRoot, parent, update, monitor);
		if (createProjects) {
			if (isShareRoot) {
				// Only share-root folders are registered, and only when project creation was
				// requested; the parent shareable passed in is what gets registered.
				projectCreator.addNewProject(parent);
			}
		}
	}


	@Override
	protected void contentLoadCompleted(Shareable loaded, IProgressMonitor progress) throws FileSystemClientException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		// Every loaded shareable is offered to the creator, whatever the options; the creator
		// decides what counts as a project file.
		projectCreator.addPotentialProjectFile(loaded);
		super.contentLoadCompleted(loaded, monitor.newChild(10));
	}


	@Override
	protected void contentLoadCompleted(IProgressMonitor progress) throws FileSystemClientException {
		if (progress == null)
			progress = new NullProgressMonitor();
		// A null monitor is replaced before wrapping. 90 of the 100 units go to project creation
		// and 10 to the base completion, which runs after the projects exist.
		SubMonitor monitor = SubMonitor.convert(new NonCancellingProgressMonitor(progress), 100);
		if (createProjects || importProjects) {
			final List<IStatus> createErrors = projectCreator.createNewProjects(monitor.newChild(90));
			for (Iterator<IStatus> iterator = createErrors.iterator(); iterator.hasNext();) {
				IStatus status = iterator.next();
				// Each creation failure becomes a collected status instead of an exception, so the
				// base completion still runs.
				collectStatus(status);
			}
		}
		super.contentLoadCompleted(monitor.newChild(10));
	}


	@Override
	protected boolean isSpecialCase(Shareable shareable,
			IProgressMonitor progress) throws FileSystemClientException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		// Returns true only if all of these hold: preserve or create mode is on, the file is the
		// project description file, its parent is a share, and the file has no remote version. For
		// example, a local project file directly under a new share root, with create mode on,
		// returns true.
		if ((preserveShareRootProject || createProjects) &&
			IProjectDescription.DESCRIPTION_FILE_NAME.equals(shareable.getLocalPath().lastSegment())) {
			Shareable parent = (Shareable)shareable.getParent();
			if (parent != null && parent.isShare(monitor.newChild(50))) {
				if (shareable.getRemote(monitor.newChild(49)) == null) {
					return true;
				}
			}
		}
		// Whatever work the earlier checks left unused is trimmed to one unit, so the base check
		// receives a consistent share.
		monitor.setWorkRemaining(1);
		return super.isSpecialCase(shareable, monitor.newChild(1));
	}

}
