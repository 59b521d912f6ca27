/*
 * Caches wrapper objects per conversion type and per source object. Both keys are compared by
 * identity, and keys and wrappers are held only weakly, so the cache does not keep them alive. The
 * outer map goes from conversion class to an inner map, and the inner map goes from source to a
 * weak reference to its wrapper. Entries whose keys were collected are dropped lazily: every get
 * and put first drains that map's reference queue. get and put are synchronized on the cache.
 */
package com.ibm.team.rtc.common.scriptengine.internal;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class WrapperCache {

	/**
	 * Two levels: conversion class, then source object, then the wrapper.
	 */
	private final WeakIdentityHashMap<Class<?>, WeakIdentityWeakValueHashMap<Object, Object>> fWrapperCache;

	public WrapperCache() {
		fWrapperCache = new WeakIdentityHashMap<Class<?>, WeakIdentityWeakValueHashMap<Object, Object>>();
	}

	public synchronized Object get(Object source, Class<?> typeConversion) {
		WeakIdentityWeakValueHashMap<Object, Object> objectCache = fWrapperCache.get(typeConversion);
		if (objectCache != null) {
			// Returns null when the source was never cached or its wrapper has since been
			// collected.
			return objectCache.get(source);
		} else {
			return null;
		}
	}

	public synchronized void put(Object source, Class<?> typeConversion, Object wrapper) {
		WeakIdentityWeakValueHashMap<Object, Object> objectCache = fWrapperCache.get(typeConversion);
		if (objectCache == null) {
			objectCache = new WeakIdentityWeakValueHashMap<Object, Object>();
			fWrapperCache.put(typeConversion, objectCache);
		}
		objectCache.put(source, wrapper);
	}

	/**
	 * Besides draining both levels of queues, this removes inner entries whose wrapper alone was
	 * collected, because plain value references are not registered with any queue.
	 */
	public void cleanup() {
		purge(fWrapperCache.fMap, fWrapperCache.fQueue);
		for (WeakIdentityWeakValueHashMap<Object, Object> map : fWrapperCache.fMap.values()) {
			purge(map.fMap, map.fQueue);

			Iterator<Map.Entry<IdentityReference<Object>, WeakReference<Object>>> iterator = map.fMap.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry<IdentityReference<Object>, WeakReference<Object>> entry = iterator.next();
				if (entry.getValue().get() == null) {
					iterator.remove();
				}
			}
		}
	}

	private static class WeakIdentityHashMap<K, V> {

		private final HashMap<IdentityReference<K>, V> fMap = new HashMap<IdentityReference<K>, V>();
		private final ReferenceQueue<K> fQueue = new ReferenceQueue<K>();

		public V get(K key) {

			purge(fMap, fQueue);

			// The lookup key is created without a queue, so it is never enqueued; only keys stored
			// by put are tracked for removal.
			return fMap.get(new IdentityReference<K>(key));

		}

		public void put(K key, V value) {
			purge(fMap, fQueue);

			// Registered with fQueue, so when the key is collected this very reference is enqueued
			// and purge can remove it from the map.
			fMap.put(new IdentityReference<K>(key, fQueue), value);

		}

	}

	private static class WeakIdentityWeakValueHashMap<K, V> {

		private final HashMap<IdentityReference<K>, WeakReference<V>> fMap = new HashMap<IdentityReference<K>, WeakReference<V>>();
		private final ReferenceQueue<K> fQueue = new ReferenceQueue<K>();

		public V get(K key) {

			purge(fMap, fQueue);

			WeakReference<V> reference = fMap.get(new IdentityReference<K>(key));
			return reference != null ? reference.get() : null;

		}

		public void put(K key, V value) {
			purge(fMap, fQueue);

			// A null wrapper is stored as a null reference rather than being wrapped.
			fMap.put(new IdentityReference<K>(key, fQueue), value != null ? new WeakReference<V>(value) : null);

		}

	}

	/**
	 * Each polled reference is the same object that was used as a map key. Its hash was cached and
	 * equals holds by reference identity, so remove finds it even though its referent is gone.
	 */
	private static <K> void purge(HashMap<IdentityReference<K>, ?> map, ReferenceQueue<K> queue) {
		Reference<? extends K> obsolete;
		while ((obsolete = queue.poll()) != null) {
			map.remove(obsolete);
		}
	}

	private static class IdentityReference<T> extends WeakReference<T> {

		/**
		 * Fixed at construction from the referent's identity hash, so it stays the same after the
		 * referent is cleared.
		 */
		private int fHashCode;

		public IdentityReference(T referent) {
			super(referent);
			fHashCode = System.identityHashCode(get());
		}

		public IdentityReference(T referent, ReferenceQueue<? super T> q) {
			super(referent, q);
			fHashCode = System.identityHashCode(get());
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}

			if (!(obj instanceof IdentityReference<?>)) {
				return false;
			}

			IdentityReference<?> other = (IdentityReference<?>) obj;

			if (get() == other.get()) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public int hashCode() {
			return fHashCode;
		}

	}

}
