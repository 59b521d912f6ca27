package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.api.model.Item;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboView;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.IViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.CategoryToComboBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.ContributorToComboBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.DeliverableToComboBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.ItemToComboBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.IterationToComboBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.WorkItemToComboBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

/**
 * Attribute Presentation for attributes of various types used in combination with a combo box which is
 * used to select an element of that same type (i.e. a Team Area or a Work Item)
 */
public class GenericComboPresentation extends AttributePresentation {
	@Inline("\"com.ibm.team.workitem.kind.item.combo\"")
	public static final String ID = "com.ibm.team.workitem.kind.item.combo"; //$NON-NLS-1$

	@Override
	protected _Widget doCreateView(WorkItemEditorPresentation.InstantiateContext context,
			AttributeViewModel.AttributeViewModelParams<?> params,
			HTMLElement domNode) {
		// The combo exists before the view model, so the listeners below can be attached to it
		// directly.
		final QueryableComboView view = _createView(context, domNode);	
		final AttributeViewModel<Item> viewModel = new AttributeViewModel<Item>((AttributeViewModel.AttributeViewModelParams<Item>) params);
		viewModel.setBinder((IViewModelBinder<QueryableComboAction, Item>) _getBinder(params.attributeModel.getAttributeTypeId()));
		view.onDestroy((CallBacks.INoArgsCallback) Functions.getFunction(viewModel, "destroy")); //$NON-NLS-1$
		view.addSelectionChangedListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<QueryableComboAction>>(){
			@Override
			public void invokeCallback(
					AbstractView.ViewChangedEvent<QueryableComboAction> viewChangedEvent) {
				viewModel.setValue(viewChangedEvent.value);
			}
		});
		
		// A new value set replaces the combo's choices and keeps the current value selected.
		viewModel.addValueSetChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueSetChangedEvent<QueryableComboAction>>(){
			@Override
			public void invokeCallback(
					AttributeViewModel.ViewValueSetChangedEvent<QueryableComboAction> viewValueChangedEvent) {
				view.setInput(viewValueChangedEvent.currentValue, viewValueChangedEvent.newValueSet);
			}
		});
		
		viewModel.addValueChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueChangedEvent<QueryableComboAction>>() {
			@Override
			public void invokeCallback(
					AttributeViewModel.ViewValueChangedEvent<QueryableComboAction> viewValueChangedEvent) {
				view.setValue(viewValueChangedEvent.newValue);				
			}	
		});
		
		viewModel.addReadOnlyChangedListener(new CallBacks.ICallback<Boolean>(){
			@Override
			public void invokeCallback(Boolean readOnly) {
				view.setDynamicReadOnly(readOnly);				
			}	
		});
		
		viewModel.addValidityChangedListener(new CallBacks.ICallback<IStatus>() {
			@Override
			public void invokeCallback(IStatus status) {
				view.setStatus(status);
			}});
		
		return view;
	}
	
	private QueryableComboView _createView(WorkItemEditorPresentation.InstantiateContext context, HTMLElement domNode) {
		QueryableComboView.QueryableComboViewParams comboParams = new QueryableComboView.QueryableComboViewParams();
		comboParams.ariaLabel = context.editorPresentation.getAttributeLabel();
		comboParams.isStaticReadOnly = context.editorPresentation.isReadOnly();
		
		QueryableComboView comboView = new QueryableComboView(comboParams, domNode);		
		return comboView;
	}

	/**
	 * Maps each supported item attribute type to its combo binder. Any other type throws, so
	 * doCreateView fails before any listeners are registered.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private IViewModelBinder<QueryableComboAction, ? extends Item> _getBinder(String attributeTypeId) {		
		
		// Team, project and process areas all use the generic item binder.
		if (attributeTypeId == "teamArea" //$NON-NLS-1$
			 || attributeTypeId == "projectArea" //$NON-NLS-1$
			 || attributeTypeId == "processArea") { //$NON-NLS-1$
			return new ItemToComboBinder();
		} else if (attributeTypeId == "contributor"){ //$NON-NLS-1$
			return new ContributorToComboBinder();
		} else if (attributeTypeId == "deliverable") { //$NON-NLS-1$
			return new DeliverableToComboBinder();
		} else if (attributeTypeId == "interval") { //$NON-NLS-1$
			return new IterationToComboBinder();
		} else if (attributeTypeId == "category") { //$NON-NLS-1$
			return new CategoryToComboBinder();
		} else if (attributeTypeId == "workItem") { //$NON-NLS-1$
			return new WorkItemToComboBinder();
		}else {
			throw new RuntimeException("Generic Combo Presentation cannot be used with an attribute of type " + attributeTypeId); //$NON-NLS-1$
		}
	}
	
	/**
	 * "workItem" still gets a binder above, but this presentation reports it as a deprecated type.
	 */
	@Override
	protected boolean _isDeprecatedType(String attributeTypeId) {
		if (attributeTypeId == "workItem") { //$NON-NLS-1$
			return true;
		}
		
		return false;
	}

	@Override
	public String getId() {
		return ID;
	}

	
}
