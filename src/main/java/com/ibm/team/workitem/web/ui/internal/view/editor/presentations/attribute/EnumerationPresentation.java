/*
 * Builds a combo-box widget for an enumeration or type attribute of a work item and wires it both
 * ways to an AttributeViewModel. doCreateView first creates the combo from the editor
 * presentation's label and read-only flag, then gives the view model a binder chosen by attribute
 * type. A combo selection is written into the view model, while the view model's value, value set,
 * read-only and validity changes are pushed back into the combo. The view model is destroyed along
 * with the combo.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.model.types.AttributeTypes;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboView;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.IViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.LiteralToComboBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.TypeToComboBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

public class EnumerationPresentation extends AttributePresentation {
	@Inline("\"com.ibm.team.workitem.kind.enumeration\"")
	public static final String ID = "com.ibm.team.workitem.kind.enumeration"; //$NON-NLS-1$

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected _Widget doCreateView(WorkItemEditorPresentation.InstantiateContext context,
			AttributeViewModel.AttributeViewModelParams<?> params,
			HTMLElement domNode) {
		final QueryableComboView view = _createView(context, params, domNode);
		final AttributeViewModel viewModel = new AttributeViewModel<>(params);
		// The binder depends on the attribute type id, so enumeration literals and work item types
		// map to combo entries differently.
		viewModel.setBinder(_getBinder(params.attributeModel.getAttributeTypeId()));
		// Ties the view model's lifetime to the combo, so its destroy runs whenever the widget is
		// destroyed.
		view.onDestroy((CallBacks.INoArgsCallback) Functions.getFunction(viewModel, "destroy")); //$NON-NLS-1$
		view.addSelectionChangedListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<QueryableComboAction>>(){
			@Override
			public void invokeCallback(
					AbstractView.ViewChangedEvent<QueryableComboAction> viewChangedEvent) {
				// A user's selection reaches the model only through this path; the model reports
				// back to the view through the value-changed listener below.
				viewModel.setValue(viewChangedEvent.value);
			}
		});
		
		viewModel.addValueChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueChangedEvent<QueryableComboAction>>(){
			@Override
			public void invokeCallback(
					AttributeViewModel.ViewValueChangedEvent<QueryableComboAction> viewValueChangedEvent) {
				view.setValue(viewValueChangedEvent.newValue);	
			}
		});
		
		viewModel.addValueSetChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueSetChangedEvent<QueryableComboAction>>(){
			@Override
			public void invokeCallback(
					AttributeViewModel.ViewValueSetChangedEvent<QueryableComboAction> viewValueChangedEvent) {
				// Replaces the combo's choices, handing over the current value together with the
				// new set.
				view.setInput(viewValueChangedEvent.currentValue, viewValueChangedEvent.newValueSet);
			}
		});
		
		viewModel.addReadOnlyChangedListener(new CallBacks.ICallback<Boolean>() {
			@Override
			public void invokeCallback(Boolean readOnly) {
				// Read-only state that changes at runtime, separate from the static flag fixed
				// when the combo was created.
				view.setDynamicReadOnly(readOnly);
				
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
	
	@SuppressWarnings("rawtypes")
	private QueryableComboView _createView(WorkItemEditorPresentation.InstantiateContext context, AttributeViewModel.AttributeViewModelParams params, HTMLElement domNode) {
		QueryableComboView.QueryableComboViewParams comboParams = new QueryableComboView.QueryableComboViewParams();
		comboParams.ariaLabel = context.editorPresentation.getAttributeLabel();
		comboParams.isStaticReadOnly = context.editorPresentation.isReadOnly();
		
		final String type = params.attributeModel.getAttributeTypeId();
		
		// Only enumeration types take the editor's allowAnyValue setting; any other type leaves
		// that parameter at its default.
		if (AttributeTypes.isEnumerationType(type)) {
			comboParams.allowAnyValue = context.editorPresentation.allowAnyValue();
		}

		QueryableComboView view = new QueryableComboView(comboParams, domNode);		
		return view;
	}

	
    
    private IViewModelBinder<QueryableComboAction, ?> _getBinder(String attributeTypeId) {
    	
    	// Normalized first, so the comparisons below see only the short forms "type" or
    	// "enumeration".
    	final String type = AttributeTypes.normalize(attributeTypeId);
		
		if (type == "type") { //$NON-NLS-1$
			return new TypeToComboBinder();
		} else if (type == "enumeration") { //$NON-NLS-1$
			return new LiteralToComboBinder();
		}
		
    	// Any other normalized type gets no binder, and doCreateView passes this null to setBinder
    	// unchanged.
    	return null;
    }

	@Override
	public String getId() {
		return ID;
	}

	
}
