/*
 * Widget that hosts a text editor inside a parent element supplied in its params. postCreate calls
 * initWebEditor, which checks whether window.orion.editor.Editor exists. If it does not,
 * utilNative adds script tags for the editor scripts and the method returns; the load callback
 * then re-enters initWebEditor for another check. Once the class is present, the widget appends
 * its own DOM node to the given parent, creates the editor through utilNative with this widget as
 * parent, and hands the result to the loaded callback. destroy tears down the editor's text view
 * before the widget itself.
 */
package com.ibm.team.scm.web.ui.internal.widgets.dojoWebEditor;

import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ajax.Ajax;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.utilNative;

public class WebEditor extends _Widget implements _Templated {

	public static interface ICallbackEditorLoaded extends IJSFunction{
		void loaded(Editor editor);
	}

	/**
	 * Inline template: a full-size container with an inner div exposed through the "parent" attach
	 * point.
	 */
	@InitializeInPrototype
	private String templateString = "<div style='width: 100%; height: 100%;'><div dojoAttachPoint='parent'></div></div>";
	
	public static class WebEditorParams extends _WidgetParameters {
		
		public HTMLElement parent;	
		
		public ICallbackEditorLoaded loaded;
		
	}

	private WebEditorParams scmParams;

	/**
	 * Bound to the template's inner div through its attach point; this is separate from the parent
	 * element passed in the params.
	 */
	private HTMLElement parent;
	
	private Editor editor;
	
	public WebEditor(WebEditorParams scmParams) {
		this.scmParams= scmParams;
		this.messages = utilNative.messages;
	}
	
	private Messages messages = null;	
	
	@Override
	public void postCreate() {
		
	    initWebEditor();	    
		
	}	
	
	private void initWebEditor() {
		// check whether the orion editor scripts are already loaded
		Object Editor = null;
		// Walks window.orion, then its editor property, then Editor, stopping at the first null
		// level; Editor stays null unless all three are present.
		Object orion = Properties.getProperty(BrowserEnvironment.window, "orion"); //$NON-NLS-1$
		if (orion != null) {

			Object editor = Properties.getProperty(orion, "editor"); //$NON-NLS-1$						
			if (editor != null) {
				Editor = Properties.getProperty(editor, "Editor"); //$NON-NLS-1$
			}
		}								
		
		if (Editor == null) {		
			utilNative.AddScriptTagsParams params = new utilNative.AddScriptTagsParams();			
			// After the tags load, the callback repeats the whole check, so the creation path
			// below runs only on that later pass.
			params.loaded = new utilNative.ICallbackLoaded() {					
				@Override
				public void loaded() {						
					initWebEditor();					
				}
			};			
			// Every path is built from the web context root returned by Ajax.contextRoot.
			params.src = new String[] {
					Ajax.contextRoot() + "/web/com.ibm.team.scm.web/ui/orion/textview/keyBinding.js", 
					Ajax.contextRoot() + "/web/com.ibm.team.scm.web/ui/orion/textview/textModel.js",
					Ajax.contextRoot() + "/web/com.ibm.team.scm.web/ui/orion/textview/rulers.js",
					Ajax.contextRoot() + "/web/com.ibm.team.scm.web/ui/orion/textview/undoStack.js",
					Ajax.contextRoot() + "/web/com.ibm.team.scm.web/ui/examples/textview/textStyler.js",
					Ajax.contextRoot() + "/web/com.ibm.team.scm.web/ui/orion/editor/editorFeatures.js",
					Ajax.contextRoot() + "/web/com.ibm.team.scm.web/ui/orion/editor/editor.js",
					Ajax.contextRoot() + "/web/com.ibm.team.scm.web/ui/orion/textview/textView.js",
					Ajax.contextRoot() + "/web/com.ibm.team.scm.web/ui/orion/editor/contentAssist.js",
					Ajax.contextRoot() + "/web/com.ibm.team.scm.web/ui/orion/editor/textMateStyler.js",
					Ajax.contextRoot() + "/web/com.ibm.team.scm.web/ui/orion/editor/webContentAssist.js",					
					Ajax.contextRoot() + "/web/com.ibm.team.scm.web/ui/orion/editor/htmlGrammar.js",					
			};					
			utilNative.addScriptTags(params);				
			// Returning here means nothing is attached and loaded is not called on this pass.
			return;		
					
		}
		
		// The widget's node is put into the page parent before the editor is created with this
		// widget as its parent.
		scmParams.parent.appendChild(domNode);
		
		utilNative.CreateEclipseEditorParms parms = new utilNative.CreateEclipseEditorParms();
		
		parms.textViewTitle = messages.StreamWorkspaceView_11;
		parms.parent = this;
		
		editor = utilNative.createEclipseEditor(parms);
		
		// tell the ambient world I'm here
		scmParams.loaded.loaded(editor);		
		
	}	
	
	@Override
	public void destroy(boolean preserveDom) {
		if (editor != null) {
			// Only the text view is destroyed explicitly; the editor reference is cleared whether
			// or not it was set.
			TextView view = this.editor.getTextView();
			if (view != null) {
				view.destroy();
			}
		}
		this.editor = null;
		super.destroy(preserveDom);
	}
	
	public Editor getEditor () {
		return this.editor;
	}
	
}
