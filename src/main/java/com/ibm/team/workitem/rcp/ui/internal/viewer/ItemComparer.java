/*
 * Lets a viewer treat item handles as equal when their item ids match, whatever the instance or
 * state, and compares other objects by equals.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.repository.common.IItemHandle;

import org.eclipse.jface.viewers.IElementComparer;

public class ItemComparer implements IElementComparer {

    public boolean equals(Object a, Object b) {
        if (a != null && b != null) {
            if (a instanceof IItemHandle && b instanceof IItemHandle) {
                return (((IItemHandle) a).getItemId().equals(((IItemHandle) b).getItemId()));
            }
            return a.equals(b);
        }
        if (a == b) {
            return true;
        }
        return false;
    }

    public int hashCode(Object element) {
        if (element == null) {
            return 0;
        }
        // Hashes handles by item id to stay consistent with equals; null hashes to 0.
        return (element instanceof IItemHandle) ? ((IItemHandle) element).getItemId().hashCode() : element.hashCode();
    }

}
