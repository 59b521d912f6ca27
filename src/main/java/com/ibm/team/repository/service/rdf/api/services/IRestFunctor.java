/*
 * Contract for a handler, bound to a URI descriptor, that serves one HTTP request. It reads the
 * request through an input exchange object and writes the reply through an output exchange object.
 */
package com.ibm.team.repository.service.rdf.api.services;

import com.ibm.team.repository.service.rdf.api.services.impl.InputExchangeProtocol;
import com.ibm.team.repository.service.rdf.api.services.impl.OutputExchangeProtocol;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IRestFunctor {

	/**
	 * Every failure reaches the caller as the checked RestFunctorException.
	 */
	void serve(String url, HttpServletRequest request, HttpServletResponse response) throws RestFunctorException;

	IRestFunctorDescriptor getRestFunctorDescriptor();

	void setRestFunctorDescriptor(IRestFunctorDescriptor restFunctorDescriptor);

	/**
	 * @param outputExchnageProcessor
	 *            the outputExchnageProcessor to set
	 */
	void setOutputExchnageProcessor(OutputExchangeProtocol outputExchnageProcessor);

	/**
	 * @param inputExchnageProcessor
	 *            the inputExchnageProcessor to set
	 */
	void setInputExchnageProcessor(InputExchangeProtocol inputExchnageProcessor);

	/**
	 * @return the outputExchnageProcessor
	 */
	OutputExchangeProtocol getOutputExchnageProcessor();

	/**
	 * @return the inputExchnageProcessor
	 */
	InputExchangeProtocol getInputExchnageProcessor();

	/**
	 * In AbstractRestFunctor this calls cleanup on both exchange objects, output first.
	 */
	void cleanup();
}
