package com.ibm.team.scm.common.dto;

/**
 * A point in the change history of a configuration, as a client last saw it.
 */
public interface ISyncTime {
}
