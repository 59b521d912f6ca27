package com.ibm.team.filesystem.rcp.core.internal.changes.model;

/**
 * Specialization of IFileSystemWorkItem for suspended activities.
 */
public interface ISuspendedWorkItem extends IFileSystemWorkItem { }
