/*
 * Holds typed properties such as project area, development line, iteration and team area in a
 * string-keyed map. Each property is addressed by a ValueKey whose name is built from this class's
 * name. setProperty returns the context so calls can be chained, and copy yields a context with
 * its own map.
 */
package com.ibm.team.workitem.web.internal.setup.builders;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.calm.foundation.web.client.ProcessClient;

public class BuildContext extends DojoObject
{
	public static final ValueKey<ProcessClient.ProjectAreaDTO> PROJECT_AREA = new ValueKey<ProcessClient.ProjectAreaDTO>(
			BuildContext.class.getName() + ".projectArea");

	public static final ValueKey<ProcessClient.DevelopmentLineDTO> DEVELOPMENT_LINE = new ValueKey<ProcessClient.DevelopmentLineDTO>(
			BuildContext.class.getName() + ".developmentLine");

	public static final ValueKey<ProcessClient.IterationDTO> ITERATION = new ValueKey<ProcessClient.IterationDTO>(BuildContext.class.getName()
			+ ".iterationHandle");

	public static final ValueKey<ProcessClient.TeamAreaDTO> TEAM_AREA = new ValueKey<ProcessClient.TeamAreaDTO>(BuildContext.class.getName()
			+ ".teamArea");
	
	private JSMap<Object> _properties;

	public BuildContext()
	{
		super();
		this._properties = new JSMap<Object>();
	}

	@SuppressWarnings("unchecked")
	public static BuildContext copy(BuildContext buildContext)
	{
    	BuildContext newContext = new BuildContext();
		// dojo.clone deep-copies the map, so a later setProperty on either context leaves the
		// other untouched.
		newContext._properties = (JSMap<Object>) dojo.clone(buildContext._properties);
		return newContext;
	}

	@SuppressWarnings("unchecked")
	public <T> T getProperty(ValueKey<T> property)
	{
		// The lookup uses only the key string, so any two ValueKeys with the same string read the
		// same slot.
		return (T) this._properties.get(property.fKey);
	}

	public <T> BuildContext setProperty(ValueKey<T> key, T property)
	{
		// Replaces any value already stored under this key.
		this._properties.put(key.fKey, property);
		return this;
	}

	public <T> boolean isPropertySet(ValueKey<T> key)
	{
		return this._properties.contains(key.fKey);
	}
}
