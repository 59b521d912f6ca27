/*
 * Exposes a configuration tree to scripts as a ConfigurationParameters object. Each call is
 * delegated to the wrapped IConfiguration. Child nodes are wrapped again with toScript, so scripts
 * can walk nested configuration and read string values, including an id property.
 */
package com.ibm.team.workitem.shared.common.internal.scripting.facades;

import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.Property;
import com.ibm.team.rtc.common.scriptengine.annotation.Property.Kind;
import com.ibm.team.rtc.common.scriptengine.annotation.ScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;
import com.ibm.team.workitem.api.common.ConfigurationParameters;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@ScriptType("com.ibm.team.workitem.api.common.ConfigurationParameters")
@WrapType(IConfiguration.class)
public class ConfigurationParametersScriptType extends AbstractWrapperScriptType<IConfiguration> implements ConfigurationParameters {
	
	public ConfigurationParametersScriptType(Context cx, Scriptable scope, IConfiguration wrapped) {
		super(cx, scope, wrapped);
	}

	/**
	 * Wraps the child configuration through toScript, so scripts receive another
	 * ConfigurationParameters object rather than a raw IConfiguration.
	 */
	@Function
	public ConfigurationParameters getChild(String name) {
		 return toScript(getSubject().getChild(name), ConfigurationParameters.class);
	}

	@Function
	public String getString(String name) {
		return getSubject().getString(name);
	}

	/**
	 * Gives scripts a read-only id property. It returns the same value as getString("id") on this
	 * node.
	 */
	@Property(name = "id", accessor = Kind.Getter)
	public String getIdentifier() {
		return getString("id"); //$NON-NLS-1$
	}
}
