package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.text.XMLString;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.api.common.ExtendedRichTextSupport;
import com.ibm.team.workitem.web.model.types.AttributeTypes;
import com.ibm.team.workitem.web.mvvm.view.editor.RichTextEditorView;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.IViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.RichTextToRichTextBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.StringToRichTextBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

/**
 * Attribute Presentation for Html attributes
 */
public class HtmlPresentation extends AttributePresentation {
	@Inline("\"com.ibm.team.workitem.kind.html\"")
	public static final String ID = "com.ibm.team.workitem.kind.html"; //$NON-NLS-1$

	@Override
	protected _Widget doCreateView(WorkItemEditorPresentation.InstantiateContext context,
			AttributeViewModel.AttributeViewModelParams<?> params,
			final HTMLElement domNode) {
		
		// Extended rich text is turned on only when the attribute type id is in
		// ExtendedRichTextSupport.TYPES. An indexOf result of -1 means the id is not there.
		final boolean allowsRichText = 
			dojo.indexOf(ExtendedRichTextSupport.TYPES, params.attributeModel.getAttributeTypeId()) != -1; 
		
		final RichTextEditorView view = _createView(context, domNode, allowsRichText);
		final AttributeViewModel<XMLString> viewModel = new AttributeViewModel<XMLString>((AttributeViewModel.AttributeViewModelParams<XMLString>) params);
		viewModel.setBinder(_getBinder(params.attributeModel.getAttributeTypeId()));
		view.onDestroy((CallBacks.INoArgsCallback) Functions.getFunction(viewModel, "destroy")); //$NON-NLS-1$

		// User edits become view-model values. Values set in code flow back through setValue and
		// syncView.
		view.addInputUserTypedListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<XMLString>>(){
			@Override
			public void invokeCallback(AbstractView.ViewChangedEvent<XMLString> viewChangedEvent) {
				viewModel.setValue(viewChangedEvent.value);
			}
		});
		
		viewModel.addValueChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueChangedEvent<XMLString>>(){
			@Override
			public void invokeCallback(AttributeViewModel.ViewValueChangedEvent<XMLString> viewValueChangedEvent) {
				view.setValue(viewValueChangedEvent.newValue);
			}
		});
		
		viewModel.addSyncModelListener(new CallBacks.ICallback<XMLString>() {
			@Override
			public void invokeCallback(XMLString newValue) {
				view.syncView(newValue);
			}
		});
		
		viewModel.addReadOnlyChangedListener(new CallBacks.ICallback<Boolean>() {
			@Override
			public void invokeCallback(Boolean readOnly) {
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
	
	protected RichTextEditorView _createView(WorkItemEditorPresentation.InstantiateContext viewParams, HTMLElement domNode, boolean allowsRichText) {
		final RichTextEditorView.RichTextEditorViewParams widgetParams = new RichTextEditorView.RichTextEditorViewParams();
		widgetParams.ariaLabel = viewParams.editorPresentation.getAttributeLabel();
		widgetParams.isStaticReadOnly = viewParams.editorPresentation.isReadOnly();
		widgetParams.editorContext = viewParams.editorContext;
		widgetParams.extendedRichText = allowsRichText;
		
		final RichTextEditorView richTextEditorView = new RichTextEditorView(widgetParams, domNode);
		return richTextEditorView;
	}

	
	/**
	 * String types are flagged as deprecated here, yet _getBinder still supports them through
	 * StringToRichTextBinder.
	 */
	@Override
	protected boolean _isDeprecatedType(String attributeTypeId) {
		if (JSArrays.indexOf(AttributeTypes.STRING_TYPES, attributeTypeId) != -1) {
			return true;
		}
		
		return false;
	}
	
    /**
     * The binder is raw because its model side is XMLString for HTML types and a string for string
     * types.
     */
    @SuppressWarnings("rawtypes")
	private IViewModelBinder _getBinder(String attributeTypeId) {

    	// HTML types are checked first, so an id found in both lists gets the rich-text binder.
    	if (JSArrays.indexOf(AttributeTypes.HTML_TYPES, attributeTypeId) != -1) {
    		return new RichTextToRichTextBinder();
    	} else if (JSArrays.indexOf(AttributeTypes.STRING_TYPES, attributeTypeId) != -1) {
    		return new StringToRichTextBinder();
    	} else {
    		// Any type in neither list throws, so doCreateView fails for it after the editor view
    		// has already been created.
    		throw new RuntimeException("AttributeType " + attributeTypeId + " is not supported by this presentation"); //$NON-NLS-1$ //$NON-NLS-2$
    	}
    }

	@Override
	public String getId() {
		return ID;
	}

	
}
