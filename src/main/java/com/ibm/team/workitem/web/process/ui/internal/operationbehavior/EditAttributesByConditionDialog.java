/*
 * A dialog for choosing one condition from a dropdown together with a set of attributes, shown
 * inside an EditDialog. The constructor copies the parameters, and postCreate fills the dropdown,
 * builds an AttributesSelectorWidget and starts an asynchronous check that toggles a script
 * warning icon. show wraps this widget's DOM in an EditDialog and registers the dialog itself as
 * the OK callback. On OK, invoke gathers the chosen condition, the attributes and a changes flag
 * into an EditAttributesByConditionInfo for the caller's callback. The flag is raised by the
 * selector's selectionChanged notifications or by a condition differing from the initial one.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.workitem.web.process.client.internal.WorkItemConfigClient;
import com.ibm.team.workitem.web.process.client.internal.WorkItemConfigClient.ParmsGetProcessScriptsEnabled;
import com.ibm.team.workitem.web.process.ui.internal.OperationBehaviorMessages;
import com.ibm.team.workitem.web.process.ui.internal.ProcessImagePool;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AttributesSelectorWidget.ISelectionChangeHandler;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesDialog.EditAttributesDialogParams;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesDialog.EditAttributesInfo;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesDialog.IEditAttributesDialogCallback;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditDialog.EditDialogParams;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditDialog.IEditDialogCallback;

public class EditAttributesByConditionDialog extends _Widget implements _Templated, ISelectionChangeHandler, IEditDialogCallback {

	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web.process", "ui/internal/operationbehavior/templates/EditAttributesByConditionDialog.html");

	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

	/**
	 * The initially selected condition from the parameters; it preselects the matching option and
	 * is compared against the dropdown on OK to detect a change.
	 */
	private ConditionProviderWrapper _selectedCondition;

	/**
	 * _getResult maps the dropdown's selectedIndex back into this array to recover the provider
	 * object for the chosen option.
	 */
	private ConditionProviderWrapper[] _conditionProviders;

	/** The select dropdown to update with Conditions, should match the number and order in _conditionProviders array */
	private HTMLSelectElement _conditionsDropdownNode;
	
	/** The main dialog node containing the Attributes selector widget */
	private HTMLElement _attributesSelectorNode;

	/** A warning icon node for scripts */
	private HTMLElement _scriptWarnNode;

	private HoverPopup _scriptWarnTooltip;

	private EditDialog _editDialog;
	private AttributesSelectorWidget _attributesSelector;

	private String _title;
	private IEditAttributesDialogCallback _okCallback;
	private EditAttributesByConditionDialogParams _params;
	private boolean _changesPending;
	
	
	/**
	 * The whole params object is kept because postCreate passes it unchanged to the
	 * AttributesSelectorWidget.
	 */
	public EditAttributesByConditionDialog(EditAttributesByConditionDialogParams params) {
		super(params);
		this._title = params.title;
		this._okCallback = params.okCallback;
		this._selectedCondition = params.selectedCondition;
		this._conditionProviders = params.conditionProviders;
		this._params=params;
	}


	@Override
	public void postCreate() {
		super.postCreate();
		// The warning sprite is always placed, but it is shown only when the warningIcon-show
		// class is added after the script check.
		HTMLElement imageAnchor = Sprites.create(ProcessImagePool.WARNING_OVER);
		dojo.place(imageAnchor, this._scriptWarnNode);
		this._scriptWarnNode.title = ""; //$NON-NLS-1$

		if (this._conditionProviders != null) {
			for (ConditionProviderWrapper conditionProvider : this._conditionProviders) {
				// Providers that are null or have no id get no option.
				if ((conditionProvider != null) && (conditionProvider.conditionId != null)) {
					HTMLOptionElement option = (HTMLOptionElement) dojo.create(HTMLTags.OPTION, null);

					option.appendChild(dojo.doc.createTextNode(conditionProvider.getConditionName()));
					option.value = conditionProvider.conditionId;
					option.selected = false;
					if (this._selectedCondition != null) {
						// An option is selected only when its id equals the initial condition's
						// id; if none matches, the browser shows the first option as selected.
						option.selected = ((conditionProvider.conditionId != null) && conditionProvider.conditionId.equals(this._selectedCondition.conditionId));
					}
					this._conditionsDropdownNode.appendChild(option);
				}
			}
		}
		
		_attributesSelector = new AttributesSelectorWidget(this._params);
		// Registering this dialog means any selection change in the selector sets _changesPending.
		_attributesSelector.setSelectionChangeHandler(this);
		dojo.place(_attributesSelector.domNode, this._attributesSelectorNode);
		
		// Starts clean, so only selection changes reported from now on count as pending changes.
		this._changesPending = false;
		
		// The request is asynchronous; until it answers, the warning icon stays in whatever state
		// the template gives it.
		_checkScriptStatus();
	}

	/**
	 * Builds success and failure callbacks that forward to this dialog's handlers, then asks the
	 * server whether process scripts are enabled, using default request parameters.
	 */
	private void _checkScriptStatus() {

		ServiceResponseHandler.IServiceResponseCallback<String> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<String>() {

			@Override
			public void invoke(String result) {
				EditAttributesByConditionDialog.this.onScriptCheckFetchSuccess(result);
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {

			@Override
			public void invoke(TeamRepositoryExceptionData result) {
				EditAttributesByConditionDialog.this.onScriptCheckFetchFailed(result);
			}
		};

		ParmsGetProcessScriptsEnabled parameters = new ParmsGetProcessScriptsEnabled();
		WorkItemConfigClient.getProcessScriptsEnabled(new ServiceResponseHandler(onSuccess, onFailure), parameters);
	}


	private void onScriptCheckFetchSuccess(String result) {
		// A result of "false" shows the icon and attaches its tooltip; any other result hides the
		// icon.
		if (result == "false") { //$NON-NLS-1$
			dojo.addClass(this._scriptWarnNode, "warningIcon-show"); //$NON-NLS-1$
			_enableWarningTooltip();

		} else {
			dojo.removeClass(this._scriptWarnNode, "warningIcon-show"); //$NON-NLS-1$
		}
	}




	/**
	 * The tooltip is created only when the warning is shown, and it is kept in a field so destroy
	 * can release it.
	 */
	private void _enableWarningTooltip() {
		HoverPopup.HoverPopupConstructorParameters hoverParams = new HoverPopup.HoverPopupConstructorParameters();
		hoverParams.around = new Node[] { this._scriptWarnNode };
		hoverParams.html = "Process attachment scripts are not enabled. Process attachment scripts enablement can be configured in the server advanced properties.";

		_scriptWarnTooltip = new HoverPopup(hoverParams);

	}

	/**
	 * A failed check is handled like an enabled result: the icon is hidden.
	 */
	protected void onScriptCheckFetchFailed(TeamRepositoryExceptionData result) {
		dojo.removeClass(this._scriptWarnNode, "warningIcon-show"); //$NON-NLS-1$
	}

	/**
	 * The whole dialog DOM, including the dropdown and selector, becomes the EditDialog content;
	 * postCreate must already have run.
	 */
	public void show() {
		EditDialogParams params = new EditDialogParams();
		params.contentDomNode = this.domNode;
		params.title = this._title;
		params.okCallBack = this;

		_editDialog = new EditDialog(params);
		_editDialog.show();
	}

	/**
	 * Each child is null-checked because show, or the failing script check, may never have created
	 * it.
	 */
	@Override
	public void destroy(boolean preserveDom) {
		if (_attributesSelector != null) {
			_attributesSelector.destroy(preserveDom);
		}
		if (_editDialog != null) {
			_editDialog.destroy(preserveDom);
		}
		if(_scriptWarnTooltip != null){
			_scriptWarnTooltip.destroy(preserveDom);
			_scriptWarnTooltip =null;
		}
		super.destroy(preserveDom);
	}
	
	/**
	 * The condition id is read from the dropdown's value. The condition counts as changed when
	 * there was no initial condition but a value exists, or when the ids differ; for example,
	 * initial "a" and dropdown "b" give true. The provider is copied only when the selected index
	 * is within the providers array; otherwise it stays unset.
	 */
	private EditAttributesByConditionInfo _getResult() {
		EditAttributesByConditionInfo result = new EditAttributesByConditionInfo();
		result.selectedAttributes = this._attributesSelector.getSelectedAttributes();
		ConditionProviderWrapper selectedCondition = new ConditionProviderWrapper();
		selectedCondition.conditionId = this._conditionsDropdownNode.value;
		boolean conditionChanged = false;
		ConditionProviderWrapper originalSelectedCondition = this._selectedCondition;
		if(originalSelectedCondition == null && selectedCondition.conditionId != null ){
			conditionChanged = true;
		}else if (!originalSelectedCondition.conditionId.equals(selectedCondition.conditionId)){
			conditionChanged = true;
		}
		result.changesPending = this._changesPending || conditionChanged;
		
		int selectedIndex = this._conditionsDropdownNode.selectedIndex;
		if ((selectedIndex != -1) && (selectedIndex < this._conditionProviders.length)) {
			selectedCondition.conditionprovider = this._conditionProviders[selectedIndex].conditionprovider;
		}
		result.selectedCondition = selectedCondition;		
		return result;
	}
	
	public static class EditAttributesByConditionDialogParams extends EditAttributesDialogParams {
		public ConditionProviderWrapper selectedCondition;
		public ConditionProviderWrapper[] conditionProviders;
	}
	
	public static class EditAttributesByConditionInfo extends EditAttributesInfo {
		public ConditionProviderWrapper selectedCondition;		
	}


	/**
	 * Called as the EditDialog OK callback; without an okCallback the result is never built.
	 */
	@Override
	public void invoke() {
		if (this._okCallback != null) {
			this._okCallback.invoke(this._getResult());
		}		
	}
	
	/**
	 * Notified by the attribute selector whenever its selection changes.
	 */
	@Override
	public void selectionChanged(){
		this._changesPending = true;
	}

}
