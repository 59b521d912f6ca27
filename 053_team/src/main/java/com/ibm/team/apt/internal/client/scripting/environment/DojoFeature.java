/*
 * Builds a fixed, ordered list of script features at construction and replays it into a Rhino
 * scope on each define call. The list holds one Dojo script file, one Dojo localization bundle and
 * fourteen CLDR localization bundles, all read from this plugin's scripts/dojo folder. The list is
 * filled only in the constructor and only read in define, so each define call applies the same
 * features in the same order. After defining them, define strips the "java" and "Packages"
 * top-level names from the scope.
 */
package com.ibm.team.apt.internal.client.scripting.environment;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.scripting.IScriptEnvironment;
import com.ibm.team.apt.internal.common.scripting.environment.FileLocalizationFeature;
import com.ibm.team.apt.internal.common.scripting.environment.FileScriptFeature;
import com.ibm.team.apt.internal.common.scripting.environment.IScriptEnvironmentFeature;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class DojoFeature implements IScriptEnvironmentFeature {

	/**
	 * Every feature resolves its files against this plugin's id, so all paths below are relative
	 * to this plugin.
	 */
	private static final String DOJO_PLUGIN= PlanningClientPlugin.getPluginId();
	
	/**
	 * Insertion order here is the order define applies the features; the script file is added
	 * before any localization bundle.
	 */
	private final List<IScriptEnvironmentFeature> fDojoFileFeatures= new ArrayList<IScriptEnvironmentFeature>();
	
	public DojoFeature() {
		// Resolves to scripts/dojo/dojo.js.uncompressed.js inside the plugin.
		fileFeature("dojo.js.uncompressed.js");
		dojoLocalizationFeature("colors");
		cldrLocalizationFeature("buddhist");
		cldrLocalizationFeature("chinese");
		cldrLocalizationFeature("coptic");
		cldrLocalizationFeature("currency");
		cldrLocalizationFeature("ethiopic");
		cldrLocalizationFeature("gregorian");
		cldrLocalizationFeature("hebrew");
		cldrLocalizationFeature("indian");
		cldrLocalizationFeature("islamic-civil");
		cldrLocalizationFeature("islamic");
		cldrLocalizationFeature("japanese");
		cldrLocalizationFeature("number");
		cldrLocalizationFeature("persian");
		cldrLocalizationFeature("roc");
	}

	@Override
	public void define(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) {
		// Each feature defines into the same scope, so a later feature sees whatever earlier ones
		// added.
		for (IScriptEnvironmentFeature dojoFeature : fDojoFileFeatures) {
			dojoFeature.define(cx, scope, scriptEnvironment);
		}
		
		// remove java and Packages
		for (String topName : new String[] { "java", "Packages" }) {
			Object topProperty= ScriptableObject.getProperty(scope, topName);
			// getProperty also searches the prototype chain; deletion is done only when the name
			// is found there.
			if (topProperty != Scriptable.NOT_FOUND)
				ScriptableObject.deleteProperty(scope, topName);
		}
		
	}
	
	private void fileFeature(String fileName) {
		fDojoFileFeatures.add(new FileScriptFeature(DOJO_PLUGIN, new Path("scripts/dojo/" + fileName)));
	}
	
	private void cldrLocalizationFeature(String name) {
		// For example, "gregorian" becomes bundle "gregorian" in package "dojo.cldr", read from
		// scripts/dojo/cldr/nls/.
		fDojoFileFeatures.add(new FileLocalizationFeature("dojo.cldr", name, DOJO_PLUGIN, new Path("scripts/dojo/cldr/nls/"))); //$NON-NLS-1$
	}
	
	private void dojoLocalizationFeature(String name) {
		// Same as the CLDR variant but with package "dojo" and folder scripts/dojo/nls/, used here
		// only for "colors".
		fDojoFileFeatures.add(new FileLocalizationFeature("dojo", name, DOJO_PLUGIN, new Path("scripts/dojo/nls/"))); //$NON-NLS-1$
	}
	
	
}
