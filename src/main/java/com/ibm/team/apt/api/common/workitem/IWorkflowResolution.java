/*
 * Identifies a workflow resolution by its id, read only.
 */
package com.ibm.team.apt.api.common.workitem;

import com.ibm.team.apt.api.common.IUIItem;

public interface IWorkflowResolution extends IUIItem {

    //ReadOnly
    /** @jazz-public API */
    String getId();

}
