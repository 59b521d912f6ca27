package com.ibm.team.jis.lqe.notifications;

import java.io.IOException;

/**
 * Receives content stored under a storage key; implementations decide whether to act on it.
 */
public interface INotifier {

    /**
     * Notify
     * 
     * @param key the storage key
     * @param content the notification content
     */
    void notify(String key, Object content) throws IOException;

}
