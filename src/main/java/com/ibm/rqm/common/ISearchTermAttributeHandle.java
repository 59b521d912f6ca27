package com.ibm.rqm.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a search term attribute.
 */
public interface ISearchTermAttributeHandle extends IItemHandle {
}
