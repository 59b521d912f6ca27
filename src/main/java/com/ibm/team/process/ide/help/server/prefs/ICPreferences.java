/*
 * Stores one help information center as six string preferences under the plug-in's node and
 * rebuilds IC objects from them. setIC writes the instance-scope values and clears the help TOC
 * cache. getIC and getDefaultIC read the instance and default values and pass them through
 * prefsToIC, which gives null when the stored name is empty. getContributedIC builds an enabled IC
 * from the first harvester extension element, and setDefaultIC writes the same fields into the
 * default scope.
 */
package com.ibm.team.process.ide.help.server.prefs;

import com.ibm.team.process.ide.help.common.IC;

import java.net.MalformedURLException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.help.internal.HelpPlugin;

/**
 * Stores the selected help information center in the plug-in preferences.
 */
public class ICPreferences extends Preferences  {
	private	static final String PLUGIN_ID = "com.ibm.team.process.ide.help";

	public ICPreferences() {
		super(PLUGIN_ID);
	}

	/**
	 * A null ic writes an empty string for every key, which later makes getIC return null.
	 */
	public static void setIC(IC ic) {
		String name = ""; //$NON-NLS-1$
		String host = ""; //$NON-NLS-1$
		String path = ""; //$NON-NLS-1$
		String protocol = ""; //$NON-NLS-1$
		String port = ""; //$NON-NLS-1$
		String enabled= ""; //$NON-NLS-1$
		if (ic != null) {
			name = ic.getName();
			protocol = ic.getProtocol();
			host = ic.getHost();
			// Port and enabled flag are stored as text, for example port 8080 becomes "8080" and
			// enabled true becomes "true".
			port = new StringBuilder(String.valueOf(ic.getPort())).toString();
			path = ic.getPath();
			enabled = new StringBuilder(String.valueOf(ic.isEnabled())).toString();
		}
		set(PLUGIN_ID, "elmHelpName", name); //$NON-NLS-1$
		set(PLUGIN_ID, "elmHelpHost", host); //$NON-NLS-1$
		set(PLUGIN_ID, "elmHelpPath", path); //$NON-NLS-1$
		set(PLUGIN_ID, "elmHelpProtocol", protocol); //$NON-NLS-1$
		set(PLUGIN_ID, "elmHelpPort", port); //$NON-NLS-1$
		set(PLUGIN_ID, "elmHelpICEnabled", enabled); //$NON-NLS-1$
		// Discards the help system's cached tables of contents after every change of the stored
		// center.
		HelpPlugin.getTocManager().clearCache();
	}
	
	public static IC getIC() {
		return prefsToIC(get(PLUGIN_ID, "elmHelpName"),get(PLUGIN_ID, "elmHelpProtocol"),get(PLUGIN_ID, "elmHelpHost"), //$NON-NLS-1$ //$NON-NLS-2$
				get(PLUGIN_ID, "elmHelpPort"),get(PLUGIN_ID, "elmHelpPath"), get(PLUGIN_ID, "elmHelpICEnabled")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public static IC getDefaultIC() throws MalformedURLException {
		return prefsToIC(getDefault(PLUGIN_ID, "elmHelpName"),getDefault(PLUGIN_ID, "elmHelpProtocol"),getDefault(PLUGIN_ID, "elmHelpHost"), //$NON-NLS-1$ //$NON-NLS-2$
				getDefault(PLUGIN_ID, "elmHelpPort"),getDefault(PLUGIN_ID, "elmHelpPath"), getDefault(PLUGIN_ID, "elmHelpICEnabled")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public static IC prefsToIC(String name, String protocol, String host, String port, String path, String state) {
		IC ic = null;
		// An empty name means no center is stored, so null is returned.
		if (!name.equals("")) {  //$NON-NLS-1$
			try {
				ic = new IC(name, new StringBuilder(String.valueOf(protocol)).append("://").append(host)  //$NON-NLS-1$
						.append(":").append(port).append(path).toString(), Boolean.parseBoolean(state)); //$NON-NLS-1$
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				System.out.println(name);
				System.out.println(host);
				System.out.println(port);
				System.out.println(path);
				System.out.println(state);
				e.printStackTrace();
			}
		}
		return ic;
	}
	
	public static IC getContributedIC() {
		// Only the first harvester element is used, and the protocol falls back to "http" when the
		// attribute is absent. When no element exists, configs[0] throws
		// ArrayIndexOutOfBoundsException, which is not caught here.
		IConfigurationElement [] configs  = Platform.getExtensionRegistry().getConfigurationElementsFor(PLUGIN_ID + ".harvester");
		IC ic = null;
		try {
			ic = new IC(configs[0].getAttribute("name"), new StringBuilder(String.valueOf(configs[0].getAttribute("protocol") != null ? configs[0].getAttribute("protocol") : "http")).append("://") //$NON-NLS-1$
				.append(configs[0].getAttribute("host")).append(":").append(configs[0].getAttribute("port")).append(configs[0].getAttribute("path")).toString(), true); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (InvalidRegistryObjectException e) {
			e.printStackTrace();
		}
		return ic;
	}
	
	public static void setDefaultIC(IC ic) {
		String name = ""; //$NON-NLS-1$
		String host = ""; //$NON-NLS-1$
		String path = ""; //$NON-NLS-1$
		String protocol = ""; //$NON-NLS-1$
		String port = ""; //$NON-NLS-1$
		String enabled= ""; //$NON-NLS-1$
		name = ic.getName();
		protocol = ic.getProtocol();
		host = ic.getHost();
		port = new StringBuilder(String.valueOf(ic.getPort())).toString();
		path = ic.getPath();
		enabled = new StringBuilder(String.valueOf(ic.isEnabled())).toString();
		// Unlike setIC, this needs a non-null ic. The instance's setDefault writes to the default
		// scope and flushes each value.
		Preferences prefs = new Preferences(PLUGIN_ID);
		prefs.setDefault("elmHelpName", name); //$NON-NLS-1$
		prefs.setDefault("elmHelpHost", host); //$NON-NLS-1$
		prefs.setDefault("elmHelpPath", path); //$NON-NLS-1$
		prefs.setDefault("elmHelpProtocol", protocol); //$NON-NLS-1$
		prefs.setDefault("elmHelpPort", port); //$NON-NLS-1$
		prefs.setDefault("elmHelpICEnabled", enabled); //$NON-NLS-1$
	}

}
