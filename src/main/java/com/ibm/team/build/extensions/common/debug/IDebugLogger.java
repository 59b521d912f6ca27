/*
 * Exposes a commons-logging Log through getLog, alongside the six log overloads of IDebugLogMsg
 * and per-level enabled checks; IDebugger hands implementations around via getLogger and
 * setLogger.
 */
package com.ibm.team.build.extensions.common.debug;

import org.apache.commons.logging.Log;

public interface IDebugLogger 
{
	//
	// ========================================
	//
    public Log getLog();
    
	//
	// ========================================
	//
	public void log(String message);

    public void log(String message, int level);

    public void log(Throwable throwable);

    public void log(Throwable throwable, int level);

    public void log(String message, Throwable throwable);

    public void log(String message, Throwable throwable, int level);


    //
    // convenience methods
    //
    
	public boolean isDebugOn();
 
	public boolean isFatalEnabled();

	public boolean isErrorEnabled();

	public boolean isWarnEnabled();

	public boolean isInfoEnabled();

	/**
	 * Flow and items have no commons-logging check of their own; IDebugger defines them as custom
	 * log4j levels 450 and 650.
	 */
	public boolean isFlowEnabled();

	public boolean isDebugEnabled();

	public boolean isTraceEnabled();

	public boolean isItemsEnabled();

}
