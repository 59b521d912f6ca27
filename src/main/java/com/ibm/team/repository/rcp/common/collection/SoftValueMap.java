package com.ibm.team.repository.rcp.common.collection;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/**
 * A map that holds its values softly: an entry may go away once nothing else holds its value and
 * memory runs short. A cache.
 */
public class SoftValueMap<K, V> extends AbstractReferenceMap<K, V> {

	private static final class SoftInverseReference<K, V> extends SoftReference<V> implements InverseReference<K, V> {
		private final K key;

		SoftInverseReference(K key, V value, ReferenceQueue<V> queue) {
			super(value, queue);
			this.key = key;
		}

		public K getKey() {
			return key;
		}

		public V getValue() {
			return get();
		}
	}

	@Override
	protected InverseReference<K, V> constructReference(K key, V value, ReferenceQueue<V> queue) {
		return new SoftInverseReference<K, V>(key, value, queue);
	}
}
