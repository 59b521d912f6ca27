/*
 * Helpers for query tests that run against the inherited logged-in repository `repo`. Item queries
 * go through the repository's query service: `queryHandles` walks every result page, and
 * `queryItems` then fetches the complete items for those handles. Data queries return only their
 * first page. The print helpers and the printing in `showQuery` and `forEach` depend on one static
 * flag, which the constructor sets from the `querytests.showdata` system property. `forEach`
 * passes each result item to an `ItemVisitor`, whose default handlers fail the test, so a subclass
 * must override the handlers for the item types it expects.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.internal.tests.Log;
import com.ibm.team.repository.internal.tests.LogContributor;
import com.ibm.team.repository.internal.tests.Team;
import com.ibm.team.repository.tests.common.ILogVerticalFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractQueryTest extends AbstractAutoLoginClientTest
{

	/**
	 * Static, so it is shared by all instances, and each constructor call overwrites it;
	 * `Boolean.getBoolean` yields true only when the property is the string "true", ignoring case.
	 */
	private static boolean fShowDataFlag = false;
	public static final Object[] NO_PARAMS = new Object[]{};
	public static final int PAGE_SIZE = 250;
	public static final String ENABLE_REDACTION_PROPERTY="enableRedaction";

	protected boolean isShowingData()
	{
		return fShowDataFlag;
	}

	public AbstractQueryTest(String testName)
	{
		super(testName);
		fShowDataFlag  = Boolean.getBoolean("querytests.showdata");
	}

	protected List<IItemHandle> queryHandles(IItemQuery query) throws TeamRepositoryException {
		return queryHandles(query, NO_PARAMS);
	}

	/**
	 * Asks for the first page of at most 100 handles, then keeps fetching while `hasNext()` is
	 * true, appending each page's handles in the order received; the result therefore holds the
	 * handles from every page.
	 */
	protected List<IItemHandle> queryHandles(IItemQuery query, Object[] parameters) throws TeamRepositoryException {

		if (isShowingData())
			showQuery(query);

		IItemQueryPage page = getQueryService().queryItems(query, parameters, 100);
		List<IItemHandle> handles = new ArrayList<IItemHandle>();
		handles.addAll(page.getItemHandles());

		while (page.hasNext()) {
			// Each continuation uses the token and next start position of the previous page, so
			// `page` must be reassigned before the loop tests `hasNext()` again.
			page = (IItemQueryPage) getQueryService().fetchPage(page.getToken(), page.getNextStartPosition(), 100);
			handles.addAll(page.getItemHandles());
		}

		return handles;
	}

	protected List queryItems(IItemQuery query) throws TeamRepositoryException {
		return queryItems(query, NO_PARAMS);
	}

	protected List queryItems(IItemQuery query, Object[] parameters) throws TeamRepositoryException {
		List<IItemHandle> handles = queryHandles(query, parameters);
		// Resolves all collected handles to complete items in a single call to the item manager.
		return repo.itemManager().fetchCompleteItems(handles, 0, null);
	}

	protected IDataQueryPage queryData(IDataQuery query) throws TeamRepositoryException {
		return queryData(query, NO_PARAMS);
	}

	/**
	 * Unlike `queryHandles`, this does not follow further pages; callers get only the first page
	 * of at most 100 rows.
	 */
	protected IDataQueryPage queryData(IDataQuery query, Object[] parameters) throws TeamRepositoryException {

		if (isShowingData()) showQuery(query);

		IDataQueryPage result = getQueryService().queryData(query, parameters, 100);

		return result;
	}

	protected IQueryService getQueryService()
	{
		// Casts `repo` to `IClientLibraryContext`, so a repository object that does not implement
		// it causes a ClassCastException here.
		return (IQueryService) ((IClientLibraryContext) repo)
			.getServiceInterface(IQueryService.class);
	}

	protected void showQuery(IQuery query) {

		// Writes the query to standard output with the `EOBJECT_LITERAL` marshaller; a marshalling
		// failure fails the current test instead of propagating.
		Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.EOBJECT_LITERAL);

		try {
			marshaller.marshalObjectToOutputStream(query, System.out);
		} catch (MarshallingException e) {
			fail(e.getLocalizedMessage());
		}
	}

	public void showData(IDataQueryPage dataPage)
	{
		if (dataPage.getResultSize() == 0) {
			System.out.println("---> no data returned!");
			return;
		}

		System.out.println("\n");
		StringBuffer b = new StringBuffer();
		// Rows are numbered from 0 and columns are joined with ", "; for example, a row with two
		// fields "a" and "b" prints as "0. a, b".
		for (int i = 0; i < dataPage.getResultSize(); i++) {
			IDataRow row = dataPage.getRow(i);
			b.setLength(0);
			b.append(i).append(". ");
			for (int j = 0; j < dataPage.getDataFields().size(); j++) {
				b.append(row.getObject(j));
				if (j+1 < dataPage.getDataFields().size()) {
					b.append(", ");
				}
			}
			System.out.println(b.toString());
		}
	}

	public void showItems(List items)
	{
		if (items.size() == 0) {
			System.out.println("---> no data returned!");
			return;
		}

		System.out.println("\n");
		int i = 0;
		StringBuffer b = new StringBuffer();
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			b.setLength(0);
			// Numbering starts at 1 here because `i` is incremented before it is appended, unlike
			// `showData`, which starts at 0.
			i++;
			b.append(i).append(". ").append(iter.next());
			System.out.println(b.toString());
		}
	}

	/**
	 * Every element must be an `Item`, or the cast throws. `done()` is called once, both for an
	 * empty list and after the last item.
	 */
	protected void forEach(List list, ItemVisitor v) {
		if (list.size() == 0) {
			if (isShowingData()) System.out.println("---> no data returned!");
			v.done();
			return;
		}

		int index = 0;
		for (Iterator it = list.iterator(); it.hasNext();) {
			Item each = (Item)it.next();
			if (isShowingData()) {
				System.out.print("[" + index++ + "] ");
				System.out.println(each);
			}
			v.visit(each);
		}
		v.done();
	}

	/**
	 * `visit(Item)` picks a handler from the runtime type: Team, then Contributor, then
	 * LogContributor. Any other type fails the test, as do the default typed handlers.
	 */
	class ItemVisitor {
		void visit(Item item) {
			if (item instanceof Team) {
				visit((Team)item);
			} else if (item instanceof Contributor) {
				visit((Contributor)item);
			} else if (item instanceof LogContributor) {
				visit((LogContributor)item);
			} else {
				AbstractQueryTest.this.fail("unexpected item type: " + item.getClass().getName());
			}
		}

		void visit(Team item) {
			AbstractQueryTest.this.fail("unexpected item type: " + item.getClass().getName());
		}

		void visit(Contributor item) {
			AbstractQueryTest.this.fail("unexpected item type: " + item.getClass().getName());
		}

		void visit(LogContributor item) {
			AbstractQueryTest.this.fail("unexpected item type: " + item.getClass().getName());
		}

		/**
		 * No-op hook that `forEach` calls after the last item has been visited.
		 */
		void done() {
		}
	}

	protected ITeamRepository getRepo() throws TeamRepositoryException {
		return repo;
	}

    /**
     * Prints the rows, reading each column according to the given return types.
     */
	public void showData(IDataQueryPage dataPage, int[] returnTypes)
	{
		if (dataPage.getResultSize() == 0) {
			System.out.println("---> no data returned!");
			return;
		}

		System.out.println("\n");
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < dataPage.getResultSize(); i++) {
			IDataRow row = dataPage.getRow(i);
			b.setLength(0);
			b.append(i).append(". ");
			for (int j = 0; j < dataPage.getDataFields().size(); j++) {
				b.append(getData(row, j, returnTypes));
				if (j+1 < dataPage.getDataFields().size()) {
					b.append(", ");
				}
			}
			System.out.println(b.toString());
		}
	}

	/**
	 * Type codes 0 to 6 select int, boolean, String, timestamp, UUID, decimal and long getters,
	 * and any other code uses `getObject`. For example, with types {2, 0}, column 0 is read with
	 * `getString` and column 1 is boxed as an Integer. The `types` array needs an entry for every
	 * column.
	 */
	private Object getData(IDataRow row, int position, int[] types) {
		switch (types[position]) {
			case 0: {
				return Integer.valueOf(row.getInt(position));
			}
			case 1: {
				return Boolean.valueOf(row.getBoolean(position));
			}
			case 2: {
				return row.getString(position);
			}
			case 3: {
				return row.getTimestamp(position);
			}
			case 4: {
				return row.getUUID(position);
			}
			case 5: {
				return row.getDecimal(position);
			}
			case 6: {
				return Long.valueOf(row.getLong(position));
			}
			default: {
				return row.getObject(position);
			}
		}
	}

	protected String uniqueName(String prefix)
	{
		// A null prefix is treated as empty, so the name is then only the freshly generated UUID
		// value, which differs on each call.
		if (prefix == null) prefix = "";
		return prefix + UUID.generate().getUuidValue();
	}

	/**
	 * Creates and saves a new public Log on every call rather than looking one up, and returns
	 * whatever the log service's save returns, cast to Log.
	 */
	protected Log getLog() throws TeamRepositoryException {
		IItemType logType = ILogVerticalFactory.LOG_ITEM_TYPE;
		Log log = (Log) logType.createItem();
		log.setName(uniqueName("Log"));
		log.setContextId(IContext.PUBLIC);
		return (Log)Helper.getLogService(repo).save(log);
	}

}
