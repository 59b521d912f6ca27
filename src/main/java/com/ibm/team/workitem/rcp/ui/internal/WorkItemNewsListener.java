/*
 * Keeps feed news items and work item read state in step. For newly added news about a work item,
 * a work item already marked read as of the news publish date marks the news read; otherwise the
 * work item becomes unread unless ClientFeedUtils reports the news as the user's own modification.
 * When news read state changes, that state is copied onto the work item if the two disagree.
 * getWorkItem maps a news item to a work item handle through its syndication attributes, and
 * removed news is ignored.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.feed.core.ClientFeedUtils;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.INewsListener;
import com.ibm.team.feed.core.NewsEvent;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.foundation.rcp.core.readstate.IReadStateManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

public class WorkItemNewsListener implements INewsListener {
    
    /**
     * For example, news published before the work item's read mark is set read in the feed, while
     * later news marks the work item unread.
     */
    public void newsReceived(NewsEvent event) {
        NewsItem[] news = event.getAddedNews();
        for (NewsItem newsItem : news) {
            IWorkItemHandle wi = getWorkItem(newsItem);
            if (wi != null) {
                IReadStateManager readStateManager = IReadStateManager.DEFAULT;
                if (readStateManager.isMarkedRead(wi, newsItem.getPublishDate())) {
                    FeedManager.getDefault().setRead(newsItem, true);
                } else {
                    // News for which isModifier holds leaves the work item's read state as it was.
                    if (!ClientFeedUtils.getInstance().isModifier(newsItem)) {
                        readStateManager.markUnread(wi);
                    }
                }
            }
        }
    }

    public void newsRemoved(NewsEvent event) {
    }

    public void newsStateChanged(NewsEvent event) {
        NewsItem[] news = event.getChangedNews();
        for (NewsItem newsItem : news) {
            IWorkItemHandle wi = getWorkItem(newsItem);
            if (wi != null) {
                IReadStateManager readStateManager = IReadStateManager.DEFAULT;
                // Comparing first means a change that already matches the work item's state writes
                // nothing.
                if (newsItem.isIsRead() != readStateManager.isMarkedRead(wi, newsItem.getPublishDate())) {
                    if (newsItem.isIsRead()) {
                        readStateManager.markRead(wi, newsItem.getPublishDate());
                    } else {
                        readStateManager.markUnread(wi);
                    }
                }
            }
        }
    }

    /**
     * Returns null unless the news carries an item ID, a type namespace and name equal to
     * IWorkItem.ITEM_TYPE's, a repository URL, and matches a known repository.
     */
    private IWorkItemHandle getWorkItem(NewsItem newsItem) {
        String wiUUID = newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication","itemId"); //$NON-NLS-1$ //$NON-NLS-2$
        if (wiUUID == null) {
            return null;
        } 
        String typeNS = newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication","typeNamespace"); //$NON-NLS-1$ //$NON-NLS-2$
        String typeName = newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication","typeName"); //$NON-NLS-1$ //$NON-NLS-2$
        if (typeNS == null || typeName == null || !typeNS.equals(IWorkItem.ITEM_TYPE.getNamespaceURI()) || !typeName.equals(IWorkItem.ITEM_TYPE.getName())) {
            return null;
        }
        
        String repourl = newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication","repositoryURL"); //$NON-NLS-1$ //$NON-NLS-2$
        if (repourl == null) {
            return null;
        }
        
        // May be null; it is only used as an equals argument, where null never matches.
        String publicRepourl = newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication","publicUri"); //$NON-NLS-1$ //$NON-NLS-2$
        
        ITeamRepository repo = null;
        // The first known repository wins, matching when its URI equals either URL or its public
        // URI root equals publicUri.
        for (ITeamRepository teamRepository : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
            if (teamRepository.getRepositoryURI().equals(repourl) || teamRepository.getRepositoryURI().equals(publicRepourl)){
                repo = teamRepository;
                break;
            }
            if (teamRepository.publicUriRoot() != null && teamRepository.publicUriRoot().equals(publicRepourl)) {
                repo = teamRepository;
                break;
            }
        }
        
        if (repo == null) {
            return null;
        }
        
        // The item ID string is parsed with UUID.valueOf and the handle is created with no state
        // ID.
        IWorkItemHandle handle = (IWorkItemHandle)IWorkItem.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(wiUUID), null);
        return handle;
    }

}
