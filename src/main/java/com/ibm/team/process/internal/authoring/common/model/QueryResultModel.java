/*
 * Parses a query result feed with one shared FeedBuilder and exposes the parsed root element, cast
 * to IFeed, as the feed.
 */
package com.ibm.team.process.internal.authoring.common.model;

public class QueryResultModel extends AbstractModel implements IQueryResult {

    private static final FeedBuilder feedBuilder = new FeedBuilder();
    
    @Override
    public AbstractElementBuilder getRootBuilder() {
        return feedBuilder;
    }

    
    @Override
    public IFeed getFeed() {
        return (IFeed)getRoot();
    }
}
