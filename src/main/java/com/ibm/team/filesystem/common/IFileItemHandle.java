package com.ibm.team.filesystem.common;

import com.ibm.team.scm.common.IVersionableHandle;

/**
 * A handle to a file item: a file whose states are kept.
 */
public interface IFileItemHandle extends IVersionableHandle {
}
