package com.ibm.team.enterprise.build.ui.editors.result.internal;

import com.ibm.team.enterprise.buildmap.common.IBuildFile;

import java.util.List;

/**
 * This covers an Interface for build file entity used to populate Team UI build a report
 */

public interface IReportBuildFile {

	/**
	 * @return the maximum return code of the build compile result
	 */
	int getMaxRC();
	
	/**
	 * @param maxRC of the build compile result
	 */
	void setMaxRC(int maxRC);
	
	/**
	 * @param buildFile
	 * @return true if the given build file is a changed dependency
	 */
	boolean isChangedDependency(String buildFile);
	
	/**
	 * @return the buildFile reason code
	 */
	int getReasonCode();
	
	/**
	 * @param reasonCode of the buildFile
	 */
	void setReasonCode(int reasonCode);
	
	/**
	 * @return the buildFile component
	 */
	String getComponent();
	
	/**
	 * @param component of the buildFile
	 */
	void setComponent(String component);
	
	/**
	 * @return the buildable file componentUUID
	 */
	String getComponentUUID();
	
	/**
	 * @param componentUUID of the buildable file
	 */
	void setComponentUUID(String componentUUID);
	
	/**
	 * @return the buildFile project
	 */
	String getProject();

	/**
	 * @param project of the buildFile
	 */
	void setProject(String project);

	/**
	 * @return the buildFile UUID
	 */
	String getUUID();
	
	/**
	 * @param stateID of the buildFile
	 */
	void setStateID(String stateID);
	
	/**
	 * @return the buildFile stateID
	 */
	String getStateID();
		
	/**
	 * @return the buildFile project full path 
	 */
	String getBuildFileFullPath();

	/**
	 * @param buildFileFullPath of the buildFile
	 */
	void setBuildFileFullPath(String buildFileFullPath);
		
	
	/**
	 * @return String versionID of the buildFile attribute
	 */
	String getVersionID();
	
	/**
	 * @param versionID of the buildFile
	 */
	void setVersionID(String versionID);

	
	/**
	 * @return String langDefName of the buildFile
	 */
	String getLangDefName();
	
	/**
	 * @param langDefName of the buildFile
	 */
	void setLangDefName(String langDefName);
	
	/**
	 * @return String langDefUUID of the buildFile
	 */
	String getLangDefUUID();
	
	/**
	 * @param langDefUUID of the buildFile
	 */
	void setLangDefUUID(String langDefUUID);
	
	/**
	 * @return String langDefStateID of the buildFile
	 */
	String getLangDefStateID();
	
	/**
	 * @param langDefStateID of the buildFile
	 */
	void setLangDefStateID(String langDefStateID);

	/**
	 * @return String BuildMapURL of the buildFile
	 */
	String getBuildMapURL();
	

	/**
	 * @param buildMapURL of the buildFile
	 */
	void setBuildMapURL(String buildMapURL);
	
	/**
	 * @return String OutputType of the buildFile
	 */
	String getOutputType();
	

	/**
	 * @param outputType of the buildFile
	 */
	void setOutputType(String outputType);
	
	
	/**
	 * @return String OutputFullPath of the buildFile
	 */
	String getOutputFullPath();
	

	/**
	 * @param outputFullPath of the buildFile
	 */
	void setOutputFullPath(String outputFullPath);	
	
	
	/**
	 * @return OutputTimestamp of the buildFile
	 */
	long getOutputTimestamp();
	

	/**
	 * @param outputTimestamp of the buildFile
	 */
	void setOutputTimestamp(long outputTimestamp);	
		
	/**
	 * @param inputs list of build file associated to the current buildable file
	 */
	void setInputs(List<IBuildFile> inputs);	
	
	
	/**
	 * @return List<IBuildFile> list of build file associated to the current buildable file
	 */
	List<IBuildFile> getInputs() ;	

	
	/**
	 * Clone a ReportBuildFile instance
	 * 
	 * @return clone
	 * @throws CloneNotSupportedException
	 */
	IReportBuildFile clone() throws CloneNotSupportedException;
	
	
}
