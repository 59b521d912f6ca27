/*
 * Base class holding the three collaborators a functor needs: a URI descriptor plus input and
 * output exchange objects, set through constructors or setters. Subclasses supply serve and use
 * the getters to read the request and stage the reply. cleanup resets both exchange objects so the
 * functor can take another request.
 */
package com.ibm.team.repository.service.rdf.api.services.impl;

import com.ibm.team.repository.service.rdf.api.services.IRestFunctor;
import com.ibm.team.repository.service.rdf.api.services.IRestFunctorDescriptor;

/**
 * Fill out the extension point were specific responses are needed.
 */
public abstract class AbstractRestFunctor implements IRestFunctor {

	/**
	 * Leaves the descriptor and both exchange objects null. cleanup dereferences both exchange
	 * objects, so they must be set before it runs.
	 */
	public AbstractRestFunctor() {

	}

	/**
	 * @param restFunctorDescriptor
	 */
	public AbstractRestFunctor(IRestFunctorDescriptor restFunctorDescriptor) {
		this.restFunctorDescriptor = restFunctorDescriptor;
	}

	/**
	 * @param Uri
	 */
	public AbstractRestFunctor(String Uri) {
		// The string becomes a RestFunctorDescriptor, which compiles it as a regular expression,
		// so a malformed pattern throws PatternSyntaxException here.
		this.restFunctorDescriptor = new RestFunctorDescriptor(Uri);
	}

	/**
	 * @param restFunctorDescriptor
	 * @param inputExchnageProcessor
	 * @param outputExchnageProcessor
	 */
	public AbstractRestFunctor(IRestFunctorDescriptor restFunctorDescriptor, InputExchangeProtocol inputExchnageProcessor, OutputExchangeProtocol outputExchnageProcessor) {
		super();
		this.restFunctorDescriptor = restFunctorDescriptor;
		this.inputExchnageProcessor = inputExchnageProcessor;
		this.outputExchnageProcessor = outputExchnageProcessor;
	}

	/**
	 * @param Uri
	 * @param inputExchnageProcessor
	 * @param outputExchnageProcessor
	 */
	public AbstractRestFunctor(String Uri, InputExchangeProtocol inputExchnageProcessor, OutputExchangeProtocol outputExchnageProcessor) {
		super();
		this.restFunctorDescriptor = new RestFunctorDescriptor(Uri);
		this.inputExchnageProcessor = inputExchnageProcessor;
		this.outputExchnageProcessor = outputExchnageProcessor;
	}

	private IRestFunctorDescriptor restFunctorDescriptor;
	

	/**
	 * @return the restFunctorDescriptor
	 */
	public IRestFunctorDescriptor getRestFunctorDescriptor() {
		return restFunctorDescriptor;
	}

	/**
	 * @param restFunctorDescriptor the restFunctorDescriptor to set
	 */
	public void setRestFunctorDescriptor(IRestFunctorDescriptor restFunctorDescriptor) {
		this.restFunctorDescriptor = restFunctorDescriptor;
	}

	/**
	 * These are held per functor instance, so concurrent serve calls on one functor share the same
	 * exchange objects.
	 */
	private InputExchangeProtocol inputExchnageProcessor;
	private OutputExchangeProtocol outputExchnageProcessor;

	/**
	 * @return the inputExchnageProcessor
	 */
	public InputExchangeProtocol getInputExchnageProcessor() {
		return inputExchnageProcessor;
	}

	/**
	 * @param inputExchnageProcessor
	 *            the inputExchnageProcessor to set
	 */
	public void setInputExchnageProcessor(InputExchangeProtocol inputExchnageProcessor) {
		this.inputExchnageProcessor = inputExchnageProcessor;
	}

	/**
	 * @return the outputExchnageProcessor
	 */
	public OutputExchangeProtocol getOutputExchnageProcessor() {
		return outputExchnageProcessor;
	}

	/**
	 * @param outputExchnageProcessor
	 *            the outputExchnageProcessor to set
	 */
	public void setOutputExchnageProcessor(OutputExchangeProtocol outputExchnageProcessor) {
		this.outputExchnageProcessor = outputExchnageProcessor;
	}

	
	/**
	 * Output is reset before input, and neither may be null. An exception from the output side
	 * stops the input cleanup.
	 */
	public void cleanup()
	{
		outputExchnageProcessor.cleanup();
		inputExchnageProcessor.cleanup();
	}

}
