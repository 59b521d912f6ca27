package com.ibm.team.filesystem.rcp.core.internal.changes.model;

/**
 * Specialization of IRemoteChangeSummary for suspended activities.
 */
public interface ISuspendedRemoteChangeSummary extends IRemoteChangeSummary { }
