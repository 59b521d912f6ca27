/*
 * A viewer filter that shows only configuration elements that are not marked deprecated.
 */
package com.ibm.team.apt.internal.ide.ui.aspect;

import com.ibm.team.apt.internal.common.plantype.IConfigurationElement;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class DeprecatedConfigurationElementFilter extends ViewerFilter {

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (element instanceof IConfigurationElement) {
            return !isDeprecated((IConfigurationElement) element);
        }
        // Objects that are not configuration elements are hidden as well.
        return false;
    }

    private boolean isDeprecated(IConfigurationElement element) {
        // A null or empty deprecation value keeps the element visible; any other value hides it.
        if (element.isDeprecated() != null && !element.isDeprecated().isEmpty()) {
            return true;
        }
        return false;
    }

}
