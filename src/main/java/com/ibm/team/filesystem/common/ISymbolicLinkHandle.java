package com.ibm.team.filesystem.common;

import com.ibm.team.scm.common.IVersionableHandle;

/**
 * A handle to a symbolic link whose states are kept.
 */
public interface ISymbolicLinkHandle extends IVersionableHandle {
}
