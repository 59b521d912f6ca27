package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.query.BuildQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * History of the build query view. It stores a specified number of query
 * entries. If an entry is a duplicate, the duplicate entry is removed and the
 * new duplicate is placed at the top of the history list.
 */
public class BuildQueryViewHistory {
    /**
     * Index 0 is the most recent entry; the list never holds two entries with the same name.
     */
    private final ArrayList<BuildQuery> fQueryQueue;
    private final int fMaxEntryCount;

    /**
     * Constructor keeping track of at most 8 history entries
     */
    public BuildQueryViewHistory() {
        // Default of 8 entries.
        this(8);
    }

    /**
     * Constructor
     * 
     * @param maxEntryCount
     *            maximum number of history entries this keeps track of
     */
    public BuildQueryViewHistory(int maxEntryCount) {
        fQueryQueue = new ArrayList<BuildQuery>();
        // The maximum is not checked. With 0, every added entry is removed again at once, and a
        // negative value makes addEntry fail on the removal.
        fMaxEntryCount = maxEntryCount;
    }

    /**
     * @return maximum number of history entries this keeps track of
     */
    public int getMaxEntryCount() {
        return fMaxEntryCount;
    }

    /**
     * @return list of {@link BuildQuery}s
     */
    public List<BuildQuery> getEntries() {
        // Callers get a copy, so changing or iterating it cannot disturb the history.
        return new ArrayList<BuildQuery>(fQueryQueue);
    }

    /**
     * @return the most recent entry in the history
     */
    public BuildQuery getMostRecent() {
        if (fQueryQueue.isEmpty())
            return null;
        return fQueryQueue.get(0);
    }

    /**
     * Adds an entry to the top of the history
     * 
     * @param query
     *            to add. must not be null
     */
    public void addEntry(BuildQuery query) {
        ValidationHelper.validateNotNull("query", query); //$NON-NLS-1$

        // if the query is already in the history queue, it needs to be removed
        remove(query.getName());

        fQueryQueue.add(0, query);

        // check to see if the queue is full
        if (fQueryQueue.size() > fMaxEntryCount) {
            fQueryQueue.remove(fMaxEntryCount); // removes the element at the
                                                // end
        }
    }

    private void remove(String queryName) {
        for (int i = 0; i < fQueryQueue.size(); i++) {
            BuildQuery query = (BuildQuery) fQueryQueue.get(i);
            if (queryName.equals(query.getName())) {
                fQueryQueue.remove(i);
                // Stopping at the first match suffices because addEntry keeps names unique.
                break;
            }
        }
    }
}
