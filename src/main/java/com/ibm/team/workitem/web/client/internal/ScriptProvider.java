/*
 * Creates instances of a script class looked up by its global dotted name, caching the class after
 * the first successful lookup so that later calls only construct a new object. The context and the
 * name are fixed at construction, and package-level accessors let other code read the cached class
 * or preset it.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.workitem.api.common.providers.IContext;

/**
 * Base class for Client Side Programmatic Values 
 *
 */
public class ScriptProvider<T> extends DojoObject {
 
	private Class<T> _ctor;
	private final IContext _configuration;
	private final String _scriptClass;
	
	public ScriptProvider(IContext configuration, String scriptClass) {
		_configuration= configuration;
		_scriptClass= scriptClass;
	}
	
	public T instantiate() throws Exception{
		// The lookup runs only while nothing is cached, so a class supplied through setConstructor
		// is used as is and the name is not consulted.
		if(_ctor == null && _scriptClass != null){
			Class<T> cls = (Class) dojo.getObject(_scriptClass);
	
			if (cls==null) {
				throw new JavaScriptException("Cannot load the script class - "+_scriptClass);
			}
			_ctor= cls;
		}
		return (T) Types.newInstance(_ctor, new Object[0]);
	}

	public IContext getContext() {
		return _configuration;
	}
	
	public String getScriptClass() {
		return _scriptClass;
	}

	// package-private access to the cached class object
	Class<?> getConstructor(){
		return _ctor;
	}
	
	// package-private access to the cached class object
	void setConstructor(Class<?> cls){
		_ctor = (Class<T>) cls;
	}
}
