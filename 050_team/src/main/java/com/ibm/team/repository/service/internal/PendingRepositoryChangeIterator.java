/*
 * Flattens the nested pending changes into one sequence. The outer iterator walks the
 * per-configuration groups in pendingChanges.changes, and an inner iterator walks the changes of
 * the current group. Both hasNext and next first skip past empty groups, so a null inner iterator
 * is the only end marker.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator.PendingRepositoryChange;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator.PendingRepositoryChanges;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator.PendingRepositoryChanges.PendingRepositoryChangeForConfiguration;

import java.util.Iterator;
import java.util.NoSuchElementException;

class PendingRepositoryChangeIterator implements Iterator<PendingRepositoryChange> {

    /**
     * Walks the per-configuration groups. It only moves forward, and only when the current group
     * runs dry.
     */
    private final Iterator<PendingRepositoryChangeForConfiguration> perConfigIterator;
    private Iterator<PendingRepositoryChange> innerIterator;
    final PendingRepositoryChanges pendingChanges;

    PendingRepositoryChangeIterator(final PendingRepositoryChanges pendingChanges) {
        this.pendingChanges = pendingChanges;
        perConfigIterator = pendingChanges.changes.values().iterator();
        // With no groups at all, start at null so hasNext is false at once.
        if (perConfigIterator.hasNext()) {
            innerIterator = perConfigIterator.next().values().iterator();
        } else {
            innerIterator = null;
        }
    }

    @Override
    public boolean hasNext() {
        updateInnerIterator();
        if (innerIterator != null) {
            return true;
        }
        return false;
    }

    @Override
    public PendingRepositoryChange next() {
        updateInnerIterator();
        if (innerIterator == null) {
            // Reached only after every group has been used up.
            throw new NoSuchElementException();
        }
        return innerIterator.next();

    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Skips empty groups. For example, with groups of sizes 0, 0 and 2, it moves twice and stops
     * on the third group. Once the outer iterator is exhausted, the inner one becomes null and
     * stays null, because the null check then skips the loop.
     */
    private void updateInnerIterator() {
        if (innerIterator != null) {
            while (!innerIterator.hasNext()) {
                if (perConfigIterator.hasNext()) {
                    innerIterator = perConfigIterator.next().values().iterator();
                } else {
                    innerIterator = null;
                    break;
                }
            }
        }
    }

}
