/*
 * Orders derived change sets by earliest date, and on a tie by comparing revisions of files both
 * sets touch, each file keyed by its after path or, when that is null, its before path.
 */
package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.spi.DerivedImportChangeSet;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DerivedChangeSetComparator implements Comparator<IImportChangeSet> {

    public int compare(IImportChangeSet o1, IImportChangeSet o2) {
        return compareChangeSets((DerivedImportChangeSet)o1, (DerivedImportChangeSet)o2);
    }

    protected int compareChangeSets(DerivedImportChangeSet cs1, DerivedImportChangeSet cs2) {
        int cmp = cs1.getEarliestDate().compareTo(cs2.getEarliestDate());
        if (cmp != 0) {
            return cmp;
        }
        
        // Sums raw compareTo results, not their signs; for example, one shared file with revisions
        // "1.2" against "1.3" adds -1 so cs1 sorts first, and no shared files gives 0.
        int finalResult = 0;
        
        Map<String, String> changeMap = new HashMap<String, String>();
        Iterator<IImportChange> i = cs1.getChanges().iterator();
        while (i.hasNext()) {
            IImportChange change = i.next();
            // A path repeated in cs1 keeps only its last revision.
            changeMap.put(getPath(change), change.getRevision());
        }
        
        i = cs2.getChanges().iterator();
        while (i.hasNext()) {
            IImportChange change2 = i.next();
            String revision1 = changeMap.get(getPath(change2));
            // Files only in cs2 leave the result unchanged.
            if (revision1 == null)
                continue;
            String revision2 = change2.getRevision();
            int result = compareChangeRevisions(revision1, revision2);
            finalResult += result;
        }
        
        return finalResult;
    }
    
    protected String getPath(IImportChange change) {
        return change.getAfterPath() != null ? change.getAfterPath() : change.getBeforePath();
    }

    protected int compareChangeRevisions(String revision1, String revision2) {
        return revision1.compareTo(revision2);
    }
    
}
