/*
 * Shares a set of Eclipse projects into a component of a repository workspace. Callers add
 * projects and then call share. Share optionally builds a chain of new folders under the parent
 * folder and creates one new folder item per project. It commits all of those folder saves in one
 * change set and gives each local project a sharing descriptor for its new remote folder. It then
 * checks in the project contents through a check-in operation. Every change set used is collected
 * in a map that each share call resets, and the caller-supplied foldersCreated map lets later
 * calls reuse intermediate folders made by earlier ones.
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
    final IChangeSetHandle changeSet;
    final IComponent component;
    final IFolderHandle parentFolder;
    /**
     * Names of folders to create beneath parentFolder, outermost first; an empty array shares the
     * projects directly under parentFolder.
     */
    final String[] newFolderUnderParent;
    final boolean overwrite;
    private final List<IProject> projects;
    private CommitDilemmaHandler problemHandler;
    /**
     * Keyed by change set item id, so a change set used by both the folder commit and the content
     * check-in is returned only once.
     */
    private Map<UUID, IChangeSetHandle> changeSetsCommitted;

    public ShareProjects(IWorkspaceConnection workspace, IChangeSetHandle changeSet, IComponent component,IFolderHandle parentFolder, String[] newFolderUnderParent, boolean overwrite, CommitDilemmaHandler problemHandler) {
        this.workspace = workspace;
        this.changeSet = changeSet;
        this.component = component;        
        this.parentFolder = parentFolder;
        this.newFolderUnderParent = newFolderUnderParent;
        projects= new ArrayList<IProject>();
        this.overwrite = overwrite;
        this.problemHandler = problemHandler;
    }
    public void addProject(IProject project){
        projects.add(project);    
    }
    public Collection<IProject> getProjects() {
        return projects;    
    }
    public int getProjectCount() {
        return projects.size();    
    }
    /**
     * foldersCreated is read and extended by this call, so passing the same map to several
     * ShareProjects instances keeps them from creating the same intermediate folder twice.
     */
    public Collection<IChangeSetHandle> share(Map<String, IFolder> foldersCreated,  IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException{
    	changeSetsCommitted = new HashMap<UUID, IChangeSetHandle>();
        // With no projects nothing is created or committed, and the freshly reset map yields an
        // empty collection.
        if(projects.isEmpty()) return changeSetsCommitted.values();
        int numProjects = projects.size();
        // Progress is split 5 units for building the project folder items, 15 for the folder
        // commit and sharing, and 80 for checking in contents.
        SubMonitor reporter= SubMonitor.convert(monitor, 100);
        ArrayList<ISaveOp> newFolderChanges = new ArrayList<ISaveOp>();
        
	    IFolderHandle folderToShareUnder = createNewFolderToShareUnder(parentFolder, foldersCreated, newFolderChanges);
	    reporter.setTaskName(NLS.bind(Messages.ShareProjects_0, new Object[] {numProjects}));
	    Map changes = mapProjectsToVersionablesToBeCommitted(folderToShareUnder, component.getName(),reporter.newChild(5));
        
        if (!changes.isEmpty() || !newFolderChanges.isEmpty()) {
            commitNewProjects(component.getName(), folderToShareUnder, newFolderChanges, changes,reporter.newChild(15));
            // Contents are checked in only after the project folders are committed and each
            // project has received its sharing descriptor in commitNewProjects.
            if (!changes.isEmpty()) {
	            commitNewProjectContents(reporter.newChild(80));
        	}
        }
        //return all change sets committed
        return changeSetsCommitted.values();
    }
	/**
	 * Walks the folder names, building keys such as "/a" and then "/a/b". For example, with names
	 * {"a","b"} and "/a" already in foldersCreated, the existing a is reused, only b is created
	 * with a as its parent, and one save op is added. New folders are unsaved items; their save
	 * ops are committed later by commitNewProjects, and the deepest folder is returned as the
	 * parent for the project folders.
	 */
	private IFolderHandle createNewFolderToShareUnder(IFolderHandle folderToShareUnder,
			Map<String, IFolder> foldersCreated, ArrayList<ISaveOp> newFolderChanges) {
		Object currentParent = folderToShareUnder;
		if (newFolderUnderParent.length>0) {
			IWorkspaceConnection.IConfigurationOpFactory opFactory = workspace.configurationOpFactory();
			String relativePath="";
        	for (String folderToCreate : newFolderUnderParent) {
        		relativePath=relativePath+"/"+folderToCreate;
        		IFolder folder = foldersCreated.get(relativePath);
        		if(folder==null){
    	    		folder = (IFolder) IFolder.ITEM_TYPE.createItem();	
    	    		folder.setName(folderToCreate);	
    	    		folder.setParent((IFolderHandle) currentParent);
    	    		newFolderChanges.add(opFactory.save(folder));
    	    		foldersCreated.put(relativePath, folder);
        		}
        		currentParent=folder;
        	}
	        return (IFolderHandle) currentParent;
        }
        return (IFolderHandle) folderToShareUnder;
	}

	/**
	 * Adapts each project to an IShareable and runs one check-in over all of them. It uses the
	 * explicit change set when one was given, or otherwise lets the operation start one with the
	 * ShareProjects_1 comment. Every change set the operation reports is added to
	 * changeSetsCommitted.
	 */
	private void commitNewProjectContents(IProgressMonitor progress) throws TeamRepositoryException, FileSystemClientException {
        IShareable[] projectShareables = new IShareable[projects.size()];
        int index = 0;
        for (IProject project : projects)
            projectShareables[index++] = (IShareable) project.getAdapter(IShareable.class);

        NewCheckInOperation commit;
        if (changeSet == null) {
            commit = new NewCheckInOperation(workspace, component, projectShareables, Messages.ShareProjects_1, problemHandler);
        } else {
            commit = new NewCheckInOperation(workspace, component, projectShareables, changeSet, problemHandler);
        }
        commit.setIsAtomicCommitRequired(false);
        commit.run(progress);
        for( IChangeSetHandle changeSet : commit.getCommittedChangeSets()){
        	changeSetsCommitted.put(changeSet.getItemId(), changeSet);
        }
        
    }
    /**
     * The new intermediate folder saves come first in allOps, followed by one save per project
     * folder, and all of them go into a single commit.
     */
    private void commitNewProjects(String componentName, IFolderHandle parentFolderForShare,
            ArrayList<ISaveOp> newFolderChanges, Map<UUID, ResourceVersionablePair> changes, SubMonitor reporter)
            throws TeamRepositoryException, FileSystemClientException {
        IWorkspaceConnection.IConfigurationOpFactory opFactory = workspace.configurationOpFactory();

        ArrayList<ISaveOp> allOps = new ArrayList<ISaveOp>(changes.size() + newFolderChanges.size());
        allOps.addAll(newFolderChanges);
        
        Iterator i = changes.values().iterator();
        while (i.hasNext()) {
            ResourceVersionablePair pair = (ResourceVersionablePair) i.next();
            allOps.add(opFactory.save((IVersionable) pair.getVersionable()));
            
        }
        
        // Change set choice: the one passed to the constructor, otherwise the component's current
        // change set, otherwise a newly created one.
        IChangeSetHandle changeSetCommitted = changeSet;

        if (changeSetCommitted == null) {           
            changeSetCommitted = workspace.getCurrentChangeSet(component);
            if (changeSetCommitted == null) {
                changeSetCommitted = workspace.createChangeSet(component, Messages.ShareProjects_2, true, reporter.newChild(1));
            }
        }
        reporter.setTaskName(Messages.ShareProjects_3);
        IUpdateReport outcome = workspace.commit(changeSetCommitted, allOps, reporter.newChild(4));
        changeSetsCommitted.put(changeSetCommitted.getItemId(), changeSetCommitted);

        SubMonitor subProgress = reporter.newChild(10);
        
        // Updates and incidental resolution updates are merged, so a project folder reported in
        // either list still gets shared.
        Collection<IItemUpdateReport> allUpdates= new ArrayList<IItemUpdateReport>(outcome.updates().size() + outcome.incidentalResolutionUpdates().size());
        allUpdates.addAll(outcome.updates());
        allUpdates.addAll(outcome.incidentalResolutionUpdates());
        
        int cnt=0;
        int total = allUpdates.size();
        subProgress.setWorkRemaining(total);
        
        
        // The component's configuration time before and after the commit. The after value goes
        // into every sharing descriptor, and both values are handed to the copy file area store;
        // either may be null if the component is absent from the summaries.
        ISyncTime beforeConfigurationState = getConfigurationState(outcome.getComponentStatesBefore());
        ISyncTime configurationState = getConfigurationState(outcome.getComponentStatesAfter());
        
        for (IItemUpdateReport current : allUpdates) {
            // Only project folders were keyed into changes, so updates for the new intermediate
            // folders find no match and just advance progress by one.
            ResourceVersionablePair toUpdate = (ResourceVersionablePair) changes.get(current.getNewCurrentState().getItemId());
            if (toUpdate != null) {
            	
            	subProgress.setTaskName(NLS.bind(Messages.ShareProjects_4, new Object[] {cnt, total, toUpdate.getResource().getName()}));

                SharingDescriptor descriptor = new SharingDescriptor(workspace.teamRepository().getRepositoryURI(),
                        workspace.teamRepository().getId(), workspace, component, componentName,
                        (IFolderHandle) current.getNewCurrentState(), configurationState);

                ((Shareable) toUpdate.getResource().getAdapter(IShareable.class)).share(descriptor, overwrite, true,  subProgress.newChild(1));
            } else {
                subProgress.worked(1);
            }
            cnt++;
        }
        
		// Runs once after all projects are shared, recording the component's move from the before
		// to the after configuration state.
		CopyFileAreaStore.getDefaultCopyFileArea()
				.setConfigurationState(workspace.getResolvedWorkspace(), component, beforeConfigurationState,
						configurationState, subProgress.newChild(1));
        subProgress.done();
    }
	/**
	 * Returns the configuration time of the first summary whose component has the same item id as
	 * this component, or null when none matches or the collection is empty.
	 */
	private ISyncTime getConfigurationState(Collection<IComponentStateSummary> configurationStates) {
		ISyncTime configurationState = null;
		for(IComponentStateSummary summary : configurationStates){
			if(summary.getComponent().sameItemId(component)){
				configurationState = summary.getConfigurationTime();
				break;
			}
		}
		return configurationState;
	}

    /**
     * Creates one unsaved folder item per project, named after the project and parented to
     * rootFolder. Each pair is keyed by the new folder's item id, which is how commit update
     * reports are later matched back to projects. Cancellation is checked before each project and
     * throws OperationCanceledException, and the finally block completes the progress either way.
     */
    private Map<UUID, ResourceVersionablePair> mapProjectsToVersionablesToBeCommitted(IFolderHandle rootFolder, String componentName, IProgressMonitor reporter) throws FileSystemClientException, TeamRepositoryException {
        int numProjects = projects.size();
        SubMonitor shareProgress= SubMonitor.convert(reporter, numProjects*100);
	    Map changes = new HashMap(numProjects);
	    try {

	    	int processed = 0;
	        for (Iterator iter = projects.iterator(); iter.hasNext(); ) {
                if (shareProgress.isCanceled()) {
                	throw new OperationCanceledException();
                }
	            IProject project = (IProject) iter.next();
	            shareProgress.setTaskName(NLS.bind(Messages.ShareProjects_5, new Object[] {project.getName(), ++processed, numProjects}));
	            IFolder projectFolder = (IFolder) IFolder.ITEM_TYPE.createItem();
	            changes.put(projectFolder.getItemId(), new ResourceVersionablePair(project, (IVersionable) projectFolder));
	            projectFolder.setName(project.getName());
	            projectFolder.setParent(rootFolder);
	            shareProgress.worked(100);
	        }
	        return changes;
	    } finally {
	    	shareProgress.done();
	    }
	}

    /**
     * Links a local resource to the versionable created for it; it is stored as the value in the
     * changes map.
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
    
    /**
     * Removes every entry equal to the given project, so a project added more than once is dropped
     * completely.
     */
    public void removeProject(IProject projectToRemove) {
        Iterator<IProject> i = projects.iterator();
        while (i.hasNext()) {
            IProject project  = i.next();
            if (project.equals(projectToRemove)) {
                i.remove();    
            }
        }
    }
}
