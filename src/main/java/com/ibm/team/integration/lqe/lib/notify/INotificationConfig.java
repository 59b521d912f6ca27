/*
 * Describes a stored notification configuration: a set of recipients plus notifications added or
 * removed per recipient, kept under one storage key.
 */
package com.ibm.team.integration.lqe.lib.notify;

import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

import java.util.LinkedHashMap;
import java.util.Set;

public interface INotificationConfig {

    String TYPE = "notificationconfig"; //$NON-NLS-1$
    /**
     * Evaluated once, from TYPE and an empty parameter map, so every implementation shares this
     * single key.
     */
    String KEY = StorageKeyFactory.createStorageKey(TYPE, new LinkedHashMap<>());

    Set<String> getRecipients();
    void setRecipients(Set<String> recipients);
    void addRecipient(String recipient);
    void removeRecipient(String recipient);
    boolean containsRecipient(String recipient);

    Set<String> getNotifications();
    void addNotification(String notification, String recipient);
    void removeNotification(String notification, String recipient);
    boolean containsNotification(String notification, String recipient);
    void clearNotifications();
}
