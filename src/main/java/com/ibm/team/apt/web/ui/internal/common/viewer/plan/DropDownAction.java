/*
 * Wraps an existing action so it can be shown as a toolbar and popup menu item with its own menu.
 * Id, name, icon, enablement and running are passed straight to the wrapped action. The menu is
 * built on demand by the given creator, and property changes of the wrapped action are sent on to
 * this object's own listeners.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyChangeEventProvider;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyListener;
import com.ibm.team.rtc.foundation.api.ui.actions.IToolBarItem;
import com.ibm.team.rtc.foundation.api.ui.actions.Property;
import com.ibm.team.rtc.foundation.web.ui.actions.IEventAction;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimplePopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.util.ListenerList;

public class DropDownAction extends DojoObject implements IAction, IEventAction, IToolBarItem, IPopupMenuItem, IPropertyListener<IAction, Property>, IPropertyChangeEventProvider<IAction, Property> {

    private IAction fAction;
    private boolean fRecreate;
    private IPopupMenuCreator fCreator;
    private ListenerList<IPropertyListener<? super IAction, ? super Property>> fPropertyListener = new ListenerList<IPropertyListener<? super IAction, ? super Property>>();

    /**
     * The action must not be null; the creator may be null, which leaves the popup menu empty.
     */
    public DropDownAction(IAction action, IPopupMenuCreator creator) {
        assert action != null;
        fAction = action;
        fCreator = creator;
        // Only wrapped actions that publish property changes are listened to; for others,
        // firePropertyChangeEvent is never triggered.
        if (fAction instanceof IPropertyChangeEventProvider<?, ?>) {
            ((IPropertyChangeEventProvider<IAction, Property>) fAction).addPropertyListener(this);
        }
    }

    public String getId() {
        return fAction.getId();
    }

    public String getName() {
        return fAction.getName();
    }

    public String getIconUrl() {
        return fAction.getIconUrl();
    }

    public boolean canHandle() {
        return fAction.canHandle();
    }

    public void handle() {
        fAction.handle();
    }

    public int getStyle() {
        return 8;
    }

    public boolean isChecked() {
        return false;
    }

    public IPopupMenuManager getPopupMenu() {
        // A fresh, empty menu is built on each call and filled only when a creator is present.
        IPopupMenuManager result = new SimplePopupMenuManager();
        if (fCreator != null) {
            fCreator.fill(result);
        }
        return result;
    }

    protected void fillPopupMenu(IPopupMenuManager menuManager) {
    }

    /**
     * Called by the wrapped action when one of its properties changes; the property and value are
     * passed on unchanged.
     */
    public void onPropertyChange(IAction source, Property property, Object newValue) {
        firePropertyChangeEvent(property, newValue);
    }

    public void addPropertyListener(IPropertyListener<? super IAction, ? super Property> listener) {
        fPropertyListener.addListener(listener);
    }

    public void removePropertyListener(IPropertyListener<? super IAction, ? super Property> listener) {
        fPropertyListener.removeListener(listener);
    }

    private void firePropertyChangeEvent(final Property property, final Object newValue) {
        // Listeners are given this wrapper, not the wrapped action, as the source.
        for (IPropertyListener<? super IAction, ? super Property> listener : fPropertyListener.getListeners()) {
            listener.onPropertyChange(this, property, newValue);
        }
    }

    public void handleWithEvent(_Widget sourceWidget, Event evt, HTMLElement domNodeContext) {
        // pass the event on if the wrapped action accepts events, otherwise just handle
        if (fAction instanceof IEventAction) {
            ((IEventAction) fAction).handleWithEvent(sourceWidget, evt, domNodeContext);
        } else {
            fAction.handle();
        }
    }

    /**
     * Returns the wrapped action itself, the same object that handle() and canHandle() delegate
     * to.
     */
    public IAbstractItem getDefaultAction() {
        return (IAbstractItem) fAction;
    }
}
