package com.ibm.team.scm.common.internal;

import com.ibm.team.scm.common.IFolder;

/**
 * A folder as stored.
 */
public interface Folder extends Versionable, FolderHandle, IFolder {
}
