/*
 * Forwards a mouse click on a browse field to that field's action; the event itself is ignored and
 * the field is fixed at construction.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;

class BrowseFieldClickHandler implements IEventHandler<MouseEvent> {
    final PlanPropertiesWidget.BrowseField field;

    BrowseFieldClickHandler(PlanPropertiesWidget.BrowseField field) {
        this.field = field;
    }

    public void handle(MouseEvent event) {
        field.fAction.handle();
    }
}
