package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;

/**
 * Passes each radio change event, unchanged, on to the owning radio group field.
 */
class RadioGroupFieldChangeHandler implements IEventHandler<Event> {
    final PlanPropertiesWidget.RadioGroupField field;

    RadioGroupFieldChangeHandler(PlanPropertiesWidget.RadioGroupField field) {
        this.field = field;
    }

    public void handle(Event event) {
        field.onRadioChanged(event);
    }
}
