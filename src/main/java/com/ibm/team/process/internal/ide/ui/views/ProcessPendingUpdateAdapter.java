/*
 * Pending-update placeholder whose parent can be set, so getParent on the placeholder itself
 * returns that stored parent.
 */
package com.ibm.team.process.internal.ide.ui.views;

import org.eclipse.ui.progress.PendingUpdateAdapter;

public class ProcessPendingUpdateAdapter extends PendingUpdateAdapter {

	private Object fParent;
	
	public void setParent(Object parent) {
		fParent = parent;
	}
	
	public Object getParent(Object element) {
		if (element == this)
			return fParent;
		
		return super.getParent(element);
	}
	
}
