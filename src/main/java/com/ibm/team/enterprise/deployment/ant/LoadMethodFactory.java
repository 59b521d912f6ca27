package com.ibm.team.enterprise.deployment.ant;

import java.util.Hashtable;

public class LoadMethodFactory {

	/**
	 * Lazily created. Each type maps to one shared object, so settings from an earlier use persist
	 * until overwritten.
	 */
	private static LoadMethodFactory instance;
	private Hashtable<String, ILoadMethod> loadMethodHash;
	
	private LoadMethodFactory() {
		loadMethodHash = new Hashtable<String, ILoadMethod>();
		ILoadMethod copyLoadMethod = new CopyLoadMethod();
		loadMethodHash.put(copyLoadMethod.getType(), copyLoadMethod);
	}
	
	/**
	 * Gets load method for the given unique Load Method Type.
	 * 
	 * @param loadMethodType
	 * @return Implementation of ILoadMethod for the specific type, or null if there isn't one registered for the specified type
	 */
	public ILoadMethod getLoadMethod(String loadMethodType) {
		// A null type throws NullPointerException, since Hashtable rejects null keys.
		return loadMethodHash.get(loadMethodType);
	}
	
	public static LoadMethodFactory getInstance() {
		if(null == instance)
			instance = new LoadMethodFactory();
		
		return instance;
	}
}
