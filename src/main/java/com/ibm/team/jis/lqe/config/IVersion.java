/*
 * Declares release, milestone and build id strings, each readable and writable.
 */
package com.ibm.team.jis.lqe.config;

public interface IVersion {

	public final static String TYPE = "releaseversion";
	
	public String getRelease();
	
	public void setRelease(String release);
	
	public String getMilestone();
	
	public void setMilestone(String milestone);
	
	public String getBuildId();
	
	public void setBuildId(String buildId);
	
}
