package com.ibm.team.filesystem.ui.changes.views.zoom.workitems;

import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomRoot;
import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A root for the model iterating any WorkItem.
 */
public interface IZoomWorkItemRoot extends IZoomRoot {

 /**
  * The work item this root stands for, as an auditable handle.
  */
 public IAuditableHandle getWorkItem();
 
}
