/*
 * Computes merge-graph data for each row of a table of review entries and paints it in the first
 * column. setReviewEntries stores the entries and reruns recomputeRunnable. That runnable walks
 * the entries in order, building each row's MergeInfo from the previous one through a shared
 * branches list, and records the widest branch count for the painter. The painter finds a row's
 * data through MergeGraphEntry's review entry.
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

/**
 * Structure that computes the data for the merge graph and paints it. 
 */
class MergeGraphColumn {
	
	/**
	 * Keyed by review entry; cleared and fully rebuilt on each recompute.
	 */
	private Map<CombinedChangeSetsItemReviewEntry, MergeInfo> mergeData;
	private Runnable recomputeRunnable;
	private TableViewer viewer;
	private CombinedChangeSetsItemReviewEntry[] reviewEntries;
	private GraphPaintListener paintListener;
	private ResourceManager resources;
	
	public MergeGraphColumn(TableViewer parent) {
		mergeData= new HashMap<CombinedChangeSetsItemReviewEntry, MergeInfo>();
		recomputeRunnable = new Runnable() {
			public void run() {
				// Skips the work when no entries have been set or the table is already disposed.
				if (reviewEntries != null && ! viewer.getTable().isDisposed()) {
					mergeData.clear();
					int totalLines= 0;
					ArrayList<UUID> branches= new ArrayList<UUID>();
					MergeInfo currentInfo= null;
					for (CombinedChangeSetsItemReviewEntry next : reviewEntries) {
						if (currentInfo == null) { // first row
							currentInfo= MergeInfo.computeFirstRow(branches, next);
						} else {
							// The same branches list is passed as both arguments and evolves row
							// by row.
							currentInfo= currentInfo.computePredecessorRow(branches, branches, next);
						}
						// Example: if branches holds 1, then 3, then 2 elements across three rows,
						// totalLines ends as 3.
						if (branches.size() > totalLines) {
							totalLines= branches.size();
						}
						mergeData.put(next, currentInfo);
					}
					paintListener.setTotalLinesOfDescent(totalLines);
				}
			}
		};
		
		this.viewer = parent;
		resources= new LocalResourceManager(JFaceResources.getResources());
		paintListener = new GraphPaintListener(parent.getTable(), resources) {
			@Override
			public void handleEvent(Event event) {
				// Only events for column 0 are painted.
				if (event.index == 0) {
					super.handleEvent(event);
				}
			}
			
			@Override
			protected MergeInfo getMergeInfo(Object data) {
				if (data instanceof MergeGraphEntry) {
					CombinedChangeSetsItemReviewEntry entry = ((MergeGraphEntry)data).getReviewEntry();
					// Rows whose entry was not in the last computed array get null.
					return mergeData.get(entry);
				}
				return null;
			}
		};
		recomputeRunnable.run();
		// Ties the lifetime of the local resource manager to the table.
		parent.getTable().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
	}

	/**
	 * Returned for the caller to attach; this class does not register it on the table itself.
	 */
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
