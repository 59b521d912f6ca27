package com.ibm.team.apt.api.common.workitem;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;

/**
 * A programmatic representation of a work item type.
 */
public interface IWorkItemType extends IUIItem {

    // PublicAPI Members

    /** @jazz-public API */
    String getIdentifier();

    /** @jazz-public API */
    String getWorkflow();

    /** @jazz-public API */
    boolean isTopLevel();

    /** @jazz-public API */
    boolean isOslcPlanItem();

    /** @jazz-public API */
    boolean isSupportedAttribute( IUIItemHandle<IWorkItemAttribute> workItemAttribute );

}
