/*
 * Adds an Add Resources button to the given toolbar. Each click opens a new AddResourcesDialog
 * bound to the view model given at construction.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.tab.actions;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.jazz.ui.SimpleToolbar;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.AddResourcesDialog;
import com.ibm.team.tpt.web.ui.internal.TPTImagePool;

/**
 * Add resource action.  Adds resource to the allocation grid. 
 *
 */
public class AddResourceAction extends DojoObject {
	private ViewModel fViewModel;
	
	public AddResourceAction(SimpleToolbar toolBar, ViewModel viewModel) {
		this.fViewModel = viewModel;
		
		Button.ButtonParameters params = new Button.ButtonParameters();
	
		params.imgClass = Sprites.cssClassName(TPTImagePool.ADD_TAB); 
		params.label = "Add Resources"; //$NON-NLS-1$
		params.title = "Add Resources"; //$NON-NLS-1$
		Button button = new Button(params);
		// Clicks are routed by method name, so renaming showAddUserDialog would silently
		// disconnect the button.
		dojo.connect(button, "onClick", this, "showAddUserDialog");  //$NON-NLS-1$ //$NON-NLS-2$
		
		// The button appears only once its DOM node is appended to the toolbar's node.
		toolBar.domNode.appendChild(button.domNode);
	}
	
	private void showAddUserDialog() {
		// A new dialog is built on each click, so no dialog state carries over between openings.
		AddResourcesDialog fDialog = new AddResourcesDialog();
		fDialog.setViewModel(fViewModel);
		fDialog.show();
	}
}
