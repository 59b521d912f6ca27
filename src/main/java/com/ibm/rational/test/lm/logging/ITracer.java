/*
 * Adds plain, unlocalized trace calls to the logger contract: messages, optional throwables, and
 * method entry and exit markers.
 */
package com.ibm.rational.test.lm.logging;

public interface ITracer extends ILogger{
	
	boolean isTraceEnabled();
	
	void trace(Class<?> cls, String methodName, String message);
	
	void trace(Class<?> cls, String methodName, String message, Throwable t);
	
	void traceEntry(Class<?> cls, String methodName);
	
	void traceExit(Class<?> cls, String methodName);

}
