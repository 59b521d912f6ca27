package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Represents a versionable's paths on different sides of a conflict and provides access to the
 * source items and their workspaces
 */
public interface IConflictItem extends IAbstractConflictItem {
	
	/**
	 * One kind of conflict involves the creation of conflicting paths, one pointing to the creation
	 * of an item on the outgoing workspace and the same path pointing to an incoming creation.
	 * 
	 * Another kind of conflict is where either the path has existed on both sides historically
	 * (e.g., b0 -> p, b0 -> p) or one path has name on one side and another path has the same
	 * name on the other side (e.g., b0 -> p, b1 ->p).
	 */
	public static final int CONFLICT = 1;
	
	/**
	 * An initial incoming conflict that resolves automatically to no change sometimes called
	 * incidental.
	 */
	public static final int INCIDENTAL = 2;

	/**
	 * Represents a non-initial merge that is resolvable by an automerge where one path
	 * has changed on one side and similarly changed on the other (e.g., b0 -> p, b1 -> p).
	 */
	public static final int AUTO_MERGE = 3;
	
	/**
	 * @return one of the type constants {CONFLICT, INCIDENTAL, AUTO_MERGE}
	 */
	public int getType();
	
	/**
	 * The ancestor path is given as name and item pairs. The "new" variant below is a separate
	 * hint.
	 */
	public List<INameItemPair> getAncestorPathHint();

	public List<INameItemPair> getNewAncestorPathHint();
	
	/**
	 * @param syntheticInContextName
	 * @return the name portion of the path with optional synthetic marker (e.g., [NEW])
	 */
	public String getResourceName(boolean syntheticInContextName);
	
	/**
	 * Takes a progress monitor, so building the path can run long. portable selects which form of
	 * the path is returned.
	 */
	public String getFullPath(boolean portable, IProgressMonitor monitor);
	
	public String getLocalPath(IProgressMonitor monitor);

	public IItemConflictReport getItemConflictReport();
	
	public ILogicalChange getLogicalChange();

	public IOutgoingActivitySource getOutgoingActivitySource();
	
	/**
	 * The parent is a folder handle here, whereas ILocalConflictItem returns an IUnresolvedFolder
	 * as its parent.
	 */
	public IFolderHandle getParent();
}
