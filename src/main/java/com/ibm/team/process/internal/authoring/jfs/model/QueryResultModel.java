/*
 * A model for an Atom query result: parsing starts with the shared FeedBuilder, and getFeed casts
 * the parsed root to IFeed, which relies on that root being the FeedElement FeedBuilder creates.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import com.ibm.team.process.internal.authoring.app.model.IQueryResult;

public class QueryResultModel extends AbstractModel implements IQueryResult {

	private static final FeedBuilder feedBuilder = new FeedBuilder();

	public QueryResultModel () {
	}

	@Override
	public AbstractElementBuilder getRootBuilder() {
		return feedBuilder;
	}

	public IFeed getFeed() {
		return (IFeed)getRoot();
	}
}
