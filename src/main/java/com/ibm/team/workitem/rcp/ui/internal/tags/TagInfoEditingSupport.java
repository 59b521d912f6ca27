/*
 * Edits the cells of a tag table backed by a TagInfoSet, with one instance per column. Column 0
 * uses a text editor that renames a tag in the set and rejects empty or existing names. Any other
 * column gets a read-only combo whose single choice assigns the tag to every work item. canEdit,
 * getValue and setValue all switch on the same column index and write straight into the shared
 * set.
 */
package com.ibm.team.workitem.rcp.ui.internal.tags;

import com.ibm.team.workitem.rcp.ui.internal.tags.TagInfoSet.TagInfo;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;

public class TagInfoEditingSupport
  extends EditingSupport
{
  private final TagInfoSet fTagInfos;
  private final CellEditor fEditor;
    
  private final int fColumnIndex;
  
  TagInfoEditingSupport (TableViewer viewer, int columnIndex, TagInfoSet tagInfos)
  {
    super(viewer);
    
    fColumnIndex = columnIndex;
    fTagInfos = tagInfos;
    // Any index other than 0 falls through to the combo editor.
    switch (columnIndex) {
      // tag name column
      case 0:
        fEditor = new TextCellEditor(viewer.getTable());
        break;
        
      // assign-to column
      case 1:
      default:
        fEditor = new ComboBoxCellEditor(viewer.getTable(), new String[] {
          Messages.TagBulkEditDialog_VALUE_ASSIGN_TO_ALL
        }, SWT.READ_ONLY);
        break;
    }
  }
  
  @Override
  public boolean canEdit (Object element)
  {
    if (element instanceof TagInfo) {
      switch (fColumnIndex) {
        case 0:
          return true;
          
        case 1:
          TagInfo info = (TagInfo) element;
          // A tag that is already common to all work items has nothing left to assign, so its cell
          // stays read-only.
          return !info.isCommon();
      }
    }
    
    return false;
  }
  
  @Override
  protected CellEditor getCellEditor (Object element)
  {
    return fEditor;
  }
  
  @Override
  public Object getValue (Object element)
  {
    if (element instanceof TagInfo) {
      switch (fColumnIndex) {
        case 0:
          TagInfo info1 = (TagInfo) element;
          return info1.getName();
          
        case 1:
          // SWT.NONE is 0, which is the index of the combo's only item.
          return SWT.NONE;
      }
    }
    
    return null;
  }
  
  @Override
  public void setValue (Object element, Object value)
  {
    if (element instanceof TagInfo) {
      TagInfo info = (TagInfo) element;
      
      switch (fColumnIndex) {
        case 0:
          String newName = TagInfoSet.polishName((String) value);
      
          // renames the tag, unless the new name exists or is empty
          if (this.isValidString(newName)&& !fTagInfos.contains(newName)) {
            fTagInfos.rename(info.getName(), newName);
          }
          
          // removes the element if it had it null or empty name
          if (!this.isValidString(info.getName())) {
            fTagInfos.remove(info.getName());
          }
          
          // This refreshes the whole viewer instead of one row, because a rename or a removal can
          // change the sorted order and the row count.
          getViewer().refresh();
          break;
          
        case 1:
          fTagInfos.assignToAll(info.getName());
          // Setting the flag on the element keeps canEdit and the label in step with the set
          // before the row is redrawn.
          info.setCommon(true);
          
          getViewer().update(element, null);
          break;
      }
    }
  }
  
  private boolean isValidString(String str)
  {
    // Only null and empty strings are rejected; a string of spaces counts as valid here.
    if(str != null && str.length() > 0){
      return true;
    }
    return false;
  }
}
