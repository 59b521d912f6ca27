package com.ibm.rational.test.lm.common.model;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a collection of lab resources (a test cell).
 */
public interface ResourceCollectionHandle extends IItemHandle {
}
