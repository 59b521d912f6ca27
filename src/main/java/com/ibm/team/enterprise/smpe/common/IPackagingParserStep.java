package com.ibm.team.enterprise.smpe.common;

import java.util.List;
import java.util.Map;

/**
 * Parser steps are associated with a specific project name and its optional list of scripts.
 * 
 */
public interface IPackagingParserStep {

	/**
	 * Gets execution parameter buffer for this step.
	 * 
	 * @return String buffer for the step execution parameter.
	 */
	public StringBuilder getParameterExec();
	
	/**
	 * Sets execution parameter buffer for this step.
	 * 
	 * @param parameterExec String buffer for the step execution parameter.
	 */
	public void setParameterExec(StringBuilder parameterExec);

	/**
	 * Gets DDs parameter map for this step.
	 * 
	 * @return Map containing all of the step DD parameter buffers.
	 */
	public Map<String, StringBuilder> getParameterDds();
	
	/**
	 * Sets DDs parameter map for this step.
	 * 
	 * @param parameterDds Map containing all of the step DD parameter buffers.
	 */
	public void setParameterDds(Map<String, StringBuilder> parameterDds);

	/**
	 * Gets the project step name.
	 * 
	 * @return Project step name.
	 */
	public String getStepName();
	
	/**
	 * Sets the project step name.
	 * 
	 * @param stepName Project step name.
	 */
	public void setStepName(String stepName);

	/**
	 * Gets the program name for this step.
	 * 
	 * @return Program name.
	 */
	public String getProgramName();
	
	/**
	 * Sets the program name for this step.
	 * 
	 * @param programName Program name.
	 */
	public void setProgramName(String programName);

	/**
	 * Get list of parameters.
	 * 
	 * @return Parameter list.
	 */
	public List<String> getParameters();
	
	/**
	 * Set list of parameters.
	 * 
	 * @param parameters Parameter list.
	 */
	public void setParameters(List<String> parameters);

	/**
	 * Get dataset map.
	 * 
	 * @return Dataset map.
	 */
	public Map<String,List<ILanguageDataset>> getDatasets();
	
	/**
	 * Set dataset map.
	 * 
	 * @param datasets Dataset map.
	 */
	public void setDatasets(Map<String,List<ILanguageDataset>> datasets);

}
