/*
 * Orders component wrappers by their component's name, ignoring case.
 */
package com.ibm.team.internal.filesystem.ui.views.search.component;

import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;

import java.util.Comparator;

public final class ComponentWrapperComparator implements Comparator<ComponentWrapper> {

    public int compare(ComponentWrapper o1, ComponentWrapper o2) {
        ComponentWrapper cw1 = (ComponentWrapper) o1;
        ComponentWrapper cw2 = (ComponentWrapper) o2;
        // Names that differ only in case compare as equal, so "Main" against "MAIN" gives 0.
        return cw1.getComponent().getName().compareToIgnoreCase(cw2.getComponent().getName());
    }
}
