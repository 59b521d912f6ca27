/*
 * Shows a string attribute in a password view instead of plain text, reusing the string
 * presentation but swapping in a password view for rendering and a password-to-string binder for
 * moving values.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.team.rtc.foundation.web.ui.views.TextView;
import com.ibm.team.workitem.web.mvvm.view.PasswordView;
import com.ibm.team.workitem.web.mvvm.viewmodel.IViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.PasswordToStringBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

public class ESignaturePresentation extends StringPresentation {

    public static final @Inline("\"com.ibm.team.workitem.kind.eSignature\"") String ID = "com.ibm.team.workitem.kind.eSignature"; //$NON-NLS-1$

    @Override
    protected TextView _createView(WorkItemEditorPresentation.InstantiateContext context, HTMLElement domNode) {
        PasswordView.PasswordViewParams widgetParams = new PasswordView.PasswordViewParams();
        // The attribute's label becomes the field's accessible name.
        widgetParams.ariaLabel = context.editorPresentation.getAttributeLabel();
        // Read-only editors get a static read-only field.
        widgetParams.isStaticReadOnly = context.editorPresentation.isReadOnly();
        
        return new PasswordView(widgetParams, domNode); 
    }
    
    /**
     * typeId is ignored, so every type gets the same binder.
     */
    protected IViewModelBinder _getBinder(String typeId) {
        return new PasswordToStringBinder();
    }
    
    public String getId() {
        return ID;
    }
}
