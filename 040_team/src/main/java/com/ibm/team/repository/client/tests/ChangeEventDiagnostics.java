/*
 * Dumps statistics about every change event in the repository. testDumpChangeEvents first pages
 * through a query for all change event handles, then fetches the full events in batches of
 * _pageSize, then prints counts grouped by item type and by category to standard output. setUp
 * must run first, because it sets the query service and item manager that both fetch steps use.
 * NamedEntry holds one name with its running count and sorts by count, highest first.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.TimeZone;

/**
 * Prints statistics about the change events stored in the repository.
 */

public class ChangeEventDiagnostics extends AbstractAutoLoginClientTest {

	/**
	 * Null until setUp runs; it comes from the internal TeamRepository class.
	 */
	private IQueryService _queryService = null;
	private IItemManager _itemManager = null;
	/**
	 * Used both as the query page size and as the batch size for fetching complete items.
	 */
	private final int _pageSize = 100;

	/**
	 * One counter per distinct name; equals and hashCode use only _name, while the sort order uses
	 * _value first.
	 */
	private static class NamedEntry implements Comparable<NamedEntry> {
		public NamedEntry(String name, int value, String nameType) {
			_name = name;
			_value = value;
			_nameType = nameType;
		}

		public void addInt(int i) {
			_value += i;
		}

		@Override
        public int compareTo(NamedEntry rhs) {
			// rhs minus this gives descending counts: with counts 5 and 3, comparing the 3 entry
			// to the 5 entry yields 2, so the 3 entry sorts after. Equal counts fall back to
			// alphabetical order by name.
			int firstVal = rhs._value - this._value;
			if (firstVal != 0)
				return firstVal;
			return this._name.compareTo(rhs._name);
		}

		@Override
        public boolean equals(Object o) {
			return o instanceof NamedEntry && _name.equals(((NamedEntry) o)._name);
		}

		@Override
        public int hashCode() {
			return _name.hashCode();
		}

		@Override
        public String toString() {
			return _nameType + ": " + _name + " Value: "
					+ Integer.toString(_value);
		}

		public String _name;
		public int _value;
		public String _nameType;
	}

	public ChangeEventDiagnostics(String s) {
		super(s);
	}

	@Override
    protected void setUp() throws Exception {
		super.setUp();
		// The cast is needed because getQueryService is reached through the internal
		// TeamRepository type, not the public repository interface.
		_queryService = ((TeamRepository) repo).getQueryService();

		_itemManager = repo.itemManager();

	}

	@Override
    protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testDumpChangeEvents() throws Exception {

		// Handles must be collected before items can be fetched; both calls go to the server.
		ArrayList<IChangeEventHandle> handles = fetchAllChangeEvents();
		Collection<IChangeEvent> events = fetchAllItems(handles);

		System.out.println();

		System.out.println("Repository root name: "
				+ repo.getRepositoryURI());

		System.out.println("Current time: " + formatDate(new Date()));
		System.out.println("Number of events: " + Integer.toString(events.size()));
		printItemTypeStatistics(events);
		System.out.println();
		printCategoryStatistics(events);
		System.out.println();

	}

	/**
	 * tabulate how many items there are of each item type
	 * 
	 * @param events
	 */
	private static void printItemTypeStatistics(Collection<IChangeEvent> events) {
		if (events == null)
			throw new IllegalArgumentException("events must not be null");

		HashMap<String, NamedEntry> itemMap = new HashMap<String, NamedEntry>(
				16);

		Iterator<IChangeEvent> itor = events.iterator();
		while (itor.hasNext()) {
			IChangeEvent changeEv = itor.next();
			// Events whose getItem() returns null are counted under the literal key "NULL" instead
			// of being skipped.
			String itemId = "NULL";
			if (changeEv.getItem() != null) {
				itemId = ItemUtil.typeToName(changeEv.getItem().getItemType());
			}
			// The first event of a type creates an entry with count 1, and later events of that
			// type add 1 to it.
			NamedEntry existing = itemMap.get(itemId);
			if (existing == null) {
                itemMap.put(itemId, new NamedEntry(itemId, 1, "ItemType"));
            } else {
                existing.addInt(1);
            }
		}

		List<NamedEntry> values = new ArrayList<NamedEntry>(itemMap.entrySet()
				.size());

		Iterator<Entry<String, NamedEntry>> itor2 = itemMap.entrySet()
				.iterator();
		while (itor2.hasNext()) {
			Entry<String, NamedEntry> entry = itor2.next();
			values.add(entry.getValue());
		}

		System.out.println();
		// Sorting uses NamedEntry.compareTo, so the most frequent type prints first.
		Collections.sort(values);

		Iterator<NamedEntry> itor3 = values.iterator();
		while (itor3.hasNext()) {
			NamedEntry enEntry = itor3.next();
			System.out.println(enEntry.toString());
		}
		System.out.println();
	}

	/**
	 * tabulate how many items there are of each category
	 * 
	 * @param events
	 */
	private static void printCategoryStatistics(Collection<IChangeEvent> events) {

		HashMap<String, NamedEntry> itemMap = new HashMap<String, NamedEntry>(
				16);

		Iterator<IChangeEvent> itor = events.iterator();
		while (itor.hasNext()) {
			IChangeEvent changeEv = itor.next();
			String category = "NULL";
			// Same tally as for item types, but keyed by category string, with null categories
			// grouped under "NULL".
			if (changeEv.getCategory() != null) {
				category = changeEv.getCategory();
			}
			NamedEntry existing = itemMap.get(category);
			if (existing == null) {
                itemMap.put(category, new NamedEntry(category, 1, "Category"));
            } else {
                existing.addInt(1);
            }
		}

		List<NamedEntry> values = new ArrayList<NamedEntry>(itemMap.entrySet()
				.size());

		Iterator<Entry<String, NamedEntry>> itor2 = itemMap.entrySet()
				.iterator();
		while (itor2.hasNext()) {
			Entry<String, NamedEntry> entry = itor2.next();
			values.add(entry.getValue());
		}

		System.out.println();
		Collections.sort(values);

		Iterator<NamedEntry> itor3 = values.iterator();
		while (itor3.hasNext()) {
			NamedEntry enEntry = itor3.next();
			System.out.println(enEntry.toString());
		}
		System.out.println();
	}

	private static String formatDate(Date date) throws Exception {
		if (date == null)
			throw new IllegalArgumentException("date must not be null");

		// English locale with a fixed EST zone, so the printed time does not depend on the
		// machine's locale or zone.
		SimpleDateFormat sdft = new SimpleDateFormat(
				"EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

		sdft.setTimeZone(TimeZone.getTimeZone("EST"));
		return sdft.format(date);

	}

	private ArrayList<IChangeEventHandle> fetchAllChangeEvents()
			throws TeamRepositoryException {

		IItemQuery query = (IItemQuery) IItemQuery.FACTORY
				.newInstance(BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT);

		// The query has no parameters, so an empty argument array is passed.
		Object[] queryParmValues = new Object[0];

		IItemQueryPage page = _queryService.queryItems(query, queryParmValues,
				_pageSize);

		// Capacity comes from the total result size reported by the first page, so the list need
		// not grow as later pages are added.
		ArrayList<IChangeEventHandle> changeEvents = new ArrayList<IChangeEventHandle>(
				page.getResultSize());

		changeEvents.addAll(page.getItemHandles());

		// Follows the server-side result token from page to page, starting each request at the
		// previous page's next start position, until no page remains.
		while (page.hasNext()) {
			page = (IItemQueryPage) _queryService.fetchPage(page.getToken(),
					page.getNextStartPosition(), page.getSize());
			changeEvents.addAll(page.getItemHandles());
		}

		return changeEvents;
	}

	private Collection<IChangeEvent> fetchAllItems(
			ArrayList<IChangeEventHandle> handles) throws TeamRepositoryException {

		if (handles == null)
			throw new IllegalArgumentException("handles cannot be null");

		ArrayList<IChangeEvent> result = new ArrayList<IChangeEvent>(
				handles.size());
		// Index of the next handle to fetch, kept across batches: 250 handles with a page size of
		// 100 give batches of 100, 100 and 50.
		int masterNdx = 0;

		// fetch the items in batches of one page each
		while (masterNdx < handles.size()) {
			ArrayList<IChangeEventHandle> fetchHandles = new ArrayList<IChangeEventHandle>(
					_pageSize);

			for (int i = 0; i < _pageSize; ++i) {
				// Ends the batch early once every handle has been taken; an empty handle list
				// skips the outer loop and returns an empty list.
				if (masterNdx == handles.size()) {
					break;
				}
				fetchHandles.add(handles.get(masterNdx++));
			}

			// Each batch becomes one fetchCompleteItems call, and the returned events are appended
			// to the result.
			List<IChangeEvent> fetchResult = _itemManager.fetchCompleteItems(
					fetchHandles, 0, null);

			result.addAll(fetchResult);
		}

		return result;
	}
}
