/*
 * Static factory methods, each returning a distinct new JDK collection that the caller owns, so
 * call sites need not repeat the type arguments. The class keeps no state and has no instances.
 */
package com.ibm.team.scm.common.internal.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * Makes new collections, with the element types taken from where they are assigned.
 */
public final class NewCollection {

	private NewCollection() {
	}

	public static <T> ArrayList<T> arrayList() {
		return new ArrayList<T>();
	}

	/**
	 * The capacity only sizes the backing array, so the list still starts empty; a negative value
	 * makes the ArrayList constructor throw IllegalArgumentException.
	 */
	public static <T> ArrayList<T> arrayList(int initialCapacity) {
		return new ArrayList<T>(initialCapacity);
	}

	public static <T> ArrayList<T> arrayList(Collection<? extends T> contents) {
		return new ArrayList<T>(contents);
	}

	public static <K, V> HashMap<K, V> hashMap() {
		return new HashMap<K, V>();
	}

	public static <T> HashSet<T> hashSet() {
		return new HashSet<T>();
	}

	public static <T> HashSet<T> hashSet(Collection<? extends T> contents) {
		return new HashSet<T>(contents);
	}

	public static <T> LinkedList<T> linkedList() {
		return new LinkedList<T>();
	}

	public static <T> ArrayDeque<T> arrayDeque() {
		return new ArrayDeque<T>();
	}

	/**
	 * Returns exactly what arrayDeque() returns, under a second name.
	 */
	public static <T> ArrayDeque<T> arrayQueue() {
		return new ArrayDeque<T>();
	}
}
