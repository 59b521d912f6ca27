/*
 * Keeps objects in a hash map keyed by the string a name function computes for each one, so an
 * object and its name are tied together. The map and the name function are both created on first
 * use: collection() makes the map and nameFunction() falls back to defaultNameFunction(), so the
 * no-argument constructor leaves both null. Every add, lookup and removal by object first turns
 * the object into its name through nameFor(). Because of this, contains and remove treat two
 * objects with the same name as the same entry. Only includesObject compares by identity.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
  * A collection whose elements are stored under the names that a
  * NameFunction computes for them. The default name function is the
  * one returned by defaultNameFunction; another one can be handed to
  * the constructor. Elements with the same name replace each other.
  *
  * <br><br>
  *
  * Note the difference between includesObject and includes/includesName. 
  * includesObject performs object identity. On the other hand, includes and includesName
  * treat two objects as identical when the name function returns the same
  * value for both of them.
  * 
  */

public class HashedNamedCollection implements Collection{

	private java.lang.String nameString;
	/**
	 * Null until collection() creates it, and set back to null by clear().
	 */
	private VapHashMap collectionValue;
	/**
	 * Null means the default name function has not yet been asked for; nameFunction() fills it in
	 * on first use.
	 */
	private NameFunction nameFunctionObj;

/*
 * Subclasses can override defaultNameFunction to provide their own
 * name function.
 */

 	public HashedNamedCollection () {}

 	public HashedNamedCollection (NameFunction aFunction) {
 		super();
 		nameFunction (aFunction);
 	}

 	public HashedNamedCollection (String aName) {
 		super();
 		name (aName);
 	}

 	public HashedNamedCollection (String aName, NameFunction aFunction) {
 		super();
 		name (aName);
 		nameFunction (aFunction);
 	}

	public boolean add(Object anObj) {

		// An object whose name is already a key replaces the stored entry, and the method still
		// returns true.
		collection().put (nameFor (anObj), anObj);
		return true;
	}

	public boolean addAll(Object[] anArray) {
		return basicAddAll (new ArrayIterator(anArray));
	}

	public boolean addAll(Collection aCollection) {
		return basicAddAll(aCollection.iterator());
	}

	public boolean addIfAbsent(Object anObj) {
		// The check is by name, so a different object that maps to a name already present is
		// refused and false is returned.
		if (!includes(anObj)) {
			return add (anObj);
		}
		else {
			return false;
		}
	}

	public Object any() {
		return first();
	}

	public boolean basicAddAll(Iterator it) {
		boolean aFlag = true;
		while (it.hasNext()) {
			// add returns true in every case, so the result is true for any input, including an
			// empty iterator.
			aFlag = aFlag && add (it.next());
		}
		return aFlag;
	}

	public void clear() {
		// The next call that reaches collection() builds a fresh empty map.
		collectionValue = null;
	}

	public HashMap collection() {
		if (collectionValue == null) {
			collectionValue = new VapHashMap();
		}
		return collectionValue;
	}

	public boolean contains(Object anObj) {
		return includes(anObj);
	}

	public boolean containsAll(Collection aCollection) {
		for (Iterator i=aCollection.iterator(); i.hasNext();) {
			if (!this.contains(i.next())) {
				return false;
			}
		}
		return true;
	}

	public NameFunction defaultNameFunction() {
		return (new GenericNameFunction());
	}

	public Object first() {
		// An empty collection throws here. Otherwise the result is whichever value the map's
		// values iterator yields first.
		if (collection().size() == 0) {
			throw new java.lang.RuntimeException ("index out of bounds");
		}
		else {
			Iterator it = this.iterator();
			return it.next();
		}
	}

	public Object get (String aName) {
		return named (aName);
	}

	public ObjectCollectionWrapper getWrapper() {
		return (new ObjectCollectionWrapper());
	}

	public boolean hasName () {
		if (nameString != null) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean hasNameFunction ()
	{
		if (nameFunctionObj != null) {return true;} else {return false;}
	}

	public boolean includes (Object anObj)
	{
		// Null is rejected before the name function is called, so the name function never sees
		// null from here.
		if (anObj == null) {return false;}
		else  {return includesName (nameFor (anObj));}
	}

	/*
	 * Answers whether an element stored under the name of anObj is present.
	 */
	public boolean includesName (Object anObj)
	{
		if (anObj == null) {return false;}
		else  {return includesName (nameFor (anObj));}
	}


	public boolean includesName (String aName) {
		if (named (aName) != null) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean includesObject (Object anObj) {
		Iterator i = iterator();
		boolean aFlag = false;
		// Linear identity scan that stops at the first match. Two equal but distinct objects do
		// not match.
		while (i.hasNext() && (!aFlag)) {
			if (i.next() == anObj) {
				aFlag = true;
			}
		}
		return aFlag;
	}

	public boolean isEmpty() {
		return collection().isEmpty();
	}

	public Iterator iterator() {
		return collection().values().iterator();
	}

	public String name() {
		if (nameString == null) {
			return ("");
		} 
		else {return nameString;}
	}

	public void name (String aName) {
		nameString = aName;
	};

	public Object named (String aName) {
		return collection().get (aName);
	}

	public String nameFor (Object anObject) {
		// Goes through nameFunction() rather than the field, so the default function is created if
		// none was set.
		return nameFunction().nameof (anObject);
	}

	public NameFunction nameFunction()
	{
		if (nameFunctionObj == null)
		{
			// Subclasses that override defaultNameFunction take effect here, the first time a name
			// is needed.
			nameFunctionObj = defaultNameFunction();
		};
		return nameFunctionObj;
	};

	public void nameFunction (NameFunction anObj)
	{
		nameFunctionObj = anObj;
	};

	public Iterator nameIterator()  {
		return collection().keySet().iterator();
	}

	public List names() {
		java.util.List aList = new ArrayList();
		Iterator i = this.iterator();
		while (i.hasNext()) {
				Object anObj = i.next();
				// Names are recomputed from the stored values with the current name function; they
				// are not read from the map's keys.
				aList.add (nameFor (anObj));
		}
	  	return aList;
	}

	public List reject(InclusionFunction aFunction) {
		List aList = new ArrayList();
		Iterator i = this.iterator();

		while (i.hasNext()) {
			Object each = i.next();
			if (!(aFunction.value (each))) {
				aList.add (each);
			}
		}
	  	return aList;
	}


	public boolean remove (Object anObject) {
		// Removes whatever entry is stored under this object's name, even if it is a different
		// object.
		return removeNamed (nameFor (anObject));
	}

	public boolean removeAll(Collection aCollection) {
		Iterator i = aCollection.iterator();
		boolean aFlag = true;
		while (i.hasNext()) {
			// removeNamed always returns true, so the result is true for any argument collection.
			aFlag = aFlag && this.remove(i.next());
		}
		return aFlag;
	}

 	public boolean removeNamed (Object anObject) {
		collection().remove (nameFor (anObject));
		return true;
	}

	public boolean removeNamed (String aName) {
		collection().remove (aName);
		return true;
	}

	public boolean retainAll(Collection aCollection) {
		// iterate over a copy so that removing does not disturb the iteration
		Iterator i = toList().iterator();
		boolean aFlag = true;
		while (i.hasNext()) {
			Object each = i.next();
			// Membership is tested with the argument's own contains. The argument's idea of
			// equality decides what is kept, not names.
			if (!(aCollection.contains(each))) {
				aFlag = aFlag && remove (each);
			}
		}
		return aFlag;
	}

	public int size() {
		return collection().size();
	}

	public Object[] toArray()
	{
		return collection().values().toArray();
	}

	public Object[] toArray(Object[] anArray)
	{
		return collection().values().toArray(anArray);
	}

	public Map toHashMap() {
		Iterator i = this.iterator();
		Map aMap = new java.util.HashMap();
		while (i.hasNext()) {
			Object each = i.next();
			// Keys are recomputed with nameFor, so the copy carries the same name-to-element pairs
			// without sharing the internal map.
			aMap.put (nameFor (each), each);
		}
		return aMap;
	}

	public List toList() {
		Iterator i = this.iterator();
		List aVec = new ArrayList();
		while (i.hasNext()) {
			aVec.add (i.next());
		}
		return aVec;
	}

	public StDictionary toStDictionary() {
		Iterator i = this.iterator();
		StDictionary aDictionary = new StDictionary();
		while (i.hasNext()) {
			Object each = i.next();
			aDictionary.put(nameFor (each), each);
		}
		return aDictionary;
	}

	public String toString() {
		Iterator i = this.iterator();
		StringBuffer aBuffer = new StringBuffer();
		// The prefix is the collection's name, else ClassName.name(this). For example, a
		// collection named "list" whose elements are named a and b prints as list[a, b].
		if (hasName()) {
			aBuffer.append(name()); 
		}
		else {
			aBuffer.append(ClassName.name(this));
		}

		aBuffer.append ("[");

		while (i.hasNext()) {
			aBuffer.append(nameFor (i.next()));
			if (i.hasNext()) {
				aBuffer.append (", ");
			}
		}
		aBuffer.append("]");
		return aBuffer.toString();
	}

	public StSet toStSet() {
		Iterator i = this.iterator();
		StSet aSet = new StSet();
		while (i.hasNext()) {
			aSet.add(i.next());
		}
		return aSet;
	}
}
