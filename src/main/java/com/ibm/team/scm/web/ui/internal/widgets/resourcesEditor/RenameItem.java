/*
 * A templated widget for renaming an existing versionable. postCreate fills _itemName with the
 * versionable's current name. Like the new-folder widget, it forwards each key release to the
 * parent ResourcesEditor's onRefreshed. getNewName returns the text box value, and isSave reports
 * whether that value is non-empty and differs from the original name. versionableDTO must be set
 * in the params before postCreate runs, because postCreate dereferences it.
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
import com.ibm.team.scm.web.dtos.VersionableDTO;

public class RenameItem extends _Widget implements _Templated {
	
	/**
	 * parent receives refresh calls; versionableDTO supplies the starting name and the value
	 * isSave compares against.
	 */
	public static class RenameItemItemParams extends _WidgetParameters {
		public ResourcesEditor parent;
		public VersionableDTO versionableDTO;
	}
	
	@InitializeInPrototype
	private String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/widgets/resourcesEditor/templates/RenameItem.html");
	
	@InitializeInPrototype
	private boolean widgetsInTemplate = true;
	
	private Messages messages = null;	
	
	private String labelFolderName;
	
	private TextBox _itemName;
	
	private RenameItemItemParams scmParams;

	public RenameItem(RenameItemItemParams params, HTMLElement node) {
		this.messages = utilNative.messages;
		this.labelFolderName = messages.NewFolderItem_labelFolderName;
		this.scmParams = params;				
	}		
	
	@Override
	public void postCreate() {						
		// Prefilling lets the user edit the current name, and it keeps isSave false until the text
		// actually changes.
		this._itemName.attr("value", this.scmParams.versionableDTO.versionable.name);
		
		// Each keystroke asks the parent to refresh, so it can check isSave again as the name
		// changes.
		this.connect(_itemName, "onKeyUp", new IEventHandler<KeyboardEvent>() {

			public void handle(KeyboardEvent evt) {		
				scmParams.parent.onRefreshed();				
			}
			
		});

	}
	
	private void showWidget() {
			
	}		

	public String getNewName () {
		return (String)this._itemName.attr("value");
	}	
	
	public boolean isSave() {
		// With no DOM yet there is no text box to read, so no save is offered.
		if (this.domNode  == Undefined.VALUE())
			return false;

		// if nothing changed it is not save
		String name = (String)this._itemName.attr("value"); //$NON-NLS-1$
		// Example with original name "a.txt": "" gives false, "a.txt" gives false and "b.txt"
		// gives true.
		if (name.length() == 0){
			return false;	
		}									

		if (name != this.scmParams.versionableDTO.versionable.name) {
			return true;
		}

		return false;
	}	

}
