/*
 * Presents the results of a paged query as an observable set that fills in as pages arrive. The
 * constructor calls recompute, which marks the set stale, empties it, enqueues fetchOperation on
 * the runner and then fires a removal event for the old contents. fetchOperation runs the query
 * one page of pageSize rows at a time, starting at offset 0, and passes each page to
 * SWTUtil.greedyExec with the realm. There each result is converted through conversion, stored in
 * elements, and announced in an added event. elements is the one collection shared by the page
 * callbacks, recompute and computeElements.
 */
package com.ibm.team.internal.filesystem.ui.queries;

import com.ibm.team.filesystem.client.internal.queries.IQuery;
import com.ibm.team.filesystem.client.internal.queries.QueryCache;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.AbstractSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Create a view of a set as the result of a
 * IQuery execution. This class will manage fetches
 * from the repository using paging.
 */
public class QueryToSetAdapter extends AbstractSetWithListeners {
    private int pageSize;

    private IQuery query;

    private IConversion conversion;

    private HashSet elements = new HashSet();

    private IOperationRunner runner;

    private String description;

    /**
     * Each pass fetches one page, hands it off for conversion, and then decides from the page's
     * size whether another page exists.
     */
    private Operation fetchOperation =
        new Operation() {
            public void run(IProgressMonitor reporter, final IStatusCollector problems) throws OperationFailedException {
                SubMonitor progress = SubMonitor.convert(reporter, 100);
                int index = 0;
                boolean searching = true;
                do {
                    // The index is a row offset that grows by pageSize each pass, so with a
                    // pageSize of 50 the pages start at offsets 0, 50, 100 and so on.
                    IQuery nextQuery = query.getPage(index, pageSize);
                    // Resetting the remaining work to 2 each pass gives the query one unit and the
                    // end of the pass one unit, so progress keeps moving however many pages there
                    // are.
                    progress.setWorkRemaining(2);
                    List /* result */ nextResult;
                    try {
                        nextResult = QueryCache.execute(nextQuery, progress.newChild(1));
                    } catch (TeamRepositoryException e) {
                        throw new OperationFailedException(StatusUtil.newStatus(this, e));
                    }
                    // A final copy is needed because the anonymous Runnable below can only capture
                    // final locals.
                    final List /* result */ nextResult_ = nextResult;
                    SWTUtil.greedyExec(getRealm(), new Runnable() {
                        public void run() {
                            HashSet toAdd = new HashSet();
                            for (Iterator iter = nextResult_.iterator(); iter.hasNext();) {
                                Object next = iter.next();
                                Object converted = conversion.createAdapter(next);
                                // HashSet.add returns false for an element that is already
                                // present, so toAdd holds only new elements and a result seen on
                                // two pages is announced once.
                                if (elements.add(converted)) {
                                    toAdd.add(converted);
                                }
                            }

                            fireCollectionAdded(toAdd);
                        }
                    });
                    index += pageSize;
                    // A short page ends the loop. With a pageSize of 50 and 120 matches, the pages
                    // hold 50, 50 and 20 rows and the loop stops after the third; with exactly 100
                    // matches, an extra empty page is fetched before it stops.
                    searching = nextResult.size() == pageSize;
                    progress.setWorkRemaining(2);
                    progress.worked(1);
                } while (searching);
            }
        };

    /**
     * Create a set view that watches a query
     */
    public QueryToSetAdapter(IQuery theQuery, IConversion fastConversion, int pageSize, IOperationRunner runner, String description) {
        this.query = theQuery;
        this.pageSize = pageSize;
        this.conversion = fastConversion;
        this.runner = runner;
        this.description = description;

        recompute();
    }

    /**
     * The old contents are copied before clearing so the removal event can still name them; the
     * fetch is enqueued before that event fires.
     */
    private void recompute() {
        setStale(true);
        Set removed = new HashSet(elements);
        elements.clear();
        
        runner.enqueue(description, fetchOperation);
        
        fireCollectionRemoved(removed);
    }

    /**
     * Returns the live set rather than a copy, so it reflects every page merged so far.
     */
    protected Collection computeElements() {
        return elements;
    }
}
