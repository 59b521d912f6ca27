package com.ibm.team.enterprise.systemdefinition.common.internal.model;

import com.ibm.team.enterprise.systemdefinition.common.model.IHFSOutput;

/**
 * An output of a translator in the z/OS UNIX file system: its path, deploy type and condition.
 */
public class HFSOutput implements IHFSOutput {

	private String path;
	private String deployType;
	private String condition;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDeployType() {
		return deployType;
	}

	public void setDeployType(String deployType) {
		this.deployType = deployType;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
}
