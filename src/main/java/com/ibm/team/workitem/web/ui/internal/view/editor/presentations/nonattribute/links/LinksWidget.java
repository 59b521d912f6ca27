/*
 * Declares a templated dojo widget for a links area, with its markup loaded from a template file
 * in the web module. The widget exposes a toolbar element and a links element, and it keeps two
 * message classes as fields.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.links;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.workitem.web.ui.internal.WidgetMessages;
import com.ibm.team.workitem.web.ui.internal.WorkItemEditorMessages;

public class LinksWidget extends _Widget implements _Templated {

    public static class LinksWidgetParams extends _Widget._WidgetParameters {
        // no params
    }

    @InitializeInPrototype
    private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/editor/presentations/nonattribute/links/templates/LinksWidget.html"); // NON-NLS1$ //$NON-NLS2$
    public HTMLElement toolbar;
    public HTMLElement links;
    private Class<WidgetMessages> _messages = WidgetMessages.class;
    private Class<WorkItemEditorMessages> _messages1 = WorkItemEditorMessages.class;
    
    /**
     * The constructor passes the empty params and the node straight to the base widget.
     */
    public LinksWidget (LinksWidgetParams params, HTMLElement node) {
        super(params, node);
    }
}
