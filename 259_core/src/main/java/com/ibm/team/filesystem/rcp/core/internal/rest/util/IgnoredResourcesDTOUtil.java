/*
 * Forwards ignore-rule changes from the local sharing manager to a REST notification channel. It
 * does this by registering a listener that turns each batch of events into one refresh event
 * carrying the affected root paths.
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
     * Each call registers another listener, so calling it twice queues two notifications per
     * batch.
     */
    public static void startIgnoredResourcesNotification(
            final IServerNotificationChannel notifier) {
        IListener listener = new IListener() {
            public void handleEvents(List events) {
                // Stays null until an ignore event arrives; other event types in the batch are
                // skipped.
                List<String> roots = null;
                for (IEvent event : (List<IEvent>) events) {
                    if (!(event instanceof IIgnoreEvent)) {
                        continue;
                    }
                    IIgnoreEvent ignoreEvent = (IIgnoreEvent) event;
                    if (roots == null) {
                        roots = new ArrayList<String>(ignoreEvent.getRoots()
                                .size());
                    }
                    for (IShareable root : ignoreEvent.getRoots()) {
                        // Paths are sent in portable form, with forward slashes as separators.
                        roots.add(root.getLocalPath().toPortableString());
                    }
                }
                // A batch with an ignore event but no roots still queues a notification, with an
                // empty array. A batch without any ignore event queues none.
                if (roots != null) {
                    notifier.queueNotification(
                            "IgnoredResourcesDTORefreshNotification", //$NON-NLS-1$
                            IFilesystemRestClient.IgnoredResourcesDTORefreshEvent.TYPE,
                            new IFilesystemRestClient.IgnoredResourcesDTORefreshEvent(roots
                                    .toArray(new String[roots.size()])));
                }
            }
        };
        SharingManager.getInstance().getIgnoreManager()
                .addGenericListener(IIgnoreEvent.ALL_EVENTS, listener);
    }
}
