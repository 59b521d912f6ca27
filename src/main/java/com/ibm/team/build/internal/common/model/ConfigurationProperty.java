package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.repository.common.model.Helper;

/**
 * A property of a configuration element as stored, inside its element.
 */
public interface ConfigurationProperty extends Helper, IConfigurationProperty {
	void unsetName();

	boolean isSetName();

	void unsetValue();

	boolean isSetValue();
}
