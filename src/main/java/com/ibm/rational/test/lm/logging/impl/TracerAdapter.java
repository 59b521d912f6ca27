/*
 * Implements the trace calls on top of LoggerAdapter by sending each one, at trace level, to the
 * same commons-logging Log that the localized logging methods use. Each call first builds its text
 * from the class's simple name and the method name, then hands that string to the Log.
 */
package com.ibm.rational.test.lm.logging.impl;

import com.ibm.rational.test.lm.logging.ITracer;

import java.util.logging.Handler;

import org.apache.commons.logging.Log;

public class TracerAdapter extends LoggerAdapter implements ITracer {

	/**
	 * Through the implicit super() call, this gets its Log from the default bundle name.
	 */
	public TracerAdapter(){
		
	}
	
	public TracerAdapter(String bundleName) {
		super(bundleName);
	}
	
	public TracerAdapter(String bundleName, Handler handler) {
		super(bundleName, handler);
	}
	
	public TracerAdapter(String bundleName, Handler[] handlers) {
		super(bundleName, handlers);
	}
	
	
	
	public Log getTracer() {
		return getLogger();
	}
	
	
	public boolean isTraceEnabled() {
		return getTracer().isTraceEnabled();
	}
	
	
	public void trace(Class<?> clzz, String method, String message) {
		getTracer().trace(simpleFormat(clzz,method, message));
	}
	
	public void traceEntry(Class<?> clzz, String method) {
		getTracer().trace(simpleFormatEnter(clzz,method));
	}
	
	public void traceExit(Class<?> clzz, String method) {
		getTracer().trace(simpleFormatExit(clzz,method));
	}
	
	public void trace(Class<?> clzz, String method, String message, Throwable t) {
		getTracer().trace(simpleFormat(clzz,method, message, t));
	}
	
	private String simpleFormat (Class<?> clzz, String method, String message) {
		return clzz.getSimpleName() + " method: " + method + " " + message;
	}
	
	private String simpleFormatEnter (Class<?> clzz, String method) {
		return clzz.getSimpleName() + " ENTERING method: " + method;
	}
	private String simpleFormatExit (Class<?> clzz, String method) {
		return clzz.getSimpleName() + " EXITING method: " + method;
	}
	
	/**
	 * The throwable appears only through toString in the text, as in "Foo method: run failed
	 * Exception: java.io.IOException: x". It is not passed to the Log separately.
	 */
	private String simpleFormat (Class<?> clzz, String method, String message, Throwable t) {
		return clzz.getSimpleName() + " method: " + method + " " + message + " Exception: " + t.toString();
	}
	

}
