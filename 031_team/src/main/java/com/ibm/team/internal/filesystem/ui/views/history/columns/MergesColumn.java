/*
 * Draws a merge graph column for the history table: cells carry no text, and a paint listener
 * draws each row from merge data computed per entry. Whenever the viewer's set of known entries
 * changes, or the target item is set, a recompute is scheduled on the current display. The
 * recompute sorts the entries and walks them from the first row. It derives each row's MergeInfo
 * from the previous row and the target item's change, then stores the result in a map keyed by
 * entry. The paint listener reads that map and the total lines of descent, and paints nothing
 * while the target item is the null item.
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
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The Merges column for the History view.
 *
 */
public class MergesColumn extends LabelColumn<IHistoryEntry> implements IHistoryViewColumn {
	
	private HistoryEntrySorter sorter;
	private ISetWithListeners<IHistoryEntry> knownElements;
	/**
	 * Any change to the known entries, whether added or removed, triggers a full recompute through
	 * refresh.
	 */
	private ISetListener<IHistoryEntry> listener = new ISetListener<IHistoryEntry>() {
		public void changed(SetDiff<IHistoryEntry> diff) {
			refresh();
		}
	};
	private ResourceManager resources;
	/**
	 * Filled only by the recompute runnable and read by the paint listener; an entry missing from
	 * the map yields null MergeInfo.
	 */
	private Map<IHistoryEntry, MergeInfo> mergeData = new HashMap<IHistoryEntry, MergeInfo>();
	private Runnable recomputeRunnable = new Runnable() {
		public void run() {
			// The runnable runs some time after it was scheduled, so the table may already be
			// disposed by then.
			if (viewer.getTable().isDisposed()) {
				return;
			}
			// Cleared first so entries that have left the viewer keep no stale rows.
			mergeData.clear();
			List<IHistoryEntry> entries = new ArrayList<IHistoryEntry>();
			entries.addAll(knownElements.toCollection());
			// Rows must be computed in the order the column shows them, since each row is derived
			// from the one before it.
			Collections.sort(entries, sorter);
			
			// each row is computed from the row before it, sharing the
			// list of lines of descent
			int linesOfDescent = 0;
			List<UUID> contents = new ArrayList<UUID>();
			MergeInfo currentInfo = null;
			boolean hasConflict = false;

			int count = 0;
			for (IHistoryEntry next : entries) {
				
				IChange nextChange = null;
				ChangeSetWrapper csw = next.getChangeSet();
				if (csw != null) {
					// An entry without a change set keeps a null change for its row.
					nextChange = ChangeSetUtil.getChangeFor(csw.getChangeSet(), targetItem);
				}
				
				count++;
				if (currentInfo == null) {
					currentInfo = MergeInfo.computeFirstRow(contents, nextChange);
				} else {
					// count is incremented before this test, so the flag is true only for the last
					// entry; with three entries the first uses computeFirstRow and the third
					// passes true.
					currentInfo = currentInfo.computePredecessorRow(contents, contents, nextChange, count == entries.size());
				}
				currentInfo.setConflictPoint(next.isConflictPoint());
				hasConflict |= next.isConflictPoint();
				// Keeps the largest size contents reaches after any row; sizes 1, 3 and 2 give 3
				// lines of descent.
				if (contents.size() > linesOfDescent) {
					linesOfDescent = contents.size();
				}
				mergeData.put(next, currentInfo);
			}
			// hasConflict is true if any entry was a conflict point.
			paintListener.setTotalLinesOfDescent(linesOfDescent, hasConflict);
		}
	};

	private GraphPaintListener paintListener;

	/**
	 * Starts as the null file item, so nothing is painted until setTargetItem supplies a real one.
	 */
	private ItemId targetItem = ItemId.getNullItem(IFileItem.ITEM_TYPE);

	private SimpleTableViewer<IHistoryEntry> viewer;
	
	/**
	 * Creates a column
	 */
	public MergesColumn(SimpleTableViewer<IHistoryEntry> viewer, String label, int width) {
		super(viewer, label, width);
		this.viewer = viewer;
		resources = new LocalResourceManager(JFaceResources.getResources());
		paintListener = new GraphPaintListener(viewer.getTable(), resources) {
			public void handleEvent(Event event) {
				if (targetItem.isNull()) {
					return;
				}
				super.handleEvent(event);
			}

			protected MergeInfo getMergeInfo(Object data) {
				return mergeData.get(data);
			}
		};
		sorter = new HistoryEntrySorter();
		setLabelProvider(new BaseLabelProvider() {
			public void updateLabel(ViewerLabel label, Object element) {
				// Cells show no label; the column's content comes from the paint listener.
				label.setImage(null);
				label.setText(""); //$NON-NLS-1$
			}
		});
		// The same sorter instance orders the column and the recompute, which keeps rows and merge
		// data aligned.
		setComparator(sorter);
		setPaintListener(paintListener);
		setEraseListener(myeraseListener);
		knownElements = viewer.getKnownElements();
		// Removed again in dispose.
		knownElements.addListener(listener);
	}

	private void refresh() {
		SWTUtil.runOnce(Display.getCurrent(), recomputeRunnable);
	}

	/**
	 * Specifies the target item from which to compute the merge information.
	 * 
	 * @param targetItem
	 */
	public void setTargetItem(ItemId targetItem) {
		this.targetItem  = targetItem;
		refresh();
	}

	/**
	 * The set listener is detached before super.dispose so set changes schedule no further
	 * recompute, and the local resource manager given to the paint listener is disposed last.
	 */
	public void dispose() {
		knownElements.removeListener(listener);
		super.dispose();
		resources.dispose();
	}

	public boolean getDefaultVisible(AbstractHistoryViewInput input) {
		return input.getShowMergeGraphColumn();
	}
	
	/**
	 * Erase events are accepted and ignored.
	 */
	private Listener myeraseListener = new Listener() {
		public void handleEvent(org.eclipse.swt.widgets.Event event) {
		};
	};
}
