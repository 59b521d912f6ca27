/*
 * Wraps one item state from an item namespace for display. It holds the item's full name, its base
 * name and optional path, component, scope and version details, which callers set after
 * construction. A static factory picks the folder, file or symbolic link subclass from the state's
 * item type. Equality and hashing cover the identity fields and the mutable display fields
 * together. getLockInfo resolves lock ownership through the repository's workspace manager and a
 * shared lock cache.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.rcp.core.internal.changes.locks.UserLockCache;
import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.PlatformObject;

public abstract class AbstractFileSystemItemWrapper extends PlatformObject {
    /**
     * Full name as given; name keeps only its base name, computed once in the constructor from
     * this final value.
     */
    private final String fqName;
    private final String name;
    private final StateId theItem;
    /**
     * path, component, scope, versionId and versionNumber are set after construction; all but
     * versionNumber take part in equals and hashCode, so wrappers that differ only in
     * versionNumber are equal.
     */
    private String path;
    private IComponent component;
    private final ItemNamespace workspace;
    private String scope;
    private String versionId;
    private String versionNumber;
    
    /**
     * Stored per wrapper, defaulting to DO_NOT_SHOW_VERSION_INFO, and part of equality as well.
     */
    public static enum VersionDisplayOption {DO_NOT_SHOW_VERSION_INFO, SHOW_VERSION_NUMBER, SHOW_VERSION_ID};
    
	/**
	 * Snapshot built by getLockInfo; its values are fixed at construction and are null or false
	 * when no lock context or owner was found.
	 */
	public class LockInfo {
    	
    	private IWorkspaceConnection lockContextConnection;
		private IContributor lockOwner;
		private boolean lockedByMe;

		private LockInfo(IWorkspaceConnection lockContextConnection, IContributor lockOwner, boolean lockedByMe) {
			this.lockContextConnection = lockContextConnection;
			this.lockOwner = lockOwner;
			this.lockedByMe = lockedByMe;
		}

    	public IWorkspaceConnection getLockContextConnetion() {
			return lockContextConnection;
		}

		public IContributor getLockOwner() {
			return lockOwner;
		}

		/**
		 * A lock exists exactly when an owner was found.
		 */
		public boolean isLocked() {
			if (lockOwner != null) {
				return true;
			} else {
				return false;
			}
		}
				
		/**
		 * Can be true only when an owner exists; otherwise it stays false.
		 */
		public boolean isLockedByMe() {
			return lockedByMe;
		}
    }
    
    private VersionDisplayOption versionDisplayOpt = VersionDisplayOption.DO_NOT_SHOW_VERSION_INFO;

    protected AbstractFileSystemItemWrapper(String fqName, ItemNamespace workspace, StateId theItem) {
        this(fqName, workspace, theItem, null);
    }

    protected AbstractFileSystemItemWrapper(String fqName, ItemNamespace workspace, StateId theItem, String scope) {
        this.fqName = fqName;
        this.name = PathUtils.getBaseName(fqName);
        this.workspace = workspace;
        this.theItem = theItem;
        this.scope = scope;
    }

    public static <T extends AbstractFileSystemItemWrapper> T newWrapper(StateId state, String fqName, ItemNamespace workspace) {
        return newWrapper(state, fqName, workspace, null);
    }
    
    @SuppressWarnings("unchecked")
    public static <T extends AbstractFileSystemItemWrapper> T newWrapper(StateId state, String fqName, ItemNamespace workspace, String scope) {
        IItemType itemType =state.getItemType();
        if (IFolder.ITEM_TYPE.equals(itemType))
            return (T) new FolderItemWrapper(state, fqName, workspace, scope);
        if (IFileItem.ITEM_TYPE.equals(itemType)) {
            return (T) new FileItemWrapper(state, fqName, workspace, scope);
        } else if (ISymbolicLink.ITEM_TYPE.equals(itemType)) {
			return (T) new SymbolicLinkItemWrapper(state, fqName, workspace, scope);            
        }
        throw new IllegalArgumentException("Path:"+fqName+", workspace:"+workspace.toString()+", state:"+state.toString());
    }

    public ITeamRepository getRepository() {
        return workspace.getRepository();
    }

    public final ItemId getItem() {
        return theItem.getItemId();
    }

    public final StateId getFileItem() {
        return theItem;
    }

    /**
     * Converts the stored state into a handle for this wrapper's repository.
     */
    public IVersionableHandle getVersionable() {
        return (IVersionableHandle)theItem.toHandle(getRepository());
    }

    public String getName() {
        return name;
    }

    public String getFQName() {
        return fqName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path= path;
    }

    public ItemNamespace getWorkspace() {
        return workspace;
    }

    public IComponent getComponent() {
        return component;
    }

    public void setComponent(IComponent component) {
        this.component= component;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope= scope;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId= versionId;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber= versionNumber;
    }
    
    public void setDisplayOption(VersionDisplayOption opt){
    	versionDisplayOpt = opt;
    }
    
    public VersionDisplayOption getDisplayOption(){
    	return versionDisplayOpt;
    }

    /**
     * Uses the same fields as equals, each null-safe, and the component contributes only its item
     * id hash, matching the sameItemId test in equals. Since mutable fields are included, changing
     * path, component, scope, versionId or the display option on a wrapper held in a hash-based
     * collection leaves it under its old hash.
     */
    @Override
    public int hashCode() {
        final int prime= 31;
        int result= 1;
        result= prime * result + ((fqName == null) ? 0 : fqName.hashCode());
        result= prime * result + ((path == null) ? 0 : path.hashCode());
        result= prime * result + ((theItem == null) ? 0 : theItem.hashCode());
        result= prime * result + ((workspace == null) ? 0 : workspace.hashCode());
        result= prime * result + ((component == null) ? 0 : component.getItemId().hashCode());
        result= prime * result + ((scope == null) ? 0 : scope.hashCode());
        result= prime * result + ((versionId == null) ? 0 : versionId.hashCode());    
        result= prime * result + ((versionDisplayOpt == null) ? 0 : versionDisplayOpt.hashCode());     
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Exact class comparison, so a file wrapper never equals a folder wrapper even when every
        // field matches.
        if (getClass() != obj.getClass()) return false;
        AbstractFileSystemItemWrapper other= (AbstractFileSystemItemWrapper) obj;
        if (fqName == null) {
            if (other.fqName != null)
                return false;
        } else if (!fqName.equals(other.fqName))
            return false;
        if (path == null) {
            if (other.path != null)
                return false;
        } else if (!path.equals(other.path))
            return false;
        if (theItem == null) {
            if (other.theItem != null)
                return false;
        } else if (!theItem.equals(other.theItem))
            return false;
        if (workspace == null) {
            if (other.workspace != null)
                return false;
        } else if (!workspace.equals(other.workspace))
            return false;
        // Components match by item id, so two different objects for the same component count as
        // equal.
        if (component == null) {
            if (other.component != null)
                return false;
        } else if (!component.sameItemId(other.component))
            return false;
        if (scope == null) {
            if (other.scope != null)
                return false;
        } else if (!scope.equals(other.scope))
            return false;
        if (versionId == null) {
            if (other.versionId != null)
                return false;
        } else if (!versionId.equals(other.versionId))
            return false;   
        if (versionDisplayOpt == null) {
            if (other.versionDisplayOpt != null)
                return false;
        } else if (!versionDisplayOpt.equals(other.versionDisplayOpt))
            return false;              
        return true;
    }

    public ITeamRepository getRepositoryHandle() {
        return workspace.getRepository();
    }
    
    /**
     * Looks up the connection for this wrapper's namespace context: a stream is used directly, a
     * workspace defers to its current deliver flow target. With no connection, no deliver flow or
     * no connection for the flow target, the result has a null connection and owner and lockedByMe
     * false.
     */
    public LockInfo getLockInfo() {
    	
    	IWorkspaceConnection lockContextConnection = null;
    	IContributor lockOwner = null;
    	boolean lockedByMe = false;
    	
    	IWorkspaceConnection connection = getCachedConnection();
    	if (connection != null) {
    		if (connection.isStream()) {
    			lockContextConnection = connection;
    		} else {
    			// Not a stream: the lock is held on the stream this workspace delivers to,
    			// so take the lock information from the current deliver flow target.
        		IFlowEntry flowEntry = connection.getFlowTable().getCurrentDeliverFlow();
        		if (flowEntry != null) {
        			lockContextConnection = getCachedConnection(flowEntry.getFlowNode());
        		}	
    		}
    		
    		if (lockContextConnection != null) {
    			// Asks the lock cache for this item's owner in the chosen stream; a null owner
    			// means unlocked.
    			lockOwner = UserLockCache.get().getLock((IVersionableHandle) getItem().toHandle(), lockContextConnection);
    			if (lockOwner != null) {
    				// Compares item ids, so an owner handle and the logged-in contributor match
    				// when they refer to the same user.
    				lockedByMe = lockOwner.sameItemId(getRepository().loggedInContributor());
    			}
    		}
    	}

    	return new LockInfo(lockContextConnection, lockOwner, lockedByMe);
    }
    
    private IWorkspaceConnection getCachedConnection() {
    	return getCachedConnection(getWorkspace().getContextHandle());
    }
    
    /**
     * Returns the workspace manager's connection for the handle, or null when the repository has
     * no workspace manager or the manager returns none.
     */
    private IWorkspaceConnection getCachedConnection(IItemHandle contextHandle) {
    	IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(getRepository());
        if (workspaceManager != null) {
            return workspaceManager.getKnownWorkspaceConnection(contextHandle);
        } 
    	return null;
    }

}
