/*
 * Compact variant of the HTML attribute editor that keeps HtmlPresentation's behaviour but builds
 * a single-line rich text editor, with the toolbar hidden and extended rich text turned off.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.team.workitem.web.mvvm.view.editor.RichTextEditorView;
import com.ibm.team.workitem.web.richtext.editor.view.RichTextEditor;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

public class SmallHtmlPresentation extends HtmlPresentation {

    @Inline("\"com.ibm.team.workitem.kind.smallhtml\"")
    public final static String ID = "com.ibm.team.workitem.kind.smallhtml"; //$NON-NLS-1$

    @Override
    protected RichTextEditorView _createView(WorkItemEditorPresentation.InstantiateContext viewParams, HTMLElement domParent, boolean allowsRichText) {
        RichTextEditorView.RichTextEditorViewParams widgetParams = new RichTextEditorView.RichTextEditorViewParams();
        // Label and static read-only state come from the editor presentation, and the editor
        // context is passed through unchanged.
        widgetParams.ariaLabel = viewParams.editorPresentation.getAttributeLabel(); 
        widgetParams.isStaticReadOnly = viewParams.editorPresentation.isReadOnly(); 
        widgetParams.editorContext = viewParams.editorContext;
        widgetParams.singleLine = true;
        widgetParams.toolbar = RichTextEditor.ToolbarProperty.HIDDEN;
        widgetParams.extendedRichText = false;
        
        return new RichTextEditorView(widgetParams, domParent);
    }
    
    @Override
    public String getId() {
        return ID;
    }
}
