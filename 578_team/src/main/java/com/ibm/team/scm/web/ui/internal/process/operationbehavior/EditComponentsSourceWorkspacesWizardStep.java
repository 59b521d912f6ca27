/*
 * A wizard step that hosts the source workspace widget. In postCreate it installs its own
 * _componentsSourceWorkspacesChanged as the widget's change handler, then creates and places the
 * widget, so the first add or remove makes finish available. Results are read through the widget,
 * and a cancel is recorded for isCancelled.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ui.wizard.WizardStepHeader;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.EditComponentsSourceWorkspacesWidget.EditComponentsSourceWorkspacesWidgetParams;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.EditComponentsSourceWorkspacesWidget.IComponentsSourceWorkspacesChangedHandler;

public class EditComponentsSourceWorkspacesWizardStep extends WizardStepHeader implements _Templated {
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.scm.web",
			"ui/internal/process/operationbehavior/templates/EditComponentsSourceWorkspacesWizardStep.html"); //$NON-NLS-1$

	private HTMLElement _contentNode;

	private EditComponentsSourceWorkspacesWidget _editComponentsSourceWorkspacesWidget;

	private EditComponentsSourceWorkspacesWidgetParams _widgetParams;

	/**
	 * Starts false and is only ever set to true, by enableFinish.
	 */
	private boolean _canFinish = false;

	private boolean _cancelled = false;

	public EditComponentsSourceWorkspacesWizardStep(EditComponentsSourceWorkspacesWidgetParams params) {
		super(params);
		_widgetParams = params;
	}

	@Override
	public void postCreate() {
		super.postCreate();
		// Must be set before the widget is built, since the widget's constructor reads the handler
		// from these params. It writes into the params object the caller passed in.
		_widgetParams.sourceWorkspacesChangeHandler = Functions
				.<IComponentsSourceWorkspacesChangedHandler> getFunction(this, "_componentsSourceWorkspacesChanged"); //$NON-NLS-1$

		_editComponentsSourceWorkspacesWidget = new EditComponentsSourceWorkspacesWidget(_widgetParams);
		dojo.place(_editComponentsSourceWorkspacesWidget.domNode, _contentNode);
	}

	public JSMap<String> getStreamComponentsSourceWorkspaces() {
		return _editComponentsSourceWorkspacesWidget.getStreamComponentsSourceWorkspaces();
	}

	public Object canFinish() {
		return _canFinish;
	}

	@Override
	public void onCancel() {
		// Set before super.onCancel, so isCancelled already returns true while the base class
		// handles the cancel.
		_cancelled = true;
		super.onCancel();
	}

	public boolean isCancelled() {
		return _cancelled;
	}

	private void _componentsSourceWorkspacesChanged() {
		enableFinish();
	}

	public void enableFinish() {
		_canFinish = true;
		// Asks the wizard to update its buttons, which picks up the new canFinish value.
		this.triggerButtonStateUpdate();
	}
}
