/*
 * Collects workspace configuration operations and submits them together into one change set. The
 * constructor takes the operation factory from the context's workspace. Each change method
 * converts its id to a handle, asks that factory for an operation and appends it to one shared
 * list. commit sends that list, with the change set handle, to the workspace and then empties it.
 * The static helpers build new folder and file items in memory that can then be passed to save.
 */
package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.filesystem.client.internal.namespace.impl.WorkspaceContext;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Represents a set of changes to be committed in a single changeset.
 * When the changes have been successfully committed, discard this object.
 * 
 */
public class PendingChanges {
    /**
     * Operations stay in the order their methods were called, and commit passes the list to the
     * workspace in that order.
     */
    private List<IWorkspaceConnection.IConfigurationOp> configurationOps;
    private WorkspaceContext context;
	private IWorkspaceConnection.IConfigurationOpFactory factory;
	private ItemId<IChangeSet> changeSet;
    
    public PendingChanges(WorkspaceContext context, ItemId<IChangeSet> changeSet) {
        this.configurationOps = NewCollection.arrayList(); 
        this.context = context;
        // The factory is looked up once here, so every operation in this object comes from the
        // same workspace that commit later uses.
        this.factory = context.getWorkspace().configurationOpFactory();
        this.changeSet = changeSet;
    }
    
    public ItemId<IChangeSet> getChangeSet() {
    	return changeSet;
    }
    
    public void save(IVersionable toSave) {
        configurationOps.add(factory.save(toSave));
    }
    
    /**
     * All three ids are converted to handles, so the operation holds the item together with both
     * contributor states.
     */
    public <T extends IVersionable> void markAsMerged(ItemId<T> item, StateId<T> selectedContributorState, StateId<T> proposedContributorState) {
    	configurationOps.add(factory.markAsMerged((IVersionableHandle) item.toHandle(), 
    			(IVersionableHandle) selectedContributorState.toHandle(), (IVersionableHandle) proposedContributorState.toHandle()));
    }
    
    public void revert(StateId<? extends IVersionable> toRevert) {
        configurationOps.add(factory.revert((IVersionableHandle) toRevert.toHandle()));
    }
    
    public void delete(ItemId<? extends IVersionable> toDelete) {
        configurationOps.add(factory.delete((IVersionableHandle) toDelete.toHandle()));
    }
    
    public void deleteSubtree(ItemId<? extends IFolder> toDelete) {
    	configurationOps.add(factory.deleteSubtree((IFolderHandle) toDelete.toHandle()));
    }
    
    public void undo(ItemId<? extends IVersionable> toRemove) {
        configurationOps.add(factory.undo((IVersionableHandle) toRemove.toHandle()));
    }
    
    public IUpdateReport commit(IProgressMonitor monitor) throws TeamRepositoryException {
        // The list is cleared only after commit returns normally; if it throws, the queued
        // operations stay and a second call resends them.
        IUpdateReport report = context.getWorkspace().commit((IChangeSetHandle) changeSet.toHandle(), configurationOps, monitor);
        configurationOps.clear();
        return report;
    }
    
	public List<IWorkspaceConnection.IConfigurationOp> getOps() {
		// The returned view is read-only but live: it shows later additions and is empty after a
		// successful commit.
		return Collections.unmodifiableList(configurationOps);
	}
	
    public static IFolder createFolder(ItemId<IFolder> parent, String name) {
        // The folder is built only in memory with its name and parent set; it reaches the
        // workspace only through save and a later commit.
        IFolder result = (IFolder)IFolder.ITEM_TYPE.createItem();
        result.setName(name);
        result.setParent((IFolderHandle) parent.toHandle());
        return result;
    }
    
    public static IFileItem createFileItem(ItemId<IFolder> parent, String name, String contentType, IFileContent content) {
        IFileItem result = (IFileItem)IFileItem.ITEM_TYPE.createItem();
        result.setName(name);
        // The file timestamp is the time this helper runs, not any time taken from the content.
        result.setFileTimestamp(new Date());
        result.setParent((IFolderHandle) parent.toHandle());
        result.setContentType(contentType);
        result.setContent(content);
        return result;
    }
    
    public static PendingChanges createChangeSet(WorkspaceContext context, IProgressMonitor monitor) throws TeamRepositoryException {
        // Any failure creating the change set propagates as TeamRepositoryException before a
        // PendingChanges object exists.
        return new PendingChanges(context, context.createChangeSet("", false, monitor));
    }
    
    public ITeamRepository getRepository() {
        return context.getNamespace().getRepository();
    }
    
    public WorkspaceContext getContext() {
        return context;
    }
}
