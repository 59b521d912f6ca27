package com.ibm.team.repository.common.model;

/**
 * A simple item whose states belong to configurations.
 */
public interface ConfigurationAwareSimpleItem extends SimpleItem, ConfigurationAwareSimpleItemHandle {
}
