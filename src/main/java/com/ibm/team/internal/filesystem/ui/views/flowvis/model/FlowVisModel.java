package com.ibm.team.internal.filesystem.ui.views.flowvis.model;

import java.util.Observable;

import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.UpdateArg;

/**
 * Base of the flow diagram's model elements. Each element holds its state as properties named by
 * ids; subclasses answer the ids they know in getPropertyValue and store them in setPropertyValue2.
 * The edit parts observe the elements: a property set through setPropertyValue notifies them with
 * an UpdateArg that carries the id and the old and new values.
 */
public abstract class FlowVisModel extends Observable {

    /**
     * @return the value of the property with the given id, or null for an id this element does not
     *         know
     */
    public Object getPropertyValue(Object id) {
        return null;
    }

    /**
     * Stores the value of a property. An element ignores an id it does not know.
     */
    protected void setPropertyValue2(Object id, Object value) {
        // no properties of its own
    }

    /**
     * Sets the property and tells the observers, with an UpdateArg holding the value it had before.
     */
    public void setPropertyValue(Object id, Object value) {
        Object oldValue = getPropertyValue(id);
        setPropertyValue2(id, value);
        setChanged();
        notifyObservers(new UpdateArg(this, id, oldValue, value));
    }
}
