/*
 * Builds a script environment from an ordered array of features: when the base class first creates
 * the scope, initializeScope calls define on each feature in array order, passing this
 * environment. adapt asks the base environment first, then hands out the internal context for
 * IScriptEnvironmentContext, and otherwise asks the adaptable features in order before the
 * optional outer context.
 */
package com.ibm.team.rtc.common.scriptengine.environment;

import com.ibm.team.rtc.common.scriptengine.internal.IScriptEnvironmentContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * A {@link com.ibm.team.rtc.common.scriptengine.IScriptEnvironment script environment} that 
 * can be configured with a an ordered list of features. The order in which 
 * features are added reflects the order in which they are initialized and 
 * also the visibility of other objects created by these interfaces.
 */
public class FeatureScriptEnvironment extends AbstractScriptEnvironment {
	private final List<IScriptEnvironmentFeature> fFeatureList;

	private final IScriptEnvironmentContext fScriptEnvironmentContext;

	private class AdaptableFeatureContext implements IScriptEnvironmentContext {
		private final IScriptEnvironmentContext fContext;
		private final List<IAdaptableScriptEnvironmentFeature> fAdaptableFeatures;

		public AdaptableFeatureContext(IScriptEnvironmentContext context, List<IScriptEnvironmentFeature> featureList) {
			fContext = context;
			// Filtered once at construction, so only features in the array at that moment that
			// implement the adaptable interface are consulted, in array order.
			fAdaptableFeatures = new ArrayList<IAdaptableScriptEnvironmentFeature>();
			for (IScriptEnvironmentFeature environmentFeature : featureList) {
				if (environmentFeature instanceof IAdaptableScriptEnvironmentFeature) {
					fAdaptableFeatures.add((IAdaptableScriptEnvironmentFeature) environmentFeature);
				}
			}
		}

		public <T> T get(Class<T> type) {
			for (IAdaptableScriptEnvironmentFeature adaptableFeature : fAdaptableFeatures) {
				// The first non-null adapter wins: if features A then B both adapt a type, A's
				// object is returned.
				T result = adaptableFeature.getAdapter(type);
				if (result != null) {
					return result;
				}
			}

			return (fContext != null) ? fContext.get(type) : null;
		}
	}

	public FeatureScriptEnvironment(IScriptEnvironmentFeature[] features) {
		this(null, features);
	}
	
	public FeatureScriptEnvironment(IScriptEnvironmentContext context, IScriptEnvironmentFeature[] features) {
		// Arrays.asList wraps the caller's array, so the list is fixed-size and reflects later
		// writes to that array.
		fFeatureList = Arrays.asList(features);
		fScriptEnvironmentContext = new AdaptableFeatureContext(context, fFeatureList);
	}
	
	protected void initializeScope(Context cx, ScriptableObject scope) throws Exception {
		for (IScriptEnvironmentFeature feature : fFeatureList) {
			// All features share one scope, so a feature can use objects defined by earlier ones;
			// an exception here stops the remaining features.
			feature.define(cx, scope, this);
		}
	}

	@Override
	public <T> T adapt(Class<T> type) {
		T result = super.adapt(type);
		if (result != null) {
			return result;
		}
		if (IScriptEnvironmentContext.class.equals(type)) {
			return type.cast(fScriptEnvironmentContext);
		}
		return fScriptEnvironmentContext.get(type);
	}
}
