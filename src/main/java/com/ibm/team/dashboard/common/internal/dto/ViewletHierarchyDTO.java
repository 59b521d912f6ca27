/*
 * Exposes a hierarchy's viewlet categories as a raw List, with no setter.
 */
package com.ibm.team.dashboard.common.internal.dto;

import java.util.List;

public interface ViewletHierarchyDTO {

    public List getViewletCategories();
    public void unsetViewletCategories();
    public boolean isSetViewletCategories();

}
