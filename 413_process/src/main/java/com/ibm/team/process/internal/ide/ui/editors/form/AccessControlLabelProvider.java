/*
 * Supplies text and colors for a table that lists contributors and separator rows. Contributors
 * are named by a user label provider, separators are centred by padding them with margin strings
 * measured against the table's current width, and any other element shows its toString. Every
 * column gets the same text, separators get a system foreground color, and no images or listener
 * support are provided.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.rcp.ui.UserLabelProvider;
import com.ibm.team.repository.common.IContributor;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;

public class AccessControlLabelProvider implements ITableLabelProvider, ITableColorProvider {
    
    /**
     * Owned by this provider and released in dispose.
     */
    private final UserLabelProvider fUserLabelProvider;
    private final Table fTable;
    
    public AccessControlLabelProvider(Table table) {
        super();
        this.fUserLabelProvider = new UserLabelProvider();
		this.fTable = table;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
     */
    public void dispose() {
        this.fUserLabelProvider.dispose();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
     */
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
     */
    public String getColumnText(Object element, int columnIndex) {
        if (element instanceof IContributor) {
            return fUserLabelProvider.getText(element);
        }
        if (element instanceof AccessListPart.TableSeparator) {
        	AccessListPart.TableSeparator separator = (AccessListPart.TableSeparator) element;
        	return getSeparatorText(separator.getLabel(), separator.getMarginCharacters());
        }
        return element.toString();
    }
    
    /**
     * Measures the label and the margin string with a GC in the table's font, then pads both sides
     * equally, dropping any width left over after an even split.
     */
    public String getSeparatorText(String text, String marginString) {
		GC gc = new GC(fTable);
		try {
			gc.setFont(fTable.getFont());
			// Width of string
			int separatorWidth = gc.textExtent(text).x;
			// Available width
			int tableWidth = fTable.getClientArea().width;
			// A table that has not been laid out yet reports zero width, so the minimum width from
			// its layout data, read as GridData, is used instead.
			if (tableWidth == 0) {
				// Use layout data if the client area is zero.
				tableWidth = ((GridData)fTable.getLayoutData()).minimumWidth;
			}
			tableWidth -= fTable.getBorderWidth() * 2;
			if (fTable.getItemCount() > 0) {
				// If there's an item, the width of the margins is the indentation of the first item
				tableWidth -= fTable.getItem(0).getBounds().x * 2;
			}
			// Calculate the width left for the margins
			int remainder = tableWidth - separatorWidth;
			// If there is enough room 
			if (remainder > 0) {
				// Compute the width of one margin char
				int marginWidth = gc.textExtent(marginString).x;
				// Example: client width 300 minus a border of 1 on each side gives 298, minus a
				// first item x of 2 twice gives 294; a label 94 wide leaves 200, and a margin
				// string 10 wide gives 10 copies on each side.
				int numMargins = (remainder / marginWidth) / 2;
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < numMargins; i++) {
					buffer.append(marginString);
				}
				buffer.append(text);
				for (int i = 0; i < numMargins; i++) {
					buffer.append(marginString);
				}
				return buffer.toString();
			}
    		// No padding is added when the label is at least as wide as the space.
    		return text;
		} finally {
			// The GC is released on every path, including the early return.
			gc.dispose();
		}
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
     */
    public void addListener(ILabelProviderListener listener) {
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
     */
    public boolean isLabelProperty(Object element, String property) {
        return false;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
     */
    public void removeListener(ILabelProviderListener listener) {
    }

	public Color getBackground(Object element, int columnIndex) {
		return null;
	}

	public Color getForeground(Object element, int columnIndex) {
		if (element instanceof AccessListPart.TableSeparator) {
			// Only separator rows get a distinct foreground; every other row keeps the table
			// default.
			return Display.getCurrent().getSystemColor(18);
		}
		return null;
	}

}
