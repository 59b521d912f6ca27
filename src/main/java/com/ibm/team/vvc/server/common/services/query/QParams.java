/*
 * Holds named substitutions for a query template, built from alternating key/value arguments and
 * applied by literal text replacement.
 */
package com.ibm.team.vvc.server.common.services.query;

import com.google.common.base.Objects;

import java.util.HashMap;
import java.util.Map;

public class QParams {
	private Map<String,Object> substitutions;

	private QParams(Map<String,Object> map) {
		this.substitutions = map;
	}
	
	public static QParams of(Object... params) {
		return new QParams(new HashMap<String,Object>()).add(params);
	}
	
	/**
	 * Even positions are keys cast to String and odd positions are their values: of($a, x, $b, 5)
	 * stores $a→x and $b→5, and a trailing key with no value is dropped.
	 */
	public QParams add(Object... params) {		
		String key = null;
		for(Object s : params) {
			if(key == null) {
				key = (String)s;
			} else {
				substitutions.put(key,s);
				key = null;
			}
		}
		return this;
	}
	
	/**
	 * Only String values are substituted, in HashMap iteration order; non-String values such as 5
	 * are skipped here but stay visible through asMap.
	 */
	public String apply(String template) {
		for(Map.Entry<String,Object> entry : substitutions.entrySet()) {
			if(entry.getValue() instanceof String) {
				template = template.replace(entry.getKey(), (String)entry.getValue());
			}
		}
		return template;
	}
	
	public Map<String,Object> asMap() {
		return substitutions;
	}
	
	@Override
	public String toString() {
		// No fields are added, so the output shows only the class name.
		return Objects.toStringHelper(this).toString();
	}
}
