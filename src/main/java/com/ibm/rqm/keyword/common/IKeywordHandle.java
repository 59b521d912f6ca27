package com.ibm.rqm.keyword.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a keyword.
 */
public interface IKeywordHandle extends IItemHandle {
}
