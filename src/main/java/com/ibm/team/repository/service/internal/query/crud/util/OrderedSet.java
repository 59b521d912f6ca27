/*
 * Keeps a list that rejects duplicates: an ArrayList holds insertion order and a HashSet mirrors
 * the same elements for quick membership tests. The add methods check the hash set first and only
 * then write both structures, and removals update both, so the two must change together.
 * Positional reads, iteration and indexOf go to the list, while contains and containsAll go to the
 * hash set, so element sameness is decided by equals and hashCode.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class OrderedSet implements List {
	/**
	 * Owns order and positions; every index-based method reads this list.
	 */
	private List orderedCollection = new ArrayList();
	/**
	 * Holds the same elements as orderedCollection so that contains is a hash lookup rather than a
	 * list scan.
	 */
	private Set  hashCollection = new HashSet();

public OrderedSet() {
	super();
	}
public OrderedSet(int initialSize) {
	super();
	orderedCollection = new ArrayList(initialSize);
	hashCollection = new HashSet(initialSize);
	}
/**
 * Inserts at position i only when the object is absent; a duplicate is dropped silently and
 * positions stay unchanged.
 */
public void add(int i, Object anObject) {
	if (!this.contains(anObject)) {
		this.getOrdered().add(i, anObject);
		this.getHashed().add(anObject);
	}
}
public boolean add(Object anObject) {
	if (!this.contains(anObject)) {
		this.getOrdered().add(anObject);
		this.getHashed().add(anObject);
		return true;
	}
	else
		return false;
}
/**
 * If the list contains any elements in the collection, they will not be added.
 */
public boolean addAll(int i, Collection aList) {
	// New elements go in one after another from i; j advances only on an insertion, so skipped
	// duplicates leave no gap. For example, adding [a, b] at 0 to [b] gives [a, b] and answers
	// false because b was already present.
	Iterator it = aList.iterator();
	boolean aFlag = true;
	int j = i; 
	while (it.hasNext()) {
		Object each = it.next();
		if (!this.contains(each))
			this.add(j++, each);
		else
			aFlag = false;
	}
	return aFlag;
}
/**
 * If the list contains any elements in the collection, they will not be added.
 */
public boolean addAll(Collection aList) {
	Iterator it = aList.iterator();
	boolean aFlag = true;
	while (it.hasNext()) {
		// The add call comes first so it still runs for every element after aFlag turns false; the
		// answer is true only if all elements were new.
		aFlag = this.add(it.next()) && aFlag;
		}
	return aFlag;
}
public void clear() {
	this.getOrdered().clear();
	this.getHashed().clear();
}
public boolean contains(Object anObject) {
	return this.getHashed().contains(anObject);
}
public boolean containsAll(Collection aCollection) {
	return this.getHashed().containsAll(aCollection);
}
/**
 * Like get(0), throws IndexOutOfBoundsException on an empty set, whereas last answers null.
 */
public Object first() {
	return this.getOrdered().get(0);
}
public Object get(int index) {
	return this.getOrdered().get(index);
}
private Set getHashed() {
	return hashCollection;
}
private List getOrdered() {
	return orderedCollection;
}
public int indexOf(Object anObject) {
	return this.getOrdered().indexOf(anObject);
}
public boolean isEmpty() {
	return this.getOrdered().isEmpty();
}
public Iterator iterator() {
	return this.getOrdered().iterator();
}
public Object last() {
	if (this.size() == 0) 
		{ return null; } else
		{ return this.getOrdered().get(this.size() - 1); }
}
public int lastIndexOf(Object anObject) {
	return this.getOrdered().lastIndexOf(anObject);
}
public ListIterator listIterator() {
	return this.getOrdered().listIterator();
}
public ListIterator listIterator(int i) {
	return this.getOrdered().listIterator(i);
}
/**
 * Reads the element before removing it by position so the same object can then be dropped from the
 * hash set.
 */
public Object remove(int index) {
	Object anObject = this.getOrdered().get(index);
	this.getOrdered().remove(index);
	this.getHashed().remove(anObject);
	return anObject;
}
/**
 * Checks the hash set first so an absent object costs no list scan.
 */
public boolean remove(Object anObject) {
	if (this.contains(anObject)) {
		this.getOrdered().remove(anObject);
		this.getHashed().remove(anObject);
		return true;
		} else {
		 return false;
		}
}
public boolean removeAll(Collection aCollection) {
	boolean aFlag = true;
	aFlag = aFlag && this.getOrdered().removeAll(aCollection);
	aFlag = aFlag && this.getHashed().removeAll(aCollection);
	return aFlag;
}
public boolean retainAll(Collection aList) {
	boolean aFlag = true;
	aFlag = aFlag && this.getHashed().retainAll(aList);
	aFlag = aFlag && this.getOrdered().retainAll(aList);
	return aFlag;
}
/**
 * Moves the old element out of the hash set and the new one in, keeping both structures in step,
 * and answers the new object rather than the replaced one.
 */
public Object set(int index, Object anObject) {
	Object old = this.get( index );
	this.getHashed().remove( old );
	this.getOrdered().set( index, anObject );
	this.getHashed().add( anObject );
	return anObject;
}
public Object set(Object anObject, int index) {
	if (!this.getHashed().contains(anObject)) {
		this.getOrdered().set(index, anObject);
		this.getHashed().add(anObject);
		}
	return anObject;
}
public int size() {
	return this.getOrdered().size();
}
public List subList(int i, int j) {
	return this.getOrdered().subList(i, j);
}
public Object[] toArray() {
	return this.getOrdered().toArray();
}
public Object[] toArray(Object[] anArray) {
	return this.getOrdered().toArray(anArray);
}
/**
 * ArrayList.clone makes a shallow copy, so the caller can change the returned list without
 * changing this set.
 */
public List toList() {
	return (List)((ArrayList)this.getOrdered()).clone();
}
public String toString() {
	return this.getOrdered().toString();
}
}
