package com.ibm.team.scm.svn.common;

import com.ibm.team.repository.common.ISimpleItemHandle;

/**
 * Identifies a {@link ISvnRepository}.
 * 
 */
public interface ISvnRepositoryHandle extends ISimpleItemHandle {

}
