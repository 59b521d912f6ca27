/*
 * Declares a server's start-up status: version, build id, an int for service initialization and a
 * boolean for repository initialization, each with get, set, unset and isSet methods.
 */
package com.ibm.team.repository.service.internal.dto;

public interface ServerStatusDTO {

	public String getVersion();
	public void setVersion(String value);
	public void unsetVersion();
	public boolean isSetVersion();
	
	public String getBuildId();
	public void setBuildId(String value);
	public void unsetBuildId();
	public boolean isSetBuildId();
	
	public int getServicesInitSuccess();
	public void setServicesInitSuccess(int value);
	public void unsetServicesInitSuccess();
	public boolean isSetServicesInitSuccess();
	
	public boolean isRepoInitSuccess();
	public void setRepoInitSuccess(boolean value);
	public void unsetRepoInitSuccess();
	public boolean isSetRepoInitSuccess();
	
	
}
