package com.ibm.rqm.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a search term.
 */
public interface ISearchTermHandle extends IItemHandle {
}
