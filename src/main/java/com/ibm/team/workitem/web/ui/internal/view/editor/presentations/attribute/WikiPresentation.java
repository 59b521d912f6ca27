/*
 * Builds the editor widget for a wiki-kind attribute and binds it both ways to a string-valued
 * AttributeViewModel. doCreateView makes a WikiView from the editor presentation's label and
 * read-only flag, and gives the view model a WikiToStringBinder. It then sends typed input from
 * the view to the model, and sends value, sync, read-only and validity changes from the model back
 * to the view. The view model's destroy is tied to the view's destruction, so the model's
 * listeners are torn down with the widget.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.mvvm.view.editor.WikiView;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.IViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.WikiToStringBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

public class WikiPresentation extends AttributePresentation {

	/**
	 * @key com.ibm.team.apt.kind.internal.wiki
	 */
	@Inline("\"com.ibm.team.apt.kind.internal.wiki\"")
	public static final String ID = "com.ibm.team.apt.kind.internal.wiki"; //$NON-NLS-1$

	@Override
	protected _Widget doCreateView(final WorkItemEditorPresentation.InstantiateContext context, final AttributeViewModel.AttributeViewModelParams<?> params, HTMLElement domNode) {
		final WikiView view = _createView(context, domNode);
		// The unchecked cast relies on the caller passing params for a string-valued attribute;
		// nothing here checks the type.
		final AttributeViewModel<String> viewModel = new AttributeViewModel<String>((AttributeViewModel.AttributeViewModelParams<String>) params);
		viewModel.setBinder(_getBinder(params.attributeModel.getAttributeTypeId()));
		
		view.onDestroy(Functions.getFunction(viewModel, "destroy")); //$NON-NLS-1$
		view.addInputUserTypedListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<String>>() {
			@Override
			public void invokeCallback(AbstractView.ViewChangedEvent<String> viewChangedEvent) {
				// Typed text goes only to the view model; what the view displays changes only
				// through the model listeners below.
				viewModel.setValue(viewChangedEvent.value);
			}
		});
		viewModel.addValueChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueChangedEvent<String>>() {
			@Override
			public void invokeCallback(AttributeViewModel.ViewValueChangedEvent<String> viewValueChangedEvent) {
				view.setValue(viewValueChangedEvent.newValue);
			}
		});
		viewModel.addSyncModelListener(new CallBacks.ICallback<String>() {
			@Override
			public void invokeCallback(String viewValue) {
				// Model syncs reach the view through syncView, an entry point separate from the
				// setValue used for value changes above.
				view.syncView(viewValue);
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
	
	private WikiView _createView(WorkItemEditorPresentation.InstantiateContext context, HTMLElement domNode) {
		WikiView.WikiParams widgetParams = new WikiView.WikiParams();
		widgetParams.ariaLabel = context.editorPresentation.getAttributeLabel();
		// The static read-only flag is fixed at creation from the editor presentation; later
		// changes arrive through setDynamicReadOnly.
		widgetParams.isStaticReadOnly = context.editorPresentation.isReadOnly();
		WikiView view = new WikiView(widgetParams, domNode);
		return view;
	}

	/**
	 * attributeTypeId is not consulted, so every attribute shown by this presentation gets a
	 * WikiToStringBinder.
	 */
	private IViewModelBinder<String, String> _getBinder(String attributeTypeId) {
		IViewModelBinder<String, String> valueBinder = new WikiToStringBinder();
		return valueBinder;
	}

	@Override
	public String getId() {
		return ID;
	}

}
