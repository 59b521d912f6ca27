/*
 * Integration test that saves a small graph of teams, contributors, contributions of three kinds
 * and five logs to a repository, then checks that item and data queries across contribution
 * subtypes return the expected logs or contributions. setUp gets the log service and saves two
 * contributors and two teams; testItemQuery then creates contributions and logs and runs the
 * checks in a fixed order, all sharing the saved items held in fields. Each query builder makes a
 * query over a model root with typed argument slots that are filled by position, queryLog runs it
 * and fetches the full items, and the verify helpers compare results by item id and item type
 * name.
 */
package com.ibm.team.repository.client.tests.models;

import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.internal.tests.ConnectionInfoContribution;
import com.ibm.team.repository.internal.tests.Log;
import com.ibm.team.repository.internal.tests.LogExContribution;
import com.ibm.team.repository.internal.tests.Team;
import com.ibm.team.repository.internal.tests.UserDataContribution;
import com.ibm.team.repository.internal.tests.query.BaseLogExContributionQueryModel;
import com.ibm.team.repository.internal.tests.query.BaseLogQueryModel;
import com.ibm.team.repository.internal.tests.query.BaseUserDataContributionQueryModel;
import com.ibm.team.repository.tests.common.ILogVerticalFactory;
import com.ibm.team.repository.tests.common.service.ILogService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TestItemInheritance extends AbstractVerticalTest {

    /**
     * Saved in setUp; only the first is read later, as the contributor of usrContribution1, and
     * the second belongs to usrContribution2.
     */
    private Contributor contributor1;
    private Contributor contributor2;
    
    /**
     * Owning teams for the contributions: team1 owns every priority-1 contribution and team2 owns
     * every priority-2 one, which the team and priority queries depend on.
     */
    private Team team1;
    private Team team2;
    
	/**
	 * The connection-info and user-data contributions are passed where a LogExContribution is
	 * expected (setPrimaryContribution, the second verifyMatch), so both are subtypes of it, which
	 * is what lets the queries below mix them.
	 */
	private LogExContribution logContribution1;
    private ConnectionInfoContribution cnxContribution1;
    private ConnectionInfoContribution cnxContribution2;
    private UserDataContribution usrContribution1;
    private UserDataContribution usrContribution2;
    
    /**
     * Each log has a different primary contribution and a growing contributions list; log n holds
     * the first n entries of the order logContribution1, cnx1, cnx2, usr1, usr2, except that log3
     * lacks usr1.
     */
    private Log log1;
    private Log log2;
    private Log log3;
    private Log log4;
    private Log log5;
    /**
     * Set by createLogs; queries append "%" to it so that only this run's five logs match.
     */
    private String logNamePrefix;
    
    private ILogService logService;

	
	public TestItemInheritance (String name) {
		super(name);
	}
	
	protected void setUp () throws Exception {
		super.setUp();
		
	    // The service is reached by casting the inherited repo to IClientLibraryContext; every
	    // save in this class goes through it, except contributors.
	    logService = (ILogService)((IClientLibraryContext)repo).getServiceInterface(ILogService.class);

		// Contributors and teams must exist before createLogContributions, which points
		// contributions at them.
		initContributor();
		initTeams();
	}

    private IItemType getConnectionContributionType() {
        return ILogVerticalFactory.CONNECTIONINFO_ITEM_TYPE;
    }

    private IItemType getUserContributionType() {
        return ILogVerticalFactory.USERDATACONTRIBUTION_ITEM_TYPE;
    }

    private IItemType getLogType() {
        return ILogVerticalFactory.LOG_ITEM_TYPE;
    }

    /**
	 * Creates and saves two public teams with time-stamped names.
	 */
	private void initTeams() throws TeamRepositoryException {
        // The millisecond suffix keeps team names unique across runs, so
        // findLogsByPrimaryContributionTeamName's exact name match finds only this run's team1.
        team1 = (Team) getTeamType().createItem();
        team1.setName("Inheritance Team1" + System.currentTimeMillis());
        team1.setContextId(IContext.PUBLIC);
        team2 = (Team) getTeamType().createItem();
        team2.setName("Inheritance Team2" + System.currentTimeMillis());
        team2.setContextId(IContext.PUBLIC);

        // Save the new Team item
        logService.save(team1);
        
        logService.save(team2);
	}

	/**
	 * Creates and saves two contributors with time-stamped names.
	 */
	private void initContributor() throws TeamRepositoryException {
        // User id and email address are both set to the time-stamped name, so repeated runs do not
        // reuse the same values.
        contributor1 = (Contributor) getContribType().createItem();
        contributor1.setName("Inheritance contrib1" + System.currentTimeMillis());
        contributor1.setUserId(contributor1.getName());
        contributor1.setEmailAddress(contributor1.getName());
        
        contributor2 = (Contributor) getContribType().createItem();
        contributor2.setName("Inheritance contrib2" + System.currentTimeMillis());
        contributor2.setUserId(contributor2.getName());
        contributor2.setEmailAddress(contributor2.getName());

        // Save the new Contributor item
        repo.contributorManager().saveContributor(contributor1, null);
        repo.contributorManager().saveContributor(contributor2, null);
	}

	/**
	 * The steps must run in this order: createLogs reads the contribution fields, every find step
	 * reads the log fields and logNamePrefix, and fetchLogs checks the saves before any query
	 * runs.
	 */
	public void testItemQuery() throws Exception {
	    createLogContributions();
	    createLogs();
	    
	    fetchLogs();
	    
		findLogs();
		findLogsByContributionMany();
		findLogsWithUserContributions();
        findLogsWithUserContributionsWithDiscrimination();
		findLogContributions();
	}
	
    private void createLogContributions() throws TeamRepositoryException {
        
        // Priority and owning team are the only fields the later queries filter on for
        // contributions; team1 with priority 1 here makes this one of the three results of
        // findLogContributions.
        logContribution1 = (LogExContribution) (ILogVerticalFactory.LOGEXCONTRIBUTION_ITEM_TYPE).createItem();
        logContribution1.setOwningTeam(team1);
        logContribution1.setPriority(1);
        logContribution1.setContextId(IContext.PUBLIC);
        logService.save(logContribution1);
        	    
		cnxContribution1 = (ConnectionInfoContribution) getConnectionContributionType().createItem();
		cnxContribution1.setIpAddress("192.168.0.1");
		cnxContribution1.setOwningTeam(team1);
		cnxContribution1.setPriority(1);
		cnxContribution1.setContextId(IContext.PUBLIC);
		logService.save(cnxContribution1);
		
        // The only priority-2 connection contribution, owned by team2; it is the primary
        // contribution of log4 and sits in the lists of log3, log4 and log5.
        cnxContribution2 = (ConnectionInfoContribution) getConnectionContributionType().createItem();
        cnxContribution2.setIpAddress("127.0.0.1");
        cnxContribution2.setOwningTeam(team2);
        cnxContribution2.setPriority(2);
        cnxContribution2.setContextId(IContext.PUBLIC);
        logService.save(cnxContribution2);
		
		usrContribution1 = (UserDataContribution) getUserContributionType().createItem();
		usrContribution1.setOwningTeam(team1);
		usrContribution1.setPriority(1);
		// The comment gets a time stamp so that the exact-match data query in
		// findLogsWithUserContributions finds only this contribution.
		usrContribution1.setComment("User comment 1" + System.currentTimeMillis());
		usrContribution1.setContributor(contributor1);
		usrContribution1.setContextId(IContext.PUBLIC);
		logService.save(usrContribution1);
		
		usrContribution2 = (UserDataContribution) getUserContributionType().createItem();
		usrContribution2.setOwningTeam(team2);
		usrContribution2.setPriority(2);
		usrContribution2.setComment("User comment 2" + System.currentTimeMillis());
		usrContribution2.setContributor(contributor2);
		usrContribution2.setContextId(IContext.PUBLIC);
		logService.save(usrContribution2);
	}

    private void createLogs() throws TeamRepositoryException {
        
		// One shared prefix per run; names become prefix_1 through prefix_5.
		logNamePrefix = "Log" + System.currentTimeMillis();
				
		log1 = (Log) getLogType().createItem();
		log1.setName(logNamePrefix + "_1");
		log1.setPrimaryContribution(logContribution1);
		log1.getContributions().add(logContribution1);
		log1.setContextId(IContext.PUBLIC);
		logService.save(log1);
		
		log2 = (Log) getLogType().createItem();
		log2.setName(logNamePrefix + "_2");
		log2.setPrimaryContribution(cnxContribution1);
		log2.getContributions().add(logContribution1);
		log2.getContributions().add(cnxContribution1);
		log2.setContextId(IContext.PUBLIC);
		logService.save(log2);
		
		// log3's primary contribution is usrContribution1, yet its contributions list has no
		// user-data entry, so the list-based queries skip it while the primary-based ones match
		// it.
		log3 = (Log) getLogType().createItem();
		log3.setName(logNamePrefix + "_3");
		log3.setPrimaryContribution(usrContribution1);
		log3.getContributions().add(logContribution1);
		log3.getContributions().add(cnxContribution1);
		log3.getContributions().add(cnxContribution2);
		log3.setContextId(IContext.PUBLIC);
		logService.save(log3);

		log4 = (Log) getLogType().createItem();
		log4.setName(logNamePrefix + "_4");
		log4.setPrimaryContribution(cnxContribution2);
		log4.getContributions().add(logContribution1);
		log4.getContributions().add(cnxContribution1);
		log4.getContributions().add(cnxContribution2);
		log4.getContributions().add(usrContribution1);
		log4.setContextId(IContext.PUBLIC);
		logService.save(log4);

		// log5 holds two user-data contributions, which is why the type-discriminating query needs
		// distinct to return it once.
		log5 = (Log) getLogType().createItem();
		log5.setName(logNamePrefix + "_5");
		log5.setPrimaryContribution(usrContribution2);
		log5.getContributions().add(logContribution1);
		log5.getContributions().add(cnxContribution1);
		log5.getContributions().add(cnxContribution2);
		log5.getContributions().add(usrContribution1);
		log5.getContributions().add(usrContribution2);
		log5.setContextId(IContext.PUBLIC);
		logService.save(log5);
	}

    private void fetchLogs() throws TeamRepositoryException {
        // Fetching by handle checks that all five saves round-trip with their primary contribution
        // and contributions list, before any query runs.
        List actualLogs = fetchMany(new ItemHandle[] { log1, log2, log3, log4, log5 });
        assertTrue("Should be five logs total", actualLogs.size() == 5);
        verifyMatch(actualLogs, log1);
        verifyMatch(actualLogs, log2);
        verifyMatch(actualLogs, log3);
        verifyMatch(actualLogs, log4);
        verifyMatch(actualLogs, log5);
    }

    private List fetchMany(ItemHandle[] handles) throws TeamRepositoryException {
        // Fetches full items for the handles, passing the same flag value 2 used for every fetch
        // in this class.
        return repo.itemManager().fetchCompleteItems(Arrays.asList(handles), 2, null);
    }

    /**
     * Tests this condition: <br>
     *   logs.contributions.itemId().eq(contributionId)
     */
    private void findLogsByContributionMany() throws TeamRepositoryException {
        IItemQuery query = createLogByContributionManyQuery();
        
        // cnxContribution2 appears in the contributions of log3, log4 and log5 only, so three logs
        // are expected.
        List logHandles = queryLog(query, new Object[] { cnxContribution2.getItemId() });
        assertTrue("There should be exactly three logs that reference connection contribution 2", logHandles.size() == 3);
        verifyMatch(logHandles, log3);
        verifyMatch(logHandles, log4);
        verifyMatch(logHandles, log5);
    }

    private IItemQuery createLogByContributionManyQuery() {
        BaseLogQueryModel.LogQueryModel model = BaseLogQueryModel.LogQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        // Filtering on the many-valued contributions path matches a log when any element of its
        // list has the given id.
        query.filter(model.contributions().itemId()._eq(query.newUUIDArg()));

        return query;
    }
	
	private void findLogs() throws TeamRepositoryException {
		findLogsByName();
		findLogsByPrimaryContributionId();
		findLogsByPrimaryContributionPriority();
		findLogsByPrimaryContributionTeam();
		findLogsByPrimaryContributionTeamName();
	}
	
	/**
	 * Tests this condition: <br>
	 *   logs.name().like(prefix)._and(logs.primaryContribution.priority().eq(priority))
	 */
	private void findLogsByPrimaryContributionPriority() throws TeamRepositoryException {
	    IItemQuery query = createLogsByNameAndPriorityQuery();
		
		// Arguments bind by position in the order the slots were made: string slot, then integer
		// slot. Primary priorities are log1 1, log2 1, log3 1, log4 2, log5 2, giving log1 to
		// log3.
		Object [] args = new Object [] {logNamePrefix + "%", 1};
		List logHandles = queryLog(query, args);
		assertTrue ("There should be exactly three logs with a primary contribution having priority 1", logHandles.size() == 3);
		verifyMatch(logHandles, log1);
		verifyMatch(logHandles, log2);
		verifyMatch(logHandles, log3);
	}

    private IItemQuery createLogsByNameAndPriorityQuery() {
        BaseLogQueryModel.LogQueryModel model = BaseLogQueryModel.LogQueryModel.ROOT;
	    IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IPredicate namePredicate = model.name()._like(query.newStringArg());
		// The path reaches priority through primaryContribution, whose items here are of three
		// different contribution types, so the query must cover every subtype.
		IPredicate priorityPredicate = model.primaryContribution().priority()._eq(query.newIntegerArg());
		query.filter(namePredicate._and(priorityPredicate));
        return query;
    }

	/**
	 * Tests this condition: <br>
	 * 	 logs.primaryContribution.owningTeam.itemId().eq(teamId)
	 */
	private void findLogsByPrimaryContributionTeam() throws TeamRepositoryException {
        IItemQuery query = createLogsByContributionTeamQuery();
		
		// Runs the query inline like queryLog, asking for a first page of at most 10 handles; the
		// primary contributions of log4 (cnx2) and log5 (usr2) are the only ones owned by team2.
		IItemQueryPage queryPage = getQueryService().queryItems(query, new Object [] {team2.getItemId()}, 10);
	    List logHandles = queryPage.getItemHandles();
		List actualLogs;
		// Fetching is skipped when there are no handles, leaving an empty list so the size
		// assertion fails with its message.
		if (logHandles != null && logHandles.size() > 0)
			actualLogs = repo.itemManager().fetchCompleteItems(logHandles, 2, null);
		else
			actualLogs = Collections.EMPTY_LIST;
		assertTrue ("There should be exactly two logs with a primary contribution owned by team2", actualLogs.size() == 2);
		verifyMatch(actualLogs, log4);
		verifyMatch(actualLogs, log5);
	}

    private IItemQuery createLogsByContributionTeamQuery() {
        BaseLogQueryModel.LogQueryModel model = BaseLogQueryModel.LogQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		
		IPredicate teamIdPred = model.primaryContribution().owningTeam().itemId()._eq(query.newUUIDArg());
		query.filter(teamIdPred);
        return query;
    }

	/**
	 * Tests this condition: <br>
	 * 	 logs.primaryContribution.owningTeam.name().eq(teamName)
	 */
	private void findLogsByPrimaryContributionTeamName() throws TeamRepositoryException {
        IItemQuery query = createLogsByOwningTeamNameQuery();
		
		// Matches on team1's exact time-stamped name; the primary contributions owned by team1 are
		// those of log1, log2 and log3.
		List logHandles = queryLog(query, new Object [] {team1.getName() });
		assertTrue ("There should be exactly three logs with a primary contribution owned by team1", logHandles.size() == 3);
		verifyMatch(logHandles, log1);
		verifyMatch(logHandles, log2);
		verifyMatch(logHandles, log3);
	}

    private IItemQuery createLogsByOwningTeamNameQuery() {
        BaseLogQueryModel.LogQueryModel model = BaseLogQueryModel.LogQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		
		IPredicate teamNamePred = model.primaryContribution().owningTeam().name()._eq(query.newStringArg());
		query.filter(teamNamePred);
        return query;
    }

	/**
	 * Tests this condition: <br>
	 * 	 log.primaryContribution.itemId().eq(primaryContributionId)
	 * @throws TeamRepositoryException
	 */
	private void findLogsByPrimaryContributionId() throws TeamRepositoryException {
	    findLogByPrimaryContributionId(log1);
	    findLogByPrimaryContributionId(log2);
	    findLogByPrimaryContributionId(log3);
	    findLogByPrimaryContributionId(log4);
	    findLogByPrimaryContributionId(log5);
	}
	
	/**
     * @param log the log expected to be found by its primary contribution id
     * @throws TeamRepositoryException
     */
    private void findLogByPrimaryContributionId(Log log) throws TeamRepositoryException {
        // A fresh query is built for each log; verifyMatch checks that the log is present, but the
        // result size is not checked.
        IItemQuery query = createLogsByPrimaryContributionIdQuery();

	    List logHandles = queryLog (query, new Object [] {log.getPrimaryContribution().getItemId()});
		verifyMatch(logHandles, log);
    }

    private IItemQuery createLogsByPrimaryContributionIdQuery() {
        BaseLogQueryModel.LogQueryModel model = BaseLogQueryModel.LogQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);

        IPredicate idPredicate = model.primaryContribution().itemId()._eq(query.newUUIDArg());
        query.filter(idPredicate);
        return query;
    }

	/**
	 * Tests this condition: <br>
	 * 	 logs.name().like(namePrefix)
	 */
	private void findLogsByName() throws TeamRepositoryException {
	    IItemQuery query = createLogsByNameLikeQuery();
	    
	    Object [] args = new Object [] {logNamePrefix + "%"};
		List actualLogs = queryLog(query, args);
		// Every log name starts with the prefix, so all five must come back, each with its
		// contributions intact.
		assertTrue ("Should be five logs total", actualLogs.size() == 5);
		verifyMatch(actualLogs, log1);
		verifyMatch(actualLogs, log2);
		verifyMatch(actualLogs, log3);
		verifyMatch(actualLogs, log4);
		verifyMatch(actualLogs, log5);
	}

    private IItemQuery createLogsByNameLikeQuery() {
        BaseLogQueryModel.LogQueryModel model = BaseLogQueryModel.LogQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        query.filter(model.name()._like(query.newStringArg()));
        return query;
    }

	/**
	 * Verify that <code>actualLogs</code> contains a log matching <code>expected</code>,
	 * including its primary contribution and contributions list.
	 * @param actualLogs
	 */
	private void verifyMatch (List actualLogs, Log expected) {
	    // Lookup is by item id only; the primary contribution and the contributions list are then
	    // checked by id and type name.
	    Log actual = (Log) findMatch(actualLogs, expected);
		assertNotNull("Failed to find match for Log: " + expected.getName(), actual);

		// Verify primary contribution
	    assertSameRef(expected.getPrimaryContribution(), actual.getPrimaryContribution());

        verifyLists("Log#contributions", expected.getContributions(), actual.getContributions());
	}
	
	/**
	 * Verify that <code>expectedContribution</code> exists in <code>actualContributions</code>.
	 * @param actualContributions a list of <code>LogExContribution</code> items
	 * @param expectedContribution an anticipated member of <code>actualContributions</code>
	 */
	private void verifyMatch (List actualContributions, LogExContribution expectedContribution) {
	    // Same check for a contribution: found by id, compared by id and type name, then its
	    // children list is compared.
	    LogExContribution actualContribution = (LogExContribution) findMatch(actualContributions, expectedContribution);
	    assertNotNull ("Failed to find match for Log contribution: " + expectedContribution, actualContribution);
	    
	    assertSameRef(expectedContribution, actualContribution);

	    verifyLists("LogExContribution#children", expectedContribution.getChildren(), actualContribution.getChildren());
	}

    private void verifyLists(final String refName, final List expected, final List actual) {
        // The size check plus a lookup for each expected element shows that every expected item is
        // present; duplicate ids in actual are not told apart because findMatch returns the first
        // hit.
        assertEquals(refName + " lists should be the same size", expected.size(), actual.size());

        ItemHandle lhs = null;
        ItemHandle rhs = null;
        for (int i = 0; i < expected.size(); i++) {
            lhs = (ItemHandle) expected.get(i);
            rhs = findMatch(actual, lhs);
            assertNotNull("Match not found for item in list: " + refName, rhs);
            assertSameRef(lhs, rhs);
        }
    }

    private void assertSameRef(final ItemHandle lhs, final ItemHandle rhs) {
        assertEquals("UUIDs should be the same", lhs.getItemId(), rhs. getItemId());
        // Type names are compared so that a query returning the right id under the wrong
        // contribution subtype still fails.
        assertEquals("Item types should be the same", lhs.getItemType().getName(), rhs.getItemType().getName());
    }

    /**
     * Find the item in <code>items</code> that references the same underlying <code>item</code> as <code>other</code> 
     * @param items
     * @param other
     * @return the found handle; <code>null</code> otherwise
     */
    private ItemHandle findMatch(List items, ItemHandle other) {
        ItemHandle item = null;
        // Linear scan that returns the first handle with an equal item id, or null if there is
        // none, which callers then assert on.
        for (int i = 0; i < items.size(); i++) {
            item = (ItemHandle) items.get(i);
            if (item.getItemId().equals(other.getItemId())) {
                return item;
            }
        }
        return null;
    }


	private void findLogsWithUserContributions() throws TeamRepositoryException {
		// Simulate client flow. First, build a cache of user contribution UUIDs from comment text.
        IDataQuery query = createUserDataContributionForCommentQuery();
		
		// Step one of two: a data query picks out the ids of user contributions whose comment
		// equals usrContribution1's time-stamped comment, in a page of up to 100 rows.
		IDataQueryPage queryResult = getQueryService().queryData(query, new Object [] {usrContribution1.getComment()}, 100);
		UUID [] contributionIds = new UUID [queryResult.getResultSize()];
		// The select projects only itemId, so column 0 of each row is the UUID.
		for (int i = 0; i < queryResult.getResultSize(); i++) {
            IDataRow row = (IDataRow) queryResult.getRow(i);
            contributionIds [i] = row.getUUID(0);
        }
		
        IItemQuery logQuery = createLogsWithUserContributionsQuery(contributionIds);
		// The found ids are part of the query itself (an _in list, not an argument), so only the
		// name pattern is passed; usrContribution1 is in the lists of log4 and log5.
		List logHandles = queryLog(logQuery, new Object [] { logNamePrefix + "%"});
		assertTrue("There should be exactly two logs with usrContribution1 in the list", logHandles.size() == 2);
		verifyMatch(logHandles, log4);
		verifyMatch(logHandles, log5);
	}

    private IDataQuery createUserDataContributionForCommentQuery() {
        BaseUserDataContributionQueryModel.UserDataContributionQueryModel model = BaseUserDataContributionQueryModel.UserDataContributionQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
		query.select(model.itemId());
		query.filter(model.comment()._eq(query.newStringArg()));
        return query;
    }

    private IItemQuery createLogsWithUserContributionsQuery(UUID [] contributionIds) {
        BaseLogQueryModel.LogQueryModel model = BaseLogQueryModel.LogQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        
        IPredicate namePred = model.name()._like(query.newStringArg());
        // Any element of the contributions list whose id is in the array satisfies the predicate.
        IPredicate contributionPred = model.contributions().itemId()._in(contributionIds);
        query.filter(namePred._and(contributionPred));
        return query;
    }

    /**
	 * Tests this condition: <br>
	 *   logs.name().like(prefix)._and(logs.contributions()._isTypeOf(USERDATACONTRIBUTION_ITEM_TYPE))
	 *   <br>
	 * Each matching Log is expected to be returned only once.
	 */
	private void findLogsWithUserContributionsWithDiscrimination() throws TeamRepositoryException {
        IItemQuery query = createLogsWithUserContributionsWithDiscriminationQuery();
		// Logs whose contributions include a UserDataContribution are log4 (usr1) and log5 (usr1,
		// usr2); log3 only has one as its primary, so it is excluded.
		List logHandles = queryLog(query, new Object [] { logNamePrefix + "%"});
		assertTrue("There should be exactly two logs with user data contributions in the list", logHandles.size() == 2);
		verifyMatch(logHandles, log4);
		verifyMatch(logHandles, log5);
	}

    private IItemQuery createLogsWithUserContributionsWithDiscriminationQuery() {
        BaseLogQueryModel.LogQueryModel model = BaseLogQueryModel.LogQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        IPredicate namePred = model.name()._like(query.newStringArg());
        IPredicate contribPred = model.contributions()._isTypeOf(ILogVerticalFactory.USERDATACONTRIBUTION_ITEM_TYPE);
        query.filter(namePred._and(contribPred));

        // Make the above condition semantics "What Log instances have at least one UserDataContribution?"
        query.distinct(); 
        return query;
    }

	/**
	 * Tests this condition: <br>
	 *  logContributions.owningTeam.itemId().eq(teamId1)._or(logContributions.owningTeam.itemId().eq(teamId2))
	 *  	._and(logContributions.priority().eq(1)); 
	 * It is expected that all priority 1 contributions related to one of two teams are returned.
	 */
	private void findLogContributions() throws TeamRepositoryException {
        IItemQuery query = findLogContributionsQuery();
		
		// The two UUID slots and then the integer slot take these in order: team1 or team2, and
		// priority 1.
		Object [] args = new Object [] {team1.getItemId(), team2.getItemId(), 1};
		IItemQueryPage queryResult = getQueryService().queryItems(query, args, 10);
		List handles = queryResult.getItemHandles();
		List contributions;
		if (handles != null && handles.size() > 0)
			contributions = repo.itemManager().fetchCompleteItems(handles, 2, null);
		else
			contributions = Collections.EMPTY_LIST;
		// Priority 1 with team1 or team2 leaves logContribution1, cnx1 and usr1; cnx2 and usr2
		// have priority 2. The query root is LogExContribution, so subtype items come back too.
		assertTrue ("There should be exactly three contributions with a priority 1", contributions.size() == 3);
		verifyMatch(contributions, logContribution1);
		verifyMatch(contributions, cnxContribution1);
		verifyMatch(contributions, usrContribution1);
	}

    private IItemQuery findLogContributionsQuery() {
        BaseLogExContributionQueryModel.LogExContributionQueryModel model = BaseLogExContributionQueryModel.LogExContributionQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IPredicate teamPred1 = model.owningTeam().itemId()._eq(query.newUUIDArg());
		IPredicate teamPred2 = model.owningTeam().itemId()._eq(query.newUUIDArg());
		IPredicate priorityPred = model.priority()._eq(query.newIntegerArg());
		// Parentheses matter: the or of the two teams is grouped first and then joined with the
		// priority test.
		query.filter((teamPred1._or(teamPred2))._and(priorityPred));
        return query;
    }

	private List queryLog(IItemQuery query, Object[] args) throws TeamRepositoryException {
        // Only the first page of up to 10 handles is read; every query here expects at most five.
        IItemQueryPage queryPage = getQueryService().queryItems(query, args, 10);
	    List handles = queryPage.getItemHandles();
		List logs;
		if (handles != null && handles.size() > 0)
			logs = repo.itemManager().fetchCompleteItems(handles, 2, null);
		else
			logs = Collections.EMPTY_LIST;
		return logs;
	}

	private IQueryService getQueryService() {
		// Looked up again on each call instead of being stored in a field like logService.
		return (IQueryService)((IClientLibraryContext)repo).getServiceInterface(IQueryService.class);
	}


}
