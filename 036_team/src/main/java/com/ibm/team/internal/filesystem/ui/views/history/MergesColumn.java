package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Column to display merges.
 * <p>
 * Note on naming conventions:
 * <p>
 * Rows refer to the horizontal lines in the merge information display area -- by
 * definition one row for each history entry.
 * <p>
 * Columns refer to the vertical lines in the merge information display area --
 * columns show the branch lines.
 * <p>
 * Normally we talk of column 0 as being the column on the left (as you have
 * columns 1, 2 etc. to the right).
 */
public class MergesColumn extends LabelColumn<IHistoryEntry> {

    /**
     * Immutable drawing record for one row. next links to the row computed just before it, which
     * is the row above in sorted order.
     */
    private static final class MergeInfo {
        private int[] merges;
        private int[] branches;
        private int currentBranch;
        private int unchangedMerge;
        private MergeInfo next;

        /**
         * @param next
         *            the info for the previously computed row
         * @param currentBranch
         *            the column representing our branch, or -1 (indicating no
         *            node to draw for this row)
         * @param merges
         *            the columns representing our merges
         * @param branches
         *            an array of column numbers. The index of the branch array
         *            is the column of the line above us, and the value is the
         *            column in the line below us (or -1 for none)
         * @param unchangedMerge
         *            the merge column whose state equals the after state, or -1
         */
        private MergeInfo(MergeInfo next, int currentBranch, int[] merges, int[] branches, int unchangedMerge) {
            this.currentBranch = currentBranch;
            this.merges = merges;
            this.branches = branches;
            this.next = next;
            this.unchangedMerge = unchangedMerge;
        }

        /**
         * Returns either a column in getMerges, or -1
         */
        public int getUnchangedMerge() {
            return unchangedMerge;
        }

        public MergeInfo getNextInHistory() {
            return next;
        }

        public int[] getMerges() {
            return merges;
        }

        public int[] getBranches() {
            return branches;
        }

        public int getCurrentBranch() {
            return currentBranch;
        }

        /**
         * Computes the merge info for the first row, and updates outputStates
         * appropriately for use when computing the next row.
         * 
         * @param outputStates
         *            receives the before states of the change, which are the
         *            states used when computing the predecessor row. Left
         *            untouched if change is null.
         * @param change
         *            the change for the first row of history (or null if we
         *            don't have a change for this row)
         * @return the merge info
         */
        public static MergeInfo computeFirstRow(List<UUID> outputStates, IChange change) {
            // Without a change, the node is at column 0, there is one branch entry and no merges,
            // and outputStates keeps whatever it held.
            if (change == null) {
                return new MergeInfo(null, 0, emptyIntArray, new int[1], -1);
            }
            UUID afterState = getAfterState(change);
            List<UUID> beforeStates = getBeforeStates(change);
            outputStates.clear();
            outputStates.addAll(beforeStates);
            int[] merges = new int[beforeStates.size()];
            int sameState = -1;
            int idx = 0;
            for (UUID beforeState : beforeStates) {
                // Before states take columns 0..n-1 in the order of getBeforeStates.
                merges[idx] = idx;
                if (beforeState.equals(afterState)) {
                    sameState = idx;
                }
                idx++;
            }
            return new MergeInfo(null, 0, merges, emptyIntArray, sameState);
        }

        /**
         * Computes the merge information for this row, given the states at the
         * bottom of this row.
         * 
         * @param beforeStatesList
         *            a list of UUID. This parameter gets updated such that when
         *            this method returns the top states for the row will appear
         *            (in column order with the null item UUID in all the
         *            columns that are currently empty).
         * @param afterStatesList
         *            the states in each column on the bottom
         * @param change
         *            the change describing the merges above this row (or null
         *            if no merges should be displayed above this row)
         * @return the information for drawing the given line.
         */
        public MergeInfo computePredecessorRow(List<UUID> beforeStatesList, List<UUID> afterStatesList, IChange change) {
            UUID nullItem = ItemId.getNullItemUUID();
            // Without a change there is no node and beforeStatesList is not modified.
            if (change == null) {
                List<Integer> unaffectedList = new ArrayList<Integer>();
                int idx = 0;
                for (UUID next : afterStatesList) {
                    if (!next.equals(nullItem)) {
                        unaffectedList.add(idx);
                    }
                    idx++;
                }
                return new MergeInfo(this, -1, emptyIntArray, toIntArray(unaffectedList), -1);
            }
            /*
             * States that are already in a column keep that column. New states
             * take the leftmost free column, and new columns are only added on
             * the right when no free column is left.
             */

            // The slots we are moving from
            Map<UUID, Integer> initialIndices = new HashMap<UUID, Integer>();
            // The slots that are empty now and can be re-used.
            LinkedList<Integer> freeIndices = new LinkedList<Integer>();
            int idx = 0;
            for (UUID nextId : afterStatesList) {
                if (!nextId.equals(nullItem)) {
                    initialIndices.put(nextId, idx);
                } else {
                    freeIndices.add(idx);
                }
                idx++;
            }
            List<UUID> changeBeforeStates = getBeforeStates(change);
            UUID changeAfterState = getAfterState(change);
            Set<UUID> unsortedBeforeUuids = new HashSet<UUID>();
            // These are the states present above this row: everything in the columns except the
            // changed state, plus the change's before states. Duplicates collapse, and the null
            // item UUID is dropped so empty columns are never counted.
            unsortedBeforeUuids.addAll(afterStatesList);
            unsortedBeforeUuids.remove(changeAfterState);
            unsortedBeforeUuids.addAll(changeBeforeStates);
            unsortedBeforeUuids.remove(nullItem);
            // Set currentIndex and beforeSize
            int currentIndex = -1;
            int beforeSize = afterStatesList.size();
            // A state that already has a column keeps it. Otherwise it takes the leftmost free
            // column, or a new column on the right.
            if (initialIndices.containsKey(changeAfterState)) {
                currentIndex = initialIndices.get(changeAfterState);
            } else {
                if (freeIndices.isEmpty()) {
                    currentIndex = beforeSize;
                    beforeSize++;
                } else {
                    currentIndex = freeIndices.removeFirst();
                }
                initialIndices.put(changeAfterState, currentIndex);
            }
            // Handle unchangedMerge
            int sameAfterState = -1;
            if (unsortedBeforeUuids.contains(changeAfterState)) {
                sameAfterState = currentIndex;
            } else {
                // Free up this column if it is not used.
                freeIndices.addFirst(currentIndex);
            }
            // Remaining indices
            Map<UUID, Integer> beforeIndices = new HashMap<UUID, Integer>();
            // Hash order decides which new state gets which free column when several states are
            // new.
            for (UUID nextBeforeState : unsortedBeforeUuids) {
                Integer index = initialIndices.get(nextBeforeState);
                if (index == null) {
                    if (freeIndices.isEmpty()) {
                        index = beforeSize;
                        beforeSize++;
                    } else {
                        index = freeIndices.removeFirst();
                    }
                }
                beforeIndices.put(nextBeforeState, index);
            }
            List<Integer> mergeIndices = new ArrayList<Integer>();
            for (UUID nextMerge : changeBeforeStates) {
                mergeIndices.add(beforeIndices.get(nextMerge));
            }
            // -1 means no line continues from that column.
            int[] branches = new int[beforeSize];
            for (int i = 0; i < branches.length; i++) {
                branches[i] = -1;
            }
            idx = 0;
            for (UUID nextId : afterStatesList) {
                Integer nextIdx = beforeIndices.get(nextId);
                if (nextIdx != null) {
                    int ni = nextIdx;
                    if (ni != -1) {
                        branches[ni] = idx;
                    }
                }
                idx++;
            }
            // Unused columns hold the null item UUID, so the next row's scan treats them as free.
            UUID[] newBeforeStatesArray = new UUID[beforeSize];
            for (idx = 0; idx < newBeforeStatesArray.length; idx++) {
                newBeforeStatesArray[idx] = nullItem;
            }
            for (Map.Entry<UUID, Integer> beforeIndex : beforeIndices.entrySet()) {
                idx = beforeIndex.getValue();
                if (idx != -1) {
                    newBeforeStatesArray[idx] = beforeIndex.getKey();
                }
            }

            // This clear must stay after the last read of afterStatesList, because callers may
            // pass the same list for both parameters. Clearing earlier would empty the after
            // states.
            beforeStatesList.clear();
            for (int i = 0; i < newBeforeStatesArray.length; i++) {
                UUID next = newBeforeStatesArray[i];
                beforeStatesList.add(next);
            }

            MergeInfo result = new MergeInfo(this, currentIndex, MergesColumn.toIntArray(mergeIndices), branches, sameAfterState);
            return result;

        }

        private static UUID getAfterState(IChange change) {
            // A change without an after state is given the null item UUID.
            UUID changeAfterState = change.afterState() == null ? ItemId.getNullItemUUID() : change.afterState().getStateId();
            return changeAfterState;
        }

        /**
         * Merge states come first and the before state last, and null merge states are skipped.
         * Indices in merges refer to positions in this list.
         */
        private static List<UUID> getBeforeStates(IChange change) {
            List<UUID> changeBeforeStates = new ArrayList<UUID>();
            for (IVersionableHandle mergeState : change.mergeStates()) {
                if (mergeState != null) {
                    changeBeforeStates.add(mergeState.getStateId());
                }
            }
            if (change.beforeState() != null) {
                changeBeforeStates.add(change.beforeState().getStateId());
            }
            return changeBeforeStates;
        }

    }

    private static final int[] emptyIntArray = new int[0];
    private ResourceManager resources;
    private HistoryEntrySorter sorter;
    private ISetWithListeners<IHistoryEntry> knownElements;
    /**
     * Any change to the known entries recomputes the whole graph.
     */
    private ISetListener<IHistoryEntry> listener = new ISetListener<IHistoryEntry>() {
        public void changed(SetDiff<IHistoryEntry> diff) {
            refresh();
        }
    };
    private Map<IHistoryEntry, MergeInfo> mergeData = new HashMap<IHistoryEntry, MergeInfo>();
    protected RGB[] currentColors = new RGB[0];
    protected Color[] allocatedColors;
    private Runnable recomputeRunnable = new Runnable() {
        public void run() {
            // Nothing is computed once the table is disposed, since its background is read below.
            if (viewer.getTable().isDisposed()) {
                return;
            }
            mergeData.clear();
            ArrayList<IHistoryEntry> entries = new ArrayList<IHistoryEntry>();
            entries.addAll(knownElements.toCollection());
            // Rows are computed as a chain, each from the one before, so the sorter order fixes
            // the whole graph.
            Collections.sort(entries, sorter);
            int linesOfDescent = 0;
            ArrayList<UUID> contents = new ArrayList<UUID>();
            MergeInfo currentInfo = null;
            for (IHistoryEntry next : entries) {
                IChange nextChange = null;
                ChangeSetWrapper csw = next.getChangeSet();
                if (csw != null) {
                    nextChange = ChangeSetUtil.getChangeFor(csw.getChangeSet(), targetItem);
                }
                if (currentInfo == null) {
                    currentInfo = MergeInfo.computeFirstRow(contents, nextChange);
                } else {
                    // The same list is passed as both the before and the after states.
                    // computePredecessorRow reads every after state before it clears and refills
                    // the list, so each row's top states become the next row's bottom states.
                    currentInfo = currentInfo.computePredecessorRow(contents, contents, nextChange);
                }
                // The widest row sets the number of columns, and with it the spacing and the
                // number of colours.
                if (contents.size() > linesOfDescent) {
                    linesOfDescent = contents.size();
                }
                mergeData.put(next, currentInfo);
            }
            totalLinesOfDescent = linesOfDescent;
            // Rebuild colors
            RGB[] oldContrastingColors = currentColors;
            // Colours are rebuilt only when the column count changes.
            if (oldContrastingColors.length != totalLinesOfDescent) {
                RGB backgroundColor = viewer.getTable().getBackground().getRGB();
                RGB[] newContrastingColors = SWTUtil.chooseContrastingColors(backgroundColor, totalLinesOfDescent);
                HashSet<RGB> unselectedColors = new HashSet<RGB>();
                for (int idx = 0; idx < newContrastingColors.length; idx++) {
                    unselectedColors.add(newContrastingColors[idx]);
                }
                RGB currentColor = backgroundColor;
                Color colors[] = new Color[totalLinesOfDescent];
                for (int idx = 0; idx < totalLinesOfDescent; idx++) {
                    // Starting from the background, each colour is the unused one farthest from
                    // the previous, so neighbouring columns contrast.
                    RGB nextColor = pickFarthestColor(unselectedColors, currentColor);
                    unselectedColors.remove(nextColor);
                    currentColor = nextColor;
                    colors[idx] = resources.createColor(nextColor);
                }
                // Replace our old colors
                allocatedColors = colors;
                currentColors = newContrastingColors;
                viewer.getTable().redraw();
                // Dispose the old colors
                for (int idx = 0; idx < oldContrastingColors.length; idx++) {
                    // Old colours are released only after the new ones are created. With the
                    // reference counting in LocalResourceManager, an RGB used in both sets stays
                    // allocated throughout.
                    resources.destroyColor(oldContrastingColors[idx]);
                }
            }
        }
    };

    protected RGB pickFarthestColor(HashSet<RGB> unselectedColors, RGB currentColor) {
        RGB farthest = currentColor;
        int farthestDistance = 0;
        for (RGB next : unselectedColors) {
            // Squared RGB distance fits in an int, at most 3 * 255 * 255 = 195075. Example: from
            // (0,0,0), (255,0,0) scores 65025 and (0,0,10) scores 100.
            int distance = sqr(currentColor.red - next.red) + sqr(currentColor.green - next.green) + sqr(currentColor.blue - next.blue);
            // Using >= means a colour is picked even at distance 0. An empty set returns
            // currentColor.
            if (distance >= farthestDistance) {
                farthestDistance = distance;
                farthest = next;
            }
        }
        return farthest;
    }

    private int sqr(int i) {
        return i * i;
    }

    private static boolean antialiasPermitted = true;

    private Listener paintListener = new Listener() {
        public void handleEvent(Event event) {
            if (targetItem.isNull()) {
                return;
            }
            // totalLinesOfDescent is the divisor for column spacing in drawLowerLines, so it must
            // be at least 1 here.
            if (totalLinesOfDescent < 1) {
                return;
            }
            boolean forwards = true;
            Widget item = event.item;
            Object data = item.getData();
            if (data instanceof IHistoryEntry) {
                IHistoryEntry entry = (IHistoryEntry) data;
                MergeInfo mergeInfo = mergeData.get(entry);
                if (mergeInfo != null) {
                    GC gc = event.gc;
                    // Antialias the 2 pixel wide lines where the graphics
                    // library allows it.
                    if (antialiasPermitted) {
                        try {
                            gc.setAntialias(SWT.ON);
                        } catch (SWTException e) {
                            if (e.code == SWT.ERROR_NO_GRAPHICS_LIBRARY) {
                                antialiasPermitted = false;
                            } else {
                                throw e;
                            }
                        }
                    }
                    TableItem ti = (TableItem) item;
                    Table table = ti.getParent();
                    TableColumn tc = table.getColumn(event.index);
                    Rectangle rect = new Rectangle(event.x, event.y, tc.getWidth(), event.height);
                    int maxSpacing = table.getItemHeight();

                    gc.setLineWidth(2);
                    gc.setLineStyle(SWT.LINE_SOLID);

                    // Draw the upper section if any
                    MergeInfo upperRow = mergeInfo.getNextInHistory();
                    if (upperRow != null) {
                        // Lines of the row above extend into this cell. Its lower half is drawn
                        // again here, shifted up one row plus the 1-pixel gap.
                        Rectangle rect2 = new Rectangle(rect.x, rect.y - rect.height - 1, rect.width, rect.height);
                        drawLowerLines(gc, upperRow, rect2, forwards, maxSpacing);
                    }
                    drawLowerLines(gc, mergeInfo, rect, forwards, maxSpacing);
                    // Suppress the default foreground drawing
                    event.detail &= ~SWT.FOREGROUND;
                }
            }
        }

    };

    private ItemId targetItem = ItemId.getNullItem(IFileItem.ITEM_TYPE);
    private int totalLinesOfDescent = 0;
    private SimpleTableViewer<IHistoryEntry> viewer;

    private void refresh() {
        // This must run on the UI thread, because Display.getCurrent() is null elsewhere.
        SWTUtil.runOnce(Display.getCurrent(), recomputeRunnable);
    }

    public void setTargetItem(ItemId targetItem) {
        this.targetItem = targetItem;
        refresh();
    }

    private Listener myeraseListener = new Listener() {
        public void handleEvent(Event event) {
            // Prevent the erase.
        }
    };

    public MergesColumn(SimpleTableViewer<IHistoryEntry> viewer, String name, int size) {
        super(viewer, name, size);
        this.viewer = viewer;
        resources = new LocalResourceManager(JFaceResources.getResources());
        sorter = new HistoryEntrySorter();
        setLabelProvider(new BaseLabelProvider() {
            @Override
            public void updateLabel(ViewerLabel label, Object element) {
                label.setImage(null);
                label.setText(""); //$NON-NLS-1$
            }
        });
        setComparator(sorter);
        setPaintListener(paintListener);
        setEraseListener(myeraseListener);
        knownElements = viewer.getKnownElements();
        knownElements.addListener(listener);
    }

    @Override
    public void dispose() {
        // The listener is removed first so no recompute is triggered during disposal. Disposing
        // the resource manager last releases every colour it created.
        knownElements.removeListener(listener);
        super.dispose();
        resources.dispose();
    }

    /**
     * Each element is unboxed, so a null element throws NullPointerException.
     */
    public static int[] toIntArray(List<Integer> unaffectedList) {
        int[] result = new int[unaffectedList.size()];
        int idx = 0;
        for (Integer next : unaffectedList) {
            result[idx++] = next;
        }
        return result;
    }

    /**
     * Draws the merge and branch lines of the given mergeInfo in the rectangle,
     * plus the square node for the current branch.
     * 
     * @param gc
     *            the GC
     * @param mergeInfo
     *            the record describing how to draw the lines
     * @param rect
     *            the rectangle to draw in
     * @param forwards
     *            if false, the lines are drawn vertically mirrored
     * @param maxSpacing
     *            the maximum distance between two columns
     */
    private void drawLowerLines(GC gc, MergeInfo mergeInfo, Rectangle rect, boolean forwards, int maxSpacing) {
        int leadIn = 0;
        int availableWidth = rect.width - leadIn;
        // Columns are spaced by the cell width divided among all columns, capped at the item
        // height. Example: width 100, 4 columns and item height 18 give 18.
        int separation = Math.min(availableWidth / totalLinesOfDescent, maxSpacing);
        int ymiddle = rect.y + rect.height / 2;
        int ystart = rect.y;
        // yend is the middle of the next row. Example: y=0 and height 20 give ymiddle 10 and yend
        // 31, which is the middle of the row starting at 21.
        int yend = ymiddle + rect.height + 1;
        if (!forwards) {
            int oldYStart = ystart;
            ystart = yend;
            yend = oldYStart;
            ymiddle = rect.y + rect.height - (ymiddle - rect.y);
        }
        Color oldBackground = gc.getBackground();
        Color oldForeground = gc.getForeground();
        // Each column's line sits in the middle of its slot. With separation 18, column 0 is at
        // x+9 and column 2 at x+45.
        int firstColumnStart = rect.x + leadIn + separation / 2;
        int nodeIdx = mergeInfo.getCurrentBranch();
        int nodex = firstColumnStart + separation * nodeIdx;
        int branchx = firstColumnStart + separation * nodeIdx;
        int sameMerge = mergeInfo.getUnchangedMerge();
        int[] merges = mergeInfo.getMerges();
        int[] branches = mergeInfo.getBranches();
        // Draw the new merge lines
        if (nodeIdx != -1) {
            for (int i = 0; i < merges.length; i++) {
                int merge = merges[i];
                int mergex = firstColumnStart + separation * merge;
                // Draw the merge line
                if (sameMerge == -1 || merge == sameMerge) {
                    gc.setLineStyle(SWT.LINE_SOLID);
                } else {
                    gc.setLineStyle(SWT.LINE_DOT);
                }
                if (merges.length == 1) {
                    // A single merge line takes the colour of the node's
                    // column.
                    gc.setForeground(getColorFor(oldForeground, nodeIdx));
                } else {
                    gc.setForeground(getColorFor(oldForeground, merge));
                }
                // Merge lines run from the merge columns at the next row's middle up to the node.
                gc.drawLine(mergex, yend, nodex, ymiddle);
            }
        }

        // Draw the branch lines
        gc.setLineStyle(SWT.LINE_SOLID);
        for (int i = 0; i < branches.length; i++) {
            // Column this branch continues in, or -1
            int direct = branches[i];
            if (direct != -1) {
                int endx = firstColumnStart + separation * direct;
                int startx = firstColumnStart + separation * i;
                gc.setForeground(getColorFor(oldForeground, i));
                // Branch lines run from this row's middle down to the next row's middle.
                gc.drawLine(startx, ymiddle, endx, yend);
            }
        }
        // Draw the node
        if (nodeIdx != -1) {
            int circleRadius = 3;
            gc.setBackground(getColorFor(oldForeground, nodeIdx));
            // The node is a 7x7 square centred on the column: 2 * 3 + 1 pixels.
            gc.fillRectangle(branchx - circleRadius, ymiddle - circleRadius, circleRadius * 2 + 1, circleRadius * 2 + 1);
            gc.setBackground(oldBackground);
        }
    }

    private Color getColorFor(Color defaultColour, int column) {
        // Columns without an allocated colour, including every column before the first recompute,
        // use the given default.
        if (allocatedColors != null && allocatedColors.length > column) {
            return allocatedColors[column];
        } else {
            return defaultColour;
        }
    }

}
