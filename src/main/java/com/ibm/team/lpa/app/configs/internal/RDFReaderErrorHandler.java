package com.ibm.team.lpa.app.configs.internal;

import com.hp.hpl.jena.rdf.model.RDFErrorHandler;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Only the first error or fatal error is kept; later ones and all warnings are dropped.
 * compareAndSet keeps this correct when reports arrive from several threads.
 */
public class RDFReaderErrorHandler implements RDFErrorHandler {
	
	AtomicReference<Exception> error = new AtomicReference<Exception>();

	@Override
	public void error(Exception e) {
        // Just set it to the first one.
        error.compareAndSet(null, e);
	}

	@Override
	public void fatalError(Exception e) {
        // Just set it to the first one.
        error.compareAndSet(null, e);
	}

	@Override
	public void warning(Exception e) {
		// Warnings are OK
	}
	
	/**
	 * True once any error or fatal error has been recorded.
	 */
	public boolean handled() {
		if (error.get() != null)
			return true;
		return false;
	}
	
	public Exception getError() {
		return error.get();
	}

}
