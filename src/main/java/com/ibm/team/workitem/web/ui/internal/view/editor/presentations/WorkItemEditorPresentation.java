package com.ibm.team.workitem.web.ui.internal.view.editor.presentations;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.ui.internal.EditorPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.WorkItemEditorContext;

/**
 * Base type for editor presentations: each one builds the widget for a single attribute and
 * reports its own identifier.
 */
public abstract class WorkItemEditorPresentation extends DojoObject {

    /**
     * Creates a view for this presentation
     * 
     * @param instantiateContext the context to create new presentations
     * @param viewModelParams the view model parameters
     * @param domNode the dom node to place the view into
     * @return the new view.
     */
    public abstract _Widget createView(InstantiateContext instantiateContext, AttributeViewModel.AttributeViewModelParams<?> viewModelParams, HTMLElement domNode);

    /**
     * Subclasses return their ID constant here.
     */
    public abstract String getId();

    /**
     * Carries what a presentation needs to build its view; the native setters return the context,
     * so calls can be chained.
     */
    public static class InstantiateContext {

        public native InstantiateContext editorPresentation(EditorPresentation editorPresentation);

        public native InstantiateContext bidiSupport(Boolean bidi);

        public native InstantiateContext editorContext(WorkItemEditorContext editorContext);

        public EditorPresentation editorPresentation;
        public Boolean bidiSupport;
        public WorkItemEditorContext editorContext;
    }
}
