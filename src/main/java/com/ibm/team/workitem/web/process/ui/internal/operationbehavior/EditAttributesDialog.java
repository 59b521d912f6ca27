/*
 * A dialog that shows an AttributesSelectorWidget inside an EditDialog and, on OK, reports the
 * selected attributes and whether the selection changed to the caller's callback. postCreate
 * builds the selector and resets the change flag, show wraps the selector in a new EditDialog with
 * this object as OK handler, and invoke builds the result. The selector calls selectionChanged to
 * raise the flag.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AttributesSelectorWidget.AttributesSelectorWidgetParams;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AttributesSelectorWidget.ISelectionChangeHandler;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditDialog.EditDialogParams;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditDialog.IEditDialogCallback;

public class EditAttributesDialog extends _Widget implements IEditDialogCallback, ISelectionChangeHandler {

	private AttributesSelectorWidget _attributesSelector;
	private EditDialog _editDialog;
	private EditAttributesDialogParams _params;
	private String _title;
	private IEditAttributesDialogCallback _okCallback;
	protected boolean _changesPending;

	public EditAttributesDialog(EditAttributesDialogParams params) {
		super(params);
		this._params = params;
		this._title = params.title;
		this._okCallback = params.okCallback;
	}
	
	@Override
	public void postCreate() {
		super.postCreate();
		// The selector is only created here and never placed; show hands its domNode to the
		// EditDialog as content, so postCreate must run before show.
		_attributesSelector = new AttributesSelectorWidget(this._params);
		_attributesSelector.setSelectionChangeHandler(this);
		
		// Reset after the handler is registered, so only later selection changes are reported as
		// pending.
		this._changesPending = false;
	}
	
	public void show() {
		EditDialogParams params = new EditDialogParams();
		params.contentDomNode = this._attributesSelector.domNode;
		params.title = this._title;
		params.okCallBack = this;

		_editDialog = new EditDialog(params);
		_editDialog.show();		
	}
	
	
	/**
	 * Both children are null-checked because destroy may run before postCreate or show.
	 */
	@Override
	public void destroy(boolean preserveDom) {
		if (_attributesSelector != null) {
			_attributesSelector.destroy(preserveDom);
		}
		if (_editDialog != null) {
			_editDialog.destroy(preserveDom);
		}
		super.destroy(preserveDom);
	}

	/**
	 * Combines the change flag with the selector's current attributes at the moment OK is pressed.
	 */
	private EditAttributesInfo _getResult() {
		EditAttributesInfo result = new EditAttributesInfo();
		result.changesPending = this._changesPending;
		result.selectedAttributes = this._attributesSelector.getSelectedAttributes();
		return result;
	}

	/**
	 * Extends the selector's own parameters so the same object can configure both this dialog and
	 * the AttributesSelectorWidget.
	 */
	public static class EditAttributesDialogParams extends AttributesSelectorWidgetParams {
		public AttributeWrapper[] selectedAttributes;

		public AttributeWrapper[] supportedAttributes;

		public String title;

		public AttributeWrapper[] inheritedAttributes;

		public String selectAttributesLabel;

		public IEditAttributesDialogCallback okCallback;
	}

	public static class EditAttributesInfo {
		public AttributeWrapper[] selectedAttributes;
		public boolean changesPending;
	}

	/**
	 * Receives the result when the user confirms the dialog.
	 */
	public static interface IEditAttributesDialogCallback extends IJSFunction {
		void invoke(EditAttributesInfo result);
	}


	@Override
	public void selectionChanged() {
		this._changesPending =true;
	}

	/**
	 * Called by EditDialog on OK; with no okCallback the result is not built at all.
	 */
	@Override
	public void invoke() {
		if (this._okCallback != null) {
				this._okCallback.invoke(this._getResult());
		}	
	}

}
