/*
 * Toolbar action that moves to the next or previous difference in the changes view's active page.
 * The boolean given at construction selects the icon, the tooltip text and the direction passed to
 * gotoDifference.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.jface.action.Action;

public class NavigateAction extends Action {

	boolean next;
	LocalWorkspaceChangesView viewPart;

	public NavigateAction(LocalWorkspaceChangesView viewPart, boolean next) {
		this.viewPart = viewPart;
		this.next = next;
		setImageDescriptor(next ? ImagePool.NEXT_NAV_ICON : ImagePool.PREVIOUS_NAV_ICON);
		setToolTipText(next ? Messages.NavigateAction_NextChangeTooltip : Messages.NavigateAction_PreviousChangeTooltip);
	}

	public void run() {
		viewPart.getActiveChangesViewPage().getLocalConfiguration().gotoDifference(next);
	}

}
