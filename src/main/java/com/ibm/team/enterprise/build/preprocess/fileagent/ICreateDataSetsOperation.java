package com.ibm.team.enterprise.build.preprocess.fileagent;

/**
 * The helper interface of CreateDataSets operation node.
 */
public interface ICreateDataSetsOperation {
	
	/**
	 * Add a data set with the data set definition UUID to be created.
	 * 
	 * @param dataSetDefinitionUUID the data definition UUID
	 */
	public void addDataSet(String dataSetDefinitionUUID);
	
	/**
	 * Add a data set with the suffix and template to be created.
	 * 
	 * @param dataSetSuffix suffix of the data set
	 * @param templateName name of the data set template file
	 */
	public void addDataSet(String dataSetSuffix, String templateName);
}
