/*
 * Represents one script file inside a bundle as the provider of a single named script type.
 * Instances are built only through create, which returns null when findFile yields no URL for the
 * path. The feature keeps the type name and the file's URL as a string, and its initialize step
 * does nothing.
 */
package com.ibm.team.rtc.common.scriptengine.internal.scripts;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.ScriptEnvironmentSetupException;
import com.ibm.team.rtc.common.scriptengine.environment.FileScriptFeature;
import com.ibm.team.rtc.common.scriptengine.environment.IScriptTypeFeature;

import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.osgi.framework.Bundle;

public class DojoScriptTypeFeature extends FileScriptFeature implements IScriptTypeFeature {

	private final String fTypeName;
	private String fFileUrl;

	private DojoScriptTypeFeature(String typeName, URL url, String fileName) {
		super(url, fileName);
		fTypeName= typeName;
		// Stored in external string form and used only by toString.
		fFileUrl= url.toExternalForm();
	}

	public static DojoScriptTypeFeature create(String typeName, Bundle bundle, IPath path) {
		URL url= findFile(bundle, path);
		if (url == null) {
			return null;
		}
		return new DojoScriptTypeFeature(typeName, url, buildFileName(bundle, path));
	}

	public String getProvidedTypeName() {
		return fTypeName;
	}

	public void initialize(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) throws ScriptEnvironmentSetupException {
		// nothing.
	}
	
	@Override
	public String toString() {
		return String.format("Filesystem Script (provides '%s', file '%s')", fTypeName, fFileUrl);
	}
	
}
