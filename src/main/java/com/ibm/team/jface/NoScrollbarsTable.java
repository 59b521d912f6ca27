package com.ibm.team.jface;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This composite contains a table that automatically expands to fill the
 * composite. Therefore, scroll bars never appear.
 *
 */
@SuppressWarnings("all")
public class NoScrollbarsTable extends Composite {
    /**
     * SWT reports "gtk" as the platform on GTK, and only there are the 3 pixel corrections
     * applied.
     */
    private static final boolean fgIsLinux= "gtk".equals(SWT.getPlatform()); //$NON-NLS-1$

    private Table fTable;

    public NoScrollbarsTable(Composite parent, int tableStyle) {
        this(parent, tableStyle, true /*createColumn*/);
    }

    public Table getTable() {
        return fTable;
    }

    public NoScrollbarsTable(Composite parent, int tableStyle, boolean createColumn) {
        super(parent, SWT.NONE);
        this.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

        fTable= new Table(this, tableStyle);

        if (createColumn) {
            new TableColumn(fTable, SWT.NONE);
        }

        // since the scroll bar size is unknown after we layout the composite
        // with the minimum size, we arrange the table to fill the whole
        // client area
        addListener(SWT.Resize, new Listener() {
            public void handleEvent(final Event event) {
                // Every resize recomputes the table bounds, so the scrollbars stay outside the
                // visible area.
                showVerticalScrollBarsOnce();
            }
        });
    }

	private static final int LINUX_SCROLLBAR_SIZE_CORRECTION = 3;

    /**
     * Both overloads add the GTK correction so that size requests leave room for it.
     */
    @Override public Point computeSize(int wHint, int hHint) {
        Point size= super.computeSize(wHint, hHint);
        // not sure what causes the extra space need on GTK
        if (fgIsLinux) {
            size.x += LINUX_SCROLLBAR_SIZE_CORRECTION;
            size.y += LINUX_SCROLLBAR_SIZE_CORRECTION;
        }
        return size;
    }

    @Override public Point computeSize(int wHint, int hHint, boolean changed) {
        Point size= super.computeSize(wHint, hHint, changed);
        // not sure what causes the extra space need on GTK
        if (fgIsLinux) {
            size.x += LINUX_SCROLLBAR_SIZE_CORRECTION;
            size.y += LINUX_SCROLLBAR_SIZE_CORRECTION;
        }
        return size;
    }

    public void showVerticalScrollBarsOnce() {
        // The table style must include V_SCROLL, otherwise getVerticalBar returns null.
        showVerticalScrollBarsOnce(fTable.getVerticalBar().getSize().x);
    }

    private void showVerticalScrollBarsOnce(int scrollbarSize) {
        Rectangle rect= getClientArea();

        int horizontalBarSize= (fTable.getHorizontalBar() != null) ? fTable.getHorizontalBar().getSize().y : 0;
        if (fgIsLinux) {
            scrollbarSize = scrollbarSize + LINUX_SCROLLBAR_SIZE_CORRECTION;
            horizontalBarSize = horizontalBarSize + LINUX_SCROLLBAR_SIZE_CORRECTION;
        }
        // The client area is shrunk by the bar sizes, and computeTrim adds the trim back. This
        // places the scrollbars just past the composite's edge, where they are clipped.
        int trimmedWidth= rect.width - scrollbarSize;
        int trimmedHeight= rect.height - horizontalBarSize;

        Rectangle r= fTable.computeTrim(0, 0, trimmedWidth, trimmedHeight);
        fTable.setBounds(r);

        if (fTable.getColumnCount() > 0) {
            // The first column spans the visible width: a client width of 200 with a 15 pixel bar
            // gives 185, or 182 on GTK.
            fTable.getColumn(0).setWidth(rect.width - scrollbarSize);
        }
    }
}
