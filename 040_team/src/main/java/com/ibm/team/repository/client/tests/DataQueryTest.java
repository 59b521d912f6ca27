/*
 * Runs a data query over a Log item ordered by a string extension key with locale-aware sorting
 * and distinct, then checks the returned rows. assertResults compares an expected table with the
 * query page, first the row count and then each cell.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.internal.tests.Log;
import com.ibm.team.repository.internal.tests.query.BaseLogQueryModel;

public class DataQueryTest extends AbstractQueryTest {

	public DataQueryTest(String name) {
		super(name);
	}
	
	public void testOrderByAscUsingLocaleDistinctStateExtensions_dontFilterOnExtension() throws TeamRepositoryException {
		Log savedLog = this.getLog();
		Log workingCopy = (Log) savedLog.getWorkingCopy();
		String stringExtensionKey1 = uniqueName("Key1");
		String stringExtensionValue1 = uniqueName("Value1");
		// The two string extensions are set only on a working copy, which this test never saves.
		workingCopy.setStringExtension(stringExtensionKey1,
				stringExtensionValue1);
		String stringExtensionKey2 = uniqueName("Key2");
		String stringExtensionValue2 = uniqueName("Value2");
		workingCopy.setStringExtension(stringExtensionKey2,
				stringExtensionValue2);
		BaseLogQueryModel.LogQueryModel model = BaseLogQueryModel.LogQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY
				.newInstance(model);
		query.select(model.itemId());
		// The item-handle argument is bound to savedLog in queryData, so at most that one row can
		// match.
		query.filter(model._eq(query.newItemHandleArg()));

		query.orderByAscUsingLocale(model.stringExtensions(),stringExtensionKey1);
		query.distinct();

		IDataQueryPage queryDataPage = getQueryService().queryData(query,
				new IItemHandle[] { savedLog }, 512);
		// One row with one column: the saved log's item id.
		assertResults(new Object[][] { { savedLog.getItemId()}}, queryDataPage);
	}
	
	protected void assertResults(Object[][] expectedResults, IDataQueryPage res) {
		// The row count is checked before any cell. Cell [i][y] is then compared with
		// getRow(i).getObject(y); result columns beyond the expected ones are not checked.
		assertEquals("Wrong number of results", expectedResults.length, res
				.getResultSize());
		for (int i = 0; i < expectedResults.length; i++) {
			for(int y=0;y< expectedResults[i].length;y++){
				assertEquals("Wrong item returned: " + i + "," + y,
						expectedResults[i][y], res.getRow(i).getObject(y));
			}
		}
	}

}
