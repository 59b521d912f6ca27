/*
 * Keeps a map from keys to values held through references that subclasses build in
 * constructReference, each tied to one shared ReferenceQueue. Lookups, size, isEmpty, keySet,
 * containsKey, containsValue and values call purge first, which drains that queue and drops the
 * key of each enqueued reference from the backing HashMap; put purges after storing. The entry-set
 * view walks the backing map without purging, and its entries write new values back as fresh
 * references.
 */
package com.ibm.team.repository.rcp.common.collection;

import java.lang.ref.ReferenceQueue;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class AbstractReferenceMap<K, V> extends AbstractMap<K, V> {

	/**
	 * Implementation of Map.Entry that actually represents a copy of the entry
	 * and not a live view.
	 *
	 * @param <K> key type
	 * @param <V> value type
	 */
	private final static class ConcreteEntry<K, V> implements Map.Entry<K, V> {
		
		private K key;
		private V value;
		
		public ConcreteEntry(K key, V value) {
			this.key = key; this.value = value;
		}
		
		@Override
		public K getKey() {			
			return key;
		}

		@Override
		public V getValue() {
			return value;
		}

		@Override
		public V setValue(V value) {
			throw new UnsupportedOperationException(); // Use put
		}
		
	}
	
	/**
	 * Lets purge map an enqueued reference back to the key of its entry, while getValue yields the
	 * held value.
	 */
	protected interface InverseReference<K,V> {

		K getKey();
		V getValue();
	}

	/**
	 * Backing store in which every value is wrapped, so reading a value always goes through
	 * InverseReference.getValue.
	 */
	private HashMap<K, InverseReference<K,V>> realMap = new HashMap<K, InverseReference<K,V>>();
	
	/**
	 * Handed to each constructReference call; references that appear here mark their entries for
	 * purge.
	 */
	private ReferenceQueue<V> referenceQueue = new ReferenceQueue<V>(); 	
	
	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return new AbstractSet<Map.Entry<K, V>>() {

			@Override
			public Iterator<Map.Entry<K, V>> iterator() {
				return new Iterator<Map.Entry<K, V>>() {

					Iterator<Map.Entry<K,InverseReference<K,V>>> iterator = realMap.entrySet().iterator();
					
					@Override
					public boolean hasNext() {
						return iterator.hasNext();
					}

					@Override
					public Map.Entry<K, V> next() {
						
						final Map.Entry<K, InverseReference<K,V>> iterResult = iterator.next();
						
						return new Map.Entry<K, V>() {

							// Captured once when next() runs, so later changes to the map are not
							// seen by this entry.
							private V value = iterResult.getValue().getValue();
							
							@Override
							public K getKey() {

								return iterResult.getKey();
							}

							@Override
							public V getValue() {

								return value;
							}

							@Override
							public V setValue(V value) {

								V result = this.value;
								this.value = value;
								
								// The map keeps only references, so the new value is wrapped with
								// the same queue before it replaces the backing entry.
								InverseReference<K,V> ref = AbstractReferenceMap.this.constructReference(iterResult.getKey(),value, referenceQueue);
								
								iterResult.setValue(ref);
								
								return result;
							}};
					}

					@Override
					public void remove() {
						iterator.remove();
					}};
			}

			@Override
			public int size() {

				return realMap.size();
			}};
	}
	
	/**
	 * Anything that reaches the queue must also be an InverseReference, because purge casts each
	 * polled reference to that type.
	 */
	protected abstract InverseReference<K, V> constructReference(K key, V value, ReferenceQueue<V> queue);

	@Override
	public void clear() {
		realMap.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		this.purge();
		return realMap.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		this.purge();
		return super.containsValue(value);
	}

	@Override
	public V get(Object key) {
		this.purge();
		InverseReference<K, V> ref = realMap.get(key);
		if (ref == null) return null;
		return ref.getValue();
	}

	@Override
	public Set<K> keySet() {
		this.purge();
		return realMap.keySet();
	}

	@Override
	public boolean isEmpty() {
		this.purge();
		return realMap.isEmpty();
	}

	@Override
	public V put(K key, V value) {
		InverseReference<K, V> oldValue = realMap.put(key, constructReference(key, value, referenceQueue));
				
		// Null both when the key was absent and when the old reference yields null.
		V result = oldValue != null ? oldValue.getValue() : null;
			
		this.purge();
		
		return result;			
	}

	@Override
	public V remove(Object key) {
		// Unlike the lookups, removal does not purge first.
		InverseReference<K, V> oldValue = realMap.remove(key);
		if (oldValue != null) {
			return oldValue.getValue();
		} else {
			return null;
		}
	}

	@Override
	public int size() {
		this.purge();
		return realMap.size();
	}

	@Override
	public Collection<V> values() {
		this.purge();
		return super.values();
	}

	private void purge() {
		while (true) {
			@SuppressWarnings("unchecked") InverseReference<K, V> next = (InverseReference<K, V>) referenceQueue.poll();
			if (next == null) break;
			
			K key = next.getKey();
			// Entries whose key is null are left in the backing map by purge.
			if (key != null) {
				realMap.remove(key);
			}
		}		
	}
}
