/*
 * Confirmation callback for deleting an extended attribute. invoke removes the action's entry from
 * the data model, marks the page dirty, then removes the same entry from the view model's content
 * through an update function.
 */
package com.ibm.team.scm.web.ui.internal.process.attributedefinition;

class DeleteExtendedAttrConfirmCallback  implements ScmExtendedAttributeConfirmationDialog.IExtAttrConfirmDlgCallback {
   	final ScmExtendedAttributePage.DeleteExtendedAttrAction deleteAction;
	
	DeleteExtendedAttrConfirmCallback (ScmExtendedAttributePage.DeleteExtendedAttrAction action) {
		this.deleteAction = action;
		
	}
	
	/**
	 * do the DeleteExtendedAttrAction
	 */
	public void invoke() {
		  this.deleteAction._model.removeAttribute(this.deleteAction._modelEntry);
		  this.deleteAction._page.setDirtyFlag();
	      this.deleteAction._rowEntry.getModel().updateModel(new DeleteExtendedAttrUpdateFunction(this));
	}
			
    
}
