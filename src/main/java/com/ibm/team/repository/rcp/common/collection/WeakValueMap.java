package com.ibm.team.repository.rcp.common.collection;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A map that holds its values weakly: an entry goes away once nothing else holds its value.
 */
public class WeakValueMap<K, V> extends AbstractReferenceMap<K, V> {

	private static final class WeakInverseReference<K, V> extends WeakReference<V> implements InverseReference<K, V> {
		private final K key;

		WeakInverseReference(K key, V value, ReferenceQueue<V> queue) {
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
		return new WeakInverseReference<K, V>(key, value, queue);
	}
}
