/*
 * Base folder type with a sync context, a path and an untyped parent.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

public interface ISyncFolder {
	
	public IComponentSyncContext getModel();

	public String getPath();
	
	public Object getParent();
}
