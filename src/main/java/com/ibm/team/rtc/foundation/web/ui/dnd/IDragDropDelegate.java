/*
 * Returns a drop proposal on drag enter, or null to decline, and handles the drop.
 */
package com.ibm.team.rtc.foundation.web.ui.dnd;

import com.ibm.jdojo.dom.events.DragEvent;

public interface IDragDropDelegate {
  DropProposal onDragEnter(DragEvent e);
  boolean onDrop(DragEvent e, DropProposal proposal); 
}
