/*
 * Extends the merge load so that loading can also create or import Eclipse projects. configureLoad
 * turns the option bits into flags and builds a ProjectCreator that skips nested load paths; the
 * superclass gets no options. During the load, new share-root folders become new projects when
 * creating projects, and each completed shareable is offered as a possible project file. When
 * content loading finishes, the creator builds the projects and its errors are collected as
 * statuses. isSpecialCase singles out a share root's .project file that has no remote when
 * projects are preserved or created.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILoadFilter;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.internal.load.DeferredUpdateInformation;
import com.ibm.team.filesystem.client.internal.load.MergeLoadMutator;
import com.ibm.team.filesystem.client.internal.utils.NonCancellingProgressMonitor;
import com.ibm.team.filesystem.client.operations.IDownloadListener;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdate;
import com.ibm.team.filesystem.common.internal.dto.LoadTree;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class EclipseWorkspaceMergeLoadMutator extends MergeLoadMutator {

	private boolean importProjects;
	private boolean preserveShareRootProject;
	private boolean createProjects;
	private boolean useNameInDotProjectFile;
	private ProjectCreator projectCreator;

	public EclipseWorkspaceMergeLoadMutator(ISandbox sandbox, LoadDilemmaHandler problemHandler) {
		super(sandbox, problemHandler);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.filesystem.client.internal.load.MergeLoadMutator#configureLoad(int, com.ibm.team.scm.client.IConnection, com.ibm.team.scm.common.IComponent, java.util.List,
	 * com.ibm.team.filesystem.common.internal.dto.LoadTree, com.ibm.team.filesystem.client.operations.IDownloadListener, com.ibm.team.filesystem.client.ILoadFilter)
	 */
	@Override
	public void configureLoad(int options, IConnection connection, IComponent component, List<? extends ILoadLocation> itemsToLoad, LoadTree loadTree,
			IDownloadListener downloadMonitor, ILoadFilter filter) {
		// option bits: 1 = create projects for new share roots, 2 = import projects,
		// 4 = preserve share root projects, 8 = use names in .project files
		if ((options & 3) == 3) {
			// Bits 1 and 2 together are rejected; for example, options 3 and 7 both fail here.
			throw new IllegalArgumentException("Only one of " + "CREATE_PROJECTS_FOR_NEW_SHARE_ROOTS or IMPORT_PROJECTS can be specified");
		}
		// Values above 15 use bits that have no meaning here.
		if (options > 15) {
			throw new IllegalArgumentException("Invalid option: " + options);
		}
		// Example: options 12 sets preserveShareRootProject and useNameInDotProjectFile and leaves
		// import and create off.
		importProjects = (options & 2) == 2;
		preserveShareRootProject = (options & 4) == 4;
		createProjects = (options & 1) == 1;
		useNameInDotProjectFile = (options & 8) == 8;
		this.projectCreator = new ProjectCreator(importProjects, createProjects, useNameInDotProjectFile, excludeLocations(itemsToLoad));
		// The superclass gets 0 because these bits are handled by this class alone.
		super.configureLoad(0, connection, component, itemsToLoad, loadTree, downloadMonitor, filter);
	}

	private Set<IRelativeLocation> excludeLocations(List<? extends ILoadLocation> loadLocations) {
		Set<IRelativeLocation> result = new HashSet<IRelativeLocation>();
		for (ILoadLocation location : loadLocations) {
			// Only nested load locations are collected; the set removes duplicate paths.
			if (location.isNested()) {
				result.add(location.getLoadPath());
			}
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.team.filesystem.client.internal.load.MergeLoadMutator#createNewFile(com.ibm.team.filesystem.client.internal.load.DeferredUpdateInformation,
	 * org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void createNewFile(DeferredUpdateInformation deferredUpdateInformation, IProgressMonitor monitor) throws FileSystemException,
			TeamRepositoryException {
		// Only delegates.
		super.createNewFile(deferredUpdateInformation, monitor);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.filesystem.client.internal.UpdateMutator#createNewFolder(com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea,
	 * boolean, com.ibm.team.filesystem.client.internal.Shareable, com.ibm.team.filesystem.common.internal.dto.FileAreaUpdate, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void createNewFolder(ICopyFileArea copyFileArea, boolean isShare, Shareable shareable, FileAreaUpdate update, IProgressMonitor monitor)
	throws FileSystemException, TeamRepositoryException {
		super.createNewFolder(copyFileArea, isShare, shareable, update, monitor);
		// The folder is created first; only share roots are recorded as new projects, and only
		// when creating projects.
		if (createProjects) {
			if (isShare) {
				projectCreator.addNewProject(shareable);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.filesystem.client.internal.load.MergeLoadMutator#contentLoadCompleted(com.ibm.team.filesystem.client.internal.Shareable, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void contentLoadCompleted(Shareable shareable, IProgressMonitor progress) throws FileSystemException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		// Every completed shareable is offered to the creator, whatever the flags are; the creator
		// decides which ones count.
		projectCreator.addPotentialProjectFile(shareable);
		super.contentLoadCompleted(shareable, monitor.newChild(10));
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.filesystem.client.internal.load.MergeLoadMutator#contentLoadCompleted(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void contentLoadCompleted(IProgressMonitor monitor) throws FileSystemException {
		if (monitor == null) {
			// A null monitor is replaced so it can be wrapped and split.
			monitor = new NullProgressMonitor();
		}
		SubMonitor progress = SubMonitor.convert(new NonCancellingProgressMonitor(monitor), 100);
		if (createProjects || importProjects) {
			// Project creation takes 90 of 100 units and runs before the superclass completes with
			// the last 10.
			List<IStatus> createErrors = projectCreator.createNewProjects(progress.newChild(90));
			for (IStatus status : createErrors) {
				// Creation errors are collected as load statuses instead of stopping the load.
				collectStatus(status);
			}
		}
		super.contentLoadCompleted(progress.newChild(10));
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.filesystem.client.internal.UpdateMutator#isSpecialCase(com.ibm.team.filesystem.client.IShareable, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected boolean isSpecialCase(IShareable shareable, IProgressMonitor monitor) throws FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if (preserveShareRootProject || createProjects) {
			// Applies only to a file named .project directly inside a share root.
			if (".project".equals(shareable.getLocalPath().getName())) {
				Shareable parent = (Shareable)((Shareable)shareable).getParent();
				if (parent != null && parent.isShare(progress.newChild(50))) {
					// A .project with no remote (getRemote returns null) is treated as special.
					if (shareable.getRemote(progress.newChild(49)) == null) {
						return true;
					}
				}
			}
		}
		// Whatever the branch above used, the remaining work is reset to one unit for the
		// superclass call.
		progress.setWorkRemaining(1);
		return super.isSpecialCase(shareable, progress.newChild(1));
	}

}
