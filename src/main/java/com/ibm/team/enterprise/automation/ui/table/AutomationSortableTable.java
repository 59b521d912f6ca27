package com.ibm.team.enterprise.automation.ui.table;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AutomationSortableTable {

	
	private FormToolkit toolkit;
	private ITableLabelProvider labelProvider;
	private IContentProvider contentProvider;

	private TableViewer fTableViewer;
	private Table fTable;
	private AutomationViewerComparator comparator;
	
	//The list of column names for the table
	private String[] columnNames;
	
	//The weight of each attribute. Weight determines the relative size of each column.
	private int[] columnWeights;
	
	//The input element for the table
	private Object input;
	
	public AutomationSortableTable(
			FormToolkit toolkit, 
			ITableLabelProvider labelProvider, 
			IContentProvider contentProvider, 
			String[] columnNames, 
			int[] columnWeights, 
			Object input
			)
	{
		this.toolkit = toolkit;
		this.labelProvider = labelProvider;
		this.contentProvider = contentProvider;
		this.columnNames = columnNames;
		this.columnWeights = columnWeights;
		this.input = input;
	}
	
	public Composite createContents(Composite parent)
	{
		//Create a composite and table
		Composite tableComposite = toolkit.createComposite(parent);
		// The table sits alone in its own composite, since the TableColumnLayout set on that
		// composite sizes this table's columns by their weights.
		fTable = toolkit.createTable(tableComposite, SWT.FULL_SELECTION | SWT.BORDER);
		fTable.setHeaderVisible(true);
		fTable.setLinesVisible(true);
		fTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//Setup Table Viewer
		fTableViewer = new TableViewer(fTable);
		
		fTableViewer.setLabelProvider(labelProvider);
		fTableViewer.setContentProvider(contentProvider);
		
		
		//Setup column Sorting
		comparator = new AutomationViewerComparator();
		
		fTableViewer.setComparator(comparator);
		
		//Setup column layout and columns
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		// columnNames must be non-empty, because column 0 is picked below as the initial sort
		// column.
		createTableColumns(fTable, tableColumnLayout);
		tableComposite.setLayout(tableColumnLayout);
		
		//Use grid data factory to make sure table scales with dialog and format table within grid excellence
		GridDataFactory.fillDefaults().grab(true, true).indent(0, 4).hint(300, 150).applyTo(tableComposite);
		
		//Set initial sort column and direction
		fTable.setSortColumn(fTable.getColumn(0));
		fTable.setSortDirection(SWT.UP);
		
		//Set Sort column of comparator then set input of viewer
		comparator.setColumn(0);
		// Input is set only after the comparator and its column are in place, so the first display
		// is already sorted.
		fTableViewer.setInput(input);
				
		return tableComposite;
	}
	
	/**
	 * Return the Table object for this sortable table
	 */
	
	public Table getTable()
	{
		// Null until createContents has run.
		return fTable;
	}
	
	/**
	 * Return the TableViewer for this sortable table.
	 */
	
	public TableViewer getTableViewer()
	{
		// Null until createContents has run.
		return fTableViewer;
	}
	
	
	protected void createTableColumns(Table table,TableColumnLayout layout)
	{
		for(int i=0; i<columnNames.length; i++)
		{
			// columnWeights must be at least as long as columnNames, or this throws
			// ArrayIndexOutOfBoundsException; extra weights are ignored.
			createTableColumn(table, layout, columnNames[i], columnWeights[i], SWT.NONE, i);
		}
	}
	
	protected void createTableColumn(Table table, TableColumnLayout tableColumnLayout, String columnName,
			int weight, int style, int index)
	{
		//create column and set column data
		TableColumn tableColumn = new TableColumn(table, style, index);
		tableColumn.setText(columnName);
		
		tableColumn.addSelectionListener(getColumnSelectionListener(table, tableColumn, index));
		
		
		//set the data for the layout controlling the percent change of the column
		tableColumnLayout.setColumnData(tableColumn, new ColumnWeightData(weight));
		
	}
	
	/**
	 * This method is for adding a new SelectionListener
	 * if not the default one
	 */
	
	protected SelectionListener getColumnSelectionListener(final Table table, final TableColumn tableColumn, final int columnNum)
	{
		// Clicking the current sort column flips its direction; clicking another column makes it
		// the sort column, ascending.
		SelectionListener tableSelectionListener = new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				comparator.setColumn(columnNum);
				if(table.getSortColumn() == tableColumn)
				{
					if(table.getSortDirection() == SWT.DOWN) table.setSortDirection(SWT.UP);
					else table.setSortDirection(SWT.DOWN);
				}
				else{
					table.setSortColumn(tableColumn);
					table.setSortDirection(SWT.UP);
				}
				// refresh
				getTableViewer().refresh();				}

		};
		return tableSelectionListener;
	}
	
	
	
}
