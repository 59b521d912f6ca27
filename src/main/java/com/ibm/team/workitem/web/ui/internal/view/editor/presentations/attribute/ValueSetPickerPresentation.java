/*
 * Builds a picker widget for a string attribute whose value is chosen in a dialog. An
 * AttributeViewModel sits between the StringPickerView and the attribute model. Edits in the view
 * go to the model through setValue, while the model's value, sync, read-only and validity changes
 * are pushed back to the view by listeners. Clearing yields an empty string at once. Picking opens
 * a dialog and yields the id of the first item it returns. The view model is destroyed together
 * with the view.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.ui.views.StringPickerView;
import com.ibm.team.rtc.foundation.web.ui.views.model.IValueCommand;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.IViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.StringToStringBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.AbstractFilteredListDialog;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

public class ValueSetPickerPresentation extends AttributePresentation {

    @Inline("\"com.ibm.team.workitem.kind.internal.valuesetpicker\"")
    public static final String ID = "com.ibm.team.workitem.kind.internal.valuesetpicker";

    @Override
    protected _Widget doCreateView(WorkItemEditorPresentation.InstantiateContext context, final AttributeViewModel.AttributeViewModelParams<?> params, HTMLElement domNode) {

        // Unchecked cast: the params are assumed to describe a string-valued attribute.
        final AttributeViewModel<String> viewModel = new AttributeViewModel<String>((AttributeViewModel.AttributeViewModelParams<String>) params);
        viewModel.setBinder(_getBinder(params.attributeModel.getAttributeTypeId()));

        final StringPickerView view = _createView(context, domNode);

        // Looks up the view model's destroy method by name, so the view model is torn down when
        // the view is destroyed.
        view.onDestroy(Functions.<CallBacks.INoArgsCallback> getFunction(viewModel, "destroy"));

        // Clearing needs no dialog: the command returns a promise already resolved with the empty
        // string.
        view.onClear(new IValueCommand<String>() {
            public Promise<String> execute() {
                Deferred<String> deferred = new Deferred<String>();
                return deferred.resolve("");
            }
        });
        
        view.onPick(new IValueCommand<String>() {
            public Promise<String> execute() {

                // Resolved only from the dialog's close callback, so the returned promise stays
                // pending until the dialog closes with a selection.
                final Deferred<String> deferred = new Deferred<String>();

                AbstractFilteredListDialog.AbstractFilteredListDialogParams listDialogParams = new AbstractFilteredListDialog.AbstractFilteredListDialogParams();
                listDialogParams.attributeLabel = viewModel.getAttributeModel().getAttributeLabel();
                listDialogParams.onCloseCallback = new IPickerProvider.IOnCloseCallback() {
                    public void onClose(JSArray<IPickerProvider.ModifiedItem> value) {
                        String idValue = null;
                        // Only the first returned item's itemId is used. If the array is null or
                        // its first entry is null, the deferred is left unresolved.
                        if (value != null && value.get(0) != null) {
                            idValue = value.get(0).itemId;
                            deferred.resolve(idValue);
                        }
                    }
                };
                // The cast to Object selects String.valueOf(Object), so a null model value is
                // passed as the four-character string "null".
                listDialogParams.currentValue = String.valueOf((Object) viewModel.getAttributeModel().getValue());
                // NONE keeps the dialog's items in the order supplied rather than sorting them.
                listDialogParams.sortOrder = ListBox.SortOrder.NONE;
                // The dialog is opened for this attribute's id, and its result comes back only
                // through onCloseCallback.
                params.dialogLauncher.createPickerDialog(viewModel.getAttributeModel().getAttributeId(), listDialogParams);

                return deferred;
            }
        });
        
        // View to model: a value typed or picked in the view is pushed into the view model.
        view.onValueChanged(new CallBacks.ICallback<String>(){
            public void invokeCallback(String viewValue) {
                viewModel.setValue(viewValue);
            }            
        });

        viewModel.addValueChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueChangedEvent<String>>() {
            // Model to view: the clear button is enabled only when the new value is not a null
            // value.
            public void invokeCallback(AttributeViewModel.ViewValueChangedEvent<String> viewValueChangedEvent) {
                view.setValue(viewValueChangedEvent.newValue);
                view.enableClearButton(!viewValueChangedEvent.isNullValue);
            }
        });
        
        viewModel.addSyncModelListener(new CallBacks.ICallback<String>(){
            public void invokeCallback(String viewValue) {
                view.syncView(viewValue);
            }
        });
        
        // Dynamic read-only state from the model, applied on top of the static flag set in
        // _createView.
        viewModel.addReadOnlyChangedListener(new CallBacks.ICallback<Boolean>() {
            public void invokeCallback(Boolean isReadOnly) {
                view.setDynamicReadOnly(isReadOnly);
            }});
        
        viewModel.addValidityChangedListener(new CallBacks.ICallback<IStatus>() {
            public void invokeCallback(IStatus validity) {
                view.setStatus(validity);
            }});
                 
        return view;
    }
    
    /**
     * Returns a StringToStringBinder whatever type id is given.
     */
    private IViewModelBinder<String, String> _getBinder(String attributeTypeId) {
        return new StringToStringBinder();
    }
    
    private StringPickerView _createView(WorkItemEditorPresentation.InstantiateContext context, HTMLElement domNode){
        
        // Label, static read-only flag and the allow-any-value setting all come from the editor
        // presentation when the view is created; later read-only changes arrive through the
        // listener above.
        final StringPickerView.StringPickerViewParams widgetParams = new StringPickerView.StringPickerViewParams();
        widgetParams.ariaLabel = context.editorPresentation.getAttributeLabel();  
        widgetParams.isStaticReadOnly = context.editorPresentation.isReadOnly();
        widgetParams.allowAnyValue = context.editorPresentation.allowAnyValue();
        
        return new StringPickerView(widgetParams, domNode);    
    }

    @Override
    public String getId() {
        // Same literal as the ID constant above.
        return ID;
    }

}
