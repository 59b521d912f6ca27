package com.ibm.rqm.buildintegration.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a build record.
 */
public interface IBuildRecordHandle extends IItemHandle {
}
