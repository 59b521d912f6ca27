/*
 * Adds to the URI descriptor what reflective dispatch needs: a class name, a method name and
 * ordered parameter types.
 */
package com.ibm.team.repository.service.rdf.api.services;

public interface IReflectiveRestFunctorDescriptor extends IRestFunctorDescriptor{
	
	String getMethodName();
	
	Class<?>[] getParameterTypeAsArray();
	
	Class<?> getParameterType(int i);
	

	void addParameterType(Class<?> clazz);
	
	int getParameterCount();
	
	String getRestFunctorClass();


}
