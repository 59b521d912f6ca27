/*
 * Checks that an item query's result limit caps the number of returned contributor handles and
 * that a limited result is the leading slice of the unlimited one. testResultLimit runs the query
 * once with the default limit of 0 to get the full list. It then reuses the same query object with
 * a series of limits through verifyResultLimitedQuery, which overwrites the limit on each call.
 */
package com.ibm.team.repository.client.tests.query;

import com.ibm.team.repository.client.tests.AbstractQueryTest;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;

import java.util.List;

public class ResultLimitTests extends AbstractQueryTest {
  public ResultLimitTests(String name) {
    super(name);
  }

  public void testResultLimit() throws TeamRepositoryException {
    final BaseContributorQueryModel.ContributorQueryModel model = BaseContributorQueryModel.ContributorQueryModel.ROOT;

    final IItemQuery query = IItemQuery.FACTORY.newInstance(model);
    // Sorting by userId gives a fixed order, which the prefix comparison in
    // verifyResultLimitedQuery relies on.
    query.orderByAsc(model.userId());

    // By default result limit is 0 which means - "everything"
    assertEquals(0, query.getResultLimit());
    final List<IItemHandle> allHandles = super.queryHandles(query);
    // ... which is a lot
    assertTrue("Expect there to be at least 5 contributors", allHandles.size() >= 5);

    // Now go through one by one and explicitly set the result limits
    verifyResultLimitedQuery(query, 1, allHandles);
    // With 5 contributors the limits are 1, 2, 4, 5, 6 and Integer.MAX_VALUE, expecting 1, 2, 4,
    // 5, 5 and 5 handles.
    verifyResultLimitedQuery(query, allHandles.size() / 2, allHandles);
    verifyResultLimitedQuery(query, allHandles.size() - 1, allHandles);
    verifyResultLimitedQuery(query, allHandles.size(), allHandles);
    verifyResultLimitedQuery(query, allHandles.size() + 1, allHandles);
    verifyResultLimitedQuery(query, Integer.MAX_VALUE, allHandles);
  }

  private void verifyResultLimitedQuery(IItemQuery query, int resultLimit, List<IItemHandle> allHandles)
    throws TeamRepositoryException {

    query.setResultLimit(resultLimit);
    assertEquals(resultLimit, query.getResultLimit());
    final List<IItemHandle> theseHandles = super.queryHandles(query);
    // Checked again after running the query, to show that running it leaves the limit as set.
    assertEquals(resultLimit, query.getResultLimit());

    if (resultLimit <= allHandles.size()) {
      assertEquals(resultLimit, theseHandles.size());
    } else {
      assertEquals(allHandles.size(), theseHandles.size());
    }
    for (int ndx = 0; ndx < theseHandles.size(); ++ndx) {
      final IItemHandle h1 = allHandles.get(ndx);
      final IItemHandle h2 = theseHandles.get(ndx);
      // Each limited handle must match the handle at the same index of the full list, by identical
      // item type and equal item id.
      assertSame(h1.getItemType(), h2.getItemType());
      assertEquals(h1.getItemId(), h2.getItemId());
    }
  }
}
