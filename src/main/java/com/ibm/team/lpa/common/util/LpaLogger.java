/*
 * Wraps a commons-logging Log looked up by the given name. Each level method first checks whether
 * that level is enabled. If the last argument is a Throwable, the method passes it to the Log
 * separately and joins the remaining arguments into the message. Otherwise it joins all of the
 * arguments.
 */
package com.ibm.team.lpa.common.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LpaLogger implements ILog {
	
	private Log fLogger;
    private String fName;

	public LpaLogger(String aName) {
		 setName(aName);
		 setLog(LogFactory.getLog(aName));
	}
    private void setName(String aName) {
    	fName = aName;
    }
    /**
	 * @return Returns the log name.
	 */
	public String getName() {
		return fName;
	}
    private void setLog(Log aLog) {
    	fLogger = aLog;
    }
	/**
	 * @return the logger to be wrapped.
	 */
    @Override
	public Log getLog() {
		return fLogger;
	}

	@Override
	public void warn(Object... args) {
		 if (isWarnEnabled()) { 
			 // For example, warn("id=", 5, ex) logs the message "id=5" and passes ex as the
			 // throwable.
			 if(hasThrowable(args)) {
				 getLog().warn(createMsg(stripThrowable(args)), getThrowable(args));
			 } else {
				 getLog().warn(createMsg(args));
			 }
		 }      	 
	}
	
	@Override
	public void error(Object... args) {
		 if (isErrorEnabled()) { 
			 if(hasThrowable(args)) {
				 getLog().error(createMsg(stripThrowable(args)), getThrowable(args));
			 } else {
				 getLog().error(createMsg(args));
			 }
		 }      	 
	}
	
	@Override
	public void fatal(Object... args) {
		 if (isFatalEnabled()) { 
			 if(hasThrowable(args)) {
				 getLog().fatal(createMsg(stripThrowable(args)), getThrowable(args));
			 } else {
				 getLog().fatal(createMsg(args));
			 }
		 }      	 
	}
	
	@Override
	public void info(Object... args) {
		 if (isInfoEnabled()) { 
			 if(hasThrowable(args)) {
				 getLog().info(createMsg(stripThrowable(args)), getThrowable(args));
			 } else {
				 getLog().info(createMsg(args));
			 }
		 }      	 
	}

	@Override
	public void debug(Object... args) {
		 if (isDebugEnabled()) { 
			 if(hasThrowable(args)) {
				 getLog().debug(createMsg(stripThrowable(args)), getThrowable(args));
			 } else {
				 getLog().debug(createMsg(args));
			 }
		 }      	 
	}

	@Override
	public void trace(Object... args) {
		 if (isTraceEnabled()) { 
			 if(hasThrowable(args)) {
				 getLog().trace(createMsg(stripThrowable(args)), getThrowable(args));
			 } else {
				 getLog().trace(createMsg(args));
			 }
		 }      	 		
	}

    @Override
    public boolean isInfoEnabled() {return getLog().isInfoEnabled();}
    
    @Override
    public boolean isErrorEnabled() {return getLog().isErrorEnabled();}

	@Override
	public boolean isFatalEnabled() {return getLog().isFatalEnabled();}

	@Override
    public boolean isWarnEnabled() {return getLog().isWarnEnabled();}

	@Override
    public boolean isDebugEnabled() {return getLog().isDebugEnabled();}

	@Override
    public boolean isTraceEnabled() {return getLog().isTraceEnabled();}
	
	// private stuff
    private Throwable getThrowable(Object... args) {
    	// Precondition: hasThrowable has returned true, otherwise the cast fails.
    	return (Throwable) args[args.length - 1];
    }
    
    private Object[] stripThrowable(Object... args) {
		if(args == null)return null;
    	
    	if(hasThrowable(args)) {
			// A lone Throwable leaves no message parts, so the logged message is the empty string.
			if( args.length  == 1) {
				return new Object[]{};
			} 
			else {
				Object[] result = new Object[(args.length - 1)];
				System.arraycopy (args, 0, result, 0, (args.length - 1));
				return result;			
			}
		}
		else {
			return args;
		}
	}

	private boolean hasThrowable(Object... args) {
    	if(args == null || args.length == 0 ) {
    		return false;
    	}
    	// Only the last position is checked; a Throwable earlier in the list is treated as a plain
    	// message part.
    	return (args[(args.length -1)] instanceof Throwable);
    }
    
    private String createMsg(Object... args) {
    	// Null or empty input gives an empty message rather than null.
    	if(args == null || args.length == 0) { return new String(); }
    	
    	StringBuilder b = new StringBuilder();
    	 for(Object each : args) {
    		 // The parts are concatenated with no separator, and StringBuilder renders a null part
    		 // as "null".
    		 b.append(each);
    	 }    	    	
    	 return b.toString();
	}

	@Override
    public String toString() {
    	JazzStringBuilder b = new JazzStringBuilder(this.getClass().getSimpleName());
		b.openParen().append(getName()).closeParen();
	    return b.toString();
    }
}
