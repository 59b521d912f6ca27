package com.ibm.team.workitem.rcp.ui.internal.explorer;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class Utils {

    /**
     * Maps a pixel offset to the column under it, honoring the user's column order. Example:
     * display widths 100 and 50, x=120 gives currentIndex 1, creationIndex from the order array,
     * offset 100.
     */
    public static ColumnPosition mapColumn(Table table, int x) {

        TableColumn[] columns = table.getColumns();
        int[] currentOrder = table.getColumnOrder();
        int startPos = 0; // the current position (x-coordinate)
        /*
         * walk the columns in display order; returns null when x lies beyond
         * the last column.
         */
        for (int i = 0; i < columns.length; i++) {
            // Counting starts at 0, so x is relative to the first column's left edge; a negative x
            // maps to the first displayed column.
            if (x < startPos + columns[currentOrder[i]].getWidth()) {
                ColumnPosition pos = new ColumnPosition();
                pos.creationIndex = currentOrder[i];
                pos.offset = startPos;
                pos.currentIndex = i;
                return pos;
            }
            startPos += columns[currentOrder[i]].getWidth();
        }
        return null;
    }

    /**
     * Same walk as the Table version for trees; change both together.
     */
    public static ColumnPosition mapColumn(Tree tree, int x) {

        TreeColumn[] columns = tree.getColumns();
        int[] currentOrder = tree.getColumnOrder();
        int startPos = 0; // the current position (x-coordinate)
        /*
         * walk the columns in display order; returns null when x lies beyond
         * the last column.
         */
        for (int i = 0; i < columns.length; i++) {
            if (x < startPos + columns[currentOrder[i]].getWidth()) {
                ColumnPosition pos = new ColumnPosition();
                pos.creationIndex = currentOrder[i];
                pos.offset = startPos;
                pos.currentIndex = i;
                return pos;
            }
            startPos += columns[currentOrder[i]].getWidth();
        }
        return null;
    }

    public static class ColumnPosition {

        public int creationIndex;
        public int currentIndex;
        public int offset;
    }
}
