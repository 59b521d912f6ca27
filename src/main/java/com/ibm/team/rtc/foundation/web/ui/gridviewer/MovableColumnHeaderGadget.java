/*
 * Column header that can be dragged to reorder columns when its IColumnMoveController allows it
 * for the column's id. On hover it toggles a "movable" style. On drag it builds HeaderDragData and
 * a HeaderAvatarGadget. Its native drag data carries the column's label as plain text.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.AvatarGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IColumnMoveController;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDragData;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.INativeDragSource;

public class MovableColumnHeaderGadget extends SortableColumnHeaderGadget implements INativeDragSource {

    private IColumnMoveController fColumnMoveController;
    
    public MovableColumnHeaderGadget(IColumn column, GridViewer viewer, IColumnMoveController columnMoveController) {
        super(column, viewer);
        this.fColumnMoveController = columnMoveController;
    }
    
    public void notifyDragStart(IDragData dragData) {

    }
    
    public boolean onMouseEnter(HTMLElement element) {
        // The controller is asked on every hover, so the style follows its current answer for this
        // column.
        dojo.toggleClass(fGadgetNode, "movable", fColumnMoveController.canMoveColumn(fColumn.getId()));
        
        return super.onMouseEnter(element);
    }
    
    public IDragData createDragData() {
        String columnId = fColumn.getId();
        // Columns the controller will not move produce no drag data, and null is returned.
        if (!fColumnMoveController.canMoveColumn(columnId)) {
            return null;
        }
        return new HeaderDragData(columnId, fViewer);
    }

    public AvatarGadget createDragAvatar(IDragData dragData, dijit.Position clickPosition) {
        return new HeaderAvatarGadget(this, fViewer);
    }

    protected IColumnMoveController getColumnMoveController() {
        return fColumnMoveController;
    }

    public JSMap<Object> getNativeDragData(IDragData dragData) {
        JSMap<Object> result = new JSMap<Object>();
        // The single entry is keyed by the text/plain MIME type and holds the column's label.
        result.put("text/plain", fColumn.getLabel());
        return result;
    }
}
