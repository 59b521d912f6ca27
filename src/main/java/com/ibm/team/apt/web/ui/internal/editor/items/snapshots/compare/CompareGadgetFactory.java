package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.UnsupportedCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;

/**
 * The CompareGadgetFactory class provides a factory that creates all cells and headers for the AbstractGridViewerBase
 * this factory will be invoked twice - once for the "Compare Snapshots" header and once for the elements in section
 * 
 * 
 * 
 */
public class CompareGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

  /**
   * Maps a column id to a cell class. Each class is created reflectively with (IPropertyColumn,
   * IViewEntry, GridViewer) arguments, so it must offer a constructor taking exactly these.
   */
  private final JSMap<Class<? extends CellGadget>> fCellTypes = new JSMap<Class<? extends CellGadget>>();
  private GridViewer fGridViewer;

  /**
   * Constructor
   */
  public CompareGadgetFactory(){
    super();

    //map column id's to classes.
    fCellTypes.put(CompareColumnEnum.GROUP_ID.getId(), CompareGroupInfoCell.class);
    fCellTypes.put(CompareColumnEnum.ATTRIBUTE_ID.getId(), CompareCell.class);    
    fCellTypes.put(CompareColumnEnum.COMPARISON_ID.getId(), CompareCell.class);
    fCellTypes.put(CompareColumnEnum.FIRST_SNAPSHOT_ID.getId(), CompareCell.class);
    fCellTypes.put(CompareColumnEnum.SECOND_SNAPSHOT_ID.getId(), CompareCell.class);    
    
    fCellTypes.put(CompareColumnEnum.ADDED_ITEMS.getId(), CompareWorkItemCell.class);      
    fCellTypes.put(CompareColumnEnum.REMOVED_ITEMS.getId(), CompareWorkItemCell.class);      
    fCellTypes.put(CompareColumnEnum.MODIFIED_ITEMS.getId(), CompareWorkItemCell.class);      
  }
  
  /**
   * This method is invoked to create the regular cells in the AbstractGridViewerBase
   */
  @Override
  public CellGadget newCellGadget(IPropertyColumn propertyColumn, IViewEntry<? extends IMappable>rowEntry) {
    // An unmapped column id leaves cellType null, and the row falls back to UnsupportedCell.
    Class<? extends CellGadget> cellType = fCellTypes.get(propertyColumn.getId());   

    //check if this is a progress bar row
    if(EntryUtils.isType(rowEntry,CompareProgressBarElement.class)){
      cellType = CompareProgressCell.class;
    }
    
    if (cellType != null) {
      // Argument order must match the cell constructors: column, row entry, then viewer.
      return Types.newInstance(cellType, new Object[] {propertyColumn, rowEntry, fGridViewer});
    }  
      return new UnsupportedCell(propertyColumn, rowEntry, fGridViewer);
    }
  
    /**
     * fGridViewer stays null until this is called, and every gadget created before then receives
     * null.
     */
    public void setGridViewer(GridViewer gridViewer) {
      fGridViewer = gridViewer;     
    }
    
    /**
     * This method is invoked to create the Headers in the AbstractGridViewerBase
     */
    @Override
    public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
      // Assumes every header column is an IPropertyColumn. The header entry is not used.
      return new CompareColumnHeaderGadget((IPropertyColumn)column, fGridViewer);
      
    }

    /**
     * This method is invoked to create the Header Gadget and In flat sections the group element (section)
     */
    public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor)
    {
      ViewEntryGadget gridRow = null;
      //Is this an snapshot (row) comparison
      if(EntryUtils.isType(rowEntry, AbstractCompareElement.class)){
        gridRow = new GridRow(rowEntry, entryColumn, readAccessor,this,fGridViewer); 
        gridRow.setDisplayClasses("item");   //$NON-NLS-1$
        return gridRow;
      }
      //is this in inner group
      else if(EntryUtils.isType(rowEntry, CompareGroupElement.class)){
        IViewEntry<IGroupElement> groupElement = EntryUtils.cast(rowEntry, IGroupElement.class);
        gridRow = new GridRow(groupElement, entryColumn, readAccessor,this,fGridViewer); 
        gridRow.setDisplayClasses("group");   //$NON-NLS-1$
        return gridRow;
      } 
      
     // Any other row type fails here, so a new element kind needs its own branch.
     throw new JavaScriptException("Unsupported rowEntry type"); //$NON-NLS-1$
    }
}
