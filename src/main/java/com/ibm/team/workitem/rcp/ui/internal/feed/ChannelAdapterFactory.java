/*
 * Adapts objects to menu operation targets that offer delete, open and refresh for feed channels.
 * Each getAdapter call returns a new anonymous target, whatever the adaptable object or requested
 * type. Only the first element of the selection decides whether an operation applies.
 */
package com.ibm.team.workitem.rcp.ui.internal.feed;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.ui.internal.DeleteSubscriptionAction;
import com.ibm.team.feed.ui.internal.OpenFeedAction;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import java.util.Iterator;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Adapter factory for finding menu operations to work with Channels.
 */
public class ChannelAdapterFactory implements IAdapterFactory {

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		return new IMenuOperationTarget() {

			// Any other action id, or a first element that is not a channel, gives false.
			public boolean canDoOperation(String actionId, IStructuredSelection selection) {
				Object input = selection.getFirstElement();
				if (input instanceof Channel) {
					if (IMenuOperationTarget.DELETE.equals(actionId)) {
						return true;
					} else if ("jazz.open".equals(actionId)) { //$NON-NLS-1$
						return true;
					} else if (IMenuOperationTarget.REFRESH.equals(actionId)) {
						return true;
					}
				}
				return false;
			}

			public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
				Object input = selection.getFirstElement();
				if (input instanceof Channel) {
					if (IMenuOperationTarget.DELETE.equals(actionId)) {
						DeleteSubscriptionAction del = new DeleteSubscriptionAction(site);
						// The delete action receives the selection through selectionChanged before
						// run, since it is built with only the site.
						del.selectionChanged(null, selection);
						del.run(null);
					}
					if ("jazz.open".equals(actionId)) { //$NON-NLS-1$
						OpenFeedAction open = new OpenFeedAction(selection, site.getPage());
						open.run(null);
					}
					if (IMenuOperationTarget.REFRESH.equals(actionId)) {
						// Refresh loops over every selected element rather than just the first,
						// marking each as an explicit refresh before asking the manager to load
						// its news.
						for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
							Channel next = (Channel) iterator.next();
							next.setExplicitRefresh(true);
							FeedManager.getDefault().loadNews(next);
						}
					}
				}
			}

			public String getLabel(String actionId) {
				return null;
			}
		};
	}

	/**
	 * Only the menu operation target type is advertised.
	 */
	public Class[] getAdapterList() {
		return new Class[] { IMenuOperationTarget.class };
	}

}
