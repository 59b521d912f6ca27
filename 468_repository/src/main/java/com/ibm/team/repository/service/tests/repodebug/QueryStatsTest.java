/*
 * Exercises the SQL query statistics debug service over REST as an admin, with remote debug mode
 * on until the finally block restores it. The steps depend on order: start and reset collection,
 * then call itemCount to generate SQL and read the collected read queries. Next, enable stack
 * capture for each query, trigger again, and expect at least one query to report stacks. Finally,
 * stop and reset collection and check that another trigger records nothing.
 */
package com.ibm.team.repository.service.tests.repodebug;

import com.ibm.juno.client.RestClient;
import com.ibm.juno.client.jazz.JazzRestClient;
import com.ibm.juno.core.ObjectList;
import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.team.repository.common.internal.util.InternalTeamPlatform;
import com.ibm.team.repository.service.RestClientUtils;
import com.ibm.team.repository.service.tests.AbstractRemoteServiceTestCase;

import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

/**
 * Unit test for SQL stats collection.
 */
public class QueryStatsTest extends AbstractRemoteServiceTestCase {
	
	static final String SP_debugMode = "com.ibm.team.repository.debugMode";
	
	public QueryStatsTest(String name) throws Exception {
		super(name);
		if (!InternalTeamPlatform.getDefault().isStarted()) {
			InternalTeamPlatform.getDefault().start(false);
		}
	}

	@Test
	public void testBasic() throws Exception {

		// The prior debugMode value is returned here and put back in the finally block, even when
		// an assertion fails.
		String debugModeOrig = setRemoteSystemProperty(SP_debugMode, "true");
		
		try {
		// Get client, server and base URLs.
		String publicUrl = RestClientUtils.getServerURI();
		String queryStatsUrl = new StringBuilder(String.valueOf(publicUrl)).append("/repodebug/database/queryStats").toString();
		// The itemCount service is called to trigger SQL statements
		String triggerUrl = new StringBuilder(String.valueOf(publicUrl)).append("/itemCount").toString();
		
		RestClient client = new JazzRestClient(publicUrl, "TestJazzAdmin1", "TestJazzAdmin1", JsonSerializer.class, JsonParser.class);
		
		// QUERYSTATS/START
		ObjectMap status = client.doGet(new StringBuilder(queryStatsUrl).append("/start").toString())
				.getResponse(ObjectMap.class);
		
		assertTrue(status.getBoolean("collecting"));
	
		
		// QUERYSTATS/RESET
		status = client.doGet(new StringBuilder(queryStatsUrl).append("/reset").toString())
				.getResponse(ObjectMap.class);
		// Reset clears the gathered statistics but leaves collection running, as this assertion
		// checks.
		assertTrue(status.getBoolean("collecting"));	
		
		// TRIGGER
		client.doGet(triggerUrl).execute();
		
		// INITIAL QUERYSTATS
		List<String> queryIds = new LinkedList<>();
		status = client.doGet(queryStatsUrl)
				.getResponse(ObjectMap.class);
		// Read query statistics sit in the read list. At least one entry is required, because each
		// entry's hash name becomes the id used in the per-query URLs below.
		ObjectList queries = status.getObjectList("read");
		assertTrue(queries.size() > 0);
		for (int i=0; i<queries.size(); i++) {
			ObjectMap query = queries.getObjectMap(i);
			String queryId = query.getObjectMap("hash").getString("name");
			queryIds.add(queryId);
		}
		
		// ENABLE STACKS
		for (String queryId : queryIds) {
			// Each URL has the form queryStats/<id>/enableStacks; for an id abc it ends in
			// /repodebug/database/queryStats/abc/enableStacks.
			status = client.doGet(new StringBuilder(queryStatsUrl).append("/").append(queryId).append("/enableStacks").toString())
					.getResponse(ObjectMap.class);			
			assertTrue(status.getBoolean("stacksEnabled"));
		}
		
		// TRIGGER
		client.doGet(triggerUrl).execute();
		
		
		// BOUNCE THROUGH ALL QUERYSTATS LOOKING FOR STACKS
		boolean oneFound = false;
		for (String queryId : queryIds) {
			status = client.doGet(new StringBuilder(queryStatsUrl).append("/").append(queryId).toString())
					.getResponse(ObjectMap.class);
			// The |= keeps oneFound true once any query has a non-null, non-empty stacks list, so
			// a single query with stacks is enough to pass.
			oneFound |= (status.getList("stacks")!=null && status.getList("stacks").size() > 0);
		}
		assertTrue("No stacks found",oneFound);
		
		// QUERYSTATS/STOP
		status = client.doGet(new StringBuilder(queryStatsUrl).append("/stop").toString())
				.getResponse(ObjectMap.class);
		assertFalse(status.getBoolean("collecting"));
		
		// QUERYSTATS/RESET
		status = client.doGet(new StringBuilder(queryStatsUrl).append("/reset").toString())
				.getResponse(ObjectMap.class);
		assertFalse(status.getBoolean("collecting"));	
		
		// TRIGGER
		client.doGet(triggerUrl).execute();
		
		// QUERYSTATS
		status = client.doGet(queryStatsUrl)
				.getResponse(ObjectMap.class);
		// Collection was stopped before the reset, so the last trigger adds nothing and the read
		// list stays empty.
		assertTrue(status.getObjectList("read").isEmpty());
		
		
		} finally {
			setRemoteSystemProperty(SP_debugMode, debugModeOrig); 
		}
	}

}
