/*
 * Computes one MergeInfo per review entry to lay out a merge graph, and exposes a paint listener
 * that draws it in the table's first column. setReviewEntries stores the rows and reruns the
 * layout, which fills mergeData; the paint listener looks up each row in mergeData, and the widest
 * row sets the total lines of descent. A local resource manager used for painting is released when
 * the table is disposed.
 */
package com.ibm.team.internal.filesystem.ui.views.ce;

import com.ibm.team.internal.filesystem.ui.views.history.GraphPaintListener;
import com.ibm.team.internal.filesystem.ui.views.history.MergeInfo;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class MergeGraphColumn {

	private ResourceManager resources;
	private Map<CombinedChangeSetsItemReviewEntry, MergeInfo> mergeData = new HashMap<CombinedChangeSetsItemReviewEntry, MergeInfo>();
	private TableViewer viewer;
	private Runnable recomputeRunnable = new Runnable() {
		public void run() {
			if (reviewEntries == null || viewer.getTable().isDisposed())
				return;

			mergeData.clear();
			// Rows are processed in array order; contents carries the column UUIDs from one row to
			// the next and is passed as both input and output list, so its largest size seen is
			// the graph width.
			int linesOfDescent = 0;
			ArrayList<UUID> contents = new ArrayList<UUID>();
			MergeInfo currentInfo = null;

			int count = 0;
			for (CombinedChangeSetsItemReviewEntry next : reviewEntries) {
				++count;
				if (currentInfo == null) {
					currentInfo = MergeInfo.computeFirstRow(contents, next);
				} else {
					// count equals the length only on the final entry, and there
					// computePredecessorRow drops the null item UUID from the before states.
					currentInfo = currentInfo.computePredecessorRow(contents, contents, next, count == reviewEntries.length);
				}
				if (contents.size() > linesOfDescent) {
					linesOfDescent = contents.size();
				}
				mergeData.put(next, currentInfo);
			}

			paintListener.setTotalLinesOfDescent(linesOfDescent);
		}
	};
	private CombinedChangeSetsItemReviewEntry[] reviewEntries;
	private GraphPaintListener paintListener;

	public MergeGraphColumn(TableViewer viewer) {
		this.viewer = viewer;
		this.resources = new LocalResourceManager(JFaceResources.getResources()); 
		paintListener = new GraphPaintListener(viewer.getTable(), this.resources) {
			@Override
			public void handleEvent(Event event) {
				if (event.index == 0) {  // Only draw on first column
					super.handleEvent(event);
				}
			}
			// Only MergeGraphEntry rows whose review entry was in the last array passed to
			// setReviewEntries get a layout; any other row data yields null.
			protected MergeInfo getMergeInfo(Object data) {
				if (data instanceof MergeGraphEntry) {
					CombinedChangeSetsItemReviewEntry entry = ((MergeGraphEntry) data).getReviewEntry();
					return mergeData.get(entry);
				}
				return null;
			}
		};

		// reviewEntries is still null here, so this call returns at once; the real layout happens
		// in setReviewEntries.
		recomputeRunnable.run();
		viewer.getTable().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
	}

	public Listener getPaintListener() {
		return paintListener;
	}

	public void setReviewEntries(CombinedChangeSetsItemReviewEntry[] reviewEntries) {
		this.reviewEntries = reviewEntries;
		recomputeRunnable.run();
	}
	
	void dispose() {
		resources.dispose();
	}

}
