/*
 * Tree of configuration values: strings read by key, optionally with a fallback default, plus an
 * identifier and child nodes looked up by key.
 */
package com.ibm.team.workitem.api.common.providers;

import java.util.List;

public interface ConfigurationParameters {

	public String getString(String key);
	
	public String getStringDefault(String key, String defaultValue);
	
	public String getIdentifier();	

	public ConfigurationParameters getChild(String key);
	
	public List<ConfigurationParameters> getChildren(String key);

}
