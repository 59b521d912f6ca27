/*
 * Sends each fetch request to an AsyncRepositoryItemFetcher kept for that request's repository. A
 * fetcher is created lazily on the first request for a repository and reused for every later
 * request to it, so requests to one repository are batched together.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Display;

/**
 * A shared helper for fetching repository items out of a repository.
 * Keeps one fetcher per repository.
 */
public class AsyncItemFetcher  {
    /**
     * Cache of fetchers by repository; entries are added but never removed.
     */
    private Map<ITeamRepository, AsyncRepositoryItemFetcher> fetchers = new HashMap<ITeamRepository, AsyncRepositoryItemFetcher>(); 

    private Display display;

    public AsyncItemFetcher(Display display) {
        // Each fetcher created here shares this display for its UI-thread notifications.
        Assert.isLegal(display != null);
        this.display = display;
    }

    public FetchItemFuture fetch(ITeamRepository repo, IItemHandle handle, IFetchItemListener listener) {
        return getFetcher(repo).fetch(handle, listener);
    }

    private AsyncRepositoryItemFetcher getFetcher(ITeamRepository repo) {
        AsyncRepositoryItemFetcher fetcher;
        // The lookup and insertion happen under one lock so concurrent first requests for a
        // repository end up with a single fetcher.
        synchronized (fetchers) {
            fetcher = fetchers.get(repo);
            if (fetcher == null) {
                fetcher = new AsyncRepositoryItemFetcher(display, repo);
                fetchers.put(repo, fetcher);
            }
        }
        return fetcher;
    }
}
