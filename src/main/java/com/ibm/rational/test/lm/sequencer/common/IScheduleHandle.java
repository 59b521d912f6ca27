package com.ibm.rational.test.lm.sequencer.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a schedule.
 */
public interface IScheduleHandle extends IItemHandle {
}
