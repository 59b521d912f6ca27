/*
 * Draws a merge graph for one target item beside the history table, with no text in its cells.
 * When the viewer's known entries change or a new target item is set, a recompute runs on the
 * display. It sorts the entries and builds one MergeInfo per entry from that entry's change to the
 * target item. It then tells the paint listener the widest descent and whether any conflict point
 * exists. The paint listener reads each row's MergeInfo from the shared map; until a target item
 * is set, painting is skipped.
 */
package com.ibm.team.internal.filesystem.ui.views.history.columns;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.views.history.GraphPaintListener;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryEntrySorter;
import com.ibm.team.internal.filesystem.ui.views.history.MergeInfo;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class MergesColumn extends LabelColumn<IHistoryEntry> implements IHistoryViewColumn {

    private ResourceManager resources;
    private GraphPaintListener paintListener;
    private HistoryEntrySorter sorter;
    /**
     * Rebuilt from scratch on each recompute and looked up by the paint listener with each row's
     * data object.
     */
    private Map<IHistoryEntry, MergeInfo> mergeData = new HashMap<IHistoryEntry, MergeInfo>();
    /**
     * Starts as the null item, which keeps the graph unpainted until setTargetItem supplies a real
     * one.
     */
    private ItemId targetItem = ItemId.getNullItem(IFileItem.ITEM_TYPE);
    private SimpleTableViewer<IHistoryEntry> viewer;
    private ISetWithListeners<IHistoryEntry> knownElements;

    public MergesColumn(SimpleTableViewer<IHistoryEntry> viewer, String name, int width) {
        super(viewer, name, width);
        this.viewer = viewer;
        this.resources = new LocalResourceManager(JFaceResources.getResources());
        this.paintListener = new GraphPaintListener(viewer.getTable(), resources) {
            @Override
            public void handleEvent(Event event) {
                // With no target item there is no graph to draw, so the inherited painting is
                // skipped.
                if (MergesColumn.this.targetItem.isNull()) {
                    return;
                }
                super.handleEvent(event);
            }
            @Override
            protected MergeInfo getMergeInfo(Object data) {
                return MergesColumn.this.mergeData.get(data);
            }
        };
        this.sorter = new HistoryEntrySorter();
        setLabelProvider(new BaseLabelProvider() {
            @Override
            public void updateLabel(ViewerLabel label, Object element) {
                // Cells get no image and empty text so only the painted graph is visible.
                label.setImage(null);
                label.setText("");
            }
        });
        // The same sorter orders entries in the recompute, so each MergeInfo is built in the
        // column's sort order.
        setComparator(sorter);
        setPaintListener(paintListener);
        setEraseListener(myeraseListener);
        knownElements = viewer.getKnownElements();
        // The listener field is already set here, since Java runs field initializers before the
        // constructor body.
        knownElements.addListener(listener);
    }
    
    private ISetListener<IHistoryEntry> listener = new ISetListener<IHistoryEntry>() {
        public void changed(SetDiff<IHistoryEntry> diff) {
            refresh();
        }
    };
    
    private Runnable recomputeRunnable = new Runnable() {
        public void run() {
            // The recompute may run after the table is disposed; then it does nothing.
            if (viewer.getTable().isDisposed()) {
                return;
            }
            mergeData.clear();
            ArrayList<IHistoryEntry> entries = new ArrayList<IHistoryEntry>();
            entries.addAll(knownElements.toCollection());
            // Sorting matters because each row's MergeInfo is derived from the one before it.
            Collections.sort(entries, sorter);
            int linesOfDescent = 0;
            ArrayList<UUID> contents = new ArrayList<UUID>();
            MergeInfo currentInfo = null;
            boolean hasConflict = false;

            for (IHistoryEntry entry : entries) {
                IChange nextChange = null;
                ChangeSetWrapper csw = entry.getChangeSet();
                if (csw != null) {
                    // Entries without a change set leave nextChange null.
                    nextChange = ChangeSetUtil.getChangeFor(csw.getChangeSet(), targetItem);
                }
                if (currentInfo == null) {
                    currentInfo = MergeInfo.computeFirstRow(contents, nextChange);
                } else {
                    // The same contents list is passed as both arguments and is shared across all
                    // rows.
                    currentInfo = currentInfo.computePredecessorRow(contents, contents, nextChange);
                }
                currentInfo.setConflictPoint(entry.isConflictPoint());
                hasConflict |= entry.isConflictPoint();
                // linesOfDescent ends as the largest contents size seen; sizes 1, 3 and 2 after
                // three rows leave it at 3.
                if (contents.size() > linesOfDescent) {
                    linesOfDescent = contents.size();
                }
                mergeData.put(entry, currentInfo);
            }
            paintListener.setTotalLinesOfDescent(linesOfDescent, hasConflict);
        }
    };
    
    private void refresh() {
        // Display.getCurrent() is null when called off the UI thread.
        SWTUtil.runOnce(Display.getCurrent(), recomputeRunnable);
    }

    public void setTargetItem(ItemId targetItem) {
        this.targetItem = targetItem;
        refresh();
    }

    @Override
    public void dispose() {
        // The listener is removed first so no refresh is scheduled during or after disposal.
        knownElements.removeListener(listener);
        super.dispose();
        // The resource manager is released last, after super.dispose().
        resources.dispose();
    }

    public boolean getDefaultVisible(AbstractHistoryViewInput input) {
        return input.getShowMergeGraphColumn();
    }

    private Listener myeraseListener = new Listener() {
        public void handleEvent(Event event) {
        }
    };
}
