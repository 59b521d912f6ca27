package com.ibm.team.enterprise.smpe.common;

import java.util.List;

/**
 * IRX packaging step interface.
 * 
 */
public interface IPackagingStepIrx extends IPackagingStep {

	/**
	 * Get optionOther field.
	 * 
	 * @return Other option values.
	 */
	public String getOptionOther();
	
	/**
	 * Set optionOther field.
	 * 
	 * @param optionOther New other option values.
	 */
	public void setOptionOther(String optionOther);

	/**
	 * Get resourceSysexec field.
	 * 
	 * @return Resource SYSEXEC value.
	 */
	public String getResourceSysexec();
	
	/**
	 * Set resourceSysexec field.
	 * 
	 * @param resourceSysexec New resource SYSEXEC value.
	 */
	public void setResourceSysexec(String resourceSysexec);

	/**
	 * Get resourceTasklib field.
	 * 
	 * @return Resource TASKLIB values.
	 */
	public List<ILanguageDataset> getResourceTasklib();
	
	/**
	 * Set resourceTasklib field.
	 * 
	 * @param resourceTasklib New resource TASKLIB values.
	 */
	public void setResourceTasklib(List<ILanguageDataset> resourceTasklib);

}
