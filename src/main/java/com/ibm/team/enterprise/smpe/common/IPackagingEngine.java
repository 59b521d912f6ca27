package com.ibm.team.enterprise.smpe.common;

import java.util.List;

/**
 * The engine describes how the compiler, packager and deployer are establishing their individual building blocks.
 * 
 */
public interface IPackagingEngine {

	/**
	 * Get token list.
	 * 
	 * @return List of {@code IPackagingToken} values.
	 */
	public List<IPackagingToken> createTokenList();

	/**
	 * Get engine identifier.
	 * 
	 * @return Engine identifier.
	 */
	public String getEngineId();
	
	/**
	 * Set engine identifier.
	 * 
	 * @param engineId Engine identifier.
	 */
	public void setEngineId(String engineId);
	
	/**
	 * Get engine description.
	 * 
	 * @return Engine description.
	 */
	public String getEngineDesc();
	
	/**
	 * Set engine description.
	 * 
	 * @param engineDesc Engine description.
	 */
	public void setEngineDesc(String engineDesc);

	/**
	 * Get project name.
	 * 
	 * @return Project name.
	 */
	public String getProjectName();

	/**
	 * Set project name.
	 * 
	 * @param projectName Project name.
	 */
	public void setProjectName(String projectName);

}
