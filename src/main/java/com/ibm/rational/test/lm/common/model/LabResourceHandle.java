package com.ibm.rational.test.lm.common.model;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a lab resource (a machine or virtual image that tests run on).
 */
public interface LabResourceHandle extends IItemHandle {
}
