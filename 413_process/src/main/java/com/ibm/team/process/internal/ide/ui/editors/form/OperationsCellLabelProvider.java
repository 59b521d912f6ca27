/*
 * Draws the operations-by-roles tree. The first column shows operation and category labels as
 * text. Each role column is owner-drawn to show a per-cell selection or hover highlight, plus an
 * icon when the model reports the operation configured for that column's role. The viewer supplies
 * the selected and hot cells, the model answers the configured lookup, and the resource manager
 * creates the hover color and the icon. dispose drops the viewer and resource manager, so no paint
 * may run afterwards.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.IRole;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.form.util.SelectableCellTreeViewer;
import com.ibm.team.process.internal.ide.ui.editors.form.util.SingleCellSelection;
import com.ibm.team.process.internal.ide.ui.editors.form.util.Util;
import com.ibm.team.process.internal.ide.ui.extension.CategoryExtension;
import com.ibm.team.process.internal.ide.ui.extension.OperationExtension;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class OperationsCellLabelProvider extends OwnerDrawLabelProvider {

	/**
	 * Shared by all instances; the image itself is created through each provider's resource
	 * manager.
	 */
	private static ImageDescriptor fgConfiguredImage= ProcessIdeUIPlugin.getImageDescriptor("icons/obj16/processspec_obj.gif"); //$NON-NLS-1$
	
	private OperationsModel fModel;
	private SelectableCellTreeViewer fViewer;
	private ResourceManager fResourceManager;
	/**
	 * Created lazily on the first hover paint and cached for the provider's lifetime.
	 */
	private Color fHotColor;

	public OperationsCellLabelProvider(OperationsModel model, SelectableCellTreeViewer viewer, ResourceManager resourceManager) {
		fModel= model;
		fViewer= viewer;
		fResourceManager= resourceManager;
	}
	
	public void dispose() {
		fViewer= null;
		fResourceManager= null;
		super.dispose();
	}

	/**
	 * Empty, so cell size is left to the tree's defaults.
	 */
	protected void measure(Event event, Object element) {
	}
	
	protected void erase(Event event, Object element) {
		// Role columns clear the native selected state so only the single-cell highlight from
		// paint shows, not a full-row highlight; column 0 keeps the normal selection look.
		if (event.index > 0) {
			event.detail&= ~SWT.SELECTED;
		}
	}
	
	protected void paint(Event event, Object element) {
		// Only role columns of operation rows are drawn, so category rows stay blank. The column's
		// data must hold the role.
		if (event.index > 0 && element instanceof OperationExtension) {
			Tree tree= (Tree)event.widget;
			TreeColumn column= tree.getColumn(event.index);
			TreeItem treeItem= (TreeItem)event.item;
			Rectangle cellBounds= treeItem.getBounds(event.index);
			OperationExtension operation= (OperationExtension)element;
			IRole role= (IRole)column.getData();
			
			boolean selected= false;
			SingleCellSelection cellSelection= fViewer.getCellSelection();
			if (cellSelection.rowElement instanceof OperationExtension && cellSelection.columnElement instanceof IRole) {
				OperationExtension selectedOperation= (OperationExtension)cellSelection.rowElement;
				IRole selectedRole= (IRole)cellSelection.columnElement;
				// The selected cell takes precedence over the hot cell, so one cell never gets
				// both fills.
				if (selectedOperation.equals(operation) && selectedRole.equals(role)) {
					selected= true;
					// The previous background is restored after each fill so later drawing on the
					// same GC is unaffected.
					Color oldBackground= event.gc.getBackground();
					event.gc.setBackground(getSelectionColor(event));
					event.gc.fillRectangle(new Rectangle(cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height));
					event.gc.setBackground(oldBackground);	
				}
			}
			if (!selected) {
				SingleCellSelection hotCell= fViewer.getHotCell();
				if (hotCell.rowElement instanceof OperationExtension && hotCell.columnElement instanceof IRole) {
					OperationExtension hotOperation= (OperationExtension)hotCell.rowElement;
					IRole hotRole= (IRole)hotCell.columnElement;
					if (hotOperation.equals(operation) && hotRole.equals(role)) {
						Color oldBackground= event.gc.getBackground();
						event.gc.setBackground(getHotColor(event));
						event.gc.fillRectangle(new Rectangle(cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height));
						event.gc.setBackground(oldBackground);	
					}
				}
			}
			
			boolean configured= fModel.getConfigured(role, operation);
			Image image= getImage(configured);
			if (image != null) {
				Rectangle imageBounds= image.getBounds();
				// Centers the icon: for a cell at x 100 with width 60 and a 16-pixel icon, x is
				// 100 + 22 = 122.
				int x= cellBounds.x + (cellBounds.width - imageBounds.width) / 2;
				int y= cellBounds.y + (cellBounds.height - imageBounds.height) / 2;
				event.gc.drawImage(image, x, y);
			}
		}
	}

	private Color getSelectionColor(Event event) {
		Display display= event.widget.getDisplay();
		return display.getSystemColor(SWT.COLOR_LIST_SELECTION);
	}
	
	private Color getHotColor(Event event) {
		if (fHotColor == null) {
			Display display= event.widget.getDisplay();
			Color fg= display.getSystemColor(SWT.COLOR_LIST_SELECTION);
			Color bg= display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
			// A light tint mixing the selection color with the list background, using weight 0.2
			// in Util.blend.
			RGB blend= Util.blend(fg.getRGB(), bg.getRGB(), 0.2f);
			// Allocated through the resource manager, which tracks it; dispose here does not free
			// it.
			fHotColor= fResourceManager.createColor(blend);
		}
		return fHotColor;
	}
	
	private Image getImage(boolean isConfigured) {
		// Unconfigured cells get no image. createImageWithDefault yields a fallback image instead
		// of failing when the icon cannot load.
		return isConfigured ? fResourceManager.createImageWithDefault(fgConfiguredImage) : null;
	}

	public void update(ViewerCell cell) {
		// Column 0 uses plain text; other columns go to the owner-draw handling in the superclass.
		if (cell.getColumnIndex() == 0) {
			Object element= cell.getElement();
			String text= null;
			if (element instanceof OperationExtension) {
				OperationExtension operation= (OperationExtension)element;
				// The message gets the operation name and one of two suffix messages, chosen by
				// isClientDefined.
				text= NLS.bind(Messages.OperationsCellLabelProvider_0, operation.getName(), operation.isClientDefined() ? Messages.OperationsCellLabelProvider_2 : Messages.OperationsCellLabelProvider_3);
			} else if (element instanceof CategoryExtension) {
				CategoryExtension category= (CategoryExtension)element;
				text= category.getName();
			}
			// Other element types get null text.
			cell.setText(text);
		} else {
			super.update(cell);
		}
	}

}
