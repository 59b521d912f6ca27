package com.ibm.team.scm.common;

/**
 * A move or rename of a versionable that a patch brings: its name and parent before and after.
 */
public interface IMoveChangeDetail extends IChangeDetail {

	boolean isMove();

	boolean isRename();

	String getBeforeName();

	String getAfterName();

	IFolderHandle getBeforeParent();

	IFolderHandle getAfterParent();

	/**
	 * @return the segments of the path of the parent before the move, or null
	 */
	String[] getBeforeParentPathHint();

	/**
	 * @return the segments of the path of the parent after the move, or null
	 */
	String[] getAfterParentPathHint();
}
