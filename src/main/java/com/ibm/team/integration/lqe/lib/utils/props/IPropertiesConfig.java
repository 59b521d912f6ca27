/*
 * Declares typed get and set of configuration values keyed by ConfigPropertyId, a type name, and
 * two byte serializations that may throw JSONException.
 */
package com.ibm.team.integration.lqe.lib.utils.props;

import org.apache.wink.json4j.JSONException;

public interface IPropertiesConfig {

	<T> T get(ConfigPropertyId<T> configPropertyId);

	<T> void set(ConfigPropertyId<T> configPropertyId, Object value);
	
	String getType();

	byte[] toBytesWithDefaults() throws JSONException;
	
	byte[] toStorageBytes() throws JSONException;
}
