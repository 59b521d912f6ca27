/*
 * Caches values through references, which are soft unless createReference is overridden, so the
 * garbage collector can reclaim them. Every reference is registered with one queue. cache and
 * getCacheEntry first drain that queue to drop map entries whose referent was cleared, then store
 * or look up through AbstractCache's concurrent map.
 */
package com.ibm.team.integration.core.common.cache;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

// Cache holding its values through references (soft by default);
// cleared references are pruned on each cache / lookup call

public class Cache<K, V> extends AbstractCache<K, Reference<? extends V>> {

	private final ReferenceQueue<V> dereferencedKeys = new ReferenceQueue<V>();

	// Only called from methods on this class
	@SuppressWarnings("unchecked")
	private void pruneEmptyReferences() {
		Reference<? extends V> ref;
		while ((ref = dereferencedKeys.poll()) != null) {
			KeyedReference<K> cRef = (KeyedReference<K>) ref;
			// Removes the entry only if the key still maps to this exact reference, so a newer
			// value cached under the same key survives. The cast requires createReference to
			// return KeyedReference instances.
			super.removeIfPresent(cRef.getKey(), ref);
		}
	}

	protected V remove(K key) {
		Reference<? extends V> reference = super.removeEntry(key);
		if (reference != null) {
			return reference.get();
		} else {
			return null;
		}
	}

	protected boolean shouldRemoveFromCache(Reference<? extends V> entry) {
		return false;
	}

	protected boolean shouldReplaceEntry(Reference<? extends V> oldEntry, Reference<? extends V> newEntry) {
		return false;
	}

	/**
	 * A new reference never equals the stored one, so an existing key is replaced in one attempt.
	 * That attempt fails only if another thread changed the entry in between.
	 */
	protected boolean cache(K key, V value) {
		pruneEmptyReferences();
		// Store new entry
		Reference<V> ref = createReference(key, value, this.dereferencedKeys);
		return super.cacheEntry(key, ref);
	}

	protected V getCacheEntry(K key) {
		pruneEmptyReferences();
		Reference<? extends V> ref = super.getEntry(key);
		V entry = null;
		if (ref != null) {
			// Null when the referent was cleared but its reference has not yet reached the queue.
			entry = ref.get();
			// Update reference (can make a stronger claim over the entry)
			Reference<V> newRef = createReference(key, entry, this.dereferencedKeys);
			super.replaceIfPresent(key, ref, newRef);
		}
		return entry;
	}

	protected interface KeyedReference<K> {
		K getKey();
	}

	private static class CustomReference<K, V> extends SoftReference<V> implements KeyedReference<K> {
		private final K key;

		CustomReference(K key, V entry, ReferenceQueue<V> queue) {
			super(entry, queue);
			this.key = key;
		}

		public K getKey() {
			return this.key;
		}
	}

	/**
	 * Overrides must register the reference with the given queue, or cleared entries are never
	 * pruned.
	 */
	protected Reference<V> createReference(K key, V entry, ReferenceQueue<V> queue) {
		return new CustomReference<K, V>(key, entry, queue);
	}
}
