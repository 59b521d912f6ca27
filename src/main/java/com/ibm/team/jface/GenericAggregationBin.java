/*
 * Groups items and treats the newest as the group's representative. An item's date comes from the
 * item itself if it is a Date, otherwise through IDateProvider adapters. add and remove keep a
 * cached newest item and its date. getMostRecent rebuilds that cache by scanning when it is empty.
 * getAdapter answers on behalf of the newest item, and containsUnread reports whether any item
 * lacks a read mark.
 */
package com.ibm.team.jface;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.foundation.rcp.core.IDateProvider;
import com.ibm.team.foundation.rcp.core.IReadStateTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

/**
 * Items are compared by equals() for adding and indexOf, but by identity when deciding whether
 * removal clears the cached newest item.
 */
public class GenericAggregationBin implements IAdaptable {

	private List /* <Object> */fItems;
	/**
	 * Starts at the epoch so the first dated item after it becomes the latest.
	 */
	private Date fLatestItemDate = new Date(0);
	private Object fLatestItem;

	public GenericAggregationBin() {
		this.fItems = new ArrayList(5); // default probably large enough for
		// most use cases
	}

	public void add(Object item) {
		Date itemDate = getDate(item);
		if (itemDate != null && itemDate.after(fLatestItemDate)) {
			fLatestItem = item;
			fLatestItemDate = itemDate;
		}
		// items are only added once, compared with equals()
		if (fItems.size() == 0 || !fItems.contains(item)) {
			fItems.add(item);
		}
	}

	/**
	 * An item with no IReadStateTracker counts as unread, because isRead returns false then.
	 */
	public boolean containsUnread() {
		for (Iterator iter = fItems.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			if (!isRead(obj)) return true;
		}
		return false;
	}

	public List /* <Object> */getAllItems() {
		// Copy, so callers can't alter the bin; getItems below returns the live list.
		return new ArrayList(fItems);
	}

	public Object getAdapter(Class adapter) {
		Object mostRecent = getMostRecent();
		// Read state and date are taken directly from the newest item, which must be IAdaptable
		// for these two types.
		if (adapter == IReadStateTracker.class) {
			return ((IAdaptable) mostRecent).getAdapter(IReadStateTracker.class);
		} else if (adapter == IDateProvider.class) {
			return ((IAdaptable) mostRecent).getAdapter(IDateProvider.class);
		} else {
			return Adapters.getAdapter(mostRecent, adapter);
		}
	}

	public List /* <Object> */getItems() {
		return fItems;
	}

	public Date getLatestItemDate() {
		return fLatestItemDate;
	}

	/**
	 * Returns the most recent item in the bin. If no item has an associated
	 * date, the last item is returned; if the bin is empty, null is returned.
	 */
	public Object getMostRecent() {
		if (fLatestItem != null) return fLatestItem;
		Date date = new Date(0);
		Object obj = null;
		// Scans for the strictly newest date; among equal dates the earliest-added item wins.
		for (int a = 0; a < fItems.size(); a++) {
			Object item = fItems.get(a);
			Date itemDate = getDate(item);
			if (itemDate != null && itemDate.after(date)) {
				date = itemDate;
				obj = item;
			}
		}
		// Caches the scan result; when no item has a date, the cache stays null and the next call
		// scans again.
		fLatestItem = obj;
		fLatestItemDate = date;
		if(obj == null && fItems.size()>0)
		{
			// No dated item, so the last item added is returned.
			obj = fItems.get(fItems.size() - 1);
		}
		return obj;
	}

	public int getSize() {
		return fItems.size();
	}

	/**
	 * @see java.util.List#indexOf(java.lang.Object)
	 */
	public int indexOf(Object item) {
		return fItems.indexOf(item);
	}

	public void remove(Object item) {
		fItems.remove(item);
		// Identity comparison; removing the cached newest item forces a rescan, while an empty bin
		// keeps the old date.
		if (fLatestItem == item) {
			fLatestItem = null;
			if (fItems.size() > 0) fLatestItemDate = getDate(getMostRecent());
		}
	}

	/**
	 * Lookup order: the object itself as a Date, then its own adapter, then the platform adapter
	 * manager.
	 */
	private Date getDate(Object obj) {
		if (obj instanceof Date) {
			return (Date) obj;
		} else if (obj instanceof IAdaptable) {
			Object adapter = ((IAdaptable) obj).getAdapter(IDateProvider.class);
			if (adapter != null) return ((IDateProvider) adapter).getDate();
		}
		Object adapter = Platform.getAdapterManager().getAdapter(obj, IDateProvider.class);
		if (adapter != null) return ((IDateProvider) adapter).getDate();
		return null;
	}

	private boolean isRead(Object obj) {
		if (obj instanceof IAdaptable) {
			Object adapter = ((IAdaptable) obj).getAdapter(IReadStateTracker.class);
			if (adapter != null) return ((IReadStateTracker) adapter).isMarkedRead();
		}
		Object adapter = Platform.getAdapterManager().getAdapter(obj, IReadStateTracker.class);
		if (adapter != null) return ((IReadStateTracker) adapter).isMarkedRead();
		return false;
	}

}
