/*
 * Maps script type names to feature descriptors that are built from a list of script type classes,
 * and answers lookups by name. The constructor builds every ScriptTypeFeature up front and keys it
 * by the type name that the feature reports. initializeConversion later hands each feature's
 * facade class to a Dojo converter factory, and resolve reads the same map.
 */
package com.ibm.team.rtc.common.scriptengine.environment.dojo;

import com.ibm.team.rtc.common.scriptengine.AbstractScriptType;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.environment.IScriptTypeFeature;
import com.ibm.team.rtc.common.scriptengine.internal.DojoScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.internal.ScriptEnginePlugin;
import com.ibm.team.rtc.common.scriptengine.internal.types.scripttype.ScriptTypeFeature;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScriptTypeResolver implements ITypeResolver {

	/**
	 * Keyed by getProvidedTypeName(); filled once in the constructor and only read afterwards.
	 */
	private final Map<String, ScriptTypeFeature> fTypesFeatures;
	
	public ScriptTypeResolver(Class<? extends AbstractScriptType>... scriptTypes){
		this(Arrays.asList(scriptTypes));
	}
	
	public ScriptTypeResolver(List<Class<? extends AbstractScriptType>> scriptTypes) {
		fTypesFeatures = new HashMap<String, ScriptTypeFeature>();
		
		for (Class<? extends AbstractScriptType> scriptType : scriptTypes){
			ScriptTypeFeature scriptTypeFeature = new ScriptTypeFeature(scriptType);
			// If two classes report the same type name, the later one in the list replaces the
			// earlier one, so only one feature per name survives.
			fTypesFeatures.put(scriptTypeFeature.getProvidedTypeName(), scriptTypeFeature);
		}
		
		// The listing is built only when the static debug-option flag is on.
		if ( ScriptEnginePlugin.TRACE_TYPE_RESOLVING ){
			StringBuilder trace = new StringBuilder();
			trace.append(String.format("Registred Script Types:%n"));
			Collection<ScriptTypeFeature> values = fTypesFeatures.values();
			for (ScriptTypeFeature typeFeature : values) {
				trace.append(String.format("%s", typeFeature.toString()));
			}
			ScriptEnginePlugin.trace(trace.toString());
		}
	}

	@Override
	public void initializeConversion(IScriptTypeConverterFactory converterFactory){
		
		// Factories of any other kind get no wrappers registered, so the call does nothing for
		// them.
		if ( converterFactory instanceof DojoScriptTypeConverterFactory ) {
			DojoScriptTypeConverterFactory dojoConverter = (DojoScriptTypeConverterFactory) converterFactory;
			for (ScriptTypeFeature typeFeature : fTypesFeatures.values()) {
				dojoConverter.registerWrapper(typeFeature.getFacadeClass());
			}
		}
	}

	@Override
	public IScriptTypeFeature resolve(String typeName) {
		// Returns null for a name that no registered class provides.
		return fTypesFeatures.get(typeName);
	}
}
