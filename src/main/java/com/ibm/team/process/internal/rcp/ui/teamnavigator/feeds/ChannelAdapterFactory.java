/*
 * Adapts feed channels to a menu operation target, so the team navigator can delete, open and
 * refresh them. Every getAdapter call returns a new anonymous target that ignores the adaptable
 * object. Each target method looks only at the selection and acts only when its first element is a
 * Channel.
 */
package com.ibm.team.process.internal.rcp.ui.teamnavigator.feeds;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.ui.internal.DeleteSubscriptionAction;
import com.ibm.team.feed.ui.internal.OpenFeedAction;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import java.util.Iterator;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class ChannelAdapterFactory implements IAdapterFactory {

	public ChannelAdapterFactory() {
		super();
	}

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		return new IMenuOperationTarget() {

			public boolean canDoOperation(String actionId,
					IStructuredSelection selection) {
				// Only the first element is tested. The remaining selected elements are not
				// checked before an action id is accepted.
				if (selection.getFirstElement() instanceof Channel) {
					if (DELETE.equals(actionId)) {
						return true;
					}
					if ("jazz.open".equals(actionId)) { //$NON-NLS-1$
						return true;
					}
					if (REFRESH.equals(actionId)) {
						return true;
					}
				}
				return false;
			}

			public void doOperation(String actionId, IWorkbenchSite site,
					IStructuredSelection selection) {
				if (selection.getFirstElement() instanceof Channel) {
					if (DELETE.equals(actionId)) {
						DeleteSubscriptionAction del = new DeleteSubscriptionAction(site);
						// The delete action receives the selection through selectionChanged before
						// it runs. No IAction is passed to either call.
						del.selectionChanged(null, selection);
						del.run(null);
					}
					if ("jazz.open".equals(actionId)) { //$NON-NLS-1$
						// The open action gets the whole selection and the site's page at
						// construction, so no separate selection step is needed.
						OpenFeedAction open = new OpenFeedAction(selection, site.getPage());
						open.run(null);
					}
					if (REFRESH.equals(actionId)) {
						// Refresh visits every selected element and casts it to Channel. A
						// selection led by a channel but also holding other objects throws
						// ClassCastException at the first non-channel.
						Iterator iterator = selection.iterator();
						while (iterator.hasNext()) {
							Channel next = (Channel)iterator.next();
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

	public Class[] getAdapterList() {
		return new Class[] { IMenuOperationTarget.class };
	}

}
