package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class StDictionary extends StCollection {

	private int elementCount;

	// lookup table
	private Association[] elementsArray;

public StDictionary() {
	//Create an empty dictionary.

	super();
	initialize(minimumSize());
}

/**
 * Allocates at least twice anInt slots, so anInt entries stay within the half-full limit. For
 * example, 10 gives at least 20.
 */
public StDictionary(int anInt) {
	//Create a dictionary of the given size.

	super();
	initialize(anInt + Math.max(anInt, minimumSize()));
}

public StDictionary(EqualityRelation aRelation) {
/**
	Create an empty dictionary indicating how elements in the
	dictionary should be compared.
*/
	super(aRelation);
}

public StDictionary(HashFunction aFuntion) {
/**
	Create an empty dictionary indicating how elements in the
	dictionary should be hashed.
*/
	super();
	hashFunction(aFuntion);
}

public StDictionary(HashFunction aFuntion, EqualityRelation aRelation) {
/**
	Create an empty dictionary indicating how elements in the
	dictionary should be hashed and compared.
*/
	super(aFuntion, aRelation);
}

private void aboutToAdd(int numberOfElements) {
//Check that there is enough room in the dictionary for the number of elements to the added.

	if (numberOfElements * 2 > elementsArray.length) {
		rehash(numberOfElements * 2);
	}
}

public boolean add(Association anAssociation) {
/**
	Add anAssociation to the receiver and return true.  Replace the value of an existing matching element
	with the value of anAssociation, because anAssociation's key equals an existing element's key.
	Expand the lookup table if there is no room for the element.
*/
	int elementsSize = elementsArray.length;
	Object key = anAssociation.key();
	int hashIndex = hashIndex(key);
	Association each;

	for (int i = hashIndex; i < elementsSize; i++) {
		each = elementsArray[i];
		if (each == null) {
			elementsArray[i] = anAssociation;
			// The post-increment compares the old count, so with length 8 the table doubles only
			// on the sixth insert.
			if (elementCount++ > (elementsSize / 2)) expand();
			return true;
		} else if (eq(each.key(),key)) {
			each.value(anAssociation.value());
			return true;
		}
	}
	for (int i = 0; i < hashIndex - 1; i++) {
		each = elementsArray[i];
		if (each == null) {
			elementsArray[i] = anAssociation;
			if (elementCount++ > (elementsSize / 2)) expand();
			return true;
		} else if (eq(each.key(),key)) {
			each.value(anAssociation.value());
			return true;
		}
	}
	expand().add(anAssociation);
	return true;
}

@Override
public boolean add(Object anObj) {
//Replace/add the given Assocation in the receiver.

	return add((Association) anObj);
}

public Dictionary addAll(Dictionary aDictionary) {
//Make room for the size of aDictionary in the receiver.  Return aDictionary.

    aboutToAdd(aDictionary.size());
    return aDictionary;
}

public Object associationAt(Object aKey) {
//Return the Association wrapping aKey or null if the Association is not in the receiver.

	int elementsSize = elementsArray.length;
	Association each;
	int hashIndex = hashIndex(aKey);
	
	for (int i = hashIndex; i < elementsSize; i++) {
		each = elementsArray[i];
		if (each == null) {
			//element not found
			return null;
		} else if (eq(each.key(),aKey)) {
			return each;
		}
	}
	for (int i = 0; i < hashIndex - 1; i++) {
		each = elementsArray[i];
		if (each == null) {
			//element not found
			return null;
		} else if (eq(each.key(),aKey)) {
			return each;
		}
	}
	return null;
}

public java.util.Enumeration associationElements() {
//Return an Enumeration over the Associations in the receiver.

	return new SetEnumerator(this);
}

/**
 * Keeps the current table length and only empties the slots.
 */
@Override
public void clear() {
/**
	Remove all the elements from the receiver.
*/
	for (int i = 0; i < elementsArray.length; i++) {
		elementsArray[i] = null;
	}
	elementCount = 0;
}

@Override
public Enumeration elements() {
//Return an Enumeration over the elements (associations' values) of the receiver.

	return new DictionaryEnumerator(this);
}

/**
 * Doubles the length. For example, 16 becomes 32.
 */
private StDictionary expand() {
//Rehash receiver into a larger lookup table.

	return rehash(elementsArray.length + elementsArray.length);
}

public Object get(char aChar) {
//Return the value associated with aChar or null if aChar is not a key in the receiver.

	return get(Character.valueOf(aChar));
}

public Object get(int anInteger) {
//Return the value associated with anInteger or null if anInteger is not a key in the receiver.

	return get(Integer.valueOf(anInteger));
}

/**
 * Lookup stops at the first empty slot. This relies on rehashTo keeping probe chains unbroken. A
 * null result does not tell an absent key from a null value.
 */
public Object get(Object aKey) {
//Return the value associated with aKey or null if aKey is not a key in the receiver.

	int elementsSize = elementsArray.length;
	Association each;
	int hashIndex = hashIndex(aKey);

	for (int i = hashIndex; i < elementsSize; i++) {
		each = elementsArray[i];
		if (each == null) {
			//element not found
			return null;
		} else if (eq(each.key(),aKey)) {
			return each.value();
		}
	}
	for (int i = 0; i < hashIndex - 1; i++) {
		each = elementsArray[i];
		if (each == null) {
			//element not found
			return null;
		} else if (eq(each.key(),aKey)) {
			return each.value();
		}
	}
	return null;
}

public Object get(boolean aBoolean) {
//Return the value associated with aBoolean or null if aBoolean is not a key in the receiver.

	return get(Boolean.valueOf(aBoolean));
}

/**
 * Returns the live table, not a copy, so writes through it bypass elementCount.
 */
protected Association[] getElementsArray() {
/**
 * Default accessing method for instance variable elementsArray.
 */

	return elementsArray;
}

private int hashIndex(Object anObject) {
//Return the dictionary hash index for anObject (using the current hashFunction).

	return hashIndex(anObject, elementsArray.length);
}

/**
 * Masking clears the sign bit so the modulo is never negative. For example, a hash of -7 becomes
 * 2147483641, which gives slot 1 when aSize is 8. An aSize of 0 throws ArithmeticException.
 */
private int hashIndex(Object anObject, int aSize) {
//Return the dictionary hash index for anObject (using the current hashFunction).

	return (hashFunction().hashValue(anObject) & 0x7FFFFFFF) % aSize;
}

/**
 * Scans every slot, because values are not hashed. The cost grows with the table length, not with
 * size().
 */
@Override
public boolean includes(Object anObject) {
/**
	Return whether the receiver has an association whose value is anObject.
*/
	for (int i = 0; i < elementsArray.length; i++) {
		if (elementsArray[i] != null) {
			if (valueEq(elementsArray[i].value(),anObject)) {
				return true;
			}
		}
	}
	return false;
}

public boolean includesKey(char aChar) {
/**
	Return whether the receiver has an association with key equal to aChar.
*/
	return includesKey(Character.valueOf(aChar));
}

public boolean includesKey(int anInteger) {
/**
	Return whether the receiver has an association with key equal to anInteger.
*/
	return includesKey(Integer.valueOf(anInteger));
}

public boolean includesKey(Object aKey) {
/**
	Return whether the receiver has an association with key equal to aKey.
*/
	int elementsSize = elementsArray.length;
	Association each;
	int hashIndex = hashIndex(aKey);

	for (int i = hashIndex; i < elementsSize; i++) {
		each = elementsArray[i];
		if (each == null) {
			//element not found
			return false;
		} else if (eq(each.key(),aKey)) {
			return true;
		}
	}
	for (int i = 0; i < hashIndex - 1; i++) {
		each = elementsArray[i];
		if (each == null) {
			//element not found
			return false;
		} else if (eq(each.key(),aKey)) {
			return true;
		}
	}
	return false;
}

public boolean includesKey(boolean aBoolean) {
/**
	Return whether the receiver has an association with key equal to aBoolean.
*/
	return includesKey(Boolean.valueOf(aBoolean));
}

/**
 * Discards all entries and allocates a new table of exactly anInt slots. anInt must be positive,
 * or hashIndex divides by zero.
 */
@Override
public void initialize(int anInt) {
	super.initialize(anInt);
	elementCount = 0;
	elementsArray = new Association[anInt];
}

@Override
public boolean isEmpty() {
/**
	Return whether the receiver is empty (i.e. it has no elements).
*/
	if (elementCount == 0) return true;
	else return false;
}

@Override
public Iterator iterator() {
/**
	Return an Iterator over the elements (associations' values) of the receiver.
*/
	return new DictionaryEnumerator(this);
}

public Enumeration keyElements() {
//Return an Enumeration over the keys of the receiver.

	return new DictionaryKeyEnumerator(this);
}

public Vector keys() {
//Return a Vector of the keys of the receiver.

	Enumeration e = associationElements();
	// Presized to the entry count, so adding keys does not grow the Vector.
	Vector aVector = new Vector(size());
	while (e.hasMoreElements()) {
		aVector.addElement(((Association)e.nextElement()).key());
	}
	return aVector;
}

public boolean notEmpty() {
/**
	Return whether the receiver is not empty (i.e. it has elements).
*/
	if (elementCount != 0) return true;
	else return false;
}

private void primRemoveAllKeys(Iterator e) {
/**
	Remove the associations whose keys match the keys of the associations in e.
*/
	int elementsSize = elementsArray.length;

	while (e.hasNext()) {
		// Every element supplied must be an Association, or a ClassCastException is thrown. Only
		// its key is used.
		Object aKey = ((Association) e.next()).key();
		int hashIndex = hashIndex(aKey);
		boolean done = false;
		Association each;
		int i = hashIndex;
		while (!done) {
			// Wraps the probe to the start of the table.
			if (i >= elementsSize) i = 0;
			each = elementsArray[i];
			if (each == null) {
				// element not found
				done = true;
			} else if (each.key() != this) {
				if (eq(each.key(),aKey)) {
					// element found and removed
					rehashTo(i);
					elementCount--;
					done = true;
				}
			}
			i++;
		}
	}
}

public Object put(char[] aKey, Object aValue) {
/**
	Store aValue under the String made from aKey,
	replacing the value of an existing matching element.
	Return aValue.
*/
	return put(new String(aKey), aValue);
}

public Object put(char aKey, Object aValue) {
/**
	Store aValue under aKey,
	replacing the value of an existing matching element.
	Return aValue.
*/
	return put(Character.valueOf(aKey), aValue);
}

public Object put(int aKey, int aValue) {
/**
	Store aValue under aKey,
	replacing the value of an existing matching element.
	Return aValue.
*/
	return put(Integer.valueOf(aKey), Integer.valueOf(aValue));
}

public Object put(int aKey, Object aValue) {
//Return aValue.

	return put(Integer.valueOf(aKey), aValue);
}

public Object put(Object aKey, char aValue) {
//Return aValue.

	return put(aKey, Character.valueOf(aValue));
}

public Object put(Object aKey, int aValue) {
//Return aValue.

	return put(aKey, Integer.valueOf(aValue));
}

public Object put(Object aKey, Object aValue) {
/**
	Store aValue under aKey,
	replacing the value of an existing matching element.
	Return aValue.
*/
	int elementsSize = elementsArray.length;
	Association each;
	int hashIndex = hashIndex(aKey);

	for (int i = hashIndex; i < elementsSize; i++) {
		each = elementsArray[i];
		if (each == null) {
			elementsArray[i] = new Association(aKey,aValue);
			elementCount++;
			// The load limit is half the table length before the insert. For example, with length
			// 8 the fifth entry makes the count 5, which is over 4, so the table doubles to 16.
			if (elementCount > (elementsSize / 2)) expand();
			return aValue;
		} else if (eq(each.key(),aKey)) {
			each.value(aValue);
			return aValue;
		}
	}
	for (int i = 0; i < hashIndex - 1; i++) {
		each = elementsArray[i];
		if (each == null) {
			elementsArray[i] = new Association(aKey,aValue);
			elementCount++;
			if (elementCount > (elementsSize / 2)) expand();
			return aValue;
		} else if (eq(each.key(),aKey)) {
			each.value(aValue);
			return aValue;
		}
	}
	// No free slot and no matching key were found in the scan, so the table grows and the insert
	// is retried on the larger table.
	return expand().put(aKey, aValue);
}

public Object put(Object aKey, boolean aValue) {
//Return aValue.

	return put(aKey, Boolean.valueOf(aValue));
}

public Object put(boolean aKey, Object aValue) {
//Return aValue.

	return put(Boolean.valueOf(aKey), aValue);
}

public Object putIfAbsent(Object aKey, Object aValue) {
/**
	Store aValue under aKey unless aKey is already present;
	an existing value is left unchanged.
	Return aValue.
*/
	int elementsSize = elementsArray.length;
	Association each;
	int hashIndex = hashIndex(aKey);

	for (int i = hashIndex; i < elementsSize; i++) {
		each = elementsArray[i];
		if (each == null) {
			elementsArray[i] = new Association(aKey,aValue);
			elementCount++;
			if (elementCount > (elementsSize / 2)) expand();
			return aValue;
		} else if (eq(each.key(),aKey)) {
			// The existing value is kept, but the argument is still returned, not the stored
			// value.
			return aValue;
		}
	}
	for (int i = 0; i < hashIndex - 1; i++) {
		each = elementsArray[i];
		if (each == null) {
			elementsArray[i] = new Association(aKey,aValue);
			elementCount++;
			if (elementCount > (elementsSize / 2)) expand();
			return aValue;
		} else if (eq(each.key(),aKey)) {
			return aValue;
		}
	}
	// The retry goes through put. This is equivalent, because the key was not found in the scan.
	return expand().put(aKey, aValue);
}

/**
 * Keeps the length but recomputes every slot with the current hashFunction.
 */
public StDictionary rehash() {
//Rehash all keys in the receiver and return the receiver.

	return rehash(elementsArray.length);
}

/**
 * Re-places every entry with linear probing, wrapping at the end. newSize must exceed
 * elementCount, or the probe finds no empty slot. Returning this lets callers chain, as in
 * expand().put(...).
 */
private StDictionary rehash(int newSize) {
//Rehash all keys in the receiver to a new table of new Size and return the receiver.

	Association[] newElements = new Association[newSize];
	Association each;
	int hashIndex;

	// With no entries there is nothing to copy, so only the new empty table is installed.
	if (elementCount > 0) {
		for (int i = 0; i < elementsArray.length; i++) {
			each = elementsArray[i];
			if (each != null) {
				hashIndex = hashIndex(each.key(), newSize);
				if (hashIndex > newSize - 1) hashIndex = 0;
				while (newElements[hashIndex] != null) {
					hashIndex++;
					if (hashIndex > newSize - 1) hashIndex = 0;
				}
				newElements[hashIndex] = each;
			}
		}
	}		
	elementsArray = newElements;
	return this;
}

/**
 * Removes the entry at anIndex without leaving a hole, so that lookups, which stop at the first
 * null slot, still reach every later entry of the same probe chain. Each following entry moves
 * back into the gap only when the gap lies cyclically between its home slot and its current slot.
 * The walk ends at the first empty slot, which is then the new gap.
 */
private void rehashTo(int anIndex) {

	/* Private. After removing the element at anIndex, start rehashing
		at anIndex + 1.  Stop at the first empty slot. */

	int index = anIndex;
	int target = anIndex;
	int elementsSize = elementsArray.length;
	int hashIndex;
	Association each;
	
	if (++index >= elementsSize) index = 0;
	each = elementsArray[index];
	while (each != null) {
		hashIndex = hashIndex(each.key());
		// Here the scan has wrapped past the end of the table, so the entry moves only if its home
		// slot lies in (index, target].
		if (index < target) {
			if (hashIndex <= target && hashIndex > index) {
				elementsArray[target] = each;
				target = index;
			}
		} else {
			// No wrap: the entry moves if its home slot is at or before the gap, or after its own
			// slot (it wrapped itself). For example, with size 8 and the gap at 3, an entry at 4
			// with home 3 moves to 3. An entry at 5 with home 5 stays.
			if (hashIndex <= target || hashIndex > index) {
				elementsArray[target] = each;
				target = index;
			}
		}
		if (++index >= elementsSize) index = 0;
		each = elementsArray[index];
	}
	elementsArray[target] = null;
}

/**
 * Always throws. Use removeKey or removeAllKeys instead.
 */
@Override
public boolean remove(Object anObject) {
/**
	Raise an error, you must always remove associations by using the key.
*/
	throw new RuntimeException("Objects are removed from Dictionaries based on their keys!");
}

public void removeAllKeys(Object[] anArray) {
/**
	Remove the associations whose keys match those of the elements in anArray.
*/
	primRemoveAllKeys(new ArrayIterator(anArray));
}

public void removeAllKeys(List aList) {
/**
	Remove the associations whose keys match those of the elements in aList.
*/
	primRemoveAllKeys(aList.iterator());
}

public Object removeKey(char aChar) {
/**
	Remove the association whose key equals aChar from the receiver.  Return the value of the association.
*/
	return removeKey(Character.valueOf(aChar));
}

public Object removeKey(int anInt) {
/**
	Remove the association whose key equals anInt from the receiver.  Return the value of the association.
*/
	return removeKey(Integer.valueOf(anInt));
}

/**
 * A null return means either the key is absent or its stored value is null.
 */
public Object removeKey(Object aKey) {
//Remove the association whose key equals aKey.  Return its value, or null if the key is not found.

	int elementsSize = elementsArray.length;
	Association each;
	int hashIndex = hashIndex(aKey);

	for (int i = hashIndex; i < elementsSize; i++) {
		each = elementsArray[i];
		if (each == null) {
			// element not found
			return null;
		} else if (eq(each.key(),aKey)) {
			// element found and removed
			rehashTo(i);
			elementCount--;
			return each.value();
		}
	}
	for (int i = 0; i < hashIndex - 1; i++) {
		each = elementsArray[i];
		if (each == null) {
			// element not found
			return null;
		} else if (eq(each.key(),aKey)) {
			// element found and removed
			rehashTo(i);
			elementCount--;
			return each.value();
		}
	}
	return null;
}

public Object removeKey(boolean aBoolean) {
//Remove the association whose key equals aBoolean from the receiver.  Return the value of the association.

	return removeKey(Boolean.valueOf(aBoolean));
}

@Override
public int size() {
//Return the number of elements in the receiver.

	return elementCount;
}

@Override
public void toStringForLargeOn(StringBuffer buf) {
//Append a String rendering of the receiver to buf.

	int max = size() - 1;
	int i = 0;
	Enumeration e = associationElements();
	buf.append("{");
	while (e.hasMoreElements()) {
		((Association) e.nextElement()).assocToStringOn(buf);
		if (i++ < 30) buf.append(getNewLine());
	}
	buf.append("}");
	buf.append("......etc......");
	buf.append(getNewLine());
	while (e.hasMoreElements()) {
		((Association) e.nextElement()).assocToStringOn(buf);
		if (i++ < max) buf.append(getNewLine());
	}
	buf.append("}");
}

@Override
public void toStringForSmallOn(StringBuffer buf) {
//Append a String rendering of the receiver to buf.

	int max = size() - 1;
	int i = 0;
	Enumeration e = associationElements();
	buf.append("{");
	while (e.hasMoreElements()) {
		((Association) e.nextElement()).assocToStringOn(buf);
		if (i++ < max) buf.append(getNewLine());
	}
	buf.append("}");
}

/**
 * Calls equals on the first argument, so a null stored value throws NullPointerException here.
 */
public boolean valueEq(Object anObject1, Object anObject2) {
/**
	Compare two values for equality.  Return true if the objects are equal,
	false if not.
*/
	return anObject1.equals(anObject2);
}

public Vector values() {
//Return a Vector of the values in the dictionary.

	return asVector();
}
}
