/*
 * Serves a request by reflection. The descriptor names a class, a method and parameter types.
 * serve creates an instance of that class with its no-argument constructor, finds the method,
 * invokes it, and passes the converted result to the output exchange object for writing. The
 * descriptor must be an IReflectiveRestFunctorDescriptor, and serve wraps each checked reflective
 * or I/O failure in RestFunctorException.
 */
package com.ibm.team.repository.service.rdf.api.services.impl;

import com.ibm.team.repository.service.rdf.api.services.IReflectiveRestFunctorDescriptor;
import com.ibm.team.repository.service.rdf.api.services.IRestFunctor;
import com.ibm.team.repository.service.rdf.api.services.IRestFunctorDescriptor;
import com.ibm.team.repository.service.rdf.api.services.RestFunctorException;
import com.ibm.team.repository.service.rdf.utils.ReflectionUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReflectiveGenericRestFunctor extends AbstractRestFunctor implements IRestFunctor {
	

	public ReflectiveGenericRestFunctor(IRestFunctorDescriptor restFunctorDescriptor, InputExchangeProtocol inputExchnageProcessor,
			OutputExchangeProtocol outputExchnageProcessor) {
		super(restFunctorDescriptor, inputExchnageProcessor, outputExchnageProcessor);
	}
	
	public ReflectiveGenericRestFunctor(String URI, InputExchangeProtocol inputExchnageProcessor,
			OutputExchangeProtocol outputExchnageProcessor) {
		super(URI, inputExchnageProcessor, outputExchnageProcessor);
	}
	
	public ReflectiveGenericRestFunctor(String URI) {
		super(URI);
	}
	
	public ReflectiveGenericRestFunctor(IRestFunctorDescriptor restFunctorDescriptor) {
		super(restFunctorDescriptor);
	}
	public ReflectiveGenericRestFunctor() {
	}
	


	public void serve(String url, HttpServletRequest request, HttpServletResponse response) throws RestFunctorException {
		Class<?> realRestFunctorClass=null;
		// The cast throws an unwrapped ClassCastException if the descriptor is a plain
		// RestFunctorDescriptor.
		IReflectiveRestFunctorDescriptor realReflectiveRestFunctorDescriptor =(IReflectiveRestFunctorDescriptor) getRestFunctorDescriptor();
		Object realRestFunctor=null;
		try {
			realRestFunctorClass = Class.forName(realReflectiveRestFunctorDescriptor.getRestFunctorClass());
			// A new target object is created per request, so no state carries between calls on the
			// target.
			realRestFunctor = realRestFunctorClass.newInstance();
		} catch (ClassNotFoundException e) {
			throw new RestFunctorException(e);
		} catch (IllegalAccessException e) {
			throw new RestFunctorException(e);
		} catch (InstantiationException e) {
			throw new RestFunctorException(e);
		}
		try {
			// The one-argument processInput reads the whole body into memory before copying the
			// request parameters.
			getInputExchnageProcessor().processInput(request);
			Map<String, String[]> params = getInputExchnageProcessor().getParamters();
			Method method = ReflectionUtils.findMethod( realRestFunctor.getClass(),realReflectiveRestFunctorDescriptor.getMethodName(),realReflectiveRestFunctorDescriptor.getParameterTypeAsArray(), null);
			Object[] artifacts = getPassedParamters(params);
			// InvocationTargetException wraps anything the target method throws. It is rethrown
			// inside RestFunctorException, so the original cause sits two levels deep.
			Object res = method.invoke(realRestFunctor, artifacts);
			params = passParamtersBack(res);
			getOutputExchnageProcessor().setParamters(params);
			getOutputExchnageProcessor().processOutput(response);
		} catch (IllegalArgumentException e) {
			throw new RestFunctorException(e);
		} catch (IllegalAccessException e) {
			throw new RestFunctorException(e);
		} catch (InvocationTargetException e) {
			throw new RestFunctorException(e);
		}
		catch (IOException e) {
			throw new RestFunctorException(e);
		}
	
	}
	private Object[] getPassedParamters(Map<String, String[]> params) {
		return null;
	}
	private Map<String, String[]> passParamtersBack(Object res) {
		return null;
	}

}
