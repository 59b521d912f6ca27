/*
 * Builds the editor widget for a single-item attribute by wiring an ItemPickerView to an
 * AttributeViewModel in both directions. User actions on the view (clear, pick and value change)
 * become view-model values. The view-model's value, read-only and validity listeners push state
 * back to the view. Picking opens an ItemPickerDialog scoped to the work item's project area, and
 * the view-model is destroyed when the view is.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.promise.Promise;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.api.model.Item;
import com.ibm.team.rtc.foundation.web.ui.views.PickerView;
import com.ibm.team.rtc.foundation.web.ui.views.model.IValueCommand;
import com.ibm.team.workitem.web.mvvm.view.ItemPickerView;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.IViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.ItemToItemBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.ItemPickerDialog;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

public class ItemPresentation extends AttributePresentation {

    @Inline("\"com.ibm.team.workitem.kind.item\"") //$NON-NLS-1$
    public static final String ID = "com.ibm.team.workitem.kind.item"; //$NON-NLS-1$

    @Override
    protected _Widget doCreateView(final WorkItemEditorPresentation.InstantiateContext context, AttributeViewModel.AttributeViewModelParams<?> params, final HTMLElement domNode) {
        final ItemPickerView view = _createView(context, domNode);

        final AttributeViewModel<Item> viewModel = new AttributeViewModel<Item>((AttributeViewModel.AttributeViewModelParams<Item>) params);
        // The binder is looked up by attribute type id, although _getBinder returns the same
        // binder for any id.
        viewModel.setBinder(_getBinder(params.attributeModel.getAttributeTypeId()));
        ((PickerView) view).onDestroy((CallBacks.INoArgsCallback) Functions.getFunction(viewModel, "destroy")); //$NON-NLS-1$

        view.onClear(new IValueCommand<Item>() {
            public Promise<Item> execute() {
                // Clearing opens no dialog; it resolves at once with the view-model's null value.
                return new Deferred<Item>().resolve(viewModel.getNullValue());
            }
        });
        view.onPick(new IValueCommand<Item>() {
            public Promise<Item> execute() {
                final Deferred<Item> result = new Deferred<Item>();
                // The dialog reports the user's choice through the close callback below, which is
                // the only place the returned promise can be resolved.
                new ItemPickerDialog(new ItemPickerDialog.ItemPickerDialogParams()
                    .attributeLabel(context.editorPresentation.getAttributeLabel())
                    .projectAreaId(context.editorContext.workingCopy.getProjectAreaItemId())
                    .useModel(true)
                    .onCloseCallback(new IPickerProvider.IOnCloseCallback2() {
                        public void onClose(Item[] value) {
                            // Only a single selection resolves the promise; an empty or multi-item
                            // result returns without settling it, so no value is picked.
                            if (value.length != 1)
                                return;
                            result.resolve(value[0]);
                        }
                    })
                );
                return result;
            }
        });
        // A value chosen in the view is written to the view-model, which then fires the value
        // listeners registered below.
        view.onValueChanged(new CallBacks.ICallback<Item>() {
            public void invokeCallback(Item workItem) {
                viewModel.setValue(workItem);
            }
        });
        // Both value events show the current value and enable the clear button only when that
        // value is not the null value.
        viewModel.addValueSetChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueSetChangedEvent<Item>>() {
            public void invokeCallback(AttributeViewModel.ViewValueSetChangedEvent<Item> viewValueChangedEvent) {
                view.setValue(viewValueChangedEvent.currentValue);
                view.enableClearButton(!viewValueChangedEvent.isNullValue);
            }
        });
        viewModel.addValueChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueChangedEvent<Item>>() {
            public void invokeCallback(AttributeViewModel.ViewValueChangedEvent<Item> viewValueChangedEvent) {
                view.setValue(viewValueChangedEvent.newValue);
                view.enableClearButton(!viewValueChangedEvent.isNullValue);
            }
        });
        // Dynamic read-only state arrives from the view-model after creation, on top of the static
        // flag set in _createView.
        viewModel.addReadOnlyChangedListener(new CallBacks.ICallback<Boolean>() {
            public void invokeCallback(Boolean isReadOnly) {
                view.setDynamicReadOnly(isReadOnly);
            }
        });
        // The validity status from the view-model is shown directly on the view.
        viewModel.addValidityChangedListener(new CallBacks.ICallback<IStatus>() {
            public void invokeCallback(IStatus validity) {
                view.setStatus(validity);
            }
        });
        return view;
    }

    /**
     * Returns an ItemToItemBinder whatever the attribute type id.
     */
    private IViewModelBinder<Item, Item> _getBinder(String attributeTypeId) {
        return new ItemToItemBinder();
    }

    private ItemPickerView _createView(WorkItemEditorPresentation.InstantiateContext context, HTMLElement domNode) {
        ItemPickerView.ItemPickerViewParams widgetParams = new ItemPickerView.ItemPickerViewParams();
        widgetParams.ariaLabel = context.editorPresentation.getAttributeLabel();
        // The static read-only flag is fixed from the presentation when the view is created.
        widgetParams.isStaticReadOnly = context.editorPresentation.isReadOnly();
        final ItemPickerView view = new ItemPickerView(widgetParams, domNode);
        return view;
    }

    @Override
    public String getId() {
        return ID;
    }

}
