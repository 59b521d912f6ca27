package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.model.types.AttributeTypes;
import com.ibm.team.workitem.web.mvvm.view.TextAreaView;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.IViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.RichTextToStringBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.StringToStringBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

/**
 * Multi-line text presentation for the plain-string and HTML attribute types.
 */
public class TextPresentation extends AttributePresentation {

    @Inline("\"com.ibm.team.workitem.kind.text\"")
    public static final String ID = "com.ibm.team.workitem.kind.text";

    @Override
    protected AbstractView<?> doCreateView(WorkItemEditorPresentation.InstantiateContext context, AttributeViewModel.AttributeViewModelParams<?> params, HTMLElement domNode) {

        final TextAreaView textView = _createView(context, domNode);
        final AttributeViewModel<String> viewModel = new AttributeViewModel<String>((AttributeViewModel.AttributeViewModelParams<String>) params);

        // The binder is chosen from the attribute type id. It is set before any listener is added,
        // so every value passes through the matching binder.
        viewModel.setBinder(_getBinder(params.attributeModel.getAttributeTypeId()));

        // Destroying the view also destroys its view model, so the listeners below go away with
        // it.
        textView.onDestroy(Functions.<CallBacks.INoArgsCallback> getFunction(viewModel, "destroy"));

        // Typed input flows from view to model. The value-changed listener below carries model
        // values back to the view.
        textView.addInputUserTypedListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<String>>() {
            public void invokeCallback(AbstractView.ViewChangedEvent<String> event) {
                // Update with the value the user entered.
                viewModel.setValue(event.value);
            }
        });

        viewModel.addValueChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueChangedEvent<String>>() {
            public void invokeCallback(final AttributeViewModel.ViewValueChangedEvent<String> viewValueChangedEvent) {
                textView.setValue(viewValueChangedEvent.newValue);
            }
        });
        
        // A model sync refreshes the view through syncView instead of setValue.
        viewModel.addSyncModelListener(new CallBacks.ICallback<String>(){
            public void invokeCallback(String viewValue) {
                textView.syncView(viewValue);
            }
        });
        
        // Dynamic read-only from the model is kept apart from the static read-only flag set when
        // the view is built.
        viewModel.addReadOnlyChangedListener(new CallBacks.ICallback<Boolean>() {
            public void invokeCallback(Boolean isReadOnly) {
                textView.setDynamicReadOnly(isReadOnly);                
            }});
        
        viewModel.addValidityChangedListener(new CallBacks.ICallback<IStatus>() {
            public void invokeCallback(IStatus validity) {
                textView.setStatus(validity);
            }});

        return textView;
    }

    @Override
    protected boolean _isDeprecatedType(String attributeTypeId) {
        // HTML types are reported deprecated for this presentation, although _getBinder still
        // handles them.
        if(JSArrays.indexOf(AttributeTypes.HTML_TYPES, attributeTypeId) != -1){
            return true;
        }
        return false;
    }

    /**
     * String types get a plain string binder and HTML types a rich-text binder. Any other type id
     * throws, so this presentation must only be used for types in one of those two lists.
     */
    private IViewModelBinder _getBinder(String attributeTypeId) {
        if(JSArrays.indexOf(AttributeTypes.STRING_TYPES, attributeTypeId) != -1){
            return new StringToStringBinder();
        }
        
        if(JSArrays.indexOf(AttributeTypes.HTML_TYPES, attributeTypeId) != -1){
            return new RichTextToStringBinder();
        }
        
        throw new RuntimeException("AttributeType is not supported by this presentation");
    }

    private TextAreaView _createView(WorkItemEditorPresentation.InstantiateContext context, HTMLElement domNode) {

        final TextAreaView.TextAreaViewParams widgetParams = new TextAreaView.TextAreaViewParams();
        widgetParams.ariaLabel = context.editorPresentation.getAttributeLabel();  
        // Static read-only comes from the editor presentation and is fixed at construction.
        widgetParams.isStaticReadOnly = context.editorPresentation.isReadOnly();
        
        TextAreaView textView = new TextAreaView(widgetParams, domNode);
        
        return textView;
    }

    @Override
    public String getId() {
        return ID;
    }
}
