/*
 * Adapts work item handles, and item references that point at work items, to IActivationTracker
 * through the Eclipse adapter mechanism. getAdapter answers only when IActivationTracker is the
 * requested type; any other type, or any object that is not a work item, yields null. Every
 * tracker it returns ignores its handle and reports inactive.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * A factory for producing IActivationTracker objects.
 */
public class ActivationTrackerFactory implements IAdapterFactory {

    private static class ActivationTracker implements IActivationTracker {
        public ActivationTracker(IWorkItemHandle handle) {
        }

        public boolean isActive() {
            return false;
        }
    }

    /**
     * The only adapter type advertised, which matches the single type getAdapter checks for.
     */
    private Class[] fAdapterList = new Class[] {
        IActivationTracker.class,
    };

    public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (IActivationTracker.class.equals(adapterType)) {
            if (adaptableObject instanceof IWorkItemHandle) {
                IWorkItemHandle handle = (IWorkItemHandle) adaptableObject;
                return new ActivationTracker(handle);
            } else if (adaptableObject instanceof IReference && ((IReference) adaptableObject).isItemReference()) {
                // The isItemReference check makes this cast valid; a reference to an item that is
                // not a work item falls through to null.
                IItemHandle handle = ((IItemReference) adaptableObject).getReferencedItem();
                if (handle instanceof IWorkItemHandle) {
                    return new ActivationTracker((IWorkItemHandle) handle);
                }
            }
        }
        return null;
    }

    public Class[] getAdapterList() {
        return fAdapterList;
    }

}
