package com.ibm.rational.test.lm.common.model;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of an asset configuration (a test environment: the attributes of the lab resources
 * that tests run on).
 */
public interface AssetConfigurationHandle extends IItemHandle {
}
