/*
 * Sorts patch tree elements by category first: folders of changes, then file changes, then
 * anything else. Folders are ordered by their full path text, and file changes by the name of
 * their initial path; any other pair goes to the base comparator.
 */
package com.ibm.team.internal.filesystem.ui.patches;

import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.repository.rcp.core.utils.CategoryComparator;

public final class PatchSorter extends CategoryComparator<Object> {

    protected int category(Object e1) {
        if (e1 instanceof ChangeFolder) return 0;
        if (e1 instanceof FileChange) return 1;
        return 2;
    }

    @Override
    protected int compareSameCategory(int category, Object e1, Object e2) {
        switch (category) {
        case 0:
            ChangeFolder cf1 = (ChangeFolder) e1;
            ChangeFolder cf2 = (ChangeFolder) e2;
            // Compares whole path strings, so a folder sorts by its full location, not just its
            // last segment.
            return cf1.getPath().toString().compareTo(cf2.getPath().toString());
        case 1:
            FileChange fileChange1 = (FileChange) e1;
            FileChange fileChange2 = (FileChange) e2;
            // Only the name of the initial path is used, so two changes to files with the same
            // name in different folders compare equal.
            return fileChange1.getInitial().getPath().getName().toString().compareTo(fileChange2.getInitial().getPath().getName().toString());
        }
        return super.compareSameCategory(category, e1, e2);
    }
}
