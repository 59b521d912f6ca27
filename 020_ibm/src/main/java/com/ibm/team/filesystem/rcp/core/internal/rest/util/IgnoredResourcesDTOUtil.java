/*
 * Registers a listener for all ignore manager events and turns each batch into one refresh
 * notification on a server notification channel. The notification carries the local paths of every
 * ignore event's optimal known traversal roots.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreEvent;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.restproxy.notification.IServerNotificationChannel;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;

import java.util.ArrayList;
import java.util.List;

public class IgnoredResourcesDTOUtil {
	
	/**
	 * Each call adds another listener to the ignore manager; nothing here removes it.
	 */
	public static void startIgnoredResourcesNotification(final IServerNotificationChannel notifier) {
		
		IListener listener = new IListener() {

			@Override
			public void handleEvents(List events) {
				List<String> roots = new ArrayList<String>();

				// Events that are not `IIgnoreEvent`s are skipped; paths from all ignore events in
				// the batch go into one list.
				for (IEvent event : (List<IEvent>)events) {
					if (!(event instanceof IIgnoreEvent))
						continue;
					IIgnoreEvent ignoreEvent = (IIgnoreEvent) event;
					for (IShareable root : ignoreEvent.getOptimalKnownTraversalRoots()) {
						roots.add(root.getLocalPath().toString());
					}
				}
				// `roots` is created above, so a notification is queued for every batch, carrying
				// an empty array when no ignore events were present.
				if (roots != null) {
					notifier.queueNotification("IgnoredResourcesDTORefreshNotification", IFilesystemRestClient.IgnoredResourcesDTORefreshEvent.TYPE,  //$NON-NLS-1$
							new IFilesystemRestClient.IgnoredResourcesDTORefreshEvent(roots.toArray(new String[roots.size()])));
				}
			}
		};
		SharingManager.getInstance().getIgnoreManager().addGenericListener(IIgnoreEvent.ALL_EVENTS, listener);
	}
	
}
