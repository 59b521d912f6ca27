package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;

/**
 * Custom editor the handles the Unique Component Name operation behavior.
 * <p>
 * This operation behavior does not have any customization, so the data sent over the wire is empty.
 */
public class UniqueComponentNameEditor extends AbstractOperationBehaviorCustomEditor {

	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
	private MessageDisplayWidget _messageDisplayWidget;
			
	public UniqueComponentNameEditor(AbstractOperationBehaviorCustomEditorParams  params) {
		super(params);
	}

	/**
	 * This is called after the UI is created and the domNode is set. Here we
	 * can do initialization of dom properties, etc.
	 */
	public void postCreate() {
		super.postCreate();
		
		// initialize writes its messages into this widget, so it relies on this having run first.
		this._messageDisplayWidget = new MessageDisplayWidget();
		
		// Position.only replaces any existing children of domNode with the widget.
		dojo.place(this._messageDisplayWidget.domNode, this.domNode, dojo.Position.only);
	}

	/**
	 * Shows a warning when used in a team area, otherwise a note that there is
	 * nothing to configure.
	 * 
	 * @param content the persisted content
	 * @param operationBehaviorId the id of the current operation behavior
	 */
	public void initialize(String content, String operationBehaviorId) {
		super.initialize(content, operationBehaviorId);
		if (this.getProcessInformation().isTeamArea()) {
			JSError error = new JSError();
			
			error.message = "This precondition is most effective for project areas. If you apply this precondition to a team area, the precondition applies only to the members of the team area.";
			error.status = 1;  // 1 -- warning 
			this._messageDisplayWidget.showErrorMessage(error);
		} else {
			this._messageDisplayWidget.showProgressMessage("No specific configuration options");
		}
	}

	
	/**
	 * Called to persist the content. This should produce the JSON string to be
	 * used to persist across executions. If the content should not be saved,
	 * return <code> null </code>.
	 * 
	 * @return The JSON content or <code> null </code>.
	 */
	protected String getContent() {
		// Nothing is persisted for this behavior; a null content pairs with canSave always
		// returning true.
		return null;
	};
	
	/**
	 * Indicates if the content should be saved.
	 * 
	 * @return <code>true</code> if the content should be saved and
	 *         <code>false</code> otherwise
	 */
	protected boolean canSave() {
		// this operation behavior, has no information to save, so it is always savable
		return true;
	}
	
	/**
	 * Validates the editor.
	 * 
	 * @returns null if no error message should be displayed on the editor; otherwise, the error message will be displayed
	 */
	protected String validate() {
		// Always null, so no validation message is ever shown for this editor.
		return null;
	}

}
