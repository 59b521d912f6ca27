/*
 * Models one item in an outgoing workspace node that carries an item conflict report, a logical
 * change, or both, and turns their path hints into display names and paths. When no usable path is
 * available, names fall back to the localized message Messages.ConflictItemNode_0. Full and local
 * paths first try to resolve through the model's outgoing team place connection, then fall back to
 * joining hint names. Static helpers build log strings, and sameItem with update lets a refreshed
 * node hand its conflict data to an existing node for the same conflict.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ConflictItemNode implements IConflictItem {

	IVersionableHandle handle;
	int type;
	IItemConflictReport conflict;
	ILogicalChange logicalChange;
	OutgoingWorkspaceNode parent;

	public ConflictItemNode(OutgoingWorkspaceNode parent, IItemConflictReport conflict, int type, ILogicalChange logicalChange) {
		this.parent= parent;
		this.conflict= conflict;
		this.type= type;
		this.logicalChange= logicalChange;
		// The item comes from the conflict report when one is given, else from the logical change,
		// so at least one of the two must be non-null.
		handle= conflict != null ? conflict.item() : logicalChange.item();
	}

	public IVersionableHandle getItem() {
		return handle;
	}

	public int getType() {
		return type;
	}

	public IOutgoingActivitySource getOutgoingActivitySource() {
		return parent;
	}

	public ILogicalChange getLogicalChange() {
		return logicalChange;
	}

	
	public IItemConflictReport getItemConflictReport() {
		return conflict;
	}

	@Override
	public String getResourceName(boolean includePath) {
		// Passes newPathHint as false, so the name is built from the old path hint.
		return getResourceName(false, includePath);
	}

	public String getResourceName(boolean newPathHint, boolean includePath) {
		StringBuffer result= null;
		if (logicalChange != null) {
			String[] path= newPathHint ? logicalChange.getNewPathHint() : logicalChange.getPathHint();
			// A missing new path hint falls back to the old one.
			if (path == null)
				path= logicalChange.getPathHint();
				
			// Without includePath only the last segment is returned, e.g. {"src","a","B.java"}
			// gives "B.java"; with includePath the segments are joined as "src/a/B.java".
			if (!includePath && path.length >= 1)
				return path[path.length - 1];
			result = new StringBuffer();
			for (int i = 0; i < path.length; i++) {
				result.append(path[i]);
				if (i < path.length - 1)
					result.append('/');				
			}
		}
		// A null logical change or an empty path array leaves result null or empty, which yields
		// the placeholder message.
		return (result == null || (result.length() <= 0)) ? Messages.ConflictItemNode_0 : result.toString();
	}
	
	/**
	 * Writes the item UUID and the proposed, selected and common-ancestor state ids, using
	 * "<null>" for any state that is absent; conflict must be non-null.
	 */
	static String getLogDescription(IItemConflictReport conflict) {
		String result= "";
		IVersionableHandle handle= conflict.item();
		result += "item: " + handle.getItemId().getUuidValue();
		result += " - Proposed state: " + (conflict.getProposedContributorState() != null ? conflict.getProposedContributorState().getStateId().getUuidValue() : "<null>");
		result += " - Selected state: " + (conflict.getSelectedContributorState() != null ? conflict.getSelectedContributorState().getStateId().getUuidValue() : "<null>");
		result += " - Previous state: " + (conflict.getCommonAncestorState() != null ? conflict.getCommonAncestorState().getStateId().getUuidValue() : "<null>");
		return result;
	}
	
	static String getLogDescription(ILogicalChange logicalChange) {
		StringBuffer result= new StringBuffer();
		IVersionableHandle handle= logicalChange.item();
		result.append("item: "+ handle.getItemId().getUuidValue()); //$NON-NLS-1$
		
		// Each segment gets a leading slash, so {"a","b"} yields "item: <uuid>/a/b".
		String[] path= logicalChange.getPathHint();		
		for (int i = 0; i < path.length; i++) {
			result.append("/" + path[i]); //$NON-NLS-1$
		}
		
		// Change type flags: 1 add, 2 delete, 4 modify, 8 move, 16 noop
		if (logicalChange.isChangeType(1)) 
			result.append(" (change type: add)"); //$NON-NLS-1$
		else if (logicalChange.isChangeType(2))
			result.append(" (change type: delete)"); //$NON-NLS-1$
		else if (logicalChange.isChangeType(4) && logicalChange.isChangeType(8))
			result.append(" (change type: modify, move)"); //$NON-NLS-1$
		else if (logicalChange.isChangeType(4)) 
			result.append(" (change type: modify)"); //$NON-NLS-1$
		else if (logicalChange.isChangeType(8))
			result.append(" (change type: move)"); //$NON-NLS-1$
		else if (logicalChange.isChangeType(16))
			result.append(" (change type: noop)"); //$NON-NLS-1$
		
		// Only the first matching change type is appended, and modify with move is tested before
		// modify alone; conflict type codes outside 1 to 10 append nothing.
		if (logicalChange instanceof ILogicalConflict) {
			ILogicalConflict logicalConflict= (ILogicalConflict)logicalChange;
			switch (logicalConflict.conflictType()) {
				case 1:
					result.append(" (conflict type: add-add)"); //$NON-NLS-1$
					break;
				case 2:
					result.append(" (conflict type: add-delete)"); //$NON-NLS-1$
					break;
				case 3:
					result.append(" (conflict type: delete-add)"); //$NON-NLS-1$
					break;
				case 4:
					result.append(" (conflict type: delete-move)"); //$NON-NLS-1$
					break;
				case 5:
					result.append(" (conflict type: delete-modify)"); //$NON-NLS-1$
					break;
				case 6:
					result.append(" (conflict type: move-move)"); //$NON-NLS-1$
					break;
				case 7:
					result.append(" (conflict type: move-add)"); //$NON-NLS-1$
					break;
				case 8:
					result.append(" (conflict type: move-delete)"); //$NON-NLS-1$
					break;
				case 9:
					result.append(" (conflict type: modify-modify)"); //$NON-NLS-1$
					break;
				case 10:
					result.append(" (conflict type: modify-delete)"); //$NON-NLS-1$
					break;
			}
		}
		return result.toString();
	}
	
	
	/**
	 * Update this ConflictItemNode with the values from another
	 * conflict item.  
	 * 
	 * This method should only be invoked if it is known that
	 * the existing conflict item and the other conflict item 
	 * actually represent the same item..
	 * 
	 * @param other
	 */
	public void update(ConflictItemNode other) {
		
		// update accepts only a node for which sameItem holds.
		if (!sameItem(this, other)) {
			throw new IllegalStateException("Updating with conflict item representing different item"); //$NON-NLS-1$
		}		
		
		// Only the conflict report and logical change are replaced; handle, type and parent keep
		// their current values.
		conflict= other.conflict;
		logicalChange= other.logicalChange;
	}

	/**
	 * Return true if both nodes represent a conflict of the same
	 * conflict type on the same item under the same parent node.
	 * 
	 * @param node
	 * @param other
	 * @return true if both nodes represent the same conflict
	 */
	public static boolean sameItem(ConflictItemNode node, ConflictItemNode other) {		
		// The items must be the same item
		if (! node.handle.sameItemId(other.handle)) {
			return false;
		}
		
		// The parent nodes must be the same 
		if (node.parent != other.parent) {
			return false;
		}
		
		// Both nodes must have a non-null logical change here, since its kind is read directly.
		if (node.logicalChange.kind() != other.logicalChange.kind()) {
			return false;
		}
		
		// Kind 1 is a conflict
		if (node.logicalChange.kind() == 1) {
			// Kind 1 is cast to ILogicalConflict, and the nodes match only when their conflict
			// type codes are equal.
			if (((ILogicalConflict)node.logicalChange).conflictType() == ((ILogicalConflict)other.logicalChange).conflictType()) {
				return true;
			}
			return false;
		}
		
		// Any kind other than 1 never matches, even when the item and parent are the same.
		return false;
	}
	
	@Override
	public String getFullPath(boolean newPath, IProgressMonitor progress) {
		String name= null;
		// The connection of the outgoing team place supplies the context used to resolve the path.
		IConnection connection= getOutgoingActivitySource().getModel().getOutgoingTeamPlace();
		// Uses the new or old ancestor hint, and falls back to the old one when the new hint is
		// null.
		List<INameItemPair> pathHint= newPath ? getLogicalChange().getNewAncestorPathHint() : getLogicalChange().getAncestorPathHint();
		if (pathHint == null) {
			pathHint= getLogicalChange().getAncestorPathHint();
		}
		try {
			// A FileSystemClientException is swallowed, so an unresolved path falls through to
			// joining the hint names.
			IPath relativePath= ComponentSyncUtil.findRelativePath(connection.getContextHandle(), getLogicalChange().component(), pathHint, progress);
			if (relativePath != null) {
				name= relativePath.toPortableString();
			}
		} catch (FileSystemClientException e) {
			// Cannot resolve from workspace
		}
		if (name == null) {
			// Joins the pair names with '/', e.g. pairs named "proj" and "src" give "proj/src"; an
			// empty hint list leaves name null and yields the placeholder.
			StringBuffer result= new StringBuffer();
			for (Iterator<INameItemPair> iterator= pathHint.iterator(); iterator.hasNext();) {
				INameItemPair pair= iterator.next();
				result.append(pair.getName());
				if (iterator.hasNext()) {
					result.append('/');
				}
			}
			if (result.length() > 0) {
				name= result.toString();
			}
		}
		return name == null ? Messages.ConflictItemNode_0 : name;
	}

	@Override
	public String getName(boolean newName) {
		// Works like getResourceName(newName, false), but an empty path array returns the
		// placeholder instead of building a string.
		if (logicalChange != null) {
			String[] path= newName ? logicalChange.getNewPathHint() : logicalChange.getPathHint();
			if (path == null)
				path= logicalChange.getPathHint();
				
			if (path.length >= 1)
				return path[path.length - 1];
		}
		return Messages.ConflictItemNode_0;
	}

	public String getLocalPath(IProgressMonitor progress) {
		// The 100 work units are split, 80 for the shareable lookup and 20 for the fallback path.
		SubMonitor monitor= SubMonitor.convert(progress, 100);
		String name= null;
		IConnection connection= getOutgoingActivitySource().getModel().getOutgoingTeamPlace();
		try {
			// Looks up the local shareable for this item in the logical change's component; a
			// failure is ignored, as in getFullPath.
			IShareable shareable= ComponentSyncUtil.findShareable(connection.getContextHandle(), getLogicalChange().component(), getItem(), monitor.newChild(80));
			if (shareable != null) {
				name= shareable.getLocalPath().toPortableString();
			}
		} catch (FileSystemClientException e) {
			// Cannot resolve
		}
		if (name == null) {
			// Falls back to the old-path full path, which returns the placeholder rather than
			// null, so this method does not return null.
			name= getFullPath(false, monitor.newChild(20));
		}
		return name;
	}
	
}
