/*
 * Empty subtype of IActivityFolder that adds no members of its own.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

public interface IOutgoingActivityFolder extends IActivityFolder { }
