/*
 * Gives access to a plug-in's instance, default and configuration scope preference nodes. Instance
 * methods use the nodes captured by the constructor, while the static methods look the node up by
 * plug-in id on each call. Every write goes through set(IEclipsePreferences, ...), which puts the
 * value and then flushes. Reads of a missing key return an empty string rather than null. It also
 * reads and writes simple key=value files and sets a preference from a dotted id.
 */
package com.ibm.team.process.ide.help.server.prefs;

import com.ibm.team.process.ide.help.server.Activator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Access to a plug-in's instance, default and configuration scope preferences.
 */
public class Preferences  {
	/**
	 * Instance, default and configuration scope nodes for the plug-in id given to the constructor.
	 */
	private IEclipsePreferences prefs;
	private IEclipsePreferences defPrefs;
	private IEclipsePreferences configPrefs;
	
	public Preferences(String pluginId){
		super();
		prefs = getNode(pluginId);
		defPrefs = getDefaultNode(pluginId);
		configPrefs = getConfigNode(pluginId);
	}
	
	public void addListener(IEclipsePreferences.IPreferenceChangeListener listener) {
		prefs.addPreferenceChangeListener(listener);
	}
	
	public String get(String key) {
		return prefs.get(key, ""); //$NON-NLS-1$
	}
	
	public static String get(String pluginId, String preference) {
		IEclipsePreferences p = getNode(pluginId);
		return p.get(preference, ""); //$NON-NLS-1$
	}
	
	public String getDefault(String key) {
		return defPrefs.get(key, ""); //$NON-NLS-1$
	}
	
	public static String getDefault(String pluginId, String preference) {
		IEclipsePreferences p = getDefaultNode(pluginId);
		return p.get(preference, ""); //$NON-NLS-1$
	}
	
	public static String getConfig(String pluginId, String preference) {
		IEclipsePreferences p = getConfigNode(pluginId);
		return p.get(preference, ""); //$NON-NLS-1$
	}
	
	public static String getProperty(String key) {
		// Reads a framework property through the bundle context, so the plug-in must be started
		// for getDefault to be non-null.
		return Activator.getDefault().getBundle().getBundleContext().getProperty(key);
	}
	
	public void set(String key, String value) {
		set(prefs, key, value);
	}
	
	public static void set(String pluginId, String key, String value) {
		IEclipsePreferences p = getNode(pluginId);
		set(p, key, value);
	}
	
	public void setDefault(String key, String value) {
		set(defPrefs, key, value);
	}
	
	public static void setDefault(String pluginId, String key, String value) {
		IEclipsePreferences p = getDefaultNode(pluginId);
		set(p, key, value);
	}

	public static void setConfig(String pluginId, String key, String value) {
		IEclipsePreferences p = getConfigNode(pluginId);
		set(p, key, value);
	}

	/**
	 * Method set.
	 * @param key
	 * @param value
	 */
	public static void set(IEclipsePreferences p, String key, String value) {
		// Flushing right after the put persists the value immediately. A BackingStoreException is
		// swallowed, leaving the value only in memory.
		p.put(key, value);
		try {
			p.flush();
		} catch (BackingStoreException e) {
		}
	}
	
	public static IEclipsePreferences getNode(String pluginId) {
		IEclipsePreferences p = new InstanceScope().getNode(pluginId);
		return p;
	}
	
	public static IEclipsePreferences getDefaultNode(String pluginId) {
		IEclipsePreferences p = new DefaultScope().getNode(pluginId);
		return p;
	}
	
	public static IEclipsePreferences getConfigNode(String pluginId) {
		IEclipsePreferences p = new ConfigurationScope().getNode(pluginId);
		return p;
	}
	
	public static void remove(String pluginId, String key) {
		getNode(pluginId).remove(key);
		try {
			getNode(pluginId).flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}
	
	public static Properties loadPropertyFile(File propFile)  {
		Properties props = new Properties();		
		try {
			BufferedReader reader = new BufferedReader(new FileReader(propFile));
			String line = null;
			while (( line = reader.readLine()) != null) {
				// Lines starting with '#' or lacking '=' are skipped. The split is at the first
				// '=' with no trimming, so "a=b=c" gives key "a" and value "b=c", and "a = b"
				// gives key "a " and value " b".
				if (!line.startsWith("#") && line.indexOf("=") > -1) { //$NON-NLS-1$ //$NON-NLS-2$
					String key = line.substring(0, line.indexOf("=")); //$NON-NLS-1$
					String val = line.substring(line.indexOf("=")+1); //$NON-NLS-1$
					props.setProperty(key, val);
				}
			}
			reader.close();
			return props;		
		} catch (IOException e) {
		}
		// After an IOException, the properties read before the failure are returned.
		return props;
	}
	
	public static void savePropertyFile(File propFile, Properties props) {	
		try {
			if (propFile.exists()) {
				// The file is deleted, its parent directories are created and the file is
				// recreated, so the output replaces the old content. Entries are written in
				// Hashtable key order without escaping.
				propFile.delete();
			}
			propFile.getParentFile().mkdirs();
			propFile.createNewFile();
			PrintWriter writer = new PrintWriter(new FileWriter(propFile));	
			Enumeration keys = props.keys();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				String val = props.getProperty(key);
				writer.println(new StringBuilder(String.valueOf(key)).append('=').append(val).toString());
			}
			writer.close();
		} catch (IOException e) {
		}
	}
	
	public static boolean isDebug() {
		// True only when the instance value is exactly "true"; the comparison is case-sensitive.
		return get("com.ibm.team.process.ide.help", "DEBUG").equals("true"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void setPreference(String id, String val) {
		// id is of the form [qualified-plugin-id].[key]
		if (!id.contains("."))
			return;
		// The split is at the last dot, so "a.b.c.key" gives plug-in id "a.b.c" and key "key". An
		// id with no dot is ignored.
		String pluginId = id.substring(0, id.lastIndexOf("."));
		String key = id.substring(id.lastIndexOf(".")+1);
		
		set(pluginId, key, val);
	}

}
