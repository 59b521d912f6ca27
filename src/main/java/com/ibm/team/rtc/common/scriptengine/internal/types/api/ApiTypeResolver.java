/*
 * Decides which Java classes scripts may use as API types, based on bundles registered at the
 * apiBundle extension point. The constructor reads the registry once, and each extension gives a
 * descriptor holding its bundle and optional include patterns. resolve looks a name up, loads the
 * class from the first matching bundle that actually defines it, wraps it as an interface,
 * enumeration or class feature, and caches that feature by name. isApiType performs the reverse
 * check for a class that is already loaded.
 */
package com.ibm.team.rtc.common.scriptengine.internal.types.api;

import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.environment.IScriptTypeFeature;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.ITypeResolver;
import com.ibm.team.rtc.common.scriptengine.internal.ScriptEnginePlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class ApiTypeResolver implements ITypeResolver {
	
	// Information about a registered API bundle
	private static class BundleDescriptor {
		Bundle bundle;
		/**
		 * Null means every class of the bundle qualifies; it is set only when at least one include
		 * pattern was found.
		 */
		Pattern[] patterns;
	}
	
	private final List<BundleDescriptor> fBundlesDescriptors = new ArrayList<BundleDescriptor>();
	/**
	 * Only successful resolutions are cached, so an unknown name is searched for again on every
	 * call.
	 */
	private final Map<String, IScriptTypeFeature> fTypesFeatures = new HashMap<String, IScriptTypeFeature>();
	
	public ApiTypeResolver() {
		readApiExtensions();
	}
	
	@Override
	public void initializeConversion(IScriptTypeConverterFactory converterFactory) {
	}

	@Override
	public IScriptTypeFeature resolve(String typeName) {
		IScriptTypeFeature result = fTypesFeatures.get(typeName);
		if (result == null) {
			Class<?> apiType = resolveClass(typeName);
			if (apiType != null) {
				// Enum is tested only after interface, and everything else, abstract classes
				// included, becomes a class feature.
				if (apiType.isInterface()) {
					result = new ApiInterfaceFeature(apiType);
				} else if (apiType.isEnum()) {
					result = new ApiEnumerationFeature(apiType);
				} else {
					result = new ApiClassFeature(apiType);
				}
				fTypesFeatures.put(typeName, result);
			}
		}
		return result;
	}

	public Class<?> resolveClass(String typeName) {
		// Bundles are tried in registration order, and a ClassNotFoundException just moves on to
		// the next one.
		for (BundleDescriptor descriptor : fBundlesDescriptors) {
			try {
				if (!matchesPattern(descriptor, typeName)) {
					continue;
				}
				// The bundle may load the class through its imports from another bundle, which is
				// why the defining bundle is compared next.
				Class<?> result = descriptor.bundle.loadClass(typeName);
				
				//Ensures that the class was loaded from the API bundle and not from somewhere else.
				if (!descriptor.bundle.equals(FrameworkUtil.getBundle(result))) {
					continue;
				}
				return result;				
			} catch (ClassNotFoundException e) {
			}
		}
		return null;
	}

	
	/**
	 * Matches against getName(), so nested classes appear with '$' and patterns must allow for
	 * that.
	 */
	public boolean isApiType(Class<?> type) {
		Bundle bundle = FrameworkUtil.getBundle(type);
		for (BundleDescriptor descriptor : fBundlesDescriptors) {
			if (descriptor.bundle.equals(bundle) && matchesPattern(descriptor, type.getName())) {
				return true;
			}
		}
		return false;
	}
	
	private boolean matchesPattern(BundleDescriptor descriptor, String typeName) {
		if (descriptor.patterns == null) {
			return true;
		}
		for (Pattern typePattern : descriptor.patterns) {
			// matches() requires the whole name to match: the pattern "p\..*" accepts "p.A" but
			// not "q.p.A".
			if (typePattern.matcher(typeName).matches()) {
				return true;
			}
		}
		return false;
	}

	private void readApiExtensions() {
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IExtensionPoint apiBundleExtensionPoint = extensionRegistry.getExtensionPoint("com.ibm.team.rtc.common.scriptengine.apiBundle"); //$NON-NLS-1$
		for (IExtension apiBundleExtension : apiBundleExtensionPoint.getExtensions()) {
			BundleDescriptor apiBundle = new BundleDescriptor();
			apiBundle.bundle = Platform.getBundle(apiBundleExtension.getNamespaceIdentifier());
			List<Pattern> patternList = new ArrayList<Pattern>();
			for (IConfigurationElement configurationElement : apiBundleExtension.getConfigurationElements()) {
				// Only "include" elements that carry a pattern attribute count; other elements are
				// ignored.
				if ("include".equals(configurationElement.getName())) { //$NON-NLS-1$
					String patternString = configurationElement.getAttribute("pattern"); //$NON-NLS-1$
					if (patternString != null) {
						patternList.add(Pattern.compile(patternString));
					}
				}
			}
			// With no patterns the field stays null, which exposes the whole bundle.
			if (patternList.size() > 0) {
				apiBundle.patterns = patternList.toArray(new Pattern[patternList.size()]);
			}
			fBundlesDescriptors.add(apiBundle);
		}
		// Lists each bundle with its patterns, printing "null" when the whole bundle is exposed.
		if (ScriptEnginePlugin.TRACE_TYPE_RESOLVING) {
			StringBuilder trace = new StringBuilder();
			trace.append(String.format("Registred API Bundles:%n")); //$NON-NLS-1$
			for (BundleDescriptor descriptor : fBundlesDescriptors) {
				trace.append(String.format("%s: pattern: '%s'", descriptor.bundle.getSymbolicName(), Arrays.toString(descriptor.patterns))); //$NON-NLS-1$ //$NON-NLS-2$
			}			
			ScriptEnginePlugin.trace(trace.toString());
		}
	}


	
}
