/*
 * Provides the shared machinery for batched folder operations. Subclasses queue operands through
 * addOperand, which records a workspace manager per repository and groups operands by a key of
 * repository, parent and owner. run iterates over the groups and resolves each group's parent,
 * fetching the owner's root container when the parent is null. It then makes one subclass
 * serviceCall per group. The first failure stops the loop. A permission or cancel failure is first
 * reported to the process service under this operation's id, then wrapped as an
 * OperationFailedException.
 */
package com.ibm.team.internal.filesystem.ui.operations;

import com.ibm.team.containers.common.IItemContainerHandle;
import com.ibm.team.containers.common.IItemContainerService;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public abstract class AbstractFolderOperation implements Operation {

    /**
     * Prefix of the process operation id; the subclass short id follows a '#', giving for example
     * "com.ibm.team.artifactfolders.modify#create".
     */
    private static final String PROCESS_OPERATION = "com.ibm.team.artifactfolders.modify";
    
	/**
	 * Set as the exception's data on permission or cancel failures when no data is already
	 * present, so code handling the status can recognise the case.
	 */
	public static final String CONTAINER_PERMISSION_DENIED = "com.ibm.team.internal.filesystem.ui.operations.permission.denied";//$NON-NLS-1$

    /**
     * Filled by rememberManager when operands are added and read by getManager during run, so a
     * repository must have at least one operand before anything asks for its manager.
     */
    protected Map<ITeamRepository,IWorkspaceManager> managers = new HashMap<ITeamRepository, IWorkspaceManager>();
    
    /**
     * Each entry becomes exactly one serviceCall, with the entry's operands passed together.
     */
    protected Map<PartitionKey,Collection<Object>> toAdd = new HashMap<PartitionKey,Collection<Object>>();
    
    /**
     * Two keys are equal when they belong to the same operation instance, their owners and parents
     * have the same item ids, and their repositories have the same URI.
     */
    protected class PartitionKey  {
        
        private ITeamRepository repo;
        private IItemContainerHandle parent;
        private IItemHandle owner;
        
        protected PartitionKey(ITeamRepository repo, IItemContainerHandle parent, IItemHandle owner) { 
            if (repo == null) throw new IllegalArgumentException();
            this.repo = repo;
            this.parent = parent;
            this.owner = owner;
        }
        
        protected ITeamRepository getRepo() {
            return repo;
        }

        /**
         * A null parent is resolved once to the owner's root container and cached in the key; this
         * needs the repository's manager, which addOperand records before building the key.
         */
        protected IItemContainerHandle getParent(IProgressMonitor monitor) throws TeamRepositoryException {
            IProgressMonitor progress = SubMonitor.convert(monitor,100);
            if (this.parent == null) {
                IWorkspaceManager manager = getManager(this.repo);
                IItemContainerService icService = manager.getItemContainerService();
                this.parent = icService.getRootContainer("com.ibm.team.scm.container.root", owner, 0); //$NON-NLS-1$
            }
            progress.done(); 
            return this.parent;
        }
        
        protected IItemHandle getOwner() {
            return owner;
        }
        
        private AbstractFolderOperation getOuterType() {
            return AbstractFolderOperation.this;
        }
        
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result
                            + ((getOuterType() == null) ? 0 : getOuterType().hashCode());
            // Hashes item ids and the repository URI rather than the handles themselves, to match
            // the identity comparisons in equals.
            result = prime * result + ((owner == null) ? 0 : owner.getItemId().hashCode());
            result = prime * result + ((parent == null) ? 0 : parent.getItemId().hashCode());
            result = prime * result + ((repo == null) ? 0 : repo.getRepositoryURI().hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            PartitionKey other = (PartitionKey) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (owner == null) {
                if (other.owner != null)
                    return false;
            } else if (!owner.sameItemId(other.owner))
                return false;
            if (parent == null) {
                if (other.parent != null)
                    return false;
            } else if (!parent.sameItemId(other.parent))
                return false;
            if (repo == null) {
                if (other.repo != null)
                    return false;
            } else if (!repo.getRepositoryURI().equals(other.repo.getRepositoryURI()))
                return false;
            return true;
        }
        
    }
    
    protected abstract void serviceCall(IItemContainerService manager, ITeamRepository repo, IItemHandle owner, IItemContainerHandle target, Collection<Object> objToLink, IProgressMonitor monitor) throws TeamRepositoryException;

    protected abstract String getOperationName();
    
    protected abstract String getOperationShortId();
    
    /**
     * Repository and operand must be non-null, while owner and parent may be null; operands with
     * an equal key share one list, so three items with the same repository, owner and parent end
     * up in one service call.
     */
    protected void addOperand(ITeamRepository repo, IItemHandle owner, IItemContainerHandle parent, Object obj) {
        if (repo == null || obj == null) { 
            throw new IllegalArgumentException();
        }
        rememberManager(repo);
        PartitionKey key = new PartitionKey(repo,parent,owner);
        Collection<Object> col = toAdd.get(key);
        if (col == null) { 
            col = new ArrayList<Object>();
            toAdd.put(key, col);
        }
        col.add(obj);
    }
    
    /**
     * Throws for a repository that was never passed to addOperand, because only that path records
     * managers.
     */
    protected IWorkspaceManager getManager(ITeamRepository repo) { 
        IWorkspaceManager workspaceManager = managers.get(repo);
        if (workspaceManager == null) { 
            throw new IllegalStateException("Manager for repo has not been set"); //$NON-NLS-1$
        }
        return workspaceManager;
    }
    
    protected void rememberManager(ITeamRepository repo) { 
        if (!managers.containsKey(repo)) { 
            managers.put(repo,SCMPlatform.getWorkspaceManager(repo));
        }
    }
    
    public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
                
        // Each group gets 100 units, 10 for resolving the parent and 90 for the service call, so
        // three groups make 300 in all.
        SubMonitor loopProgress = SubMonitor.convert(monitor, 100 * this.toAdd.size());
        
        for(Map.Entry<PartitionKey,Collection<Object>> me: this.toAdd.entrySet())  {
            
            PartitionKey partKey = me.getKey();
            IWorkspaceManager manager = getManager(partKey.getRepo());
            
            try { 
                IItemContainerService service = manager.getItemContainerService();
                // Arguments are evaluated left to right, so the parent, possibly fetched from the
                // server, is resolved before the 90-unit child monitor is created.
                serviceCall(service,partKey.getRepo(), partKey.getOwner(),partKey.getParent(loopProgress.newChild(10)),me.getValue(),loopProgress.newChild(90));
            } catch (TeamRepositoryException e) {
                // The process framework hears about permission and cancel failures before the
                // exception is wrapped; other repository errors are only wrapped.
                if ((e instanceof PermissionDeniedException) || (e instanceof TeamOperationCanceledException)) { 
                	notifyProcess(manager,e,monitor);
                    if (e.getData() == null) {
                    	e.setData(CONTAINER_PERMISSION_DENIED);
                    }
                }
                // The first failing group ends the loop, so groups later in the map's unspecified
                // iteration order are not attempted.
                throw new OperationFailedException(StatusUtil.newStatus(this,e));
            }
                                    
        }
        
    }
    
    /**
     * Executes a process runnable that only rethrows the given cause under this operation's id, so
     * process handling sees the failure as that operation; any repository exception from the
     * execution, including the rethrown cause, is swallowed.
     */
    private void notifyProcess(IWorkspaceManager mgr, final Throwable cause, IProgressMonitor monitor) {
    	try {
			IProcessClientService ps = (IProcessClientService) mgr.teamRepository().getClientLibrary(IProcessClientService.class);
			ps.execute(new ProcessRunnable() {

						public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
							if(cause == null) { 
								return null;
							}
							throw (TeamRepositoryException) cause;
						}

						public String getOperationIdentifier() {
							return PROCESS_OPERATION + "#" + getOperationShortId(); //$NON-NLS-1$
						}

						@Override
						public boolean equals(Object obj) {
							// Runnables compare equal when their operation ids match; otherwise
							// identity equality from Object applies.
							if(obj instanceof ProcessRunnable) { 
								return getOperationIdentifier().equals(((ProcessRunnable)obj).getOperationIdentifier());
							}
							return super.equals(obj);
						}
						
					},
					getOperationName(),
					monitor
			);
		} catch (TeamRepositoryException e) {
			//Don't mind.
		}
    }    
}
