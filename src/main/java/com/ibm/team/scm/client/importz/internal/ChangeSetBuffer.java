/*
 * Holds change sets read lazily from an IChangeSetFileReader and merges nearby ones into a given
 * change set. fillBuffer reads ahead past the given set's latest date, and walkBuffer then scans
 * from offset, folding in each buffered set that sameAs matches and scanning again while merges
 * happen.
 */
package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.scm.client.importz.IChangeSetFileReader;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.spi.DerivedImportChangeSet;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChangeSetBuffer {
    
    /**
     * Index in changeSets where walkBuffer starts scanning; it moves past every entry kept in
     * place and only resetOffset sets it back to zero.
     */
    private int offset;
    private List<DerivedImportChangeSet> changeSets = new LinkedList<DerivedImportChangeSet>();
    private final IChangeSetFileReader reader;
    /**
     * Set once the reader returns null, so readNext never calls the reader again.
     */
    private boolean doneReading;
    
    public ChangeSetBuffer(IChangeSetFileReader reader) {
        this.reader = reader;
    }

    public void resetOffset() {
        offset = 0;
    }
    
    public DerivedImportChangeSet removeFirst() {
        return changeSets.remove(0);
    }
    
    public DerivedImportChangeSet getFirst() {
        return changeSets.get(0);
    }
    
    public void add(DerivedImportChangeSet changeSet){
        changeSets.add(changeSet);
    }
    
    public boolean isEmpty() {
        return changeSets.isEmpty();
    }

    /**
     * Reads a change set only when the buffer is empty, so getFirst has an entry unless the reader
     * is exhausted.
     */
    public void primeBuffer() throws IOException {
        if (changeSets.isEmpty()) {
            IImportChangeSet next = readNext();
            if (next != null) {
                changeSets.add((DerivedImportChangeSet) next);
            }
        }
    }
    
    private IImportChangeSet readNext() throws IOException {
        if (doneReading)
            return null;
        IImportChangeSet next = reader.next(null);
        doneReading = next == null;
        return next;
    }
    
    /**
     * Returns true if any buffered set was combined into changeSet. A merge may widen changeSet's
     * latest date, so the loop reads more and scans again from offset until a pass merges nothing.
     */
    public boolean walkBuffer(DerivedImportChangeSet changeSet) throws IOException {
        boolean globalModified = false;
        boolean modified;
        while (true) {
            modified = false;
            fillBuffer(changeSet);
            Iterator<DerivedImportChangeSet> i = changeSets.listIterator(offset);
            while (i.hasNext()) {
                DerivedImportChangeSet nextChangeSet = i.next();
                if (changeSet == nextChangeSet) {
                    offset++;
                    continue;
                }
                
                long timeDiff = nextChangeSet.getEarliestDate().getTime() - changeSet.getLatestDate().getTime();
                
                // Example: latest date 10:00:00 and next earliest 10:00:45 gives 45000, still a
                // candidate; 10:01:30 gives 90000 and ends the walk.
                if (timeDiff > 60000) {
                    return globalModified;
                }
                
                if (changeSet.sameAs(nextChangeSet)) {
                    
                    changeSet.combine(nextChangeSet);
                    // Removing through the iterator keeps the LinkedList consistent during the
                    // scan; offset stays put because the slot is gone.
                    i.remove();
                    modified = true;
                    globalModified = true;
                    continue;
                } else {
                    offset++;
                }
            }
            if (!modified)
                break;
        };
        return globalModified;
    }

    public void fillBuffer(DerivedImportChangeSet changeSet) throws IOException {
        IImportChangeSet next;
        // read until a change set starts at least a minute after the given one
        while ((next = readNext()) != null) {
            changeSets.add((DerivedImportChangeSet) next);
            if (((DerivedImportChangeSet)next).getEarliestDate().getTime() - changeSet.getLatestDate().getTime() >= 60000) {
                break;
            }
        }
    }
}
