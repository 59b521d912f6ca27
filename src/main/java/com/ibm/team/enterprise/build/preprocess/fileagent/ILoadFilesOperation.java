package com.ibm.team.enterprise.build.preprocess.fileagent;

/**
 * The helper interface of LoadFiles operation node.
 */
public interface ILoadFilesOperation {
	
	/**
	 * Add a file to be loaded with the data set definition UUID.
	 * 
	 * The three parameters (dataSetDefinitionUUID, componentName and filePath)
	 * here define one file to be loaded from RTC to the z/OS side, to the
	 * data set defined by the data set definition UUID.
	 * 
	 * @param dataSetDefinitionUUID the data definition UUID
	 * @param componentName the RTC component name
	 * @param filePath the file path relative to the RTC component root and required
	 * @param fileUUID file item UUID. To specify the UUID to load a managed file.
	 * @param fileStateUUID file state UUID, null for the current state. To specify the UUID to load a managed file.
	 */
	public void addFileWithDataSetDefinition(String dataSetDefinitionUUID, String componentName, String filePath, String fileUUID, String fileStateUUID);
	
	/**
	 * Add a file to be loaded with the data set name template.
	 * 
	 * The five parameters (dataSetName, componentName, filePath, fileUUID, fileStateUUID)
	 * here define one file to be loaded from RTC to the z/OS side, to the
	 * data set defined by the data set name template.
	 *
	 * Note: the dataSetPrefix parameter in its parent createLoadFilesOperation() is still applied.
	 * 
	 * @param dataSetName the data set name
	 * @param componentName the RTC component name
	 * @param filePath the file path relative to the RTC component root
	 * @param fileUUID file item UUID
	 * @param fileStateUUID file state UUID, null for current file state
	 */
	public void addFileWithDataSetName(String dataSetName, String componentName, String filePath, String fileUUID, String fileStateUUID);
	
}
