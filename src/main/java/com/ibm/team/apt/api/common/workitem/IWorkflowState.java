package com.ibm.team.apt.api.common.workitem;

import com.ibm.team.apt.api.common.IUIItem;

/**
 * A programmatic representation of a work flow state.
 * Read-only
 */
public interface IWorkflowState extends IUIItem {

    // Publisher API Members

    /** @jazz-public API */
    String getId();

    /** @jazz-public API */
    boolean isOpen();

    /** @jazz-public API */
    boolean isInProgress();

    /** @jazz-public API */
    boolean isClosed();
}
