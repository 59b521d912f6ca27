/*
 * Builds the editor widget for an attribute holding a single work item and binds it to a
 * WorkItem-valued AttributeViewModel. The view gets two commands. Clear resolves to the view
 * model's null value. Pick opens a single-select work item dialog and resolves with a WorkItem
 * built from the chosen result. Whatever value the view then reports is written to the view model.
 * Value-set, value, read-only and validity changes from the model are pushed back to the view, and
 * the clear button is enabled only while the value is not the null value.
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
import com.ibm.team.rtc.foundation.web.text.XMLString;
import com.ibm.team.rtc.foundation.web.ui.views.model.IValueCommand;
import com.ibm.team.workitem.web.model.WorkItem;
import com.ibm.team.workitem.web.mvvm.view.WorkItemView;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.IViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.WorkItemToWorkItemBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemContent;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemDialog;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

public class WorkItemPresentation extends AttributePresentation {
	
	/**
	 * @key com.ibm.team.workitem.kind.workItem
	 */
	@Inline("\"com.ibm.team.workitem.kind.workItem\"")
	public static final String ID = "com.ibm.team.workitem.kind.workItem"; //$NON-NLS-1$

	@Override
	protected _Widget doCreateView(final WorkItemEditorPresentation.InstantiateContext context, final AttributeViewModel.AttributeViewModelParams<?> params, HTMLElement domNode) {
		final WorkItemView view = _createView(context, domNode);
		// Unchecked cast: the caller must pass params for a WorkItem-valued attribute.
		final AttributeViewModel<WorkItem> viewModel = new AttributeViewModel<WorkItem>((AttributeViewModel.AttributeViewModelParams<WorkItem>) params);
		viewModel.setBinder(_getBinder(params.attributeModel.getAttributeTypeId()));
		
		// Destroying the widget calls the view model's destroy, so its listeners do not outlive
		// the view.
		view.onDestroy(Functions.getFunction(viewModel, "destroy")); //$NON-NLS-1$
		view.onClear(new IValueCommand<WorkItem>(){
			public Promise<WorkItem> execute() {
				Deferred<WorkItem> deferred = new Deferred<WorkItem>();
				// The deferred is resolved before it is returned, so the clear command completes
				// at once with whatever the view model gives as its null value.
				return deferred.resolve(viewModel.getNullValue());
			}
		});
		view.onPick(new IValueCommand<WorkItem>(){
			public Promise<WorkItem> execute() {
				final Deferred<WorkItem> result = new Deferred<WorkItem>();
				// The dialog gets an empty exclusion list and single selection, and the deferred
				// is returned right away, before the user picks anything.
				new SelectWorkItemDialog(
					new SelectWorkItemDialog.SelectWorkItemDialogParameters()
							.exclusionList(new String[0])
							.allowsMultiple(false)
							.onOk(new SelectWorkItemDialog.IOnOkCallback() {

								@Override
								public void onOk(SelectWorkItemContent.WorkItemResult[] workItemResults,
										Object key) {
									// With any result count other than one, result is never
									// resolved here and the promise returned by the pick command
									// stays pending.
									if (workItemResults.length == 1){
										SelectWorkItemContent.WorkItemResult workItemResult = workItemResults[0];
										WorkItem workItem = new WorkItem.WorkItemBuilder(workItemResult.workItemItemId)
											.id(workItemResult.id)
											.summary(XMLString.createFromXMLText(workItemResult.summary))
											.url(workItemResult.locationUri)
											.build();
										result.resolve(workItem);
									}
								}
							})
				);
				return result;
			}
		});

		view.onValueChanged(new CallBacks.ICallback<WorkItem>() {
			@Override
			public void invokeCallback(WorkItem workItem) {
				viewModel.setValue(workItem);
			}
		});
		viewModel.addValueSetChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueSetChangedEvent<WorkItem>>() {
			@Override
			public void invokeCallback(AttributeViewModel.ViewValueSetChangedEvent<WorkItem> viewValueChangedEvent) {
				// Value-set events carry currentValue and value-change events carry newValue, but
				// both refresh the display and the clear button in the same way.
				view.setValue(viewValueChangedEvent.currentValue);
				view.enableClearButton(!viewValueChangedEvent.isNullValue);
			}
		});
		viewModel.addValueChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueChangedEvent<WorkItem>>() {
			@Override
			public void invokeCallback(AttributeViewModel.ViewValueChangedEvent<WorkItem> viewValueChangedEvent) {
				view.setValue(viewValueChangedEvent.newValue);
				view.enableClearButton(!viewValueChangedEvent.isNullValue);
			}
		});
		viewModel.addReadOnlyChangedListener(new CallBacks.ICallback<Boolean>() {
			@Override
			public void invokeCallback(Boolean isReadOnly) {
				view.setDynamicReadOnly(isReadOnly);
			}
		});
		viewModel.addValidityChangedListener(new CallBacks.ICallback<IStatus>() {
			@Override
			public void invokeCallback(IStatus validity) {
				view.setStatus(validity);
			}
		});
		return view; 
	}
	
	private WorkItemView _createView(WorkItemEditorPresentation.InstantiateContext context, HTMLElement domNode) {
		WorkItemView.WorkItemViewParams widgetParams = new WorkItemView.WorkItemViewParams();
		widgetParams.ariaLabel = context.editorPresentation.getAttributeLabel();
		// Static read-only comes from the editor presentation at creation; the model's read-only
		// changes later go through setDynamicReadOnly.
		widgetParams.isStaticReadOnly = context.editorPresentation.isReadOnly();
		WorkItemView view = new WorkItemView(widgetParams, domNode);
		return view;
	}

	/**
	 * attributeTypeId is unused; every attribute shown here gets a WorkItemToWorkItemBinder.
	 */
	private IViewModelBinder<WorkItem, WorkItem> _getBinder(String attributeTypeId) {
		IViewModelBinder<WorkItem, WorkItem> valueBinder = new WorkItemToWorkItemBinder();
		return valueBinder;
	}

	@Override
	public String getId() {
		return ID;
	}
}
