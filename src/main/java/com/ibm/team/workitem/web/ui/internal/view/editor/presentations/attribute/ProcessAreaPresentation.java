package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.Console;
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
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

/**
 * Presents project, team and process area attributes as an item picker. The dialog that opens
 * depends on the attribute type id.
 */
public class ProcessAreaPresentation extends AttributePresentation {

    @Inline("\"com.ibm.team.workitem.kind.processArea\"")
    public final static String ID = "com.ibm.team.workitem.kind.processArea"; //$NON-NLS-1$

    public ProcessAreaPresentation() {
        super();
    }

    @Override
    protected _Widget doCreateView(WorkItemEditorPresentation.InstantiateContext viewParams, AttributeViewModel.AttributeViewModelParams<?> attributeViewModelParams, HTMLElement domParent) {
        final ItemPickerView view =  _createView(viewParams, domParent);
        final AttributeViewModel<Item> viewModel = new AttributeViewModel<Item>((AttributeViewModel.AttributeViewModelParams<Item>) attributeViewModelParams);
        viewModel.setBinder(_getBinder(attributeViewModelParams.attributeModel.getAttributeTypeId()));
        
        ((PickerView) view).onDestroy((CallBacks.INoArgsCallback) Functions.getFunction(viewModel, "destroy"));
        
		// Clearing resolves at once with the view model's null value. The cleared state then
		// reaches the view like any other value.
		view.onClear(new IValueCommand<Item>() {
			@Override
			public Promise<Item> execute() {
            	Deferred<Item> deferred = new Deferred<Item>();
            	return (Promise<Item>) deferred.resolve((Item)viewModel.getNullValue());
            }
		});
		
		view.onPick(new IValueCommand<Item>() {
			@Override
            public Promise<Item> execute() {
        		final Deferred<Item> result = new Deferred<Item>();
        		// Only the first picked item is used. A null array or a null first item leaves the
        		// promise pending, and the value stays as it was.
        		IPickerProvider.IOnCloseCallback2 onDialogClose = new IPickerProvider.IOnCloseCallback2() {

		            @Override
		            public void onClose(Item[] items) {
		                if (items != null && items[0] != null) {
		                	result.resolve(items[0]);
		                }
		            }
		        };
                String attributeTypeId = viewModel.getAttributeModel().getAttributeTypeId();
                // projectArea opens the project area dialog with the attribute label. teamArea and
                // processArea both open the process area dialog and differ only in the second
                // flag. Any other type logs an error and returns a promise that stays pending.
                if (attributeTypeId == "projectArea") { //$NON-NLS-1$
                    attributeViewModelParams.dialogLauncher.createProjectAreaDialog(viewModel.getAttributeModel().getAttributeLabel(), onDialogClose);
                } else if (attributeTypeId == "teamArea") { //$NON-NLS-1$
                    attributeViewModelParams.dialogLauncher.createProcessAreaDialog(true, false, onDialogClose, false);
                } else if (attributeTypeId == "processArea") { //$NON-NLS-1$
                    attributeViewModelParams.dialogLauncher.createProcessAreaDialog(true, true, onDialogClose, false);
                } else {
                    Console.error("Cannot creation a process area picker for attributes of type: " + attributeTypeId); //$NON-NLS-1$
                }
                return result;
            }
        });
        
        view.onValueChanged(new CallBacks.ICallback<Item>() {
            @Override
            public void invokeCallback(Item workItem) {
                viewModel.setValue(workItem);
            }
        });
        
        // Value set and value changes both refresh the shown item. The clear button is disabled
        // while the value is the null value.
        viewModel.addValueSetChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueSetChangedEvent<Item>>() {
            @Override
            public void invokeCallback(AttributeViewModel.ViewValueSetChangedEvent<Item> t) {
                view.setValue(t.currentValue);
                view.enableClearButton(!t.isNullValue);
            }
        });
        
        viewModel.addValueChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueChangedEvent<Item>>() {
            @Override
            public void invokeCallback(AttributeViewModel.ViewValueChangedEvent<Item> t) {
                view.setValue(t.newValue);
                view.enableClearButton(!t.isNullValue);
            }
        });
        
        viewModel.addReadOnlyChangedListener(new CallBacks.ICallback<Boolean>() {
            @Override
            public void invokeCallback(Boolean t) {
                view.setDynamicReadOnly(t);
            }
        });
        
        viewModel.addValidityChangedListener(new CallBacks.ICallback<IStatus>() {
            @Override
            public void invokeCallback(IStatus status) {
                view.setStatus(status);
            }
        });

        return view;
    }

    /**
     * Every type id gets the same binder, so items pass through unchanged.
     */
    private IViewModelBinder<Item, Item> _getBinder(String attributeTypeId) {
        return new ItemToItemBinder();
    }

    private ItemPickerView _createView(WorkItemEditorPresentation.InstantiateContext context, HTMLElement viewParams) {

        ItemPickerView.ItemPickerViewParams widgetParams = new ItemPickerView.ItemPickerViewParams();
        widgetParams.ariaLabel = context.editorPresentation.getAttributeLabel();
        widgetParams.isStaticReadOnly = context.editorPresentation.isReadOnly();

        ItemPickerView itemPickerView = new ItemPickerView(widgetParams, viewParams);
        
        return itemPickerView;
    }

    @Override
    public String getId() {
        return ID;
    }
}
