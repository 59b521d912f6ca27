/*
 * Keeps all result bindings in one list in memory. fetchPage builds page views over that same list
 * on demand, so no rows are copied and each page sees the list's current contents.
 */
package com.ibm.team.jfs.rdf.internal.jena;

import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Iterator;
import java.util.List;

public class InMemoryQueryResults extends JenaQueryResults {

	public List<Binding> allBindings;

	public InMemoryQueryResults(List<Binding> allBindings, int pageSize,
			String queryStr) {
		super(pageSize, queryStr);
		this.allBindings = allBindings;
	}

	@Override
	public void close() {
		super.close();
		// Clearing the shared list also empties every page still holding this object.
		if (allBindings != null)
			allBindings.clear();
	}

	@Override
	public JenaQueryPage fetchPage(int page) throws TeamRepositoryException {
		int pageSize = getPageSize();
		return new InMemoryQueryPage(this, page * pageSize, pageSize);
	}

	public Iterator<?> iterator() {
		return allBindings.iterator();
	}

	@Override
	public int length() {
		return allBindings.size();
	}

}
