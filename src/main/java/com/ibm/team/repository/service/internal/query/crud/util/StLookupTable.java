package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Open-addressing hash table with linear probing. The key and value arrays run in parallel, so
 * slot i of one pairs with slot i of the other. A null key marks an empty slot, so null cannot be
 * stored as a key.
 */
public class StLookupTable extends StCollection {
	private int elementCount;
	private Object[] keyArray;
	private Object[] valueArray;
/**
 * Initializes the newly created hashtable to its default size value, and default hash comparison.
 */
public StLookupTable() {
	this.initialize(StCollection.minimumSize());
}
/**
 * Initializes the newly created hashtable to a size value of: optimalSize + Max(optimalSize, minimumSize).  This does 
 * not mean that the hashtable can inherently hold this many elements without the overhead
 * of over hashed items.  This makes the table about 50% full. 
 */
public StLookupTable(int anInt) {
	// For example, 100 (when it exceeds the minimum) gives 200 slots, so the table starts with
	// room for twice the requested count.
	this.initialize(anInt + Math.max(anInt, StCollection.minimumSize()));
}
/**
 * Initializes the newly created hashtable with default and the given equality relation.
 */
public StLookupTable(EqualityRelation aRelation) {
	super(aRelation);
}
/**
 * Initializes the newly created hashtable with default and the given hash function set.
 */
public StLookupTable(HashFunction aFuntion) {
	this.hashFunction(aFuntion);
}
/**
 * Initializes the newly created hashtable with the given hash function and equality relation set.
 */
public StLookupTable(HashFunction aFuntion, EqualityRelation aRelation) {
	super(aFuntion, aRelation);
}
/**
 * Add aAssociation.
 * 
 * @param anAssoc
 *            the association to add
 */
public boolean add(Association anAssoc) {
	this.put(anAssoc.first(), anAssoc.second());
	return true;
}
/**
 * Add anObj.
 * 
 * @param anObj
 *            java.lang.Object
 */
public boolean add(Object anObj) {
	return this.add((Association) anObj);
}
/**
 * Return a non-destructive <code>Enumeration</code> on the values which are not nil in this dictionary. Note that
 * all <code>Associations</code>are returned from the elements of nextElement()
 */
public Enumeration associationElements() {
	return new LookupTableAssociationEnumerator(this);
}
/**
 * Sets all of the keys and values in this dictionary to nil.
 */
public void clear() {
	for (int i = 0; i < this.keyArray.length; i++) {
		keyArray[i] = null;
		valueArray[i] = null;
	}
	elementCount = 0;
}
/**
 * Return a non-destructive  <code>Enumeration</code> with all the values in the dictionary.
 */
public Enumeration elements() {
	return new LookupTableEnumerator(this);
}
/**
 * Expands the keyArray and valueArray and rehashes all of the keys by increasing their capicity by
 * two times their current value.
 */
private StLookupTable expand() {
	// Doubles the capacity, for example 32 slots to 64. rehash replaces both arrays in place and
	// returns this table.
	return this.rehash(keyArray.length + keyArray.length);
}
/**
 * Returns the value given the key.
 */
public Object get(Object aKey) {
	int elementsSize = this.keyArray.length;
	int hashIndex = this.hashIndex(aKey);
	// Probes from the home slot to the end, then wraps to the front. An empty slot ends the
	// search, because inserts never leave a gap inside a probe run.
	for (int i = hashIndex; i < elementsSize; i++) {
		Object each = this.keyArray[i];
		if (each == null) return null;
		if (this.eq(each, aKey)) return this.valueArray[i];
	}
	for (int i = 0; i < hashIndex - 1; i++) {
		Object each = this.keyArray[i];
		if (each == null) return null;
		if (this.eq(each, aKey)) return this.valueArray[i];
	}
	return null;
}
/**
 * Returns the receiver's keys array.
 */
public Object[] getKeyArray() {
	return this.keyArray;
}
/**
 * Returns the receiver's values array.
 */
public Object[] getValueArray() {
	return this.valueArray;
}
/**
 * Answers the local index based on a hash value that will include the receiver's current size.
 */
private int hashIndex(Object anObject) {
	return this.hashIndex(anObject, keyArray.length);
}
/**
 * Answers the local index based on a hash value that will include the aSize.
 */
private int hashIndex(Object anObject, int aSize) {
	// The mask clears the sign bit so the modulo is never negative. For example, a hash of -1
	// becomes 0x7FFFFFFF before the modulo.
	return (this.hashFunction().hashValue(anObject) & 0x7FFFFFFF) % aSize;
}
/**
 * Returns true when the anObject is found within the values.
 */
public boolean includes(Object anObject) {
	for (int i = 0; i < keyArray.length; i++) {
		// The key is tested first because empty slots also hold null values. valueEq calls equals
		// on the stored value.
		if (keyArray[i] != null && this.valueEq(valueArray[i], anObject))
			return true;
	}
	return false;
}
/**
 * Returns true when the key char <code>eq</code>-relates to some key in the dictionary.
 */
public boolean includesKey(char aChar) {
	return this.includesKey(Character.valueOf(aChar));
}
/**
 * Returns true when the key anInteger <code>eq</code>-relates to some key in the dictionary.
 */
public boolean includesKey(int anInteger) {
	return this.includesKey(Integer.valueOf(anInteger));
}
/**
 * Returns true if the keys of the keyArray contains anObject.
 */
public boolean includesKey(Object aKey) {
	int elementsSize = keyArray.length;
	int hashIndex = this.hashIndex(aKey);
	for (int i = hashIndex; i < elementsSize; i++) {
		Object each = keyArray[i];
		if (each == null) return false;
		if (this.eq(each, aKey)) return true;
	}
	for (int i = 0; i < hashIndex - 1; i++) {
		Object each = keyArray[i];
		if (each == null) return false;
		if (this.eq(each, aKey)) return true;
	}
	return false;
}
/**
 * Returns true when the key anBoolean <code>eq</code>-relates to some key in the dictionary.
 */
public boolean includesKey(boolean aBoolean) {
	return this.includesKey(Boolean.valueOf(aBoolean));
}
/**
 * Reinitializes the newly created hashtable to a default size and structure.
 */
public void initialize(int anInt) {
	// Both arrays must keep the same length, because every method indexes them with the same i.
	super.initialize(anInt);
	elementCount = 0;
	keyArray = new Object[anInt];
	valueArray = new Object[anInt];
}
/**
 * Returns true when the table does not contain anything.
 */
public boolean isEmpty() {
	if (this.elementCount == 0) return true;
	return false;
}
/**
 * Return a non-destructive iterator on this univalue-key dictionary.
 */
public Iterator iterator() {
	return new LookupTableEnumerator(this);
}
/**
 * Returns the key which is associated with the value anObject, which is a value in the dictionary.
 */
public Object keyAtValue(Object anObject) {
	for (int i = 0; i < keyArray.length; i++) {
		if (keyArray[i] != null && this.valueEq(valueArray[i], anObject))
			return keyArray[i];
	}
	return null;
}
/**
 * Return a non-destructive <code> Enumeration</code> with all the keys in the dictionary.
 */
public Enumeration keyElements() {
	return new LookupTableKeyEnumerator(this);
}
/**
 * Answer the receiver's keys as a StSet, whose size will be size(), the number of elements in the dictionary.
 */
public StSet keys() {
	StSet aSet = new StSet(this.size());
	for (int i = 0; i < keyArray.length; i++) {
		if (keyArray[i] != null) {
			aSet.add(keyArray[i]);
		}

	}
	return aSet;
}
/**
 * Returns true when the table does contains something.
 */
public boolean notEmpty() {
	if (this.elementCount != 0) return true;
	return false;
}
/**
 * Remove all of the items who's keys are in anIterator.
 */
private void primRemoveAllKeys(Iterator e) {
	int elementsSize = this.keyArray.length;
	while (e.hasNext()) {
		Object aKey = e.next();
		int hashIndex = this.hashIndex(aKey);
		boolean done = false;
		while (!done) {
			// Wraps the probe to the front of the array.
			if (hashIndex >= elementsSize)
				hashIndex = 0;
			Object each = keyArray[hashIndex];
			if (each == null) {
				done = true;
			} else if (each != this) {
				if (this.eq(each, aKey)) {
					// Closes the gap left by the removed entry, so later probes do not stop early
					// at the freed slot.
					this.rehashTo(hashIndex);
					elementCount--;
					done = true;
				}
			}
			// Probe the next slot
			if (!done)
				hashIndex++;
		}
	}
}
/**
 * Stores the value anObject in the slot addressed by the key aKey. Returns aValue.
 */
public Object put(char[] aKey, Object aValue) {
	return this.put(new String(aKey), aValue);
}
/**
 * Forces the hashTable to hold the association between aKey and aValue.
 */
public Object put(int aKey, int aValue) {
	return this.put(Integer.valueOf(aKey), Integer.valueOf(aValue));
}
/**
 * Forces the hashTable to hold the association between aKey and aValue.
 */
public Object put(int aKey, Object aValue) {
	return this.put(Integer.valueOf(aKey), aValue);
}
/**
 * Stores the value anObject in the slot addressed by the key aKey. Returns aValue.
 */
public Object put(Object aKey, char aValue) {
	return this.put(aKey, Character.valueOf(aValue));
}
/**
 * Stores the value anObject in the slot addressed by the key aKey. Returns aValue.
 */
public Object put(Object aKey, int aValue) {
	return this.put(aKey, Integer.valueOf(aValue));
}
/**
 * Stores the value anObject in the slot addressed by the key aKey. Returns aValue.
 */
public Object put(Object aKey, Object aValue) {
	int elementsSize = this.keyArray.length;
	int hashIndex = this.hashIndex(aKey);
	for (int i = hashIndex; i < elementsSize; i++) {
		Object each = keyArray[i];
		if (each == null) {
			keyArray[i] = aKey;
			valueArray[i] = aValue;
			elementCount = elementCount + 1;
			// Keeps the table at most half full. With 16 slots, the 9th insert doubles the table
			// to 32.
			if (elementCount > (elementsSize / 2))
				this.expand();
			// Returns the value just stored, not the value it replaced.
			return aValue;
		} else {
			if (this.eq(each, aKey)) {
				valueArray[i] = aValue;
				return aValue;
			}
		}
	}
	for (int i = 0; i < hashIndex - 1; i++) {
		Object each = keyArray[i];
		if (each == null) {
			keyArray[i] = aKey;
			valueArray[i] = aValue;
			elementCount = elementCount + 1;
			if (elementCount > (elementsSize / 2))
				this.expand();
			return aValue;
		} else {
			if (this.eq(each, aKey)) {
				valueArray[i] = aValue;
				return aValue;
			}
		}
	}
	// Neither pass found a free slot or the key. The table grows, and the put is retried on the
	// same, now larger, table.
	return this.expand().put(aKey, aValue);
}
/**
 * Stores the value anObject in the slot addressed by the key aKey. Returns aValue.
 */
public Object put(Object aKey, boolean aValue) {
	return this.put(aKey, Boolean.valueOf(aValue));
}
/**
 * Stores the value anObject in the slot addressed by the key aKey. Returns aValue.
 */
public Object put(boolean aKey, Object aValue) {
	return this.put(Boolean.valueOf(aKey), aValue);
}
/**
 * Stores the value aValue in the slot addressed by the key aKey unless the key is already present. Returns aValue.
 */
public Object putIfAbsent(Object aKey, Object aValue) {
	int elementsSize = this.keyArray.length;
	int hashIndex = this.hashIndex(aKey);
	for (int i = hashIndex; i < elementsSize; i++) {
		Object each = keyArray[i];
		if (each == null) {
			keyArray[i] = aKey;
			valueArray[i] = aValue;
			elementCount = elementCount + 1;
			if (elementCount > (elementsSize / 2))
				this.expand();
			return aValue;
		} else {
			if (this.eq(each, aKey)) {
				// An existing key keeps its stored value. The given aValue is returned either way,
				// so the caller cannot tell whether an insert happened.
				return aValue;
			}
		}
	}
	for (int i = 0; i < hashIndex - 1; i++) {
		Object each = keyArray[i];
		if (each == null) {
			keyArray[i] = aKey;
			valueArray[i] = aValue;
			elementCount = elementCount + 1;
			if (elementCount > (elementsSize / 2))
				this.expand();
			return aValue;
		} else {
			if (this.eq(each, aKey)) {
				return aValue;
			}
		}
	}
	// The key is known to be absent here, so a plain put after growing acts as an insert.
	return this.expand().put(aKey, aValue);
}
/**
 * Rehashes the keys and values of the receiver with the existing array capacity.
 */
public StLookupTable rehash() {
	return this.rehash(keyArray.length);
}
/**
 * Rehashes the keys and elements of the receiver.
 */
private StLookupTable rehash(int newSize) {
	Object[] newKeys = new Object[newSize];
	Object[] newValues = new Object[newSize];
	// An empty table only needs the new empty arrays.
	if (elementCount > 0) {
		for (int i = 0; i < keyArray.length; i++) {
			Object each = keyArray[i];
			if (each != null) {
				int hashIndex = this.hashIndex(each, newSize);
				if (hashIndex > newSize - 1)
					hashIndex = 0;
				// Linear probe with wraparound. newSize must exceed the number of stored keys, or
				// this loop never finds a free slot.
				while (newKeys[hashIndex] != null) {
					hashIndex = hashIndex + 1;
					if (hashIndex > newSize - 1)
						hashIndex = 0;
				}
				newKeys[hashIndex] = each;
				newValues[hashIndex] = valueArray[i];
			}
		}
	}
	// The new arrays are swapped in only after every entry has been placed.
	keyArray = newKeys;
	valueArray = newValues;
	return this;
}
/**
 * Rehashes the keys and values of the keyArray based on an array index.  Since the rehashing is controlled by array
 * index location, we shift all items around anIndex, then we can rehash individual values and keys around this
 * index location.
 */
private void rehashTo(int anIndex) {
	int index = anIndex;
	int target = anIndex;
	int elementsSize = this.keyArray.length;
	index = index + 1;
	if (index >= elementsSize)
		index = 0;
	Object each = keyArray[index];
	while (each != null) {
		int hashIndex = this.hashIndex(each);
		// Covers the walk after it has wrapped past the end of the array. Here the non-moving
		// range is split, so an entry moves only when its home lies in (index, target].
		if (index < target) {
			if (hashIndex <= target && hashIndex > index) {
				keyArray[target] = each;
				valueArray[target] = valueArray[index];
				target = index;
			}
		} else {
			if (hashIndex <= target || hashIndex > index) {
				keyArray[target] = each;
				valueArray[target] = valueArray[index];
				target = index;
			}
		}
		index = index + 1;
		if (index >= elementsSize)
			index = 0;
		each = keyArray[index];
	}
	keyArray[target] = null;
	valueArray[target] = null;
}
/**
 * Objects are not removed from dictionaries based on their value.
 */
public boolean remove(Object anObject) {
	// Entries can be removed only by key, through removeKey or removeAllKeys.
	throw new RuntimeException("Objects are removed from Dictionaries based on their keys!");
}
/**
 * Remove all of the items who's keys are in anArray. Attempting to remove a non-existant key does not hurt the
 * receiver.
 */
public void removeAllKeys(Object[] anArray) {
	this.primRemoveAllKeys(new ArrayIterator<Object>(anArray));
}
/**
 * Remove all of the items who's keys are in aList. Attempting to remove a non-existant key does not hurt the
 * receiver.
 */
public void removeAllKeys(List aList) {
	this.primRemoveAllKeys(aList.iterator());
}
/**
 * Removes the value at the key char.
 */
public Object removeKey(char aChar) {
	return this.removeKey(Character.valueOf(aChar));
}
/**
 * Removes the value at the key anInteger.
 */
public Object removeKey(int anInteger) {
	return this.removeKey(Integer.valueOf(anInteger));
}
/**
 * Removes the value at the key aKey.  This method will rehash the valueArray and keyArray when necessary.
 */
public Object removeKey(Object aKey) {
	int elementsSize = this.keyArray.length;
	int hashIndex = this.hashIndex(aKey);
	for (int i = hashIndex; i < elementsSize; i++) {
		Object each = keyArray[i];
		if (each == null) {
			return null;
		} else {
			if (this.eq(each, aKey)) {
				Object aValue = valueArray[i];
				// The value is read before rehashTo, which may move another entry into slot i.
				this.rehashTo(i);
				elementCount--;
				return aValue;
			}
		}
	}
	for (int i = 0; i < hashIndex - 1; i++) {
		Object each = keyArray[i];
		if (each == null) {
			return null;
		} else {
			if (this.eq(each, aKey)) {
				Object aValue = valueArray[i];
				this.rehashTo(i);
				elementCount--;
				return aValue;
			}
		}
	}
	return null;
}
/**
 * Removes the value at the key aBoolean.
 */
public Object removeKey(boolean aBoolean) {
	return this.removeKey(Boolean.valueOf(aBoolean));
}
/**
 * Returns the amount of elements in the receiver.
 */
public int size() {
	return this.elementCount;
}
/**
 * Adds a list of all of the associations to 'buf'.
 */
public void toStringForLargeOn(StringBuffer buf) {

	int max = this.size() - 1;
	int i = 0;
	Enumeration e = this.associationElements();
	buf.append("{");
	while (e.hasMoreElements()) {
		((Association) e.nextElement()).assocToStringOn(buf);
		// Only the first 31 associations are followed by a newline.
		if (i++ < 30){
			buf.append(this.getNewLine());
		}
	}
	buf.append("}");
	buf.append("......etc......");
	buf.append(this.getNewLine());
	while (e.hasMoreElements()) {
		((Association) e.nextElement()).assocToStringOn(buf);
		if (i++ < max){
			buf.append(this.getNewLine());
		}
	}
	buf.append("}");

}
/**
 * Adds a list of all of the associations to 'buf'.
 */
public void toStringForSmallOn(StringBuffer buf) {

	int max = this.size() - 1;
	int i = 0;
	Enumeration e = this.associationElements();
	buf.append("{");
	while (e.hasMoreElements()) {
		((Association) e.nextElement()).assocToStringOn(buf);
		// Puts a newline between associations but not after the last one.
		if (i++ < max)
			buf.append(this.getNewLine());
	}
	buf.append("}");

}
public boolean valueEq(Object anObject1, Object anObject2) {
	return anObject1.equals(anObject2);
}
/**
 * Answer the receiver's values as a Vector.
 */
public Vector values() {

	Vector aVector = new Vector(this.size());
	for (int i = 0; i < keyArray.length; i++) {
		if (keyArray[i] != null) {
			// Values come out in slot order, not in insertion order.
			aVector.addElement(valueArray[i]);
		}
	}
	return aVector;
}
}
