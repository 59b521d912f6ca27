/*
 * Viewer comparator that orders registry extension objects only against others of the same kind,
 * using the comparator from getComparator for the text comparisons.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.internal.ide.ui.extension.CategoryExtension;
import com.ibm.team.process.internal.ide.ui.extension.EventExtension;
import com.ibm.team.process.internal.ide.ui.extension.OperationExtension;
import com.ibm.team.process.internal.ide.ui.extension.OperationExtension.ActionElement;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class RegistryInfoComparator extends ViewerComparator {
	
    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        // Operations sort by name; on equal names the client-defined one comes first. Example:
        // equal names, op1 client-defined and op2 not, gives c1 = 0 and c2 = 1, so the result is
        // -1 and op1 sorts first.
        if (e1 instanceof OperationExtension && e2 instanceof OperationExtension) {
            OperationExtension op1 = (OperationExtension)e1;
            OperationExtension op2 = (OperationExtension)e2;
            int cmp = getComparator().compare(op1.getName(), op2.getName());
            if (cmp != 0) {
                return cmp;
            }
            int c1 = op1.isClientDefined() ? 0 : 1;
            int c2 = op2.isClientDefined() ? 0 : 1;
            return c1 - c2;
        } else if (e1 instanceof ActionElement && e2 instanceof ActionElement) {
            ActionElement a1 = (ActionElement) e1;
            ActionElement a2 = (ActionElement) e2;
            return getComparator().compare(a1.getId(), a2.getId());
        } else if (e1 instanceof EventExtension && e2 instanceof EventExtension) {
            EventExtension ev1 = (EventExtension)e1;
            EventExtension ev2 = (EventExtension)e2;
            return getComparator().compare(ev1.getName(), ev2.getName());
        } else if (e1 instanceof CategoryExtension && e2 instanceof CategoryExtension) {
            CategoryExtension c1 = (CategoryExtension)e1;
            CategoryExtension c2 = (CategoryExtension)e2;
            if (c1.isUndefined()) {
            	if (c2.isUndefined()) {
            		return 0;
            	} else {
            		return 1;
            	}
            } else if (c2.isUndefined()) {
            	return -1;
            } else {
                return getComparator().compare(c1.getName(), c2.getName());
            }
        }
        // Pairs of different kinds, or of kinds not listed above, compare as equal.
        return 0;
    }

}
