/*
 * Empty subtype of IActivityFolder that adds no members.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

public interface IIncomingActivityFolder extends IActivityFolder { }
