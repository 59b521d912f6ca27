package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.mvvm.view.TimestampView;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.AttributeViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.DateBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.parts.PresentationProperty;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

/**
 * TimeStamp presentation used to edit timestamps. The view is usually a {@link TimestampView}
 * 
 */
public class TimestampPresentation extends AttributePresentation {

    @Inline("\"com.ibm.team.workitem.kind.timestamp\"")
    public static final String ID = "com.ibm.team.workitem.kind.timestamp";

    /**
     * Property value that turns on date-only input. Any other mode value leaves useDateOnly false.
     */
    private static final String DATE_MODE = "datemode";

    @Override
    protected _Widget doCreateView(final WorkItemEditorPresentation.InstantiateContext context, final AttributeViewModel.AttributeViewModelParams<?> params, HTMLElement domNode) {

        final TimestampView view = _createView(context, domNode);
        final AttributeViewModel<JSDate> viewModel = new AttributeViewModel<JSDate>((AttributeViewModel.AttributeViewModelParams<JSDate>) params);
        // The type id is ignored, so every timestamp attribute uses a DateBinder.
        final AttributeViewModelBinder<JSDate, JSDate> binder = _getBinder(params.attributeModel.getAttributeTypeId());
        viewModel.setBinder(binder);

        ((AbstractView) view).onDestroy(Functions.<CallBacks.INoArgsCallback> getFunction(viewModel, "destroy"));

        // The validator ignores the value it is passed. It relies on the view's own check of its
        // current input instead.
        binder.addViewValidator(new AttributeViewModelBinder.IViewValidator<JSDate>() {
            public IStatus validate(JSDate viewValue) {
                return view.isViewValid();
            }
        });

        viewModel.addValueChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueChangedEvent<JSDate>>() {
            public void invokeCallback(AttributeViewModel.ViewValueChangedEvent<JSDate> viewValueChangedEvent) {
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

        // View changes are forwarded to the model last, after all the model-to-view listeners are
        // in place.
        view.addInputChangeListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<JSDate>>() {
            public void invokeCallback(AbstractView.ViewChangedEvent<JSDate> viewChangedEvent) {
                viewModel.setValue(viewChangedEvent.value);
            }
        });

        return view;
    }

    /**
     * Builds the view from editor presentation properties: the label, the date-only mode and the
     * static read-only flag.
     */
    private TimestampView _createView(final WorkItemEditorPresentation.InstantiateContext context, HTMLElement domNode) {

        final String timestampMode = context.editorPresentation.getProperty(PresentationProperty.TIME_STAMP_MODE);

        final TimestampView.TimestampViewParms timeStampParams = new TimestampView.TimestampViewParms();
        timeStampParams.ariaLabel = context.editorPresentation.getAttributeLabel();
        timeStampParams.useDateOnly = (timestampMode == DATE_MODE);
        timeStampParams.isStaticReadOnly = context.editorPresentation.isReadOnly();

        return new TimestampView(timeStampParams, domNode);
    }

    private AttributeViewModelBinder<JSDate, JSDate> _getBinder(String attributeTypeId) {
        return new DateBinder();
    }

    @Override
    public String getId() {
        return ID;
    }

}
