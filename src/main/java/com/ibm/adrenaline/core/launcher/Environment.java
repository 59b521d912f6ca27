/*
 * Keeps environment variables as a name-to-value map and renders them as NAME=value strings for
 * starting a process; constructors and getEnvironmentMap copy the map, so callers never share it.
 */
package com.ibm.adrenaline.core.launcher;

import java.util.HashMap;
import java.util.Map;

public class Environment implements IEnvironment {

	private Map<String, String> envMap;

	public Environment(){
		envMap = new HashMap<String, String>();
	}
	
	public Environment(Map<String, String> envMap){
		this.envMap = new HashMap<String, String>(envMap);
	}

	protected Environment(Environment environment){
		envMap = new HashMap<String, String>(environment.envMap);
	}

	public Map<String, String> getEnvironmentMap(){
		return new HashMap<String, String>(envMap);
	}

	public String getValue(String name){
		// A missing name is stored with an empty value, so after this call containsVariable
		// reports true for it.
		String value = envMap.get(name);
		if (value == null){
			value = "";
			envMap.put(name, value);
		}
		return value;
	}

	public void setValue(String name, String value){
		if (name == null) throw new NullPointerException();
		if (value == null) value = "";
		envMap.put(name, value);
	}

	public void removeVariable(String name){
		envMap.remove(name);
	}

	public boolean containsVariable(String name){
		return envMap.containsKey(name);
	}

	public String[] toStringArray(){
		int arraySize = envMap.size();
		String[] strings = new String[arraySize];

		// Keys are copied first because getValue may write to the map while looping; for example
		// {PATH=/bin} yields ["PATH=/bin"], in HashMap order.
		String[] keys = envMap.keySet().toArray(new String[0]);
		for (int i=0; i<arraySize; i++){
			strings[i] = keys[i] + "=" + getValue(keys[i]);
		}
		
		return strings;
	}

	public Environment clone(){
		return new Environment(this);
	}
}
