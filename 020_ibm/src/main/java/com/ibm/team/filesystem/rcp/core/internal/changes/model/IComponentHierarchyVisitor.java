/*
 * Callback for IComponentSyncContext.visitComponentHierarchy, receiving one component sync context
 * per call.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

public interface IComponentHierarchyVisitor {
	public void visit(IComponentSyncContext child);
}
