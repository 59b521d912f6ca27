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
 * Editor for the protect closed change sets operation behavior.
 * 
 */
public class ProtectClosedChangeSetsEditor extends AbstractOperationBehaviorCustomEditor implements _Templated {
	/**
	 * <p>
	 * Template URL for this template-based widget. In the prototype, the
	 * property value of the prototype is set as the default for all instances of
	 * this module unless it is explicitly overridden by a specific instance.
	 * </p>
	 * <p>
	 * DO NOT EDIT OUTSIDE OF EXTERNAL TEMPLATES
	 * <em>(as is the case with all _Template property values).</em>
	 * </p>
	 * 
	 * @type string
	 */
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", //$NON-NLS-1$
			"ui/internal/process/operationbehavior/templates/ProtectClosedChangeSetsEditor.html"); //$NON-NLS-1$


	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
	
	HTMLElement _differentProjectCheckBoxNode;

	private CheckBox _differentprojectCheckBox;

	private boolean _changesPending;

	/**
	 * Captures the structure of the (precondition) content edited by this
	 * editor.
	 * 
	 */
	public static class ProtectClosedChangeSetsPreconditionData {
		public Properties properties;
	}

	public static class Properties {
		public String restrictToSameProject;
	}

	public ProtectClosedChangeSetsEditor(AbstractOperationBehaviorCustomEditor.AbstractOperationBehaviorCustomEditorParams params) {
		super(params);

	}

	/* (non-Javadoc)
	 * @see com.ibm.jdojo.dijit._Widget#postCreate()
	 */
	@Override
	public void postCreate() {
		super.postCreate();

		// create widget
		final CheckBox.CheckBoxParameters checkBoxParams = new CheckBox.CheckBoxParameters();
		checkBoxParams.checked = false;
		checkBoxParams.label = "For components that are owned by a project area or team area, restrict change sets from being associated with work items in other project areas"; //$NON-NLS-1$
		checkBoxParams.onClickHandler = new AbstractFormWidget.IClickHandler() {

			public boolean handleClick(MouseEvent event) {
				_changesPending = true;
				notifyContentChanged();
				return false;
			}

		};

		// render widget
		this._differentprojectCheckBox = new CheckBox(checkBoxParams);

		dojo.place(this._differentprojectCheckBox.domNode, this._differentProjectCheckBoxNode);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.jdojo.process.web.ui.operationbehavior.
	 * AbstractOperationBehaviorCustomEditor#initialize(java.lang.String, java.lang.String)
	 */
	@Override
	public void initialize(String content, String operationBehaviorId) {
		super.initialize(content, operationBehaviorId);
		this._changesPending = false;

		/*
		 * Deserialize content, which is of type
		 * ProtectClosedChangeSetsPreconditionData
		 */
		final ProtectClosedChangeSetsPreconditionData preConditionData = (ProtectClosedChangeSetsPreconditionData) dojo
				.fromJson(content); 
		Properties properties = null;
		if (preConditionData != null) {
			properties = preConditionData.properties;
		}
		this._differentprojectCheckBox.setChecked(properties != null && properties.restrictToSameProject == "true");  //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ibm.jdojo.dijit._Widget#destroy(boolean)
	 */
	@Override
	public void destroy(boolean preserveDom) {
		if (this._differentprojectCheckBox != null) {
			this._differentprojectCheckBox.destroy(preserveDom);
			this._differentprojectCheckBox = null;
		}
		super.destroy(preserveDom);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.jdojo.process.web.ui.operationbehavior.
	 * AbstractOperationBehaviorCustomEditor#getContent()
	 */
	protected String getContent() {
		final ProtectClosedChangeSetsPreconditionData preConditionData = new ProtectClosedChangeSetsPreconditionData();

		final Properties properties = new Properties();
		properties.restrictToSameProject = (this._differentprojectCheckBox.isChecked()?"true":"false");  //$NON-NLS-1$  //$NON-NLS-2$

		preConditionData.properties = properties;

		final String content = dojo.toJson(preConditionData, false);
		return content;
	}

	/* (non-Javadoc)
	 * @see com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor#canSave()
	 */
	protected boolean canSave() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor#validate()
	 */
	protected String validate() {
		// No preconditions to validate
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor#changesPending()
	 */
	protected boolean changesPending() {
		return this._changesPending;
	}
}
