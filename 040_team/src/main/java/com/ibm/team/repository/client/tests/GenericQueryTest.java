/*
 * Exercises the repository query API against a live repository: each test builds an item query
 * (returning handles or full items) or a data query (returning rows of selected columns) from the
 * query models. It runs the query through helpers inherited from AbstractQueryTest, optionally
 * prints the query's Java form, timing and rows, and asserts on counts, types or ordering. A
 * second group walks each registered concrete auditable or simple item type and builds generic
 * queries from that type's dynamic query model. testGenericDataQueries fills the static ITEM_IDS
 * map that testGenericItemPKQueries and testGenericItemInQueries read, so those two only query
 * types already recorded by an earlier run of it. The start and stop fields carry timings from
 * each query to its report.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel.ChangeEventQueryModel;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel.ContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IDynamicQueryModel;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IItemTypeInputArg;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.internal.tests.Team;
import com.ibm.team.repository.internal.tests.TeamHandle;
import com.ibm.team.repository.internal.tests.query.BaseLogContributorQueryModel.LogContributorQueryModel;
import com.ibm.team.repository.internal.tests.query.BaseLogQueryModel.LogQueryModel;
import com.ibm.team.repository.internal.tests.query.BasePartyQueryModel.PartyQueryModel;
import com.ibm.team.repository.internal.tests.query.BaseTeamQueryModel.TeamQueryModel;
import com.ibm.team.repository.tests.common.ITeam;
import com.ibm.team.repository.tests.common.service.IChangeEventTestService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GenericQueryTest extends AbstractQueryTest 
{
	/**
	 * Wall-clock millisecond marks taken by now() around each query. They are shared by all test
	 * methods, so each test sets start, then stop, and reads the difference right away.
	 */
	private long start, stop;
	/**
	 * Maps an item type name to a HashSet of that type's item ids. It is static, so it outlives a
	 * single test instance. It is written only by testGenericDataQueries and read by the PK and IN
	 * tests, which skip any type with no entry.
	 */
	private static Map ITEM_IDS = new HashMap();
	/**
	 * Service used to save the ChangeEvent built in testReferenceDiscriminatorItemQuery; it is
	 * assigned in setUp.
	 */
	private IChangeEventTestService changeEventService;
	
	@Override
	public void setUp() throws Exception {
		super.setUp();
		// The cast requires getRepo() to return an object that is also an IClientLibraryContext;
		// otherwise setUp fails with a ClassCastException before any test runs.
		this.changeEventService = (IChangeEventTestService)((IClientLibraryContext)getRepo()).getServiceInterface(IChangeEventTestService.class);
	}
	public GenericQueryTest(String name) 
	{
		super(name);
	}	 
	
	/**
	 * Collects each registered item type that is auditable and not abstract, in registry order, so
	 * only concrete types are queried later.
	 */
	private List allAuditables()
	{
		Iterator it = Arrays.asList(IItemType.IRegistry.INSTANCE.getAllItemTypes()).iterator();
		List aList = new ArrayList();
		
		while (it.hasNext()) {
			IItemType itemType = (IItemType)it.next();
			if (itemType.isAuditable()) {
		        if ( itemType.isAbstract() ) 
		            continue;
				aList.add(itemType);
			}
		}
		return aList;
	}
	
	/**
	 * Collects each registered item type that is simple and not abstract, in registry order; the
	 * continue skips abstract types before they are added.
	 */
	private List allSimpleItems()
	{
		Iterator it = Arrays.asList(IItemType.IRegistry.INSTANCE.getAllItemTypes()).iterator();
		List aList = new ArrayList();
		
		while (it.hasNext()) {
			IItemType itemType = (IItemType)it.next();
			if (itemType.isSimple()) {
                if ( itemType.isAbstract() ) {
                    continue;
                }
				aList.add(itemType);
			}
		}
		return aList;
	}

	/**
	 * Does an exact, case-sensitive match of aName against the names of all concrete auditable and
	 * simple types, returning false when none matches. This lets a test return early when a type
	 * is absent from the registry.
	 */
	private boolean includesClass(String aName) {	
		Iterator it = allPersistentClasses().iterator();
		
		while (it.hasNext()) {
			IItemType itemType = (IItemType)it.next();
			if ( itemType.getName().equals(aName) ) 
				return true;			
		}
		return false;
	}
		
	/**
	 * Auditable types come first, then simple types. Each call builds a fresh list, so callers may
	 * remove entries from it freely.
	 */
	private List allPersistentClasses() {
		List aList = new ArrayList();
		aList.addAll(allAuditables());
		aList.addAll(allSimpleItems());
		return aList;
	}

    /**
     * Filters the fresh list from allPersistentClasses() in place through its iterator, which
     * avoids a ConcurrentModificationException. The else-if chain removes a type once, at the
     * first flag that matches. With all three flags false the list comes back unchanged; the
     * generic sanity tests pass true, true, true.
     */
    private List<IItemType> allPersistentClasses(boolean excludeAppManaged, boolean excludeInternal, boolean excludeConfigurationAware) {
        List<IItemType> allClasses = allPersistentClasses();
        Iterator<IItemType> it = allClasses.iterator();
        while (it.hasNext()) {
            IItemType type = it.next();
            if (excludeAppManaged && type.isApplicationManaged()) {
               it.remove();
            } else if (excludeInternal && type.isInternal()) {
               it.remove();
            } else if (excludeConfigurationAware && type.isConfigurationAware()) {
                it.remove();
            }
        }
        return allClasses;
    }
    
	/**
	 * Runs the query from createMultiValuedTeamQuery and only prints results; it passes as long as
	 * the query executes without an exception.
	 */
	public void testMultiValuedDataQuery1() throws TeamRepositoryException
	{
		IDataQuery dataQuery = createMultiValuedTeamQuery();
		start = now();
		IDataQueryPage data = queryData(dataQuery);
		stop = now();

		if (isShowingData()) {
			System.out.println(getEJBQLQueryString(dataQuery) + " returned => " + data.getResultSize() + " data items");
			showTime(stop-start);
			showData(data);
		}
	}
	
	private IDataQuery createMultiValuedTeamQuery() 
	{
		TeamQueryModel teamQueryModel = TeamQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(teamQueryModel);

        // Three columns per row: the team's name, its modified timestamp, and the name reached by
        // navigating the modifiedBy reference, which makes the query join to the modifier.
        query.select(teamQueryModel.name(), teamQueryModel.modified(), teamQueryModel.modifiedBy().name());
        
        return query;
	}

	public void testMultiValuedDataQuery2() throws TeamRepositoryException
	{
		IDataQuery dataQuery = createMultiValuedTeamQuery2();
		start = now();
		IDataQueryPage data = queryData(dataQuery);
		stop = now();
		
		if (isShowingData()) {
			System.out.println(getEJBQLQueryString(dataQuery) + " returned => " + data.getResultSize() + " data items");
			showTime(stop-start);
			showData(data);
		}
	}
	
	private IDataQuery createMultiValuedTeamQuery2() 
	{
		TeamQueryModel teamQueryModel = TeamQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(teamQueryModel);

        // Two columns, name and itemId, with rows sorted ascending by name.
        query.select(teamQueryModel.name(), teamQueryModel.itemId());
        query.orderByAsc(teamQueryModel.name());
        
        return query;
	}

	public void testMultiValuedDataQuery3() throws TeamRepositoryException
	{
		IDataQuery dataQuery = createMultiValuedDataQuery3();
		start = now();
		IDataQueryPage data = queryData(dataQuery);
		stop = now();

		if (isShowingData()) {
			System.out.println(getEJBQLQueryString(dataQuery) + " returned => " + data.getResultSize() + " data items");
			showTime(stop-start);
			showData(data);
		}
	}

	private IDataQuery createMultiValuedDataQuery3() 
	{
		TeamQueryModel teamQueryModel = TeamQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(teamQueryModel);

        // Selects only aggregates, with no group by, so the result is a single row holding the
        // latest and the earliest modified timestamp over all teams.
        query.select(query.max(teamQueryModel.modified()), query.min(teamQueryModel.modified()));
        
        return query;
	}
	
	public void testMultiValuedDataQuery4() throws TeamRepositoryException
	{
		IDataQuery dataQuery = createMultiValuedDataQuery4();
		start = now();
		IDataQueryPage data = queryData(dataQuery);
		stop = now();
		
		if (isShowingData()) {
			System.out.println(getEJBQLQueryString(dataQuery) + " returned => " + data.getResultSize() + " data items");
			showTime(stop-start);
			showData(data);
		}
	}
	
	private IDataQuery createMultiValuedDataQuery4() 
	{
        TeamQueryModel teamQueryModel = TeamQueryModel.ROOT;
        IDataQuery query = IDataQuery.FACTORY.newInstance(teamQueryModel);

        // stateId is selected as an ordinary column beside name.
        query.select(teamQueryModel.name(), teamQueryModel.stateId());
        
        return query;
	}
	
	public void _testMultiValuedDataQuery5() throws TeamRepositoryException
	{
		IDataQuery dataQuery = createMultiValuedDataQuery5();
		start = now();
		IDataQueryPage data = queryData(dataQuery);
		stop = now();

		// Reads the first row unconditionally, so this test needs at least one contributor in the
		// repository. It expects the value read from column 1 to be a 23-character string.
		IDataRow aResult = data.getRow(0);
		assertEquals("ItemType", IContributor.ITEM_TYPE, aResult.getItemType(2));
		assertEquals("UUID length", 23, aResult.getString(1).length());

		if (isShowingData()) {
			System.out.println(getEJBQLQueryString(dataQuery) + " returned => " + data.getResultSize() + " data items");
			showTime(stop-start);
			showData(data);
		}
	}
	
	private IDataQuery createMultiValuedDataQuery5() 
	{
		PartyQueryModel partyQueryModel = PartyQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(partyQueryModel);
		
        query.select(partyQueryModel.name(), partyQueryModel.stateId());
        // _isTypeOf narrows the party model to contributors only.
        query.filter(partyQueryModel._isTypeOf(IContributor.ITEM_TYPE));
        return query;
	}
		
	/**
	 * Runs an unfiltered item query over all teams; it returns handles, and only their count is
	 * reported.
	 */
	public void testGenericItemQuery() throws TeamRepositoryException
	{
		IItemQuery itemQuery = createGenericItemQuery();
		start = now();
		List aList = queryHandles(itemQuery);
		stop = now();
		
		if (isShowingData()) {
			System.out.println("\n" + getEJBQLQueryString(itemQuery) + " returned => " + aList.size());
			showTime(stop-start);
		}
	}
	
	public void testRetargetingQuery1() throws TeamRepositoryException 
	{
		ChangeEventQueryModel c = ChangeEventQueryModel.ROOT;
		IItemQuery q = IItemQuery.FACTORY.newInstance(c);
		
		// _target reinterprets the eventProcessArea reference as LogContributorQueryModel, so that
		// emailAddress, a field of that model, can be filtered. Only a successful run is checked,
		// not the number of matches.
		q.filter(c.eventProcessArea()._target(LogContributorQueryModel.ROOT).emailAddress()._eq("SDFSDF"));
		start = now();
		List aList = queryItems(q);
		stop = now();
		if (isShowingData()) 
		{
			System.out.println("\n" + getEJBQLQueryString(q) + " returned => " + aList.size());
			showTime(stop-start);
		}
	}

	public void testRetargtingQuery2() throws TeamRepositoryException 
	{
		ChangeEventQueryModel c = ChangeEventQueryModel.ROOT;
		IDataQuery q = IDataQuery.FACTORY.newInstance(c);
		
		// Uses the same retargeting as testRetargetingQuery1, but the retargeted field is a
		// selected column instead of a filter.
		q.select(c.eventProcessArea()._target(LogContributorQueryModel.ROOT).emailAddress());
		start = now();
		IDataQueryPage data = queryData(q);
		stop = now();
		if (isShowingData()) 
		{
			System.out.println(getEJBQLQueryString(q) + " returned => " + data.getResultSize() + " data items");
			showTime(stop-start);
			showData(data);
		}
	}
	
	public void testRetargetingQuery3() throws TeamRepositoryException 
	{
		try {
			ChangeEventQueryModel c = ChangeEventQueryModel.ROOT;
			IItemQuery q = IItemQuery.FACTORY.newInstance(c);
			
			// Chaining a second _target onto an already retargeted path must throw
			// UnsupportedOperationException. If the query is built and run anyway, the assertFalse
			// below fails the test.
			q.filter(c.eventProcessArea()._target(LogContributorQueryModel.ROOT)._target(LogContributorQueryModel.ROOT).emailAddress()._eq("SDFSDF"));
			start = now();
			List aList = queryItems(q);
			stop = now();
			if (isShowingData()) 
			{
				System.out.println("\n" + getEJBQLQueryString(q) + " returned => " + aList.size());
				showTime(stop-start);
			}
			assertFalse("should not have gotten here", true);
		} catch (UnsupportedOperationException e) {
			// The exact message text is compared, so changing the message in the query model
			// breaks this test.
			assertTrue(e.getMessage().equals("illegal target operation!"));
		}
	}	

	public void testRetargetingQuery4() throws TeamRepositoryException 
	{
		try {
			ChangeEventQueryModel c = ChangeEventQueryModel.ROOT;
			IDataQuery q = IDataQuery.FACTORY.newInstance(c);
			
			// Retargeting modifiedBy to ContributorQueryModel is expected to be refused with the
			// UnsupportedOperationException whose message is checked in the catch block.
			q.select(c.modifiedBy()._target(ContributorQueryModel.ROOT).emailAddress());
			// Uses a local start time but the shared stop field.
			long startTime = now();
			IDataQueryPage data = queryData(q);
			stop = now();
			if (isShowingData()) 
			{
				System.out.println(getEJBQLQueryString(q) + " returned => " + data.getResultSize() + " data items");
				showTime(stop-startTime);
				showData(data);
			}
			assertFalse("should not have gotten here", true);
		} catch (UnsupportedOperationException e) {
			assertTrue(e.getMessage().equals("must be of generic type: ItemHandle, Item, Auditable, SimpleItem or target item must be a proper subclass!"));
		}
	}
	
	public void testRetargetingQuery5() throws TeamRepositoryException 
	{
		try {
			ChangeEventQueryModel c = ChangeEventQueryModel.ROOT;
			IDataQuery q = IDataQuery.FACTORY.newInstance(c);
			
			// Retargeting modifiedBy to LogQueryModel must fail with the same message as in
			// testRetargetingQuery4.
			q.select(c.modifiedBy()._target(LogQueryModel.ROOT).name());
			long startTime = now();
			IDataQueryPage data = queryData(q);
			stop = now();
			if (isShowingData()) 
			{
				System.out.println(getEJBQLQueryString(q) + " returned => " + data.getResultSize() + " data items");
				showTime(stop-startTime);
				showData(data);
			}
			assertFalse("should not have gotten here", true);
		} catch (UnsupportedOperationException e) {
			assertTrue(e.getMessage().equals("must be of generic type: ItemHandle, Item, Auditable, SimpleItem or target item must be a proper subclass!"));
		}
	}	
	
	public void testItemTypePseudoVariable1() throws TeamRepositoryException
	{
		ChangeEventQueryModel c = ChangeEventQueryModel.ROOT;
		IDataQuery q = IDataQuery.FACTORY.newInstance(c);
		// _itemType selects the type of the item that the eventProcessArea reference points to,
		// one value per change event.
		q.select(c.eventProcessArea()._itemType());
		long startTime = now();
		IDataQueryPage data = queryData(q);
		stop = now();
		if (isShowingData()) 
		{
			System.out.println(getEJBQLQueryString(q) + " returned => " + data.getResultSize() + " data items");
			showTime(stop-startTime);
			showData(data);
		}
	}

	public void testItemTypePseudoVariable2() throws TeamRepositoryException
	{
		ContributorQueryModel c = ContributorQueryModel.ROOT;
		IDataQuery q = IDataQuery.FACTORY.newInstance(c);
		// Selects the modifier's id beside its item type, navigating modifiedBy twice within one
		// row.
		q.select(c.modifiedBy().itemId(), c.modifiedBy()._itemType());
		long startTime = now();
		IDataQueryPage data = queryData(q);
		stop = now();
		if (isShowingData()) 
		{
			System.out.println(getEJBQLQueryString(q) + " returned => " + data.getResultSize() + " data items");
			showTime(stop-startTime);
			showData(data);
		}
	}

	public void testIgnoreCase1() throws TeamRepositoryException
	{
		ContributorQueryModel model = ContributorQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(model);
		query.select(model.name());
		// The pattern has no wildcards, so this matches names equal to admin in any letter case.
		// The assertion needs at least one such contributor in the repository.
		query.filter(model.name()._ignoreCaseLike("admin"));
		long startTime = now();
		IDataQueryPage data = queryData(query);
		long stopTime = now();
		assertTrue((data.getResultSize() > 0));
		if (isShowingData()) 
		{
			System.out.println(getEJBQLQueryString(query) + " returned => " + data.getResultSize() + " data items");
			showTime(stopTime-startTime);
			showData(data);
		}
	}
	
	public void testIgnoreCase2() throws TeamRepositoryException
	{
		ContributorQueryModel model = ContributorQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(model);
		query.select(model.name());
		// The pattern comes from a string parameter bound to aDmin, testing that case folding also
		// applies to a bound value, with the same at-least-one expectation.
		query.filter(model.name()._ignoreCaseLike(query.newStringArg()));
		long startTime = now();
		IDataQueryPage data = queryData(query, new String[] {"aDmin"});
		long stopTime = now();
		assertTrue((data.getResultSize() > 0));
		if (isShowingData()) 
		{
			System.out.println(getEJBQLQueryString(query) + " returned => " + data.getResultSize() + " data items");
			showTime(stopTime-startTime);
			showData(data);
		}
	}
	
	public void testLimitingSqlServerPatternDirectives1() throws TeamRepositoryException
	{
		ContributorQueryModel model = ContributorQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(model);
		query.select(model.name());
		// Expects no rows: the brackets must be taken literally, not as a SQL Server LIKE
		// character set, which would let [A]DMIN match ADMIN.
		query.filter(model.name()._like("[A]DMIN"));
		long startTime = now();
		IDataQueryPage data = queryData(query);
		long stopTime = now();
		assertTrue((data.getResultSize() == 0));
		if (isShowingData()) 
		{
			System.out.println(getEJBQLQueryString(query) + " returned => " + data.getResultSize() + " data items");
			showTime(stopTime-startTime);
			showData(data);
		}
	}
	
	public void testLimitingSqlServerPatternDirectives2() throws TeamRepositoryException
	{
		ContributorQueryModel model = ContributorQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(model);
		query.select(model.name());
		// Same expectation with '/' given as the escape character of the like pattern.
		query.filter(model.name()._like("[A]DMIN", '/'));
		long startTime = now();
		IDataQueryPage data = queryData(query);
		long stopTime = now();
		assertTrue((data.getResultSize() == 0));
		if (isShowingData()) 
		{
			System.out.println(getEJBQLQueryString(query) + " returned => " + data.getResultSize() + " data items");
			showTime(stopTime-startTime);
			showData(data);
		}
	}
	
	public void testLimitingSqlServerPatternDirectives3() throws TeamRepositoryException
	{
		ContributorQueryModel model = ContributorQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(model);
		query.select(model.name());
		// The same pattern is supplied through a bound parameter instead of a literal, still
		// expecting zero rows.
		query.filter(model.name()._like(query.newStringArg()));
		long startTime = now();
		IDataQueryPage data = queryData(query, new String[] {"[A]DMIN"});
		long stopTime = now();
		assertTrue((data.getResultSize() == 0));
		if (isShowingData()) 
		{
			System.out.println(getEJBQLQueryString(query) + " returned => " + data.getResultSize() + " data items");
			showTime(stopTime-startTime);
			showData(data);
		}
	}
	
    public void testNullInputArgs() throws TeamRepositoryException
    {
        TeamQueryModel r = TeamQueryModel.ROOT;
        IItemQuery q = IItemQuery.FACTORY.newInstance(r);
        
        // The in-list holds one string argument, which is bound to null below; the test only
        // checks that executing the query does not throw.
        q.filter(r.name()._in(new IStringInputArg[] {q.newStringArg()}));
        
        Object[] parms = new Object[1];
        parms[0] = null;
        start = now();
        List aList = queryItems(q, parms);
        stop = now();
        if (isShowingData()) 
        {
            System.out.println("\n" + getEJBQLQueryString(q) + " returned => " + aList.size());
            showTime(stop-start);
        }
    }	
	/**
	 * Bare item query over TeamQueryModel.ROOT with no filter or ordering.
	 */
	private IItemQuery createGenericItemQuery() 
	{
		TeamQueryModel teamQueryModel = TeamQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(teamQueryModel);
        
        return query;
	}
	

	/**
	 * Counts the items of a type in a one-row data query and reports whether the count is above
	 * zero. A type without a query model answers false without querying. The query service is
	 * called directly, with empty parameters and 1 as the last argument.
	 */
	private boolean anyItemsInDb(IItemType itemType) throws TeamRepositoryException
	{
		IDynamicQueryModel d = itemType.getQueryModel();
		if (d == null) {
			return false;
		}
		IDataQuery query = IDataQuery.FACTORY.newInstance(d);
		query.select(query.count());
		IDataQueryPage results = getQueryService().queryData(query, IQueryService.EMPTY_PARAMETERS, 1);
		// A count with no group by yields exactly one row, so reading row 0 needs no size check.
		if ( results.getRow(0).getInt(0) > 0 ) 
		{
			return true;
		}
		return false;
	}

	public void testGenericItemQueryWithNullArg1() throws TeamRepositoryException
	{
		IItemQuery itemQuery = createGenericItemQueryWithNullArg1();
		
		// A single null is bound to the string argument of the name equality filter built in
		// createGenericItemQueryWithNullArg1; only successful execution is checked.
		Object[] parms = new Object[1];
		parms[0] = null;
		start = now();
		List<IItemHandle> aList = queryHandles(itemQuery, parms);
		stop = now();
		
		if (isShowingData()) {
			System.out.println("\n" + getEJBQLQueryString(itemQuery) + " returned => " + aList.size());
			showTime(stop-start);
		}
	}
	
	private IItemQuery createGenericItemQueryWithNullArg1() 
	{
		TeamQueryModel teamQueryModel = TeamQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(teamQueryModel);
		
		query.filter(teamQueryModel.name()._eq(query.newStringArg()));
		return query;
	}
	
	
	
	public void testGenericItemQueryWithNullArg3() throws TeamRepositoryException
	{
		IItemQuery itemQuery = createGenericItemQueryWithNullArg3();
		
		// Same as testGenericItemQueryWithNullArg1, but the null is bound to a date-time argument
		// that is compared with modified.
		Object[] parms = new Object[1];
		parms[0] = null;
		start = now();
		List<IItemHandle> aList = queryHandles(itemQuery, parms);
		stop = now();
		
		if (isShowingData()) {
			System.out.println("\n" + getEJBQLQueryString(itemQuery) + " returned => " + aList.size());
			showTime(stop-start);
		}
	}
	
	private IItemQuery createGenericItemQueryWithNullArg3() 
	{
		TeamQueryModel teamQueryModel = TeamQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(teamQueryModel);
		
		query.filter(teamQueryModel.modified()._eq(query.newDateTimeArg()));
		return query;
	}

    public void _testNullArgsInWorkItem() throws TeamRepositoryException
    {
        // Returns early when no registered type is named WorkItem, so ItemUtil.itemTypeFor is only
        // asked for a known name.
        if (!includesClass("WorkItem")) return;

        IItemType itemType = ItemUtil.itemTypeFor("WorkItem");
        IDynamicItemQueryModel w = (IDynamicItemQueryModel) itemType.getQueryModel();
        IDataQuery dq1 = IDataQuery.FACTORY.newInstance(w);
        // Each path walks one reference and then takes its itemId field, for example product then
        // itemId, through getField below.
        IUUIDField productId = (IUUIDField) getField(w, new String[]{"product","itemId"});
        IUUIDField componentId = (IUUIDField) getField(w, new String[]{"component", "itemId"});
        IUUIDField targetId = (IUUIDField) getField(w, new String[] {"target", "itemId"});
        IField resolutionDate = w.getField("resolutionDate");
        // dq1 lists, per work item, its product, component and target ids and its resolution date;
        // each row supplies the arguments for dq2.
        dq1.select(new ISelectionElement[] {productId, componentId, targetId, resolutionDate});
        IDataQuery dq2 = IDataQuery.FACTORY.newInstance(w);
        IField workItemItemId = w.getField("itemId");
        // dq2 counts distinct work items per resolution date for one product, component and
        // target. Its three UUID arguments are created in that order inside the filter.
        dq2.select(resolutionDate, dq2.countDistinct(workItemItemId));
        dq2.filter(productId._eq(dq2.newUUIDArg())._and(componentId._eq(dq2.newUUIDArg())._and(targetId._eq(dq2.newUUIDArg()))));
        dq2.groupBy(resolutionDate);

        IDataQueryPage ids = queryData(dq1, new Object[] {});
        for (int i = 0; i < ids.getResultSize(); i++) {
            IDataRow aRow = ids.getRow(i);
            // skip rows without a target id
            Object[] parms = new Object[] {aRow.getString(0), aRow.getString(1), aRow.getString(2)};
            if (parms[2] == null) continue;
            start = now();
            int[] types = new int[] {3, 0};
            // Runs dq2 once for each dq1 row that has a target id. parms holds columns 0, 1 and 2
            // in the same order as the UUID arguments in dq2's filter: product, component, target.
            IDataQueryPage data = queryData(dq2, parms);
            stop = now();
            
            if (isShowingData()) {
                System.out.println(dq1 + " returned => " + data.getResultSize() + " data items");
                showTime(stop-start);
                showData(data, types);
            }
        }
    }
    
    /**
     * Walks a path through query models and returns the field at its end. For {"component",
     * "itemId"}, qm becomes the component model and its itemId field is returned. Only the local
     * parameter is reassigned, so the caller's model variable is untouched. An empty path returns
     * null.
     */
    private IField getField(IDynamicQueryModel qm, String[] path)
    {
        int index = 0;
        IField result = null;
        
        for (String name: path) {
            // the last path element names the field, the others are references
            if ( index == path.length - 1)  {
                result = qm.getField(name);
            } else {
                qm = qm.getReference(name);
            }
            index++;
        }
        return result;      
    }
	public void testGenericItemQueryWithArgs() throws TeamRepositoryException
	{
		// One parameter suffices: the query uses a single string argument in both like predicates,
		// so A% is bound to both the member name and the team name.
		Object[] parms = new Object[1];
		parms[0] = "A%";
		IItemQuery itemQuery = createGenericItemWithArgsQuery();
		start = now();
		List<IItemHandle> aList = queryHandles(itemQuery, parms);
		stop = now();
		
		if (isShowingData()) {
			System.out.println("\n" + getEJBQLQueryString(itemQuery) + " returned => " + aList.size());
			showTime(stop-start);
		}
	}
	
	private IItemQuery createGenericItemWithArgsQuery() 
	{
		TeamQueryModel t = TeamQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(t);
		IStringInputArg nameArg = query.newStringArg();
		// The same nameArg object appears in both predicates, and the caller binds it with a
		// one-element parameter array.
		query.filter(t.members().name()._like(nameArg)._and(t.name()._like(nameArg)));
		return query;
	}

	public void testMultiValuedDataQueryWithArgs() throws TeamRepositoryException
	{
		Object[] parms = new Object[1];
		parms[0] = "A%";
		IDataQuery dataQuery = createMultiValuedDataQueryWithArgs();
		start = now();
		IDataQueryPage data = queryData(dataQuery, parms);
		stop = now();
		if (isShowingData()) {
			System.out.println(getEJBQLQueryString(dataQuery) + " returned => " + data.getResultSize() + " data items");
			showTime(stop-start);
			showData(data);
		}
	}
	
	private IDataQuery createMultiValuedDataQueryWithArgs() 
	{
		TeamQueryModel t = TeamQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(t);
		// Data-query version of createGenericItemWithArgsQuery: it uses the same shared-argument
		// filter and returns name and itemId columns.
		query.select(t.name(), t.itemId());
		IStringInputArg nameArg = query.newStringArg();
		query.filter(t.members().name()._like(nameArg)._and(t.name()._like(nameArg)));
		return query;
	}
	
	public void testDiscriminatorItemQuery() throws TeamRepositoryException
	{
		IItemQuery itemQuery = createDiscriminatorItemQuery();
		start = now();
		List aList = queryHandles(itemQuery);
		stop = now();
		
		// Every handle must be a TeamHandle; an empty result passes the loop trivially.
		Iterator it = aList.iterator();
		while (it.hasNext()){
			assertTrue(it.next() instanceof TeamHandle);
		}
		
		if (isShowingData()) {
			System.out.println("\n" + getEJBQLQueryString(itemQuery) + " returned => " + aList.size());
			showTime(stop-start);
		}
	}
	
	private IItemQuery createDiscriminatorItemQuery() 
	{
		PartyQueryModel p = PartyQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(p);
		// Filters the party model to items whose type is ITeam.ITEM_TYPE, so the handles returned
		// should be team handles.
		query.filter(p._isTypeOf(ITeam.ITEM_TYPE));
		return query;
	}
			
	public void testDiscriminatorAsParamItemQuery() throws TeamRepositoryException
	{
		IItemQuery query = createDiscriminatorAsParamItemQuery();
		start = now();
		// The item type is passed as the query's only parameter, matching the IItemTypeInputArg
		// created in createDiscriminatorAsParamItemQuery. queryItems returns full items, so each
		// one must be a Team.
		List aList = queryItems(query, new Object[] {Team.ITEM_TYPE});
		stop = now();
		
		Iterator it = aList.iterator();
		while (it.hasNext()){
			assertTrue(it.next() instanceof Team);
		}
		
		if (isShowingData()) {
			System.out.println("\n" + getEJBQLQueryString(query) + " returned => " + aList.size());
			showTime(stop-start);
		}
	}
	
	private IItemQuery createDiscriminatorAsParamItemQuery() 
	{
		PartyQueryModel partyQueryModel = PartyQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(partyQueryModel);
		
		IItemTypeInputArg arg = query.newItemTypeArg();
		query.filter(partyQueryModel._isTypeOf(arg));
		
		return query;
	}
	
	public void testReferenceDiscriminatorItemQuery() throws TeamRepositoryException
	{
		// Declared outside the try so the finally block can delete whatever was created; each
		// stays null if creation fails before it is assigned.
		IContributor contrib = null;
		ChangeEvent ce = null;
        try {

            // Creates a contributor and a public change event whose process area is that
            // contributor, so the type filter below has at least one matching event.
            contrib = Helper.createContributor(getRepo(), "queryReferenceDiscriminator");
            ce = (ChangeEvent) RepositoryFactory.eINSTANCE.createChangeEvent();
            ce.initNew();
            ce.setEventProcessArea(contrib);
            ce.setContextId(IContext.PUBLIC);
            this.changeEventService.save(ce);
            
    		IItemQuery query = createReferenceDiscriminatorAsParamItemQuery();
    		start = now();
    		List aList = queryItems(query);
    		stop = now();
    		
    		assertTrue("List not empty", aList.size() > 0);
    		
    		Iterator it = aList.iterator();
    		while (it.hasNext()){
    			IChangeEvent event = (IChangeEvent)it.next();
    			// The discriminator on the reference must keep only events whose process area is a
    			// contributor.
    			assertTrue(event.getProcessArea() instanceof IContributorHandle);
    		}
    		
    		if (isShowingData()) {
    			System.out.println("\n" + getEJBQLQueryString(query) + " returned => " + aList.size());
    			showTime(stop-start);
    		}
        } finally {
            // Each delete is guarded, so a failure partway through setup does not add a
            // NullPointerException during cleanup.
            if (contrib != null) Helper.delete(contrib);
            if (ce != null) Helper.delete(getRepo(), ce);
        }
	}
	
	private IItemQuery createReferenceDiscriminatorAsParamItemQuery() 
	{
		ChangeEventQueryModel c = ChangeEventQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(c);
		
		// _isTypeOf on a reference filters by the type of the referenced item, not by the type of
		// the change event itself.
		query.filter(c.eventProcessArea()._isTypeOf(IContributor.ITEM_TYPE));
		
		return query;
	}
	
	/**
	 * Runs a distinct itemId query for each concrete auditable and simple type that is not
	 * application-managed, internal or configuration-aware, and records the ids in ITEM_IDS. A
	 * type whose query throws is added to failures and the loop moves on, so the final assertion
	 * lists every failing type name at once.
	 */
	public void testGenericDataQueries() 
	{
		if (isShowingData()) section("Generic Sanity Test 3");
		Iterator<IItemType> it = allPersistentClasses(true, true, true).iterator();
		List failures = new ArrayList();
		StringBuffer b = new StringBuffer();
		IDataQuery dataQuery;
		IDataQueryPage data;
		while (it.hasNext()) {
			b.setLength(0);
			
			IItemType itemType = it.next();
			
			try {	
				// gets the ids of all items of the type
				start = now();
				dataQuery = createGenericDataQueryForType(itemType);
				data = null;
				if (dataQuery!=null) {
					data = queryData(dataQuery);
				}
				stop = now();
				if (data != null){ 
					if (isShowingData()) {
						System.out.println(b.toString() + " returned => " + data.getResultSize() + " data items");
						showTime(stop-start);
					}
					HashSet aSet = new HashSet();
					// Reads only the rows of the current page (getSize), so ITEM_IDS holds the ids
					// from the first page.
					for (int i=0; i<data.getSize(); i++) {
						aSet.add(data.getRow(i).getUUID(0));
					}
					
					// Record the itemIds by name so we can use them for pk tests
					ITEM_IDS.put(itemType.getName(), aSet);
					// The query is distinct, so the page must contain no repeated id; a duplicate
					// would make the set smaller than the page.
					assertTrue((data.getSize() == aSet.size()));
				}
			} catch (Exception e) {
				failures.add(itemType.getName());
				e.printStackTrace();
				if (isShowingData()) System.out.println(">>>>ERROR ->" + itemType.getName());
			}
		}
		assertTrue(assertionMsg(failures), failures.isEmpty());
	}

	/**
	 * Returns null if the type has no query model.
	 */
	private IDataQuery createGenericDataQueryForType(IItemType itemType) 
	{
		IDynamicQueryModel d = itemType.getQueryModel();
		if (d == null) {
			return null;
		}
		IDataQuery query = IDataQuery.FACTORY.newInstance(d);
		// A single itemId column, made distinct below; the caller reads column 0 as a UUID.
		query.select(d.getField("itemId"));
		query.distinct();
		return query;
	}
	
	/**
	 * Runs an item query and a data query with identical ordering and checks that they agree row
	 * by row on id, name and modified, paging through the data result as needed.
	 */
	public void testQuerySorting() throws TeamRepositoryException
	{
		IItemQuery itemQuery = createQuerySortingItemQuery();
		IDataQuery dataQuery = createQuerySortingDataQuery();
		
		start = now();
		List aList = queryItems(itemQuery);
		IDataQueryPage data = queryData(dataQuery);
		// getResultSize counts all matching rows, not only the current page, so it can be compared
		// with the full item list.
		assertEquals("different number of items returned by item and data query", aList.size(), data.getResultSize());
		Iterator it = aList.iterator();
		int rowNum = 0;
		while (it.hasNext())
		{
			Team each = (Team)it.next();
			assertTrue("item id compare",each.getItemId().equals(data.getRow(rowNum).getUUID(0)));
			assertTrue("name compare",each.getName().equals(data.getRow(rowNum).getString(1)));
			assertTrue("modified compare",each.getModified().equals(data.getRow(rowNum).getTimestamp(2)));
			rowNum++;
			// When the current page is used up, the next page is fetched with the same token and
			// page size, and rowNum restarts at 0. For example, with a first page of 100 rows,
			// rowNum reaches 100 after row 99 is compared, and rows from getNextStartPosition are
			// loaded. A value of -1 means there are no more pages.
			if (data.getSize() == rowNum)
			{
				int nextStart = data.getNextStartPosition();
				if (nextStart != -1)
				{
					data = (IDataQueryPage) getQueryService().fetchPage(data.getToken(), nextStart, data.getSize());
					rowNum = 0;
				}
			}
		}
		stop = now();
		
		if (isShowingData()) {
			// data holds only the last fetched page at this point.
			showData(data);
			showTime(stop-start);
		}		
	}
	
    /**
     * Repeats the sorting comparison once per installed JVM locale, with that locale as the
     * default, and collects the locales whose run throws an Exception. The original default is
     * restored in finally, so later tests see it even if an assertion fails.
     */
    public void testQuerySortingLocaleAware()
    {       
        Locale[] a = Locale.getAvailableLocales();
        List<Locale> failedList = new ArrayList<Locale>();
        Locale defaultLocale = Locale.getDefault();

        try {            
            Locale each;
            int i, t;
            
            print("locales to test => ");
            for(i = 0, t = a.length; i < t; i++) 
            {
                print(i+1, ". ", a[i].getDisplayLanguage());   
            }
            for(i = 0, t = a.length; i < t; i++) 
            {
                // Locale.setDefault changes JVM-wide state, which is why the finally block below
                // is needed.
                Locale.setDefault(a[i]);
                try {
                    doQuerySortingLocaleAware();                    
                }
                catch(Exception e) {
                    failedList.add(a[i]);
                }
            }
            print("failing locales => ");
            i = 0;
            for(Iterator<Locale> it = failedList.iterator(); it.hasNext();) 
            {
                each = it.next();
                i++;
                print(i, ". ", each.getDisplayLanguage());
            }
            assertTrue(failedList.isEmpty());  
        }
        finally {
            Locale.setDefault(defaultLocale);
        }           
    }
    
    /**
     * Concatenates its arguments with no separator; for example, print(3, ". ", "English") prints
     * 3. English. It prints nothing unless data display is on.
     */
    protected void print(Object... args)
    {
        if(!isShowingData()) {
            return;
        }
        StringBuffer b = new StringBuffer();
        int i, t;
        
        for(i = 0, t = args.length; i < t; i++) 
        {
            b.append(args[i]);
        }
        System.out.println(b.toString()); 
    }
    
    /**
     * Same check as testQuerySorting, but with orderByAscUsingLocale on name, so the order of
     * names follows the current default locale. assertEquals is used, so a mismatch reports both
     * values.
     */
    private void doQuerySortingLocaleAware() throws TeamRepositoryException
    {
        IItemQuery itemQuery = createQuerySortingItemQueryLocaleAware();
        IDataQuery dataQuery = createQuerySortingDataQueryLocaleAware();
        
        start = now();
        List aList = queryItems(itemQuery);
        IDataQueryPage data = queryData(dataQuery);
        assertEquals("different number of items returned by item and data query", aList.size(), data.getResultSize());
        Iterator it = aList.iterator();
        int rowNum = 0;
        while (it.hasNext())
        {
            Team each = (Team)it.next();
            assertEquals("item id compare",each.getItemId(), data.getRow(rowNum).getUUID(0));
            assertEquals("name compare",each.getName(), data.getRow(rowNum).getString(1));
            assertEquals("modified compare",each.getModified(), data.getRow(rowNum).getTimestamp(2));
            rowNum++;
            if (data.getSize() == rowNum)
            {
                int nextStart = data.getNextStartPosition();
                if (nextStart != -1)
                {
                    data = (IDataQueryPage) getQueryService().fetchPage(data.getToken(), nextStart, data.getSize());
                    rowNum = 0;
                }
            }
        }
        stop = now();
        
        if (isShowingData()) {
            showData(data);
            showTime(stop-start);
        }        
    }
    
	private IItemQuery createQuerySortingItemQuery()
	{
		TeamQueryModel t = TeamQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(t);
		// The ordering keys must match createQuerySortingDataQuery exactly and in the same
		// sequence, or the row-by-row comparison in testQuerySorting fails.
		query.orderByAsc(t.itemId()).orderByAsc(t.name()).orderByAsc(t.modified());
		return query;
	}
	
	private IItemQuery createQuerySortingItemQueryLocaleAware()
	{
		TeamQueryModel t = TeamQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(t);
		// Only the name key uses orderByAscUsingLocale; createQuerySortingDataQueryLocaleAware
		// must use the same three keys in the same sequence.
		query.orderByAsc(t.itemId()).orderByAscUsingLocale(t.name()).orderByAsc(t.modified());
		return query;
	}
	
	private IDataQuery createQuerySortingDataQueryLocaleAware()
    {
        TeamQueryModel t = TeamQueryModel.ROOT;
        IDataQuery query = IDataQuery.FACTORY.newInstance(t);
        // Column order itemId, name, modified matches the getUUID(0), getString(1) and
        // getTimestamp(2) reads in doQuerySortingLocaleAware.
        query.select(t.itemId(), t.name(), t.modified());
        query.orderByAsc(t.itemId()).orderByAscUsingLocale(t.name()).orderByAsc(t.modified());
        return query;
    }
    
	private IDataQuery createQuerySortingDataQuery()
	{
		TeamQueryModel t = TeamQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(t);
		// Column order itemId, name, modified matches the getUUID(0), getString(1) and
		// getTimestamp(2) reads in testQuerySorting.
		query.select(t.itemId(), t.name(), t.modified());
		query.orderByAsc(t.itemId()).orderByAsc(t.name()).orderByAsc(t.modified());
		return query;
	}
	
	/**
	 * For each filtered type, selects the distinct modifiedBy names sorted ascending and checks
	 * that the rows contain no duplicates. Failing types are collected as in
	 * testGenericDataQueries.
	 */
	public void testGenericDataWithSortQueries() 
	{
		if (isShowingData()) section("Sorted Data Query");
		Iterator<IItemType> it = allPersistentClasses(true, true, true).iterator();
		List failures = new ArrayList();
		IDataQuery dataQuery;
		IDataQueryPage data;
		while (it.hasNext()) {
			IItemType itemType = it.next();
			
			try {	
				start = now();
				dataQuery = createGenericDataQueryForType3(itemType);
				data = null;
				if (dataQuery!=null) {
					data = queryData(dataQuery);
				}
				stop = now();
				if (data != null){ 
					if (isShowingData()) {
						System.out.println(getEJBQLQueryString(dataQuery) + " returned => " + data.getResultSize() + " data items");
						showTime(stop-start);
						showData(data);
					}
					HashSet aSet = new HashSet();
					// Iterates up to getResultSize with getRow, reading column 0 as a string.
					for (int i=0; i<data.getResultSize(); i++) {
						aSet.add(data.getRow(i).getString(0));
					}
					assertTrue((data.getResultSize() == aSet.size()));
				}
			} catch (Exception e) {
				failures.add(itemType.getName());
				if (isShowingData()) System.out.println(">>>>ERROR ->" + itemType.getName());
			}
		}
		assertTrue(assertionMsg(failures), failures.isEmpty());
	}

	/**
	 * Returns null if the type has no query model.
	 */
	private IDataQuery createGenericDataQueryForType3(IItemType itemType) 
	{
		IDynamicQueryModel d = itemType.getQueryModel();
		if (d == null) {
			return null;
		}
		IDataQuery query = IDataQuery.FACTORY.newInstance(d);
		
		// Navigates the modifiedBy reference; a type without one throws here, and the calling test
		// records that as a failure for the type.
		IDynamicQueryModel dqm2 = (IDynamicQueryModel) d.getReference("modifiedBy");
		if ( dqm2 == null) {
			throw new RuntimeException("Modified by must be present for type " + itemType.getName());
		}
		IField nameField = dqm2.getField("name");
		query.select(nameField);
		query.orderByAsc(nameField);
		// distinct, plus ordering by the selected column, yields each modifier name once, in
		// ascending order.
		query.distinct();
		return query;
	}
	
	/**
	 * Runs an unfiltered item query for each filtered type and reports the number of handles; only
	 * exceptions count as failures.
	 */
	public void testGenericItemQueries() 
	{
		if (isShowingData()) section("Generic Item Sanity Test 1");
		Iterator<IItemType> it = allPersistentClasses(true, true, true).iterator();
		List failures = new ArrayList();
		IItemQuery query;
		while (it.hasNext()) {
			IItemType itemType = it.next();
			try {
				start = now();
				query = createGenericItemQueryForType(itemType);
				if ( query != null) {
					if (isShowingData()) System.out.println(getEJBQLQueryString(query));
					List aList = queryHandles(query);
					stop = now();
					if (isShowingData()){
						System.out.print("\n returned => " + aList.size() + " items returned");
						showTime(stop-start);
					}
				}
			}  catch (Exception e) {
				failures.add(itemType.getName());
				if (isShowingData()) System.out.println(">>>>ERROR ->" + itemType.getName());
			}
		}
		assertTrue(assertionMsg(failures), failures.isEmpty());
	}
				
	private IItemQuery createGenericItemQueryForType(IItemType itemType)
	{
		// The cast expects each type's model to be an IDynamicItemQueryModel; a ClassCastException
		// here is recorded as a failure by the caller.
		IDynamicItemQueryModel d = (IDynamicItemQueryModel) itemType.getQueryModel();
		if ( d == null ) {
			return null;
		}
		IItemQuery query = IItemQuery.FACTORY.newInstance(d);
		return query;
	}
	
	
	/**
	 * Same loop as testGenericItemQueries, but each query is sorted by the modifier's name and
	 * limited in size.
	 */
	public void testGenericItemWithSortQueries() 
	{
		if (isShowingData()) section("Generic Item Sanity Test 1 with sort");
		
		Iterator<IItemType> it = allPersistentClasses(true, true, true).iterator();
		
		List failures = new ArrayList();
		IItemQuery query;
		while (it.hasNext()) {
			IItemType itemType = it.next();
			String aName = itemType.getName();
			try {
				start = now();
				query = createGenericItemWithSortQuery(itemType);
				if ( query != null) {
					if (isShowingData()) System.out.println(getEJBQLQueryString(query));
					List aList = queryHandles(query);
					stop = now();
					if (isShowingData()){
						System.out.print("\n returned => " + aList.size() + " items returned");
						showTime(stop-start);
					}
				}
			}  catch (Exception e) {
				failures.add(aName);
				if (isShowingData()) System.out.println(">>>>ERROR ->" + aName);
			}
		}
		assertTrue(assertionMsg(failures), failures.isEmpty());
	}
				
	private IItemQuery createGenericItemWithSortQuery(IItemType itemType)
	{
		IDynamicItemQueryModel d =(IDynamicItemQueryModel)  itemType.getQueryModel();
		if ( d == null ) {
			return null;
		}
		IItemQuery query = IItemQuery.FACTORY.newInstance(d);
		
		// build sort
		IDynamicQueryModel dqm2 = (IDynamicQueryModel) d.getReference("modifiedBy");
		if ( dqm2 == null) {
			throw new RuntimeException("Modified by must be present for type " + itemType.getName());
		}
		IField nameField = dqm2.getField("name");
		query.orderByAsc(nameField);
		// At most 10 handles come back, sorted by the modifier's name.
		query.setResultLimit(10);
		
		return query;
	}
	
	/**
	 * Looks up one recorded item id per type and runs an itemId equality query with it. Types with
	 * no recorded ids are skipped, so with an empty ITEM_IDS this test queries nothing and passes.
	 */
	public void testGenericItemPKQueries() 
	{
		if (isShowingData()) section("Generic Item Sanity Test 1a");
		
		Iterator it = allPersistentClasses().iterator();	
		List failures = new ArrayList();
		IItemQuery query;
		
		while (it.hasNext()) {
			IItemType itemType = (IItemType) it.next();
			String aName = itemType.getName();
			HashSet itemIds = (HashSet) ITEM_IDS.get(aName);
			if ((itemIds == null) || (itemIds.isEmpty())) continue;
			Object[] parms = new Object[1];
			// Takes whichever id the HashSet iterator yields first; no particular id is chosen.
			parms[0] = itemIds.iterator().next();
			try {
				start = now();
				query = createGenericItemPKQuery(itemType);
				if ( query != null) {
					if (isShowingData()) System.out.println(getEJBQLQueryString(query));
					List<IItemHandle> aList = queryHandles(query, parms);
					stop = now();
					if (isShowingData()){
						showTime(stop-start);
						showItems(aList);
					}
				}
			}  catch (Exception e) {
				failures.add(aName);
				if (isShowingData()) System.out.println(">>>>ERROR ->" + aName);
			}
		}
		assertTrue(assertionMsg(failures), failures.isEmpty());
	}

	private IItemQuery createGenericItemPKQuery(IItemType itemType)
	{
		IDynamicItemQueryModel d = (IDynamicItemQueryModel) itemType.getQueryModel();
		if (d == null) {
			return null;
		}
		
		IItemQuery query = IItemQuery.FACTORY.newInstance(d);

		// itemId is cast to IUUIDField so _eq can take a UUID argument, whose single value is
		// bound from parms[0].
		IUUIDField itemIdField= (IUUIDField) d.getField("itemId");
		query.filter(itemIdField._eq(query.newUUIDArg()));
		return query;
	}
	
	/**
	 * Builds an in-list query with one UUID argument per id taken, up to 10 per type.
	 */
	public void testGenericItemInQueries() 
	{
		if (isShowingData()) section("Generic Item Sanity Test 1b");
		Iterator it = allPersistentClasses().iterator();	
		List failures = new ArrayList();
		IItemQuery itemQuery;
		
		while (it.hasNext()) {
			IItemType itemType = (IItemType) it.next();
			String aName = itemType.getName();
			HashSet itemIds = (HashSet) ITEM_IDS.get(aName);
			if ((itemIds == null) || (itemIds.isEmpty())) continue;
			// parms.length, not 10, sizes the in-list, so a type with 3 recorded ids gets a
			// 3-argument query and every argument is bound.
			Object[] parms = nParmItemIds(itemIds, 10);
			try {
				start = now();
				itemQuery = createGenericItemInQuery(itemType, parms.length);
				if ( itemQuery != null) {
					if (isShowingData()) System.out.println(getEJBQLQueryString(itemQuery));
					List<IItemHandle> aList = queryHandles(itemQuery, parms);
					stop = now();
					if (isShowingData()){
						showTime(stop-start);
						showItems(aList);
					}
				}
			}  catch (Exception e) {
				failures.add(aName);
				if (isShowingData()) System.out.println(">>>>ERROR ->" + aName);
			}
		}
		assertTrue(assertionMsg(failures), failures.isEmpty());
	}

	private IItemQuery createGenericItemInQuery(IItemType itemType, int n)
	{
		IDynamicItemQueryModel d =  (IDynamicItemQueryModel) itemType.getQueryModel();
		if ( d == null ) {
			return null;
		}
		
		IItemQuery query = IItemQuery.FACTORY.newInstance(d);
		
		IUUIDField itemIdField = (IUUIDField) d.getField("itemId");
		IUUIDInputArg[] inputArgs = new IUUIDInputArg[n];
		for (int i=0; i<n; i++) 
			inputArgs[i] = query.newUUIDArg();
		
		query.filter(itemIdField._in(inputArgs));
		return query;
	}

	/**
	 * Copies the first min(n, size) ids that the set's iterator yields. With 25 ids and n = 10 the
	 * array holds 10; with 3 ids it holds 3; an empty set gives an empty array.
	 */
	protected Object[] nParmItemIds(HashSet aSet, int n) 
	{
		Iterator it = aSet.iterator();
		int j = Math.min(n, aSet.size());
		Object[] parms = new Object[j];
		for (int i=0; i<j; i++) {
			parms[i] = it.next();
		}
		return parms;
	}

	/**
	 * Appends numbered placeholders and a closing parenthesis: n = 3 gives ?1, ?2, ?3) and n = 0
	 * gives only ). The opening parenthesis is left to the caller.
	 */
	protected void addParmsForInOn(StringBuffer b, int n) 
	{
		for (int i=0; i<n; i++) {
			b.append("?").append(i+1);
			if (i<(n-1)) b.append(", ");
		}
		b.append(")");
	}
	/**
	 * For each filtered type, runs an item query over the model reached through modifiedBy and
	 * records the types whose query throws.
	 */
	public void testGenericItem1To1NavigationQueries() 
	{
		if (isShowingData()) section("Generic Item Sanity Test 2");
		Iterator<IItemType> it = allPersistentClasses(true, true, true).iterator();
		List failures = new ArrayList();
		StringBuffer b = new StringBuffer();
		IItemQuery itemQuery;		
		while (it.hasNext()) {
			IItemType itemType = it.next();
			try {	
				start = now();
				itemQuery = createGenericItem1To1NavigationQuery(itemType);
				
				if (itemQuery != null) {
					List<IItemHandle> aList = queryHandles(itemQuery);
					stop = now();
					
					if (isShowingData()) {
						System.out.println(b.toString() + " returned => " + aList.size() + " items returned");
						showTime(stop-start);
					}
				}
			} catch (Exception e) {
				failures.add(itemType.getName());
				e.fillInStackTrace();
				e.printStackTrace();
				if (isShowingData()) System.out.println(">>>>ERROR ->" + itemType.getName());
			}
		}
		assertTrue(assertionMsg(failures), failures.isEmpty());
	}

	/**
	 * Returns an item query over the model reached through modifiedBy, so it lists items of the
	 * referenced type rather than of itemType. It returns null when the type has no model and
	 * throws when the type has no modifiedBy reference.
	 */
	private IItemQuery createGenericItem1To1NavigationQuery(IItemType itemType) 
	{

		IDynamicItemQueryModel dqm = (IDynamicItemQueryModel) itemType.getQueryModel();
		if ( dqm == null) {
			return null;
		}

		IDynamicItemQueryModel dqm2 = (IDynamicItemQueryModel) dqm.getReference("modifiedBy");
		if ( dqm2 == null ) {
			throw new RuntimeException("Modified by field must be present on type " + itemType.getName());
		}
        return IItemQuery.FACTORY.newInstance(dqm2);
	}

	/**
	 * For each filtered type that has at least one item, finds the latest modified timestamp, then
	 * queries for the items modified exactly at that time.
	 */
	public void testGenericItemPredicateQueries() 
	{
		if (isShowingData()) section("Generic Item Sanity Test last modified");
		IDataQuery maxModifiedQuery;
		Timestamp maxModified;	
		Iterator<IItemType> it = allPersistentClasses(true, true, true).iterator();
		List failures = new ArrayList();
		List aList;
		IItemQuery itemQuery;
		IDataQueryPage page;
		while (it.hasNext()) {
			IItemType itemType = it.next();
			String aName = itemType.getName();
			try {
				// anyItemsInDb also returns false for a type without a query model, so past this
				// line both builder methods below return non-null queries. Skipping empty types
				// means the max aggregate has at least one modified value to work from.
				if (!anyItemsInDb(itemType)) continue;
				// gets the latest modified timestamp
				start = now();
				maxModifiedQuery = createMaxModifiedQueryForType(itemType);
				if (maxModifiedQuery != null) {
					page = queryData(maxModifiedQuery);
					maxModified = page.getRow(0).getTimestamp(0);
					itemQuery = createItemQueryForType(itemType);
					// The maximum is bound as the single date-time argument, so at least one item
					// should match; only the success of the call is checked.
					aList = queryHandles(itemQuery, new Object[] {maxModified});
					stop = now();
					if (isShowingData()) {
						System.out.println(getEJBQLQueryString(itemQuery) + " returned => " + aList.size() + " items returned");
						showTime(stop-start);
					}
				}
			} catch (Exception e) {
				failures.add(aName);
				if (isShowingData()) System.out.println(">>>>ERROR ->" + aName);
			}
		}
		assertTrue(assertionMsg(failures), failures.isEmpty());
	}

	private IDataQuery createMaxModifiedQueryForType(IItemType itemType) 
	{
		IDynamicQueryModel d = itemType.getQueryModel();
        if (d == null) {
            return null;
        }
        IDataQuery query = IDataQuery.FACTORY.newInstance(d);
        // A single aggregate with no grouping gives one row, whose column 0 is the newest modified
        // timestamp.
        query.select(query.max(d.getField("modified")));
        return query;
	}

	private IItemQuery createItemQueryForType(IItemType itemType) 
	{
		IDynamicItemQueryModel d = (IDynamicItemQueryModel) itemType.getQueryModel();
        if (d == null) {
            return null;
        }
        IItemQuery query = IItemQuery.FACTORY.newInstance(d);
        IDateTimeField modifiedField = (IDateTimeField) d.getField("modified");
        query.filter(modifiedField._eq(query.newDateTimeArg()));
		return query;
	}

	/**
	 * For each filtered type, selects the distinct modifiedBy names. The duplicate check runs only
	 * when data display is on; otherwise only execution is tested.
	 */
	public void testGenericDataQueriesWithNavigation() 
	{
		if (isShowingData()) section("Generic Sanity Test 4");
		Iterator<IItemType> it = allPersistentClasses(true, true, true).iterator();
		List failures = new ArrayList();
		IDataQuery dataQuery;
		IDataQueryPage data;
		while (it.hasNext()) {
			IItemType itemType = it.next();			
			try {	
				dataQuery = createGenericDataQueryForType2(itemType);
				data = null;
				start = now();
				if (dataQuery != null) {
					data = queryData(dataQuery);
				}
				stop = now();
				if (data != null){ 
					if (isShowingData()) {
						System.out.println(getEJBQLQueryString(dataQuery) + " returned => " + data.getResultSize() + " data items");
						showTime(stop-start);
						HashSet aSet = new HashSet();
						for (int i=0; i<data.getResultSize(); i++) {
							aSet.add(data.getRow(i).getString(0));
						}
						assertTrue((data.getResultSize() == aSet.size()));
					}
				}
			} catch (Exception e) {
				failures.add(itemType.getName());
				if (isShowingData()) System.out.println(">>>>ERROR ->" + itemType.getName());
			}
		}
		assertTrue(assertionMsg(failures), failures.isEmpty());
	}

	/**
	 * Returns null if the type has no query model.
	 */
	private IDataQuery createGenericDataQueryForType2(IItemType itemType)  
	{
		IDynamicQueryModel d = itemType.getQueryModel();
		if (d == null) {
			return null;
		}
		IDataQuery query = IDataQuery.FACTORY.newInstance(d);
		
		IDynamicQueryModel dqm2 = (IDynamicQueryModel) d.getReference("modifiedBy");
		if ( dqm2 == null) {
			throw new RuntimeException("Modified by must be present for type " + itemType.getName());
		}
		query.select(dqm2.getField("name"));
		query.distinct();
		return query;
	}
	
	/**
	 * For each filtered type, counts items by itemId. As in the navigation test, printing and the
	 * row check run only when data display is on.
	 */
	public void testGenericAggDataQueries() 
	{
		if (isShowingData()) section("Generic Sanity Test 3");
		Iterator<IItemType> it = allPersistentClasses(true, true, true).iterator();
		List failures = new ArrayList();
		IDataQuery dataQuery;
		IDataQueryPage data;
		while (it.hasNext()) {
			IItemType itemType = it.next();
			dataQuery = createAggDataQuery(itemType);
			data = null;
			start = now();
			try {
				if (dataQuery!=null) {
					data = queryData(dataQuery);
				}
				stop = now();
				if (isShowingData() && data != null) {
						showAggData(data, getEJBQLQueryString(dataQuery));
						showTime(stop-start);
						HashSet aSet = new HashSet();
						for (int i=0; i<data.getResultSize(); i++) {
								aSet.add(data.getRow(i).getInt(0));
						}
						assertTrue((data.getResultSize() == aSet.size()));
				}				
			} catch (Exception e) {
				failures.add(itemType.getName());
				if (isShowingData()) System.out.println(">>>>ERROR ->" + itemType.getName());
			}
		}
		assertTrue(assertionMsg(failures), failures.isEmpty());
	}

	/**
	 * Returns null if the type has no query model.
	 */
	private IDataQuery createAggDataQuery(IItemType itemType) 
	{
		IDynamicQueryModel d = itemType.getQueryModel();
		if (d == null) {
			return null;
		}
		IDataQuery query = IDataQuery.FACTORY.newInstance(d);
		// count over itemId with no grouping gives one row, which showAggData reads as a long.
		query.select(query.count(d.getField("itemId")));
		return query;
	}
	
	public void testLast()
	{
		;
	}

	/**
	 * Builds the failure message for the sanity tests; for example, [A, B] gives 2 queries failed
	 * for -> [A, B], and an empty list gives 0 queries failed for -> [].
	 */
	private String assertionMsg(List failures)
	{
		StringBuffer b = new StringBuffer();
		b.append(failures.size()).append(" queries failed for -> [");
		Iterator it = failures.iterator();
		while(it.hasNext()) {
			b.append(it.next());
			if (it.hasNext()) b.append(", ");
		}
		b.append("]");
		return b.toString();
	}

	/**
	 * Prints only column 0 of the first row, as a long, after the query text. It returns early
	 * when display is off or the page is empty.
	 */
	public void showAggData(IDataQueryPage data, String aQuery){
		if (!isShowingData()) return;
		if (data.getResultSize() == 0) {
			System.out.println("---> no data returned!");
			return;
		}
		StringBuffer b = new StringBuffer();
		b.setLength(0);
		b.append(aQuery).append(" = > ");
		b.append(data.getRow(0).getLong(0));
		System.out.println(b.toString());
	}
	
	/**
	 * Wall-clock time in milliseconds, so measured durations include the client-side time around
	 * each query.
	 */
	private long now()
	{
		return System.currentTimeMillis();
	}
	
	private void showTime(long time)
	{
		if (isShowingData()) {
			System.out.println("   time: " + time + " ms");
		}
	}
	
	/**
	 * The cast means every data query passed here must be an AstQuery; toJavaString gives the text
	 * printed beside the results.
	 */
	private String getEJBQLQueryString(IDataQuery dataQuery)
	{
		return ((AstQuery)dataQuery).toJavaString();
	}
	
	/**
	 * Item-query overload with the same AstQuery cast.
	 */
	private String getEJBQLQueryString(IItemQuery itemQuery)
	{
		return ((AstQuery)itemQuery).toJavaString();
	}
}
