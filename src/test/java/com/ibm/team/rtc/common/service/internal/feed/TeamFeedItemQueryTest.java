/*
 * Checks that a team feed naming a project area that does not exist fails with
 * FeedItemNotFoundException. The query service is a mock whose item queries all return an empty
 * result. The test then captures the one query made and its arguments, to see that it filters by a
 * like-match on the name feature.
 */
package com.ibm.team.rtc.common.service.internal.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.Like;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.feed.FeedItemNotFoundException;

public class TeamFeedItemQueryTest {

	/**
	 * The team feed of a user in a project area named in the request looks the project area up by
	 * a name pattern over the process model's project areas; where none matches, the feed is not
	 * found.
	 */
	@Test
	public void unknownProjectAreaNameIsNotFound() throws Exception {
		IServerQueryService queryService = mock(IServerQueryService.class);
		IItemQueryResult noRows = mock(IItemQueryResult.class);
		// Nothing is stubbed on the result mock, so the project area lookup finds no rows.
		when(queryService.queryItems(any(IItemQuery.class), any(Object[].class))).thenReturn(noRows);
		TeamFeedItemQuery.TeamChangeEventsProvider provider = new TeamFeedItemQuery.TeamChangeEventsProvider(
				mock(IContributorService.class), queryService, mock(IRepositoryItemService.class));
		Map<String, String[]> params = new HashMap<String, String[]>();
		// The value is URL-encoded: %25 decodes to a percent sign, so the expected pattern is
		// Alpha%.
		params.put(TeamFeedItemQuery.PROJECT_AREA, new String[] { "Alpha%25" }); //$NON-NLS-1$
		params.put(TeamFeedItemQuery.USER, new String[] { "jane" }); //$NON-NLS-1$
		try {
			provider.fetchChangeEventsResponse(params, new Timestamp(0), 10);
			fail();
		} catch (FeedItemNotFoundException e) {
			assertTrue(e.getMessage().contains("Alpha%")); //$NON-NLS-1$
		}
		ArgumentCaptor<IItemQuery> query = ArgumentCaptor.forClass(IItemQuery.class);
		ArgumentCaptor<Object[]> args = ArgumentCaptor.forClass(Object[].class);
		// Mockito's verify without a count means exactly one call, and the captors keep that
		// call's query and arguments.
		verify(queryService).queryItems(query.capture(), args.capture());
		Like filter = (Like) ((AstQuery) query.getValue()).getFilter();
		assertEquals("name", ((FeaturePath) filter.getExpression()).getPath()); //$NON-NLS-1$
		// The decoded pattern reaches the query as its first bound argument, while the filter
		// itself only names the name path.
		assertEquals("Alpha%", args.getValue()[0]); //$NON-NLS-1$
	}
}
