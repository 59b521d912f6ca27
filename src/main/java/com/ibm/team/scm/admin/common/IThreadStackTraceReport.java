package com.ibm.team.scm.admin.common;

import java.util.List;

/**
 * An stack trace of a single thread in the jazz repository
 */
public interface IThreadStackTraceReport {
	
	public abstract String getName();
	
	public abstract int getPriority();
	
	public abstract boolean isDaemon(); 
	
	public abstract String getState();
	
	public abstract long getId();
	
	/**
	 * Frames of this one thread, as IRepoStackTraceElement rather than
	 * java.lang.StackTraceElement.
	 */
	public abstract List<IRepoStackTraceElement> getStackTrace();
	
}
