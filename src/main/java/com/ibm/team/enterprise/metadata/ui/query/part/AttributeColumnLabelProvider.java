package com.ibm.team.enterprise.metadata.ui.query.part;

import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

/**
 *	Label provider that can provide the label for an attribute column.
 */
public class AttributeColumnLabelProvider extends LabelProvider {

	/**
	 * Create an implementation of {@link CellLabelProvider} for attribute columns.
	 *
	 * @return A label provider for attribute columns.
	 */
	public static CellLabelProvider createCellLabelProvider() {
		return new AttributeColumnCellLabelProvider();
	}

	/**
	 * Wraps a plain label provider so that column-based viewers get the same text. Disposing the
	 * wrapper also disposes the wrapped provider.
	 */
	private static class AttributeColumnCellLabelProvider extends CellLabelProvider {
		private AttributeColumnLabelProvider labelProvider = new AttributeColumnLabelProvider();

		@Override
		public void update(ViewerCell cell) {
			labelProvider.updateCell(cell);
		}
		
		@Override
		public void dispose() {
			labelProvider.dispose();
			super.dispose();
		}
	}
	
	/**
	 * Update the cell for the given element.
	 * 
	 * @param cell
	 */
	public void updateCell(ViewerCell cell) {
		// Unlike getText, this also accepts IAdaptable elements that adapt to AttributeColumn.
		final AttributeColumn column = getAttributeColumn(cell.getElement());
		// For elements without a column, the cell's text is left untouched rather than cleared.
		if (column != null) {
			cell.setText(column.getAttribute().getFullDisplayName());
		}
	}

	/**
	 *	@see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) {
		return null;
	}

	/**
	 *	@see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		// Only direct AttributeColumn instances get text. Adaptable elements and null give null.
		if(element instanceof AttributeColumn)
			return ((AttributeColumn) element).getAttribute().getFullDisplayName();

		return null;
	}
	
	/**
	 * Find the {@link AttributeColumn} for the given element.
	 * 
	 * @param element
	 * @return The {@link AttributeColumn} or <code>null</code> if the element has none.
	 */
	protected AttributeColumn getAttributeColumn(Object element) {
		if (element instanceof AttributeColumn) {
			return (AttributeColumn) element;
		}
		if (element instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) element;
			// Relies on the IAdaptable contract that the result is either of the requested type or
			// null. Null falls through to the caller as "no column".
			return (AttributeColumn) adaptable.getAdapter(AttributeColumn.class);
		}
		return null;
	}
}
