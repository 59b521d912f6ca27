/*
 * Builds each notification from the news item's plain-text title, split into a headline and an
 * optional message. The headline is bound with the modifier's name, and the item's severity is
 * mapped to a priority. Every notification is sent under one fixed id. isSameTo on each
 * notification compares field by field, and removed or state-changed news is ignored.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.feed.core.INewsListener;
import com.ibm.team.feed.core.NewsEvent;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.notification.Notification;
import com.ibm.team.foundation.rcp.core.notification.NotificationInfo;
import com.ibm.team.repository.common.util.NLS;

/**
 * Sends a notification for each added news item of the messages-at-me category.
 */
public class MessagesAtMeNewsListener implements INewsListener {
    
    /**
     * All messages-at-me notifications share this id, regardless of the item's content.
     */
    private static final String SINGLE_PERSONAL_EVENT_NOTIFICATION_ID = "com.ibm.team.workitem.rcp.ui.internal.IncomingPersonalEvent"; //$NON-NLS-1$

    @Override
    public void newsReceived(NewsEvent event) {
        NewsItem[] news = event.getAddedNews();
        for (NewsItem newsItem : news) {

            if ("com.ibm.team.feeds.messagesAtMe".equals(newsItem.getCategory())){ //$NON-NLS-1$
                // Two notifications count as the same only when the other's detail is a NewsItem
                // and title, message and category are each equal, where null matches only null.
                NotificationInfo notificationInfo = new NotificationInfo() {

                    /**
                     * Compares title, message and category of news item notifications.
                     */
                    @Override
                    public boolean isSameTo(NotificationInfo other) {
                        // We just consider news items - not other info
                        Object detail = other.getDetail();
                        if (detail != null && detail instanceof NewsItem) {
                            if (this.getTitle() == null) {
                                if (other.getTitle() != null) {
                                    return false;
                                }
                            } else if (!this.getTitle().equals(other.getTitle())) {
                                return false;
                            }
                            if (this.getMessage() == null) {
                                if (other.getMessage() != null) {
                                    return false;
                                }
                            } else if (!this.getMessage().equals(other.getMessage())) {
                                return false;
                            }
                            if (this.getCategory() == null) {
                                if (other.getCategory() != null) {
                                    return false;
                                }
                            } else if (!this.getCategory().equals(other.getCategory())) {
                                return false;
                            }
                            return true;
                        }
                        return false;
                    }

                };
                String message = null;               
                // The feed title is XML, so it is converted to plain text before it is split.
                String title = XMLString.createFromXMLText(newsItem.getTitle()).getPlainText();
                int newLineIndex = title.indexOf('\n');
                // Splits only when the first newline is neither the first nor the last character.
                // For example, "Fix build\nPlease look" gives title "Fix build" and message
                // "Please look", while "abc\n" keeps the whole title and leaves the message null.
                if (newLineIndex > 0 && newLineIndex < title.length() - 1) {
                    message = title.substring(newLineIndex + 1);
                    title = title.substring(0, newLineIndex);
                }
                
                String modifierName = newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", //$NON-NLS-1$
                        "com.ibm.team.workitem.messagesAtMeEventModifierName"); //$NON-NLS-1$
                
                // The modifier name and the headline are bound into the localized mentioned-you
                // text, which becomes the notification title.
                notificationInfo.setTitle(NLS.bind(Messages.MessagesAtMeEventsNewsListener_MENTIONED_YOU,
                        modifierName, new Object[] { title }));

                // The message stays null when the title had no usable newline.
                notificationInfo.setMessage(message);              
                notificationInfo.setDetail(newsItem);
                notificationInfo.setCategory(newsItem.getCategory() != null ? newsItem.getCategory()
                        : "Unknown"); //$NON-NLS-1$
                // Severity is matched case-insensitively: blocker or critical gives 5, major 4,
                // normal 3 and minor 2. A missing or other value leaves the priority unset.
                String severity = newsItem.getCustomAttribute("http://www.ibm.com/team/Feed", //$NON-NLS-1$
                        "severity"); //$NON-NLS-1$
                if ("blocker".equalsIgnoreCase(severity) || "critical".equalsIgnoreCase(severity)) { //$NON-NLS-1$ //$NON-NLS-2$
                    notificationInfo.setPriority(5);
                } else if ("major".equalsIgnoreCase(severity)) { //$NON-NLS-1$
                    notificationInfo.setPriority(4);
                } else if ("normal".equalsIgnoreCase(severity)) { //$NON-NLS-1$
                    notificationInfo.setPriority(3);
                } else if ("minor".equalsIgnoreCase(severity)) { //$NON-NLS-1$
                    notificationInfo.setPriority(2);
                }
                Notification.send(SINGLE_PERSONAL_EVENT_NOTIFICATION_ID, notificationInfo);
            }
        }
    }

    @Override
    public void newsRemoved(NewsEvent event) {
        // Ignore
    }

    @Override
    public void newsStateChanged(NewsEvent event) {
        // Ignore
    }
}
