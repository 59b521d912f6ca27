package com.ibm.team.filesystem.rcp.core.internal.changes.model;

/**
 * Specialization of IActivitySource for suspended activities.
 */
public interface ISuspendedActivitySource extends IActivitySource { }
