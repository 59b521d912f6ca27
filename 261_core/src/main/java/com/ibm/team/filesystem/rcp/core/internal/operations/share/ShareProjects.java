/*
 * Shares a collected list of Eclipse projects into a repository workspace component and returns
 * the change sets it committed. Callers add projects, then call share. Share first builds any
 * missing intermediate folders under the parent folder, reusing folders already recorded in the
 * caller's foldersCreated map, and then creates one new folder item per project, parented on the
 * deepest of those folders. commitNewProjects saves all these folders in one change set and links
 * each project to its new folder through a sharing descriptor. commitNewProjectContents then
 * checks in the project contents, and every change set touched is collected by item id for the
 * result.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations.share;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingDescriptor;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.operations.NewCheckInOperation;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceConnection.IConfigurationOpFactory;
import com.ibm.team.scm.client.IWorkspaceConnection.ISaveOp;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.dto.IItemUpdateReport;
import com.ibm.team.scm.common.dto.ISyncTime;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

public class ShareProjects {
	final IWorkspaceConnection workspace;
	/**
	 * When null, the folder commit goes into the workspace's current change set for the component,
	 * or a newly created one. The content check-in is then built without a change set and given a
	 * comment message instead.
	 */
	final IChangeSetHandle changeSet;
	final IComponent component;
	final IFolderHandle parentFolder;
	/**
	 * Names of folders to create under parentFolder, outermost first. An empty array shares the
	 * projects directly under parentFolder.
	 */
	final String[] newFolderUnderParent;
	/**
	 * Passed unchanged to Shareable.share when each project is linked to its folder.
	 */
	final boolean overwrite;
	private final List<IProject> projects;
	private CommitDilemmaHandler problemHandler;
	
	/**
	 * Map of uuid(IUUIDHandle) to ChangeSetHandle(IChangeSetHandle)
	 */
	private Map<UUID, IChangeSetHandle> changeSetsCommitted;

	/**
	 * Links a local project to the folder versionable created for it, so update reports keyed by
	 * item id can be traced back to the project to share.
	 */
	private class ResourceVersionablePair {
		private IResource resource;
		private IVersionable versionable;
		
		public IResource getResource() {
			return resource;
		}
		public IVersionable getVersionable() {
			return versionable;
		}
		public ResourceVersionablePair(IResource resource, IVersionable versionable) {
			this.resource = resource;
			this.versionable = versionable;
		}
	}
	
	public ShareProjects(IWorkspaceConnection workspace, IChangeSetHandle changeSet, IComponent component, IFolderHandle parentFolder, 
			String[] newFolderUnderParent, boolean overwrite, CommitDilemmaHandler problemHandler) {
		this.workspace = workspace;
		this.changeSet = changeSet;
		this.component = component;
		this.parentFolder = parentFolder;
		this.newFolderUnderParent = newFolderUnderParent;
		this.projects = new ArrayList<IProject>();
		this.overwrite = overwrite;
		this.problemHandler = problemHandler;
	}

	public void addProject(IProject project){
		this.projects.add(project);
	}

	public Collection<IProject> getProjects(){
		return projects;
	}
	
	public int getProjectCount(){
		return this.projects.size();
	}
	
	/**
	 * Resets changeSetsCommitted on every call, so only this run's change sets are returned. An
	 * empty project list returns an empty collection without touching the workspace. Progress is
	 * split 5/15/80 between mapping, the folder commit and the content check-in.
	 */
	public Collection<IChangeSetHandle> share(Map<String, IFolder> foldersCreated, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		changeSetsCommitted = new HashMap<UUID, IChangeSetHandle>();
		if (this.projects.isEmpty()){
			return this.changeSetsCommitted.values();
		}
		
		int numProjects = projects.size();
		SubMonitor reporter = SubMonitor.convert(monitor , 100);
		// Collect up the folders describing the path where we want the projects shared under.
		ArrayList<ISaveOp> newFolderChanges = new ArrayList<ISaveOp>();
		IFolderHandle folderToShareUnder = createNewFolderToShareUnder(parentFolder, foldersCreated, newFolderChanges);
		
		// Share the projects
		reporter.setTaskName(NLS.bind(Messages.ShareProjects_0, numProjects));
		Map<UUID, ResourceVersionablePair> changes = mapProjectsToVersionablesToBeCommitted(folderToShareUnder, this.component.getName(), reporter.newChild(5/*of 100*/));

		// commit the newly associated projects (i.e. Creating the item type)
		if(!changes.isEmpty() || !newFolderChanges.isEmpty()) {
			commitNewProjects(component.getName(), folderToShareUnder, newFolderChanges, changes, reporter.newChild(15/*of 100*/));
			if (!changes.isEmpty()){
				// Runs only after commitNewProjects has linked each project to its committed
				// folder, so the projects it adapts to shareables are already shared.
				commitNewProjectContents(reporter.newChild(80/*of 100*/));
			}
		}
		return changeSetsCommitted.values();
	}
	
	/**
	 * Builds a key for each level of newFolderUnderParent; for example, ["a","b"] gives "/a" then
	 * "/a/b". A folder already stored under that key in foldersCreated is reused, so several share
	 * runs given the same map create each folder only once. Otherwise a new folder item is
	 * parented on the previous level, its save op is queued and it is recorded in the map. Returns
	 * the deepest folder, or the given folder when the array is empty.
	 */
	private IFolderHandle createNewFolderToShareUnder(IFolderHandle folderToShareUnder,
			Map<String, IFolder> foldersCreated, ArrayList<ISaveOp> newFolderChanges) {
		IFolderHandle currentFolder = folderToShareUnder;
		
		if (newFolderUnderParent.length > 0) {
			IConfigurationOpFactory opFactory = workspace.configurationOpFactory();
			String relativePath = "";
			for (String folderToCreate : newFolderUnderParent) {
				relativePath += "/" + folderToCreate;
				IFolder folder = foldersCreated.get(relativePath);
				if (folder == null) {
					folder = (IFolder) IFolder.ITEM_TYPE.createItem();
					folder.setName(folderToCreate);
					folder.setParent(currentFolder);
					newFolderChanges.add(opFactory.save(folder));
					foldersCreated.put(relativePath, folder);
				}
				currentFolder = folder;
			}
		}
		return currentFolder;
	}
	
	/**
	 * Adapts each project to an IShareable and checks them in either into the supplied change set
	 * or with a comment message. Committed change sets are keyed by item id, so one already
	 * recorded by the folder commit is replaced rather than listed twice.
	 */
	private void commitNewProjectContents(IProgressMonitor progress) throws TeamRepositoryException, FileSystemClientException {
		IShareable[] projectShareables = new IShareable[projects.size()];
		int index = 0;
		for (IProject project : projects) {
			projectShareables[index++] = (IShareable) project.getAdapter(IShareable.class);
		}
		
		NewCheckInOperation commit;
		if (changeSet == null) {
			commit = new NewCheckInOperation(workspace, component, projectShareables, Messages.ShareProjects_1, problemHandler);
		} else {
			commit = new NewCheckInOperation(workspace, component, projectShareables, changeSet, problemHandler);
		}
		commit.run(progress);
		
		for (IChangeSetHandle changeSet :commit.getCommittedChangeSets()) {
			this.changeSetsCommitted.put(changeSet.getItemId(), changeSet);
		}
	}
		
	/**
	 * Puts the intermediate folder saves ahead of the project folder saves and commits them all in
	 * a single change set.
	 */
	private void commitNewProjects(String componentName, IFolderHandle parentFolderForShare, ArrayList<ISaveOp> newFolderChanges, 
			Map<UUID, ResourceVersionablePair> changes, SubMonitor reporter) throws TeamRepositoryException, FileSystemClientException {
		IConfigurationOpFactory opFactory = workspace.configurationOpFactory();
		ArrayList<ISaveOp> allOps = new ArrayList<ISaveOp>(changes.size() + newFolderChanges.size());
		allOps.addAll(newFolderChanges);
		
		Iterator<ResourceVersionablePair> iterator = changes.values().iterator();
		while (iterator.hasNext()) {
			ResourceVersionablePair pair = iterator.next();
			allOps.add(opFactory.save(pair.getVersionable()));
		}
		
		// Change set precedence: the one given to the constructor, then the component's current
		// change set, then a newly created one.
		IChangeSetHandle changeSetCommitted = changeSet; 
		if (changeSetCommitted == null) {
			// See if we have a current change set, if not we can create one.
			changeSetCommitted = workspace.getCurrentChangeSet(component);
			if (changeSetCommitted == null) {
				changeSetCommitted = workspace.createChangeSet(component, Messages.ShareProjects_2, true, reporter.newChild(1));
			}
		}
		
		// Perform the save.
		reporter.setTaskName(Messages.ShareProjects_3);
		IUpdateReport outcome = workspace.commit(changeSetCommitted, allOps, reporter.newChild(4));
		this.changeSetsCommitted.put(changeSetCommitted.getItemId(), changeSetCommitted);
		
		SubMonitor subProgress = reporter.newChild(10);
		// Both ordinary and incidental resolution updates are walked, with one progress unit for
		// each.
		Collection<IItemUpdateReport> allUpdates = new ArrayList<IItemUpdateReport>(outcome.updates().size() + outcome.incidentalResolutionUpdates().size());
		allUpdates.addAll(outcome.updates());
		allUpdates.addAll(outcome.incidentalResolutionUpdates());
		
		int cnt = 0;
		int total = allUpdates.size();
		subProgress.setWorkRemaining(total);

		// The sync times for this component before and after the commit feed the sharing
		// descriptors and the copy file area update.
		ISyncTime beforeConfigurationState = getConfigurationState(outcome.getComponentStatesBefore());
		ISyncTime configurationState = getConfigurationState(outcome.getComponentStatesAfter());
		
		for (IItemUpdateReport current : allUpdates) {
			// Only project folders are keys in changes. Intermediate folders miss here and just
			// consume their progress unit.
			ResourceVersionablePair toUpdate = changes.get(current.getNewCurrentState().getItemId());
			if (toUpdate != null) {
				subProgress.setTaskName(NLS.bind(Messages.ShareProjects_4, cnt, total, toUpdate.getResource().getName()));
				SharingDescriptor descriptor = new SharingDescriptor(this.workspace.teamRepository().getRepositoryURI(), this.workspace.teamRepository().getId(), this.workspace, 
						component, componentName, (IFolderHandle) current.getNewCurrentState(), configurationState);
				((Shareable) toUpdate.getResource().getAdapter(IShareable.class)).share(descriptor, overwrite, true, subProgress.newChild(1));
			} else {
				// Folders that we created didn't need work, but they were in the allUpdates list.
				subProgress.worked(1);
			}
			cnt++;
		}
		// Records in the default copy file area that this component moved from the before state to
		// the after state.
		CopyFileAreaStore.getDefaultCopyFileArea().setConfigurationState(workspace.getResolvedWorkspace(), component, beforeConfigurationState, configurationState, subProgress.newChild(1));
		subProgress.done();
	}

	/**
	 * Returns the configuration time of the first summary whose component has the same item id as
	 * this component, or null when none matches.
	 */
	private ISyncTime getConfigurationState(Collection<IComponentStateSummary> configurationStates) {
		ISyncTime configurationState = null;
		for (IComponentStateSummary summary : configurationStates) {
			if (summary.getComponent().sameItemId(component)) {
				configurationState = summary.getConfigurationTime();
				break;
			}
		}
		return configurationState;
	}

	/**
	 * Creates one unsaved folder per project, named after the project and parented on rootFolder,
	 * keyed by the folder's new item id. Cancellation is checked before each project and raises
	 * OperationCanceledException. Progress is 100 units per project, and done is called even on
	 * failure.
	 */
	private Map<UUID, ResourceVersionablePair> mapProjectsToVersionablesToBeCommitted(IFolderHandle rootFolder, 
			String componentName, IProgressMonitor reporter) throws FileSystemClientException, TeamRepositoryException {
		int numProjects = projects.size();
		Map<UUID, ResourceVersionablePair> changes;
		SubMonitor shareProgress = SubMonitor.convert(reporter, numProjects*100);
		changes = new HashMap<UUID, ResourceVersionablePair>(numProjects);
		try {
			int processed = 0;
			for (Iterator<IProject> iter=this.projects.iterator(); iter.hasNext();) {
				if (shareProgress.isCanceled()) throw new OperationCanceledException();
				IProject project = (IProject ) iter.next();
				shareProgress.setTaskName(NLS.bind(Messages.ShareProjects_5, project.getName(), ++processed, numProjects));
		
				IFolder projectFolder = (IFolder) IFolder.ITEM_TYPE.createItem();
				changes.put(projectFolder.getItemId(), new ResourceVersionablePair(project, projectFolder));
				projectFolder.setName(project.getName());
				projectFolder.setParent(rootFolder);
				shareProgress.worked(100);
			}
		} finally {
			shareProgress.done();
		}
		return changes;
	}
	
	/**
	 * Removes every entry equal to the argument through the iterator, which allows removal while
	 * looping.
	 */
	public void removeProject(IProject projectToRemove) {
		for (Iterator<IProject> iter=this.projects.iterator(); iter.hasNext();) {
			IProject project= iter.next();
			if (project.equals(projectToRemove)){
				iter.remove();
			}
		}
	}

}
