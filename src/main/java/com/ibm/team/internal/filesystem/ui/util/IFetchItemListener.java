/*
 * Callbacks for a FetchItemFuture: fetchDone after its item is set, fetchFailed with the
 * exception.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IFetchItemListener {
    void fetchDone(FetchItemFuture future);
    void fetchFailed(FetchItemFuture future, TeamRepositoryException failure);
}
