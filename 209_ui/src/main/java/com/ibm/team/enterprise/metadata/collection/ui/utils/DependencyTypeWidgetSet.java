package com.ibm.team.enterprise.metadata.collection.ui.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.metadata.collection.ui.MetadataCollectionUIPlugin;
import com.ibm.team.enterprise.metadata.collection.ui.editors.NamespaceCollectionPage;
import com.ibm.team.enterprise.metadata.collection.ui.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Table editor for the "dependency" complex property. Each row is a TransportProperty whose value
 * holds a list of child properties. Each column shows the child whose local name matches the
 * column header, ignoring case.
 */
public class DependencyTypeWidgetSet extends AbstractComplexWidgetSet implements ICellModifier {

  private boolean dirtyFlag = false;
  private String namespace = null;
  private NamespaceCollectionPage page;
  private Composite sectionComposite;
  private Table fTable;
  private TableViewer fTableViewer;
  private ToolItem removeItem;
  private ToolItem addItem;

  private int numColumns;
  private String[] columnHeaders;
  private TableColumn[] tableColumns;
  private CellEditor[] tableCellEditors;

  public DependencyTypeWidgetSet(FormToolkit toolkit, Composite parent, List<TransportProperty> propertyList) {
    this(toolkit, parent, propertyList, false);
  }

  public DependencyTypeWidgetSet(FormToolkit toolkit, Composite parent, List<TransportProperty> propertyList,
          boolean suppressToolbar) {
    this(toolkit, parent, propertyList, false, null);
  }

  public DependencyTypeWidgetSet(FormToolkit toolkit, Composite parent, List<TransportProperty> propertyList,
          boolean suppressToolbar, NamespaceCollectionPage page) {
    super(toolkit, parent, propertyList, suppressToolbar);

    // The namespace is taken from the first property. With an empty list it stays null, so rows
    // created by Add carry a null namespace.
    if (!propertyList.isEmpty()) {
      namespace = propertyList.get(0).getNamespace();
    }

    this.page = page;
  }

  /**
   * Feeds the viewer straight from the input list. Add and Remove change the list returned by
   * getProperty() and then refresh, so they only show up if that list is the one set as input.
   * Before any input is set, it yields no rows.
   */
  class DependencyTypeContentProvider implements IStructuredContentProvider {
    List<TransportProperty> contentList = null;

    public Object[] getElements(Object inputElement) {
      if (contentList == null) {
        return new Object[0];
      }
      return contentList.toArray();
    }

    public void dispose() {
      // no code required
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      // Connect new input to content provider
      if (newInput instanceof List) {
        contentList = (List<TransportProperty>) newInput;
      }
    }
  }

  class DependencyTypeLabelProvider implements ITableLabelProvider {
    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }

    /**
     * Returns the first child whose local name equals the column header, ignoring case.
     * Non-property elements and rows without that child show "<UNKNOWN VALUE>".
     */
    public String getColumnText(Object element, int columnIndex) {
      if (element instanceof TransportProperty) {
        TransportProperty property = (TransportProperty) element;
        TransportPropertyValue dependencyPropertyList = property.getValue();
        List<TransportProperty> dependencyProperties = dependencyPropertyList.getPropertyList();
        for (TransportProperty columnProperty : dependencyProperties) {
          if (columnProperty.getLocalName().equalsIgnoreCase(columnHeaders[columnIndex])) {
             return columnProperty.getValue().getStringValue();
          }
        }
      }
      return "<UNKNOWN VALUE>"; //$NON-NLS-1$
    }

    public void addListener(ILabelProviderListener listener) {
      // no code required
    }

    public void dispose() {
      // no code required
    }

    public boolean isLabelProperty(Object element, String property) {
      return true;
    }

    public void removeListener(ILabelProviderListener listener) {
      // no code required
    }
  }

  /**
   * Clicking the current sort column flips the direction; clicking another column sorts it DOWN.
   * Every element must be a TransportProperty or compare throws ClassCastException.
   */
  class DependencyTypeComparator extends ViewerComparator {

    private int sortColumnIndex = 0;
    /**
     * The viewer starts sorted on column 0 in the DOWN direction, so the first click on that
     * column switches it to UP.
     */
    private int sortDirection = SWT.DOWN;

    public int getDirection() {
      return sortDirection;
    }

    public void setColumn(int column) {
      if (column == sortColumnIndex) {
        sortDirection = (sortDirection == SWT.DOWN) ? SWT.UP : SWT.DOWN;
      } else {
        sortColumnIndex = column;
        sortDirection = SWT.DOWN;
      }
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
      int returnValue = 0;

      String propertyValue1 = resolveTransportValue((TransportProperty) e1, sortColumnIndex);
      String propertyValue2 = resolveTransportValue((TransportProperty) e2, sortColumnIndex);

      // A row missing the column's child compares equal to everything, so such rows keep no fixed
      // place.
      if ((propertyValue1 != null) && (propertyValue2 != null)) {
          returnValue = propertyValue1.compareTo(propertyValue2);
      }

      // DOWN reverses the case-sensitive String order. For example, "a".compareTo("b") is
      // negative, so under DOWN "b" sorts first.
      if (sortDirection == SWT.DOWN) {
        returnValue = -returnValue; // invert the order
      }

      return returnValue;
    }

    private String resolveTransportValue(TransportProperty dependencyProperty, int column) {
        String columnKey = columnHeaders[column];
        List<TransportProperty> propertyList = dependencyProperty.getValue().getPropertyList();
        String stringValue = null;

        // The first matching child wins, the same rule the label provider uses.
        for (int nameIndex = 0; nameIndex <= propertyList.size() - 1; nameIndex++) {
            if (propertyList.get(nameIndex).getLocalName().equalsIgnoreCase(columnKey)) {
                TransportProperty columnProperty = propertyList.get(nameIndex);
                stringValue = columnProperty.getValue().getStringValue();
                break;
            }
        }
        return stringValue;
    }
  }

  /**
   * The headers serve three roles: column titles, viewer column properties, and child local names.
   * Their order fixes the column order, and numColumns must equal their count.
   */
  private void setupTableConstants() {
    numColumns = 4;
    columnHeaders = new String[] {"dependencyLogicalName", "dependencyFileType", //$NON-NLS-1$ //$NON-NLS-2$
                    "dependencyPath", "dependencyReferenceType"}; //$NON-NLS-1$ //$NON-NLS-2$
    tableColumns = new TableColumn[numColumns];
    tableCellEditors = new CellEditor[numColumns];
  }

  @Override
  protected void createWidgets() {
    // This must run first, because the toolbar and table code index into these arrays.
    setupTableConstants();
    sectionComposite = toolkit.createComposite(parentComposite);
    GridData sectionData = new GridData(GridData.FILL_BOTH);
    sectionData.horizontalSpan = 3;
    sectionComposite.setLayoutData(sectionData);
    GridLayout sectionLayout = new GridLayout(3, false);
    sectionLayout.marginLeft = 0;
    sectionComposite.setLayout(sectionLayout);

    // Create the toolbar and table component
    createToolbar(sectionComposite, toolkit);
    // createTable replaces the section's 3-column layout with a single-column GridLayout, so the
    // header stacks above the table.
    createTable(sectionComposite, toolkit);

    // This is a blank field to allow for symmetry with the
    // Add (xxx) Property widgets.
    Label spaceLabel = toolkit.createLabel(parentComposite, ""); //$NON-NLS-1$
    GridData spaceData = new GridData(GridData.FILL_HORIZONTAL);
    spaceData.horizontalSpan = 3;
    spaceLabel.setLayoutData(spaceData);
  }

  private void createToolbar(Composite parent, FormToolkit toolkit) {
    // 2 Columns for the toolbar header: The first will have the (xxx) Property label
    // the second will have a toolbar with Add and Remove buttons for the table content.
    Composite headerComposite = new Composite(parent, SWT.NONE);
    headerComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
    headerComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

    // Add the label
    Label propertyLabel = new Label(headerComposite, SWT.NONE);
    propertyLabel.setText("dependency"); //$NON-NLS-1$
    FontData fontData = propertyLabel.getFont().getFontData()[0];
    Font font = new Font(Display.getDefault(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD | SWT.ITALIC));
    propertyLabel.setFont(font);
    propertyLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).create());

    // Add the ToolBar to the remaining column of the header
    Composite toolBarComposite = new Composite(headerComposite, SWT.NONE);
    toolBarComposite.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).create());
    toolBarComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).create());

    ToolBar actionToolbar = new ToolBar(toolBarComposite, SWT.FLAT | SWT.HORIZONTAL);

    // The Add button is only offered when the boolean flag is set
    if (getBooleanFlag()) {
      // Add the Add button to the ToolBar
      addItem = new ToolItem(actionToolbar, SWT.FLAT | SWT.PUSH);
      addItem.setImage(MetadataCollectionUIPlugin.getImage("icons/obj16/add_obj.gif")); //$NON-NLS-1$
      addItem.setToolTipText(Messages.AddNewMetadataPropertyDialog_BUTTON_OK);
      addItem.setEnabled(getBooleanFlag());

      // Finally add selection listener to determine if the
      // "Add" button has been pressed
      addItem.addSelectionListener(new SelectionListener() {

        @Override
        public void widgetDefaultSelected(SelectionEvent event) {
          // no code required
        }

        @Override
        public void widgetSelected(SelectionEvent event) {
          fTableViewer.getTable().getItemCount();

          // Get the current table property list
          List<TransportProperty> tableProperty = getProperty();

          // Start building the structure of the transport property
          List<TransportProperty> dependencyPropertyList = new ArrayList<TransportProperty>();

          // Each new child starts with its own name as its value, so a new row shows its column
          // names until edited. Cells are looked up by name, so the order here does not matter.
          dependencyPropertyList.add(new TransportProperty(namespace, "dependencyFileType", //$NON-NLS-1$
                          new TransportPropertyValue("dependencyFileType"))); //$NON-NLS-1$
          dependencyPropertyList.add(new TransportProperty(namespace, "dependencyLogicalName", //$NON-NLS-1$
                          new TransportPropertyValue("dependencyLogicalName"))); //$NON-NLS-1$
          dependencyPropertyList.add(new TransportProperty(namespace, "dependencyReferenceType", //$NON-NLS-1$
                          new TransportPropertyValue("dependencyReferenceType"))); //$NON-NLS-1$
          dependencyPropertyList.add(new TransportProperty(namespace, "dependencyPath", //$NON-NLS-1$
                          new TransportPropertyValue("dependencyPath"))); //$NON-NLS-1$

          TransportProperty resultProperty = new TransportProperty(namespace, "dependency", //$NON-NLS-1$
                          new TransportPropertyValue(dependencyPropertyList));

          // Add the new dependency property to the previous list of
          // dependency properties ......
          tableProperty.add(resultProperty);

          // Update the table viewer and start editing the new row
          fTableViewer.refresh();

          // After refresh the comparator may have moved the row. Editing starts on its
          // logical-name column.
          fTableViewer.editElement(resultProperty, 0);
        }
      });
    }

    // Add the Remove button to the remaining column of the header
    removeItem = new ToolItem(actionToolbar, SWT.FLAT | SWT.PUSH);
    removeItem.setImage(MetadataCollectionUIPlugin.getImage("icons/obj16/delete_edit.gif")); //$NON-NLS-1$
    removeItem.setToolTipText(Messages.AddNewMetadataPropertyDialog_BUTTON_REMOVE);

    // Finally add selection listener to determine if the "Remove" button has been pressed
    removeItem.addSelectionListener(new SelectionListener() {

        @Override
      public void widgetDefaultSelected(SelectionEvent event) {
        // no code required
      }

      @Override
      public void widgetSelected(SelectionEvent event) {
        // Get the current row selection
        ISelection tableSelection = fTableViewer.getSelection();
        if (tableSelection != null) {

          // Retrieve the first element in the selection
          Object selectionElement = ((StructuredSelection) tableSelection).getFirstElement();
          if (selectionElement instanceof TransportProperty) {

            // Get the selected row and remove it from the data
            TransportProperty selectedProperty = (TransportProperty) selectionElement;
            List<TransportProperty> tableProperty = getProperty();
            if (tableProperty.contains(selectedProperty)) {
              tableProperty.remove(selectedProperty);
            }

            // Set the dirty flag to true: This will ensure
            // when the user saves we will update dirty items
            dirtyFlag = true;
            fTableViewer.refresh(true);

            // Only the full constructor supplies a page. Otherwise the dirty state is available
            // only through isDirty().
            if (page != null) {
                page.setDirty(dirtyFlag);
            }
          }
        }
      }
    });
  }

  private void createTable(final Composite parent, FormToolkit toolkit) {
    parent.setLayout(new GridLayout());

    // Create the SWT Table, it has four columns and is intended to look like a ListBox
    fTable = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
    fTable.setLinesVisible(true);
    fTable.setHeaderVisible(true);

    // Let the table grow with its parent, with room for four rows by default
    fTable.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(-1, fTable.getItemHeight() * 4).create());

    // Resize the table columns whenever the parent control is resized
    parent.addControlListener(new ControlAdapter() {
      @Override
      public void controlResized(ControlEvent e) {
        // Get the resized parent area
        Rectangle area = parent.getClientArea();

        // Calculate the preferred size for this table
        Point preferredSize = fTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);

        // Calculate the size of the parent control (makes some great assumptions about the table borders
        // and columns and that the table scrolling remains unchanged)
        int width = area.width - 2 * fTable.getBorderWidth();
        if (preferredSize.y > area.height + fTable.getHeaderHeight()) {
          // Vertical scroll bar will be visible
          Point vBarSize = fTable.getVerticalBar().getSize();
          width -= vBarSize.x;
        }
        Point originalSize = fTable.getSize();
        // When shrinking, the columns are narrowed before the table. When growing, the table is
        // widened first. Either way, the columns never briefly exceed the table's width.
        if (originalSize.x > area.width) {
          // Table got smaller
          for (int i = 0; i < numColumns; i++) {
            tableColumns[i].setWidth(width / numColumns);
          }

          fTable.setSize(area.width, area.height);
        } else {
          fTable.setSize(area.width, area.height);

          for (int i = 0; i < numColumns; i++) {
            tableColumns[i].setWidth(width / numColumns);
          }
        }
      }
    });

    // Set up the table columns
    for (int i = 0; i < numColumns; i++) {
      // Column i, columnHeaders[i] and tableCellEditors[i] all refer to the same field.
      tableColumns[i] = new TableColumn(fTable, SWT.LEFT, i);
      tableColumns[i].setText(columnHeaders[i]);
      tableColumns[i].setWidth(150);
      tableColumns[i].addSelectionListener(getSelectionAdapter(tableColumns[i], i));
    }

    // The TableViewer is the final component to actually
    // represent the data (smart wrapper around the Table)
    fTableViewer = new TableViewer(fTable);

    // Set the column properties for the table
    fTableViewer.setColumnProperties(columnHeaders);

    // Set up the individual cell editors
    for (int i = 0; i < numColumns; i++) {
      tableCellEditors[i] = new TextCellEditor(fTable);
    }

    // All row editing is implemented using text, so used
    // generic text cell editor for the table cells
    fTableViewer.setCellEditors(tableCellEditors);
    fTableViewer.setCellModifier(this);
    fTableViewer.setContentProvider(new DependencyTypeContentProvider());
    fTableViewer.setLabelProvider(new DependencyTypeLabelProvider());
    // The comparator is set before the input, so the first display is already sorted.
    fTableViewer.setComparator(new DependencyTypeComparator());
    fTableViewer.setInput(getProperty());
    // This is null for an empty table. Preselecting a row lets Remove act at once.
    Object firstElement = fTableViewer.getElementAt(0);
    if (firstElement != null) {
      fTableViewer.setSelection(new StructuredSelection(firstElement));
    }
    // The listener is added after the initial selection, so enablement only changes on later
    // selection changes.
    fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        // Update the button enablement
        if (removeItem != null) {
          ISelection tableSelection = fTableViewer.getSelection();
          if (tableSelection != null && ((StructuredSelection) tableSelection).isEmpty()) {
            removeItem.setEnabled(false);
          } else {
            removeItem.setEnabled(true);
          }
        }
      }
    });
  }

  /**
   * Creates the sort selection listener for the provided column.
   *
   * @return the created {@link SelectionAdapter}
   */
  private SelectionAdapter getSelectionAdapter(final TableColumn column, final int index) {
    SelectionAdapter selectionAdapter = new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // This relies on the comparator installed in createTable.
        DependencyTypeComparator comparator = (DependencyTypeComparator) fTableViewer.getComparator();
        comparator.setColumn(index);
        int sortDirection = comparator.getDirection();
        fTableViewer.getTable().setSortDirection(sortDirection);
        fTableViewer.getTable().setSortColumn(column);
        fTableViewer.refresh();
      }
    };
    return selectionAdapter;
  }

  @Override
  protected void initializeWidgets() {
    // no code required
  }

  @Override
  public boolean isDirty() {
    // Nothing in this class clears the flag, so once set it stays true.
    return dirtyFlag;
  }

  @Override
  public void registerFocusListener(FocusListener listener) {
    // Only the table gets the listener, not the cell editors.
    fTable.addFocusListener(listener);
  }

  @Override
  public void registerModifyListener(ModifyListener listener) {
    // no code required
  }

  @Override
  public void registerCellEditorListener(ICellEditorListener listener) {
    // This needs createWidgets to have run; until then tableCellEditors is null.
    for (CellEditor e : tableCellEditors) {
      e.addListener(listener);
    }
  }

  @Override
  public void registerSelectionListener(SelectionListener listener) {
    fTable.addSelectionListener(listener);
  }

  @Override
  protected void validateWidgets() {
    // no code required
  }

  @Override
  public List<TransportPropertyValue> getPropertyValue() {
    // Initialise the list
    List<TransportPropertyValue> tableValueList = new ArrayList<TransportPropertyValue>();

    // Check to see we actually have a table viewer
    if (fTableViewer != null) {
      // Loop through all the TableItem's that are part of the TableViewer
      for (TableItem tableItem : fTableViewer.getTable().getItems()) {
        // Get the TableItem data
        Object itemData = tableItem.getData();

        // Only process items that are a TransportProperty
        if (itemData instanceof TransportProperty) {
          // Get the TransportProperty from the data
          TransportProperty dataProperty = (TransportProperty) itemData;

          // Get the TransportProperty value
          TransportPropertyValue dataPropertyValue = dataProperty.getValue();

          // Only keep values of value type 3
          if (dataPropertyValue.getValueType() == 3) {
            tableValueList.add(dataPropertyValue);
          }
        }
      }

      // Return the list
      return tableValueList;
    }

    return tableValueList;
  }

  @Override
  public String getPropertyName() {
    // This matches the name given to rows created by Add.
    return "dependency"; //$NON-NLS-1$
  }

  @Override
  public boolean canModify(Object element, String property) {
    // This enables all columns of the table to be editable
    return true;
  }

  @Override
  public Object getValue(Object element, String property) {
    // Returns null when the row has no child for the column.
    if (element instanceof TransportProperty) {
      TransportProperty tableElement = (TransportProperty) element;
      TransportPropertyValue tableElementProperties = tableElement.getValue();
      List<TransportProperty> tablePropertyList = tableElementProperties.getPropertyList();

      for (TransportProperty tableProperty : tablePropertyList) {
        if (tableProperty.getLocalName().equalsIgnoreCase(property)) {
          return tableProperty.getValue().getStringValue();
        }
      }
    }

    return null;
  }

  @Override
  public void modify(Object element, String property, Object value) {
    // JFace passes the TableItem here, unlike getValue, which receives the element, so the row is
    // read from the item's data.
    if (element instanceof TableItem) {
      TableItem tableItem = (TableItem) element;
      Object elementData = tableItem.getData();
      if (elementData instanceof TransportProperty) {
        TransportProperty tableElement = (TransportProperty) elementData;
        TransportPropertyValue tableElementProperties = tableElement.getValue();
        List<TransportProperty> tablePropertyList = tableElementProperties.getPropertyList();

        // Unlike the lookups above, every child with a matching name is updated.
        for (TransportProperty tableProperty : tablePropertyList) {
          if (tableProperty.getLocalName().equalsIgnoreCase(property)) {
            TransportPropertyValue tablePropertyValue = tableProperty.getValue();
            // The value is a String because every column uses a TextCellEditor.
            tablePropertyValue.setValue((String) value);
          }
        }

        // Set the dirty flag for this complex property particularly to ensure
        // that we only save dirty properties on the global save pathway
        // of the editor part
        dirtyFlag = true;

        fTableViewer.refresh(true);
      }
    }
  }
}
