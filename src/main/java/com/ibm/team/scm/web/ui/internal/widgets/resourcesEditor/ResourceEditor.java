/*
 * A styled box that wraps a ResourcesEditor as its content. postCreate sets the box to
 * header-less, non-closable editor trim and builds the inner editor from the same params. It
 * places the editor's DOM node in a fresh div and stores that div as contentNode. When the inner
 * editor's dispose fires, the box closes itself, and destroy tears the inner editor down before
 * the box. startup must follow postCreate because it uses the editor created there.
 */
package com.ibm.team.scm.web.ui.internal.widgets.resourcesEditor;

import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.team.scm.web.dtos.VersionableDTO;
import com.ibm.team.scm.web.ui.internal.page.ScmPageController;

public class ResourceEditor extends StyledBox implements _Templated {

	/**
	 * The same params object is passed unchanged to ResourcesEditor, so these fields and callbacks
	 * also configure the inner editor.
	 */
	public static class ResourceEditorParams extends StyledBoxParameters {
		public String mode;
		public String hint;
		public VersionableDTO versionableDTO;
		public String workspaceId;
		public String componentId;
		public String path; 
		public String itemType;  
		public String itemId;
		public ScmPageController pageController;
		public ICallbackOnResourceEditorSaved onResourceEditorSaved;
		public ICallbackOnResourceEditorClose onResourceEditorClose;
		public ICallbackOnResourceEditorCancelled onResourceEditorCancelled;		
	}
	
	ResourceEditorParams args;
	
	ResourcesEditor editor;
	
	HTMLElement contentNode;
	
	boolean headerless;
	
	boolean closable;
	
	StyledBox.TrimStyles trim;
	
	public ResourceEditor(ResourceEditorParams params) {
		super(params);
		this.args = params;
	}
		
	@Override
	public void postCreate() {		
				
		this.headerless = true;
		this.closable = false;
		this.trim = TrimStyles.EDITOR;
		
		HTMLElement contentNode = (HTMLElement)BrowserEnvironment.window.document.createElement("div");
		this.editor = new ResourcesEditor(this.args);
		
		// When the inner editor disposes itself, onChildClose closes this wrapper too.
		this.connect(this.editor, "dispose", new IEventHandler<Event>() {
			public void handle(Event eventObject) {
			    onChildClose();
			}
		});
				    	
		contentNode.appendChild(this.editor.domNode);
		
		this.contentNode = contentNode;
		
		// Called last so headerless, closable, trim and contentNode are already set when the
		// superclass postCreate runs.
		super.postCreate();	
		
	}	
	
	/**
	 * Delegates to the inner editor; if postCreate has not run, editor is still null.
	 */
	public void startup() {
		this.editor.startup();

	}
	
	public void onChildClose () {
		// close gets undefined because no originating DOM event exists here.
		this.close((Event)Undefined.VALUE());
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		// Clearing editor after the first call makes a repeated destroy skip the inner teardown;
		// the inner editor gets an undefined preserveDom.
		if (this.editor != null) {
			this.editor.destroy(Undefined.BOOLEAN());
			this.editor = null;
		}
		super.destroy(preserveDom);
	}
	
	/**
	 * Callback function types carried in ResourceEditorParams.
	 */
	public static interface ICallbackOnResourceEditorCancelled extends IJSFunction{
		void onResourceEditorCancelled();
	}
	
	public static interface ICallbackOnResourceEditorClose extends IJSFunction{
		void onResourceEditorClose();
	}
	
	public static interface ICallbackOnResourceEditorSaved extends IJSFunction{
		void onResourceEditorSaved(String workItemId);
	}		
	
}
