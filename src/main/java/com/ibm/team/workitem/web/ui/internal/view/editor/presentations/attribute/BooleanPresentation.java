package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.mvvm.view.CheckboxView;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.IViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.BooleanToCheckboxBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

/**
 * Shows a checkbox. It overrides doCreateView, so the base read-only label is never used;
 * read-only is passed to the checkbox as static read-only instead.
 */
public class BooleanPresentation extends AttributePresentation {

    public final static @Inline("\"com.ibm.team.workitem.kind.boolean\"")
    String ID = "com.ibm.team.workitem.kind.boolean";

    @Override
    protected _Widget doCreateView(final WorkItemEditorPresentation.InstantiateContext context, final AttributeViewModel.AttributeViewModelParams<?> params,
            final HTMLElement domNode) {
        final CheckboxView view = _createView(context, domNode);
        final AttributeViewModel<Boolean> viewModel = new AttributeViewModel<Boolean>((AttributeViewModel.AttributeViewModelParams<Boolean>) params);
        viewModel.setBinder(_getBinder(params.attributeModel.getAttributeTypeId()));

        // Destroying the view also destroys the view model, so the listeners below stop firing.
        view.onDestroy((CallBacks.INoArgsCallback) Functions.getFunction(viewModel, "destroy")); //$NON-NLS-1$
        // Model changes are pushed to the checkbox, and checkbox input is pushed back to the model
        // below, which keeps the two in sync.
        viewModel.addValueChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueChangedEvent<Boolean>>() {
            public void invokeCallback(AttributeViewModel.ViewValueChangedEvent<Boolean> viewValueChangedEvent) {
                view.setValue(viewValueChangedEvent.newValue);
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
        view.addInputChangeListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<Boolean>>() {
            public void invokeCallback(AbstractView.ViewChangedEvent<Boolean> viewChangedEvent) {
                viewModel.setValue(viewChangedEvent.value);
            }
        });

        return view;
    }

    private CheckboxView _createView(WorkItemEditorPresentation.InstantiateContext context, HTMLElement domNode) {
        CheckboxView.CheckboxViewParams widgetParams = new CheckboxView.CheckboxViewParams();
        widgetParams.ariaLabel = context.editorPresentation.getAttributeLabel();
        // Static read-only comes from the editor configuration, while setDynamicReadOnly follows
        // the model's read-only changes.
        widgetParams.isStaticReadOnly = context.editorPresentation.isReadOnly();

        CheckboxView view = new CheckboxView(widgetParams, domNode);
        return view;
    }

    /**
     * The type id is not used; every boolean attribute gets the same binder.
     */
    private IViewModelBinder<Boolean, Boolean> _getBinder(String attributeTypeId) {
        return new BooleanToCheckboxBinder();
    }

    public String getId() {
        return ID;
    }
}
