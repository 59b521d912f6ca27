/*
 * Debug logger that sends output to a LoadTracing writer, and drops all output when no tracer is
 * given. The level-taking variants forward a message only when the debugger's log level is at
 * least the requested level; for example, log level 2 drops a level-3 message.
 */
package com.ibm.team.enterprise.scmee.common;

import com.ibm.team.build.extensions.common.debug.DebuggerLoggerBasic;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.common.common.utils.LoadTracing;

public class DebuggerLoggerLoad extends DebuggerLoggerBasic {

    private final LoadTracing loadTracing;
    private final IDebugger dbg;
    
    public DebuggerLoggerLoad(LoadTracing loadTracing, IDebugger dbg) {
    	super(null, dbg);
    	
    	this.loadTracing = loadTracing;
    	this.dbg = dbg;
    }

    public void log( String output) {
    	
    	if (loadTracing != null)
    		loadTracing.printToLog(output);
    }
    
    public void log( String output, int level) {
    		
        if (dbg.getLogLevel() >= level)       
        	log(output);
    }
    
    public void log( Throwable exception) {
    	    	
    	if (loadTracing != null) {
    		exception.printStackTrace(loadTracing.getWriter());
    	}
    }
    
    public void log( String output, Throwable exception) {
    	
    	log(output);
    	log(exception);
    }

    public void log( String output, Throwable exception, int level) {
    	
    	if (dbg.getLogLevel() >= level)
    		log(output, exception);
    }
    
	/**
	 * Reports debugging as on only when a tracer is present, matching when output is actually
	 * written.
	 */
	public boolean isDebugOn() {
		
		if (loadTracing != null)
			return true;
		
		return false;
	}
}
