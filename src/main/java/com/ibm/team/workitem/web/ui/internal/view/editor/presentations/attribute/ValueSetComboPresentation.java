package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboView;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.IViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.StringToComboBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

/**
 * Presents a string attribute as a filterable combo whose options are the attribute's value set.
 */
public class ValueSetComboPresentation extends AttributePresentation {

    @Inline("\"com.ibm.team.workitem.kind.internal.valuesetcombo\"")
    public static final String ID = "com.ibm.team.workitem.kind.internal.valuesetcombo";

    @Override
    protected _Widget doCreateView(WorkItemEditorPresentation.InstantiateContext context, AttributeViewModel.AttributeViewModelParams<?> params, HTMLElement domNode) {

        final QueryableComboView view = _createView(context, domNode);
        final AttributeViewModel<String> viewModel = new AttributeViewModel<String>((AttributeViewModel.AttributeViewModelParams<String>) params);

        // The binder converts between combo actions in the view and strings in the model.
        viewModel.setBinder(_getBinder(params.attributeModel.getAttributeTypeId()));

        view.onDestroy(Functions.<CallBacks.INoArgsCallback> getFunction(viewModel, "destroy"));

        // A selection reaches the model as a combo action, and the binder turns it into the stored
        // string.
        view.addSelectionChangedListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<QueryableComboAction>>() {
            public void invokeCallback(AbstractView.ViewChangedEvent<QueryableComboAction> viewChangedEvent) {
                viewModel.setValue(viewChangedEvent.value);
            }
        });

        viewModel.addValueChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueChangedEvent<QueryableComboAction>>() {
            public void invokeCallback(AttributeViewModel.ViewValueChangedEvent<QueryableComboAction> viewValueChangedEvent) {
                view.setValue(viewValueChangedEvent.newValue);
            }
        });

        // A new value set replaces the combo's options. The current value is passed along with
        // them.
        viewModel.addValueSetChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueSetChangedEvent<QueryableComboAction>>() {
            public void invokeCallback(AttributeViewModel.ViewValueSetChangedEvent<QueryableComboAction> viewValueChangedEvent) {
                view.setInput(viewValueChangedEvent.currentValue, viewValueChangedEvent.newValueSet);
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

        return view;
    }

    /**
     * The type id is ignored, so every attribute shown here is treated as a string.
     */
    private IViewModelBinder<QueryableComboAction, String> _getBinder(String attributeTypeId) {
        return new StringToComboBinder();
    }

    private QueryableComboView _createView(WorkItemEditorPresentation.InstantiateContext context, HTMLElement domNode) {

        final QueryableComboView.QueryableComboViewParams comboParams = new QueryableComboView.QueryableComboViewParams();
        // The combo always shows a filter box, whatever the attribute is.
        comboParams.hasFilterBox = true;
        comboParams.ariaLabel = context.editorPresentation.getAttributeLabel();
        // Static read-only is fixed at construction. Dynamic changes arrive through the read-only
        // listener.
        comboParams.isStaticReadOnly = context.editorPresentation.isReadOnly();

        QueryableComboView comboView = new QueryableComboView(comboParams, domNode);

        return comboView;
    }

    @Override
    public String getId() {
        return ID;
    }

}
