/*
 * Keeps a list of property change listeners and attaches to the underlying model only while at
 * least one listener is registered: the first add hooks the model listener and removing the last
 * one unhooks it. Subclasses call firePropertyChange when the model changes.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public abstract class AbstractIterationStructureProxy implements IIterationStructureProxy  {
	
	/**
	 * Identity mode compares listeners with ==, so adding the same instance twice stores it once;
	 * the size stays 1 and the model is not hooked a second time.
	 */
	private final ListenerList fListenerList = new ListenerList(org.eclipse.core.runtime.ListenerList.IDENTITY);
	
	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.editors.form.IIterationStructureProxy#addPropertyChangeListener(org.eclipse.jface.util.IPropertyChangeListener)
	 */
	public final void addPropertyChangeListener(IPropertyChangeListener listener) {
        synchronized (fListenerList) {
            fListenerList.add(listener);
            if (fListenerList.size() == 1) {
                hookModelListener();
            }
        }
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.editors.form.IIterationStructureProxy#removePropertyChangeListener(org.eclipse.jface.util.IPropertyChangeListener)
	 */
	 final public void removePropertyChangeListener(IPropertyChangeListener listener) {
        synchronized (fListenerList) {
            fListenerList.remove(listener);
            if (fListenerList.isEmpty()) {
                unhookModelListener();
            }
        }
	}
	
	 protected abstract void hookModelListener();

	 protected abstract void unhookModelListener();

	 protected final void firePropertyChange(String property, Object oldValue, Object newValue) {
        // Works on a snapshot array read outside the lock, so listeners added or removed during
        // notification do not affect this round. No event is created when there are no listeners.
        Object[] listeners = fListenerList.getListeners();
        if (listeners.length > 0) {
            PropertyChangeEvent event = new PropertyChangeEvent(this, property, oldValue, newValue);
            for (int i = 0; i < listeners.length; i++) {
                IPropertyChangeListener listener = (IPropertyChangeListener)listeners[i];
                listener.propertyChange(event);
            }
        }
	}
}
