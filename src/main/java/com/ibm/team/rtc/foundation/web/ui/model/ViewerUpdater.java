/*
 * Builds IViewModelFunction closures that each apply one change to an IViewModelViewer and then
 * call processUpdate on the affected entry, so its pending state is settled only after the viewer
 * reflects it. The whole-viewer refresh passes null and settles no entry. Link functions cast the
 * ILinkEntry to LinkEntry before processing, so they accept only LinkEntry instances.
 */
package com.ibm.team.rtc.foundation.web.ui.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.model.ILinkEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;

public class ViewerUpdater  extends DojoObject {

	public static IViewModelFunction getRefreshRunnable(final IViewModelViewer viewer) {
		return new IViewModelFunction() {
			public void run() {
				viewer.refresh(null);
			}
		};
	}

	/**
	 * The parent is looked up when the function runs, not when it is created.
	 */
	public static IViewModelFunction getAddEntryRunnable(final IViewModelViewer viewer, final ViewEntry<?> entry) {
		return new IViewModelFunction() {
			public void run() {
				ViewEntry<?> parentEntry= entry.getParent();
				viewer.add(parentEntry, entry);
				entry.processUpdate();
			}
		};
	}

	public static IViewModelFunction getRefreshEntryRunnable(final IViewModelViewer viewer, final ViewEntry<?> entry) {
		return new IViewModelFunction() {
			public void run() {
				viewer.refresh(entry);
				entry.processUpdate();
			}
		};
	}

	public static IViewModelFunction getRemoveEntryRunnable(final IViewModelViewer viewer, final ViewEntry<?> entry, final Object saveState) {
		return new IViewModelFunction() {
			public void run() {
				// The viewer must drop the entry before processUpdate disposes removed children.
				viewer.remove(entry);
				entry.processUpdate();
			}
		};
	}

	public static IViewModelFunction getResortEntryRunnable(final IViewModelViewer viewer, final ViewEntry<?> entry) {
		return new IViewModelFunction() {
			public void run() {
				viewer.resort(entry);
				entry.processUpdate();
			}
		};
	}

	public static IViewModelFunction getUpdateEntryRunnable(final IViewModelViewer viewer, final ViewEntry<?> entry, final String[] properties) {
		return new IViewModelFunction() {
			public void run() {
				viewer.update(entry, properties);
				entry.processUpdate();
			}
		};
	}

	public static IViewModelFunction getAddLinkRunnable(final IViewModelViewer viewer, final ILinkEntry linkEntry) {
		return new IViewModelFunction() {
			public void run() {
				viewer.addLink(linkEntry);
				((LinkEntry) linkEntry).processUpdate();
			}
		};
	}

	public static IViewModelFunction getRemoveLinkRunnable(final IViewModelViewer viewer, final ILinkEntry linkEntry) {
		return new IViewModelFunction() {
			public void run() {
				viewer.removeLink(linkEntry);
				((LinkEntry) linkEntry).processUpdate();
			}
		};
	}

}
