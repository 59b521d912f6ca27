/*
 * Empty subtype of IRemoteActivity that adds no members.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

public interface IOutgoingRemoteActivity extends IRemoteActivity { 

}
