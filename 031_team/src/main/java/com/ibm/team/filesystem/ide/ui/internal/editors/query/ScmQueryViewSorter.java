/*
 * Orders query items in viewers first by kind and then by name. category gives ranks 1 to 6 to the
 * specific query wrapper types, 7 to a plain QueryItemWrapper and 0 to anything else. Within one
 * category, two query wrappers are compared by their query item names using a locale-aware
 * collator from ICU.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query;

import com.ibm.icu.text.Collator;
import com.ibm.team.filesystem.ui.wrapper.BaselineQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.LockQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceQueryWrapper;
import com.ibm.team.repository.rcp.core.utils.CategoryComparator;

/**
 * The sorter implementation for query items.
 */
public final class ScmQueryViewSorter extends CategoryComparator {
    /* Fields */
    private Collator fCollator = Collator.getInstance();

    public int category(Object element) {
        // Specific wrapper types are tested before QueryItemWrapper, so any of them that extend it
        // still get their own rank rather than 7.
        if (element instanceof BaselineQueryWrapper) {
            return 1;
        } else if (element instanceof ChangeSetQueryWrapper) {
            return 2;
        } else if (element instanceof ComponentQueryWrapper) {
            return 3;
        } else if (element instanceof LockQueryWrapper) {
            return 4;
        } else if (element instanceof SnapshotQueryWrapper) {
            return 5;
        } else if (element instanceof WorkspaceQueryWrapper) {
            return 6;
        } else if (element instanceof QueryItemWrapper) {
            return 7;
        }

        return 0;
    }

    @Override
    public int compareSameCategory(int category, Object e1, Object e2) {
        // Elements that are not query wrappers compare as equal to each other.
        if (e1 instanceof QueryItemWrapper && e2 instanceof QueryItemWrapper) {
            QueryItemWrapper p1 = (QueryItemWrapper) e1;
            QueryItemWrapper p2 = (QueryItemWrapper) e2;

            return compareStrings(p1.getQueryItem().getName(), p2.getQueryItem().getName());
        }

        return 0;
    }

    private int compareStrings(String name, String name2) {
        // Uses the default-locale Collator, so names are ordered by locale rules rather than by
        // raw character codes.
        return fCollator.compare(name, name2);
    }
}
