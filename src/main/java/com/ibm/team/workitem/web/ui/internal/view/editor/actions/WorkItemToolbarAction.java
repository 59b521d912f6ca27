package com.ibm.team.workitem.web.ui.internal.view.editor.actions;

import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JavaScriptException;

public abstract class WorkItemToolbarAction extends DojoObject{

	
	/**
	 *  The button to use for this action.  This must be set in the constructor of the sub class.
	 */
	protected Button _toolbarButton;
	
	/**
	 * Returns the button that was created to handle this action. If the button has not been created
	 * during the initialization phase an exception will be thrown.
	 * @return the button to be placed in the toolbar for this action.
	 */
	public Button getActionButton(){
		if(_toolbarButton == null){
			throw new JavaScriptException("Action button is null. Must initialize toolbar button in constructor.");
		}
		return _toolbarButton;
			
	}

	/**
	 * Sets the visiblity of the action based on the supplied flag
	 * @param visible Controls the display of the _toolbarButton.
	 */
	public void showAction(boolean visible){
		// Like getActionButton, this relies on the subclass having set _toolbarButton in its
		// constructor.
		_toolbarButton.set("visible", visible);
	}
	
	/**
	 * The setters return the same params object so calls can be chained.
	 */
	public static class ToolbarActionParams {
		public boolean enabled;
		public boolean visible;

		public native ToolbarActionParams enabled(boolean enabled);
		
		public native ToolbarActionParams visible(boolean visible);
	}
}
