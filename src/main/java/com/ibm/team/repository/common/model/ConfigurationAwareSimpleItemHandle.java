package com.ibm.team.repository.common.model;

/**
 * A reference to a simple item whose states belong to configurations.
 */
public interface ConfigurationAwareSimpleItemHandle extends SimpleItemHandle {
}
