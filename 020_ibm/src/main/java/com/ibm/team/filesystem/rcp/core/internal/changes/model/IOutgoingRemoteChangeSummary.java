/*
 * Empty subtype of IRemoteChangeSummary that adds no members.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

public interface IOutgoingRemoteChangeSummary extends IRemoteChangeSummary {

}
