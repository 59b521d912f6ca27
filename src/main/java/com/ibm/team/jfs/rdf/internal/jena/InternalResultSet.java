/*
 * Wraps a Jena result set and drains it into memory, either completely or one first page at a
 * time, checking the query operation for cancellation before each row. Every binding read also
 * goes into allResults, so a later full retrieval returns the first page's rows followed by the
 * rest.
 */
package com.ibm.team.jfs.rdf.internal.jena;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.resultset.ResultSetMem;
import com.ibm.team.jfs.rdf.internal.jena.provider.IQueryOperation;

import java.util.ArrayList;
import java.util.List;

public class InternalResultSet {

	public final ResultSet originalResults;

	private final List<Binding> allResults;

	private boolean hasNext;

	private IQueryOperation qo;

	public InternalResultSet(ResultSet rs, IQueryOperation qo) {
		this.originalResults = rs;
		// hasNext is cached and refreshed after each read, since rows are only pulled through the
		// methods below.
		this.hasNext = rs.hasNext();
		this.allResults = new ArrayList<Binding>(100);
		this.qo = qo;
	}

	/**
	 * Empty set: hasNext is false, so both retrievals return empty lists without ever reading qo,
	 * which stays null.
	 */
	public InternalResultSet() {
		originalResults = new ResultSetMem();
		this.hasNext = false;
		allResults = new ArrayList<Binding>(0);
	}

	public boolean hasNext() {
		return hasNext;
	}

	public List<Binding> retrieveAllBindings() throws QueryCancelledException {
		while (hasNext) {
			if (qo.isCancelled())
				throw new QueryCancelledException(0);
			allResults.add(originalResults.nextBinding());
			hasNext = originalResults.hasNext();
		}
		return allResults;
	}

	public List<Binding> retrieveFirstPage(int size) throws QueryCancelledException {
		// -1 means no limit, so every remaining binding is drained.
		if (size == -1) {
			return retrieveAllBindings();
		}
		ArrayList<Binding> ret = new ArrayList<Binding>(size);
		for (int i = 0; i < size && hasNext; i++) {
			if (qo.isCancelled())
				throw new QueryCancelledException(0);
			Binding b = originalResults.nextBinding();
			ret.add(b);
			allResults.add(b);
			hasNext = originalResults.hasNext();
		}
		return ret;
	}

}
