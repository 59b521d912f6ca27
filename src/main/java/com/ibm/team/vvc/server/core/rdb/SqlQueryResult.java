/*
 * Wraps one row map as a QResult whose lookups try the upper-cased key before the key as given,
 * and whose getBoolean reads numeric or Boolean column values.
 */
package com.ibm.team.vvc.server.core.rdb;

import com.ibm.team.vvc.server.common.services.query.QResult;
import com.ibm.team.vvc.server.core.util.Util;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

class SqlQueryResult extends QResult {

	private final Map<String, Object> delegate;

	public SqlQueryResult(Map<String, Object> delegate) {
		this.delegate = delegate;
	}

	@Override
	public String get(String key) {
		Object res = getObject(key);
		return res == null ? null : res.toString();
	}

	/**
	 * Upper case comes first, so for "name" the entry "NAME" wins over "name"; a null stored under
	 * the upper-case key counts as absent.
	 */
	public Object getObject(String key) {
		Object res = delegate.get(key.toUpperCase());
		if (res == null) {
			res = delegate.get(key);
		}
		return res;
	}

	public Set<String> keySet() {
		return delegate.keySet();
	}

	/**
	 * The key is stored as given, not upper-cased, so an existing upper-case entry still shadows
	 * it in getObject.
	 */
	public void put(String key, String value) {
		delegate.put(key, value);
	}

	@Override
	public String toString() {
		return delegate.toString();
	}

	@Override
	public boolean getBoolean(String key, boolean deflt) {
		Object value = getObject(key);
		if (value == null)
			return deflt;
		else if (value instanceof Integer) {
			return ((Integer) value) != 0;
		} else if (value instanceof Short) {
			return ((Short) value) != 0;
		} else if (value instanceof Boolean) {
			return (Boolean) value;
		} else if (value instanceof BigDecimal) {
			return ((BigDecimal) value).intValue() != 0;
		} else {
			Util._assert(false, "Unknown boolean format");
			return deflt;
		}
	}

}
