/*
 * Integration tests for the repository query service, run as item queries, which return items or
 * handles, and data queries, which return rows of selected columns, over log contributors, teams
 * and change events. testUnfilteredQueries builds a small fixture of three teams and three
 * contributors only once per class load and records total counts in static fields. Tests that call
 * it first can rely on those items and counts. Change-event tests instead create their own events
 * through the test service fetched in setUp, and delete them in nested finally blocks. Inherited
 * helpers (queryItems, queryData, forEach, ItemVisitor) run the queries and walk the results.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.model.query.BaseRepositoryRootQueryModel.RepositoryRootQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IItemTypeInputArg;
import com.ibm.team.repository.common.query.ast.IString;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.tests.utils.AssertExceptionUtil;
import com.ibm.team.repository.internal.tests.LogContributor;
import com.ibm.team.repository.internal.tests.Team;
import com.ibm.team.repository.internal.tests.query.BaseLogContributorQueryModel.LogContributorQueryModel;
import com.ibm.team.repository.internal.tests.query.BaseTeamQueryModel.TeamQueryModel;
import com.ibm.team.repository.tests.common.ILogContributor;
import com.ibm.team.repository.tests.common.IPartyHandle;
import com.ibm.team.repository.tests.common.ITeam;
import com.ibm.team.repository.tests.common.service.IChangeEventTestService;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SimpleQueryTest extends AbstractQueryTest
{
	/**
	 * The fixture items are static so they outlive the test instance that created them; JUnit 3
	 * builds a new TestCase object per test method, and later tests still need these references.
	 */
	private static ITeam team0;
	private static ITeam team1;
	private static ITeam team2;
	private static ILogContributor contribA;
	private static ILogContributor contribB;
	private static ILogContributor contribC;
    
    /**
     * Set at the end of testUnfilteredQueries and checked at its start, so the fixture is created
     * and counted at most once however many tests call it.
     */
    private static boolean countedObjects = false;
    /**
     * Totals seen by the unfiltered queries; they include any items already in the repository, so
     * they can exceed the three created here. Tests that never call testUnfilteredQueries see 0
     * unless an earlier test in the same run filled them.
     */
    private static int fNumberOfTeams = 0;
    private static int fNumberOfContributors = 0;
    private static int fNumberOfExtensionKeys =0;
    private static int fNumberOfRepositoryRoots =0;
    
    /**
     * Distinct member item ids collected by testCollectionQueries; it is used there to build the
     * NOT IN filter.
     */
    private static HashSet fTeamMembers;
    
    /**
     * Per-instance proxy to the change-event test service, looked up again in every setUp.
     */
    private IChangeEventTestService changeEventService;

    public void setUp() throws Exception {
        super.setUp();
        
        // The repository object is cast to the client library context because that is where
        // service interfaces are looked up.
        IClientLibraryContext context = (IClientLibraryContext) getRepo();
		changeEventService = (IChangeEventTestService) context.getServiceInterface(IChangeEventTestService.class);
    }

	public SimpleQueryTest(String name)
    {
        super(name);
    }
    
    protected void numberOfTeams(int i) {
        fNumberOfTeams=i;
    }
    
    protected void numberOfContributors(int i) {
        fNumberOfContributors=i;
    }
    protected void numberOfExtensionKeys(int i) {
        fNumberOfExtensionKeys=i;
    }
    
    protected void numberOfRepositoryRoots(int i) {
        fNumberOfRepositoryRoots=i;
    }
    
    protected int numberOfTeams() {
        return fNumberOfTeams;
    }
    
    protected int numberOfContributors() {
        return fNumberOfContributors;
    }
    
    protected int fNumberOfExtensionKeys() {
        return fNumberOfExtensionKeys;
    }
  
    protected int numberOfRepositoryRoots() {
        return fNumberOfRepositoryRoots;
    }
    
    /**
     * Creates the shared fixture and records the counts that the other tests assert against. team0
     * gets no members, team1 has contribA, team2 has contribA and contribB, and contribC belongs
     * to no team. Only contribA is created without an email address.
     */
    public void testUnfilteredQueries() throws TeamRepositoryException {
         // Returns at once on a repeat call, so the fixture items and counts from the first call
         // stay in place.
         if (countedObjects)
            return;
        if (isShowingData()) section("testUnfilteredQueries");
		team0 = Helper.createTeam(repo, "team0");
		team1 = Helper.createTeam(repo, "team1");
        team2 = Helper.createTeam(repo, "team2");
		contribA = Helper.createLogContributorNoEmail(repo, "contribA", team1);
		Helper.addMember(repo, team2, contribA);
     	// team2 was changed on the server by addMember, so it is fetched again before
     	// createLogContributor adds contribB to it, rather than working from the copy returned at
     	// creation.
     	team2 = (ITeam)repo.itemManager().fetchCompleteItem(team2, 2, null);
		contribB = Helper.createLogContributor(repo, "contribB", team2);
		contribC = Helper.createLogContributor(repo, "lonely-contribC", null);
	    
        List aList = queryItems((IItemQuery)IItemQuery.FACTORY.newInstance(LogContributorQueryModel.ROOT));
       
        numberOfContributors(aList.size());
        // The lower bound is three because three contributors were just created; older data can
        // only raise the count.
        assertTrue(numberOfContributors() >=3);
        aList = queryHandles((IItemQuery)IItemQuery.FACTORY.newInstance(TeamQueryModel.ROOT));
        numberOfTeams(aList.size());
        assertTrue(numberOfTeams() >=3);
        // The repository root count is recorded but not asserted here.
        aList = queryHandles((IItemQuery)IItemQuery.FACTORY.newInstance(RepositoryRootQueryModel.ROOT));
        numberOfRepositoryRoots(aList.size());
        
        // A data query that selects only itemId must give one row per contributor, so its result
        // size must equal the item-query count.
        IDataQuery query =(IDataQuery)IDataQuery.FACTORY.newInstance(LogContributorQueryModel.ROOT);
        query.select(LogContributorQueryModel.ROOT.itemId());
        
        IDataQueryPage result = queryData(query);
        aList = queryItems((IItemQuery)IItemQuery.FACTORY.newInstance(LogContributorQueryModel.ROOT));
        assertEquals(numberOfContributors(),result.getResultSize());
        countedObjects = true;
    }

	/**
	 * Checks that IS NULL and NOT IS NULL on emailAddress split the contributors in two: contribA
	 * (no email) gives at least one null, contribB and contribC give at least two non-null, and
	 * the two sizes must add up to the recorded total.
	 */
	public void testNullReferenceQueries() throws TeamRepositoryException {
		testUnfilteredQueries();
        if (isShowingData()) section("testNullReferenceQueries");
		final LogContributorQueryModel q = LogContributorQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(q);
		query.filter(q.emailAddress()._isNull());
		List nullEmails = queryItems(query);
		assertTrue(nullEmails.size() >= 1);
		forEach(nullEmails, new ItemVisitor(){
		    public void visit(LogContributor c){
				assertTrue(c.getEmailAddress() == null);
			}
		});
		query = (IItemQuery) IItemQuery.FACTORY.newInstance(q);
		query.filter(q.emailAddress()._isNull()._not());
		List notNullEmails = queryItems(query);
		assertTrue(notNullEmails.size() >= 2);
		forEach(notNullEmails, new ItemVisitor(){
		    public void visit(LogContributor c){
				assertTrue(c.getEmailAddress() != null);
			}
		});
		int numContribs = nullEmails.size() + notNullEmails.size();
		assertEquals(numberOfContributors(), numContribs);
	}
	
	/**
	 * Visitor that fails if team1 or team2 is seen twice or team0 is seen at all. done asserts
	 * that both flags are set, so it catches a team that never turned up once the list has been
	 * visited.
	 */
	class Contains1and2not0 extends ItemVisitor {
		boolean found1 = false;
		boolean found2 = false;
	    public void visit(Team item) {
	        if (item.sameItemId(team1)) {
		        assertFalse(found1);
		        found1 = true;
	        } else if (item.sameItemId(team2)) {
		        assertFalse(found2);
	        	found2 = true;
	        } else {
		        assertFalse(item.sameItemId(team0));
	        }
	    }
	    void done() {
	        assertTrue(found1);
	        assertTrue(found2);
	    }
	}
	
	/**
	 * Splits the teams by whether members is empty, checks the fixture teams land on the right
	 * side, then compares member ids collected on the client with a distinct data query. Finally
	 * it uses those ids in a NOT IN filter to find contributors who are in no team.
	 */
	public void testCollectionQueries() throws TeamRepositoryException
    {
		testUnfilteredQueries();
        if (isShowingData()) section("testCollectionQueries");
	    IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(TeamQueryModel.ROOT);
	    query.filter(TeamQueryModel.ROOT.members()._isEmpty()._not());
	    List teamsWithMembers = queryItems(query);
		// Teams with members must contain team1 and team2 and must not contain team0.
		forEach(teamsWithMembers, new Contains1and2not0());

        // Member UUID strings gathered from every returned team, to compare with the size of the
        // server-side distinct query below.
        final Set memberUUIDs = new HashSet();
        forEach(teamsWithMembers, new ItemVisitor(){
            void visit(Team item) {
				assertTrue(item.members().size() > 0);
				for(Iterator iterator = item.members().iterator();iterator.hasNext();){
 				    IPartyHandle member = (IPartyHandle)iterator.next();
					memberUUIDs.add(member.getItemId().getUuidValue());
				}
            }
        });

	    query = (IItemQuery)IItemQuery.FACTORY.newInstance(TeamQueryModel.ROOT);
	    query.filter(TeamQueryModel.ROOT.members()._isEmpty());
	    List teamsWithoutMembers = queryItems(query);
		// The complementary filter must return team0 exactly once and neither team1 nor team2.
		forEach(teamsWithoutMembers, new ItemVisitor(){
		    boolean found0 = false;
            public void visit(Team item){
				if (item.sameItemId(team0)) {
					assertFalse(found0);
					found0 = true;
				} else {
					assertFalse(item.sameItemId(team1));
					assertFalse(item.sameItemId(team2));
				}
			}
			public void done() {
			    assertTrue(found0);
			}
        });
        
        int numTeams = teamsWithMembers.size() + teamsWithoutMembers.size();
        // Together the two filters must cover every team exactly once.
        assertEquals(numberOfTeams(), numTeams);

		// select the item ids of members of teams.
	    IDataQuery dataquery = (IDataQuery)IDataQuery.FACTORY.newInstance(TeamQueryModel.ROOT);
	    dataquery.select(TeamQueryModel.ROOT.members().itemId());
	    // distinct collapses contribA, who belongs to two teams, into one row, so the row count
	    // matches the client-side set of unique ids.
	    dataquery.distinct();
		IDataQueryPage membersOfSomeTeam = queryData(dataquery);
		assertTrue(membersOfSomeTeam.getResultSize() >= 2);
		// At least contribA and contribB are members, and there can never be more member rows than
		// contributors.
		assertTrue(membersOfSomeTeam.getResultSize() <= numberOfContributors());
		assertEquals(memberUUIDs.size(), membersOfSomeTeam.getResultSize());

        boolean foundA = false;
        boolean foundB = false;
        fTeamMembers = new HashSet();
        int pageOffset=0;
        // i runs over the whole result while pageOffset holds the number of rows in pages already
        // consumed, so i-pageOffset is the index inside the current page.
        for (int i=0;i<membersOfSomeTeam.getResultSize();i++) { 
		    IDataRow row = membersOfSomeTeam.getRow(i-pageOffset);
		    UUID uuid = row.getUUID(0);
		    // add returns false for an id already seen, so this also proves the distinct rows
		    // carry unique ids.
		    assertTrue(fTeamMembers.add(uuid));
		    if (!foundA && uuid.equals(contribA.getItemId())) {
		        foundA = true;
		    } else if (!foundB && uuid.equals(contribB.getItemId())) {
		        foundB = true;
		    } else {
		        assertFalse(uuid.equals(contribC.getItemId()));
		        // When this row is the last of the current page and more rows exist, the next page
		        // (up to 100 rows) is fetched with the page token, and pageOffset grows by the old
		        // page size. For example, with 50-row pages, at i=49 pageOffset becomes 50, so
		        // i=50 reads row 0 of the new page.
		        if (i==membersOfSomeTeam.getSize()-1 && membersOfSomeTeam.hasNext())
		        {
		            pageOffset+=membersOfSomeTeam.getSize();
		            membersOfSomeTeam = (IDataQueryPage)getQueryService().fetchPage(membersOfSomeTeam.getToken(), membersOfSomeTeam.getNextStartPosition(), 100);
		        }
		    }
		}
		assertTrue(foundA);
		assertTrue(foundB);
		
		// query for contribs who are not identified by the item id of a member of a team.
	    query = (IItemQuery)IItemQuery.FACTORY.newInstance(LogContributorQueryModel.ROOT);
		// NOT IN over the collected member ids leaves exactly the contributors who belong to no
		// team.
		query.filter(LogContributorQueryModel.ROOT.itemId()._in((UUID[]) fTeamMembers.toArray(new UUID[fTeamMembers.size()]))._not());
		List membersOfNoTeam = queryItems(query);
		// Members plus non-members must equal the total contributor count.
		int numContribs = membersOfNoTeam.size() + membersOfSomeTeam.getResultSize();
		assertEquals(numberOfContributors(), numContribs);
		// contribC must be the one non-member found, and contribA and contribB must not appear.
		forEach(membersOfNoTeam, new ItemVisitor(){
		    boolean foundC = false;
		    public void visit(LogContributor c){
				if (c.sameItemId(contribC)) {
					assertFalse(foundC);
					foundC = true;
				} else {
					assertFalse(c.sameItemId(contribA));
					assertFalse(c.sameItemId(contribB));
				}
			}
		    public void done() {
		        assertTrue(foundC);
		    }
        });
    }
	
	/**
	 * Visitor for contributors: contribA and contribB must each appear exactly once and contribC
	 * never. done asserts that both were seen.
	 */
	class ContainsAandBnotC extends ItemVisitor {
		boolean foundA = false;
		boolean foundB = false;
        public void visit(LogContributor c)
        {
            if (c.sameItemId(contribA)) {
                assertFalse(foundA);
                foundA = true;
            } else if (c.sameItemId(contribB)) {
                assertFalse(foundB);
                foundB = true;
            } else {
                assertFalse(c.sameItemId(contribC));
            }
        }
        void done()
        {
            assertTrue(foundA);
            assertTrue(foundB);
        }
	}

    /**
     * Tests LIKE and NOT LIKE with a string argument that is bound at execution time, and checks
     * that a data query with the same filter returns the same number of rows as the item query.
     */
    public void testLikeQueries() throws TeamRepositoryException
    {
    	testUnfilteredQueries();
        if (isShowingData()) section("testLikeQueries");
    	{
    		// test LIKE and NOT LIKE with a string parameter.
    		String prefix = contribA.getName();
    		// Keeps the name up to and including "contrib", which is 7 characters long. For the
    		// name "contribA", indexOf gives 0, so the prefix is "contrib" and the pattern is
    		// "contrib%".
    		prefix = prefix.substring(0, prefix.indexOf("contrib")+7);
    		String pattern = prefix + '%';
	    	final LogContributorQueryModel q = LogContributorQueryModel.ROOT;
	    	IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(q);
		    query.filter(q.name()._like(query.newStringArg()));
		    query.distinct();
		    // The Object array supplies the value for the single string argument created by
		    // newStringArg.
		    List contribsLike = queryItems(query, new Object[]{pattern});
		    forEach(contribsLike, new ContainsAandBnotC());
		    final String prefix1 = prefix;
		    forEach(contribsLike, new ItemVisitor(){
		        public void visit(LogContributor c)
		        {
		            assertTrue(c.getName().startsWith(prefix1));
		        }
		    });

		    IDataQuery dataquery = (IDataQuery)IDataQuery.FACTORY.newInstance(q);
		    dataquery.select(q.itemId());
		    dataquery.filter(q.name()._like(dataquery.newStringArg()));
		    dataquery.distinct();
		    IDataQueryPage itemIdsLike = queryData(dataquery, new Object[]{pattern});
		    assertEquals(contribsLike.size(), itemIdsLike.getResultSize());
		    
    		prefix = contribC.getName();
    		// "lonely" is 6 characters, so for "lonely-contribC" the pattern becomes "lonely%".
    		// NOT LIKE must then keep contribA and contribB and drop contribC.
    		prefix = prefix.substring(0, prefix.indexOf("lonely")+6);
    		pattern = prefix + '%';
	    	query = (IItemQuery)IItemQuery.FACTORY.newInstance(q);
		    query.filter(q.name()._like(query.newStringArg())._not());
		    List contribsNotLike = queryItems(query, new Object[]{pattern});
            forEach(contribsNotLike, new ContainsAandBnotC());
		    final String prefix2 = prefix;
		    forEach(contribsNotLike, new ItemVisitor(){
		        public void visit(LogContributor c)
		        {
		            assertFalse(c.getName().startsWith(prefix2));
		        }
		    });

	        Collection missing = ItemUtil.removeAll(contribsLike, contribsNotLike);
	        assertEquals(0, missing.size());
		            
    	}
    }
	
    /**
     * The query is rooted at the path modifiedBy().modifiedBy() of a log contributor, so its
     * results are handles to contributors, not log contributors. There are at most as many as the
     * recorded contributor count.
     */
    public void testTwoLevelFetchQuery() throws TeamRepositoryException {
		testUnfilteredQueries();
        if (isShowingData()) section("testTwoLevelFetchQuery");
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(LogContributorQueryModel.ROOT.modifiedBy().modifiedBy());
        List aList = queryItems(query);
        if (isShowingData()) showItems(aList);
        assertTrue(aList.size()<=numberOfContributors());
        
        for (Iterator it = aList.iterator(); it.hasNext();) {
            Object o = it.next();
            assertTrue(o instanceof ContributorHandle);
        }
    }
    
    /**
     * Finds teams whose modifier's name matches "ADMIN". There is no wildcard, so each match is
     * checked for an exact name after fetching the full contributor. When the cached team count is
     * 0, the result must be empty.
     */
    public void testQueries12() throws TeamRepositoryException {

        if (isShowingData()) section("read queries 12");
        
        IItemQuery q = (IItemQuery) IItemQuery.FACTORY.newInstance(TeamQueryModel.ROOT);
        q.filter(TeamQueryModel.ROOT.modifiedBy().name()._like("ADMIN"));
        List aList = queryItems(q);       
        if (isShowingData()) showItems(aList);
        assertTrue((numberOfTeams()>0)?(aList.size()>0):(aList.size()==0));
        for (Iterator it = aList.iterator(); it.hasNext();) {

            Team each = (Team) it.next();
            Contributor c = (Contributor) repo.itemManager().fetchCompleteItem(each.getModifiedBy(), 2, null);
            assertTrue(c.getName().equals("ADMIN"));
        }
    }

    /**
     * With count() as the only selection, the query returns one aggregate row. Its value must be
     * positive, so at least one memberless team, such as team0, must exist.
     */
    public void testQueries13() throws TeamRepositoryException {
        if (isShowingData()) section("read queries 13");
        IDataQuery dataquery = (IDataQuery) IDataQuery.FACTORY.newInstance(TeamQueryModel.ROOT);
        dataquery.filter(TeamQueryModel.ROOT.members()._isEmpty());
        dataquery.select(dataquery.count());
        IDataQueryPage data = queryData(dataquery);
        if (isShowingData()) showData(data);
        assertTrue(data.getResultSize() == 1 && data.getRow(0).getLong(0) > 0);
    }
    
    /**
     * Asserts nothing about how many teams match; it only checks that every returned team has
     * exactly the queried name.
     */
    public void testQueries14() throws TeamRepositoryException {
        if (isShowingData()) section("read queries 14");
        
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(TeamQueryModel.ROOT);
        query.filter(TeamQueryModel.ROOT.name()._like("Team America"));
        List aList = queryItems(query);
        if (isShowingData()) showItems(aList);
        for (Iterator it = aList.iterator(); it.hasNext();) {
            Team each = (Team) it.next();

            assertTrue(each.getName().equals("Team America"));
        }
    }

    
    /**
     * Reads row 0's maximum modified timestamp, then ties the presence of rows to the cached
     * contributor count.
     */
    public void testQueries17() throws TeamRepositoryException {
        if (isShowingData()) section("read queries 17");
        
        IDataQuery dataquery = (IDataQuery) IDataQuery.FACTORY.newInstance(LogContributorQueryModel.ROOT);
        dataquery.select(dataquery.max(LogContributorQueryModel.ROOT.modified()));
        IDataQueryPage data = queryData(dataquery);
        data.getRow(0).getTimestamp(0);
        assertTrue((numberOfContributors()>0)?(data.getResultSize()>0):(data.getResultSize()==0));
        if (isShowingData()) showData(data);
    }
    
    /**
     * Takes the latest modified time over all contributors and queries for an exact match through
     * a date-time argument. At least one contributor must match whenever the cached count is
     * positive.
     */
    public void testQueries18() throws TeamRepositoryException {
        if (isShowingData()) section("read queries 18");
        
        
        IDataQuery dataquery = (IDataQuery) IDataQuery.FACTORY.newInstance(LogContributorQueryModel.ROOT);
        dataquery.select(dataquery.max(LogContributorQueryModel.ROOT.modified()));
        IDataQueryPage data = queryData(dataquery);
        Timestamp max = data.getRow(0).getTimestamp(0);
        
        IItemQuery query1 = (IItemQuery) IItemQuery.FACTORY.newInstance(LogContributorQueryModel.ROOT);
        query1.filter(LogContributorQueryModel.ROOT.modified()._eq(query1.newDateTimeArg()));
        
        List aList = queryItems(query1, new Object[]{max});
        assertTrue((numberOfContributors()>0)?(aList.size()>0):(aList.size()==0));
        if (isShowingData()) showItems(aList);
    }
    
    public void testQueries20() throws TeamRepositoryException {
        if (isShowingData()) section("read queries 20");
        
        // Rooting the query at members() returns the contributors that belong to teams, not the
        // teams themselves.
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(TeamQueryModel.ROOT.members());
        
        List aList = queryItems(query);
        if (isShowingData()) showItems(aList);
        assertTrue((numberOfContributors()>0 && numberOfTeams()>0)?(aList.size()>0):(aList.size()==0));
    }

    /**
     * Queries teams modified strictly between one hour ago (3600000 ms) and half an hour ago
     * (1800000 ms). Every result is checked with the strict before and after tests, matching the
     * _gt and _lt filter.
     */
    public void testQueries23() throws TeamRepositoryException {
        if (isShowingData()) section("read queries 23");
        
        Object parms[] = new Object[2];
        long now = System.currentTimeMillis();
        parms[0] = new Timestamp(now-3600000);
        parms[1] = new Timestamp(now-1800000);
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(TeamQueryModel.ROOT);
        query.filter(TeamQueryModel.ROOT.modified()._gt(query.newDateTimeArg())._and(TeamQueryModel.ROOT.modified()._lt(query.newDateTimeArg())));
        List aList = queryItems(query, parms);
        if (isShowingData()) showItems(aList);

        for (Iterator it = aList.iterator(); it.hasNext();) {

            Team each = (Team) it.next();
            
            assertTrue(each.modified().before((Timestamp)parms[1]) && each.modified().after((Timestamp)parms[0]));
        }
    }
    
    /**
     * LIKE "%team%" must match at least the three fixture teams. The loop then reads every page
     * and checks that each name contains "team".
     */
    public void testQueries24() throws TeamRepositoryException {
		testUnfilteredQueries();
        if (isShowingData()) section("read queries 24");
        IDataQuery dataquery = (IDataQuery) IDataQuery.FACTORY.newInstance(TeamQueryModel.ROOT);
        dataquery.filter(TeamQueryModel.ROOT.name()._like(dataquery.newStringArg()));
        dataquery.select(TeamQueryModel.ROOT.name());
        IDataQueryPage data = queryData(dataquery, new Object[]{"%team%"});
        assertTrue(data.getResultSize() >= 3);
        do {
            for (int i = 0; i < data.getSize(); i++) {
                IDataRow row = data.getRow(i);
                String aString = row.getString(0);
                assertTrue(aString.indexOf("team") > -1);
            }
            // A next start position of -1 marks the last page; otherwise the next page is fetched
            // with the same page size.
            int nextStart = data.getNextStartPosition();
            if (nextStart != -1)
                data = (IDataQueryPage) getQueryService().fetchPage(data.getToken(), nextStart, data.getSize());
            else
                data = null;
        } while (data != null);
    }

    /**
     * One UUID argument is reused for three runs. contribA belongs to team1 and team2 and gives 2
     * rows, contribB belongs only to team2 and gives 1, and contribC is in no team and gives 0.
     */
    public void testTeamsWithSpecificMember() throws TeamRepositoryException {
		testUnfilteredQueries();
        if (isShowingData()) section("testTeamsWithSpecificMember");

        IDataQuery dataquery = (IDataQuery) IDataQuery.FACTORY.newInstance(TeamQueryModel.ROOT);
        dataquery.filter(TeamQueryModel.ROOT.members().itemId()._eq(dataquery.newUUIDArg()));
        dataquery.select(TeamQueryModel.ROOT.name());
        IDataQueryPage data = queryData(dataquery, new Object[]{contribA.getItemId()});
        assertEquals( 2 ,data.getResultSize());
        
        data = queryData(dataquery, new Object[]{contribB.getItemId()});
        assertEquals( 1 ,data.getResultSize());

        data = queryData(dataquery, new Object[]{contribC.getItemId()});
        assertEquals( 0 ,data.getResultSize());
        
    }

    /**
     * A filter that matches nothing must give an empty data page, not an error.
     */
    public void testQueriesEmptyData1() throws TeamRepositoryException {
        if (isShowingData()) section("empty data query");
        
        IDataQuery dataquery = (IDataQuery) IDataQuery.FACTORY.newInstance(TeamQueryModel.ROOT);
        dataquery.filter(TeamQueryModel.ROOT.name()._eq("there is no such name"));
        dataquery.select(TeamQueryModel.ROOT.itemId());
        IDataQueryPage data = queryData(dataquery);
        
        assertTrue("there should be no such team", data.getResultSize() == 0);
        
        if (isShowingData()) showData(data);
    }

    /**
     * Unlike the plain selection above, a count() selection over no matches still gives one row,
     * whose value is 0.
     */
    public void testQueriesEmptyData2() throws TeamRepositoryException {
        if (isShowingData()) section("empty data query 2");
        
        IDataQuery dataquery = (IDataQuery) IDataQuery.FACTORY.newInstance(TeamQueryModel.ROOT);
        dataquery.filter(TeamQueryModel.ROOT.name()._eq("there is no such name"));
        dataquery.select(dataquery.count());
        IDataQueryPage data = queryData(dataquery);

        int count = data.getRow(0).getInt(0);
        assertTrue("there should be no such team", count == 0);
        
        if (isShowingData()) showData(data);
    }
    
    public void testMultColumnStringData() throws TeamRepositoryException {
        if (isShowingData()) section("multi-column string data query");
        
        IDataQuery dataquery = (IDataQuery) IDataQuery.FACTORY.newInstance(TeamQueryModel.ROOT);
        dataquery.select(TeamQueryModel.ROOT.name());
        // Selecting member columns joins each team to its members, one row per team-member pair,
        // so at least two rows are expected.
        dataquery.select(TeamQueryModel.ROOT.members().name());
        dataquery.select(TeamQueryModel.ROOT.members().modified());
        IDataQueryPage data = queryData(dataquery);

        assertTrue(data.getResultSize()>=2);
        if (isShowingData()) showData(data);
    }

    public void testMultColumnMixedData() throws TeamRepositoryException {
        if (isShowingData()) section("multi-column mixed data query");
        
        IDataQuery dataquery = (IDataQuery) IDataQuery.FACTORY.newInstance(TeamQueryModel.ROOT);
        dataquery.select(TeamQueryModel.ROOT.name());
        dataquery.select(dataquery.count());
        // Grouping by name with count() gives one row per distinct team name, paired with how many
        // teams share it.
        dataquery.groupBy(TeamQueryModel.ROOT.name());
        IDataQueryPage data = queryData(dataquery);
        
        assertTrue(data.getResultSize()>=2);
        if (isShowingData()) showData(data);
    }
	
	/*
	 * Tests that count and group by function as expected.
	 */
	public void testGroupBy() throws TeamRepositoryException {
		// The first event is created with a null argument. The second is created from the first,
		// so it references the first event's item id, and grouping by the referenced item id
		// yields two groups.
		IChangeEvent changeEvent = IChangeEvent.FACTORY.newInstance(null);
		changeEvent.setContextId(IContext.PUBLIC);
		changeEvent = changeEventService.save(changeEvent);
		try {
			
			IChangeEvent changeEvent2 = IChangeEvent.FACTORY.newInstance(changeEvent);
			changeEvent2.setContextId(IContext.PUBLIC);
			changeEvent2 = changeEventService.save(changeEvent2);
			try {
		
				BaseChangeEventQueryModel.ChangeEventQueryModel q = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
				
				// Group by the id of the referenced item, which is null for the first event
				IField groupByField = q.item().itemId();
				IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(q);
				query.groupBy(groupByField);
				// count(groupByField) counts only non-null values. The null group therefore
				// reports 0, and the group holding the first event's id reports 1.
				query.select(groupByField, query.count(groupByField));
				// The filter limits the query to the two events created here, so data already in
				// the repository cannot add rows.
				query.filter(q.itemId()._in(new UUID[] {changeEvent.getItemId(), changeEvent2.getItemId()}));
				
				// Page size 2 is enough to hold both groups in the first page.
				IDataQueryPage results = getQueryService().queryData(query, IQueryService.EMPTY_PARAMETERS, 2);
				
				assertEquals("number of results", 2, results.getResultSize());
	
				// The null group may be sorted first or last, so check both orders.

				IDataRow row = results.getRow(0);
				IDataRow row2 = results.getRow(1);
				
				UUID rowUUID = row.getUUID(0);
				UUID row2UUID = row2.getUUID(0);

				// A null id in the second row means the null group sorted last; the else branch
				// checks the reverse order.
				if (row2UUID == null) {
					assertEquals("singleAuditable 1", changeEvent.getItemId(), rowUUID);
					assertEquals("count 1", 1, row.getInt(1));
					assertEquals("singleAuditable 2", null, row2UUID);
					assertEquals("count 2", 0, row2.getInt(1));
				} else {
					assertEquals("singleAuditable 1", changeEvent.getItemId(), row2UUID);
					assertEquals("count 1", 1, row2.getInt(1));
					assertEquals("singleAuditable 2", null, rowUUID);
					assertEquals("count 2", 0, row.getInt(1));
				}
			} finally {
				// The nested finally blocks delete the second event before the first, and each
				// delete runs even when an assertion fails.
				changeEventService.delete(changeEvent2);
			}
		} finally {
			changeEventService.delete(changeEvent);
		}
	}
	
	public void testInLargeListFailsFromClient() throws TeamRepositoryException {
		
		BaseChangeEventQueryModel.ChangeEventQueryModel q = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
		
		IField groupByField = q.item().itemId();
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(q);
		query.groupBy(groupByField);
		query.select(groupByField, query.count(groupByField));
		// The value source yields 10 fresh random UUIDs: i counts calls to next, and hasNext stays
		// true while i is below 10.
		query.filter(q.itemId()._inLargeList(new IInListValueSource<UUID>() {
			
			short i = 0;

			public UUID next() throws TeamRepositoryException {
				++i;
		 		return UUID.generate();
			}
			
			public boolean hasNext() throws TeamRepositoryException {
				if (i < 10) return true;
				return false;
			}
			
		}));
		
		// The query must throw TeamRepositoryException. If it returns, fail() throws an assertion
		// error, which this catch does not swallow.
		try {
			getQueryService().queryData(query, IQueryService.EMPTY_PARAMETERS, 2);
			fail();	
		} catch (TeamRepositoryException tre) {
			assertNotNull(tre);
		}
	}
	
	/*
	 * Tests using the same string more than once in a query
	 */
	public void testSharedQueryArgs() throws TeamRepositoryException {
		// A random UUID string is used as both category and priority, so exactly one event can
		// match it.
		String sharedString = UUID.generate().getUuidValue();
		IChangeEvent changeEvent = IChangeEvent.FACTORY.newInstance(null);
		changeEvent.setCategory(sharedString);
		changeEvent.setPriority(sharedString);
		changeEvent.setContextId(IContext.PUBLIC);
		changeEvent = changeEventService.save(changeEvent);
		try {
	
			BaseChangeEventQueryModel.ChangeEventQueryModel q = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(q);
			// One string argument object is used in two comparisons; the single value in the
			// parameter array must bind both places.
			IString sharedArg = query.newStringArg();

			query.filter(q.eventCategory()._eq(sharedArg)._and(q.eventPriority()._eq(sharedArg)));
			IItemQueryPage results = getQueryService().queryItems(query, new Object[] {sharedString}, 1);
			// should be unique
			assertEquals("number of results", 1, results.getResultSize());
			IItemHandle foundItem = (IItemHandle) results.getItemHandles().get(0);
			assertEquals("item", changeEvent.getItemId(), foundItem.getItemId());
		} finally {
			changeEventService.delete(changeEvent);
		}
	}
	
	/*
	 * Test using the same item handle more than once in a query.
	 */
	public void testSharedItemHandleQueryArg() throws TeamRepositoryException {
		
		// A contributor with a random name is set as both author and sole contributor of a new
		// event.
		IContributor contrib = Helper.createContributor(getRepo(), UUID.generate().getUuidValue());
		try {
			IChangeEvent changeEvent = IChangeEvent.FACTORY.newInstance(null);
			changeEvent.setAuthor(contrib);
			changeEvent.setContributors(Collections.singletonList(contrib));
			changeEvent.setContextId(IContext.PUBLIC);
			changeEvent = changeEventService.save(changeEvent);
			try {
		
				BaseChangeEventQueryModel.ChangeEventQueryModel q = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
				IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(q);
				IItemHandleInputArg sharedArg = query.newItemHandleArg();
	
				// Both sides of the OR test the same handle argument. distinct keeps the event to
				// one result row, even if the collection join would otherwise repeat it.
				query.filter(q.eventContributors()._contains(sharedArg)._or(q.eventContributors()._contains(sharedArg)));
				query.distinct();
				IItemQueryPage results = getQueryService().queryItems(query, new Object[] {contrib}, 1);
				// should be unique
				assertEquals("number of results", 1, results.getResultSize());
				IItemHandle foundItem = (IItemHandle) results.getItemHandles().get(0);
				assertEquals("item", changeEvent.getItemId(), foundItem.getItemId());
			} finally {
				changeEventService.delete(changeEvent);
			}
		} finally {
			// The outer finally removes the contributor only after the inner one has deleted the
			// event that references it.
			Helper.delete(contrib);
		}
	}
	
	/*
	 * Test using the same item type more than once in a query.
	 */
	public void testSharedItemTypeQueryArg() throws TeamRepositoryException {
		
		IContributor contrib = Helper.createContributor(getRepo(), UUID.generate().getUuidValue());
		try {
			// The event is created from the contributor and also uses it as its process area, so
			// both paths of the filter below reference a contributor.
			IChangeEvent changeEvent = IChangeEvent.FACTORY.newInstance(contrib);
			changeEvent.setProcessArea(contrib);
			changeEvent.setContextId(IContext.PUBLIC);
			changeEvent = changeEventService.save(changeEvent);
			try {
		
				BaseChangeEventQueryModel.ChangeEventQueryModel q = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
				IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(q);
				IItemTypeInputArg sharedArg = query.newItemTypeArg();
	
				query.filter(q.item()._isTypeOf(sharedArg)._and(q.eventProcessArea()._isTypeOf(sharedArg)));
				query.distinct();
				// One item-type argument bound to the contributor type serves both _isTypeOf
				// tests. There is no assertion, so the test passes as long as the query runs
				// without an exception.
				getQueryService().queryItems(query, new Object[] {IContributor.ITEM_TYPE}, 1);
			} finally {
				changeEventService.delete(changeEvent);
			}
		} finally {
			Helper.delete(contrib);
		}
	}
	
	/*
		 * Test to verify query timeouts work. The query joins the team members with
		 * themselves so that it takes long enough to exceed the very low time limit;
		 * if it times out, the error message is checked.
		 */
		public void testMaxQueryTime() throws TeamRepositoryException {
			if (isShowingData()) section("testMaxQueryTime");
			TeamQueryModel root = TeamQueryModel.ROOT;
		    IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(root);
		    // Each team's members are joined against its members' modifiers to make the query slow
		    // enough to exceed the 20 ms limit.
		    query.filter(root.members()._contains(root.members().modifiedBy()));
		    query.setMaxQueryTime(20); // 20 milliseconds
		    // If the query finishes within the limit, nothing is asserted. If it throws
		    // InternalRepositoryException, the message must contain the expected code; any other
		    // exception fails the test.
		    try {
		    	queryItems(query);
		    } catch (InternalRepositoryException exp) {
		    	AssertExceptionUtil.assertExceptionMessageContains(exp, "CRJAZ2065E");
		    }
		}
	
}
