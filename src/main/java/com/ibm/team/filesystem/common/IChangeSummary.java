package com.ibm.team.filesystem.common;

import java.util.List;

import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.INameItemPair;

/**
 * A summary of a change to one versionable: the kinds of change, the states before and after, and
 * where the versionable lies. The change type is a bit mask.
 */
public interface IChangeSummary {

	/**
	 * The name given in a path hint to a segment whose name is not known.
	 */
	String UNKNOWN_PATH = "<unknown path>"; //$NON-NLS-1$

	/**
	 * @return whether any bit of the given mask is set in the change type
	 */
	boolean isChangeType(int type);

	/**
	 * @return whether any bit of the given mask is set in the kinds of modification
	 */
	boolean isModificationChange(int type);

	/**
	 * @return the versionable that changed
	 */
	IVersionableHandle item();

	/**
	 * @return the state before the change, or null for an addition
	 */
	IVersionableHandle beforeState();

	/**
	 * @return the state after the change, or null for a deletion
	 */
	IVersionableHandle afterState();

	/**
	 * @return the folder that holds the versionable after the change
	 */
	IFolderHandle parent();

	/**
	 * @return the names of the path to the versionable before the change
	 */
	String[] getPathHint();

	/**
	 * @return the names of the path to the versionable after the change
	 */
	String[] getNewPathHint();

	/**
	 * @return the folders on the path to the versionable before the change, with their names
	 */
	List<INameItemPair> getAncestorPathHint();

	/**
	 * @return the folders on the path to the versionable after the change, with their names
	 */
	List<INameItemPair> getNewAncestorPathHint();
}
