/*
 * Describes the top-level JSON of a setup wizard for BindingFactory: the application, URLs, proxy
 * flag, run order and the two step lists it hands out. setRunOrder is the only setter, and it
 * writes back into the wrapped JSON.
 */
package com.ibm.team.repository.service.internal.setup.processor;

import com.ibm.team.repository.service.internal.setup.json.binding.JPathLocation;

import java.util.List;

public interface ISetupWizard {
	
	@JPathLocation(path="application")
	public String getApplicationName();
	
	@JPathLocation(path="repositoryUrl")
	public String getRepositoryUrl();
	
	/**
	 * Returns the base set up url
	 */
	@JPathLocation(path="baseSetupURL")
	public String getBaseSetupUrl();
	
	/**
	 * The proxy setting from the repository.
	 */
	@JPathLocation(path="useProxy")
	public Boolean useProxy();
	
	@JPathLocation(path="steps")
	public List<ISetupStep> getSteps();
	
	@JPathLocation(path="runOrder")
    public Long getRunOrder();
	
	/**
	 * BindingFactory takes the path from getRunOrder's annotation, so the one here is not read;
	 * the Long is stored as given.
	 */
	@JPathLocation(path="runOrder")
    public void setRunOrder(Long runOrder);
	
	@JPathLocation(path="completedSetup")
    public Boolean completedSetup();
	
	@JPathLocation(path="lastSteps")
	public List<ISetupStep> getLastSteps();
	
	@JPathLocation(path="fetchMessage")
    public String getFetchMessage();
	
	@JPathLocation(path="synchUsersUrl")
    public String getSynchronizeUsersUrl();
}
