package com.ibm.team.apt.api.common.workitem;

import com.ibm.team.apt.api.common.IUIItem;

/**
 * Category of a work item, identified by its category id string.
 */
public interface ICategory extends IUIItem {

    // Public API Members
    /** @jazz-public API */
    boolean isUnassigned();

    /** @jazz-public API */
    String getCategoryId();

}
