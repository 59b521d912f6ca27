/*
 * Extends Map with resolve, resolveValue and substitute operations whose behaviour lives in
 * implementing classes.
 */
package com.ibm.team.enterprise.common.common;

import java.util.Map;

public interface ISymbolsMap<K, V> extends Map<K, V> {
	
	@Override
	public void putAll (Map<? extends K, ? extends V> t);
	
	public void resolve ();
	
	public String resolveValue (String key);
	
	public String substitute (String value);
	
}
