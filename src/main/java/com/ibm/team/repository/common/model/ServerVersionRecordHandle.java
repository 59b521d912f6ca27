package com.ibm.team.repository.common.model;

/**
 * A reference to a server version record.
 */
public interface ServerVersionRecordHandle extends SimpleItemHandle {
}
