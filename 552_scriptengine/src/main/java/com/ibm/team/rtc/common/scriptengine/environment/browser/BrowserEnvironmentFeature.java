/*
 * Sets up a browser-like script scope. It first defines the env.js file feature, then installs a
 * global "document" accessor pair bound to a DOM Document, then runs the Dojo setup inherited from
 * DojoFeature. After the inherited configure step it marks the dojo object as a browser and
 * replaces its window-unload registration. One field holds the document and is shared by the
 * script getter, the script setter and the Java getDocument/setDocument pair, so a change made
 * from either side is seen by the other.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.DebuggingFeature;
import com.ibm.team.rtc.common.scriptengine.environment.FileScriptFeature;
import com.ibm.team.rtc.common.scriptengine.environment.IScriptEnvironmentFeature;
import com.ibm.team.rtc.common.scriptengine.environment.SuperGlobalFeature;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.DojoFeature;

import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.Path;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.w3c.dom.Document;

/**
 * Defines the top-level "document" field on the global object.
 * Also provides env.js and some other dojo-isms to make DOM manipulations easier. 
 */
public class BrowserEnvironmentFeature extends DojoFeature {
	/**
	 * This is a static preset list, so every environment built from it shares the same
	 * BrowserEnvironmentFeature instance and therefore the same document field.
	 */
	public static final List<IScriptEnvironmentFeature> BROWSER_ENV_FEATURES = Arrays
			.asList(
					new IScriptEnvironmentFeature[] {
							new SuperGlobalFeature(),
							new BrowserEnvironmentFeature(),
							new DebuggingFeature() });

	private Document fDocument;
	private final IScriptEnvironmentFeature fBrowserEnvironmentFeature = 
		new FileScriptFeature(
				"com.ibm.team.rtc.common.scriptengine", new Path("resources/browser/env.js")); //$NON-NLS-1$ //$NON-NLS-2$
	
	public BrowserEnvironmentFeature() {
		try {
			// Starts with an empty in-memory DOM document, so the field holds a Document before
			// any setDocument call.
			fDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			// The constructor declares no checked exceptions, so a parser configuration failure is
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
	
	public void setDocument(Document document) {
		fDocument = document;
	}
	
	public Document getDocument() {
		return fDocument;
	}	
	
	@Override
	public void define(Context cx, Scriptable scope,
			IScriptEnvironment scriptEnvironment) {
		fBrowserEnvironmentFeature.define(cx, scope, scriptEnvironment);
		// expose the document as a getter/setter property of the global scope
		((ScriptableObject) scope).setGetterOrSetter("document", 0,
				new Callable() {
					public Object call(Context cx, Scriptable scope,
							Scriptable thisObj, Object[] args) {
						// This callable is the setter: it converts the assigned script value to a
						// Document, stores it in the shared field and returns it wrapped for
						// script.
						fDocument = (Document) Context.jsToJava(args[0], Document.class);
						return Context.javaToJS(fDocument, scope);
					}
				}, true);
		((ScriptableObject) scope).setGetterOrSetter("document", 0,
				new Callable() {
					public Object call(Context cx, Scriptable scope,
							Scriptable thisObj, Object[] args) {
						return Context.javaToJS(fDocument, scope);
					}
				}, false);
		// Runs after the accessor is installed, so script code evaluated during the Dojo setup can
		// already read document.
		super.define(cx, scope, scriptEnvironment);
	}

	@Override
	protected void configure(Context cx, Scriptable scope,
			IScriptEnvironment environment) {
		super.configure(cx, scope, environment);
		// Assumes super.configure has already defined a dojo global object; if that object is
		// absent, the cast to Scriptable fails.
		Scriptable dojo = (Scriptable) ScriptableObject.getProperty(scope,
				"dojo");
		ScriptableObject.putProperty(dojo, "isBrowser", true);
		ScriptableObject.putProperty(dojo, "addOnWindowUnload",
				new BaseFunction() {
					public Object call(Context cx, Scriptable scope,
							Scriptable thisObj, Object[] args) {
						// unload handlers are ignored
						return null;
					}
				});
	}

}
