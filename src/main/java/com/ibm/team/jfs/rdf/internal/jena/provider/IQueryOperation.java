package com.ibm.team.jfs.rdf.internal.jena.provider;

import com.hp.hpl.jena.query.QueryExecution;

public interface IQueryOperation {

    long getActualExecutionTime();
    
    /**
     * Clear the hard reset status so that a new incoming index operation is allowed.
     */
    void clearReset();
    
    IQueryContext getQueryContext();

    long getStartTime();

    void setActualExecutionTime( long actualExecutionTime );

    /**
     * Each trigger has a matching check: hardTimeout with isHardTimedOut, activeAbort with
     * isActiveAborted, and longExecutionWarn with hasBeenWarned.
     */
    void hardTimeout();

	void activeAbort();
	
    boolean hasBeenWarned();
    
    boolean isCancelled();

	boolean isHardTimedOut();

	boolean isActiveAborted();
	
    boolean isReset();

    boolean isUserTimedOut();

    void longExecutionWarn();

    /**
     * Forces a reset
     */
    boolean reset();

	void earlyReset();

	/**
	 * The execution and its abort handler are always supplied together in one call.
	 */
	void setQueryExecution(QueryExecution queryExecution, IAbortHandler abortHandler);
}
