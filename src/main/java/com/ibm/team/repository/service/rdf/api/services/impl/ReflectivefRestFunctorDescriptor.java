/*
 * Descriptor for reflective dispatch. Besides the URI pattern inherited from
 * RestFunctorDescriptor, it records a class name, a method name and an ordered list of parameter
 * types, which ReflectiveGenericRestFunctor uses to locate and call a method.
 */
package com.ibm.team.repository.service.rdf.api.services.impl;

import com.ibm.team.repository.service.rdf.api.services.IReflectiveRestFunctorDescriptor;

import java.util.ArrayList;
import java.util.List;

public class ReflectivefRestFunctorDescriptor extends RestFunctorDescriptor implements IReflectiveRestFunctorDescriptor {

	/**
	 * Keeps the inherited ".*" pattern and leaves the method and class names null until they are
	 * set.
	 */
	public ReflectivefRestFunctorDescriptor() {
	}

	/**
	 * @param restFunctorUri
	 * @param restFunctorClass
	 * @param methodName
	 * @param types
	 */
	public ReflectivefRestFunctorDescriptor(String restFunctorUri, String restFunctorClass, String methodName, Class<?>[] types) {
		super(restFunctorUri);
		this.methodName = methodName;
		this.restFunctorClass = restFunctorClass;
		// Types are added in array order, which must match the method's parameter order. A null
		// array throws NullPointerException here.
		for (int i = 0; i < types.length; i++) {
			addParameterType(types[i]);
		}
		
	}

	private List<Class<?>> parameterTypes =  new ArrayList<Class<?>>(1);
	private String methodName;
	private String restFunctorClass;

	/**
	 * @return the methodName
	 */
	public String getMethodName() {
		return methodName;
	}
	
	public int getParameterCount()
	{
		return parameterTypes.size();
	}
	
	public Class<?> getParameterType(int i)
	{
		return parameterTypes.get(i);
	}
	
	public void addParameterType(Class<?> clazz)
	{
		parameterTypes.add(clazz);
	}
	
	/**
	 * Each call returns a new array, so callers may change it without touching the list. An empty
	 * list gives a zero-length array.
	 */
	public Class<?>[] getParameterTypeAsArray() {
		return parameterTypes.toArray(new Class<?>[]{});
	}

	
	/**
	 * @param methodName the methodName to set
	 */
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * @return the restFunctorClass
	 */
	public String getRestFunctorClass() {
		return restFunctorClass;
	}

	/**
	 * @param restFunctorClass the restFunctorClass to set
	 */
	public void setRestFunctorClass(String restFunctorClass) {
		this.restFunctorClass = restFunctorClass;
	}


}
