/*
 * Extends the lazily loaded component menu, naming WorkItemsComponentMenu by its fully qualified
 * class name as the wrapped type.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.team.rtc.foundation.web.ui.componentmenu.LazyLoadedComponentMenu;

public class LazyWorkItemsComponentMenu extends LazyLoadedComponentMenu{
    protected String getWrappedType(){
        return WorkItemsComponentMenu.class.getName();
    }
}
