/*
 * Exposes a list of row maps as QResults, wrapping each row in a new SqlQueryResult on every get
 * or next rather than keeping wrappers.
 */
package com.ibm.team.vvc.server.core.rdb;

import com.ibm.team.vvc.server.common.services.query.QResult;
import com.ibm.team.vvc.server.common.services.query.QResults;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class SqlQueryResults implements QResults {

	private final List<Map<String, Object>> delegate;

	public SqlQueryResults(List<Map<String, Object>> res) {
		delegate = res;
	}

	@Override
	public QResult get(int i) {
		return new SqlQueryResult(delegate.get(i));
	}

	@Override
	public boolean isEmpty() {
		return delegate.isEmpty();
	}

	@Override
	public Iterator<QResult> iterator() {
		final Iterator<Map<String, Object>> it = delegate.iterator();
		return new Iterator<QResult>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public QResult next() {
				return new SqlQueryResult(it.next());
			}

			@Override
			public void remove() {
				it.remove();
			}
		};
	}

	@Override
	public int size() {
		return delegate.size();
	}

	@Override
	public String toString() {
		return delegate.toString();
	}

}
