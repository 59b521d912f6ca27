package com.ibm.team.lpa.configs.internal;

import com.hp.hpl.jena.rdf.model.RDFErrorHandler;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Usage: create a new RDFErrorHandler and set it as the ErrorHandler.  Read an RDF Model.   
 * If the model read has errors, it will be reflected in the ErrorHandler.
 *
 */
public class RDFReaderErrorHandler implements RDFErrorHandler {

	AtomicReference<Exception> error = new AtomicReference<Exception>();
	
	@Override
	public void error(Exception e) {
		// Only the first error or fatal error is kept, because compareAndSet ignores later ones
		// once a value is set.
		error.compareAndSet(null, e);
	}

	@Override
	public void fatalError(Exception e) {
		error.compareAndSet(null, e);
	}

	/**
	 * Warnings are dropped and never make handled() return true.
	 */
	@Override
	public void warning(Exception e) {
	}

	/**
	 * @return true if any errors have occurred.
	 */
	public boolean handled() {
		if (error.get() != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public Exception getError() {
		return error.get();
	}

}
