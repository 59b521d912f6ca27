package com.ibm.team.enterprise.metadata.ui.query.part;

import com.ibm.team.enterprise.metadata.common.query.util.AttributeProviderFactory;
import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent;
import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditor;
import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditorToolkit;
import com.ibm.team.enterprise.metadata.ui.query.event.WorkingCopyChangeEvent;
import com.ibm.team.enterprise.metadata.ui.query.util.AccessibleUtil;
import com.ibm.team.enterprise.metadata.ui.query.util.DefaultViewerComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;

/**
 *	This part shows a table of available columns from which the user can select and
 *	a table of selected columns that will be used for the data model's select clause.
 */
public class ColumnsPart extends QueryEditorFormPart {

	public static final String PART_ID = "com.ibm.team.enterprise.metadata.ui.query.part.columns";

	/**
	 * Dispatches by widget identity, and unmatched widgets are ignored. The handlers only change
	 * the statement's select clause. The tables are brought up to date later, when the resulting
	 * change event reaches update().
	 */
	private final SelectionAdapter buttonDispatcher = new SelectionAdapter() {

		/**
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent e) {
			if(slushBucket.getAddButton() == e.widget)
				handleAdd();
			else if(slushBucket.getAddAllButton() == e.widget)
				handleAddAll();
			else if(slushBucket.getRemoveButton() == e.widget)
				handleRemove();
			else if(slushBucket.getRemoveAllButton() == e.widget)
				handleRemoveAll();
			else if(slushBucket.getUpButton() == e.widget)
				handleMoveUp();
			else if(slushBucket.getDownButton() == e.widget)
				handleMoveDown();
			else if(slushBucket.getDefaultsButton() == e.widget)
				handleSetDefaults();
		}
	};

	private final IDoubleClickListener doubleClickDispatcher = new IDoubleClickListener() {

		public void doubleClick(DoubleClickEvent event) {
			// A double-click on the available table adds the clicked columns; one on the selected
			// table removes them.
			if(availableColumnViewer == event.getViewer())
				handleAdd();
			else if(selectedColumnViewer == event.getViewer())
				handleRemove();
		}
	};

	private SlushBucket slushBucket;

	private TableViewer availableColumnViewer;
	private TableViewer selectedColumnViewer;

	private Statement statement;

	/**
	 * Holds every available column, including selected ones. The available table shows this list
	 * minus the selected columns, because they are removed from the viewer rather than filtered
	 * out.
	 */
	private List<AttributeColumn> availableColumns;

	/**
	 * @see com.ibm.team.enterprise.metadata.ui.query.part.QueryEditorFormPart#update(com.ibm.team.enterprise.metadata.ui.query.event.WorkingCopyChangeEvent)
	 */
	protected void update(WorkingCopyChangeEvent event) {
		// Only select-column events are handled. Other event types, and subtypes not listed below,
		// change nothing.
		if(MetadataQueryChangeEvent.Type.SELECT_COLUMN_CHANGED ==
		   event.getMetadataQueryChangeEventType()) {

			MetadataQueryChangeEvent.SubType subType = event.getMetadataQueryChangeEventSubType();

			switch (subType) {

				case COLUMN_ADDED:
					addColumns(event.getMetadataQueryChangeEvent().getColumns());
					break;

				case COLUMN_REMOVED:
					removeColumns(event.getMetadataQueryChangeEvent().getColumns());
					break;

				case COLUMN_CHANGED:
					updateAll();
					break;

				case COLUMN_REORDERED:
					updateColumns();
					break;

				default:
					break;
			}
		}
	}

	/**
	 * @see org.eclipse.ui.forms.editor.IFormPart#setInput(java.lang.Object)
	 */
	public void setInput(Object input) {
		super.setInput(input);

		// The viewers are used below, so createContent must have run before setInput.
		statement = getInput().getStatement();
		// addAll below requires the factory to hand back a modifiable list.
		availableColumns = AttributeProviderFactory.getInstance().getAvailableAttributeColumns();
		//Add custom attributes 
		IEditorPart editor = getSite().getWorkbenchPage().getActiveEditor();
		// Custom attributes are added only when the active editor is a QueryEditor. Otherwise only
		// the factory's columns are offered.
		if (editor instanceof QueryEditor) {
			availableColumns.addAll(AttributeProviderFactory.getInstance().createAttributeColumn(((QueryEditor) editor).getCustomAttributes()));
		}
		// At first the table shows all columns. updateAll then strips out those already selected.
		availableColumnViewer.setInput(availableColumns);

		selectedColumnViewer.setInput(statement);
		slushBucket.updateButtonEnablement();
		updateAll();
	}
	
	/**
	 * Refresh available columns when custom attributes have been changed
	 * @param customAttributes
	 */
	public void refreshAvailableColumns(List<IAttribute> customAttributes) {
		availableColumns = AttributeProviderFactory.getInstance().getAvailableAttributeColumns();
		// Add custom attributes 
		availableColumns.addAll(AttributeProviderFactory.getInstance().createAttributeColumn(customAttributes));
		availableColumnViewer.setInput(availableColumns);
		
		//Check if any selected columns can be deleted
		List<AttributeColumn> deletedColumns = new ArrayList<AttributeColumn>();
		// Rows are read from the selected table, not from the statement. Rows removed here are
		// removed from the table only. The select clause is not changed in this method.
		int numItems = selectedColumnViewer.getTable().getItemCount();
		for (int i = 0; i < numItems; i++) {
			AttributeColumn attributeColumn = (AttributeColumn)selectedColumnViewer.getElementAt(i);
			if (!isInAvailableColumn(attributeColumn)) {
				deletedColumns.add(attributeColumn);
			}
		}
		selectedColumnViewer.remove(deletedColumns.toArray(new AttributeColumn[deletedColumns.size()]));
		
		//Add selected attributes again
		numItems = selectedColumnViewer.getTable().getItemCount();
		List<AttributeColumn> selectedAttributeColumns = new ArrayList<AttributeColumn>();
		for (int i = 0; i < numItems; i++) {
			selectedAttributeColumns.add((AttributeColumn)selectedColumnViewer.getElementAt(i));
		}
		// Passing the remaining selected columns through addColumns removes them from the newly
		// loaded available table and selects them.
		addColumns(selectedAttributeColumns);
	}
	/**
	 * Check if attribute column is in available columns
	 * @param attributeColumn
	 * @return true if attributeColumn is in available columns.
	 */
	private boolean isInAvailableColumn(AttributeColumn attributeColumn) {
		for (AttributeColumn availableColumn : availableColumns) {
			// Columns are matched by display name only, so two different attributes with the same
			// display name count as the same column.
			if (attributeColumn.getAttribute().getDisplayName().equals(availableColumn.getAttribute().getDisplayName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @see com.ibm.team.enterprise.metadata.ui.query.part.QueryEditorFormPart#createContent(org.eclipse.swt.widgets.Composite)
	 */
	public void createContent(Composite parent) {

		QueryEditorToolkit toolkit = (QueryEditorToolkit)getSite().getToolkit();
		slushBucket = toolkit.createSlushBucket(	parent,
									  				Messages.ColumnsPart_AVAILABLE_COLUMNS,
									  				Messages.ColumnsPart_SELECTED_COLUMNS );

		availableColumnViewer = new TableViewer(slushBucket.getAvailableTable());
		availableColumnViewer.setContentProvider(new AttributeColumnContentProvider());
		availableColumnViewer.setLabelProvider(new AttributeColumnLabelProvider());
		// Because of the comparator, the order in which columns are added to this viewer does not
		// matter. Returned columns land in sorted position.
		availableColumnViewer.setComparator(new DefaultViewerComparator(AttributeColumn.createComparator()));
		// Lets every element through. Selected columns are hidden by remove calls, not by this
		// filter.
		availableColumnViewer.addFilter(new AvailableColumnsFilter());

		selectedColumnViewer = new TableViewer(slushBucket.getSelectedTable());
		// No comparator here, so rows keep the select clause's order, which move up and move down
		// change.
		selectedColumnViewer.setContentProvider(new SelectedColumnsContentProvider());
		selectedColumnViewer.setLabelProvider(new AttributeColumnLabelProvider());

		slushBucket.addSelectionListener(buttonDispatcher);

		// Hook up the double click listener
		availableColumnViewer.addDoubleClickListener(doubleClickDispatcher);
		selectedColumnViewer.addDoubleClickListener(doubleClickDispatcher);
		
		AccessibleUtil.setAccessibleName(slushBucket.getAvailableTable(), Messages.ColumnsPart_AVAILABLE_COLUMNS);
		AccessibleUtil.setAccessibleName(slushBucket.getSelectedTable(), Messages.ColumnsPart_SELECTED_COLUMNS);
	}

	/**
	 *	Make all selected columns unavailable and add them to the selected column list.
	 */
	private void handleAdd() {

		List<AttributeColumn> columns = getColumnsFromSelection(availableColumnViewer.getSelection());
		statement.getSelectClause().addColumns(columns);
	}

	/**
	 *	Make all columns unavailable and add them all to the selected column list.
	 */
	private void handleAddAll() {
		// Passes the full available list, including columns that are already selected.
		statement.getSelectClause().addColumns(availableColumns);
	}

	/**
	 *	Remove all the selected columns from the selected column list and return 
	 *	them to available column list.
	 */
	private void handleRemove() {

		List<AttributeColumn> columns = getColumnsFromSelection(selectedColumnViewer.getSelection());
		statement.getSelectClause().removeColumns(columns);
	}

	/**
	 *	Remove all columns from the selected columns list.
	 */
	private void handleRemoveAll() {
		statement.getSelectClause().removeAllColumns();
	}

	/**
	 *	Move up all selected columns in the selected column list to the left by one ordinal number.
	 */
	private void handleMoveUp() {

		List<AttributeColumn> columns = getColumnsFromSelection(selectedColumnViewer.getSelection());
		// -1 moves each selected column one place toward the start of the clause.
		statement.getSelectClause().moveColumns(columns, -1);
	}

	/**
	 *	Move down all selected columns in the selected column list to the right by one ordinal number.
	 */
	private void handleMoveDown() {

		List<AttributeColumn> columns = getColumnsFromSelection(selectedColumnViewer.getSelection());
		// +1 moves each selected column one place toward the end of the clause.
		statement.getSelectClause().moveColumns(columns, 1);
	}

	/**
	 *	Add all these columns to the selected column table and select them
	 *
	 *	@param columns The list of columns
	 */
	private void addColumns(List<AttributeColumn> columns) {

		// Refreshing first makes rows exist for the new columns before they are selected.
		selectedColumnViewer.refresh();
		selectedColumnViewer.setSelection(new StructuredSelection(columns));

		// Keeps the two tables disjoint: a column shown as selected is never also listed as
		// available.
		availableColumnViewer.remove(columns.toArray());
		slushBucket.updateButtonEnablement();
	}

	/**
	 *	Remove all these columns from the selected column table and add them to the available column table.
	 *
	 *	@param columns The list of columns
	 */
	private void removeColumns(List<AttributeColumn> columns) {

		selectedColumnViewer.refresh();
		// The comparator places the returned columns in sorted order, not at the end.
		availableColumnViewer.add(columns.toArray());
		availableColumnViewer.setSelection(new StructuredSelection(columns));
		slushBucket.updateButtonEnablement();
	}

	/**
	 *	Make both tables consistent.
	 */
	private void updateAll() {

		// The available table is first refilled with every column, then the selected ones are
		// removed. For example, 10 available and 3 selected leaves 7 shown.
		selectedColumnViewer.refresh();
		availableColumnViewer.refresh();

		TableItem[] items = selectedColumnViewer.getTable().getItems();

		List<AttributeColumn> columns = new ArrayList<AttributeColumn>(items.length);
		for(TableItem item : items)
			columns.add((AttributeColumn) item.getData());

		availableColumnViewer.remove(columns.toArray());
		slushBucket.updateButtonEnablement();
	}

	/**
	 *	The columns (and their ordinal numbers) have been updated, make tables consistent.
	 */
	private void updateColumns() {

		selectedColumnViewer.refresh();
		slushBucket.updateButtonEnablement();
	}

	/**
	 *	Set the selected columns to the default set via {@link AttributeProviderFactory}'s {@link AttributeProviderFactory#getDefaultAttributeColumns()}.
	 */
	private void handleSetDefaults() {
		// Replaces the whole column list rather than merging with the current selection.
		statement.getSelectClause().setColumns(AttributeProviderFactory.getInstance().getDefaultAttributeColumns());
	}

	/**
	 *	Return the list of {@link AttributeColumn}'s from the given structured selection.
	 *
	 *	@param selection The {@link IStructuredSelection}
	 */
	private List<AttributeColumn> getColumnsFromSelection(ISelection selection) {

		// Elements that are not AttributeColumn are skipped, so the result can be shorter than the
		// selection.
		if(selection instanceof IStructuredSelection) {

			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			List<AttributeColumn> columns = new ArrayList<AttributeColumn>(structuredSelection.size());

			for(Iterator<?> iterator = structuredSelection.iterator(); iterator.hasNext();) {

				Object element = iterator.next();
				if(element instanceof AttributeColumn)
					columns.add((AttributeColumn) element);
			}

			return columns;
		}

		// The empty list is immutable, so callers must not add to it.
		return Collections.emptyList();
	}

	/**
	 * @see com.ibm.team.enterprise.metadata.ui.query.part.QueryEditorFormPart#stretchHorizontally()
	 */
	public boolean stretchHorizontally() {
		return true;
	}

	/**
	 * @see com.ibm.team.enterprise.metadata.ui.query.part.QueryEditorFormPart#stretchVertically()
	 */
	public boolean stretchVertically() {
		return true;
	}

	/**
	 *	The viewer filter for the available columns; it lets every column through.
	 */
	private class AvailableColumnsFilter extends ViewerFilter {

		/**
		 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			return true;
		}
	}

	/**
	 *	The content provider for the table with the selected columns
	 */
	private static class SelectedColumnsContentProvider implements IStructuredContentProvider {

		/**
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement) {

			if(inputElement instanceof Statement) {

				Statement statement = (Statement) inputElement;
				// Row order follows the select clause's column order.
				return statement.getSelectClause().getColumns().toArray();
			}

			return new Object[0];
		}

		/**
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
		}

		/**
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	};
}
