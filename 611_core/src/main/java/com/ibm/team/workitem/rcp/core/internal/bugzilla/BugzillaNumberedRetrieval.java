/*
 * Produces the consecutive bug ids from fFrom to fTo inclusive as strings, built once on the first
 * getIterator call and reused afterwards.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class to retrieve numbered bugs from a Bugzilla connector
 * 
 */
public class BugzillaNumberedRetrieval extends BugzillaRetrieval implements IBugRetrievalStrategy {
	
	private ArrayList<String> bugNumbers= null;
	int fFrom= -1;
	int fTo= -1;

	public BugzillaNumberedRetrieval(BugzillaConfiguration conf, int from, int to) {
		super(conf);
		this.fFrom= from;
		this.fTo= to;
	}
	
	public Iterator<String> getIterator() {
		if (bugNumbers == null) {
			bugNumbers= new ArrayList<>();
			for (int i= fFrom; i <= fTo; i++) {
				bugNumbers.add(String.valueOf(i));
			}
		}
		return bugNumbers.iterator();
	}

	public int getNumberOfBugs() {
		// The range is inclusive, so from 5 to 7 counts 7 - 5 + 1 = 3 bugs.
		return fTo - fFrom + 1;
	}

}
