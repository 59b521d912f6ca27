package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IConfigurationAwareItemHandle;

/**
 * A reference to a simple item whose states belong to configurations.
 */
public interface ConfigurationAwareSimpleItemHandle extends SimpleItemHandle, IConfigurationAwareItemHandle {
}
