package com.ibm.rational.test.lm.sequencer.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of an execution sequence result.
 */
public interface IExecutionSequenceResultHandle extends IItemHandle {
}
