/*
 * Assigns each era a running count of change sets, measured from a fixed origin era, so that an
 * era's place in history can be given as a number. getIndexOf walks back from the requested era's
 * predecessor until it meets the origin, a cached era or the oldest era. It then counts change
 * sets forward again and caches each era it passes. getIndexOfFirstEra fills the cache for eras
 * older than the origin with negative counts and remembers the value that lies below the oldest
 * era. Both methods share knownIndices and run under getIndexOf's lock.
 */
package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class HistoryIndexer {
    private boolean initialized = false;
    
    /**
     * An era's value is the total number of change sets up to and including that era; the origin
     * holds 0 and eras before it hold negative values.
     */
    private HashMap<EraDescriptor, Integer> knownIndices = NewCollection.hashMap();
    private EraDescriptor origin;
    /**
     * Set together with indexOfFirstEra the first time the oldest era is reached, so that walk
     * back from the origin happens only once.
     */
    private boolean indexOfFirstEraKnown = false;
    private int indexOfFirstEra;

    /**
     * The result is the index of descriptor's predecessor plus descriptor's own change-set count;
     * descriptor itself is never stored in the cache.
     */
    public synchronized int getIndexOf(EraDescriptor descriptor, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor localMonitor = SubMonitor.convert(monitor, 100);
        
        EraDescriptor era = descriptor.getPreviousEra(localMonitor.newChild(1));
        // The first call fixes origin as the predecessor of the first descriptor seen, and every
        // later index is relative to it.
        if (!initialized) {
            initialized = true;
            if (era != null) {
                knownIndices.put(era, 0);
            }
            origin = era;
        }

        // walk backward to find the first entry in the tree that we know about, and that has a known index.
        int base = 0;
        LinkedList<EraDescriptor> eras = NewCollection.linkedList();
        EraDescriptor path = era;
        
        // The walk stops at the origin, at the oldest era, or at a cached index; eras passed on
        // the way are queued for the forward count.
        while (!NullUtil.equals(path, origin)) {
            if (path == null) {
                // reached the oldest era without meeting the origin, so count from the first era
                localMonitor.setWorkRemaining(10);
                base = getIndexOfFirstEra(localMonitor.newChild(1));
                break;
            }
            Integer cached = knownIndices.get(era);
            if (cached != null) {
                base = cached.intValue();
                break;
            }
            // addFirst keeps the queue ordered oldest first, so the loop below adds counts in
            // history order.
            eras.addFirst(path);
            localMonitor.setWorkRemaining(10);
            path = path.getPreviousEra(localMonitor.newChild(1));
        }
        
        int index = base;
        Iterator<EraDescriptor> iter = eras.iterator();
        while (iter.hasNext()) {
            EraDescriptor node = iter.next();
            localMonitor.setWorkRemaining(10);
            List<ItemId<IChangeSet>> changeSets = node.getChangeSets(localMonitor.newChild(1));
            // Example: with base 0 and queued eras holding 2 and then 3 change sets, the cache
            // stores 2 and 5; a descriptor with 4 change sets then gets 9.
            index += changeSets.size();
            knownIndices.put(node, index);
        }
        
        List<ItemId<IChangeSet>> changeSets = descriptor.getChangeSets(localMonitor.newChild(1));
        index += changeSets.size();
        return index;
        
    }
    /**
     * @return the index of the oldest era, relative to the origin
     * @throws TeamRepositoryException 
     */
    private int getIndexOfFirstEra(IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor localMonitor = SubMonitor.convert(monitor, 100);

        if (indexOfFirstEraKnown) {
            return indexOfFirstEra;
        }
        int base = 0;
        // walk back to find the index of the oldest era so we can count forward
        EraDescriptor era = origin;
        
        // Example: the origin has 3 change sets and the oldest era before it has 2. The oldest era
        // is stored as -3, and -5 becomes indexOfFirstEra, so counting forward from -5 and adding
        // 2 gives -3 again.
        while (true) {
            localMonitor.setWorkRemaining(20);
            List<ItemId<IChangeSet>> changeSets = era.getChangeSets(localMonitor.newChild(1));
            base -= changeSets.size();
            era = era.getPreviousEra(localMonitor.newChild(1));
            if (era == null) {
                // found the end
                indexOfFirstEraKnown = true;
                indexOfFirstEra = base;
                break;
            }
            knownIndices.put(era, base);
        }
        return base;
    }

}
