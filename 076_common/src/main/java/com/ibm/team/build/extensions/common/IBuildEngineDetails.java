/*
 * Read-only view of an engine template: ids, text, alias list, its EngineTemplate constant,
 * required and supported configuration elements, and flags for definition-data need and engine
 * kind.
 */
package com.ibm.team.build.extensions.common;

import java.util.List;

public interface IBuildEngineDetails {
	public String getId();
	
	public String getElementId();
	
	public String getName();
	
	public String getDescription();
	
	public List<String> getAliasList();
	
	public IBuildEngineDetailsEnumeration.EngineTemplate getEngineTemplate();
	
	public IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement getRequiredElement();
	
	public List<IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement> getSupportedElements();
	
	public boolean isDefinitionDataRequired();
	
	public boolean isHdsn();
	
	public boolean isJbe();
	
	public boolean isRba();
	
	public boolean isRbf();
}
