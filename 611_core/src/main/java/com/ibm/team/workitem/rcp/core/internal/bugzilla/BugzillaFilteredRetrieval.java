/*
 * Lists the bug ids of one Bugzilla product. The first call to getIterator runs a buglist query
 * against the configured server, and later calls serve the cached ids. getNumberOfBugs is set from
 * the query result, so it stays 0 until getIterator has run.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla;

import com.ibm.team.workitem.common.model.ItemURI;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.QueryURL;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.NullProgressMonitor;

public class BugzillaFilteredRetrieval extends BugzillaRetrieval implements IBugRetrievalStrategy {

	private ArrayList<String> bugNumbers= null;

	private int fNrOfBugs= 0;

	String fProductName= null;

	public BugzillaFilteredRetrieval(BugzillaConfiguration conf, String productName) {
		super(conf);
		fProductName= productName;
	}

	public String getProductName() {
		return fProductName;
	}

	public int getNumberOfBugs() {
		return fNrOfBugs;
	}

	public void setNumberOfBugs(int amount) {
		this.fNrOfBugs= amount;
	}

	public Iterator<String> getIterator() throws BugzillaException {
		// Only the first call queries the server; a null list means the query has not run yet.
		if (bugNumbers == null) {
			bugNumbers= new ArrayList<String>();
			// The product name is encoded for the query string, and results come back ordered by
			// bug number.
			QueryURL url= new QueryURL("/buglist.cgi?product=" + ItemURI.encode(fProductName) + "&order=Bug+Number");
			ReportData[] importIds = fOperations.getQueryData(new NullProgressMonitor(), fConfiguration, url).getReportDatas();
			
			setNumberOfBugs(importIds.length);
			for(int i=0; i<importIds.length; i++) {
				bugNumbers.add(importIds[i].getString("bug_id")); //$NON-NLS-1$
			}
		}
		return bugNumbers.iterator();
	}
}
