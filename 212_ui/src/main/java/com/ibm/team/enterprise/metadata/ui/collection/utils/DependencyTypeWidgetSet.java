package com.ibm.team.enterprise.metadata.ui.collection.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.enterprise.metadata.ui.collection.editors.NamespaceCollectionPage;
import com.ibm.team.enterprise.metadata.ui.collection.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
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
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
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
 * Class that builds the controls for dependency type properties under a Metadata Capture File.
 */
public class DependencyTypeWidgetSet extends AbstractComplexWidgetSet implements ICellModifier {

	private boolean dirtyFlag = false;

	private String namespace = null;

	// link to the NamespaceCollectionPage so that the isDirty flag can be set to true
	// from DependencyTypeWidgetSet class
	private final NamespaceCollectionPage page;

	private Composite sectionComposite;

	// table of dependency data
	private Table fTable;

	private TableViewer fTableViewer;

	private ToolItem removeItem;

	private ToolItem addItem;

	// number of columns on the dependency table
	private int numColumns;

	// column headers for the dependency table
	private String[] columnHeaders;

	// columns on the dependency table
	private TableColumn[] tableColumns;

	// cell editors for the dependency table
	private CellEditor[] tableCellEditors;

	// generate count of the number of dependency entries
	private Label dependencyCountLabel;

	public DependencyTypeWidgetSet(FormToolkit toolkit, Composite parentComposite,
			List<TransportProperty> dependencyProperty) {
		this(toolkit, parentComposite, dependencyProperty, false);
	}

	/**
	 * Constructor for setting up the dependency table widget set.
	 * 
	 * @param toolkit parent form toolkit
	 * @param parentComposite parent composite
	 * @param dependencyProperty dependency type metadata property
	 * @param isUserAdded flag to indicate whether or not the add tool bar button will be displayed
	 */
	public DependencyTypeWidgetSet(FormToolkit toolkit, Composite parentComposite,
			List<TransportProperty> dependencyProperty, boolean isUserAdded) {
		this(toolkit, parentComposite, dependencyProperty, isUserAdded, null);
	}

	/**
	 * Constructor for setting up the dependency table widget set.
	 * 
	 * @param toolkit parent form toolkit
	 * @param parentComposite parent composite
	 * @param dependencyProperty dependency type metadata property
	 * @param isUserAdded flag to indicate whether or not the add tool bar button will be displayed
	 * @param collectionPage parent collection page. This is required to set the page in a dirty state when a dependency
	 *            row is removed
	 */
	public DependencyTypeWidgetSet(FormToolkit toolkit, Composite parentComposite,
			List<TransportProperty> dependencyProperty, boolean isUserAdded, NamespaceCollectionPage collectionPage) {
		super(toolkit, parentComposite, dependencyProperty, isUserAdded);
		// An empty list leaves namespace null, and rows added later with the add button then carry
		// a null namespace.
		if (!dependencyProperty.isEmpty()) {
			namespace = dependencyProperty.get(0).getNamespace();
			countRefresh();
		}
		// Assigned only after super returns, so anything the superclass constructor runs sees page
		// as null. It also stays null for the constructors that pass no page.
		page = collectionPage;
	}

	private void countRefresh() {
		// Nothing happens until createTable has run, or once the table is disposed.
		if (fTable != null && ! fTable.isDisposed()) {
			int count = fTable.getItemCount();
			// Two or more rows use the bound count message and one row uses the singular text.
			// With zero rows the label keeps whatever it showed before.
			if (count > 1) {
				dependencyCountLabel.setText(Messages.bind(Messages.DEPENDENCY_COUNT_MESSAGE, fTable.getItemCount()));
			} else if (count > 0) {
				dependencyCountLabel.setText(Messages.DEPENDENCY_COUNT_ONE);
			}
		}
	}

	class DependencyTypeContentProvider implements IStructuredContentProvider {

		List<TransportProperty> contentList = null;

		public Object[] getElements(Object inputElement) {

			// Before any input is set, the viewer shows no rows.
			if (contentList == null) {
				return new Object[0];
			}
			return contentList.toArray();
		}

		public void dispose() {
			// no-op
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (newInput instanceof List<?>) {
				// Input that is not a List is ignored, and the previous list stays in use.
				contentList = (List<TransportProperty>) newInput;
			}
		}

	}

	/**
	 * The label provider for the dependency table
	 */
	class DependencyTypeLabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof TransportProperty) {
				TransportProperty dependencyProperty = (TransportProperty) element;
				TransportPropertyValue dependencyPropertyList = dependencyProperty.getValue();
				List<TransportProperty> dependencyProperties = dependencyPropertyList.getPropertyList();
				for (TransportProperty columnProperty : dependencyProperties) {

					// Sub-properties are matched to columns by local name, ignoring case, so their
					// order within a row does not matter. The first match wins.
					if (columnProperty.getLocalName()
							.equalsIgnoreCase(columnHeaders[columnIndex])) {

						// column is found, so return the value
						return columnProperty.getValue().getStringValue();
					}
				}
			}
			// Shown when the row is not a TransportProperty or has no sub-property for this
			// column.
			return "<UNKNOWN VALUE>"; //$NON-NLS-1$
		}

		public void addListener(ILabelProviderListener listener) {
			// no-op
		}

		public void dispose() {
			// no-op
		}

		/**
		 * Returning true makes every property update relabel the row.
		 */
		public boolean isLabelProperty(Object element, String property) {
			return true;
		}

		public void removeListener(ILabelProviderListener listener) {
			// no-op
		}

	}

	/**
	 * Sort the table columns in ascending or descending order
	 */
	class DependencyTypeComparator extends ViewerComparator {

		private int sortColumnIndex = 0;

		private int sortDirection = SWT.DOWN;

		public DependencyTypeComparator() {
			super();
		}

		/**
		 * @return the sort direction UP or DOWN
		 */
		public int getDirection() {
			return sortDirection;
		}

		/**
		 * Sets the column for sorting
		 * 
		 * @param column the column to sort on
		 */
		public void setColumn(int column) {
			// Clicking the sorted column again flips the direction, while another column starts
			// over at SWT.DOWN.
			if (column == this.sortColumnIndex) {
				// reverse the sort order
				sortDirection = (sortDirection == SWT.DOWN) ? SWT.UP : SWT.DOWN;
			} else {
				// sort on the new column, default to SWT.DOWN
				sortDirection = SWT.DOWN;
				sortColumnIndex = column;
			}
		}

		/**
		 * The comparator starts on SWT.DOWN and negates String.compareTo, so the first sort is
		 * descending. For example, "a" against "b" gives -1, which is returned as 1 and puts "b"
		 * first.
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			int returnValue = 0;
			String propertyValue1 = resolveTransportValue((TransportProperty) e1, sortColumnIndex);
			String propertyValue2 = resolveTransportValue((TransportProperty) e2, sortColumnIndex);
			// If either row lacks the value, the pair compares equal, so such rows are not ordered
			// against the others.
			if (propertyValue1 != null && propertyValue2 != null) {
				returnValue = propertyValue1.compareTo(propertyValue2);
			}
			// reverse the result when column is descending
			if (sortDirection == SWT.DOWN)
				returnValue = -returnValue;
			return returnValue;
		}

		/**
		 * Given a transport property object, return the value of the requested column
		 * 
		 * @param dependencyProperty the dependency data row
		 * @param column the column index
		 * @return the value of the column, or null if the row has no such column
		 */
		private String resolveTransportValue(TransportProperty dependencyProperty, int column) {

			// return name representing column
			String columnKey = columnHeaders[column];

			// sub list of properties for a given dependency row
			List<TransportProperty> propertyList = (dependencyProperty.getValue()).getPropertyList();

			// value to return
			String stringValue = null;

			// iterate through the TransportPropertyValue to find
			// the sub-property that matches the column name
			for (int nameIndex = 0; nameIndex <= propertyList.size() - 1; nameIndex++) {
				if (propertyList.get(nameIndex)
						.getLocalName()
						.equalsIgnoreCase(columnKey)) {

					// column is found, so return the value
					TransportProperty columnProperty = propertyList.get(nameIndex);
					stringValue = columnProperty.getValue().getStringValue();
					break;
				}
			}

			// Null when no sub-property matches, which includes an empty list.
			return stringValue;

		}
	}

	/**
	 * Sets up the internal declarations for the table
	 */
	private void setupTableConstants() {

		// The number of columns in the dependency table
		numColumns = 4;

		// The titles of each column
		columnHeaders = new String[] { "dependencyLogicalName", "dependencyFileType", "dependencyPath",
				"dependencyReferenceType" };

		// The columns for the dependency table
		tableColumns = new TableColumn[numColumns];

		// The cell editors for the dependency table
		tableCellEditors = new CellEditor[numColumns];

	}

	/**
	 * setupTableConstants must run before createTable, which indexes the arrays it allocates. Its
	 * numColumns must equal the number of headers.
	 */
	@Override
	protected void createWidgets() {

		// set up the table constants before creating controls
		setupTableConstants();

		// the section composite
		sectionComposite = toolkit.createComposite(parentComposite);
		GridData sectionData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.FILL_VERTICAL);
		sectionData.horizontalSpan = 3;
		sectionComposite.setLayoutData(sectionData);

		// set the layout with 3 columns that are not the same width
		GridLayout sectionLayout = new GridLayout(3, false);
		sectionLayout.marginLeft = 0;
		sectionComposite.setLayout(sectionLayout);

		// set up the toolbar
		createToolbar(sectionComposite, toolkit);

		// set up the table control
		createTable(sectionComposite, toolkit);

		// This label spaces out the next section of widgets
		// so they aren't cramped by each other
		Label spaceLabel = toolkit.createLabel(parentComposite, ""); //$NON-NLS-1$
		// The spacer sits in parentComposite, not the section, so it adds a row below the whole
		// section.
		GridData spaceData = new GridData(GridData.FILL_HORIZONTAL);

		// span the width of the section
		spaceData.horizontalSpan = 3;
		spaceLabel.setLayoutData(spaceData);

	}

	private void createToolbar(Composite composite, FormToolkit toolkit) {

		Composite headerComposite = new Composite(composite, SWT.NONE);

		// There are two columns: the property label and an empty filler share the first row, and
		// the count label and the toolbar share the second.
		headerComposite.setLayout(GridLayoutFactory.fillDefaults()
				.numColumns(2)
				.create());
		headerComposite.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false)
				.create());

		// property name label
		Label propertyLabel = new Label(headerComposite, SWT.NONE);

		// unused label used to align the property name and the toolbar in the grid
		new Label(headerComposite, SWT.NONE);

		// Create the count label
		dependencyCountLabel = new Label(headerComposite, SWT.NONE);

		// inherit the font attributes from the parent composite,
		// and set the font to bold italic
		FontData fontData = propertyLabel.getFont()
				.getFontData()[0];
		// Only the first FontData entry is used. Its name and height are kept, and the style
		// becomes bold italic.
		Font font = new Font(Display.getDefault(), new FontData(fontData.getName(), fontData.getHeight(),
				SWT.BOLD | SWT.ITALIC));

		// apply the bold italic font
		propertyLabel.setFont(font);
		propertyLabel.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.BEGINNING, SWT.CENTER)
				.grab(true, false)
				.create());

		Composite toolBarComposite = new Composite(headerComposite, SWT.NONE);
		toolBarComposite.setLayout(GridLayoutFactory.fillDefaults()
				.margins(0, 0)
				.create());
		toolBarComposite.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.END, SWT.CENTER)
				.create());

		final ToolBar actionToolbar = new ToolBar(toolBarComposite, SWT.FLAT | SWT.HORIZONTAL);

		// add the add button if the isUserAdded flag is true
		if (getBooleanFlag()) {
			addItem = new ToolItem(actionToolbar, SWT.FLAT | SWT.PUSH);
			addItem.setImage(MetadataUIPlugin.getImage("icons/obj16/add_obj.gif")); //$NON-NLS-1$

			// automatically grabs the tool tip from the Messages class
			addItem.setToolTipText(Messages.AddNewMetadataPropertyDialog_BUTTON_OK);
			// Always true here, because the item only exists when the flag is set.
			addItem.setEnabled(getBooleanFlag());
			addItem.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
					// no-op
				}

				public void widgetSelected(SelectionEvent e) {

					// Each placeholder value is its own property name, so a new row shows column
					// names until edited. The add order need not match the column order, since
					// lookup is by name.
					List<TransportProperty> tableProperty = getProperty();

					// create the sub-list
					List<TransportProperty> dependencyPropertyList = new ArrayList<TransportProperty>();

					// add default name/value pairs
					dependencyPropertyList.add(new TransportProperty(namespace, "dependencyFileType", //$NON-NLS-1$
							new TransportPropertyValue("dependencyFileType"))); //$NON-NLS-1$

					dependencyPropertyList.add(new TransportProperty(namespace, "dependencyLogicalName", //$NON-NLS-1$
							new TransportPropertyValue("dependencyLogicalName"))); //$NON-NLS-1$

					dependencyPropertyList.add(new TransportProperty(namespace, "dependencyReferenceType", //$NON-NLS-1$
							new TransportPropertyValue("dependencyReferenceType"))); //$NON-NLS-1$

					dependencyPropertyList.add(new TransportProperty(namespace, "dependencyPath", //$NON-NLS-1$
							new TransportPropertyValue("dependencyPath"))); //$NON-NLS-1$

					// create the new dependency property
					TransportProperty resultProperty = new TransportProperty(namespace, "dependency", //$NON-NLS-1$
							new TransportPropertyValue(dependencyPropertyList));
					// The viewer's input is getProperty(), and its content provider reads that
					// list again on each refresh, so the new row appears after refresh.
					tableProperty.add(resultProperty);
					fTableViewer.refresh();
					// Opens the editor on column 0, dependencyLogicalName.
					fTableViewer.editElement(resultProperty, 0);

				}

			});
		}

		removeItem = new ToolItem(actionToolbar, SWT.FLAT | SWT.PUSH);
		removeItem.setImage(MetadataUIPlugin.getImage("icons/obj16/delete_edit.gif")); //$NON-NLS-1$

		// automatically grabs the tool tip from the Messages class
		removeItem.setToolTipText(Messages.AddNewMetadataPropertyDialog_BUTTON_REMOVE);

		removeItem.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				// no-op
			}

			public void widgetSelected(SelectionEvent e) {

				ISelection tableSelection = fTableViewer.getSelection();
				if (tableSelection != null) {
					// The table is SWT.SINGLE, so the first element is the whole selection.
					Object selectionElement = ((StructuredSelection) tableSelection).getFirstElement();

					if (selectionElement instanceof TransportProperty) {

						TransportProperty selectedProperty = (TransportProperty) selectionElement;

						// get the entire list of properties for this table
						List<TransportProperty> tableProperty = getProperty();

						// safety check in that the table contains the property
						if (tableProperty.contains(selectedProperty)) {

							// remove the property from the local list if
							// it is in the list
							tableProperty.remove(selectedProperty);

						}

						// cause the isDirty flag to be altered
						dirtyFlag = true;
						// The dirty flag is set even when the list did not contain the row.
						// countRefresh must follow the refresh so it reads the new item total.
						fTableViewer.refresh(true);
						countRefresh();

						// set the page to "dirty"
						if (page != null) {
							page.setDirty(dirtyFlag);
						}
					}
				}
			}

		});

	}

	/**
	 * Create the table on the collection page with 4 columns
	 * 
	 * @param composite The parent composite
	 */
	private void createTable(Composite composite, FormToolkit toolkit) {

		// This replaces the three-column layout set in createWidgets, so the header and the table
		// stack in a single column.
		composite.setLayout(new GridLayout());

		Composite tableComposite = new Composite(composite, SWT.NONE);
		tableComposite.setLayout(new GridLayout());
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// A width hint of 1 keeps the table's preferred width from widening the form, while the
		// fill and grab flags still stretch it to the space given.
		layoutData.widthHint = 1;

		// span the section horizontally and vertically
		tableComposite.setLayoutData(layoutData);
		TableColumnLayout tableLayout = new TableColumnLayout();
		// This replaces the GridLayout set just above. TableColumnLayout sizes the columns from
		// the data given in the loop below.
		tableComposite.setLayout(tableLayout);

		fTable = new Table(tableComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);
		fTable.setLinesVisible(true);

		// show the header row
		fTable.setHeaderVisible(true);

		// set the table column size
		for (int i = 0; i < numColumns; i++) {
			tableColumns[i] = new TableColumn(fTable, SWT.LEFT, i);
			tableColumns[i].setText(columnHeaders[i]);
			// The packed header width becomes the column's minimum, and each weight is 100 / 4 =
			// 25.
			tableColumns[i].pack();

			// set the sort order on the column
			tableColumns[i].addSelectionListener(getSelectionAdapter(tableColumns[i], i));

			// set the resizability of the column
			tableLayout.setColumnData(tableColumns[i], new ColumnWeightData(100 / numColumns, tableColumns[i].getWidth()));
		}

		fTableViewer = new TableViewer(fTable);
		// The headers double as column properties, so getValue and modify receive these strings
		// and find sub-properties by them.
		fTableViewer.setColumnProperties(columnHeaders);

		// instantiate the cell editors (1 per column)
		for (int i = 0; i < numColumns; i++) {
			// TextCellEditor values are Strings, which the cast in modify relies on.
			tableCellEditors[i] = new TextCellEditor(fTable);
		}

		fTableViewer.setCellEditors(tableCellEditors);
		fTableViewer.setCellModifier(this);
		fTableViewer.setContentProvider(new DependencyTypeContentProvider());
		fTableViewer.setLabelProvider(new DependencyTypeLabelProvider());

		// use our custom comparator for this table
		fTableViewer.setComparator(new DependencyTypeComparator());
		// The comparator is already set, so the initial rows arrive in descending order of the
		// first column.
		fTableViewer.setInput(getProperty());

		// select the first row, if there is one
		Object firstElement = fTableViewer.getElementAt(0);
		if (firstElement != null) {
			// The first row is taken in sorted order. This runs before the listener below is
			// added, so it does not change the remove item's enabled state.
			fTableViewer.setSelection(new StructuredSelection(firstElement));
		}

		// listen for selection changes on the table
		fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent e) {
				// createToolbar runs before createTable, so removeItem is already set here.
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
	 * Sets the selection adapter for the column
	 * 
	 * @param column the column to sort
	 * @param index the column index
	 * @return a selection adapter
	 */
	private SelectionAdapter getSelectionAdapter(final TableColumn column, final int index) {
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DependencyTypeComparator comparator = (DependencyTypeComparator) fTableViewer.getComparator();
				comparator.setColumn(index);
				int sortDirection = comparator.getDirection();
				// Mirrors the comparator state in the header's sort indicator.
				fTableViewer.getTable()
						.setSortDirection(sortDirection);
				fTableViewer.getTable()
						.setSortColumn(column);
				fTableViewer.refresh();
			}
		};
		return selectionAdapter;
	}

	@Override
	protected void initializeWidgets() {
		// no-op
	}

	@Override
	public boolean isDirty() {
		// Set by modify and by removing a row. Nothing shown here resets it.
		return dirtyFlag;
	}

	@Override
	public void registerFocusListener(FocusListener focusListener) {
		// fTable is null until createWidgets has run.
		fTable.addFocusListener(focusListener);
	}

	@Override
	public void registerModifyListener(ModifyListener modifyListener) {
		// no-op

	}

	@Override
	public void registerCellEditorListener(ICellEditorListener cellEditorListener) {

		// tableCellEditors is null until createWidgets has run.
		for (CellEditor e : tableCellEditors) {
			e.addListener(cellEditorListener);
		}
	}

	@Override
	public void registerSelectionListener(SelectionListener selectionListener) {
		fTable.addSelectionListener(selectionListener);
	}

	@Override
	protected void validateWidgets() {
		// no-op
	}

	@Override
	public List<TransportPropertyValue> getPropertyValue() {
		List<TransportPropertyValue> tableValueList = new ArrayList<TransportPropertyValue>();

		// Before the table exists, the result is an empty list.
		if (fTableViewer != null) {
			// Reads the table items, so the result follows the displayed sort order, not the order
			// of getProperty().
			for (TableItem tableItem : fTableViewer.getTable()
					.getItems()) {
				Object itemData = tableItem.getData();
				if (itemData instanceof TransportProperty) {
					TransportProperty dataProperty = (TransportProperty) itemData;
					TransportPropertyValue dataPropertyValue = dataProperty.getValue();
					// only keep values of value type 3 (list of sub-properties)
					if (dataPropertyValue.getValueType() == 3) {
						tableValueList.add(dataPropertyValue);
					}
				}
			}

			return tableValueList;
		}
		return tableValueList;
	}

	@Override
	public String getPropertyName() {
		return "dependency"; //$NON-NLS-1$
	}

	// ---------------------------------------
	//
	// ICellModifier interface methods
	//
	// ---------------------------------------

	public boolean canModify(Object element, String property) {
		// Every cell of every column opens its text editor.
		return true;
	}

	public Object getValue(Object element, String property) {

		if (element instanceof TransportProperty) {
			TransportProperty tableElement = (TransportProperty) element;

			TransportPropertyValue tableElementProperties = tableElement.getValue();

			List<TransportProperty> tablePropertyList = tableElementProperties.getPropertyList();

			for (TransportProperty tableProperty : tablePropertyList) {
				if (tableProperty.getLocalName()
						.equalsIgnoreCase(property)) {
					return tableProperty.getValue()
							.getStringValue();
				}
			}
		}

		// Null when the element is not a TransportProperty or the row has no sub-property named by
		// the column property.
		return null;

	}

	public void modify(Object element, String property, Object value) {

		// JFace passes the TableItem here rather than the element itself, so the row is read from
		// the item's data.
		if (element instanceof TableItem) {
			TableItem tableItem = (TableItem) element;
			Object elementData = tableItem.getData();

			if (elementData instanceof TransportProperty) {
				TransportProperty tableElement = (TransportProperty) elementData;
				TransportPropertyValue tableElementProperties = tableElement.getValue();
				List<TransportProperty> tablePropertyList = tableElementProperties.getPropertyList();

				// There is no break, so every sub-property whose name matches, ignoring case,
				// receives the value.
				for (TransportProperty tableProperty : tablePropertyList) {
					if (tableProperty.getLocalName()
							.equalsIgnoreCase(property)) {
						TransportPropertyValue tablePropertyValue = tableProperty.getValue();
						tablePropertyValue.setValue((String) value);
					}
				}

				// Only this widget set is marked dirty. The page is not told, unlike in the remove
				// handler.
				dirtyFlag = true;
				fTableViewer.refresh(true);

			}
		}
	}

}
