package com.ibm.team.filesystem.rcp.core.internal.changes.model;

/**
 * Specialization of IRemoteActivity for suspended activity.
 */
public interface ISuspendedRemoteActivity extends IRemoteActivity { 

}
