/*
 * Status line item that shows a priority's image and name under a fixed label, and shows the
 * unassigned text instead of a name when the priority is null.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.gadgets.GStatusLine;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.GStatusLineItem;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

public class GAccumulatdPriority extends GStatusLineItem  {
	
	public GAccumulatdPriority(GStatusLine parent, IPriority priority, int style) {
		super(
			parent,
			Messages.GAccumulatdPriority_LABEL,
			parent.getOutlineResources().getImage(WorkItemUI.getImageDescriptor(priority)),
			getText(priority),
			null,
			null,
			true,
			style
		);
	}
	
	/**
	 * A null priority gets the unassigned message, because calling getName on null would throw a
	 * NullPointerException.
	 */
	private static String getText(IPriority priority) {
		return priority != null ? priority.getName() : Messages.GAccumulatdPriority_UNASSIGNED;
	}

}
