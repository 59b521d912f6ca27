package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * An output of a z/OS translator to a z/OS UNIX file.
 */
public interface IHFSOutput {

	String getPath();

	void setPath(String path);

	String getDeployType();

	void setDeployType(String deployType);

	String getCondition();

	void setCondition(String condition);
}
