/*
 * Read-only deliverable belonging to a project area, with a name, a creation instant and flags for
 * filtering and archiving.
 */
package com.ibm.team.apt.api.common.workitem;

import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.process.IProjectArea;

public interface IDeliverable extends IUIItem {

    // Hidden Members
    IUIItemHandle<IProjectArea> getProjectArea();
    String getName();
    boolean isFiltered();
    boolean isArchived();
    IInstant getCreationDate();



}
