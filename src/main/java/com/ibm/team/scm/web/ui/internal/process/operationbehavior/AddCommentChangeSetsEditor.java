package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.team.rtc.foundation.web.ui.widgets.AbstractFormWidget;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckBox;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;

/**
 * The custom editor for choosing whether the change set comment and date are included.
 */
public class AddCommentChangeSetsEditor extends AbstractOperationBehaviorCustomEditor implements _Templated {
	@InitializeInPrototype protected String templatePath=dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/process/operationbehavior/templates/AddCommentChangeSetsEditor.html");

	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
	
	HTMLElement _includeCommentDateCheckBoxNode;
	
	private CheckBox _includeCommentCheckBox;
	private CheckBox _includeDateCheckBox;
	

	public static class AddCommentChangeSetsData {
		
		/**
		 * Properties of the action.
		 */
		public Properties properties;
	}
	

	public static class Properties {
		
		/**
		 * The value of the property 'include change set date' when an action is added. The value is "true" or "false".
		 */
		public String date;

		
		/**
		 * The value of the property 'include change set comment' when an action is added. The value is "true" or "false".
		 */
		public String comment;
	}
	
	/**
	 * This is true only after a checkbox click, and initialize sets it back to false.
	 */
	private boolean _changesPending;
	
	
	/**
	 * Creates the <code>AddCommentChangeSetsEditor</code> object from the editor context
	 * 
	 * @param params
	 *            the editor parameters.
	 */
	public AddCommentChangeSetsEditor(AbstractOperationBehaviorCustomEditorParams params) {
		super(params);
	}
	
	@Override
	public void postCreate() {
		super.postCreate();
		
		//Create the event handler for the click event on the checkboxes. 
		AbstractFormWidget.IClickHandler onClickHandler = new AbstractFormWidget.IClickHandler() {
			// Any click counts as a change, even one that restores the loaded state.
			public boolean handleClick(MouseEvent event) {
				_changesPending=true;
				notifyContentChanged();
				return false;
			}
		};

		//Create the 'Include change set comment' widget.
		CheckBox.CheckBoxParameters includeCommentCheckBoxParams = new CheckBox.CheckBoxParameters();
		// Both boxes default to checked, matching what initialize shows when no properties are
		// stored.
		includeCommentCheckBoxParams.checked = true;
		includeCommentCheckBoxParams.label = "Include change set comment";
		includeCommentCheckBoxParams.onClickHandler = onClickHandler;
		_includeCommentCheckBox = new CheckBox(includeCommentCheckBoxParams);
		dojo.place(_includeCommentCheckBox.domNode, _includeCommentDateCheckBoxNode);
		
		//Create the 'Include change set date' widget.
		CheckBox.CheckBoxParameters includeDateCheckBoxParams = new CheckBox.CheckBoxParameters();
		includeDateCheckBoxParams.checked = true;
		includeDateCheckBoxParams.label = "Include change set date";
		includeDateCheckBoxParams.onClickHandler = onClickHandler;
		_includeDateCheckBox = new CheckBox(includeDateCheckBoxParams);
		dojo.place(_includeDateCheckBox.domNode, _includeCommentDateCheckBoxNode);	
	}
	
	@Override
	public void initialize(String content, String operationBehaviorId) {
		// The checkboxes are used below, so postCreate must have run first.
		super.initialize(content, operationBehaviorId);

		//We know we haven't modified the content.
		_changesPending = false;
		
		//Read the stored properties; missing properties leave both checkboxes checked.
		AddCommentChangeSetsData preConditionData = (AddCommentChangeSetsData) dojo.fromJson(content);
		
		Properties properties = null;

		if (preConditionData != null) {
			properties = preConditionData.properties;
		}

		// When properties exist, only the exact string "true" checks a box. A missing field
		// unchecks it. For example, {"properties":{"comment":"true"}} leaves comment checked and
		// date unchecked.
		_includeCommentCheckBox.setChecked(properties == null || (properties.comment != null && properties.comment == "true"));
		_includeDateCheckBox.setChecked(properties == null || (properties.date != null && properties.date == "true"));
	}

	@Override
	public void destroy(boolean preserveDom) {
		
		// The null checks let destroy run twice without touching freed widgets.
		if(this._includeCommentCheckBox != null) {
			this._includeCommentCheckBox.destroy(preserveDom);
			this._includeCommentCheckBox = null;
		}

		if(this._includeDateCheckBox != null) {
			this._includeDateCheckBox.destroy(preserveDom);
			this._includeDateCheckBox = null;
		}
		
		super.destroy(preserveDom);
	}
	
	protected String getContent() {
		//Store the checkbox states as "true"/"false" properties
		AddCommentChangeSetsData preConditionData = new AddCommentChangeSetsData();
		Properties properties = new Properties();
		// Both fields are always written, so a saved value reloads to the same states.
		properties.comment = this._includeCommentCheckBox.isChecked()? "true":"false" ;
		properties.date = this._includeDateCheckBox.isChecked()? "true":"false";
		preConditionData.properties = properties;
		//Serialize the data as JSON
		return dojo.toJson(preConditionData, false);
	}
	
	
	protected boolean canSave() {
		return true;
	}
	
	
	protected String validate() {
		return null;
	}
	
	
	protected boolean changesPending() {
		return _changesPending;
	}
}
