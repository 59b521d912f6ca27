/*
 * Empty subtype of IRemoteActivity that inherits every member unchanged.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

public interface IIncomingRemoteActivity extends IRemoteActivity { 

}
