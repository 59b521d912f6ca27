/*
 * Callbacks for a Gantt drag: each move, the drop, a cancel, and creating the drag avatar, each
 * receiving the drag's resize data.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.AvatarGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IResizeData;

interface IGanttResizeStrategy
{
   public void onResizeDrag(IResizeData resizeData, int currentX, int currentY);
   
   public void doResize(IResizeData resizeData, int endX, int endY);
   
   public void cancelResize(IResizeData resizeData);
   
   public AvatarGadget createResizeAvatar(IResizeData resizeData);
}
