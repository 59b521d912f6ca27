package com.ibm.team.apt.internal.common.plantype;

/**
 * A configuration element that names an implementation (a class or a script) and the parameters
 * handed to it.
 */
public interface IPlanConfigurationElement extends IConfigurationElement {

	String getId();

	void setId(String id);

	String getDisplayName();

	void setDisplayName(String displayName);

	String getDescription();

	/**
	 * @return the name of the implementation of the element
	 */
	String getImplementationName();

	void setImplementationName(String implementationName);

	IParameter[] getParameters();

	void setParameters(IParameter[] parameters);
}
