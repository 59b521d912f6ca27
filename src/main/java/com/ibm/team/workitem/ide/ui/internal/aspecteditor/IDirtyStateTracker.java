/*
 * Lets an editor mark its content as changed and query that flag.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

public interface IDirtyStateTracker {

	public abstract void setDirty();
	
	public abstract boolean isDirty();

}
