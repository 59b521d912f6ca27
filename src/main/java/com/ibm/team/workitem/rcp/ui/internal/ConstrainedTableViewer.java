package com.ibm.team.workitem.rcp.ui.internal;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Table viewer whose table sits in a bordered wrapper composite; the wrapper, not the table, is
 * the viewer's control.
 */
public class ConstrainedTableViewer extends TableViewer {

	private Composite fControl;
	
	private static class ContainerLayout extends Layout {
	
		private int fHeightHint;
		private int fWidthHint;

		private ContainerLayout(int heightHint, int widthHint) {
			fHeightHint = heightHint;
			fWidthHint = widthHint;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.swt.widgets.Layout#computeSize(org.eclipse.swt.widgets.Composite, int, int, boolean)
		 */
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			// Hints are ignored: preferred width is always 0 and height the fixed hint, so growth
			// comes only from the wrapper's GridData.
			return new Point(fWidthHint , fHeightHint);
		}

		/**
		 * Pass client area on to table.
		 * 
		 * @see org.eclipse.swt.widgets.Layout#layout(org.eclipse.swt.widgets.Composite, boolean)
		 */
		protected void layout(Composite composite, boolean flushCache) {
			Rectangle rect = composite.getClientArea();
			// Assumes the table is the wrapper's first child and gives it the whole client area.
			composite.getChildren()[0].setBounds(rect);
		}
	}

	public ConstrainedTableViewer(FormToolkit toolkit, Composite parent, int style, boolean singleElement) {
		super(createTable(parent, toolkit, style, singleElement));
	}

	public ConstrainedTableViewer(IFormPage page, Composite parent, int style, boolean singleElement) {
		this(page.getEditor().getToolkit(), parent, style, singleElement);
	}
	
	/**
	 * Returns the wrapper so layout data and visibility set by callers apply to the bordered
	 * composite.
	 */
	public Control getControl() {
		if (fControl == null)
			fControl = getTable().getParent();
			
		return fControl;
	}

	/**
	 * Creates the table with an optional border.
	 * 
	 * @param parent the parent control of the table to be created.
	 * @param toolkit the toolkit used to create the table.
	 * @param style the style bits for the table.
	 * @param singleElement whether the table shows a single element.  If <code>false</code>, then this table acts like a normal one.
	 * 
	 * @return the new table.
	 */
	public static Table createTable(Composite parent, FormToolkit toolkit, int style,
			final boolean singleElement) {
		Table table;
		if (singleElement) {
			Composite tableParent = toolkit.createComposite(parent);
	
			tableParent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// Marks the wrapper for the toolkit's text-style border painting.
			tableParent.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
			// Fixed preferred height of 20 pixels; the wrapper fills horizontally but does not
			// grow vertically.
			tableParent.setLayout(new ContainerLayout(20, 0));
	
			table = new Table(tableParent, style);

			// The single column tracks the table width; a client width of 200 gives a column width
			// of 197.
			new TableColumn(table, SWT.NONE);
			final Table finalTable = table;
			table.addListener(SWT.Resize, new Listener() {
				public void handleEvent(Event event) {
					finalTable.getColumn(0).setWidth(finalTable.getClientArea().width - 3);
				}
			});
		} else {
			Composite tableParent = toolkit.createComposite(parent);
			
			tableParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			tableParent.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
			tableParent.setLayout(new ContainerLayout(40, 0));
	
			table = new Table(tableParent, style);
		}
		
		// Make the underlying composite cooperate with the user interface style
		toolkit.adapt(table, true, false);
		// A null background resets the table to the default background after the toolkit's adapt
		// call.
		table.setBackground(null);
	
		return table;
	}
}
