package com.ibm.team.internal.repository.rcp.dbhm;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A disk backed hash map that keeps the entries it last used in memory, by their place in the
 * heap. Entries written while cached reach the heap when they leave the cache or at
 * {@link #flushCache()}, so a map filled in one go writes each entry once. Keys and values are
 * not cached: they are read from the heap on each access, as in {@link DiskBackedHashMap}.
 * The cache is not synchronized.
 */
public class CachedDiskBackedHashMap<K, V> extends DiskBackedHashMap<K, V> {

	protected static final int DEFAULT_MAX_CACHE_SIZE = 1000;

	/** number of entries kept in memory */
	protected int maxCacheSize;

	/** cached entries by offset, least recently used first */
	private LinkedHashMap<Long, Entry> cache;

	/** true while the table is rebuilt: entries then go straight to the heap */
	private boolean resizing;

	/**
	 * @param initialCapacity the initial capacity of the hash map
	 * @param loadFactor the load factor of the hash map
	 * @param maxCacheSize number of entries kept in memory
	 */
	public CachedDiskBackedHashMap(long initialCapacity, double loadFactor, int maxCacheSize) {
		super(initialCapacity, loadFactor);
		this.maxCacheSize = maxCacheSize;
		this.cache = new LinkedHashMap<Long, Entry>(16, 0.75f, true);
	}

	public CachedDiskBackedHashMap(long initialCapacity, double loadFactor) {
		this(initialCapacity, loadFactor, DEFAULT_MAX_CACHE_SIZE);
	}

	public CachedDiskBackedHashMap(long initialCapacity) {
		this(initialCapacity, 0.75);
	}

	public CachedDiskBackedHashMap() {
		this(17, 0.75);
	}

	/**
	 * Creates a map with the mappings of the given one, sized for them.
	 */
	public CachedDiskBackedHashMap(Map<? extends K, ? extends V> t) {
		this(Math.max(2 * t.size() + 1, 17));
		putAll(t);
	}

	/**
	 * Writes the cached entries that changed to the heap.
	 */
	protected void flushCache() throws IOException {
		if (cache == null) {
			return;
		}
		for (Entry e : cache.values()) {
			CachedEntry ce = (CachedEntry) e;
			if (ce.dirty) {
				super.writeEntry(ce);
				ce.dirty = false;
			}
		}
	}

	private boolean caching() {
		return cache != null && !resizing;
	}

	/**
	 * Drops the least recently used entries beyond the cache size, writing those that changed.
	 */
	private void trimCache() throws IOException {
		Iterator<Entry> it = cache.values().iterator();
		while (cache.size() > maxCacheSize && it.hasNext()) {
			CachedEntry ce = (CachedEntry) it.next();
			if (ce.dirty) {
				super.writeEntry(ce);
				ce.dirty = false;
			}
			it.remove();
		}
	}

	@Override
	protected void init() throws IOException {
		// the heap is emptied: cached entries are dropped unwritten
		if (cache != null) {
			cache.clear();
		}
		super.init();
	}

	@Override
	protected Entry getCachedEntry(long offset) {
		if (!caching()) {
			return null;
		}
		return cache.get(Long.valueOf(offset));
	}

	@Override
	protected Entry createEntry(long offset, int hashCode, long keyOffset, boolean isKeyHeapADT, long valueOffset,
		boolean isValueHeapADT, long nextEntryOffset, long prevEntryOffset) {
		if (caching()) {
			// the cached entry may be newer than what was read
			Entry cached = cache.get(Long.valueOf(offset));
			if (cached != null) {
				cached.prevEntryOffset = prevEntryOffset;
				return cached;
			}
		}
		CachedEntry e = new CachedEntry(offset, hashCode, keyOffset, isKeyHeapADT, valueOffset, isValueHeapADT,
			nextEntryOffset, prevEntryOffset);
		if (caching()) {
			cache.put(Long.valueOf(offset), e);
			try {
				trimCache();
			} catch (IOException ex) {
				throw new DBHMException(ex);
			}
		}
		return e;
	}

	@Override
	protected Entry createNewEntry(long offset, int hashCode, long keyOffset, boolean isKeyHeapADT, long valueOffset,
		boolean isValueHeapADT, long nextEntryOffset, long prevEntryOffset) throws IOException {
		if (cache != null) {
			cache.remove(Long.valueOf(offset));
		}
		return super.createNewEntry(offset, hashCode, keyOffset, isKeyHeapADT, valueOffset, isValueHeapADT,
			nextEntryOffset, prevEntryOffset);
	}

	@Override
	protected void writeEntry(Entry entry) throws IOException {
		if (!caching()) {
			super.writeEntry(entry);
			return;
		}
		((CachedEntry) entry).dirty = true;
		cache.put(Long.valueOf(entry.offset), entry);
		trimCache();
	}

	@Override
	protected void writeNextEntryOffset(long entryOffset, long nextEntryOffset) throws IOException {
		super.writeNextEntryOffset(entryOffset, nextEntryOffset);
		Entry cached = getCachedEntry(entryOffset);
		if (cached != null) {
			cached.nextEntryOffset = nextEntryOffset;
		}
	}

	@Override
	protected Entry getTableEntry(long offset, long tableOffset) throws IOException {
		// a cached table entry may not have been written to its cell yet
		Entry cached = getCachedEntry(offset + 1);
		if (cached != null) {
			return cached;
		}
		return super.getTableEntry(offset, tableOffset);
	}

	@Override
	protected Entry getEntry(long offset, long prevEntryOffset) throws IOException {
		if (offset != -1) {
			Entry cached = getCachedEntry(offset);
			if (cached != null) {
				cached.prevEntryOffset = prevEntryOffset;
				return cached;
			}
		}
		return super.getEntry(offset, prevEntryOffset);
	}

	@Override
	protected void removeEntry(Entry entry) throws IOException {
		long offset = entry.offset;
		long nextEntryOffset = entry.nextEntryOffset;
		boolean isTableEntry = entry.prevEntryOffset == -1;
		super.removeEntry(entry);
		if (cache != null) {
			if (isTableEntry && nextEntryOffset != -1) {
				// the next entry moved into the table cell and its block was freed
				cache.remove(Long.valueOf(nextEntryOffset));
			} else {
				cache.remove(Long.valueOf(offset));
			}
		}
	}

	@Override
	protected EntryIterator newEntryIterator() {
		// the iterator reads the table ahead through a buffer, so every cell must be written
		// before it starts
		try {
			flushCache();
		} catch (IOException e) {
			throw new DBHMException(e);
		}
		return super.newEntryIterator();
	}

	@Override
	protected void resizeIfNeeded(long expectedNewSize) throws IOException {
		if (expectedNewSize < this.nextResize || cache == null) {
			super.resizeIfNeeded(expectedNewSize);
			return;
		}
		// the rebuild frees the old table and blocks: the cache starts again afterwards
		flushCache();
		cache.clear();
		resizing = true;
		try {
			super.resizeIfNeeded(expectedNewSize);
		} finally {
			resizing = false;
		}
	}

	/**
	 * An entry that knows whether it changed since it was last written.
	 */
	protected class CachedEntry extends Entry {
		protected boolean dirty;

		public CachedEntry(long offset, int hashCode, long keyOffset, boolean keyIsHeapADT, long valueOffset,
			boolean valueIsHeapADT, long nextEntryOffset, long prevEntryOffset) {
			super(offset, hashCode, keyOffset, keyIsHeapADT, valueOffset, valueIsHeapADT, nextEntryOffset,
				prevEntryOffset);
		}

		@Override
		protected V setValue(V value, boolean notifyADT) throws IOException {
			V previous = super.setValue(value, notifyADT);
			// another copy of this entry may have been cached since this one left the cache
			Entry cached = getCachedEntry(this.offset);
			if (cached != null && cached != this) {
				cached.valueOffset = this.valueOffset;
				cached.valueIsHeapADT = this.valueIsHeapADT;
			}
			return previous;
		}
	}
}
