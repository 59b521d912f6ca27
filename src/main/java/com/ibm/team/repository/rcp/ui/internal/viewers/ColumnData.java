/*
 * Creates the SWT column for one TableViewerColumn, restoring its visibility, width and position
 * from preferences and writing them back in save. A sizing width of -1 means no SWT widget is
 * made. Hiding collapses the widget to width 0. Each widget stores this object under the class
 * name, and computePosition reads it back from the other columns.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import java.util.Comparator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.osgi.service.prefs.Preferences;

/**
 * Holds the data of a single table column
 *
 * @param <T>
 */
class ColumnData<T>
{
	private TableViewerColumn<T> column;
    private TableColumn swtWidget;
    private Table table;
    /**
     * Last known width, where -1 marks a column without a widget; while the column is hidden it
     * keeps the width that showing restores.
     */
    private int size;
    private String id;
    private boolean visible;
	ResourceManager resourceMgr;
	IViewerLabelProvider labelProvider;
    /**
     * Preference or default position; computePosition compares it with the other columns, and
     * dispose replaces it with the current visual index.
     */
    private int persistedPosition;	
	private SelectionListener listener;
	private static final String POSITION= "position";
	
	public ColumnData(TableViewerColumn col, Table table, Preferences toLoad, String id, int defaultPosition, SelectionListener selectionListener) {
		this.listener= selectionListener;
		this.column= col;
		this.table= table;
		resourceMgr= new LocalResourceManager(JFaceResources.getResources());
		boolean isVisible= true;
		this.id= id;
		size= col.getSizing().getWidth();
		if (toLoad != null) {
			// Stored visibility and width are only read for columns that get a widget, and a
			// stored width of zero or less keeps the sizing width.
			if (size != -1) {
				isVisible= toLoad.getBoolean("visible", isVisible);
				int newSize= toLoad.getInt("size", size);
				if (newSize > 0)
					size= newSize;
			}
			persistedPosition= toLoad.getInt(POSITION, defaultPosition);
		} else {
			persistedPosition= defaultPosition;
		}
		
		if (size != -1) {
			// Example: shown columns with persisted positions 0, 2 and 5 and this one at 3 give
			// index 2, between 2 and 5; if none is greater, it goes at the end.
			int newPosition= computePosition(persistedPosition);
			swtWidget= new TableColumn(table, column.getSizing().getAlignment(), newPosition);	
			swtWidget.setData(getClass().getName(), this);
			ImageDescriptor descriptor= column.getHeaderImage();
			if (descriptor != null)
				swtWidget.setImage(resourceMgr.createImageWithDefault(descriptor));
			swtWidget.setText(column.getHeaderText());
			swtWidget.addSelectionListener(listener);
			swtWidget.setMoveable(column.getSizing().isMoveable());
			
			if (isVisible) {
				swtWidget.setResizable(column.getSizing().isResizable());
				swtWidget.setWidth(size);
			} else {
				swtWidget.setWidth(0);
				swtWidget.setResizable(false);			
			}
			visible= isVisible;
		}
		
		labelProvider= column.getLabelProvider();
	}

	public String getId() {
		return id;
	}

	
	public Comparator getComparator() {
		return column.getComparator();
	}

	public void save(Preferences toSave) {
		if (size != -1) {
			toSave.putBoolean("visible", isVisible());
			if (swtWidget != null && ! swtWidget.isDisposed()) {
				int width= swtWidget.getWidth();
				// A hidden column has width 0, so the remembered size is saved instead.
				if (width <= 0)
					width= size;
				toSave.putInt("size", width);
				toSave.putInt(POSITION, getCurrentPosition());
			}
		}
	}

	public void setVisible(boolean visible) {
		if (isVisible() == visible)
			return;
		
		if (visible) {
			if (swtWidget != null) {
				swtWidget.setResizable(column.getSizing().isResizable());
				swtWidget.setWidth(size);
			}
		} else {
			if (swtWidget != null) {
				size= swtWidget.getWidth();
				
				// Hide the column by collapsing it to zero width
				swtWidget.setResizable(false);
				swtWidget.setWidth(0);
			}
		}
		this.visible= visible;
	}
	
	private int getCurrentPosition() {
		TableColumn[] existingColumns= table.getColumns();
		int[] order= table.getColumnOrder();
		// getColumnOrder lists creation indices in display order, so idx is the on-screen
		// position; if the widget is not found, the persisted position is returned.
		for(int idx= 0; idx < order.length; idx++) {
			int nextId= order[idx];
			TableColumn next= existingColumns[nextId];
			if (next == swtWidget) {
				return idx;
			}
		}
		return persistedPosition;
	}

	private int computePosition(int persistedPosition) {
		TableColumn[] existingColumns= table.getColumns();
		int[] order= table.getColumnOrder();
		for(int idx= 0; idx < order.length; idx++) {
			int nextId= order[idx];
			TableColumn next= existingColumns[nextId];
			ColumnData<T> cd= (ColumnData<T>) next.getData(getClass().getName());
			// Every column already in the table must carry ColumnData under this class-name key.
			if( cd.persistedPosition > persistedPosition ) {
				return idx;
			}
		}
		return existingColumns.length;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void dispose() {
		if (swtWidget != null) {
			// Position and width are read from the widget, so they are captured before disposal;
			// redraw is restored in finally even if dispose throws.
			persistedPosition= getCurrentPosition();
			size= swtWidget.getWidth();			
			swtWidget.removeSelectionListener(listener);
			table.setRedraw(false);
			try {
				swtWidget.dispose();
			} finally {
				table.setRedraw(true);
			}
			swtWidget= null;
		}
		labelProvider= null;
		resourceMgr.dispose();
	}

	public TableViewerColumn<T> getColumn() {
		return column;
	}

	public TableColumn getSwtWidget() {
		return swtWidget;
	}
}
