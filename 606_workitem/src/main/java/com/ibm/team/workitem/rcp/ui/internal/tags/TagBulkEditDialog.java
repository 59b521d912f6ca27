package com.ibm.team.workitem.rcp.ui.internal.tags;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.internal.BulkEditDialog;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.IBulkEditOperation;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemChangeStatus;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.tags.TagInfoSet.TagInfo;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * A dialog that allows to select multiple changes applicable to the
 * tags/categories attribute, which it is bound to and applies them to a set of
 * work items.
 * 
 */
public class TagBulkEditDialog
    extends BulkEditDialog
{
  /** Tag table's columns */
  public static final List<String> TABLE_COLUMN_NAMES;
  public static final int TABLE_COLUMN_INDEX_ASSIGN_TO;
  public static final int TABLE_COLUMN_INDEX_TAG_NAME;
  
  private static final int DIALOG_MINIMAL_WIDTH = 300;
  private static final int DIALOG_MINIMAL_HEIGHT = 250;
  private static final int DIALOG_BUTTON_COUNT = 4;
  private static final String[] VALUES_COLUMN_ASSIGN_TO =
  {
    Messages.TagBulkEditDialog_VALUE_ASSIGN_TO_ALL
  };
  private static final String NEW_TAG_NAME = "";  
  private static final String SETTINGS_ID = "com.ibm.team.workitem.rcp.ui.internal.tags.TagBulkEditDialog"; //$NON-NLS-1$

  static {
    TABLE_COLUMN_NAMES = Arrays.asList(new String[] {
      Messages.TagBulkEditDialog_TABLE_HEADER_TAG_NAME,
      Messages.TagBulkEditDialog_TABLE_HEADER_ASSIGN_TO
    });
    
    // Both indices come from each header's position in TABLE_COLUMN_NAMES: tag name is 0 and
    // assign-to is 1. If the two header messages were equal, indexOf would return 0 for both. The
    // label provider and TagInfoEditingSupport use the literal indices 0 and 1, so reordering the
    // list must be matched there.
    TABLE_COLUMN_INDEX_ASSIGN_TO = TagBulkEditDialog.TABLE_COLUMN_NAMES.indexOf(Messages.TagBulkEditDialog_TABLE_HEADER_ASSIGN_TO);
    TABLE_COLUMN_INDEX_TAG_NAME = TagBulkEditDialog.TABLE_COLUMN_NAMES.indexOf(Messages.TagBulkEditDialog_TABLE_HEADER_TAG_NAME);
  }
  
  private final TagInfoSet fTagInfos;
   
  
  
  /** Dialog's visible elements */
  private Button fAddButton;
  private Button fRemoveButton;
  private Button fEditButton;
  private Button fAssignToAllButton;
  private TableViewer fTableViewer;
  
  
  public TagBulkEditDialog (IAttribute attribute, IStructuredSelection selection,
    Shell parentShell)
  {
    super(attribute, selection, parentShell);
    fTagInfos = new TagInfoSet (fWorkItems);
  }

  @Override
  protected int getShellStyle () {
    // Resizing is allowed so the user can size the dialog, and getDialogBoundsStrategy keeps that
    // size for the next opening.
    return super.getShellStyle() | SWT.RESIZE;
  }
  
  
  @Override
  protected IDialogSettings getDialogBoundsSettings() {
    // The settings section is reused across openings and is created the first time the dialog
    // opens.
    IDialogSettings dialogSettings = WorkItemRCPUIPlugin.getDefault().getDialogSettings();
    IDialogSettings settingsSection = dialogSettings.getSection(SETTINGS_ID);
    
    if (settingsSection != null) return settingsSection;
    return dialogSettings.addNewSection(SETTINGS_ID);
  }

  @Override
  protected int getDialogBoundsStrategy() {
    // Only the size is persisted, not the location.
    return DIALOG_PERSISTSIZE;
  }
    
  @Override
  public void create ()
  {
    super.create();
    /*
     * Since the dialog settings should define the size of the dialog and taking
     * into account the autopack, we need to ensure that the minimal sizes stated are overridden
     * by the content's own size when required.
     * 
     * It is important to enforce this only at the opening of the dialog after
     * the creation, otherwise resizing the dialog by hand will enforce the limits.
     */
    final Rectangle dialogSize = getContents().getBounds();    
    final Point contentSize = getContents().computeSize(SWT.DEFAULT, SWT.DEFAULT);

    // The final size is the larger of the restored bounds and the content's preferred size in each
    // direction. For example, content 320x280 with restored bounds 400x200 gives 400x280.
    if( contentSize.x < dialogSize.width ) {
      contentSize.x = dialogSize.width;
    }
    if( contentSize.y < dialogSize.height ) {
      contentSize.y = dialogSize.height;
    }
    
    getShell().setSize(contentSize);
    
    /*
     * This limit has the purpose to ensure that the dialog is not too small so
     * that the user will be unable to manipulate it.
     */
    getShell().setMinimumSize(DIALOG_MINIMAL_WIDTH, DIALOG_MINIMAL_HEIGHT);
      
    /*
     * Contents appear to be based on grid layout, so we can layout them. With
     * this, the table items and buttons will be properly laid out. 
     */  
    ((Composite) getContents()).layout();    
  }

  @Override
  public IBulkEditOperation getResult ()
  {
    return new TagBulkEditOperation(fAttribute, fTagInfos);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);

    {
      GridLayout layout = new GridLayout();
      // There are two grid columns: the table sits in the first and spans DIALOG_BUTTON_COUNT
      // rows. The four buttons then fall one per row in the second column, in creation order.
      layout.numColumns = TagBulkEditDialog.TABLE_COLUMN_NAMES.size();
      area.setLayout(layout);
      
      GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
      layoutData.heightHint = DIALOG_MINIMAL_HEIGHT;
      layoutData.widthHint = DIALOG_MINIMAL_WIDTH;
      
      area.setLayoutData(layoutData);
    }    
    /* Table viewer creation and initialization. */
    fTableViewer = createTagInfoTable(area);
    fTableViewer.setInput(fTagInfos);
    fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged (SelectionChangedEvent event)
      {
        ISelection sel = event.getSelectionProvider().getSelection();
        if (sel == null || sel.isEmpty() || !(sel instanceof IStructuredSelection)) {
          fEditButton.setEnabled(false);
          fRemoveButton.setEnabled(false);
          fAssignToAllButton.setEnabled(false);
        } else {
          IStructuredSelection structSel = (IStructuredSelection) sel;
          // Only the first selected row decides the assign-to-all button, so with a
          // multi-selection its state follows that row alone.
          TagInfoSet.TagInfo selElem = (TagInfoSet.TagInfo) structSel.getFirstElement();

          fRemoveButton.setEnabled(true);
          // Editing works on one row at a time, so it is enabled only for a single selection.
          fEditButton.setEnabled(structSel.size() == 1);
          fAssignToAllButton.setEnabled(selElem == null || !selElem.isCommon());
        }

      }
    });
    
    
    /* Buttons design */
    fAddButton = createAddButton(area);
    
    fEditButton = createEditButton(area);
    
    fRemoveButton = createRemoveButton(area);
    
    fAssignToAllButton = createAssignToAllButton(area);
    
    HelpContextIds.hookHelpListener(parent, "com.ibm.team.workitem.rcp.ui.tag_bulk_edit_dialog"); //$NON-NLS-1$

    applyDialogFont(area);
    
    /*
     * forces to consider the width of the columns header in order to pack them.
     */
    fTableViewer.getTable().pack();
    
    // has to be packed after the table so as the 'assign-to' column can have
    // the minimal width that can accommodate the total tags count
    area.pack();

    // since the main button apparently appears to be the implicit target for
    // the 'enter' click, we just park the focus on the first button so as that
    // 'assign' button does not get the focus if the user press enter key.    
    fAddButton.setFocus();
    
    return area;
  }
  
  @Override
  protected void okPressed() {
    /*
     * during the apply action, we need to definitely ensure that the focus is
     * not in the middle of an edition, otherwise the edition will not happen
     * correctly.
     * 
     * forces focus on the button.
     */
    Button okButton = getButton(IDialogConstants.OK_ID);
    okButton.setFocus();
    
    super.okPressed();
  }
  
  protected void deleteSelectedTags ()
  {
    TagInfo[] selInfos = getSelectedTagInfos();
    if (selInfos == null) return;
    
    // The index is read before removal, because after the rows are removed there is no selection
    // left to read it from.
    int selIdx = fTableViewer.getTable().getSelectionIndex();
    
    for (TagInfo cur : selInfos) {
      // Each row is removed from both the tag set, keyed by name, and the viewer. The viewer's
      // input is not reset, so it would not notice a model-only removal.
      fTagInfos.remove(cur.getName());
      fTableViewer.remove(cur);
    }
    
    /*
     * as a convenience, we move the selection to the previous element that is still available
     */
    selIdx = selIdx > 0 ? selIdx - 1 : selIdx;
    
    // After removal, selection moves to the row before the first removed index. Deleting from
    // index 3 selects row 2, and index 0 stays 0. On an empty table no element is found.
    Object selElem = fTableViewer.getElementAt(selIdx);
    /*
     * selectionChange does not fire when we try to remove the last element
     * apparently.
     */
    if (selElem != null) {
      fTableViewer.setSelection(new StructuredSelection(selElem), true);
    }    
  }
  
  protected void addNewTag ()
  {    
    fTagInfos.add(NEW_TAG_NAME);

    // The new entry is looked up by its placeholder name. If it is never given a valid name,
    // TagInfoEditingSupport.setValue removes it.
    TagInfo newInfo = fTagInfos.getTagInfo(NEW_TAG_NAME);
    // The row is added to the viewer directly because the input is not set again. The name cell
    // editor then opens on it right away.
    fTableViewer.add(newInfo);
    fTableViewer.editElement(newInfo, TABLE_COLUMN_INDEX_TAG_NAME);
  }
  
  protected void editSelectedTag ()
  {
    TagInfo selInfo = getSelectedTagInfos()[0];
    if (selInfo != null) {
      fTableViewer.editElement(selInfo, TABLE_COLUMN_INDEX_TAG_NAME);
    }
  }
  
  protected void assignSelectedTagsToAllWorkItems ()
  {
    TableItem[] selItems = fTableViewer.getTable().getSelection();
    if (selItems == null) return;
    
    for (TableItem cur : selItems) {
      // The cell text is changed first. The tag name passed to the set is read back from the row's
      // name cell, which the label provider fills from getName.
      cur.setText(TABLE_COLUMN_INDEX_ASSIGN_TO, TagBulkEditDialog.VALUES_COLUMN_ASSIGN_TO[0]);
      fTagInfos.assignToAll((String) cur.getText(TABLE_COLUMN_INDEX_TAG_NAME));
    }
  }
  
  private TableViewer createTagInfoTable (Composite area)
  {
    Composite tableArea = new Composite(area, SWT.NONE);
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    // The span must equal the number of buttons created in createDialogArea; adding a button means
    // raising DIALOG_BUTTON_COUNT.
    gridData.verticalSpan = DIALOG_BUTTON_COUNT;
    tableArea.setLayoutData(gridData);
   
    /* Table viewer creation and initialization. */
    TableViewer viewer = new TableViewer(tableArea, SWT.MULTI | SWT.RESIZE
      | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
    Table table = viewer.getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    table.addKeyListener(new KeyAdapter() {
      public void keyReleased (KeyEvent evt) {        
        // The Delete key acts like the Remove button on every selected row.
        if (evt.character == SWT.DEL) {
          deleteSelectedTags();
        }
      }
    });
    
    /* Initialization of view's columns,labels, painters and sorters. */
    
    TableViewerColumn tagCol = new TableViewerColumn(viewer, SWT.LEFT);
    tagCol.setEditingSupport(new TagInfoEditingSupport(viewer,
      TagBulkEditDialog.TABLE_COLUMN_INDEX_TAG_NAME, fTagInfos));
    tagCol.getColumn().setText(
      TagBulkEditDialog.TABLE_COLUMN_NAMES
        .get(TagBulkEditDialog.TABLE_COLUMN_INDEX_TAG_NAME));
    tagCol.getColumn().setMoveable(false);
    tagCol.getColumn().setResizable(true);
    
    TableViewerColumn checkCol = new TableViewerColumn(viewer, SWT.CENTER);
    checkCol.setEditingSupport(new TagInfoEditingSupport(viewer,
      TagBulkEditDialog.TABLE_COLUMN_INDEX_ASSIGN_TO, fTagInfos));
    checkCol.getColumn().setText(
      TagBulkEditDialog.TABLE_COLUMN_NAMES
        .get(TagBulkEditDialog.TABLE_COLUMN_INDEX_ASSIGN_TO));
    checkCol.getColumn().setMoveable(false);
    checkCol.getColumn().setResizable(false);
       
    
    TableColumnLayout tableLayout = new TableColumnLayout();
    
    // sizing of each column    
    tableLayout.setColumnData(tagCol.getColumn(), new ColumnWeightData(80, true));
    tableLayout.setColumnData(checkCol.getColumn(), new ColumnPixelData(checkCol.getColumn().getWidth(), false));
    
    tableArea.setLayout(tableLayout);
    
    /*
     * initializes viewer elements, in particular the sorter, the content and
     * label providers.
     */
    
    viewer.setSorter(new TagInfoViewerSorter());
    viewer.setContentProvider(new TagInfoContentProvider());
    viewer.setLabelProvider(new TagInfoLabelProvider());
    
    applyDialogFont(tableArea);

    // Packing sizes the assign-to column to fit its header and cell texts.
    checkCol.getColumn().pack();

    return viewer;
  }
  
  private Button createAssignToAllButton (Composite area)
  {
    final Button result = new Button(area, SWT.NONE);
    result.setText(Messages.TagBulkEditDialog_ASSIGN_TO_ALL_ACTION);
    result.setEnabled(false);
    setButtonLayoutData(result);
    ((GridData) result.getLayoutData()).verticalAlignment = SWT.BEGINNING;
    result.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected (SelectionEvent evt) {
        // Focus is taken first so that any cell edit still open is committed before the
        // assignment, as with the Add button.
        result.setFocus();
        assignSelectedTagsToAllWorkItems();
      }
    });

    return result;
  }
  
  private Button createEditButton (Composite area)
  {
    final Button result = new Button(area, SWT.NONE);
    result.setText(Messages.TagBulkEditDialog_EDIT_TAG_ACTION);
    result.setEnabled(false);
    setButtonLayoutData(result);
    ((GridData) result.getLayoutData()).verticalAlignment = SWT.BEGINNING;
    result.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected (SelectionEvent evt) {       
        editSelectedTag();
      }
    });
  
    return result;
  }
  
  private Button createRemoveButton (Composite area)
  {
    final Button result = new Button(area, SWT.NONE);
    result.setText(Messages.TagBulkEditDialog_REMOVE_TAG_ACTION);
    result.setEnabled(false);
    setButtonLayoutData(result);
    ((GridData) result.getLayoutData()).verticalAlignment = SWT.BEGINNING;
    result.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected (SelectionEvent evt) {        
        deleteSelectedTags();
      }
    });

    return result;
  }
  
  private Button createAddButton (Composite area)
  {
    final Button result = new Button(area, SWT.NONE);
    result.setText(Messages.TagBulkEditDialog_ADD_TAG_ACTION);
    setButtonLayoutData(result);
    result.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected (SelectionEvent evt) {
        /*
         * takes the focus for this button so as to be sure that the focus won't
         * be kept by the table when editing a cell. By this technique, the
         * edition being handled by the loss of focus is performed correctly.
         */
        result.setFocus();
        addNewTag();
      }
    });
    
    return result;
  }

  private TagInfo[] getSelectedTagInfos ()
  {
    ISelection curSel = fTableViewer.getSelection();
    if (!(curSel instanceof IStructuredSelection) || curSel.isEmpty()) {
      return null;
    }
    
    IStructuredSelection structSel = (IStructuredSelection) curSel;
    
    // Returns null when nothing is selected or the selection is not structured, so callers must
    // check for null.
    return (TagInfo[]) structSel.toList().toArray(new TagInfo[structSel.size()]);
  }
  
  /*
   * Label provider implementation. Renders the category name and the
   * assignment of the tag as text.
   */
  private static class TagInfoLabelProvider implements ITableLabelProvider
  {
    @Override
    public void addListener (ILabelProviderListener listener)
    {}
    
    @Override
    public void dispose ()
    {}
    
    @Override
    public boolean isLabelProperty (Object element, String property)
    {
      return false; 
    }  
    
    @Override
    public void removeListener (ILabelProviderListener listener)
    {}

    @Override
    public Image getColumnImage (Object element, int columnIndex)
    {
      return null;
    }

    @Override
    public String getColumnText (Object element, int columnIndex) {
      if (element instanceof TagInfo) {
        TagInfo tagInfo = (TagInfo) element;
        
        switch (columnIndex) {
          case 0:
            return tagInfo.getName();
            
          case 1:
            String result = Messages.TagBulkEditDialog_VALUE_ASSIGN_TO_ALL;
            if (!tagInfo.isCommon()) {
              // The message receives the number of work items carrying the tag and the total
              // number of work items.
              result = NLS.bind(Messages.TagBulkEditDialog_VALUE_ASSIGN_TO_SOME, tagInfo.getCountWithTag(), tagInfo.getCountTotal());
            }
            return result;
        }
      }

      return null;
    }
  }
  
  /*
   * Content provider implementation. Used by table viewers to retrieve tag
   * information according to the view.
   */
  private static class TagInfoContentProvider implements IStructuredContentProvider
  {
    @Override
    public void dispose ()
    {}    
    
    @Override
    public Object[] getElements (Object inputElement) {
      // A missing or foreign input shows an empty table rather than failing.
      if (inputElement == null
        || !(inputElement instanceof TagInfoSet)) {
        return new Object[0];
      }

      TagInfoSet tags = (TagInfoSet) inputElement;
      return tags.getTagInfos();
    }

    @Override
    public void inputChanged (Viewer viewer, Object oldInput, Object newInput) {
    }
  }
  
  /*
   * Sorter for the tag table's rows, ordering them by tag name.
   */
  private static class TagInfoViewerSorter extends ViewerSorter
  {    
    @Override
    public int compare (Viewer viewer, Object obj1, Object obj2) {      
      if ((obj1 instanceof TagInfo) && (obj2 instanceof TagInfo)) {
        String tag1 = ((TagInfo) obj1).getName();
        String tag2 = ((TagInfo) obj2).getName();
        
        // Rows are ordered by the sorter's comparator applied to tag names only.
        return getComparator().compare(tag1, tag2);
      }
      
      // fallback to super class behavior
      return super.compare(viewer, obj1, obj2);
    }
  }
  
  /*
   * Bulk edit operation mainly to deal with the computation of the requested
   * changes from the dialog's tag info set
   */
  private static class TagBulkEditOperation implements IBulkEditOperation
  {   
    private final IAttribute fAttribute;
    private final TagInfoSet fTagInfoSet;

    public TagBulkEditOperation (IAttribute attribute, TagInfoSet tagInfoSet)
    {
      fAttribute = attribute;
      fTagInfoSet = tagInfoSet;
    }
    
    @Override
    public boolean hasChanges ()
    {      
      // Changes are reported whenever a tag set exists. The per-item check happens in apply.
      if (fTagInfoSet != null) {
        return true;
      }
      
      return false;
    }

    @Override
    public IStatus apply (WorkItemWorkingCopy workingCopy, IProgressMonitor monitor)
      throws TeamRepositoryException
    {   
      IWorkItem workItem = workingCopy.getWorkItem();
      // Work items whose tags did not change still get an OK status, with an information message
      // instead of an update.
      if (fTagInfoSet.hasChanged(workItem)) {
        workItem.setValue(fAttribute, fTagInfoSet.getTags(workItem));
        return new WorkItemChangeStatus(workItem, Status.OK_STATUS);
      } else {
        return new WorkItemChangeStatus(workItem, IStatus.OK, Messages.TagBulkEditDialog_NO_CHANGES_INFO_STATUS);
      }
    }

    @Override
    public String[] getProperties () {
      return new String[] {
        fAttribute.getAttributeType()
      };
    }
  }
  
  
}
