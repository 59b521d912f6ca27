/*
 * An object-contribution action that marks every item of each selected feed channel as read.
 * selectionChanged keeps the latest structured selection, and run walks it and passes each
 * channel's items to FeedManager.setRead with true.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Marks all items in a Feed as "read".
 */
public class MarkFeedReadAction implements IObjectActionDelegate {

	private IStructuredSelection fSelection;
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// ignore
	}

	public void run(IAction action) {
		for (Iterator iter= fSelection.iterator(); iter.hasNext();) {
			// Every selected element must be a Channel, or the cast throws; run also depends on a
			// structured selection having been delivered first.
			Channel channel= (Channel) iter.next();
			FeedManager.getDefault().setRead(channel.getItems(), true);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			// Non-structured selections are ignored, and the previous structured selection stays
			// in place.
			fSelection= (IStructuredSelection) selection;
		}		
	}
}
