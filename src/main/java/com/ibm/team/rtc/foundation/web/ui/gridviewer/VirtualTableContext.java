/*
 * Decides which row gadgets of a grid are materialized and which are virtual, based on the
 * scrolled viewport. buildOutlineHeightCache flattens the visible tree into an ordered list of
 * pixel ranges. updateVirtualizationState binary-searches that list for the first row in view,
 * materializes rows overlapping the viewport and virtualizes rows that were materialized before
 * but are now out of view. entryChanged drops the outline so the next update rebuilds it, while
 * per-class content heights stay cached.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.TypedJSMap;

/**
 * Keeps state for deciding which entries should be virtualized
 */
public class VirtualTableContext extends DojoObject {

	/**
	 * Virtualization is turned off when the user agent names iPad, iPhone or iPod.
	 */
	private static boolean fgIsIOsTouchDevice = BrowserEnvironment.navigator.userAgent.indexOf("iPad") != -1 || BrowserEnvironment.navigator.userAgent.indexOf("iPhone") != -1 || BrowserEnvironment.navigator.userAgent.indexOf("iPod") != -1; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * One row's vertical extent in the flattened outline in pixels; findOutlineElement treats top
	 * as inclusive and bottom as exclusive.
	 */
	private static class HeightCacheEntry {
		final double top;
		final double bottom;
		final ViewEntryGadget gadget;

		public HeightCacheEntry(double top, double bottom, ViewEntryGadget gadget) {
			this.top= top;
			this.bottom= bottom;
			this.gadget= gadget;
		}
	}

	private JSMap<Integer> fClassHeightCache= new JSMap<Integer>();
	/**
	 * Rows in display order, so tops ascend and each bottom equals the next row's top.
	 */
	private JSArray<HeightCacheEntry> fOutlineCache;
	/**
	 * Holds the same entries as the outline, keyed by gadget for direct lookup.
	 */
	private TypedJSMap<ViewEntryGadget, HeightCacheEntry> fEntryCache;

	/**
	 * Used as a set of gadgets currently made non-virtual; each update replaces it with a new map.
	 */
	private TypedJSMap<ViewEntryGadget,ViewEntryGadget> fMaterializedGadgets= new TypedJSMap<ViewEntryGadget,ViewEntryGadget>();

	private final GridViewer fGridViewer;
	private final IVirtualTableStyle fStyle;

	private int fTop;
	private int fBottom;
	private boolean fIsVirtualizable;

	public VirtualTableContext(GridViewer gridViewer, IVirtualTableStyle style) {
		fGridViewer= gridViewer;
		fStyle= style;
	}

	public void viewportChanged(int top, int bottom) {
		// Skips the update when neither edge of the viewport moved.
		if (top != fTop || bottom != fBottom) {
			fTop= top;
			fBottom= bottom;
			updateVirtualizationState();
		}
	}

	public void entryChanged() {
		fOutlineCache= null;
	}

	public void updateVirtualizationState() {
		if (fGridViewer.fRoot == null) {
			return;
		}
		if (fOutlineCache == null) {
			buildOutlineHeightCache();
		}
		// The previous materialized set becomes the candidate set to virtualize; every gadget
		// still in view is removed from it below.
		TypedJSMap<ViewEntryGadget,ViewEntryGadget> toVirtualize= fMaterializedGadgets;
		fMaterializedGadgets= new TypedJSMap<ViewEntryGadget, ViewEntryGadget>();
		if (fIsVirtualizable) {
			int topElement= findOutlineElement(fTop);
			// Rows are contiguous, so the scan stops at the first row outside the viewport.
			// Example: for viewport 100–300 and rows [80,120), [120,200), [200,320), [320,400),
			// the search finds index 0, the loop materializes three rows and breaks at 320.
			for (int i= topElement; i < fOutlineCache.length; i++) {
				HeightCacheEntry cacheEntry= fOutlineCache.get(i);
				if (cacheEntry.top < fBottom && cacheEntry.bottom > fTop) {
					cacheEntry.gadget.setVirtual(false);
					fMaterializedGadgets.put(cacheEntry.gadget, cacheEntry.gadget);
					toVirtualize.remove(cacheEntry.gadget);
				} else {
					break;
				}
			}
			for (String key : toVirtualize.keys()) {
				ViewEntryGadget gadget= toVirtualize.get(key);
				gadget.setVirtual(true);
			}
		} else {
			// Without virtualization, such as on iOS or when a row height is unknown, every row in
			// the outline is materialized; gadgets outside the outline keep their current state.
			for (int i= 0; i < fOutlineCache.length; i++) {
				HeightCacheEntry cacheEntry= fOutlineCache.get(i);
				cacheEntry.gadget.setVirtual(false);
				fMaterializedGadgets.put(cacheEntry.gadget, cacheEntry.gadget);
			}
		}
	}

	public int getContentHeight(String classNames) {
		// The first call for a class string asks the style, and later calls reuse the cached
		// value.
		Integer result= fClassHeightCache.get(classNames);
		if (result == null) {
			result= fStyle.getContentHeight(classNames);
			fClassHeightCache.put(classNames, result);
		}
		return result.intValue();
	}

	/**
	 * Returns the top position of the entry.
	 *
	 * @return the top position or <code>-1</code> if the entry is not in the outline.
	 */
	public int getEntryTopPosition(ViewEntryGadget gadget) {
		// Builds the outline lazily; a gadget absent from it, such as a child of a collapsed
		// entry, yields -1.
		if (fEntryCache == null) {
			buildOutlineHeightCache();
		}
		HeightCacheEntry cacheEntry= fEntryCache.get(gadget);
		return cacheEntry != null ? (int)cacheEntry.top : -1;
	}

	public void ensureMaterialized(ViewEntryGadget gadget) {
		// The gadget stays in the set until the next updateVirtualizationState, which virtualizes
		// it again if it is out of view.
		if (!fMaterializedGadgets.contains(gadget)) {
			gadget.setVirtual(false);
			fMaterializedGadgets.put(gadget, gadget);
		}
	}

	/**
	 * Binary search returns the index of the row containing the position, or otherwise the
	 * insertion point i0: 0 for a position above the first row and the outline length past the
	 * last row, in which case the update loop materializes nothing.
	 */
	private int findOutlineElement(int position) {
		int i0= 0;
		int i1= fOutlineCache.length - 1;
		while (i0 <= i1) {
			int i= i0 + i1 >> 1;
			HeightCacheEntry value= fOutlineCache.get(i);
			if (value.top <= position && value.bottom > position) {
				return i;
			}
			if (value.top > position) {
				i1= i - 1;
			} else {
				i0= i + 1;
			}
		}
		return i0;
	}

	/**
	 * Walks the tree depth-first in pre-order, because children are unshifted to the queue front
	 * and so follow their parent directly. Positions start below the root header. An expanded
	 * row's range adds its header height, and any negative virtual height disables virtualization.
	 */
	private void buildOutlineHeightCache() {
		fIsVirtualizable= !fgIsIOsTouchDevice;
		fOutlineCache= new JSArray<HeightCacheEntry>();
		fEntryCache= new TypedJSMap<ViewEntryGadget, HeightCacheEntry>();
		JSArray<ViewEntryGadget> queue= new JSArray<ViewEntryGadget>();
		queue.pushArray(fGridViewer.fRoot.fChildEntryGadgets);
		double top= fGridViewer.fRoot.getHeaderHeight();
		while(queue.length > 0) {
			ViewEntryGadget gadget= queue.shift();
			if (gadget.getVirtualHeight() < 0) {
				fIsVirtualizable= false;
			}
			double bottom= top + gadget.getVirtualHeight();
			if (gadget.isExpanded()) {
				bottom+= gadget.getHeaderHeight();
				queue.unshiftArray(gadget.fChildEntryGadgets);
			}
			HeightCacheEntry cacheEntry= new HeightCacheEntry(top, bottom, gadget);
			fOutlineCache.push(cacheEntry);
			fEntryCache.put(gadget, cacheEntry);
			top= bottom;
		}
	}
}
