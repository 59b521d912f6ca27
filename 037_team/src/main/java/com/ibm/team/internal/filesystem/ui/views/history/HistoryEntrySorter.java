package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;

import java.util.Comparator;

    /**
     * A sorter for list of history entries which sorts them
     * based on index.
     */
    public final class HistoryEntrySorter implements Comparator<IHistoryEntry> {
        /**
         * {@inheritDoc}
         */
	public int compare(IHistoryEntry e1, IHistoryEntry e2) {
	    // Higher index sorts first. For example, indices 5 and 3 put 5 before 3.
	    return e2.getIndex() - e1.getIndex();
	}
    }
