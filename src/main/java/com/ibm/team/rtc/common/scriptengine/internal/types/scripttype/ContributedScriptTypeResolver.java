/*
 * Builds the list of script type classes that installed plug-ins contribute through the extension
 * registry and hands it to the ScriptTypeResolver base class. The list is read once, while the
 * constructor runs, by walking every extension of the scriptTypes extension point and loading each
 * named class from the contributing bundle.
 */
package com.ibm.team.rtc.common.scriptengine.internal.types.scripttype;

import com.ibm.team.rtc.common.scriptengine.AbstractScriptType;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.ScriptTypeResolver;
import com.ibm.team.rtc.common.scriptengine.internal.ScriptEnginePlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ContributedScriptTypeResolver extends
		ScriptTypeResolver {

	public ContributedScriptTypeResolver() {
		super(readApiExtensions());
	}

	/**
	 * Returns the classes in the order the registry reports extensions and their elements; the
	 * list is empty when nothing is contributed.
	 */
	private static List<Class<? extends AbstractScriptType>> readApiExtensions() {
		List<Class<? extends AbstractScriptType>> result = new ArrayList<Class<? extends AbstractScriptType>>();
		
		IExtensionRegistry registry= Platform.getExtensionRegistry();
        IExtensionPoint point= registry.getExtensionPoint("com.ibm.team.rtc.common.scriptengine.scriptTypes");
        for (IExtension extension : point.getExtensions()) {
        	// The bundle is looked up by the extension's namespace, so each class is loaded with
        	// that bundle's class loader.
        	Bundle bundle = Platform.getBundle(extension.getNamespaceIdentifier());
        	for (IConfigurationElement element : extension.getConfigurationElements()) {
        		// Only "type" elements are read; any other element name is skipped without a log
        		// entry.
        		if (element.getName().equals("type")) {
        			String className = element.getAttribute("class");
        			
					try {
						// A class that cannot be found is logged and skipped. A class that loads
						// but does not extend AbstractScriptType makes asSubclass throw
						// ClassCastException, which this catch does not handle.
						result.add(bundle.loadClass(className)
								.asSubclass(AbstractScriptType.class));
					} catch (ClassNotFoundException e) {
						ScriptEnginePlugin.log(String.format("Ignored unknown ScriptType class '%s' of extension point '%s' (Bundle '%s')", 
								className,
								extension.getExtensionPointUniqueIdentifier(),
								extension.getNamespaceIdentifier()),
								e);
					}
        		}
        	}
        }
		
		return result;
	}

}
