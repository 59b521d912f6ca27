/*
 * Sorts the tree elements of the team place views. category turns an element's type into a sort
 * rank, and compareSameCategory orders two elements that share a rank. Most pairs are ordered by a
 * case-insensitive name. Change sets are ordered newest first, and baselines under a query by
 * descending ID. Pairs that match none of the rules compare as equal, which leaves their relative
 * order to the caller's sorting.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.ui.queries.ComponentsDomainNode;
import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.filesystem.ui.queries.RepositoryNode;
import com.ibm.team.filesystem.ui.queries.ScmQueryItemsNode;
import com.ibm.team.filesystem.ui.queries.StreamsDomainNode;
import com.ibm.team.filesystem.ui.queries.SuspendedChangeSetsNode;
import com.ibm.team.filesystem.ui.queries.WorkspacesDomainNode;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.LockQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.MoreQueryResultsWrapper;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceQueryWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.core.utils.CategoryComparator;

/**
 * Sorts the elements by a category derived from their type, then within the same category.
 *
 */
public final class TeamPlaceViewSorter extends CategoryComparator {

    /**
     * Provide an integer indicating the category of this element. Elements of the same type always return the same
     * category value; unknown elements return 0.
     *
     * @param element the element to be categorized
     * @return a category sort key for the element
     */
    @Override
    public int category(Object element) {

        // The checks run top to bottom and the first match wins. An element that is an instance of
        // several listed types gets the number of the earliest check, so reordering these blocks
        // can change ranks.
        if (element instanceof ComponentsDomainNode) {
            return 1;
        }

        if (element instanceof WorkspacesDomainNode) {
            return 2;
        }

        if (element instanceof StreamsDomainNode) {
            return 3;
        }

        if (element instanceof ScmQueryItemsNode) {
            return 4;
        }

        if (element instanceof SuspendedChangeSetsNode) {
            return 5;
        }

        if (element instanceof FolderNode) {
            return 6;
        }

        if (element instanceof WorkspaceQueryWrapper) {
            return 7;
        }

        if (element instanceof SnapshotQueryWrapper) {
            return 8;
        }

        if (element instanceof BaselineQueryWrapper) {
            return 9;
        }

        if (element instanceof ComponentQueryWrapper) {
            return 10;
        }

        if (element instanceof ChangeSetQueryWrapper) {
            return 11;
        }

        if (element instanceof LockQueryWrapper) {
            return 12;
        }

        if (element instanceof QueryItemWrapper) {
            return 13;
        }

        if (element instanceof TeamPlaceWrapper) {
            return 14;
        }

        if (element instanceof ContributorPlaceWrapper) {
            return 15;
        }

        if (element instanceof TeamPlaceFiles) {
            return 16;
        }

        if (element instanceof FolderItemWrapper) {
            return 17;
        }

        if (element instanceof FileItemWrapper) {
            return 18;
        }

        if (element instanceof ComponentWrapper) {
            return 19;
        }

        if (element instanceof RepositoryNode) {
            return 20;
        }

        // Matches repository connection objects themselves, as opposed to RepositoryNode elements,
        // which rank 20.
        if (element instanceof ITeamRepository) {
            return 21;
        }

        if (element instanceof RawSnapshotWrapper) {
            return 22;
        }

        if (element instanceof WorkspaceComponentWrapper) {
            return 23;
        }

        if (element instanceof BaselineWrapper) {
            return 24;
        }

        if (element instanceof ChangeSetWrapper) {
            return 25;
        }
        if (element instanceof MoreQueryResultsWrapper) {
            return 26;
        }

        // Anything not matched ranks 0, ahead of every known type.
        return 0;
    }


    /**
     * Handles only pairs of the same kind. A mixed pair, such as two unknown elements in category
     * 0, falls through to 0. For example, FolderNodes named "beta" and "Alpha" compare by
     * compareToIgnoreCase, so "Alpha" sorts first.
     */
    @Override
    public int compareSameCategory(int category, Object e1, Object e2) {
        if (e1 instanceof ComponentsDomainNode && e2 instanceof ComponentsDomainNode) {
            ComponentsDomainNode d1 = (ComponentsDomainNode) e1;
            ComponentsDomainNode d2 = (ComponentsDomainNode) e2;
            return compareStrings(d1.getName(), d2.getName());
        }

        if (e1 instanceof ScmQueryItemsNode && e2 instanceof ScmQueryItemsNode) {
            ScmQueryItemsNode d1 = (ScmQueryItemsNode) e1;
            ScmQueryItemsNode d2 = (ScmQueryItemsNode) e2;
            return compareStrings(d1.getName(), d2.getName());
        }

        // Place wrappers are ordered by the name of the wrapped workspace, not by any name on the
        // wrapper.
        if (e1 instanceof AbstractPlaceWrapper && e2 instanceof AbstractPlaceWrapper) {
            AbstractPlaceWrapper p1 = (AbstractPlaceWrapper) e1;
            AbstractPlaceWrapper p2 = (AbstractPlaceWrapper) e2;
            return compareStrings(p1.getWorkspace().getName(), p2.getWorkspace().getName());
        }

        if (e1 instanceof WorkspaceComponentWrapper && e2 instanceof WorkspaceComponentWrapper) {
            WorkspaceComponentWrapper p1 = (WorkspaceComponentWrapper) e1;
            WorkspaceComponentWrapper p2 = (WorkspaceComponentWrapper) e2;
            return compareStrings(p1.getComponent().getName(), p2.getComponent().getName());
        }

        if (e1 instanceof ComponentWrapper && e2 instanceof ComponentWrapper) {
            ComponentWrapper c1 = (ComponentWrapper) e1;
            ComponentWrapper c2 = (ComponentWrapper) e2;
            return compareStrings(c1.getComponent().getName(), c2.getComponent().getName());
        }
        if (e1 instanceof RepositoryNode && e2 instanceof RepositoryNode) {
            RepositoryNode r1 = (RepositoryNode) e1;
            RepositoryNode r2 = (RepositoryNode) e2;
            return compareStrings(r1.getName(), r2.getName());
        }
        if (e1 instanceof RawSnapshotWrapper && e2 instanceof RawSnapshotWrapper) {
            RawSnapshotWrapper s1 = (RawSnapshotWrapper) e1;
            RawSnapshotWrapper s2 = (RawSnapshotWrapper) e2;
            return compareStrings(s1.getSnapshot().getName(), s2.getSnapshot().getName());
        }
        if (e1 instanceof ChangeSetWrapper && e2 instanceof ChangeSetWrapper) {
            ChangeSetWrapper s1 = (ChangeSetWrapper) e1;
            ChangeSetWrapper s2 = (ChangeSetWrapper) e2;
            // The arguments are swapped to give newest first. For example, with s1 at time 2000
            // and s2 at 1000, compare(1000, 2000) gives -1, so s1 sorts before s2.
            return Long.compare(s2.getChangeSet().getLastChangeDate().getTime(), s1.getChangeSet().getLastChangeDate().getTime());
        }
        if (e1 instanceof AbstractFileSystemItemWrapper && e2 instanceof AbstractFileSystemItemWrapper) {
            AbstractFileSystemItemWrapper f1 = (AbstractFileSystemItemWrapper) e1;
            AbstractFileSystemItemWrapper f2 = (AbstractFileSystemItemWrapper) e2;
            // Compares fully qualified names, so items sort by full path rather than by leaf name.
            return compareStrings(f1.getFQName(), f2.getFQName());
        }
        if (e1 instanceof FolderNode && e2 instanceof FolderNode) {
            FolderNode f1 = (FolderNode) e1;
            FolderNode f2 = (FolderNode) e2;
            return compareStrings(f1.getName(), f2.getName());
        }
        if (e1 instanceof QueryItemWrapper && e2 instanceof QueryItemWrapper) {
            QueryItemWrapper q1 = (QueryItemWrapper) e1;
            QueryItemWrapper q2 = (QueryItemWrapper) e2;
            return compareStrings(q1.getQueryItem().getName(), q2.getQueryItem().getName());
        }
        if (e1 instanceof BaselineWrapper && e2 instanceof BaselineWrapper) {
            BaselineWrapper b1 = (BaselineWrapper) e1;
            BaselineWrapper b2 = (BaselineWrapper) e2;

            // There are three cases. Two baselines under snapshots sort by component name. Two
            // under queries sort by descending ID: with IDs 5 and 3, compare(3, 5) gives -1, so ID
            // 5 comes first. Any other pairing sorts by baseline name.
            if (b1.getParentSnapshot() != null && b2.getParentSnapshot() != null) {
                return compareStrings(b1.getComponent().getName(), b2.getComponent().getName());
            } else if (b1.getParentQuery() != null && b2.getParentQuery() != null) {
                return Integer.compare(b2.getBaseline().getId(), b1.getBaseline().getId());
            } else {
                return compareStrings(b1.getBaseline().getName(), b2.getBaseline().getName());
            }
        }
        // Same-category pairs with no matching rule are treated as equal.
        return 0;
    }

    private int compareStrings(String name, String name2) {
        // Both names must be non-null, since compareToIgnoreCase is called on the first and given
        // the second.
        return name.compareToIgnoreCase(name2);
    }
}
