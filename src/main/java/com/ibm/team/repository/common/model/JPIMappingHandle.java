package com.ibm.team.repository.common.model;

/**
 * A reference to a JPI mapping.
 */
public interface JPIMappingHandle extends SimpleItemHandle {
}
