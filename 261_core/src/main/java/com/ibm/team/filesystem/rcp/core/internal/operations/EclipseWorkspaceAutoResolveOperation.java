/*
 * Resolves queued workspace conflicts automatically and then marks the resolved changes as merged.
 * Callers queue changes with autoResolveConflict, which sorts each request by its logical change
 * kind into a structural map or a content map. Both maps are keyed first by workspace context id
 * and then by conflict report. execute takes a write lock on every configuration those requests
 * touch and runs inside an Eclipse workspace runnable. It can verify shares first, then apply the
 * structural conflicts. For each file conflict it merges the executable bit, properties and
 * content, then checks add-add cases, before marking the results as merged. The resolved count is
 * only valid after execute has run.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.internal.operations.VerifySharesOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.client.operations.ApplyAcceptedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.IEclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.operations.merge.FileContentMerger;
import com.ibm.team.filesystem.rcp.core.internal.resources.ShareableResource;
import com.ibm.team.filesystem.rcp.core.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceVerifySharesOperation;
import com.ibm.team.filesystem.rcp.core.operations.IAutoResolveConflictsOperation;
import com.ibm.team.filesystem.rcp.core.operations.IChangeFilePropertiesOperation;
import com.ibm.team.filesystem.rcp.core.operations.IChangePropertiesRequest;
import com.ibm.team.filesystem.rcp.core.operations.IFailedAutoResolveRequest;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Used to automatically resolve mergable conflicts in the workspace and mark them
 * as merged. By default it will attempt an auto-merge of both files if there is a 
 * content type handler for it. Otherwise, it will call the missingStorageMerger
 * method of the AutoResolveConflictsDilemmaHandler and allow the caller to either specify
 * which file to keep, do their own merge between the two files, or cancel the merge.
 * If the caller attempts to do their own merge then that conflict will not be merged but
 * the operation will still be successful.  If the operation's missingStorageMerger 
 * method returns the CANCEL value then a OperationCanceledException is thrown.
 */
public class EclipseWorkspaceAutoResolveOperation extends FileSystemOperation implements IAutoResolveConflictsOperation {

    
    /**
     * Never null: it is the caller's handler or the default one. It supplies the four sub-handlers
     * below and decides, through missingStorageMerger, what happens to files whose content could
     * not be merged.
     */
    private final AutoResolveConflictsDilemmaHandler problemHandler;    
    /**
     * Each of these four sub-handlers comes from problemHandler when it provides one, otherwise
     * from that handler type's getDefault(), so none of them is null after construction.
     */
    private ApplyAcceptedDilemmaHandler applyAcceptedDilemmaHandler;
    private MarkAsMergedDilemmaHandler markAsMergedDilemmaHandler;
    private ChangePropertiesDilemmaHandler changePropertiesDilemmaHandler;
    private OutOfSyncDilemmaHandler outOfSyncDilemmaHandler;
    /**
     * Assigned only when performAutoMerge returns inside execute's runnable. It stays 0 if execute
     * was never run or failed before that point.
     */
    private int conflictsResolvedCount;
    
    /**
     * Requests for which isContentConflict is true, grouped by context item id and then by
     * conflict report. Each list keeps its insertion order. These requests go through the fetch,
     * merge and mark-as-merged path.
     */
    private final HashMap<UUID, HashMap<ILogicalConflictReport, List<AutoResolveRequest>>> contentConflicts;
    /**
     * Requests whose logical change kind is 2, with the same two-level grouping. They are resolved
     * as a batch per report by performStructuralAutoMerge before any content merging starts.
     */
    private final HashMap<UUID, HashMap<ILogicalConflictReport, List<AutoResolveRequest>>> autoMergeableConflicts;
    
    /**
     * This is used to track whether a file has been fully "auto-merged".  That is,
     * it's proposed changes have been accepted and it's permissions and auto-merged
     * contents have been committed back to the file system.
     *
     */
    public final class AutoResolveState 
    {
        /**
         * One instance is created per file request in performAutoMerge and shared with its
         * FailedAutoResolveRequest. That way retryMerge can set contentMerged later and re-test
         * the whole set of flags.
         */
        boolean executableMerged= false;
        boolean propertiesMerged= false;
        boolean contentMerged= false;
        boolean addMerged= false;
        
        boolean isMerged()
        {
            // All four flags must hold. For example, if the executable bit and properties merged
            // but the content merge returned a non-OK status, the change is not added to the
            // resolved list.
            if (executableMerged && propertiesMerged && contentMerged && addMerged) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * Pairs one logical change with the matching item conflict from its report, plus the
     * connection and configuration needed to find, fetch and lock it.
     */
    public final class AutoResolveRequest {
        private final IItemConflictReport conflict;
        private final ILogicalChange logicalChange;
        private final ILogicalConflictReport conflictReport;
        private IWorkspaceConnection connection;
        private final ConfigurationDescriptor configurationDescriptor;
        
        public AutoResolveRequest(IWorkspaceConnection workspaceConnection, ILogicalConflictReport conflictReport, 
                                   ILogicalChange logicalChange) {

        	// Null arguments are rejected before any lookup, so the fields below are never null
        	// once construction succeeds, apart from conflict states that the report itself leaves
        	// null.
        	if (conflictReport == null)
        		throw new IllegalArgumentException();
        	if (logicalChange == null)
        		throw new IllegalArgumentException();
            if (workspaceConnection == null)
                throw new IllegalArgumentException();
            
            // look for the conflict that matches...
            IUpdateReport report= conflictReport.conflictReport();
            IItemConflictReport conflictFound= null;
            // Every conflict in the update report is scanned without stopping early. If several
            // entries share the change's item id, the last one found is kept.
            for (Iterator iter = report.conflicts().iterator(); iter.hasNext();) {
                IItemConflictReport conflictedItem = (IItemConflictReport) iter.next();
                if (conflictedItem.item().sameItemId(logicalChange.item())) {
                    conflictFound= conflictedItem;
                }
            }
            
            // A report with no conflict for the change's item is rejected, so a request always
            // wraps a real item conflict.
            if (conflictFound == null)
            {
            	throw new IllegalArgumentException();
            }
            
            this.conflict= conflictFound;
            this.logicalChange= logicalChange;
            this.conflictReport= conflictReport;
            connection= workspaceConnection;
            // Built from the connection and the change's component. It is later used as the lock
            // target, for share verification, and for the component passed to findShareable.
            this.configurationDescriptor= new ConfigurationDescriptor(workspaceConnection, logicalChange.component());
        }
        
        public ConfigurationDescriptor getAffectedConfiguation() {
            return configurationDescriptor;
        }
        
        /**
         * This getter and the two below read the states straight from the item conflict. Any of
         * them may be null, which performAutoMerge checks before use.
         */
        public IVersionableHandle getProposedContributorState() {
            return conflict.getProposedContributorState();
        }
        
        public IVersionableHandle getCommonAncestorState() {
            return conflict.getCommonAncestorState();
        }

        
        public IVersionableHandle getSelectedContributorState() {
            return conflict.getSelectedContributorState();
        }
        
        /**
         * Returns true if the conflict potentially qualifies as requiring a repository merge.
         * @return 
         */
        public boolean isContentConflict() {
            // logicalChange is never null after construction, so in practice this is kind() != 2.
            // Kind 2 requests go to autoMergeableConflicts and all others to contentConflicts.
            return (logicalChange == null || logicalChange.kind() != 2);
        }

    }
    
    /**
     * Constructor for a EclipseWorkspaceAutoResolveOperation
     * @param problemHandler a AutoResolveConflictsDilemmaHandler to override the default behavior of the operation.  Can be null.
     */
    public EclipseWorkspaceAutoResolveOperation(AutoResolveConflictsDilemmaHandler problemHandler)
    {    	
    	// The superclass receives the same handler that is stored in the field, so a null argument
    	// means the default handler in both places.
    	super(problemHandler == null ? AutoResolveConflictsDilemmaHandler.getDefault() : problemHandler);
        if(problemHandler == null)
    		this.problemHandler = AutoResolveConflictsDilemmaHandler.getDefault();
        else
        	this.problemHandler = problemHandler;
        
        applyAcceptedDilemmaHandler = this.problemHandler.getApplyAcceptedDilemmaHandler();
        if(this.problemHandler.getApplyAcceptedDilemmaHandler() == null)
        {
        	applyAcceptedDilemmaHandler = ApplyAcceptedDilemmaHandler.getDefault(); 
        }
        
        markAsMergedDilemmaHandler = this.problemHandler.getMarkAsMergedDilemmaHandler();
        if(markAsMergedDilemmaHandler == null)
        {
        	markAsMergedDilemmaHandler = MarkAsMergedDilemmaHandler.getDefault();
        }
     
        changePropertiesDilemmaHandler = this.problemHandler.getChangePropertiesDilemmaHandler();
        if(changePropertiesDilemmaHandler == null)
        {
        	changePropertiesDilemmaHandler = ChangePropertiesDilemmaHandler.getDefault();
        }   
        
        outOfSyncDilemmaHandler = this.problemHandler.getOutOfSyncDilemmaHandler();
        if(outOfSyncDilemmaHandler == null)
        {
        	outOfSyncDilemmaHandler = OutOfSyncDilemmaHandler.getDefault();
        }

        // Both maps start empty. Requests must be queued with autoResolveConflict before the
        // operation runs, or execute finds nothing to lock or merge.
        contentConflicts= new HashMap<UUID, HashMap<ILogicalConflictReport, List<AutoResolveRequest>>>();
        autoMergeableConflicts= new HashMap<UUID, HashMap<ILogicalConflictReport, List<AutoResolveRequest>>>();
    }
    

    /**
     * Gets its result by locking the affected configurations, then doing verification and merging
     * in one workspace runnable, so Eclipse batches the resource changes made by the merge.
     */
    protected void execute(IProgressMonitor monitor)throws FileSystemClientException, TeamRepositoryException {

        Collection<ConfigurationDescriptor> affectedConfigurations= getAffectedConfigurations();
        // The lock is taken before the runnable starts and released in the finally block, even
        // when merging fails or is cancelled.
        FlowNodeLock workspaceLock = WorkspaceLockUtil.acquireWrite(affectedConfigurations);
        try {
            // The runnable may only throw CoreException, so a TeamRepositoryException is stored in
            // this one-slot array and rethrown once run returns.
            final TeamRepositoryException[] teamRepositoryExceptions= new TeamRepositoryException[1];
            ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
                
                public void run(IProgressMonitor monitor) throws CoreException {
                    // 100 units: 10 go to optional share verification and 90 to merging.
                    SubMonitor progress= SubMonitor.convert(monitor, 100);
                    try {
                        // Verification is skipped when it has been disabled on this operation or
                        // when the out-of-sync handler ignores every share out of sync. Otherwise
                        // files are checked before anything is written.
                        if (verifyInSyncEnabled() && !outOfSyncDilemmaHandler.willIgnoreAllSharesOutOfSync()) {
                            VerifySharesOperation verifyOp= new EclipseWorkspaceVerifySharesOperation(outOfSyncDilemmaHandler);
                            // verify that the files are in sync before we merge
                            for (ConfigurationDescriptor configuration: affectedConfigurations) {
                                // affectedConfigurations is a set, so each configuration is added
                                // for verification only once.
                                verifyOp.addToVerify(configuration.getConnection(null), configuration.componentHandle);
                            }
                            verifyOp.run(progress.newChild(10));
                        }
                        
                        // The count is stored only if merging finishes. An exception leaves the
                        // previous value.
                        conflictsResolvedCount= performAutoMerge(progress.newChild(90));
                    } catch (TeamRepositoryException e) {
                        teamRepositoryExceptions[0]= e;
                    }
                }
            }, monitor);
            // Rethrown outside the runnable so callers see the original repository exception.
            if (teamRepositoryExceptions[0] != null) {
                throw teamRepositoryExceptions[0];
            }
        } catch (FileSystemClientException e) {
            throw e;
        } catch (CoreException e) {
            throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
        } finally {
            WorkspaceLockUtil.release(workspaceLock);
        }
    }
    

    /**
     * Computes the set of configurations we should check for out-of-sync shares.
     * 
     * @return the list of configurations
     * @throws FileSystemClientException 
     */
    private Collection<ConfigurationDescriptor> getAffectedConfigurations() throws FileSystemClientException {
        // A HashSet so that requests sharing a configuration yield one lock and verification
        // entry, by ConfigurationDescriptor equality.
        HashSet<ConfigurationDescriptor> configurations= new HashSet<ConfigurationDescriptor>();
        getAffectedConfigurations(contentConflicts, configurations);
        getAffectedConfigurations(autoMergeableConflicts, configurations);
        return configurations;
    }


    /**
     * Walks both levels of a request map, context and then report, adding the configuration of
     * every request.
     */
    private void getAffectedConfigurations(
            HashMap<UUID, HashMap<ILogicalConflictReport, List<AutoResolveRequest>>> requests,
            HashSet<ConfigurationDescriptor> configurations) {
        for (HashMap<ILogicalConflictReport, List<AutoResolveRequest>> requestByContext:  requests.values()) {
            for (List<AutoResolveRequest> requestByReport: requestByContext.values()) {
                for (AutoResolveRequest request: requestByReport) {
                    configurations.add(request.getAffectedConfiguation());
                }
            }
        }
    }
    
    /**
     * Returns the number of conflicts that were resolved.
     * @return
     */
    public int numberOfConflictsResolved()
    {
    	// Returns 0 until execute has completed performAutoMerge.
    	return conflictsResolvedCount;
    }
    
    /**
     * Returns the number of logical changes applied or marked as merged. The monitor gets one unit
     * per context group in each map.
     */
    private int performAutoMerge(IProgressMonitor monitor)throws TeamRepositoryException, FileSystemClientException {

        SubMonitor progress= SubMonitor.convert(monitor, contentConflicts.size() + autoMergeableConflicts.size());

        int mergeCount= 0;
        // Structural conflicts are applied first, before any file content in the content map is
        // fetched or changed.
        mergeCount+= performStructuralAutoMerge(progress.newChild(autoMergeableConflicts.size()));

        for (HashMap<ILogicalConflictReport, List<AutoResolveRequest>>  requestsByContext: contentConflicts.values()) {
            SubMonitor contextProgress= progress.newChild(1);
            // States are gathered across all reports in this context, so each context needs only
            // one batched fetch.
            ArrayList<IFileItemHandle> toFetch= new ArrayList<IFileItemHandle>();
            ArrayList<IFolderHandle> foldersToFetch= new ArrayList<IFolderHandle>();
            IWorkspaceConnection wc= null;
            int workRemaining= 0;
            for (List<AutoResolveRequest> requests: requestsByContext.values()) {
                for (AutoResolveRequest request : requests) {
                    // The connection comes from the first request. All requests here share a
                    // context id, and this same wc serves the fetch, the content merges and
                    // mark-as-merged.
                    if (wc == null) {
                        wc= request.connection;
                    }
                    // For files only the ancestor and proposed states are fetched. The selected
                    // side is the local file itself.
                    if (request.getCommonAncestorState()instanceof IFileItemHandle) {
                        toFetch.add((IFileItemHandle)request.getCommonAncestorState());
                    }
                    if (request.getProposedContributorState() instanceof IFileItemHandle) {
                        toFetch.add((IFileItemHandle)request.getProposedContributorState());
                    }
                    // Qualifying folder add-add conflicts also need the selected state, because
                    // name and parent are compared across all three states below.
                    if (isQualifyingFolderAddAddConflict(request.logicalChange)) {
                        IFolderHandle handle= (IFolderHandle)request.getCommonAncestorState();
                        if (handle != null) {
                            foldersToFetch.add(handle);
                        }
                        handle= (IFolderHandle)request.getProposedContributorState();
                        if (handle != null) {
                            foldersToFetch.add(handle);
                        }
                        handle= (IFolderHandle)request.getSelectedContributorState();
                        if (handle != null) {
                            foldersToFetch.add(handle);
                        }
                    }
                    // workRemaining counts requests in this context, so it sets both the fetch's
                    // work and the context's per-item budget.
                    workRemaining++;
                }
            }
            // Three units per request. For example, 4 requests give 12 units: 4 for the first
            // merge pass, up to 4 for retries, and the rest are reset later for mark-as-merged.
            contextProgress.setWorkRemaining(workRemaining * 3);

            // The fetched states are keyed by state id. A state that was not fetched simply misses
            // the lookup below.
            Map<UUID, IVersionable> fetched= fetchItems(wc, toFetch, foldersToFetch, progress.newChild(workRemaining));
            
            Collection<IFailedAutoResolveRequest> unknownTypes= new ArrayList<IFailedAutoResolveRequest>();
            Collection<IFailedAutoResolveRequest> itemsWithNoHandlers= new ArrayList<IFailedAutoResolveRequest>();
            HashMap<ILogicalConflictReport, List<ILogicalChange>> resolvedConflicts= new HashMap<ILogicalConflictReport, List<ILogicalChange>>();
            for (Iterator<Entry<ILogicalConflictReport, List<AutoResolveRequest>>> requests= requestsByContext.entrySet().iterator(); requests.hasNext(); ) {
                Entry<ILogicalConflictReport, List<AutoResolveRequest>> entry= requests.next();
                List<ILogicalChange> resolvedItems= new ArrayList<ILogicalChange>();
                // Every report gets a resolved list, even an empty one. retryMerge depends on the
                // list existing, and each report later gets its own mark-as-merged run.
                resolvedConflicts.put(entry.getKey(), resolvedItems);
                for (AutoResolveRequest conflict: entry.getValue()) {
                    // 100 units per item: 5 to find the shareable, 1 for the executable bit, 5 for
                    // properties and 90 for the content merge.
                    SubMonitor itemProgress= contextProgress.newChild(1).setWorkRemaining(100);
                    IVersionableHandle commonAncestor= conflict.getCommonAncestorState();
                    IVersionableHandle proposed= conflict.getProposedContributorState();
                    // Without a proposed state there is nothing to take from the other side, so
                    // the change is left unresolved.
                    if (proposed == null) {
                        continue;
                    }
                    IVersionable commonAncestorItem= null;
                    if (commonAncestor != null) {
                        commonAncestorItem= fetched.get(commonAncestor.getStateId());
                    }
                    // Folder conflicts that are not qualifying add-add conflicts were never
                    // fetched, so they stop here, as does any state the fetch did not return.
                    IVersionable proposedItem= fetched.get(proposed.getStateId());
                    if (proposedItem == null) {
                        continue;
                    }
                    try {
                        ISharingManager  sharingManager= FileSystemCore.getSharingManager();
                        // Looks up the local copy of the changed item under the default root,
                        // using the request's component and the connection's context.
                        IShareable shareable= sharingManager.findShareable(sharingManager.getDefaultCFARoot(), 
                                conflict.logicalChange.item(), 
                                conflict.configurationDescriptor.componentHandle, 
                                conflict.connection.getContextHandle(),
                                itemProgress.newChild(5));
                        // Only shareables backed by an Eclipse resource are handled. Any other
                        // kind leaves the change unresolved without an error.
                        if (shareable instanceof ShareableResource) {
                            IResource resource= ((ShareableResource)shareable).getResource();
                            // Projects and folders can only resolve as qualifying add-add
                            // conflicts. The continue skips the file merge logic for every
                            // container.
                            if (resource instanceof IProject || resource instanceof IFolder) {
                                if (isQualifyingFolderAddAddConflict(conflict.logicalChange)) {
                                    // Verify that the selected and proposed states have the same name and parent,
                                    // that the local resource has the proposed name,
                                    // and, for a folder, that the local parent is the proposed parent
                                    boolean success= false;
                                    IVersionable selectedItem= fetched.get(conflict.getSelectedContributorState().getStateId());
                                    if (selectedItem != null 
                                            && selectedItem.getName().equals(proposedItem.getName())
                                        && resource.getName().equals(proposedItem.getName())
                                        && selectedItem.getParent().sameItemId(proposedItem.getParent())) {
                                        // A project has no parent folder to compare, so only a
                                        // folder is also checked against the remote item of its
                                        // local parent.
                                        if (resource instanceof IFolder) {
                                            if (proposedItem.getParent().sameItemId(
                                                    ((ShareableResource)shareable).getFileStorage().getParent().getRemote())) {
                                                success= true;
                                            }
                                        } else {
                                            success= true;
                                        }
                                    }
                                    if (success) {
                                        resolvedItems.add(conflict.logicalChange);
                                    }
                                }
                                continue;
                            } else if(resource instanceof IFile)
                            {
                                // Starts with all four flags false. Each step below may set one of
                                // them.
                                AutoResolveState resolveState = new AutoResolveState();
                                
                                // The ancestor may be null. The executable merge then succeeds
                                // only if the local bit already equals the proposed one.
                                resolveState.executableMerged = performExecutablePropertyMerge((IFileItem)commonAncestorItem, 
                                                             (IFileItem)proposedItem, 
                                                             shareable, itemProgress.newChild(1));
                                IFile file= (IFile)resource;
                                resolveState.propertiesMerged = performPropertyAutoMerge((IFileItem)commonAncestorItem, (IFileItem)proposedItem, file,
                                                        itemProgress.newChild(5));
                                
                                // When the change has change type 4 but is not modification type
                                // 4, content counts as merged without running a file merge.
                                if(conflict.logicalChange.isChangeType(4))
                                {
                                	//there is no need to perform a content merge on Modified Modified Content or 
                                	//on Moved Moved Content that is the result of the container moving.
                                	if(!conflict.logicalChange.isModificationChange(4))
                                	{
                                		resolveState.contentMerged = true;
                                	}
                                }             
                                
                                // Changes without change type 1 need no add check. For type 1 only
                                // the add-add check below can set this flag.
                                if(!conflict.logicalChange.isChangeType(1)) {
                                    resolveState.addMerged = true;
                                }
                                
                                // Content is merged only after properties merged. The merge also
                                // runs when content is already merged but the add is not, for
                                // example an add-add that arrives with contentMerged set.
                                if ((resolveState.propertiesMerged)) 
                                {
                                	if(!resolveState.contentMerged || !resolveState.addMerged)
                                	{
	                                    // The merge reads the ancestor and proposed content from
	                                    // wc's repository and writes the result into the local
	                                    // file.
	                                    IStatus status = FileContentMerger.performAutoMerge(wc.teamRepository(), 
	                                                      (IFileItem)commonAncestorItem, 
	                                                      (IFileItem)proposedItem, 
	                                                      file,  
	                                                      null, // get the default merge
	                                                      itemProgress.newChild(90));
	                                    // A non-OK status with code 1002 goes to unknownTypes and
	                                    // code 1001 to itemsWithNoHandlers. Any other failure code
	                                    // leaves the item unresolved and is not reported to the
	                                    // handler.
	                                    if (status.isOK()) {
	                                        resolveState.contentMerged = true;
	                                    } else if (status.getCode() == 1002) {
	                                        unknownTypes.add(new FailedAutoResolveRequest(conflict, shareable, true, resolveState));
	                                    } else if (status.getCode() == 1001) {
	                                        itemsWithNoHandlers.add(new FailedAutoResolveRequest(conflict, shareable, true, resolveState));
	                                    }
                                	}
                                }
                                // Runs after the content step, so an add-add change counts as
                                // resolved only if content and properties also merged.
                                if (isQualifyingAddAddChange(conflict.logicalChange)) 
                                {
                                    // Checks that conflicting add-add is addition under its own name by verifying local resource and proposed item have same name
                                    // and proposed parent is sync'd locally.
                                    
                                    //check we at least have the same name and the parent is the same.
                                    if(proposedItem.getName().equals(file.getName()))
                                    {
	                                    //Check proposed and parent are ok locally. 
	                                    if(proposedItem.getParent().sameItemId(((ShareableResource)shareable).getFileStorage().getParent().getRemote()))
	                                    {
	                                    	resolveState.addMerged = true; 
	                                    }
                                    }
                                } 
                                // All four flags are needed. Otherwise the change stays out of the
                                // resolved list, unless a later retry completes it.
                                if(resolveState.isMerged())
                                {
                                	resolvedItems.add(conflict.logicalChange);
                                }
                            }
                        } 
                    } catch (Exception e) {
                        // A failure on one item is collected into the operation's status, and the
                        // loop continues with the next item.
                        collectStatus(FileSystemStatus.getStatusFor(e));
                    }
                }
            }
            
            if (!itemsWithNoHandlers.isEmpty() || !unknownTypes.isEmpty()) {
                // The handler is asked once per context, with both failure lists wrapped
                // read-only, after every item in the context has had its first attempt.
                int directive= problemHandler.missingStorageMerger(Collections.unmodifiableCollection(unknownTypes), 
                        Collections.unmodifiableCollection(itemsWithNoHandlers));
                // Directive 2 raises an error and directive 1 cancels. Either way nothing is
                // marked as merged for this context, while earlier contexts stay marked. Any other
                // directive goes on to the retries.
                if (directive == 2) {
                    throw new FileSystemClientException(
                            new FileSystemStatus(IStatus.ERROR, Messages.EclipseWorkspaceAutoResolveOperation_0));
                } else if (directive == 1) {
                    throw new OperationCanceledException();
                }
                ITeamRepository teamRepository = wc.teamRepository();
                for (IFailedAutoResolveRequest request: unknownTypes) {
                    SubMonitor itemProgress= contextProgress.newChild(1).setWorkRemaining(100);
                    FailedAutoResolveRequest failedRequest= (FailedAutoResolveRequest)request;
                    // Only failures whose isRetryMerge returns true are merged again. The others
                    // remain unresolved but do not stop the operation.
                    if (failedRequest.isRetryMerge()) {
                        retryMerge(teamRepository, failedRequest, fetched, resolvedConflicts, itemProgress);
                    }
                }
                for (IFailedAutoResolveRequest request: itemsWithNoHandlers) {
                    SubMonitor itemProgress= contextProgress.newChild(1).setWorkRemaining(100);
                    FailedAutoResolveRequest failedRequest= (FailedAutoResolveRequest)request;
                    if (failedRequest.isRetryMerge()) {
                        retryMerge(teamRepository, failedRequest, fetched, resolvedConflicts, itemProgress);
                    }
                }
            }

            // Remaining context work is reset to one unit per report for the mark-as-merged runs.
            contextProgress.setWorkRemaining(resolvedConflicts.size());

            for (Iterator<Entry<ILogicalConflictReport, List<ILogicalChange>>> entries = resolvedConflicts.entrySet().iterator(); entries.hasNext();) {
                Entry<ILogicalConflictReport, List<ILogicalChange>> entry = entries.next();
                try {
                    // Marks one report's resolved changes as merged. Verification is turned off on
                    // the child operation because execute has already verified this configuration.
                    EclipseWorkspaceMarkAsMergedOperation mergedOp = new EclipseWorkspaceMarkAsMergedOperation(wc, entry.getKey(), entry.getValue(),
                            markAsMergedDilemmaHandler);
                    disableVerifyInSync(mergedOp);
                    mergedOp.run(contextProgress.newChild(1));
                    // The count grows only after the run returns. A failed report adds nothing and
                    // its error is collected instead.
                    mergeCount += entry.getValue().size();
                } catch (Exception e) {
                    collectStatus(FileSystemStatus.getStatusFor(e));
                }
            }
        }

        return mergeCount;
    }


    private boolean isQualifyingFolderAddAddConflict(ILogicalChange change) {
        // True only for a folder item whose change also passes the add-add test, so files and
        // projects-as-files are excluded.
        return (change.item() instanceof IFolderHandle) && isQualifyingAddAddChange(change);
    }

    private boolean isQualifyingAddAddChange(ILogicalChange change) {
        // Needs kind 1, conflict type 1, exactly one conflicting item, and that item having the
        // change's own item id. The cast is reached only after the kind check passes.
        if (change.kind() == 1 
                && ((ILogicalConflict)change).conflictType() == 1) {
            ILogicalConflict conflict= (ILogicalConflict)change;
            if (conflict.conflictingItems().size() == 1) {
                IVersionableHandle versionableConflictedWith = (IVersionableHandle)conflict.conflictingItems().iterator().next();
                if (versionableConflictedWith.sameItemId(conflict.item())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if executable bit are merged, else false.
     * @param commonAncestorItem
     * @param proposedItem
     * @param selectedItem
     * @param progress
     * @return
     */
    private boolean performExecutablePropertyMerge(IFileItem commonAncestorItem,
            IFileItem proposedItem, IShareable selectedItem, IProgressMonitor progress) {
        
        // Three-way rule: local already equal to proposed means merged. With no ancestor nothing
        // can be decided. If proposed equals ancestor, only the local side changed and it is kept.
        // Otherwise the local bit is set to proposed; for example, ancestor false, proposed true
        // and local false sets the local bit to true.
        if(proposedItem.isExecutable() == ((Shareable)selectedItem).getFileStorage().isExecutable())
        {
          return true; //already merged
        }
        
        if(commonAncestorItem == null)
        {
          return false;
        }
        
        if(proposedItem.isExecutable() == commonAncestorItem.isExecutable())
        {
          return true;
        }

        return ((Shareable)selectedItem).getFileStorage().setExecutable(proposedItem.isExecutable(), progress);
        
    }


    /**
     * Repeats the content merge for one failed file, this time with the default content type
     * merger carried by the failed request.
     */
    private void retryMerge(ITeamRepository repository, FailedAutoResolveRequest request, Map<UUID, IVersionable> fetched,
            HashMap<ILogicalConflictReport, List<ILogicalChange>> resolvedConflicts, SubMonitor progress) {

        AutoResolveRequest modModConflict= request.getRequest();
        IVersionableHandle commonAncestor= modModConflict.getCommonAncestorState();
        IVersionableHandle proposed= modModConflict.getProposedContributorState();
        if (modModConflict.logicalChange.item() instanceof IFileItemHandle) {
            // The ancestor may be missing. The proposed state must have been fetched in the first
            // pass, or the retry does nothing.
            IFileItem commonAncestorItem= commonAncestor == null ? null : (IFileItem)fetched.get(commonAncestor.getStateId());
            IFileItem proposedItem= (IFileItem)fetched.get(proposed.getStateId());
            if (proposedItem == null) {
                return;
            }
            try {
                IShareable shareable= request.getConflictedShareable();
                if (shareable instanceof ShareableResource) {
                    IResource resource= ((ShareableResource)shareable).getResource();
                    if (resource instanceof IFile) {
                        IFile file= (IFile)resource;
                        IStatus status = FileContentMerger.performAutoMerge(repository, (IFileItem)commonAncestorItem, 
                                (IFileItem)proposedItem, file, 
                                request.getDefaultContentTypeMerger(), progress.newChild(95));
                        if (status.isOK()) {
                            // Updates the same state object created in the first pass. The change
                            // is added only if the other three flags were already true.
                            request.getResolveState().contentMerged = true;
                            if(request.getResolveState().isMerged())
                            {
                                // The resolved list for this report was registered in the first
                                // pass, so this lookup finds it for any request in the current
                                // context.
                                List<ILogicalChange> resolvedItems = resolvedConflicts.get(modModConflict.conflictReport);
                                resolvedItems.add(modModConflict.logicalChange);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                collectStatus(FileSystemStatus.getStatusFor(e));
            }
        }
    }


    /**
     * Applies each report's structural changes in a single apply-accepted operation. Every change
     * in a report counts as merged only when that operation returns without an exception.
     */
    private int performStructuralAutoMerge(IProgressMonitor progress) {

        int mergeCount= 0;
        for (HashMap<ILogicalConflictReport, List<AutoResolveRequest>> requestByContext : autoMergeableConflicts.values()) {
            // Reset for each context, so each group uses the connection of its own first request.
            IWorkspaceConnection wc= null;
            for (Iterator<Entry<ILogicalConflictReport, List<AutoResolveRequest>>> iter= requestByContext.entrySet().iterator(); iter.hasNext(); ) {
                Entry<ILogicalConflictReport, List<AutoResolveRequest>> autoMergeable= iter.next();
                ILogicalConflictReport conflictReport = autoMergeable.getKey();
                List<ILogicalChange>  conflictsToAutoResolve = new ArrayList<ILogicalChange>();

                for (AutoResolveRequest request: autoMergeable.getValue()) {
                    if (wc == null) {
                        wc= request.connection;
                    }
                    conflictsToAutoResolve.add(request.logicalChange);
                }
                try {

                    // Verification is disabled on the child operation because execute has already
                    // checked this configuration.
                    EclipseWorkspaceApplyAcceptedOperation op = new EclipseWorkspaceApplyAcceptedOperation(wc, conflictReport, conflictsToAutoResolve,
                            applyAcceptedDilemmaHandler);
                    disableVerifyInSync(op);
                    op.run(progress);
                    mergeCount += conflictsToAutoResolve.size();
                } catch (Exception e) {
                    collectStatus(FileSystemStatus.getStatusFor(IStatus.ERROR, Messages.EclipseWorkspaceAutoResolveOperation_1, e));
                }
            }
        }

        return mergeCount;
    }


    private Map<UUID, IVersionable> fetchItems(IWorkspaceConnection wc, List<IFileItemHandle> toFetch, ArrayList<IFolderHandle> foldersToFetch,
            IProgressMonitor progress) throws TeamRepositoryException {
        // One work unit per handle. Files and folders are fetched in separate calls, and their
        // results go into one map.
        SubMonitor monitor= SubMonitor.convert(progress, toFetch.size() + foldersToFetch.size());
        Map<UUID, IVersionable> result= new HashMap<UUID, IVersionable>();
        IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(wc.teamRepository());
        if (!toFetch.isEmpty()) {
            List<IVersionable> fetched= manager.versionableManager().fetchCompleteStates(toFetch, monitor.newChild(toFetch.size()));
            for (IVersionable item: fetched) {
                // Keyed by state id, so the ancestor and proposed lookups in performAutoMerge
                // resolve handles to complete states.
                result.put(item.getStateId(), item);
            }
        }
        if (!foldersToFetch.isEmpty()) {
            List<IVersionable> fetched= manager.versionableManager().fetchCompleteStates(foldersToFetch, monitor.newChild(foldersToFetch.size()));
            for (IVersionable item: fetched) {
                result.put(item.getStateId(), item);
            }
        }
        return result;
    }

    /**
     * Returns true if the merge was successful, else false.
     * @param commonAncestorItem
     * @param proposedItem
     * @param file
     * @param progress
     * @return boolean
     * @throws FileSystemClientException
     * @throws TeamRepositoryException
     */
    private boolean performPropertyAutoMerge(IFileItem commonAncestorItem, IFileItem proposedItem, IFile file, SubMonitor progress) 
    throws FileSystemClientException, TeamRepositoryException  {

        // A one-slot array so the anonymous handler below can record a failure that this method
        // then returns.
        final boolean[] success = new boolean[]{true};
        // This local handler ignores out-of-sync shares and marks the merge as failed when
        // inconsistent line delimiters are reported. The decision itself is still left to the
        // problem handler's change-properties handler.
        ChangePropertiesDilemmaHandler changePropertiesDilemmaHandler = new ChangePropertiesDilemmaHandler() {
            public boolean willIgnoreAllSharesOutOfSync() {
                return true;
            }
            
            public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
                return 0;
            }
            
            public int inconsistentLineDelimiters(List<IChangePropertiesRequest> inconsistentDelimiters) {
                success[0] = false;
                return problemHandler.getChangePropertiesDilemmaHandler().inconsistentLineDelimiters(inconsistentDelimiters);
            }
        };
        
        IChangeFilePropertiesOperation op = null;
        IShareable shareableFile = (IShareable)file.getAdapter(IShareable.class);
       
        IContent proposedContent = proposedItem.getContent();
        // With no ancestor item, the content type and line delimiter comparisons use the defaults
        // set just below.
        IContent commonAncestorContent = null;
        if(commonAncestorItem != null)
        {
            commonAncestorContent = commonAncestorItem.getContent();
        }
   
        String currentContentType = shareableFile.getContentType();
        String proposedContentType = proposedContent.getContentType();
        String commonAncestorContentType = "";
        if(commonAncestorContent != null)
        {
            commonAncestorContentType = commonAncestorContent.getContentType();
        }
        
        // Three-way rule for content type: when proposed differs from ancestor and the local type
        // is unset or equal to the ancestor, proposed is adopted. If local differs from both, the
        // merge fails. If local already equals proposed, nothing needs changing.
        if(!commonAncestorContentType.equals(proposedContentType))
        {
            if (((currentContentType == null) || currentContentType.equals(commonAncestorContentType))) {
                op = IEclipseFileSystemManager.instance.getChangeFilePropertiesOperation(
                    changePropertiesDilemmaHandler);
                op.setContentType(shareableFile, proposedContentType);
            } else if (!currentContentType.equals(proposedContentType)) {
                success[0] = false;
            }
        }
        
        LineDelimiter currentLineDelimiter = shareableFile.getLineDelimiter();
        LineDelimiter proposedLineDelimiter = proposedContent.getLineDelimiter();
        LineDelimiter commonAncestorLineDelimiter = null;
        if(commonAncestorContent != null)
        {
            commonAncestorLineDelimiter = commonAncestorContent.getLineDelimiter();
        }
        
        // Line delimiters are considered only if the content type step did not fail. They use the
        // same three-way rule, compared by identity.
        if (success[0]) {
            if(commonAncestorLineDelimiter != proposedLineDelimiter)
            { 
                if((currentLineDelimiter == null) || currentLineDelimiter == commonAncestorLineDelimiter)
                {
                    // The same operation is reused when the content type was already queued, so
                    // both property changes run together.
                    if(op == null)
                    {
                        op = IEclipseFileSystemManager.instance.getChangeFilePropertiesOperation(
                            changePropertiesDilemmaHandler);
                    }
                    op.setLineDelimiter(shareableFile, proposedLineDelimiter);
                } else if(currentLineDelimiter != proposedLineDelimiter)
                {
                    success[0] = false;
                }
            }
        }

        // The property change runs only if no step failed and something was queued. Verification
        // is turned off because execute has already checked the shares.
        if(success[0] && op != null)
        {
            disableVerifyInSync(op);
            op.run(progress.newChild(10));
        }
        
        // A false result leaves propertiesMerged unset, which also skips the content merge for
        // that file.
        return success[0];
    }

    /**
     * Used to add a logical change to be resolved in the repository and marked as merged automatically.
     * @param conflictReport the conflict report the change is associated with (cannot be null)
     * @param logicalChange the logical change to be automatically resolved (cannot be null)
     * @param workspaceConnection the workspace connection (cannot be null)
     * 
     * @throws IllegalArgumentException if the conflictReport is null or has no conflict for the logical change,
     * or the logical change or workspace connection is null.
     */
    public void autoResolveConflict(IWorkspaceConnection workspaceConnection,
            ILogicalConflictReport conflictReport, ILogicalChange logicalChange) {

        // The request constructor validates the arguments and finds the matching item conflict,
        // throwing IllegalArgumentException before anything is queued.
        AutoResolveRequest autoResolveReq = new AutoResolveRequest(workspaceConnection, conflictReport, logicalChange);
        // Kind 2 changes go to the structural map. All others go to the content map, which fetches
        // states and merges files.
        if (autoResolveReq.isContentConflict()) {
            addRequest(contentConflicts, autoResolveReq);
        } else {
            addRequest(autoMergeableConflicts, autoResolveReq);
        }
        
    }

    private void addRequest(HashMap<UUID, HashMap<ILogicalConflictReport, List<AutoResolveRequest>>> requests, AutoResolveRequest request) {
        // Groups by the context handle's item id, so requests for the same workspace share one
        // group, one fetch and one connection.
        IContextHandle context= request.getAffectedConfiguation().connectionHandle;
        HashMap<ILogicalConflictReport, List<AutoResolveRequest>> requestsForContext= requests.get(context.getItemId());
        List<AutoResolveRequest> requestsForReport;
        // Creates the context group and the report list as needed. The report key uses
        // ILogicalConflictReport's own equality, so the same report object always lands in one
        // list.
        if (requestsForContext == null) {
            requestsForContext= new HashMap<ILogicalConflictReport, List<AutoResolveRequest>>();
            requests.put(context.getItemId(), requestsForContext);
            requestsForReport= new ArrayList<AutoResolveRequest>();
            requestsForContext.put(request.conflictReport, requestsForReport);
        } else {
            requestsForReport= requestsForContext.get(request.conflictReport);
            if (requestsForReport == null) {
                requestsForReport= new ArrayList<AutoResolveRequest>();
                requestsForContext.put(request.conflictReport, requestsForReport);
            }
        }
        // Duplicate requests are not filtered, so queuing the same change twice adds it twice to
        // the list.
        requestsForReport.add(request);
    }
}
