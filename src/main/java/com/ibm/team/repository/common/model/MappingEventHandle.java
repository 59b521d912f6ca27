package com.ibm.team.repository.common.model;

/**
 * A reference to a mapping event.
 */
public interface MappingEventHandle extends SimpleItemHandle {
}
