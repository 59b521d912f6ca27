/*
 * Empty subtype of IFileSystemWorkItem that declares nothing further.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

public interface IIncomingWorkItem extends IFileSystemWorkItem { }
