package com.ibm.team.scm.common;


/**
 * A handle to a folder versionable.
 */
public interface IFolderHandle extends IVersionableHandle {
}
