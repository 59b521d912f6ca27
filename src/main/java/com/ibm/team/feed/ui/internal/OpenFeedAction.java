/*
 * Opens a single feed channel in a markup item view, either as a registered object action or when
 * built directly with a selection and a page. run walks the selection, and for each Channel it
 * builds a view input keyed by the channel's hash code, titled with the timeline message, with a
 * status showing the earliest and latest publish dates of its items. The page comes from
 * setActivePart or the constructor, and the selection from selectionChanged or the constructor;
 * run needs the selection to be set.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.feed.ui.FeedUI;
import com.ibm.team.jface.itemview.MarkupItemViewInput;
import com.ibm.team.repository.common.util.NLS;

import java.util.Date;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class OpenFeedAction implements IObjectActionDelegate {
	
	private IStructuredSelection fSelection;
	private IWorkbenchPage fPage;

	private DateFormat fDateFormat = DateFormat.getDateInstance();
	
	public OpenFeedAction() {
		// simple constructor for registered actions
	}

	public OpenFeedAction(IStructuredSelection selection, IWorkbenchPage page) {
		fSelection = selection;
		fPage = page;
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.fPage = targetPart.getSite().getPage();
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			this.fSelection = (IStructuredSelection) selection;
		} else {
			this.fSelection = null;
		}
	}

	public void run(IAction action) {
		// Elements that are not channels are skipped, and each channel opens its own view.
		Object[] objects = fSelection.toArray();
		for (int i = 0; i < objects.length; i++) {
			Object object = objects[i];
			if (object instanceof Channel) {
				openItemView((Channel) object);
			}
		}
	}

	private void openItemView(Channel channel) {
		// The hash code serves as the input id, so the same channel object always maps to the same
		// id.
		String id = String.valueOf(channel.hashCode());
		String name = channel.getTitle();
		MarkupItemViewInput input = new MarkupItemViewInput(new Channel[]{channel}, name, id, true);
		// System-feed channels get the events icon; other channels keep the input's default image.
		if ("com.ibm.team.feed.core.SystemFeed".equals(channel.getCategory())) { //$NON-NLS-1$
			input.setImageDescriptor(ImagePool.EVENTS);
		}
		String title = NLS.bind(Messages.OpenFeedAction_TIMELINE, name, new Object[0]); 
		String status = Messages.OpenFeedAction_NO_ITEMS; 
		Date firstItemDate = null;
		Date lastItemDate = null;		
		NewsItem[] items = channel.getItems();
		// A single pass keeps the minimum and maximum dates: items dated on days 5, 2 and 9 give
		// first 2 and last 9. With no items both stay null and the no-items status remains.
		for (int j = 0; j < items.length; j++) {
			NewsItem item = items[j];
			if (firstItemDate == null || firstItemDate != null && firstItemDate.after(item.getPublishDate())) {
				firstItemDate = item.getPublishDate();
			}
			if (lastItemDate == null || lastItemDate != null && lastItemDate.before(item.getPublishDate())) {
				lastItemDate = item.getPublishDate();
			}
		}
		if(firstItemDate != null && lastItemDate != null) {				
			status = NLS.bind(Messages.OpenFeedAction_DATE_FROM_TO, 
				this.fDateFormat.format(firstItemDate), new Object[] { this.fDateFormat.format(lastItemDate) }); 
		}
		input.setTitle(title);
		input.setStatusLabel(status);
		FeedUI.openItemView(this.fPage, input);
	}
}
