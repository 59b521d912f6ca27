/*
 * Indexes script type classes by the type name each one provides, so that types can be resolved by
 * name and each type's facade class can be registered with a Dojo converter factory. The
 * constructor builds the map once and, when tracing is on, logs every entry. After that,
 * initializeConversion and resolve only read the map.
 */
package com.ibm.team.rtc.common.scriptengine.internal.types.scripttype;

import com.ibm.team.rtc.common.scriptengine.AbstractScriptType;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.environment.IScriptTypeFeature;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.ITypeResolver;
import com.ibm.team.rtc.common.scriptengine.internal.DojoScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.internal.ScriptEnginePlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScriptTypeResolver implements ITypeResolver {

	/**
	 * Keyed by provided type name. If two classes provide the same name, the later one in the list
	 * replaces the earlier one.
	 */
	private final Map<String, ScriptTypeFeature> fTypesFeatures;

	public ScriptTypeResolver(List<Class<? extends AbstractScriptType>> scriptTypes) {
		fTypesFeatures = new HashMap<String, ScriptTypeFeature>();

		for (Class<? extends AbstractScriptType> scriptType : scriptTypes) {
			ScriptTypeFeature scriptTypeFeature = new ScriptTypeFeature(scriptType);
			fTypesFeatures.put(scriptTypeFeature.getProvidedTypeName(), scriptTypeFeature);
		}

		if(ScriptEnginePlugin.TRACE_TYPE_RESOLVING) {
			StringBuilder trace = new StringBuilder();
			trace.append(String.format("Registred Script Types:%n")); //$NON-NLS-1$
			for (Iterator<ScriptTypeFeature> iterator = fTypesFeatures.values().iterator(); iterator.hasNext();) {
				final ScriptTypeFeature typeFeature = iterator.next();
				trace.append(String.format("%s", typeFeature.toString())); //$NON-NLS-1$
			}
			ScriptEnginePlugin.trace(trace.toString());
		}
	}

	@Override
	public void initializeConversion(IScriptTypeConverterFactory converterFactory) {
		// Any other kind of converter factory is ignored, so no wrappers are registered for it.
		if (converterFactory instanceof DojoScriptTypeConverterFactory) {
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
