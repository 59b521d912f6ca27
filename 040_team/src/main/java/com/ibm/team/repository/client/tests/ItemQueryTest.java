/*
 * Tests item and data queries against a repository. Each test builds a query on a root query
 * model, sets a filter predicate that uses literals or argument placeholders, and runs it through
 * helper methods or the query service. It then checks the returned handles or rows. setUp creates
 * a team with one member contributor and a second contributor outside any team, and tearDown
 * deletes them. Several tests give an existing log string extensions and query that multi-valued
 * map. The argument arrays list their values in the same order the placeholders were created.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IExtensibleItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IDynamicQueryModel;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.internal.tests.Log;
import com.ibm.team.repository.internal.tests.LogExContribution;
import com.ibm.team.repository.internal.tests.Team;
import com.ibm.team.repository.internal.tests.query.BaseLogContributorQueryModel;
import com.ibm.team.repository.internal.tests.query.BaseLogQueryModel;
import com.ibm.team.repository.internal.tests.query.BaseTeamQueryModel;
import com.ibm.team.repository.tests.common.ILogContributor;
import com.ibm.team.repository.tests.common.ILogVerticalFactory;
import com.ibm.team.repository.tests.common.ITeam;

import java.util.Iterator;
import java.util.List;

public class ItemQueryTest extends AbstractQueryTest {

    /**
     * Team created in setUp with contribInTeam as a member. The contains tests expect it to be the
     * only team that matches.
     */
    private ITeam team;
    /**
     * Created with the team above, so the team's members collection includes it.
     */
    private ILogContributor contribInTeam;
    /**
     * Created with a null team, so no team should list it as a member. It shares the name
     * "Contrib" with contribInTeam, so the tests tell the two apart by item id.
     */
    private ILogContributor contribNotInTeam;
	
	/**
	 * Non-ASCII value used to check that case-insensitive like matching handles double-byte
	 * characters.
	 */
	private static final String DBCS_STRING = "\u30C6\u30B9\u30C8";



    /**
     * JUnit-style constructor that passes the test name up to the superclass.
     */
    public ItemQueryTest(String name) {
		super(name);
	}

	/**
	 * Runs the superclass setup first, because getRepo() is needed to create the fixtures. Then it
	 * creates the team and both contributors, one attached to the team and one with no team.
	 */
	public void setUp() throws Exception {
        super.setUp();
        team = Helper.createTeam(getRepo(), "Team");
        contribInTeam = Helper.createLogContributor(getRepo(), "Contrib", team);
        contribNotInTeam = Helper.createLogContributor(getRepo(), "Contrib", null);

	}

	/**
	 * Removes each fixture setUp created before the superclass tears down. The team is passed
	 * alone, while the contributors are deleted through repo.
	 */
	protected void tearDown() throws Exception {
        Helper.delete(team);
        Helper.delete(repo, contribInTeam);
        Helper.delete(repo, contribNotInTeam);
	    super.tearDown();
	}


    /*
     * Queries below
     */


    public void testContains() throws TeamRepositoryException {
        // The team model root is the source of the query, so the query returns team handles.
        final BaseTeamQueryModel.TeamQueryModel t = BaseTeamQueryModel.TeamQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(t);
        // Keeps teams whose members collection includes contribInTeam. Only the setUp team has it,
        // so exactly one handle with that team's item id is expected.
        query.filter(t.members()._contains(contribInTeam));
        List<IItemHandle> list = queryHandles(query);
        assertEquals("returned team", 1, list.size());
        assertEquals("correct team", team.getItemId(), list.get(0).getItemId());
    }

    public void testContains2() throws TeamRepositoryException {
        final BaseTeamQueryModel.TeamQueryModel t = BaseTeamQueryModel.TeamQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(t);
        // contribNotInTeam belongs to no team, so no team's members collection contains it and the
        // result must be empty.
        query.filter(t.members()._contains(contribNotInTeam));
        List<IItemHandle> list = queryHandles(query);
        assertEquals("returned team", 0, list.size());
    }

    public void testInMultiple() throws TeamRepositoryException {
        final BaseLogContributorQueryModel.LogContributorQueryModel c = BaseLogContributorQueryModel.LogContributorQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(c);
        // Two item handle placeholders. queryHandles binds contribInTeam to the first and
        // contribNotInTeam to the second. The test only checks that both are present and does not
        // check the total count.
        query.filter(c._in(query.newItemHandleArg(), query.newItemHandleArg()));
        List<IItemHandle> list = queryHandles(query, contribInTeam, contribNotInTeam);
        assertTrue("contrib 1 returned", isInList(list, contribInTeam));
        assertTrue("contrib 2 returned", isInList(list, contribNotInTeam));
    }

    public void testInSingle() throws TeamRepositoryException {
        final BaseLogContributorQueryModel.LogContributorQueryModel c = BaseLogContributorQueryModel.LogContributorQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(c);
        // The single-argument form of _in, bound to contribInTeam.
        query.filter(c._in(query.newItemHandleArg()));
        List<IItemHandle> list = queryHandles(query, contribInTeam);
        assertTrue("contrib 1 returned", isInList(list, contribInTeam));
    }

    public void testInNested() throws TeamRepositoryException {
        final BaseLogContributorQueryModel.LogContributorQueryModel c = BaseLogContributorQueryModel.LogContributorQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(c);
        // Filters on the modifiedBy reference rather than on the contributor itself. The argument
        // is the admin contributor's UUID, and the test expects the setUp contributor to be among
        // those it last modified.
        query.filter(c.modifiedBy()._in(query.newItemHandleArg()));
        List<IItemHandle> list = queryHandles(query, Contributor.ADMIN_UUID);
        assertTrue("contrib 1 returned", isInList(list, contribInTeam));
    }
    
    /**
     * Linear scan that compares item ids rather than handle object identity. It returns false for
     * an empty list.
     */
    private boolean isInList(List<IItemHandle> list, IItemHandle handle) {
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            IItemHandle compare = (IItemHandle) iterator.next();
            if (compare.getItemId().equals(handle.getItemId())) return true;
        }
        return false;
    }

    public void testEq() throws TeamRepositoryException {
        final BaseLogContributorQueryModel.LogContributorQueryModel c = BaseLogContributorQueryModel.LogContributorQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(c);
        // Literal handle comparison with no placeholders, so queryHandles gets no argument values.
        query.filter(c._eq(contribInTeam));
        List<IItemHandle> list = queryHandles(query);
        assertEquals("returned team", 1, list.size());
        assertEquals("correct team", contribInTeam.getItemId(), list.get(0).getItemId());
    }

    public void testEq2() throws TeamRepositoryException {
        final BaseContributorQueryModel.ContributorQueryModel c = BaseContributorQueryModel.ContributorQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(c);
        // Compares contributors against a team handle. No contributor has the team's item id, so
        // zero results are expected.
        query.filter(c._eq(team));
        List<IItemHandle> list = queryHandles(query);
        assertEquals("returned team", 0, list.size());
    }

	/**
	 * Checks _eq with an argument placeholder twice: first as an item query that returns handles,
	 * then as a data query that returns rows.
	 */
	public void testEqInputArg() throws TeamRepositoryException {
		final BaseLogContributorQueryModel.LogContributorQueryModel c = BaseLogContributorQueryModel.LogContributorQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(c);
		query.filter(c._eq(query.newItemHandleArg()));
		List<IItemHandle> list = queryHandles(query, contribInTeam);
		assertEquals("returned contributors", 1, list.size());
		assertEquals("correct contributor", contribInTeam.getItemId(), list.get(0).getItemId());

		IDataQuery dataQuery = IDataQuery.FACTORY.newInstance(c);
		// Only itemId is selected, so column 0 of each row holds the contributor's UUID, which is
		// read with getUUID(0).
		dataQuery.select(c.itemId());
		dataQuery.filter(c._eq(dataQuery.newItemHandleArg()));
		IDataQueryPage dataPage = queryData(dataQuery, contribInTeam);
		assertEquals("returned contributors", 1, dataPage.getSize());
		assertEquals("correct contributor", contribInTeam.getItemId(), dataPage.getRow(0).getUUID(0));
	}

	/**
	 * Same pattern as testEqInputArg, using _contains on the team's members. The expected value is
	 * the team's id, not the contributor's id.
	 */
	public void testContainsInputArg() throws TeamRepositoryException {
		final BaseTeamQueryModel.TeamQueryModel t = BaseTeamQueryModel.TeamQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(t);
		query.filter(t.members()._contains(query.newItemHandleArg()));
		List<IItemHandle> list = queryHandles(query, contribInTeam);
		assertEquals("returned contributors", 1, list.size());
		assertEquals("correct contributor", team.getItemId(), list.get(0).getItemId());

		IDataQuery dataQuery = IDataQuery.FACTORY.newInstance(t);
		dataQuery.select(t.itemId());
		dataQuery.filter(t.members()._contains(dataQuery.newItemHandleArg()));
		IDataQueryPage dataPage = queryData(dataQuery, contribInTeam);
		assertEquals("returned contributors", 1, dataPage.getSize());
		assertEquals("correct contributor", team.getItemId(), dataPage.getRow(0).getUUID(0));
	}

	public void testMultiStringStateExtensionQuery() throws TeamRepositoryException {
		// Attach string extensions to an existing log
		Log savedLog = getLog();
		// Extensions are set on a working copy and saved through the log service. The queries
		// below then run against the stored state.
		Log workingCopy = (Log) savedLog.getWorkingCopy();
		// uniqueName keeps the keys distinct from other logs' extensions. This is why the later
		// assertResults calls can expect savedLog to be the only match.
		String key1 = uniqueName("Key1");
		String value1 = uniqueName("Value1");
		workingCopy.setStringExtension(key1, value1);
		String key2 = uniqueName("Key2");
		String value2 = uniqueName("Value2");
		workingCopy.setStringExtension(key2, value2);
		Helper.getLogService(repo).save(workingCopy);

		// Build a query on the log's multi-value string extensions
		final BaseLogQueryModel.LogQueryModel model = BaseLogQueryModel.LogQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		// Placeholders are created left to right: key arg, value arg, then key2's arg. The array
		// {key1, value1, key2} fills them in that order, and value2 is a literal.
		IPredicate k1Filter = model.stringExtensions()._eqKeyValue(query.newStringArg(), query.newStringArg());
		IPredicate k2Filter = model.stringExtensions()._eqKeyValue(query.newStringArg(), value2);
		query.filter(k1Filter._and(k2Filter));
		IItemQueryPage page = getQueryService().queryItems(query, new Object[] { key1, value1, key2 }, 512);
		assertTrue(page.getSize() > 0);

		// Query on every stored log where key1 exists in the multi-value string extension map		
		query = IItemQuery.FACTORY.newInstance(model);
		// Literal key, so no argument values are passed.
		k1Filter = model.stringExtensions()._keyExists(key1);
		query.filter(k1Filter);
		page = getQueryService().queryItems(query, new Object[0], 512);
		assertTrue(page.getSize() > 0);
		
		// Query on every stored log where key exists in the multi-value string extension map
		query = IItemQuery.FACTORY.newInstance(model);
		k1Filter = model.stringExtensions()._keyExists(query.newStringArg());
		query.filter(k1Filter);
		page = getQueryService().queryItems(query, new Object[] { key1 }, 512);
		assertTrue(page.getSize() > 0);
		
		// Query on every stored log where a non-existant key exists
		query = IItemQuery.FACTORY.newInstance(model);
		k1Filter = model.stringExtensions()._keyExists(query.newStringArg());
		query.filter(k1Filter);
		// No stored log has this key, so the page must be empty.
		page = getQueryService().queryItems(query, new Object[] { "a non-existent key" }, 512);
		assertTrue(page.getSize() == 0);
		
		// Query on every stored log where a non-existant key does *not* exist
		query = IItemQuery.FACTORY.newInstance(model);
		// _not inverts the key-exists test. Any log lacking the key matches, including savedLog,
		// so at least one result is expected.
		k1Filter = model.stringExtensions()._keyExists(query.newStringArg())._not();
		query.filter(k1Filter);
		page = getQueryService().queryItems(query, new Object[] { "a non-existent key" }, 512);
		assertTrue(page.getSize() > 0);
		
		// _eqKeyValue with literal keys, key1 matching an argument and key2 matching literal value2
		query = IItemQuery.FACTORY.newInstance(model);
		// Key literals mixed with a value placeholder, so the array holds only value1.
		// assertResults expects savedLog as the single, first result.
		k1Filter = model.stringExtensions()._eqKeyValue(key1, query.newStringArg());
		k2Filter = model.stringExtensions()._eqKeyValue(key2, value2);
		query.filter(k1Filter._and(k2Filter));
		page = getQueryService().queryItems(query, new Object[] { value1 }, 512);
		assertResults(new IItemHandle[] { savedLog }, page);
		
		// _notEqKeyValue with argument keys, key1 not matching an argument and key2 not matching value1
		query = IItemQuery.FACTORY.newInstance(model);
		// Both predicates pass only when each key's value differs from the one given. key1 holds
		// value1, not value2, and key2 holds value2, not value1, so savedLog matches.
		k1Filter = model.stringExtensions()._notEqKeyValue(query.newStringArg(), query.newStringArg());
		k2Filter = model.stringExtensions()._notEqKeyValue(query.newStringArg(), value1);
		query.filter(k1Filter._and(k2Filter));
		page = getQueryService().queryItems(query, new Object[] { key1, value2, key2 }, 512);
		assertResults(new IItemHandle[] { savedLog }, page);
		
		// _notEqKeyValue with literal keys, key1 not matching an argument and key2 not matching value1
		query = IItemQuery.FACTORY.newInstance(model);
		k1Filter = model.stringExtensions()._notEqKeyValue(key1, query.newStringArg());
		k2Filter = model.stringExtensions()._notEqKeyValue(key2, value1);
		query.filter(k1Filter._and(k2Filter));
		page = getQueryService().queryItems(query, new Object[] { value2 }, 512);
		assertResults(new IItemHandle[] { savedLog }, page);
		
		// _like with key1 matching a literal pattern and key2 matching arg
		query = IItemQuery.FACTORY.newInstance(model);
		// Placeholders in order: key1 for the first key, then key2 and value2 for the second
		// predicate's key and pattern. The literal pattern "Val%" is applied to key1's value.
		k1Filter = model.stringExtensions()._like(query.newStringArg(), "Val%");
		k2Filter = model.stringExtensions()._like(query.newStringArg(), query.newStringArg());
		query.filter(k1Filter._and(k2Filter));
		page = getQueryService().queryItems(query, new Object[] { key1, key2, value2 }, 512);
		assertResults(new IItemHandle[] { savedLog }, page);
		
		// _ignoreCaseLike with key1 matching a literal pattern and key2 matching arg
		query = IItemQuery.FACTORY.newInstance(model);
		// The lowercase pattern must still match key1's value through the case-insensitive
		// comparison.
		k1Filter = model.stringExtensions()._ignoreCaseLike(query.newStringArg(), "val%");
		k2Filter = model.stringExtensions()._ignoreCaseLike(query.newStringArg(), query.newStringArg());
		query.filter(k1Filter._and(k2Filter));
		page = getQueryService().queryItems(query, new Object[] { key1, key2, value2 }, 512);
		assertResults(new IItemHandle[] { savedLog }, page);
		
		// _inValues with argument keys, key1 in argument values and key2 in literal values
		query = IItemQuery.FACTORY.newInstance(model);
		// The first predicate takes three placeholders: a key and two allowed values. The second
		// takes a key placeholder plus literal values. The array order is key1, "foo", value1,
		// key2, so value1 and value2 are each in the allowed list.
		k1Filter = model.stringExtensions()._inValues(query.newStringArg(), query.newStringArg(), query.newStringArg());
		k2Filter = model.stringExtensions()._inValues(query.newStringArg(), "bar", value2);
		query.filter(k1Filter._and(k2Filter));
		page = getQueryService().queryItems(query, new Object[] { key1, "foo", value1, key2 }, 512);
		assertResults(new IItemHandle[] { savedLog }, page);
		
		// _inValues with literal keys, key1 in argument values and key2 in literal values
		query = IItemQuery.FACTORY.newInstance(model);
		k1Filter = model.stringExtensions()._inValues(key1, query.newStringArg(), query.newStringArg());
		k2Filter = model.stringExtensions()._inValues(key2, "bar", value2);
		query.filter(k1Filter._and(k2Filter));
		page = getQueryService().queryItems(query, new Object[] { "foo", value1 }, 512);
		assertResults(new IItemHandle[] { savedLog }, page);
		
		// _isNullValue with a query argument and a literal
		query = IItemQuery.FACTORY.newInstance(model);
		// _isNullValue(...)._not() keeps logs whose value for the key is not null. key1 comes from
		// the argument, and key2 is a literal.
		k1Filter = model.stringExtensions()._isNullValue(query.newStringArg())._not();
		k2Filter = model.stringExtensions()._isNullValue(key2)._not();
		query.filter(k1Filter._and(k2Filter));
		page = getQueryService().queryItems(query, new Object[] { key1 }, 512);
		assertResults(new IItemHandle[] { savedLog }, page);
		
		// Ordering by a string extension while filtering with a query argument
		query = IItemQuery.FACTORY.newInstance(model);
		// Sorts ascending by the value stored under key1 while the filter uses a placeholder. One
		// log is expected, so the ordering cannot change the result.
		query.orderByAsc(model.stringExtensions(), key1);
		k1Filter = model.stringExtensions()._isNullValue(query.newStringArg())._not();
		k2Filter = model.stringExtensions()._isNullValue(key2)._not();
		query.filter(k1Filter._and(k2Filter));
		page = getQueryService().queryItems(query, new Object[] { key1 }, 512);
		assertResults(new IItemHandle[] { savedLog }, page);

		// Ordering by two string extensions while filtering with a query argument
		query = IItemQuery.FACTORY.newInstance(model);
		// Two sort keys are applied in call order, key1 first, then key2.
		query.orderByAsc(model.stringExtensions(), key1);
		query.orderByAsc(model.stringExtensions(), key2);
		k1Filter = model.stringExtensions()._isNullValue(query.newStringArg())._not();
		k2Filter = model.stringExtensions()._isNullValue(key2)._not();
		query.filter(k1Filter._and(k2Filter));
		page = getQueryService().queryItems(query, new Object[] { key1 }, 512);
		assertResults(new IItemHandle[] { savedLog }, page);
		
		// Use a dynamic query model to test the string extensions map
		IDynamicQueryModel dModel = (IDynamicQueryModel) ILogVerticalFactory.LOG_ITEM_TYPE.getQueryModel();
		final IDynamicQueryModel extensions = dModel.getReference(IExtensibleItem.STRING_EXTENSIONS_QUERY_PROPERTY);
		
		// _eqKeyValue with key1 matching arg1 and arg2 matching value2
		IItemQuery dQuery = IItemQuery.FACTORY.newInstance((IItemQueryModel) dModel);
		k1Filter = extensions._eqKeyValue(dQuery.newStringArg(), dQuery.newStringArg());
		k2Filter = extensions._eqKeyValue(key2, dQuery.newStringArg());
		dQuery.filter(k1Filter._and(k2Filter));
		// Placeholders in order: key1, value1 for the first predicate, then value2 for key2's
		// value.
		page = getQueryService().queryItems(dQuery, new Object[] { key1, value1, value2 }, 512);
		assertResults(new IItemHandle[] { savedLog }, page);
		
		// _notEqKeyValue with key1 not matching arg1 and key2 not matching arg2
		dQuery = IItemQuery.FACTORY.newInstance((IItemQueryModel) dModel);
		k1Filter = extensions._notEqKeyValue(dQuery.newStringArg(), dQuery.newStringArg());
		k2Filter = extensions._notEqKeyValue(key2, dQuery.newStringArg());
		dQuery.filter(k1Filter._and(k2Filter));
		// key1's value is not value2, and key2's value is not value1, so both not-equal tests pass
		// for savedLog.
		page = getQueryService().queryItems(dQuery, new Object[] { key1, value2, value1 }, 512);
		assertResults(new IItemHandle[] { savedLog }, page);
		
		// _inValues with key1 and key2 in argument values
		dQuery = IItemQuery.FACTORY.newInstance((IItemQueryModel) dModel);
		k1Filter = extensions._inValues(dQuery.newStringArg(), dQuery.newStringArg(), dQuery.newStringArg());
		k2Filter = extensions._inValues(key2, dQuery.newStringArg(), dQuery.newStringArg());
		dQuery.filter(k1Filter._and(k2Filter));
		// Array order: key1, value1, "foo" fill the first predicate, then value2 and "bar" fill
		// key2's allowed values.
		page = getQueryService().queryItems(dQuery, new Object[] { key1, value1, "foo", value2, "bar" }, 512);
		assertResults(new IItemHandle[] { savedLog }, page);
		
		// _isNullValue with a query argument and a literal
		dQuery = IItemQuery.FACTORY.newInstance((IItemQueryModel) dModel);
		k1Filter = extensions._isNullValue(dQuery.newStringArg())._not();
		k2Filter = extensions._isNullValue(key2)._not();
		dQuery.filter(k1Filter._and(k2Filter));
		page = getQueryService().queryItems(dQuery, new Object[] { key1 }, 512);
		assertResults(new IItemHandle[] { savedLog }, page);
	}	

	/**
	 * Stores the non-ASCII value under a unique key. It then checks that an ignore-case like,
	 * whose pattern is that same value passed as an argument, finds the log.
	 */
	public void testIgnoreCaseLikeDBCS() throws TeamRepositoryException {
		// Attach string extensions to an existing log
		Log savedLog = getLog();
		Log workingCopy = (Log) savedLog.getWorkingCopy();
		String key1 = uniqueName("Key1");
		String value1 = DBCS_STRING;
		workingCopy.setStringExtension(key1, value1);
		Helper.getLogService(repo).save(workingCopy);

		// Build a query on the log's multi-value string extensions
		final BaseLogQueryModel.LogQueryModel model = BaseLogQueryModel.LogQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		IPredicate k1Filter = model.stringExtensions()._ignoreCaseLike(key1, query.newStringArg());
		query.filter(k1Filter);
		IItemQueryPage page = getQueryService().queryItems(query, new Object[] { value1 }, 512);
		assertResults(new IItemHandle[] { savedLog }, page);
		
	}
	
	/**
	 * Filters on the extension entry's key column and sorts by key1's value. distinct() is set,
	 * and the result must contain savedLog exactly once.
	 */
	public void testOrderByDistinctStateExtensions() throws TeamRepositoryException {
		// Attach string extensions to an existing log
		Log savedLog = getLog();
		Log workingCopy = (Log) savedLog.getWorkingCopy();
		String key1 = uniqueName("Key1");
		String value1 = uniqueName("Value1");
		workingCopy.setStringExtension(key1, value1);
		String key2 = uniqueName("Key2");
		String value2 = uniqueName("Value2");
		workingCopy.setStringExtension(key2, value2);
		Helper.getLogService(repo).save(workingCopy);

		// Build a query on the log's multi-value string extensions
		final BaseLogQueryModel.LogQueryModel model = BaseLogQueryModel.LogQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		query.filter(model.stringExtensions().key()._eq(key1));
		query.orderByAsc(model.stringExtensions(), key1);
		query.distinct();
		// No placeholders were created, so the query service gets the empty parameter array.
		IItemQueryPage page = getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
		assertResults(new IItemHandle[] { savedLog }, page);
	}

	
	/**
	 * The filter selects the log by handle and does not touch the extension map. The query sorts
	 * by key1's value using locale-aware ordering and distinct(), and still expects only savedLog.
	 */
	public void testOrderByAscUsingLocaleDistinctStateExtensions_dontFilterOnExtension() throws TeamRepositoryException {
		// Set string extensions on a working copy of an existing log
		Log savedLog = getLog();
		Log workingCopy = (Log) savedLog.getWorkingCopy();
		String key1 = uniqueName("Key1");
		String value1 = uniqueName("Value1");
		workingCopy.setStringExtension(key1, value1);
		String key2 = uniqueName("Key2");
		String value2 = uniqueName("Value2");
		workingCopy.setStringExtension(key2, value2);

		// Build a query on the log's multi-value string extensions
		final BaseLogQueryModel.LogQueryModel model = BaseLogQueryModel.LogQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		query.filter(model._eq(query.newItemHandleArg()));
		query.orderByAscUsingLocale(model.stringExtensions(), key1);
		query.distinct();
		// The single handle placeholder is filled by savedLog.
		IItemQueryPage page = getQueryService().queryItems(query, new IItemHandle[] {savedLog}, 512);
		assertResults(new IItemHandle[] { savedLog }, page);
	}

	public void testNoDuplicateResultsOnContainsQuery() throws TeamRepositoryException {
		// team1 is built but not saved itself. Both contributions point to it as their owning
		// team.
		Team team1 = (Team) ITeam.ITEM_TYPE.createItem();
		// A freshly generated UUID string gives the team a unique name.
		team1.setName(com.ibm.team.repository.common.UUID.generate().getUuidValue());
		team1.setContextId(IContext.PUBLIC);
		LogExContribution contribution1 = (LogExContribution) ILogVerticalFactory.LOGEXCONTRIBUTION_ITEM_TYPE.createItem();
		contribution1.setOwningTeam(team1);
		contribution1.setPriority(1);
		contribution1.setContextId(IContext.PUBLIC);
		contribution1 = (LogExContribution) Helper.getLogService(repo).save(contribution1);

		LogExContribution contribution2 = (LogExContribution) ILogVerticalFactory.LOGEXCONTRIBUTION_ITEM_TYPE.createItem();
		contribution2.setOwningTeam(team1);
		contribution2.setPriority(1);
		contribution2.setContextId(IContext.PUBLIC);
		contribution2 = (LogExContribution) Helper.getLogService(repo).save(contribution2);

		Log savedLog = getLog();
		Log workingCopy = (Log) savedLog.getWorkingCopy();
		// The log now holds two contributions that share the same owning team and priority.
		workingCopy.getContributions().add(contribution1);
		workingCopy.getContributions().add(contribution2);
		Helper.getLogService(repo).save(workingCopy);

		final BaseLogQueryModel.LogQueryModel model = BaseLogQueryModel.LogQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		// Only contribution1 is bound. The log holds two contributions, yet the log must appear
		// once, so the result length is asserted to be 1.
		query.filter(model.contributions()._contains(query.newItemHandleArg()));
		IItemQueryPage page = getQueryService().queryItems(query, new IItemHandle[]{contribution1}, 512);
		IItemHandle[] queryResult = page.handlesAsArray();
		assertEquals(1, queryResult.length);

	}
	
	/**
	 * Checks the result count first, then compares each expected item to the page's handle at the
	 * same index by item id. The order of the items therefore matters, and a page with extra
	 * results fails the count check.
	 */
	private void assertResults(IItemHandle[] items, IItemQueryPage page) {
		assertEquals("Wrong number of results", items.length, page.getResultSize());
		for (int i = 0; i < items.length; i++) {
			assertTrue("Wrong item returned", ((IItemHandle) page.getItemHandles().get(i)).sameItemId(items[i]));
		}
	}
    
}
