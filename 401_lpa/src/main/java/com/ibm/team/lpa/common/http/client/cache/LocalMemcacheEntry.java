/*
 * Holds one cached value with an optional expiry time, through a soft reference the garbage
 * collector may clear under memory pressure; when built with an IManagedItem or with no expiry, it
 * also keeps a strong reference so the value cannot be collected.
 */
package com.ibm.team.lpa.common.http.client.cache;

import com.ibm.team.jfs.app.cache.IManagedItem;

import java.lang.ref.SoftReference;
import java.sql.Date;

public class LocalMemcacheEntry {

	/**
	 * Make a soft reference.
	 */
	private SoftReference<Object>	reference	= null;
	/**
	 * If it's something managed, or if it isn't managed and has no expiration, don't soft-reference it.
	 */
	private Object					stickyReference	= null;

	private Date					expiration	= null;

	/**
	 * A null object leaves both references null, so get returns null and wasCollected reports
	 * false.
	 */
	public LocalMemcacheEntry(Object obj, Date expires) {
		if (obj != null) {
			reference = new SoftReference<Object>(obj);
			if (obj instanceof IManagedItem || expires == null) {
				stickyReference = obj;
			}
		}
		expiration = expires;
	}

	public Object get() {
		if (reference == null) return null;
		return reference.get();
	}

	public boolean hasExpired() {
		// The check is strict: at exactly the expiration instant the entry still counts as live.
		if (expiration == null) return false; // never expires
		long cur = System.currentTimeMillis();
		Date now = new Date(cur);
		return now.after(expiration);
	}

	public void set(Object obj) {
		if (obj != null) {
			reference = new SoftReference<Object>(obj);
			if (expiration == null) {
				stickyReference = obj;
			}
		}
		else {
			reference = null;
			stickyReference = null;
		}
	}

	/**
	 * True only when a non-null value was stored and the collector has since cleared it; an entry
	 * storing null reports false.
	 */
	public boolean wasCollected() {
		if (reference != null && reference.get() == null) return true;
		return false;
	}

	public boolean willExpireBy(Date d) {
		if (expiration == null) return false; // never expires
		return d.after(expiration);
	}

}
