package com.ibm.team.enterprise.smpe.common;

import java.util.List;

/**
 * SLD packaging step interface.
 * 
 */
public interface IPackagingStepSld extends IPackagingStep {

	/**
	 * Get optionOther field.
	 * 
	 * @return Other option values.
	 */
	public String getOptionOther();
	
	/**
	 * Set optionOther field.
	 * 
	 * @param optionOther Other option values.
	 */
	public void setOptionOther(String optionOther);

	/**
	 * Get resourceSldlogic field.
	 * 
	 * @return Resource SLDLOGIC value.
	 */
	public String getResourceSldlogic();
	
	/**
	 * Set resourceSldlogic field.
	 * 
	 * @param resourceSldlogic Resource SLDLOGIC value.
	 */
	public void setResourceSldlogic(String resourceSldlogic);

	/**
	 * Get resourceTasklib field.
	 * 
	 * @return Resource TASKLIB values.
	 */
	public List<ILanguageDataset> getResourceTasklib();
	
	/**
	 * Set resourceTasklib field.
	 * 
	 * @param resourceTasklib Resource TASKLIB values.
	 */
	public void setResourceTasklib(List<ILanguageDataset> resourceTasklib);

}
