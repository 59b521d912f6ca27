/*
 * Wraps a SelectAttributeDialogContent widget in a Dialog and turns the caller's parameter object
 * into the content widget's parameters. The constructor keeps the caller's onOk and hands the
 * content its own OK and Cancel callbacks, which also close the Dialog. The content must be built
 * before the Dialog, because its domNode becomes the Dialog's content node. destroy tears both
 * down.
 */
package com.ibm.team.workitem.web.ui.internal.view.queryeditor;

import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.util.JSUtil;
import com.ibm.team.workitem.web.client.dtos.query.AttributeDTO;
import com.ibm.team.workitem.web.client.dtos.query.TreeDTO;

public class SelectAttributeDialog extends DojoObject {
	
	public interface IResultCallback<T> extends IJSFunction {
		void invoke(T item);
	}
	
	public static class SelectAttributeDialogParms {
		public IResultCallback<AttributeDTO[]> onOk;
		public IResultCallback<Void> onCancel;
		public boolean multiSelect;
		public String filterAttribute;
		public TreeDTO attributeTree;
		public String title;
	}
		
	private boolean _multiSelect;
	private IResultCallback<AttributeDTO[]> _onOk;
	private String _filterAttribute;
	private TreeDTO _attributeTree;
	
	private Dialog _floatingPane;
	private SelectAttributeDialogContent _contentWidget;

	public SelectAttributeDialog(final SelectAttributeDialogParms params) {
		// onOk is the only required parameter; without it construction fails before any widget is
		// created.
		if (params.onOk == null) {
			throw new JavaScriptException("Missing function for 'onOk' parameter");
		}
		// An unset multiSelect defaults to true here, and the result also picks the default title.
		this._multiSelect = !JSUtil.isTruthy(params.multiSelect) || params.multiSelect;
		this._onOk = params.onOk;
		this._filterAttribute = params.filterAttribute;
		this._attributeTree = params.attributeTree;
		Dialog.DialogParameters widgetParams = new Dialog.DialogParameters();
		widgetParams.primaryTitle = params.title != null ? params.title : 
			this._multiSelect ? "Select Attributes" : "Select Attribute";
		// Runs the caller's onOk before closing, so the caller can still read dialog state while
		// handling the chosen attributes.
		IResultCallback<AttributeDTO[]> onOk = new IResultCallback<AttributeDTO[]>() {
			@Override
			public void invoke(AttributeDTO[] attributes) {
				SelectAttributeDialog.this._onOk.invoke(attributes);
				SelectAttributeDialog.this._floatingPane.close(null);
			}
		};
		// Closing comes first here, and the caller's onCancel is optional, so a missing one just
		// closes the dialog.
		IResultCallback<Void> onCancel = new IResultCallback<Void>() {
			@Override
			public void invoke(Void item) {
				SelectAttributeDialog.this._floatingPane.close(null);
				if (params.onCancel != null) {
					params.onCancel.invoke(item);
				}
			}
		};
		SelectAttributeDialogContent.SelectAttributeDialogContentParams contentParams = new SelectAttributeDialogContent.SelectAttributeDialogContentParams();
		contentParams.onOk = onOk;
		contentParams.onCancel = onCancel;
		contentParams.multiSelect = this._multiSelect;
		contentParams.filterAttribute = this._filterAttribute;
		contentParams.attributeTree = this._attributeTree;
		this._contentWidget = new SelectAttributeDialogContent(contentParams);
		widgetParams.contentNode = this._contentWidget.domNode;
		this._floatingPane = new Dialog(widgetParams); 
		// Focus moves to the attribute list as soon as the dialog is built.
		this._contentWidget.setFocus();
	}
	
	/**
	 * Destroys the content first, then the Dialog. Nulling each field makes a repeated call skip
	 * the objects already destroyed.
	 */
	public void destroy(boolean noFade) {
		if (this._contentWidget != null) {
			this._contentWidget.destroy(noFade);
			this._contentWidget = null;
		}
		this._attributeTree = null;
		if (this._floatingPane != null) {
			this._floatingPane.destroy(noFade);
			this._floatingPane = null;
		}
	}
}
