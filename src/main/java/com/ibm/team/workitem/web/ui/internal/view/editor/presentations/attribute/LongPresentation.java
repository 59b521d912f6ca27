/*
 * Builds a text field for a long-valued work item attribute and links it both ways to a string
 * AttributeViewModel. Changes from the model side (value, sync, read-only, validity) are pushed
 * into the TextView. Edits in the view are only validated while typing and are written to the view
 * model when the field loses focus. Text conversion is delegated to a LongToStringBinder, and the
 * view model is destroyed together with the view.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.rtc.foundation.web.ui.views.TextView;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.IViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.LongToStringBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

public class LongPresentation extends AttributePresentation {
    @Inline("\"" + LongPresentation.ID + "\"")
    public static final String ID = "com.ibm.team.workitem.kind.long";

    protected _Widget _createAttributeView(WorkItemEditorPresentation.InstantiateContext context, AttributeViewModel.AttributeViewModelParams<?> params, HTMLElement domNode) {
        final TextView view = _createView(context, domNode);

        // The untyped params are cast to string params because this presentation always works with
        // the text form of the long value.
        final AttributeViewModel<String> viewModel = new AttributeViewModel<String>((AttributeViewModel.AttributeViewModelParams<String>) params);
        // _getBinder ignores the type id, so every attribute using this presentation gets a new
        // LongToStringBinder.
        viewModel.setBinder(_getBinder(params.attributeModel.getAttributeTypeId()));

        // Ties the view model's lifetime to the view, so its listeners are released when the view
        // is torn down.
        view.onDestroy(Functions.getFunction(viewModel, "destroy"));
        viewModel.addValueChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueChangedEvent<String>>() {
            public void invokeCallback(AttributeViewModel.ViewValueChangedEvent<String> viewValueChangedEvent) {
                view.setValue(viewValueChangedEvent.newValue);
            }
        });
        viewModel.addSyncModelListener(new CallBacks.ICallback<String>() {
            public void invokeCallback(String viewValue) {
                view.syncView(viewValue);
            }
        });  
        viewModel.addReadOnlyChangedListener(new CallBacks.ICallback<Boolean>() {
            public void invokeCallback(Boolean isReadOnly) {
                view.setDynamicReadOnly(isReadOnly);
            }
        });
        
        viewModel.addValidityChangedListener(new CallBacks.ICallback<IStatus>() {
            public void invokeCallback(IStatus validity) {
                view.setStatus(validity);
            }
        });
        
        view.onValueChanged(new CallBacks.ICallback<AbstractView.ViewChangedEvent<String>>() {
            public void invokeCallback(AbstractView.ViewChangedEvent<String> viewChangedEvent) {
                // Each change is only validated here, which lets error status reach the view
                // through the validity listener without committing the value.
                viewModel.validateViewValue(viewChangedEvent.value);
            }
        });
        
        view.addInputUserBlurListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<String>>() {
            public void invokeCallback(AbstractView.ViewChangedEvent<String> viewChangedEvent) {
                String viewValue = viewChangedEvent.value;
                // An emptied field is committed as "0" rather than empty; for example, clearing
                // "42" and leaving the field stores "0".
                if (viewValue == "") {
                    viewValue = "0";
                }
                // The value reaches the view model only on blur.
                viewModel.setValue(viewValue);
            }
        });
        return view;
    }

    private TextView _createView(final WorkItemEditorPresentation.InstantiateContext viewParams, HTMLElement domNode) {
        final TextView.TextViewParams widgetParams = new TextView.TextViewParams();
        widgetParams.ariaLabel = viewParams.editorPresentation.getAttributeLabel();
        // This is the fixed read-only flag from the editor configuration; the dynamic read-only
        // state is applied separately by the listener above.
        widgetParams.isStaticReadOnly = viewParams.editorPresentation.isReadOnly();
        return new TextView(widgetParams, domNode);
    }

    private IViewModelBinder<String, String> _getBinder(String attributeTypeId) {
        return new LongToStringBinder();
    }

    @Override
    public String getId() {
        return ID;
    }
}
