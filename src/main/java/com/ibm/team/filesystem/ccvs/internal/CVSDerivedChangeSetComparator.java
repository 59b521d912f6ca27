/*
 * Orders CVS revision strings by ancestry for the derived change-set comparator, so a revision
 * ranks after any revision that CVSUtil reports as its predecessor.
 */
package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.filesystem.ccvs.internal.util.CVSUtil;
import com.ibm.team.scm.client.importz.internal.DerivedChangeSetComparator;

import org.eclipse.team.internal.ccvs.core.util.Util;

public class CVSDerivedChangeSetComparator extends DerivedChangeSetComparator {

    protected int compareChangeRevisions(String revision1, String revision2) {
       return compareCVSChangeRevisions(revision1, revision2);
    }

    private int compareCVSChangeRevisions(String revision1, String revision2) {
		int[] rev1 = Util.convertToDigits(revision1);
		int[] rev2 = Util.convertToDigits(revision2);
		// Checked with rev2 first, so 1 means revision2 precedes revision1, and revisions
		// unrelated in either direction tie at 0.
		if(CVSUtil.isPredecessorRevision(rev2, rev1)) {
			return 1;
		} else if(CVSUtil.isPredecessorRevision(rev1, rev2)) {
			return -1;
		} else {
			// not ancestor of the other
			return 0; 
		}
	}
}
