package com.ibm.rational.test.lm.logging;

import com.ibm.rational.test.lm.logging.impl.LoggerAdapter;
import com.ibm.rational.test.lm.logging.impl.TracerAdapter;

public class RlmTracer extends RlmLogger {
	// The purpose of the class is to provide a clear interface
	// to the user for tracing those messages that are meant for tracing the flow of the application, 
	// and not meant for end-user consumption. 
	 
	
	/**
	 * The protected constructor allows subclasses to be construted 
	 */
	protected RlmTracer() {
		super();
	}
	
	static {
		// This assigns RlmTracer's own _instance, which hides RlmLogger's. The two classes
		// therefore keep separate registries, and one bundle name can map to a LoggerAdapter in
		// one and a TracerAdapter in the other.
		_instance = new RlmTracer();
	}
	
	
	/**
	 * <p>Returns a tracer, ILogger instance which is used for tracing messages.
	 * @param bundle the name of the bundle that owns the logger/tracer
	 * @return ILogger the logger used, regardless, of the object type it is underneath, as the method
	 * is declared as a type of ILogger.
	 */
	
	public static ILogger getLogger(String bundle) {
		
		ILogger logger = null;
		
		// Static methods are hidden, not overridden, so this body runs only when called through
		// RlmTracer.
		synchronized (_instance) {
			if (_instance.hasBundleLogger(bundle)) {
				logger = _instance.getBundleLogger(bundle);
			} else {
				logger = _instance.createLogger(bundle);
			}
		}
		
		return logger;
	}
	
	/**
	 * Returns the tracer for the given bundle; Easily cast the ILogger version to a ITracer.
	 * @param bundle the name of the bundle that owns the tracer
	 * @return the tracer for the bundle
	 */
	public static ITracer getTracer (String bundle) {
		// The cast holds only while createAdapter returns a TracerAdapter and nothing but an
		// ITracer was stored with putBundleLogger. Otherwise it throws ClassCastException.
		return (ITracer) getLogger( bundle );
	}
	
	
	
	@Override
	protected LoggerAdapter createAdapter(String bundleName) {
		
		TracerAdapter ta = new TracerAdapter(bundleName, getDefaultHandlers() );
		return ta;
	}

	/*
	 * ----------------------------------------------
	 * | data members                               |
	 * ----------------------------------------------
	 */
	
	protected static RlmLogger _instance;

}
