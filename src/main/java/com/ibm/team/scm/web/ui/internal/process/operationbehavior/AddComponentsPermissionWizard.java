/*
 * Builds a two-step wizard in which the user first picks components of a stream or workspace and
 * then configures permissions for them, and reports the result through a callback. The constructor
 * creates both steps and the wizard and connects the wizard's close event to _onClose, but nothing
 * here shows the wizard. On close, the callback gets the selected components and permissions only
 * when neither step was cancelled. The steps and event connections are then torn down, so an
 * instance serves a single run of the wizard.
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
import com.ibm.team.scm.web.dtos.ComponentDTO;
import com.ibm.team.scm.web.dtos.WorkspaceDTO;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;

/**
 * Implements wizard for selecting components and editing permissions.
 * Does not show the wizard.
 */
@SuppressWarnings("nls")
public class AddComponentsPermissionWizard extends DojoObject{
	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

	/**
	 * Callback invoked when the wizard is finished. Called only when Finish button is
	 * clicked, not when the wizard is cancelled.
	 */
	public interface IAddComponentsWizardCallback extends IJSFunction{
		/**
		 * @param selectedComponentDTOs the components selected.
		 * @param permissions the permissions configured for the selected components
		 */
		public void invoke(ComponentDTO[] selectedComponentDTOs, StreamComponentsPreconditionRepresentation.StreamComponentsPermissionWrapper permissions);
	}
	
	/**
	 * Parameters
	 */
	public static class AddComponentsPermissionWizardParams extends DojoObject{
		public AddComponentsPermissionWizardParams(){}
		
		public String projectAreaId;
		public WorkspaceDTO streamOrWorkspace;
		/**
		 * Required: _onClose invokes it with no null check whenever neither step reports being
		 * cancelled.
		 */
		public IAddComponentsWizardCallback finishCallback;
		
		/**
		 * Handed to the component selector as the ids that start out selected.
		 */
		public String[] idsOfSelectedComponents;
	}
	
	private SelectComponentsWizardStep _selectComponentsStep;
	private EditComponentsPermissionWizardStep _editComponentsPermissionWizardStep;
	private IAddComponentsWizardCallback _finishCallback;
	
	/**
	 * Every connection made by this object is pushed here so _destroyWizard can disconnect them
	 * all.
	 */
	private ConnectHandle[] _connectHandles = JSArrays.create(); 
	private Wizard _wizard;
	
	/**
	 * Constructor.
	 *   Creates Wizard
	 */
	public AddComponentsPermissionWizard(AddComponentsPermissionWizardParams params){
		// Only the callback is kept from params; the other values are used up here while building
		// the steps.
		_finishCallback = params.finishCallback;
		
		// create contents for wizard steps
		ComponentsSelectorDialog.ComponentSelectorDialogParams componentSelectorParams = new ComponentsSelectorDialog.ComponentSelectorDialogParams();
		componentSelectorParams.widgetParams = new AbstractComponentSelectorWidget.ComponentSelectorWidgetParams();
		componentSelectorParams.widgetParams.streamOrWorkspace = params.streamOrWorkspace;
		componentSelectorParams.widgetParams.allowMultiSelection = true;
		// Several components may be chosen, but never two that share a name.
		componentSelectorParams.widgetParams.allowSelectionOfComponentsWithSameName = false;
		
		componentSelectorParams.widgetParams.idsOfSelectedComponents = params.idsOfSelectedComponents;
		
		_selectComponentsStep = new SelectComponentsWizardStep(componentSelectorParams);
		_selectComponentsStep.stepTitle = "Select Components";
		
		EditComponentsPermissionWidget.EditComponentsPermissionWidgetParams editComponentPermissionParams = new EditComponentsPermissionWidget.EditComponentsPermissionWidgetParams();
		// The project area id is the only value the permissions step receives from params.
		editComponentPermissionParams.projectAreaId = params.projectAreaId;
		_editComponentsPermissionWizardStep = new EditComponentsPermissionWizardStep(editComponentPermissionParams);
		_editComponentsPermissionWizardStep.stepTitle = "Configure Permissions";
		
		// create wizard
		WizardStepHeader[] pages = new WizardStepHeader[]{_selectComponentsStep, _editComponentsPermissionWizardStep};
		Wizard.WizardPrameters wizardParams = new Wizard.WizardPrameters();
		wizardParams.showStepSummary = true;
		wizardParams.primaryTitle = "Add Permissions";
		// The array literal is typed by the header type; going through Object lets it be assigned
		// to the WizardStep[] parameter.
		wizardParams.steps = (WizardStep[]) (Object) pages;
		wizardParams.width = "50em";
		_wizard = new Wizard(wizardParams);
		
		// hookup close event
		JSArrays.push(_connectHandles, dojo.connect(_wizard, "close", this, "_onClose"), new ConnectHandle[0]);
	}
	
	private void _onClose(){
		// Both steps must report not cancelled, and results are read before _destroyWizard
		// releases the steps.
		if(!_selectComponentsStep.isCancelled() && !_editComponentsPermissionWizardStep.isCancelled()){
			// call finish callback to provide result.
			_finishCallback.invoke(_selectComponentsStep.getSelectedComponents(), _editComponentsPermissionWizardStep.getStreamComponentsPermission());
		}
		
		// destroy wizard
		_destroyWizard();
	}
	
	/**
	 * Each step is destroyed along with its DOM and its field is nulled, so a repeated call skips
	 * it; then every recorded connection, including the close hook, is disconnected.
	 */
	private void _destroyWizard(){
		if(_selectComponentsStep != null){
			_selectComponentsStep.destroy(false);
			_selectComponentsStep = null;
		}
		if(_editComponentsPermissionWizardStep != null){
			_editComponentsPermissionWizardStep.destroy(false);
			_editComponentsPermissionWizardStep = null;
		}
		
		for(ConnectHandle connectHandle : _connectHandles){
			dojo.disconnect(connectHandle);
		}
	}

}
