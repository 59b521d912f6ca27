/*
 * Builds a two-step dialog that edits stream component permissions and then the approved source
 * workspaces, handing both steps the same configured permissions as a starting point. Dojo
 * connections link step navigation and the wizard's close event back to this object, which keeps
 * the two steps' finish buttons in agreement. On close, unless either step was cancelled, it
 * passes the results of both steps to the caller's callback and then tears the steps down.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.jazz.ui.Wizard;
import com.ibm.jdojo.jazz.ui.wizard.WizardStep;
import com.ibm.jdojo.jazz.ui.wizard.WizardStepHeader;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;

public class EditComponentsPermissionWizard extends DojoObject {

	/**
	 * Input bundle read only by the constructor; the same configuredPermissions object is given to
	 * both steps.
	 */
	public static class EditComponentsPermissionWizardParams extends DojoObject {
		public String projectAreaId;
		public StreamComponentsPreconditionRepresentation.StreamComponentsPermissionWrapper configuredPermissions;
		public IEditComponentsWizardCallback finishCallback;
	}

	/**
	 * Called when the wizard is closed.
	 */
	public interface IEditComponentsWizardCallback extends IJSFunction {
		/**
		 * Receives the permissions from the first step and the source workspaces from the second,
		 * as a map keyed by string.
		 */
		public void /*function*/ invoke(
				StreamComponentsPreconditionRepresentation.StreamComponentsPermissionWrapper configuredPermissions,
				JSMap<String> configuredSourceWorkspaces);
	}

	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

	private EditComponentsPermissionWizardStep _editComponentsPermissionWizardStep;
	private EditComponentsSourceWorkspacesWizardStep _editComponentsSourceWorkspacesWizardStep;
	private IEditComponentsWizardCallback _finishCallback;
	/**
	 * Holds every dojo connection made in the constructor so that the teardown step can disconnect
	 * each one.
	 */
	private ConnectHandle[] _connectHandles = (ConnectHandle[]) JSArrays.create();

	private Wizard _wizard;

	public EditComponentsPermissionWizard(EditComponentsPermissionWizardParams params) {
		_finishCallback = params.finishCallback;

		EditComponentsPermissionWidget.EditComponentsPermissionWidgetParams editComponentPermissionParams = new EditComponentsPermissionWidget.EditComponentsPermissionWidgetParams();
		editComponentPermissionParams.projectAreaId = params.projectAreaId;
		editComponentPermissionParams.configuredPermissions = params.configuredPermissions;

		_editComponentsPermissionWizardStep = new EditComponentsPermissionWizardStep(editComponentPermissionParams);
		_editComponentsPermissionWizardStep.stepTitle = "Configure Permissions";

		EditComponentsSourceWorkspacesWidget.EditComponentsSourceWorkspacesWidgetParams editComponentSourceWorkspacesParams = new EditComponentsSourceWorkspacesWidget.EditComponentsSourceWorkspacesWidgetParams();
		editComponentSourceWorkspacesParams.configuredPermissions = params.configuredPermissions;

		_editComponentsSourceWorkspacesWizardStep = new EditComponentsSourceWorkspacesWizardStep(editComponentSourceWorkspacesParams);
		_editComponentsSourceWorkspacesWizardStep.stepTitle = "Configure Approved Sources";

		WizardStepHeader[] pages = new WizardStepHeader[] {
				_editComponentsPermissionWizardStep,
				_editComponentsSourceWorkspacesWizardStep
		};

		Wizard.WizardPrameters wizardParams = new Wizard.WizardPrameters();
		wizardParams.showStepSummary = true;
		wizardParams.primaryTitle = "Edit Permissions";
		// The step headers are cast through Object to match the array type the wizard parameters
		// expect.
		wizardParams.steps = (WizardStep[]) (Object) pages;
		wizardParams.width = "50em";

		_wizard = new Wizard(wizardParams);

		// Moving forward re-checks whether the first step can finish, and moving back does the
		// same for the second, so Finish is enabled on the step being entered.
		JSArrays.<ConnectHandle>push(_connectHandles, dojo.<EditComponentsPermissionWizardStep>connect(_editComponentsPermissionWizardStep, "onNext", this, "_onNextInPermissionWizardStep"));
		JSArrays.<ConnectHandle>push(_connectHandles, dojo.<EditComponentsSourceWorkspacesWizardStep>connect(_editComponentsSourceWorkspacesWizardStep, "onPrevious", this, "_onPreviousInSourceWorkspacesWizardStep"));

		// Hooking the wizard's close method makes the result delivery and cleanup below run
		// whenever the dialog closes.
		JSArrays.<ConnectHandle>push(_connectHandles, dojo.<Wizard>connect(_wizard, "close", this, "_onClose"));
	}


	/**
	 * If the permission step reports that it can finish, Finish is enabled on the source
	 * workspaces step as well.
	 */
	private void _onNextInPermissionWizardStep() {
		if ((Boolean)_editComponentsPermissionWizardStep.canFinish()) {
			_editComponentsSourceWorkspacesWizardStep.enableFinish();
		}
	}

	private void _onPreviousInSourceWorkspacesWizardStep() {
		if ((Boolean)_editComponentsSourceWorkspacesWizardStep.canFinish()) {
			_editComponentsPermissionWizardStep.enableFinish();
		}
	}

	private void _onClose() {
		// The callback runs only when neither step was cancelled; otherwise the wizard closes
		// without reporting results.
		if (!_editComponentsPermissionWizardStep.isCancelled() && !_editComponentsSourceWorkspacesWizardStep.isCancelled()) {
			_finishCallback.invoke(_editComponentsPermissionWizardStep.getStreamComponentsPermission(), _editComponentsSourceWorkspacesWizardStep.getStreamComponentsSourceWorkspaces());
		}
		// Cleanup runs after the callback, so both step getters are read while the steps still
		// exist.
		_destroyWizard();
	}

	/**
	 * The null checks make a second call harmless, because each step is destroyed only once and
	 * then cleared.
	 */
	private void _destroyWizard() {
		if (_editComponentsPermissionWizardStep != null) {
			_editComponentsPermissionWizardStep.destroy(false);
			_editComponentsPermissionWizardStep = null;
		}

		if (_editComponentsSourceWorkspacesWizardStep != null) {
			_editComponentsSourceWorkspacesWizardStep.destroy(false);
			_editComponentsSourceWorkspacesWizardStep = null;
		}

		// Disconnecting stops any further events from reaching this object's handlers after
		// teardown.
		for (ConnectHandle connectHandle : _connectHandles) {
			dojo.disconnect(connectHandle);
		}
	}
}
