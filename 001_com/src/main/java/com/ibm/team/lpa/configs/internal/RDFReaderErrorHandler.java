/*
 * Keeps the latest exception passed to any of the error callbacks, so that after reading the
 * caller can check for one and fetch it.
 */
package com.ibm.team.lpa.configs.internal;

import java.util.concurrent.atomic.AtomicReference;

import unnamed.RDFErrorHandler;

public class RDFReaderErrorHandler implements RDFErrorHandler {
	AtomicReference<Exception> error;
	
	public RDFReaderErrorHandler() {
	    error = new AtomicReference<Exception>();
	}
	
	public void error(Exception e) {
	    error.set(e);
	}
	
	public void fatalError(Exception e) {
	    error.set(e);
	}
	
	public void warning(Exception e) {
	    // Warnings are stored too, so handled() also returns true after one.
	    error.set(e);
	}
	
	public boolean handled() {
	    return error.get() != null;
	}
	
	public Exception getError() {
	    return error.get();
	}
}
