/*
 * Supplies the text, image, colors and font of each table cell by having the column's ColumnData
 * label provider, then the viewer's row decorator, fill in a ViewerLabel. All five per-cell
 * getters go through getViewerLabel, which keeps a one-entry cache keyed by element and column
 * index, so the viewer's back-to-back calls for one cell build the label once. The fire methods
 * clear that cache before notifying listeners, so changed elements get rebuilt.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.Messages;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

class SimpleTableViewerLabelProvider<R> extends TypeLabelProvider implements ITableLabelProvider, ITableColorProvider, ITableFontProvider {

    private final SimpleTableViewer<R> simpleTableViewer;

    SimpleTableViewerLabelProvider(SimpleTableViewer<R> simpleTableViewer) {
        this.simpleTableViewer = simpleTableViewer;
    }

    /**
     * Holds the label of only the most recently built cell; a call for any other cell replaces it.
     */
    private ViewerLabel cachedCellLabel = null;
    private Object cachedElement = null;
    private int cachedColumn = 0;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getColumnText(Object element, int columnIndex) {
        ViewerLabel label = getViewerLabel(element, columnIndex);
        // Flattens line breaks so a cell shows one row: "a\r\nb" becomes "a b", because the CRLF
        // pair is replaced first and so yields one space, not two.
        return label.getText().replace("\r\n", " ").replace('\r', ' ').replace('\n', ' '); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private ViewerLabel getViewerLabel(Object element, int columnIndex) {
        // check for pending node
        if (element == PendingNodeSet.PENDING_NODE) {
            // Placeholder rows get a fresh label on every call and never touch the cache.
            return new ViewerLabel(Messages.SimpleTableViewerLabelProvider_2, null);
        }

        ColumnData data;
        Table table = simpleTableViewer.tableViewer.getTable();
        // With no columns created, the first ColumnData entry serves every call and columnIndex is
        // not used for the lookup.
        if (table.getColumnCount() == 0)
            data = simpleTableViewer.columnData.get(0);
        else {
            TableColumn column = simpleTableViewer.tableViewer.getTable().getColumn(columnIndex);
            data = (ColumnData) column.getData(ColumnData.class.getName());
        }
        // Elements are matched by identity (==), so an equal but distinct object rebuilds the
        // label.
        if (cachedCellLabel != null && element == cachedElement && columnIndex == cachedColumn)
            return cachedCellLabel;
        ViewerLabel label = new ViewerLabel("", null); //$NON-NLS-1$
        data.labelProvider.updateLabel(label, element);
        // The decorator runs after the column provider, so it can override what that provider set.
        if (simpleTableViewer.rowDecorator != null) {
            simpleTableViewer.rowDecorator.updateLabel(label, element);
        }
        cachedCellLabel = label;
        cachedElement = element;
        cachedColumn = columnIndex;
        return label;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getForeground(Object element, int columnIndex) {
        ViewerLabel label = getViewerLabel(element, columnIndex);
        return label.getForeground();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getBackground(Object element, int columnIndex) {
        ViewerLabel label = getViewerLabel(element, columnIndex);
        return label.getBackground();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Font getFont(Object element, int columnIndex) {
        ViewerLabel label = getViewerLabel(element, columnIndex);
        return label.getFont();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        ViewerLabel label = getViewerLabel(element, columnIndex);
        return label.getImage();
    }

    public void fireChangeEvent(Object[] elements) {
        // Resetting cachedCellLabel alone defeats the cache check; cachedColumn keeps its value.
        cachedCellLabel = null;
        cachedElement = null;
        fireLabelProviderChanged(new LabelProviderChangedEvent(this, elements));
    }

    public void fireAllElementsChanged() {
        cachedCellLabel = null;
        cachedElement = null;
        fireLabelProviderChanged(new LabelProviderChangedEvent(this));
    }

    /**
     * Applies only the row decorator, not any column provider, and leaves placeholder rows
     * untouched.
     */
    public void updateLabel(ViewerLabel label, Object element) {
        if (element == PendingNodeSet.PENDING_NODE)
            return;
        if (simpleTableViewer.rowDecorator != null) {
            simpleTableViewer.rowDecorator.updateLabel(label, element);
        }
    }
}
