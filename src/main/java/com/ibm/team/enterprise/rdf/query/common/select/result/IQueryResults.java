/*
 * Declares a sized, iterable list of SelectResult rows plus an optional link string used to fetch
 * the next page.
 */
package com.ibm.team.enterprise.rdf.query.common.select.result;

import java.util.Iterator;
import java.util.List;

public interface IQueryResults extends Iterable<SelectResult> {
	public List<SelectResult> getResults();

	public void setResults(List<SelectResult> results);

	public void setPagingLink(String nextLink);

	public boolean hasPaging();

	public String getPagingLink();

	public Iterator<SelectResult> iterator();

	public int size();
}
