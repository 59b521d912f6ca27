/*
 * Orders query wrappers in a viewer, first by the kind of query and then, within one kind, by
 * query name. category maps each wrapper type to a number from 1 to 7, and unknown elements get 0.
 * compareSameCategory compares two query items by name with a shared collator.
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
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.rcp.core.utils.CategoryComparator;

public final class ScmQueryViewSorter extends CategoryComparator {

    private Collator fCollator = CollatorCache.getInstance();

    public int category(Object element) {
        // Checks run in this order, so an element matching a specific wrapper type gets that
        // number even if it is also a QueryItemWrapper; 7 catches only the remaining query
        // wrappers.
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
        }  else if (element instanceof QueryItemWrapper) {
            return 7;
        } else {
            // Unexpected type of element
            return 0;
        }
    }

    @Override
    public int compareSameCategory(int category, Object e1, Object e2) {
        if (e1 instanceof QueryItemWrapper
                && e2 instanceof QueryItemWrapper) {
            QueryItemWrapper p1 = (QueryItemWrapper) e1;
            QueryItemWrapper p2 = (QueryItemWrapper) e2;
            // Names are compared with the collator rather than String.compareTo, so "Alpha" sorts
            // before "beta" even though a plain code-point comparison would put uppercase first.
            return compareStrings(p1.getQueryItem().getName(), p2.getQueryItem()
                    .getName());
        }
        //the elements cannot be compared since they are not both query items
        return 0;
    }

    private int compareStrings(String s1, String s2) {
        return fCollator.compare(s1, s2);
    }

}
