package com.ibm.rqm.planning.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a datapool record selection criteria.
 */
public interface IDatapoolRecordSelectionCriteriaHandle extends IItemHandle {
}
