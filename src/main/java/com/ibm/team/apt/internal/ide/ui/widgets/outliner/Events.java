/*
 * Builds a fresh SWT Event of a given type from a MouseEvent, copying display, time, data, button,
 * state mask, position and click count; every other Event field keeps its default.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Event;

/**
 * A set of static methods to create events.
 */
public class Events {

    public Events() {
        super();
    }

    public static Event createEvent(int type, MouseEvent event) {
        Event result= new Event();
        result.type= type;
        result.display= event.display;
        result.time= event.time;
        result.data= event.data;
        result.button= event.button;
        result.stateMask= event.stateMask;
        result.x= event.x;
        result.y= event.y;
        result.count= event.count;
        return result;
    }
}
