/*
 * Carries a news item and an optional UI context object for hyperlink handling; it passes null to
 * the superclass and reports no URI context, so callers get the item and UI context through the
 * getters.
 */
package com.ibm.team.feed.core;

import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;

public class NewsContextProvider extends ContextProvider {

    private final NewsItem fNewsItem;
    
    private final Object fUIContext;
    
    public NewsContextProvider(NewsItem newsItem) {
        super(null);
        fNewsItem = newsItem;
        fUIContext = null;
    }
    
    public NewsContextProvider(NewsItem newsItem, Object context) {
        super(null);
        fNewsItem = newsItem;
        fUIContext = context;
    }
    
    
    @Override
    public URIReference getContext() {
        return null;
    }
    
    public NewsItem getNewsItem() {
        return fNewsItem;
    }
    
    public Object getUIContext() {
        return fUIContext;
    }
}
