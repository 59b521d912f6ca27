/*
 * Read-only description of a configuration element: ids, license, name, description, build phase,
 * substitution flag, property lists and XML text, through the same getters as
 * IBuildConfigurationElementItem.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.build.common.model.BuildPhase;

import java.util.List;

public interface IBuildConfigurationDetails {

	public String getId();
	public String getElementId();
	public String getLicenseId();
	public String getName();
	public String getDescription();
	public BuildPhase getBuildPhase();
	public boolean getSubstitution();
	public List<String> getPropertyNameList();
	public List<String> getBuildPropertyList();
	public String getXmlComment();
	public String getXmlElement();
}
