package com.ibm.team.enterprise.systemdefinition.common;

/**
 * A resource definition as builds read it: a resource that builds read or write.
 */
public interface IResourceDefinition extends ISystemDefinition {

	String getResourceName();

	void setResourceName(String resourceName);

	/**
	 * @return how builds use the resource
	 */
	int getUsageType();
}
