package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IConfigurationAwareItem;

/**
 * A simple item whose states belong to configurations.
 */
public interface ConfigurationAwareSimpleItem extends SimpleItem, ConfigurationAwareSimpleItemHandle, IConfigurationAwareItem {
}
