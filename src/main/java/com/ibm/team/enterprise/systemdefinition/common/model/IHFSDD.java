package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A DD allocation of a z/OS UNIX file.
 */
public interface IHFSDD {

	String getPath();

	void setPath(String path);

	String getPathPerm();

	void setPathPerm(String pathPerm);
}
