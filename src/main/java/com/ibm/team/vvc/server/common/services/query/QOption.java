/*
 * Query options whose string values are stored per thread: each constant owns a ThreadLocal, and
 * set returns the constant so calls can be chained.
 */
package com.ibm.team.vvc.server.common.services.query;

public enum QOption {
	SECURITY_CONTEXT,
	SYNC_INDEX,
	IF_MODIFIED_SINCE;

	private ThreadLocal<String> value = new ThreadLocal<String>();
	
	public QOption set(String value) {
		this.value.set(value);
		return this;
	}
	
	public String getValue() {
		return value.get();
	}
}
