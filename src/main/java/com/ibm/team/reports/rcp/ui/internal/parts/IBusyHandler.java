package com.ibm.team.reports.rcp.ui.internal.parts;

/**
 * Callers may run off the SWT thread, so implementations that touch widgets must switch threads
 * themselves.
 */
public interface IBusyHandler
{
	
	/**
	 * Sets the busy state of this object. This may be instrumented
	 * in a variety of different ways depending on the circumstance,
	 * based on the nature of the object that is displayed. While
	 * generally this class will be accessed from the SWT thread,
	 * it also may be accessed from other threads  
	 * @param isBusy boolean true if the object is busy
	 */
	void setBusy(boolean isBusy);

}
