/*
 * A templated widget with one text box where the user types a new folder's name. The constructor
 * stores the localized label text and the parameters. After the template has built _folderName,
 * postCreate forwards each key release to the parent ResourcesEditor's onRefreshed and focuses the
 * box. The parent then reads the typed name through getFolderName and asks isSave whether a name
 * was entered.
 */
package com.ibm.team.scm.web.ui.internal.widgets.resourcesEditor;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.form.TextBox;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.utilNative;

public class NewFolderItem extends _Widget implements _Templated {
	
	/**
	 * Construction parameters; parent is the editor that is told to refresh on every keystroke.
	 */
	public static class NewFolderItemParams extends _WidgetParameters {
		public ResourcesEditor parent;
	}
	
	/**
	 * widgetsInTemplate lets this template create the TextBox that is bound to _folderName.
	 */
	@InitializeInPrototype
	private String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/widgets/resourcesEditor/templates/NewFolderItem.html");
	
	@InitializeInPrototype
	private boolean widgetsInTemplate = true;
	
	private Messages messages = null;	
	
	/**
	 * Label text the template shows, taken from the shared message bundle.
	 */
	private String labelFolderName;
	
	private TextBox _folderName;
	
	private NewFolderItemParams scmParams;

	public NewFolderItem(NewFolderItemParams params, HTMLElement node) {
		this.messages = utilNative.messages;
		this.labelFolderName = messages.NewFolderItem_labelFolderName;
		this.scmParams = params;				
	}		
	
	@Override
	public void postCreate() {						
		// Each key release asks the parent to refresh, so it can check isSave again while the user
		// types.
		this.connect(this._folderName, "onKeyUp", new IEventHandler<KeyboardEvent>() {

			public void handle(KeyboardEvent evt) {		
				scmParams.parent.onRefreshed();				
			}
			
		});
		
		this._folderName.focus();
	}
	
	private void showWidget() {
			
	}		

	public String getFolderName () {
		return (String)this._folderName.attr("value");
	}	
	
	public boolean isSave() {
		// Until the widget's DOM exists there is no text box to read, so saving is refused.
		if (this.domNode  == Undefined.VALUE())
			return false;

		String name = (String)this._folderName.attr("value"); //$NON-NLS-1$
		// Example: "" gives false and "docs" gives true; whitespace-only names are not trimmed, so
		// they count as non-empty.
		if (name.length() == 0){
			return false;	
		}									

		return true;
	}	

}
