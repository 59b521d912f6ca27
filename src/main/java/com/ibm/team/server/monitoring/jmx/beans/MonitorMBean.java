/*
 * Management contract for a monitor's enabled flag and threshold, plus dismissing the problems it
 * has reported.
 */
package com.ibm.team.server.monitoring.jmx.beans;

public interface MonitorMBean {	
	public boolean isEnabled();
	
	public void setEnabled(boolean enabled);
	
	public long getThreshold();
	
	public void setThreshold(long thresholdInMillis);
	
	public void dismissAllProblems();
}
