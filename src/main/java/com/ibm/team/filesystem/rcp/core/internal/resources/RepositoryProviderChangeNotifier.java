/*
 * Event source that queues "map" and "unmap" events for an Eclipse project. Each event reports the
 * same string as its type and as its single category. getInstance hands out one shared notifier,
 * created lazily under a class lock, though the public constructor still allows separate
 * instances.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IEventSource;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class RepositoryProviderChangeNotifier extends EventSource {

    /**
     * Set on the first getInstance call; guarded by the class lock.
     */
    private static RepositoryProviderChangeNotifier instance;

    public RepositoryProviderChangeNotifier() {
        super();
    }

    /**
     * The lock makes concurrent first calls share one instance.
     */
    public static RepositoryProviderChangeNotifier getInstance() {
        synchronized(RepositoryProviderChangeNotifier.class) {
            if (instance == null) {
                instance = new RepositoryProviderChangeNotifier();
            }
            return instance;
        }
    }

    /**
     * The project is captured by the anonymous event; the event names this notifier as its source.
     */
    public void queueMapping(final IProject project) {
        queueEvent(new IRepositoryProviderMappingEvent() {

            public IProject getProject() {
                return project;
            }

            public List getCategories() {
                return Collections.singletonList("map"); //$NON-NLS-1$
            }

            public IEventSource getEventSource() {
                return RepositoryProviderChangeNotifier.this;
            }

            public String getEventType() {
                return "map"; //$NON-NLS-1$
            }});
    }



    /**
     * Same shape as queueMapping, but it uses "unmap" for both the event type and its category.
     */
    public void queueUnmapping(final IProject project) {
        queueEvent(new IRepositoryProviderMappingEvent() {

            public IProject getProject() {
                return project;
            }

            public List getCategories() {
                return Collections.singletonList("unmap"); //$NON-NLS-1$
            }

            public IEventSource getEventSource() {
                return RepositoryProviderChangeNotifier.this;
            }

            public String getEventType() {
                return "unmap"; //$NON-NLS-1$
            }
        });
    }
}
