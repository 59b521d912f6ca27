package com.ibm.team.scm.common.internal;

import com.ibm.team.scm.common.IFolderHandle;

/**
 * The handle of a folder.
 */
public interface FolderHandle extends VersionableHandle, IFolderHandle {
}
