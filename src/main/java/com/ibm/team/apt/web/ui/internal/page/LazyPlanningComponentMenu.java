/*
 * Tells the lazy-loaded menu base which class it wraps: PlanningComponentMenu, given by name.
 */
package com.ibm.team.apt.web.ui.internal.page;

import com.ibm.team.rtc.foundation.web.ui.componentmenu.LazyLoadedComponentMenu;

public class LazyPlanningComponentMenu extends LazyLoadedComponentMenu {

    protected String getWrappedType() {
        // Returns the fully qualified class name.
        return PlanningComponentMenu.class.getName();
    }

}
