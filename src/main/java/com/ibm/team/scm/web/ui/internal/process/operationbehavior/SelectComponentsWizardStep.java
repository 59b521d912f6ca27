/*
 * A wizard step that hosts a component selector widget and enables Next only while that widget
 * reports a selection. The constructor keeps the widget parameters from the dialog params.
 * postCreate wires a selection-change callback into them, builds the selector and places it in the
 * content node. Each selection change stores a flag and asks for a button-state update. Selected
 * components are returned only while that flag is set, and a separate flag records whether
 * onCancel ran.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ui.wizard.WizardStepHeader;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.scm.web.dtos.ComponentDTO;

public class SelectComponentsWizardStep extends WizardStepHeader implements _Templated{
    
	@InitializeInPrototype
    protected String templatePath = dojo.moduleUrl("com.ibm.team.scm.web","ui/internal/process/operationbehavior/templates/SelectComponentsWizardStep.html"); //$NON-NLS-1$
	
	private HTMLElement _contentNode;
	private AbstractComponentSelectorWidget _componentSelectorWidget;
	private AbstractComponentSelectorWidget.ComponentSelectorWidgetParams _widgetParams;
	private boolean _enableNext;
	private boolean _cancelled = false;
	
	public SelectComponentsWizardStep(ComponentsSelectorDialog.ComponentSelectorDialogParams params)
	{
		super(params);
		this._widgetParams = params.widgetParams;
	}
	

    @Override
    public void postCreate() {
        super.postCreate();
		// The handler is set before the widget is built, so the params passed to its constructor
		// already carry the callback.
		this._widgetParams.selectionChangeHandler = 
			(AbstractComponentSelectorWidget.IComponentSelectionChangeHandler) Functions.getFunction(this,
					"_componentSelectionChanged"); //$NON-NLS-1$
		
		this._componentSelectorWidget = new SelectComponentsInStreamOrWorkspaceWidget(this._widgetParams);
		dojo.place(this._componentSelectorWidget.domNode, this._contentNode);
    }

	public Object canFlipToNextPage() {
		  return this._enableNext;
	}
	
	@Override
	public void onCancel() {
		this._cancelled = true;
		super.onCancel();
	}

	public boolean isCancelled() {
		return this._cancelled;
	}

	public ComponentDTO[] getSelectedComponents(){
		// Returns null until the widget reports a selection, including before any change event.
		if( this._enableNext )
			return this._componentSelectorWidget.getSelectedComponents();
		else
			return null;
	}
	
	//--------------------------------------------------------
	// Private methods
	// -------------------------------------------------------

	/**
	 * called when selection changes in the component selector widget
	 * @param hasSelection
	 */
	 private void _componentSelectionChanged(boolean hasSelection){
		 this._enableNext = hasSelection;
		 this.triggerButtonStateUpdate();
	 }
}
