package com.ibm.team.scm.svn.common.model;

import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.scm.svn.common.ISvnRepositoryHandle;

/**
 * A handle of a Subversion repository item of the svn model.
 */
public interface SvnRepositoryHandle extends SimpleItemHandle, ISvnRepositoryHandle {
}
