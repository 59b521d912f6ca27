/*
 * Declares a list-based query editor widget: its parameters (presentation, condition section,
 * initial selection), protected selection state and a lookup map. Its value accessors, server call
 * and item-set initialisation are native, so their bodies are not Java code, and the constructor
 * body is empty, so the params are not stored here.
 */
package com.ibm.team.workitem.web.ui.internal.view.queryeditor.widgets;

import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.client.dtos.UIItemSetDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.ui.internal.view.queryeditor.ConditionSection;
import com.ibm.team.workitem.web.ui.internal.view.queryeditor.Presentation;

@Stub
public class ListWidget extends _Widget implements IQueryEditorWidget, _Templated {

    public static class ListWidgetParams extends _Widget._WidgetParameters {
        public Presentation presentation;
        public ConditionSection section;
        public UIItemDTO[] selection;
    }

    /**
     * Selected entries kept for the value accessors that implement IQueryEditorWidget.
     */
    protected UIItemDTO[] _currentSelection;

    protected JSMap<UIItemDTO> _selectMap;

    public ListWidget(final ListWidgetParams params) {
    }

    public native Object getValue();

    public native UIItemDTO[] getValues();

    protected native void _callServer(Object method, Object params);

    protected native void _initValues(UIItemSetDTO itemSet);

}
