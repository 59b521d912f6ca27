/*
 * Exposes local conflict items for a component sync context, plus update and dispose.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import java.util.List;

public interface ILocalConflictSource {

    public List<ILocalConflictItem> getConflicts();
    
	public void dispose();

    public void update();

	public IComponentSyncContext getModel();

}
