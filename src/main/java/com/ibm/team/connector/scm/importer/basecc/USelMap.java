/*
 * Maps uSel strings to values through two hash levels, first by the vobuuid part and then by the
 * oid part, both taken from the uSel by USelSet. get and containsKey accept any object and use its
 * toString form as the uSel.
 */
package com.ibm.team.connector.scm.importer.basecc;

import java.util.HashMap;
import java.util.Map;

public class USelMap<T> {
	//Map -- KEY:VOBUUID  VALUE:OID MAP
	Map<String, Map<String,T>> uselMap = new HashMap<String, Map<String,T>>();
	
	public T put(String uSel, T value){
		String vobuuid = USelSet.getVobuuid(uSel);
		String oid = USelSet.getOid(uSel);
		
		Map<String, T> oidMap = uselMap.get(vobuuid);
		if(oidMap == null){
			oidMap = new HashMap<String, T>();
			
			// Stores a new String built from the characters rather than the string USelSet
			// returned.
			uselMap.put(new String(vobuuid.toCharArray()), oidMap);
		}
		
		// Returns the value previously stored under this uSel, or null.
		return oidMap.put(new String(oid.toCharArray()), value);
	}
	public T get(Object object){
		String uSel = object.toString();
		
		String vobuuid = USelSet.getVobuuid(uSel);
		String oid = USelSet.getOid(uSel);
		
		Map<String, T> oidMap = uselMap.get(vobuuid);
		
		return (oidMap != null)?oidMap.get(oid):null;
	}
	
	public boolean containsKey(Object object){
		String uSel = object.toString();
		
		String vobuuid = USelSet.getVobuuid(uSel);
		String oid = USelSet.getOid(uSel);
		
		Map<String, T> oidMap = uselMap.get(vobuuid);
		if(oidMap !=null && oidMap.containsKey(oid)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Empties each inner map before dropping them, so any other reference to an inner map also
	 * sees it empty.
	 */
	public void clear(){
		for(String key : uselMap.keySet()){
			uselMap.get(key).clear();
		}
		uselMap.clear();
	}
}
