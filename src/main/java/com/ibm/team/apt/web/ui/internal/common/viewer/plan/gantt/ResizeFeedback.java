/*
 * Drag data for moving or resizing the selection. It records which part is grabbed, the
 * selection's starting size, the pointer's start x and the total width.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IResizeData;

class ResizeFeedback extends DojoObject implements IResizeData
{
   public final ResizePart fResizePart;

   public final SelectionSize fInitialSize;

   public final int fTotalWidth;

   private int fStartX;

   public ResizeFeedback(ResizePart resizePart, SelectionSize initialSize, int startX, int totalWidth)
   {
      fResizePart = resizePart;
      fStartX = startX;
      fInitialSize = initialSize;
      fTotalWidth = totalWidth;
   }

   public ResizeType getResizeType()
   {
      // Grabbing the Move part is a move; any other part is a horizontal resize.
      return (fResizePart == ResizePart.Move ? ResizeType.Move : ResizeType.Horizontal);
   }

   public int getDelta(int x)
   {
      // Positive when the pointer has moved left: starting at 100 and now at 130 gives -30.
      return fStartX - x;
   }
}
