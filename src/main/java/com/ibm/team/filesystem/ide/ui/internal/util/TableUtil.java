/*
 * Sizes and paints SWT table cells by hand. resetColumnSizeHint sets each column to its header
 * text width plus padding and records that width under BEST_WIDTH. multiLines then installs
 * owner-draw listeners that measure each cell, raise the column's recorded best width and apply it
 * asynchronously, and draw the text vertically centred. group joins strings with a separator,
 * optionally sorting them first.
 */
package com.ibm.team.filesystem.ide.ui.internal.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class TableUtil {

    /**
     * Key under which each TableColumn stores its widest measured width as an Integer.
     */
    static final String BEST_WIDTH = "com.ibm.team.filesystem.ide.ui.internal.util.TableUtil.BEST_WIDTH"; //$NON-NLS-1$

    /**
     * Padding in pixels, added on both sides of the measured text width and once to its height.
     */
    static final int TEXT_MARGIN = 3;

    public static void resetColumnSizeHint(final Table table) {
        // One GC measures all the headers and is disposed after the loop.
        GC gc = new GC(table);
        for (TableColumn column : table.getColumns()) {
            Point pt = gc.textExtent(column.getText());
            // Adds 24 pixels beyond the header text, so a header 60 pixels wide gives a column
            // width and best width of 84.
            pt.x += 24;
            column.setData(BEST_WIDTH, pt.x);
            column.setWidth(pt.x);
        }
        gc.dispose();
    }

    public static void multiLines(final Table table) {

        // Resetting first makes the best widths start from the header widths rather than from any
        // earlier value.
        resetColumnSizeHint(table);

        // measure the item
        table.addListener(SWT.MeasureItem, new Listener() {
            @Override
            public void handleEvent(Event event) {
                TableItem item = (TableItem)event.item;
                String text = item.getText(event.index);
                Point size = event.gc.textExtent(text);
                // For example, text 100 pixels wide gives an event width of 100 + 2 * 3 = 106.
                event.width = size.x + 2 * TEXT_MARGIN;
                // The height only grows, so a shorter cell never lowers a height already raised
                // for the row.
                event.height = Math.max(event.height, size.y + TEXT_MARGIN);
                final TableColumn column = item.getParent().getColumns()[event.index];
                Object data = column.getData(BEST_WIDTH);
                // A column with no stored width counts as 0.
                int oldBestWidth = data != null ? (Integer) data : 0;
                if (event.width > oldBestWidth) {
                    // The new best is stored before scheduling, so later measurements compare
                    // against it and widths never shrink.
                    column.setData(BEST_WIDTH, event.width);
                    // The resize runs later on the UI thread rather than inside the measure event.
                    // The queued task re-reads BEST_WIDTH, so several queued resizes all end at
                    // the latest, widest value, and it skips setWidth when the width already
                    // matches.
                    event.display.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            Object _data = column.getData(BEST_WIDTH);
                            if (_data != null) {
                                int _width = (Integer) _data;
                                if (column.getWidth() == _width) {
                                    return;
                                }
                                column.setWidth(_width);
                            }
                        }
                    });
                }
            }
        });

        // suppress the default foreground drawing; the text is drawn by the paint listener
        table.addListener(SWT.EraseItem, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Clearing FOREGROUND stops SWT from drawing the cell text itself while background
                // and selection painting stay as usual.
                event.detail &= ~SWT.FOREGROUND;
            }
        });

        // draw the item
        table.addListener(SWT.PaintItem, new Listener() {
            @Override
            public void handleEvent(Event event) {
                TableItem item = (TableItem)event.item;
                String text = item.getText(event.index);
                Point size = event.gc.textExtent(text);
                // Centres the text vertically, clamped at 0 so that tall text starts at the top;
                // for example, a 30-pixel row with 16-pixel text gives an offset of 7.
                int yOffset = Math.max(0, (event.height - size.y) / 2);
                // The true flag draws the text transparently, so the erased background shows
                // through.
                event.gc.drawText(text, event.x + TEXT_MARGIN, event.y + yOffset, true);
            }
        });

    }

    public static String group(Collection<String> elements, String separator, boolean sorted) {
        StringBuffer result = new StringBuffer();
        // Copying into a new list means sorting never reorders the caller's collection; an empty
        // input gives an empty string.
        List<String> sortedList = new ArrayList<String>(elements);
        if (sorted) {
            Collections.sort(sortedList);
        }
        int i = 0;
        for (String elt : sortedList) {
            result.append(elt);
            // The separator goes only between items, so ["a","b","c"] joined with ", " gives "a,
            // b, c".
            if(++i < sortedList.size()) {
                result.append(separator);
            }
        }
        return result.toString();
    }
}
