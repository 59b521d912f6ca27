package com.ibm.team.interop.ide.ui.internal;

import org.eclipse.jface.viewers.ColumnWeightData;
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
 * A wrapper for a table viewer that creates a fixed-height control whose
 * maximum width is the width of the table.
 */
public class ConstrainedTableViewer extends TableViewer {
    
    /**
     * The layout for the containing composite.
     */
    private static class ContainerLayout extends Layout {
        
        /**
         * The preferred height hint.
         */
        private int fHeightHint;
        
        /**
         * The preferred width hint.
         */
        private int fWidthHint;
        
        /**
         * Creates an instance.
         * 
         * @param heightHint The preferred height hint.
         * @param widthHint The preferred width hint.
         */
        private ContainerLayout(int heightHint, int widthHint) {
            fHeightHint = heightHint;
            fWidthHint = widthHint;
        }
        
        /**
         * Ignores the incoming hints and always reports the fixed size. A width of 0 means the
         * container never demands width of its own, so its GridData fill and grab settings decide
         * the actual width.
         */
        protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
            return new Point(fWidthHint, fHeightHint);
        }
        
        protected void layout(Composite composite, boolean flushCache) {
            Rectangle rect = composite.getClientArea();
            // Assumes the container has exactly one child, the table, which fills the whole client
            // area. With no child this throws ArrayIndexOutOfBoundsException.
            composite.getChildren()[0].setBounds(rect);
        }
        
    };
    
    /**
     * The table's composite.
     */
    private Composite fControl;
    
    /**
     * Creates an instance.
     * 
     * @param toolkit The form toolkit to use.
     * @param parent The parent control.
     * @param style The table style to use.
     * @param singleElement Whether the table is just a single element.
     */
    public ConstrainedTableViewer(FormToolkit toolkit, Composite parent, int style, boolean singleElement) {
        super(createTable(parent, toolkit, style, singleElement));
    }
    
    /**
     * Creates an instance.
     * 
     * @param page The parent form page.
     * @param parent The parent control.
     * @param style The table style to use.
     * @param singleElement Whether the table is just a single element.
     */
    public ConstrainedTableViewer(IFormPage page, Composite parent, int style, boolean singleElement) {
        this(page.getEditor().getToolkit(), parent, style, singleElement);
    }
    
    public Control getControl() {
        // Returns the wrapping composite, not the table, so callers position and lay out the
        // container that owns the border and fixed height.
        if (fControl == null) {
            fControl = getTable().getParent();
        }
        return fControl;
    }
    
    /**
     * Re-lays out the parent and resizes weighted columns whenever the parent is resized.
     * 
     * @param parent The parent control.
     * @param table The table whose columns are resized.
     * @param columnInfo The column layout information.
     */
    public static void hookResizeHandler(final Composite parent, final Table table, final TableColumnInfo[] columnInfo) {
        parent.addListener(SWT.Resize, new Listener() {
            // This flag coalesces a burst of Resize events into a single queued run, so only one
            // relayout is pending at any time.
            boolean fResizeHandlerQueued = false;
            private Runnable fResizeHandler = new Runnable() {
                public void run() {
                    try {
                        if (!parent.isDisposed()) {
                            parent.layout(true);
                        }
                        if (!table.isDisposed()) {
                            // columnInfo must have at least as many entries as the table has
                            // columns, or this loop throws.
                            for (int i = 0; i < table.getColumnCount(); i++) {
                                if (columnInfo[i].layout instanceof ColumnWeightData) {
                                    int weight = ((ColumnWeightData)columnInfo[i].layout).weight;
                                    // Weights are treated as percentages of the client width,
                                    // using integer arithmetic. For example, width 450 and weight
                                    // 30 gives 450*30/100 = 135. Columns without ColumnWeightData
                                    // keep their width.
                                    table.getColumn(i).setWidth((int)Math.floor(table.getClientArea().width * weight / 100));
                                }
                            }
                        }
                    } finally {
                        // Resets the flag in finally so that an exception here does not stop all
                        // later resizes from being handled.
                        fResizeHandlerQueued = false;
                    }
                }
            };
            
            public void handleEvent(Event event) {
                if (!fResizeHandlerQueued) {
                    fResizeHandlerQueued = true;
                    // Deferring the work with asyncExec lets the current resize finish first, so
                    // getClientArea reflects the new size.
                    table.getDisplay().asyncExec(fResizeHandler);
                }
            }
            
        });
    }
    
    /**
     * Helper method for constructor.
     * 
     * @param parent The parent control.
     * @param toolkit The form toolkit to use.
     * @param style The table style to use.
     * @param singleElement Whether the table is just a single element.
     * @return The created table.
     */
    private static Table createTable(Composite parent, FormToolkit toolkit, int style, boolean singleElement) {
        Table table;
        if (singleElement) {
            Composite container = toolkit.createComposite(parent);
            container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            // The toolkit draws the text-style border around the container instead of the table
            // itself.
            container.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
            // The single-element container is a fixed 20 pixels high, while the list form below is
            // fixed at 120.
            container.setLayout(new ContainerLayout(20, 0));
            table = new Table(container, style);
            new TableColumn(table, SWT.NONE);
            table.addListener(SWT.Resize, new Listener() {
                public void handleEvent(Event event) {
                    // Sizes the lone column to the client width minus 3 so it stays inside the
                    // visible area. For example, a client width of 200 gives a column width of
                    // 197.
                    table.getColumn(0).setWidth(table.getClientArea().width - 3);
                }
            });
        } else {
            Composite container = toolkit.createComposite(parent);
            container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            container.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
            container.setLayout(new ContainerLayout(120, 0));
            table = new Table(container, style);
        }
        // Adapts the table with focus tracking on and keyboard tracking off.
        toolkit.adapt(table, true, false);
        return table;
    }
    
    
}
