/*
 * Edits an integer attribute in a single-line text view backed by a view model of Integer. Model
 * value changes, model syncs, read-only changes and validity changes all flow to the view. User
 * input goes the other way in two steps: each change is only validated, and the value is committed
 * when the field loses focus. On blur the text is parsed with the binder's format and its string
 * form is set. Text that fails to parse is set as typed.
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
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.IntegerToStringBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

public class IntegerPresentation extends AttributePresentation {

    @Inline("\"com.ibm.team.workitem.kind.integer\"") //$NON-NLS-1$
    public static final String ID = "com.ibm.team.workitem.kind.integer"; //$NON-NLS-1$

    @Override
    protected _Widget _createAttributeView(WorkItemEditorPresentation.InstantiateContext context, AttributeViewModel.AttributeViewModelParams<?> params, HTMLElement domNode) {
        final TextView view = _createView(context, domNode);

        final AttributeViewModel<Integer>  viewModel = new AttributeViewModel<Integer>((AttributeViewModel.AttributeViewModelParams<Integer>) params);
        viewModel.setBinder(_getBinder(params.attributeModel.getAttributeTypeId()));
        view.onDestroy((CallBacks.INoArgsCallback) Functions.getFunction(viewModel, "destroy")); //$NON-NLS-1$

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
        // Changes here only run validation on the typed text. Nothing is set until blur, so the
        // view model keeps its last committed value while the user is still typing.
        view.onValueChanged(new CallBacks.ICallback<AbstractView.ViewChangedEvent<String>>() {
            public void invokeCallback(AbstractView.ViewChangedEvent<String> viewChangedEvent) {
                viewModel.validateViewValue(viewChangedEvent.value);
            }
        });
        view.addInputUserBlurListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<String>>() {
            public void invokeCallback(AbstractView.ViewChangedEvent<String> viewChangedEvent) {
                String parsedValue;
                // Parsing and then calling toString rewrites accepted text in the form of the
                // parsed number. Text the format rejects raises the shared NumberFormatException
                // and is passed to setValue unchanged.
                try {
                    parsedValue = IntegerToStringBinder.FORMAT.parse(viewChangedEvent.value).toString();
                } catch (com.ibm.team.workitem.shared.common.NumberFormatException e) {
                    parsedValue = viewChangedEvent.value;
                }
                viewModel.setValue(parsedValue);
            }
        });
        return view;
    }

    /**
     * Static read-only is fixed here from the editor presentation. Dynamic read-only arrives later
     * through the view model's read-only listener.
     */
    protected TextView _createView(WorkItemEditorPresentation.InstantiateContext context, HTMLElement domNode) {
        TextView.TextViewParams widgetParams = new TextView.TextViewParams();
        widgetParams.ariaLabel = context.editorPresentation.getAttributeLabel();
        widgetParams.isStaticReadOnly = context.editorPresentation.isReadOnly();
        return new TextView(widgetParams, domNode);
    }

    /**
     * The type id is ignored, so every integer attribute gets an IntegerToStringBinder with a
     * String view side and an Integer model side.
     */
    private IViewModelBinder<String, Integer> _getBinder(String attributeTypeId) {
        return new IntegerToStringBinder();
    }

    @Override
    public String getId() {
        return ID;
    }

}
