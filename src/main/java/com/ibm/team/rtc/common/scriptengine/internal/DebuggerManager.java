/*
 * Collects debugger activators contributed through the plugin's ".debugger" extension point, and
 * starts or stops them as a group. The constructor creates one activator from each "debugger"
 * element. start then passes the shared context factory from IScriptEnvironment to each activator,
 * and stop shuts them down in the same list order.
 */
package com.ibm.team.rtc.common.scriptengine.internal;

import com.ibm.team.rtc.common.scriptengine.IDebuggerActivator;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class DebuggerManager {

	private List<IDebuggerActivator> fDebuggerActivators;
	
	public DebuggerManager() {
		fDebuggerActivators = new ArrayList<IDebuggerActivator>();
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IExtensionPoint scriptBundleExtensionPoint = extensionRegistry.getExtensionPoint(ScriptEnginePlugin.PLUGIN_ID
				+ ".debugger");
		IExtension[] scriptBundleExtensions = scriptBundleExtensionPoint.getExtensions();
		for (IExtension scriptBundleExtension : scriptBundleExtensions) {
			IConfigurationElement[] configurationElements = scriptBundleExtension.getConfigurationElements();
			for (IConfigurationElement configElement : configurationElements) {
				// Configuration elements with any other name under the extension are skipped.
				if ("debugger".equals(configElement.getName())) {
					try {
						fDebuggerActivators.add((IDebuggerActivator) configElement.createExecutableExtension("activator"));
					} catch (CoreException e) {
						// A contribution that fails to instantiate is logged and left out, so the
						// remaining debuggers still load.
						ScriptEnginePlugin.log(e);
					}
				}
			}
		}
	}

	public void start(){
		for (IDebuggerActivator debuggerActivator : fDebuggerActivators) {
			// Every activator receives the same static context factory.
			debuggerActivator.start(IScriptEnvironment.fgContextFactory);
		}
	}
	
	public void stop(){
		for (IDebuggerActivator debuggerActivator : fDebuggerActivators) {
			debuggerActivator.stop();
		}
	}
	
	
}
