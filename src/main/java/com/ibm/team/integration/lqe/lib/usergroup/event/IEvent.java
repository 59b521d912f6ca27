package com.ibm.team.integration.lqe.lib.usergroup.event;

import java.io.IOException;

/**
 * A named event that any holder may post and that notifies the listeners registered with it,
 * such as the request to restart the user group synchronizer.
 */
public interface IEvent {

    /**
     * Told each time the event is posted.
     */
    public interface Listener {

        /**
         * @param event the event that was posted
         */
        void notify(IEvent event);
    }

    /**
     * @return the name of the event
     */
    String getName();

    /**
     * Posts the event, so that its listeners are notified.
     *
     * @throws IOException when the event cannot be posted
     */
    void post() throws IOException;

    /**
     * @param listener the listener to notify each time the event is posted; not null
     */
    void registerListener(Listener listener);
}
