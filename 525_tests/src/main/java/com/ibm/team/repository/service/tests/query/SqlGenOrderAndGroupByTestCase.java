/*
 * Tests SQL generation for ordered and grouped queries over the team and book query models. Most
 * tests build an AstQuery from a model root and print its Java form, the query itself and the
 * generated SQL. They then run it through the inherited data or item query path, timing only the
 * execution with the start and stop fields. The duplicate order-by tests and the first group-by
 * test expect validation messages instead of results. The locale tests generate SQL themselves and
 * run it through executeRead, which takes the transaction's connection, binds parameters with
 * setArg and turns rows into arrays with toList.
 */
package com.ibm.team.repository.service.tests.query;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.tests.utils.AssertExceptionUtil;
import com.ibm.team.repository.internal.tests.query.BaseTeamQueryModel.TeamQueryModel;
import com.ibm.team.repository.internal.tests.readaccess.Address;
import com.ibm.team.repository.internal.tests.readaccess.Person;
import com.ibm.team.repository.internal.tests.readaccess.query.BaseBookQueryModel.BookQueryModel;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.query.sqlgen.SqlQuery;
import com.ibm.team.repository.service.internal.query.sqlgen.SqlQueryGenerator;
import com.ibm.team.repository.tests.common.service.ILibraryService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Contains tests that verify SqlGenerator for Order and Group By queries
 */
public class SqlGenOrderAndGroupByTestCase extends AbstractSqlGenTestCase {
    
    public SqlGenOrderAndGroupByTestCase(final String name) {
        super(name);
    }
    
    /**
     * Data query with Ascending ordering on non distinct query.
     *
     * @throws TeamRepositoryException
     *
     */
    public void testDataQueryWithOrderBy1() throws TeamRepositoryException {

        // Selects two columns and orders by one of them, so the ORDER BY key is already in the
        // select list.
        final TeamQueryModel t = TeamQueryModel.ROOT;
        final AstQuery q = (AstQuery)IDataQuery.FACTORY.newInstance(t);

        q.select(t.name(), t.modified());
        q.orderByAsc(t.modified());

        print(q.toJavaString());
        print(q);
        print(sqlGenerator(q).generate());

        // Only execution is timed; the printing above runs before start is set.
        start = now();
        final IDataQueryPage data = queryData(q);
        stop = now();

        // Results are printed only when data display is on; the test passes as long as generation
        // and execution throw nothing.
        if (isShowingData()) {
            print(q.getQueryString());
            print(" returned => " + data.getResultSize());
            showTime();
        }
    }

    /**
     * Data query with Ascending ordering on distinct query.
     *
     * @throws TeamRepositoryException
     *
     */
    public void testDataQueryWithOrderBy2() throws TeamRepositoryException {

        final TeamQueryModel t = TeamQueryModel.ROOT;
        final AstQuery q = (AstQuery)IDataQuery.FACTORY.newInstance(t);

        q.select(t.name(), t.modified());
        // Same as testDataQueryWithOrderBy1 but distinct, with the order key still among the
        // selected columns.
        q.distinct();
        q.orderByAsc(t.modified());

        print(q.toJavaString());
        print(q);
        print(sqlGenerator(q).generate());

        start = now();
        final IDataQueryPage data = queryData(q);
        stop = now();

        if (isShowingData()) {
            print(q.getQueryString());
            print(" returned => " + data.getResultSize());
            showTime();
        }
    }

    /**
     * Data query with Ascending ordering on non distinct query.
     *
     * @throws TeamRepositoryException
     *
     */
    public void testDataQueryWithOrderBy3() throws TeamRepositoryException {

        final TeamQueryModel t = TeamQueryModel.ROOT;
        final AstQuery q = (AstQuery)IDataQuery.FACTORY.newInstance(t);

        // The ordering column is not selected here, so the generated SQL has an ORDER BY key
        // outside the select list.
        q.select(t.name());
        q.orderByAsc(t.modified());

        print(q.toJavaString());
        print(q);
        print(sqlGenerator(q).generate());

        start = now();
        final IDataQueryPage data = queryData(q);
        stop = now();

        if (isShowingData()) {
            print(q.getQueryString());
            print(" returned => " + data.getResultSize());
            showTime();
        }
    }

    /**
     * Data query with Ascending ordering on distinct query.
     *
     * @throws TeamRepositoryException
     *
     */
    public void testDataQueryWithOrderBy4() throws TeamRepositoryException {

        final TeamQueryModel t = TeamQueryModel.ROOT;
        final AstQuery q = (AstQuery)IDataQuery.FACTORY.newInstance(t);

        q.select(t.name());
        // Distinct combined with an unselected order key; the test checks only that generation and
        // execution succeed.
        q.distinct();
        q.orderByAsc(t.modified());

        print(q.toJavaString());
        print(q);
        print(sqlGenerator(q).generate());

        start = now();
        final IDataQueryPage data = queryData(q);
        stop = now();

        if (isShowingData()) {
            print(q.getQueryString());
            print(" returned => " + data.getResultSize());
            showTime();
        }
    }
    
    /**
     * Data query with Duplicate Ascending ordering on distinct query.
     *
     */
    public void testDataQueryWithOrderBy5() {

        try {
            final TeamQueryModel t = TeamQueryModel.ROOT;
            final AstQuery q = (AstQuery)IDataQuery.FACTORY.newInstance(t);

            q.select(t.name());
            q.distinct();
            // The same attribute is ordered on three times, which query validation is expected to
            // reject as not well formed.
            q.orderByAsc(t.name());
            q.orderByAsc(t.name());
            q.orderByAsc(t.name());

            print(q.toJavaString());
            print(q);
            print(sqlGenerator(q).generate());

            start = now();
            final IDataQueryPage data = queryData(q);
            stop = now();

            if (isShowingData()) {
                print(q.getQueryString());
                print(" returned => " + data.getResultSize());
                showTime();
            }

            // Reached only if nothing above threw, and then it always fails because its condition
            // is the constant false.
            assertTrue("well formedness test failed for duplicate order bys", false);

        } catch (final TeamRepositoryException e) {
            // The expected path: the exception message must contain the well-formedness text.
            AssertExceptionUtil.assertExceptionMessageContains(e, "ast query not well formed");
        }
    }
        
    /**
     * Data query with Duplicate Ascending ordering on distinct query.
     *
     */
    public void testDataQueryWithOrderBy6() {

        try {
            final TeamQueryModel t = TeamQueryModel.ROOT;
            final AstQuery q = (AstQuery)IDataQuery.FACTORY.newInstance(t);

            q.select(t.name());
            q.distinct();
            q.orderByAsc(t.name());
            q.orderByAsc(t.modified());
			// The repeat is not adjacent (name, modified, name), so validation has to find
			// duplicates anywhere in the order list.
			q.orderByAsc(t.name());

            print(q.toJavaString());
            print(q);
            print(sqlGenerator(q).generate());

            start = now();
            final IDataQueryPage data = queryData(q);
            stop = now();

            if (isShowingData()) {
                print(q.getQueryString());
                print(" returned => " + data.getResultSize());
                showTime();
            }

            assertTrue("well formedness test failed for duplicate order bys", false);

        } catch (final TeamRepositoryException e) {
            AssertExceptionUtil.assertExceptionMessageContains(e, "ast query not well formed");
        }
    }
    
    /**
     * Item query with Ascending ordering on non distinct query.
     *
     * @throws TeamRepositoryException
     *
     */
    public void testItemQueryWithOrderBy1() throws TeamRepositoryException {

        final TeamQueryModel t = TeamQueryModel.ROOT;
        final AstQuery q = (AstQuery)IDataQuery.FACTORY.newInstance(t);

        // With no select call this is an item query, run through queryItems, which returns a List
        // rather than a data page.
        q.orderByAsc(t.modified());

        print(q.toJavaString());
        print(q);
        print(sqlGenerator(q).generate());

        start = now();
        final List data = queryItems(q);
        stop = now();

        if (isShowingData()) {
            print(q.getQueryString());
            print(" returned => " + data.size());
            showTime();
        }
    }

    /**
     * Item query with Ascending ordering on distinct query.
     *
     * @throws TeamRepositoryException
     *
     */
    public void testItemQueryWithOrderBy2() throws TeamRepositoryException {

        final TeamQueryModel t = TeamQueryModel.ROOT;
        final AstQuery q = (AstQuery)IDataQuery.FACTORY.newInstance(t);

        q.orderByAsc(t.modified());
        // distinct is called after orderByAsc here, the reverse of the order used in the data
        // query tests.
        q.distinct();

        print(q.toJavaString());
        print(q);
        print(sqlGenerator(q).generate());

        start = now();
        final List data = queryItems(q);
        stop = now();

        if (isShowingData()) {
            print(q.getQueryString());
            print(" returned => " + data.size());
            showTime();
        }
    }

    /**
     * Data query with Ascending ordering on non distinct query.
     *
     * @throws TeamRepositoryException
     *
     */
    public void testDataQueryWithOrderByWithLocale1() throws TeamRepositoryException {

        final TeamQueryModel t = TeamQueryModel.ROOT;
        final AstQuery q = (AstQuery)IDataQuery.FACTORY.newInstance(t);

        q.select(t.name());
        // Locale-sensitive ascending ordering on a selected string column.
        q.orderByAscUsingLocale(t.name());

        print(q.toJavaString());
        print(q);
        print(sqlGenerator(q).generate());

        start = now();
        final IDataQueryPage data = queryData(q);
        stop = now();

        if (isShowingData()) {
            print(q.getQueryString());
            print(" returned => " + data.getResultSize());
            showTime();
        }
    }

    /**
     * Data query with Ascending ordering on distinct query.
     *
     * @throws TeamRepositoryException
     *
     */
    public void testDataQueryWithOrderByWithLocale2() throws TeamRepositoryException {

        final TeamQueryModel t = TeamQueryModel.ROOT;
        final AstQuery q = (AstQuery)IDataQuery.FACTORY.newInstance(t);

        q.select(t.name());
        q.orderByAscUsingLocale(t.name());
        q.distinct();

        print(q.toJavaString());
        print(q);
        print(sqlGenerator(q).generate());

        start = now();
        final IDataQueryPage data = queryData(q);
        stop = now();

        if (isShowingData()) {
            print(q.getQueryString());
            print(" returned => " + data.getResultSize());
            showTime();
        }
    }

    /**
     * Data query with Ascending ordering on distinct query.
     *
     * @throws TeamRepositoryException
     *
     */
    public void testDataQueryWithOrderByWithLocale3() throws TeamRepositoryException {

        final TeamQueryModel t = TeamQueryModel.ROOT;
        final AstQuery q = (AstQuery)IDataQuery.FACTORY.newInstance(t);

        q.select(t.itemId(), t.stateId());
        // The locale ordering key name is not among the selected itemId and stateId columns, under
        // distinct.
        q.orderByAscUsingLocale(t.name());
        q.distinct();

        print(q.toJavaString());
        print(q);
        print(sqlGenerator(q).generate());

        start = now();
        final IDataQueryPage data = queryData(q);
        stop = now();

        if (isShowingData()) {
            print(q.getQueryString());
            print(" returned => " + data.getResultSize());
            showTime();
        }
    }

    /**
     * Item query with Descending ordering on Locale on non distinct query.
     *
     * @throws TeamRepositoryException
     *
     */
    public void testItemQueryWithOrderByWithLocale1() throws TeamRepositoryException  {
        // A null locale skips the generator's locale call, so the generator keeps the locale it
        // starts with; true makes any error fail the test.
        itemQueryWithOrderByWithLocale(null, true);
    }

    /**
     * Item query with Descending ordering on Locale on non distinct query.
     *
     * @throws TeamRepositoryException
     *
     */
    public void testItemQueryWithOrderByWithLocale2() throws TeamRepositoryException  {        
        itemQueryWithOrderByWithLocale(Locale.GERMAN, true);
    }

    /**
     * Item query with Descending ordering on Locale on non distinct query.
     *
     * @throws TeamRepositoryException
     *
     */
    public void testItemQueryWithOrderByWithLocale3() throws TeamRepositoryException  {
        // This and the German and Chinese cases differ only in the Locale passed to the helper.
        itemQueryWithOrderByWithLocale(Locale.JAPAN, true);
    }

    /**
     * Item query with Descending ordering on Locale on non distinct query.
     *
     * @throws TeamRepositoryException
     *
     */
    public void testItemQueryWithOrderByWithLocale4() throws TeamRepositoryException {
        itemQueryWithOrderByWithLocale(Locale.CHINESE, true);
    }

    /**
     * Runs a locale sensitive descending item query directly against the database.
     *
     * @param aLocale the locale to generate the query for, or null for the default
     * @param assertFlag true to fail the test on error, false to rethrow the error
     * @return the rows read
     * @throws TeamRepositoryException
     */
    private List itemQueryWithOrderByWithLocale(final Locale aLocale, boolean assertFlag) throws TeamRepositoryException  {
        SqlQuery aGenQuery = null;
        List aList = null;
        try {        	
            final TeamQueryModel t = TeamQueryModel.ROOT;
            final AstQuery q = (AstQuery)IDataQuery.FACTORY.newInstance(t);

            // Locale-sensitive descending order with no select, so the SQL returns whole item
            // rows.
            q.orderByDscUsingLocale(t.name());

            print(q.toJavaString());
            print(q);

            // The generator is kept in a variable so the locale can be applied to it before
            // generate produces the SQL.
            final SqlQueryGenerator qGen = sqlGenerator(q, false);            
            if (aLocale != null) {
                qGen.locale(aLocale);
            }
            aGenQuery = qGen.generate();
            print(aGenQuery);
            // The generated SQL text runs straight on the database; a null parameter array means
            // executeRead binds nothing.
            aList = executeRead(aGenQuery.query(), (Object[])null);
            if (assertFlag) {
                assertTrue("locale sensitive query worked", true);
            }
        } catch (final TeamRepositoryException e) {
        	// With assertFlag false the exception goes back to the caller, which is how
        	// testItemQueryWithOrderByWithAllKnownLocales records failing locales.
        	if (!assertFlag) {
        		throw e;
        	} else {
	            // assertFalse on the constant true always fails, reporting the SQL when generation
	            // got that far, or a placeholder when aGenQuery is still null.
	            assertFalse("locale sensitive query failed: " + ((aGenQuery != null) ? aGenQuery.query(): "<no query generatored>"), true);
        	}
        }
        // Reached only on success, since both failure branches throw.
        return aList;
	}
    
    public void testCollationTables() throws TeamRepositoryException {
        // Returns at once when isDerby or isDB2i reports true, so no collation check runs for
        // those databases.
        if (isDerby() || isDB2i()) {
            return;
        }
        final Locale[] a = Locale.getAvailableLocales();
        final List<Locale> failedList = new ArrayList<Locale>();
        for (int i = 0; i < a.length; i++) {
            String collation = null;
            // The lookup key is the first two letters of the language code in upper case, e.g.
            // Locale.GERMAN has language "de" and gives "DE".
            final String code = a[i].getLanguage().substring(0,2).toUpperCase();
            collation = (String)cmpms.getDbProvider().getISO639LanguageToCollationNames().get(code);
            // A locale without a mapping is only recorded and printed at the end; it does not fail
            // the test.
            if (collation == null) {
                failedList.add(a[i]);
            }
            // The fallback entry under "UNKNOWN" must exist; it is checked on every pass although
            // it does not depend on the locale.
            collation = (String)cmpms.getDbProvider().getISO639LanguageToCollationNames().get("UNKNOWN");
            assertTrue(collation != null);
        }        
        print("locales without a proper collation => ");
        int i = 0;
        for (final Locale each : failedList) {
            i++;
            print(i, ". ", each.getDisplayLanguage());
        }
    }
    
	
    public void testItemQueryWithOrderByWithAllKnownLocales() {
        final Locale[] a = Locale.getAvailableLocales();
        final List<Locale> failedList = new ArrayList<Locale>();
        print("locales to test => ");
        for (int i = 0; i < a.length; i++) {
            // Display numbering starts at 1 while the array index starts at 0.
            print(i + 1, ". ", a[i]);
        }        
        for (int i = 0; i < a.length; i++) {
            try {
                // Passing false makes the helper rethrow, so each locale's failure is caught here
                // and collected instead of ending the loop.
                itemQueryWithOrderByWithLocale(a[i], false);
            } catch (Exception e) {
            	// Catching Exception records both TeamRepositoryException and runtime failures for
            	// the locale.
            	print(e);
                failedList.add(a[i]);
            }
        }
        print("failing locales => ");
        int i = 0;
        for (final Locale each : failedList) {
            i++;
            print(i, ". ", each);
        }
        // Fails if any locale failed, but only after every locale has been tried and the failures
        // listed.
        assertTrue(failedList.isEmpty());
    }
    
    /**
     * A test of expected failure for GroupBy.
     */
    public void testDataQueryWithGroupBy1() {
        
        final TeamQueryModel t = TeamQueryModel.ROOT;
        final AstQuery q = (AstQuery)IDataQuery.FACTORY.newInstance(t);
        
        q.select(t.name(), t.itemId());
        // Groups by modified, which is not in the select list, so generation or execution is
        // expected to reject the query.
        q.groupBy(t.modified());
        
        print(q.toJavaString());
        print(q);
        try {
            print(sqlGenerator(q).generate());
            
            start = now();
            final IDataQueryPage data = queryData(q);
            stop = now();
        
            if (isShowingData()) {
                print(q.getQueryString());
                print(" returned => " + data.getResultSize());
                showTime();
            }
        } catch (Throwable e) {
            // Any Throwable is caught, and its message must equal the group-by rule text exactly.
            assertTrue(e.getMessage().equals("A data query with \"group bys\" must include them in the select list."));
        }        
    }
    
    /**
     * A simple test of functionality for GroupBy.
     * 
     * @throws TeamRepositoryException
     */
    public void testDataQueryWithGroupBy2() throws TeamRepositoryException {
        
        final TeamQueryModel t = TeamQueryModel.ROOT;
        final AstQuery q = (AstQuery)IDataQuery.FACTORY.newInstance(t);
        
        // Selects each name together with a row count for its group.
        q.select(t.name(), q.count());
        q.groupBy(t.name());
        // Keeps only groups whose name is longer than 2 characters: "ab" is dropped, "abc" is
        // kept.
        q.having(t.name()._length()._gt(2));
        
        print(q.toJavaString());
        print(q);
        print(sqlGenerator(q).generate());
        
        start = now();
        final IDataQueryPage data = queryData(q);
        stop = now();
        
        if (isShowingData()) {
            print(q.getQueryString());
            print(" returned => " + data.getResultSize());
            showTime();
        }                
    }
    
    private String random() {
        // UUID strings keep names and the street unique to this run, so the street filter below
        // matches only the books created in that test.
        return UUID.generate().getUuidValue();
    }
    
    /**
     * Groups books by patron name and illustrator name, where either reference may be unset,
     * and checks that each name is grouped with a null for the other.
     */
    public void testDataQueryWithGroupBy3() throws TeamRepositoryException {
        
        final String patronName = random();
        final String illustratorName = random();
        final String streetAddress = random();
        
        final Address address = getService(ILibraryService.class).createAddress(streetAddress, "city", "state", "zip", IContext.PUBLIC);
        final Person patron = getService(ILibraryService.class).createPerson(patronName, "phone", address, IContext.PUBLIC);
        final Person illustrator = getService(ILibraryService.class).createPerson(illustratorName, "phone", address, IContext.PUBLIC);
        // Four books share the address: one with the patron as third argument, one with the
        // illustrator as fourth, and two with neither set.
        getService(ILibraryService.class).createBook2(random(), random(), patron, null, address, IContext.PUBLIC);
        getService(ILibraryService.class).createBook2(random(), random(), null, illustrator, address, IContext.PUBLIC);
        getService(ILibraryService.class).createBook2(random(), random(), null, null, address, IContext.PUBLIC);        
        getService(ILibraryService.class).createBook2(random(), random(), null, null, address, IContext.PUBLIC);        

        
        final BookQueryModel m = BookQueryModel.ROOT;
        final IDataQuery q = (IDataQuery) IDataQuery.FACTORY.newInstance(m);
        
        // Select order fixes the row indexes read below: 0 is the checked-out-by name, 1 the
        // illustrator name, 2 the distinct title count.
        q.select(m.checkedOutBy().name());
        q.select(m.illustrator().name());
        q.select(q.countDistinct(m.title()));
        q.filter(m.location().street()._eq(streetAddress));
        // For this data, grouping on both names gives three groups: (patron, null), (null,
        // illustrator), and one (null, null) group holding the two books with neither set.
        q.groupBy(m.checkedOutBy().name());
        q.groupBy(m.illustrator().name());
        final IDataQueryPage result = queryData(q);
        boolean foundPatronResult = false;
        boolean foundIllustratorResult = false;
        int resultCount = 0;
        // Every row is counted; rows matching neither random name, such as the (null, null) group,
        // are not checked further.
        for (int i = 0; i < result.getResultSize(); i++) {
            final IDataRow dataRow = result.getRow(i);
            final String resultPatronName = dataRow.getString(0);
            final String resultIllustratorName = dataRow.getString(1);
            resultCount++;
            if (patronName.equals(resultPatronName)) {
                assertNull("No book with this patron has an illustrator", resultIllustratorName);
                foundPatronResult = true;
            }
            if (illustratorName.equals(resultIllustratorName)) {
                assertNull("No book with this illustrator has a patron", resultPatronName);
                foundIllustratorResult = true;
            }            
        }
        assertTrue("Did not find result for patron", foundPatronResult);
        assertTrue("Did not find result for illustrator", foundIllustratorResult);
        // The four books form three groups, and the check accepts three or more rows.
        assertTrue("Unexpected number of results", resultCount >= 3);
    }

    /**
     * Executes the given SQL in a read transaction and returns each row as an Object[].
     *
     * @param q the SQL to execute
     * @param parms the statement parameters, or null for none
     * @return the rows read
     * @throws TeamRepositoryException
     */
    private List executeRead(final String q, final Object[] parms) throws TeamRepositoryException {
        // The read runs as an IRepositoryRunnable so it gets the transaction's mediator;
        // runInTransaction returns an Object, which is cast back to List.
        final Object r = getService(IInternalTransactionService.class).runInTransaction(true,
            new IRepositoryRunnable() {
                public List run(final IRepositoryDataMediator txMediator) throws TeamRepositoryException {                	
                    // The mediator is cast to the relational interface to reach the transaction's
                    // JDBC connection; the connection is not closed here.
                    final Connection c = ((IRdbRepositoryDataMediator)txMediator).getTxConnection();
                    PreparedStatement ps = null;
                    ResultSet rs = null;
                    List result = null;
                    try {
                        ps = c.prepareStatement(q);
                        if (parms != null) {
                            for (int i = 0; i < parms.length; i++) {                                
                                // JDBC parameters are 1-based, so parms[0] binds to position 1.
                                setArg(ps, i + 1, parms[i]);
                            }
                        }
                        rs = ps.executeQuery();
                        // toList reads and closes the result set, so only the statement is closed
                        // below.
                        result = toList(rs);
                    } catch (final SQLException e) {
                    	print(e);
                        // SQL errors are printed and rethrown as TeamRepositoryException, with the
                        // failing SQL in the message.
                        throw TeamRepositoryExceptionHelper.wrapException("read failed => " + q, e);
                    } finally {
                        try {
                            if (ps != null) {
                                // Close errors are swallowed so they do not replace the result or
                                // an exception already on its way out.
                                ps.close();
                            }
                        } catch (final SQLException e) {
                            // ignore
                        }
                    }
                    return result;
                }
            });    	
        return (List)r;
    }
    
    private void setArg(PreparedStatement ps, int position, Object value)
            throws SQLException {
        // Integer, String, BigDecimal and Long get typed setters; anything else, including null,
        // which matches no instanceof test, goes through setObject.
        if (value instanceof Integer) {
            ps.setInt(position, ((Integer)value).intValue());
        } else if (value instanceof String) {
            ps.setString(position, (String)value);
        } else if (value instanceof BigDecimal) {
            ps.setBigDecimal(position, (BigDecimal) value);
        } else if (value instanceof Long) {
            // The Long is auto-unboxed for setLong.
            ps.setLong(position, (Long)value);
        } else {
            ps.setObject(position, value);
        }
    }
    
    private List toList(final ResultSet rs) throws SQLException {
        try {
            final List aList = new ArrayList();
            // Each row becomes an Object[] sized to the column count from the metadata; an empty
            // result set gives an empty list.
            final int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                final Object[] a = new Object[n];
                for (int i = 0; i < n; i++) {
                    final Object o = rs.getObject(i + 1);
                    if (o instanceof BigDecimal) {
                        // BigDecimal values are narrowed to long, and longValue drops any
                        // fraction, so 3.7 becomes 3.
                        a[i] = ((BigDecimal)o).longValue();
                    } else {
                        a[i] = o;
                    }
                }
                aList.add(a);
            }
            return aList;
        } finally {
            try {
                // The result set is closed in finally even when reading fails, and errors from
                // closing it are ignored.
                if (rs != null) {
                    rs.close();
                }
            } catch (final SQLException e) {
                // ignore
            }
        }
    }

    
}
