package com.ibm.team.filesystem.rcp.core.internal.changes.model;

/**
 * Specialization of IActivityFolder for suspended activities
 */
public interface ISuspendedActivityFolder extends IActivityFolder { }
