package com.ibm.team.enterprise.systemdefinition.common;

/**
 * An output of a translator to a z/OS UNIX file.
 */
public interface IHFSOutput {

	String getPath();

	String getDeployType();

	String getCondition();
}
