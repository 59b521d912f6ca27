/*
 * Read-only view of one engine configuration element: its ids, license, display text, build phase,
 * substitution flag, property lists and XML names, plus the backing element item.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.build.common.model.BuildPhase;

import java.util.List;

public interface IBuildEngineConfigurationDetails {
	public String getId();
	
	public IBuildEngineConfigurationElementItem<?> getElement();
	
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
