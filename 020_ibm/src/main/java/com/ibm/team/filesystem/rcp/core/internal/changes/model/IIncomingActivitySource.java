/*
 * Empty subtype of IActivitySource that adds no members.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

public interface IIncomingActivitySource extends IActivitySource { }
