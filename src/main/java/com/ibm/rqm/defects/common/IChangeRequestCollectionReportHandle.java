package com.ibm.rqm.defects.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a change request collection report.
 */
public interface IChangeRequestCollectionReportHandle extends IItemHandle {
}
