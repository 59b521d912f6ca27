package com.ibm.team.workitem.rcp.core.internal.bugzilla.xml;

import com.ibm.team.workitem.rcp.core.internal.csv.URILink;
import com.ibm.team.workitem.rcp.core.internal.csv.UnresolvedLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of one bug as read from the source: its field values by source id, and the lists the
 * mappers fill while copying.
 */
public class ReportData {

	/**
	 * Work item links found while copying, resolved once all bugs are imported.
	 */
	public List<UnresolvedLink> links = new ArrayList<UnresolvedLink>();

	/**
	 * Links to URIs found while copying.
	 */
	public List<URILink> uriLinks = new ArrayList<URILink>();

	private Map<String, String> fValues = new HashMap<String, String>();

	/**
	 * A later value for the same id replaces the earlier one.
	 */
	public void set(String id, String value) {
		fValues.put(id, value);
	}

	/**
	 * @return the value of the field, or null when the bug has no such field
	 */
	public String getString(String id) {
		return fValues.get(id);
	}

}
