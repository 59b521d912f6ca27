/*
 * Declares native bindings that read configuration values by key, with or without a default, plus
 * the identifier and child or partitioned child sections. It implements the provider API interface
 * of the same name.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

import java.util.List;

@Stub("com.ibm.team.workitem.web.client.internal.ConfigurationParameters")
public class ConfigurationParameters extends DojoObject implements
		com.ibm.team.workitem.api.common.providers.ConfigurationParameters {

	/**
	 * The constructor body is empty, so this Java code keeps no reference to jsonObject.
	 */
	public ConfigurationParameters(Object jsonObject) {
	}

	public native String getString(String key);

	public native String getStringDefault(String key, String defaultValue);

	public native String getIdentifier();

	public native com.ibm.team.workitem.api.common.providers.ConfigurationParameters getChild(String s);

	public native List<com.ibm.team.workitem.api.common.providers.ConfigurationParameters> getChildren(
			String partition);

}
