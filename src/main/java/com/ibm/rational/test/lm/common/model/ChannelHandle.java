package com.ibm.rational.test.lm.common.model;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of an execution channel (a combination of test environment attributes that tests run on).
 */
public interface ChannelHandle extends IItemHandle {
}
