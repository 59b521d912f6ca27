package com.ibm.team.apt.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle to an iteration plan record.
 */
public interface IIterationPlanRecordHandle extends IAuditableHandle {
}
