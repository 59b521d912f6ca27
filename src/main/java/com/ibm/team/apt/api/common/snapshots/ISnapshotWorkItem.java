package com.ibm.team.apt.api.common.snapshots;

import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItem;

/**
 * The main UI aspects of a planned work item without any model-specific attributes.
 *
 */
public interface ISnapshotWorkItem extends IUIItem {

    /**
     * @return the start date of this work item
     */
    public IInstant getStartDate();

    /**
     * @return the end date of this work item
     */
    public IInstant getEndDate();

}
