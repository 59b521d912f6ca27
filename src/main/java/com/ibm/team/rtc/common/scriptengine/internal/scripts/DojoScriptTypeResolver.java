/*
 * Maps dotted script type names and slash-separated resource paths onto files inside registered
 * bundles. The constructor builds the bundle list once. It adds the dojo bundle, then dijit and
 * dojox when they are installed and the source is not WebBundles, then one entry for each
 * extension of the chosen extension point that includeBundle accepts. It then sorts the list by
 * namespace in reverse order. resolve and resolveResource scan that list and use the first entry
 * whose namespace is a prefix of the name. resolve caches every outcome per type name, including
 * null.
 */
package com.ibm.team.rtc.common.scriptengine.internal.scripts;

import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.environment.IScriptTypeFeature;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.IResourceResolver;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.ITypeResolver;
import com.ibm.team.rtc.common.scriptengine.internal.ScriptEnginePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Resolve scripts from registred script bundles
 */
public class DojoScriptTypeResolver implements ITypeResolver, IResourceResolver {

	/**
	 * Selects the extension point whose extensions supply the additional script bundles.
	 */
	public enum Source {
		WebBundles("net.galbenia.ajax.webBundles"), //$NON-NLS-1$
		ScriptBundles("com.ibm.team.rtc.common.scriptengine.scriptBundles"), //$NON-NLS-1$
		;
		private final String fExtensionPoint;

		private Source(String extensionPoint) {
			fExtensionPoint= extensionPoint;
		}

		public String getExtensionPoint() {
			return fExtensionPoint;
		}
	}
	
	private static final String DOJO_PLUGIN_ID= "org.dojotoolkit.dojo"; //$NON-NLS-1$
	private static final String DIJIT_PLUGIN_ID= "org.dojotoolkit.dijit"; //$NON-NLS-1$
	private static final String DOJOX_PLUGIN_ID= "org.dojotoolkit.dojox"; //$NON-NLS-1$

	/**
	 * The namespace is stored with a trailing dot and the base directory with a trailing slash, so
	 * the base directory plus the rest of a name forms a path; for example, namespace 'dojo' and
	 * base '/resources' are stored as 'dojo.' and '/resources/'.
	 */
	protected static class BundleInfo {
		public final String fNamespace;
		public final Bundle fBundle;
		public final String fBaseDirectory;
		BundleInfo(Bundle bundle, String namespace, String basefolder) {
			fBundle= bundle;
			fNamespace= namespace + '.';
			if (!basefolder.endsWith("/")) { //$NON-NLS-1$
				basefolder+= '/';
			}
			fBaseDirectory= basefolder;
		}
	}

	private List<BundleInfo> fScriptBundles= new ArrayList<BundleInfo>();
	private final Map<String, IScriptTypeFeature> fScripts= new HashMap<String, IScriptTypeFeature>();

	public DojoScriptTypeResolver(Source source) {
		IExtensionRegistry registry= Platform.getExtensionRegistry();
		IExtensionPoint point= registry.getExtensionPoint(source.getExtensionPoint());
		IExtension[] extensions= point.getExtensions();
		
		// include standard bundles
		fScriptBundles.add(new BundleInfo(Platform.getBundle(DOJO_PLUGIN_ID), "dojo", "/resources")); //$NON-NLS-1$ //$NON-NLS-2$
		// dijit and dojox are optional and are considered only when the source is not WebBundles.
		if (source != Source.WebBundles) {
			Bundle dijitBundle = Platform.getBundle(DIJIT_PLUGIN_ID);
			if (dijitBundle != null) { // The dijit library is not required 
				fScriptBundles.add(new BundleInfo(dijitBundle, "dijit", "/resources")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			final Bundle dojoxBundle = Platform.getBundle(DOJOX_PLUGIN_ID);
			if (dojoxBundle != null) { // The dojox library is not required 
				fScriptBundles.add(new BundleInfo(dojoxBundle, "dojox", "/resources")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		// add needed bundles from extension point.
		for (IExtension extension : extensions) {
			// The namespace defaults to the contributing bundle's identifier and the base folder
			// defaults to '/resources'. Alias and resource elements override these defaults, and
			// when several elements match, the last one wins.
			String namespace= extension.getNamespaceIdentifier();
			String basefolder= "/resources"; //$NON-NLS-1$
			Bundle bundle= Platform.getBundle(namespace);
			IConfigurationElement[] elements= extension.getConfigurationElements();
			for (IConfigurationElement element : elements) {
				if ("alias".equals(element.getName()) //$NON-NLS-1$
						&& element.getAttribute("value") != null) { //$NON-NLS-1$
					namespace= element.getAttribute("value"); //$NON-NLS-1$
				}
				if ("resource".equals(element.getName()) //$NON-NLS-1$
						&& element.getAttribute("base-name") != null) { //$NON-NLS-1$
					basefolder= element.getAttribute("base-name"); //$NON-NLS-1$
				}
			}
			BundleInfo bundleInfo= new BundleInfo(bundle, namespace, basefolder);
			if (includeBundle(bundleInfo)) {
				fScriptBundles.add(bundleInfo);
			}
		}
		// sort bundles in lexicographic order, reversed: smallest last    
		Collections.sort(fScriptBundles, 
				new Comparator<BundleInfo>() {
					
					public int compare(BundleInfo o1, BundleInfo o2) {
						return -o1.fNamespace.compareTo(o2.fNamespace);
					}
				});

		if (ScriptEnginePlugin.TRACE_TYPE_RESOLVING) {
			StringBuilder trace= new StringBuilder();
			trace.append(String.format("Registred Script Bundles:%n")); //$NON-NLS-1$
			for (BundleInfo bundleInfo : fScriptBundles) {
				trace.append(String.format("%s: namespace: '%s' basefolder: '%s'%n", //$NON-NLS-1$
						bundleInfo.fBundle.getSymbolicName(), bundleInfo.fNamespace, bundleInfo.fBaseDirectory));
			}
			ScriptEnginePlugin.trace(trace.toString());
		}
	}

	protected boolean includeBundle(BundleInfo bundleInfo) {
		return true;
	}
	
	public void initializeConversion(IScriptTypeConverterFactory converterFactory) {
		// nothing to really resolve
	}

	public DojoScriptTypeFeature resolve(String typeName) {
		// Uses containsKey rather than a null check, so a type that failed to resolve stays cached
		// as null and is not searched again.
		if (fScripts.containsKey(typeName)) {
			return (DojoScriptTypeFeature)fScripts.get(typeName);
		}
		IScriptTypeFeature result= findScript(typeName);
		fScripts.put(typeName, result);
		return (DojoScriptTypeFeature)result;
	}
	
	public InputStream resolveResource(String path) {
		for (BundleInfo bundleInfo : fScriptBundles) {
			// The dotted namespace is turned into a path prefix, so 'dojo.' becomes 'dojo/'. The
			// text after the namespace's length is appended to the base directory; for example,
			// 'dojo/fx.js' becomes '/resources/fx.js'.
			if (path.startsWith(bundleInfo.fNamespace.replace('.', '/'))) {
				String filePath= bundleInfo.fBaseDirectory;
				filePath+= path.substring(bundleInfo.fNamespace.length());
				URL url= FileLocator.find(bundleInfo.fBundle, new Path(filePath), null);
				try {
					// A missing file and an I/O failure both give null. The first bundle whose
					// prefix matches ends the search even when it lacks the file.
					return url != null ? url.openStream() : null;
				} catch (IOException e) {
					return null;
				}
			}
		}
		return null;
	}

	
	
	// private methods
	
	private IScriptTypeFeature findScript(String typeName) {
		for (BundleInfo bundleInfo : fScriptBundles) {
			if (typeName.startsWith(bundleInfo.fNamespace)) {
				String filePath= bundleInfo.fBaseDirectory;
				// For example, type 'dijit.form.Button' with namespace 'dijit.' and base
				// '/resources/' gives '/resources/form/Button.js'. Only the first bundle whose
				// prefix matches is tried, so a missing file there yields null without consulting
				// any other bundle.
				filePath+= typeName.substring(bundleInfo.fNamespace.length()).replace('.', '/');
				filePath+= ".js"; //$NON-NLS-1$
				return DojoScriptTypeFeature.create(typeName, bundleInfo.fBundle, new Path(filePath));
			}
		}
		return null;
	}
}
