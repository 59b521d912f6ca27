/*
 * Wraps a fixed-length Object array as a List whose size is the array's length and never changes.
 * Insertion methods either store into an existing slot or throw, and removal methods null out
 * slots rather than shifting later ones down. The iteration helpers (apply, detect, conform,
 * accumulate, inBetweenOn) build an ArrayIterator over the array and pass it to the inherited
 * ObjectCollectionWrapper routines. value() swaps in an empty array for null, so each method can
 * read the length without a null check. value(Object[]) keeps the caller's array itself, so
 * outside writes to it show through.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class Array extends ObjectCollectionWrapper implements List {
    
    /**
     * Backing array, null until set; always read through value(), which replaces null by an empty
     * array.
     */
    private Object[] fValue;
    
public Array() {
	super();
}
/**
 * Wraps anArray directly without copying, so writes through this list change the caller's array
 * and the reverse.
 */
public Array(Object[] anArray) {
	super();
	value(anArray);
}
/**
 * Creates aSize null slots; the size is fixed from here on.
 */
public Array(int aSize) {
	super();
	value(new Object[aSize]);
}
public Array(Object anObject) {
    super();
    value(array(anObject));
}
public Array(Object anObj1, Object anObj2) {
    super();
    value(array(anObj1, anObj2));
}
public Array(Object anObj1, Object anObj2, Object anObj3) {
    super();
    value(array(anObj1, anObj2, anObj3));
}
public Array(Object anObj1, Object anObj2, Object anObj3, Object anObj4) {
    super();
    value(array(anObj1, anObj2, anObj3, anObj4));
}
public Object accumulate(AccumulatingFunction aFunction, Object initValue) {
	
	return accumulate(new ArrayIterator((Object[]) value()), aFunction, initValue);
				
}
/**
 * Stores obj at position i; the array does not grow.
 */
public void add(int i, Object obj) {
	// Only the upper bound is checked here; a negative i reaches the array store and fails there
	// with the JVM's own ArrayIndexOutOfBoundsException.
	if (i >= value().length)
		throw new ArrayIndexOutOfBoundsException(i + " >= " + value().length);
	((Object[]) value())[i] = obj;
}
public boolean add(Object obj) {
	throw new ShouldNotImplement();
}
public boolean addAll(int i, Collection c) {
	throw new ShouldNotImplement();
}
public boolean addAll(Object obj) {
	throw new ShouldNotImplement();
}
public boolean addAll(Collection c) {
	throw new ShouldNotImplement();
}
public void apply(VoidFunction aFunction) {
	super.apply(new ArrayIterator((Object[]) value()), aFunction);
}
public void applyWith(Object[] anArray2, TwoValuedFunction aFunction) {
	super.applyWith(new ArrayIterator((Object[]) value()),
	new ArrayIterator(anArray2),
	aFunction);
}
public void applyWithIndex(TwoValuedIntFunction aFunction) {
	super.applyWithIndex(new ArrayIterator((Object[]) value()), aFunction);
					
}
/**
 * These static helpers build a new array of exactly the given arity and back the convenience
 * constructors above.
 */
public static Object[] array(int anInt) {
	return new Object[anInt];
}
public static Object[] array(Object anObject) {
	Object anArray[] = new Object[1];
	anArray[0] = anObject;
	return anArray;
}
public static Object[] array(Object anObj1, Object anObj2) {
	Object anArray[] = new Object[2];
	anArray[0] = anObj1;
	anArray[1] = anObj2;
	return anArray;
}
public static Object[] array(Object anObj1, Object anObj2, Object anObj3) {
	Object anArray[] = new Object[3];
	anArray[0] = anObj1;
	anArray[1] = anObj2;
	anArray[2] = anObj3;
	return anArray;
}
public static Object[] array(Object anObj1, Object anObj2, Object anObj3, Object anObj4) {
	Object anArray[] = new Object[4];
	anArray[0] = anObj1;
	anArray[1] = anObj2;
	anArray[2] = anObj3;
	anArray[3] = anObj4;
	return anArray;
}
public Object at(int index) {
	Object result = null;
	// The upper bound is checked first so the message shows the length; a negative index reaches
	// the array access, whose exception is caught and replaced by one saying the index is below
	// zero, e.g. at(-2) reports "-2 < 0".
	if (index >= ((Object[]) value()).length)
		throw new ArrayIndexOutOfBoundsException(index + " >= " + value().length);
	try {
		result = ((Object[]) value())[index];
	}
	catch (ArrayIndexOutOfBoundsException e) {
		throw new ArrayIndexOutOfBoundsException(index + " < 0");
	}

	return result;
}
/**
 * Sets every slot to null; the size stays the same.
 */
public void clear() {
    for (int i = 0; i < size(); i++) {
        ((Object[]) value())[i] = null;
    }
}
public Object[] collect(Function aFunction) {
	// Maps each slot through aFunction into a new array of the same length; the wrapped array is
	// left untouched.
	Object[] newArray = new Object[((Object[]) value()).length];
	for (int i = 0; i < ((Object[]) value()).length; i++) {
		newArray[i] = aFunction.value(((Object[]) value())[i]);
	}
	return newArray;
}
public void commaSpaceInBetweenOn(StringBuffer aBuffer) {
	super.inBetweenOn(new ArrayIterator((Object[]) value()),
		(Function) null,
		", ",
		aBuffer);
}
public Object[] concatenate(Object[] anArray2) {
	Object[] anArray;
	
	// Result length is this length plus anArray2's, e.g. 3 and 2 give 5; this array fills indexes
	// 0 to 2 and anArray2 starts at index 3.
	anArray = new Object[((Object[]) value()).length + anArray2.length];
	
	for (int i = 0; i < ((Object[]) value()).length; i++) {
		anArray[i] = ((Object[]) value())[i];
	}
	
	for (int i = 0; i < anArray2.length; i++) {
		anArray[((Object[]) value()).length + i] = anArray2[i];
	}
	
	return anArray;
	}
public boolean conform(BooleanFunction aFunction) {
	return super.conform(new ArrayIterator((Object[]) value()), aFunction);
}
public boolean contains(Object anObject) {
    // Delegates to indexOf, so matching calls anObject.equals on each slot from index 0.
    if (indexOf(anObject) >= 0) {
        return true;
    }
    else {
        return false;
    }
}
public boolean containsAll(Collection c) {
	// Returns false at the first element of c not found here; an empty c yields true.
	Iterator it = c.iterator();
	while (it.hasNext()) {
	    if (!contains(it.next())) {
	        return false;
	    }
	}
    return true;
}
public Object[] copy() {
	return copy(0);
}
public Object[] copy(int start) {
	// Copies from start through the last index; e.g. size 5 and copy(2) gives a length-3 array, m
	// = 4 - 2 = 2, and slots 0 to 2 take at(2) to at(4).
	return copy(start, size() - 1);
}
public Object[] copy(int start, int end) {
    Object[] aNewArray = array(
		java.lang.Math.max(
			size() - start,
			0));

    if (aNewArray.length == 0 || start > end || start < 0 || end < 0) {
        return aNewArray;
    }
    else {
        int m = java.lang.Math.min(end, size() - 1) - start;
        for (int i = 0; i <= m; i++) {
            aNewArray[i] = at(i + start);
        }
        return aNewArray;
    }

}
public void copyInto(Object[] anArray) {
	// Copies from the last index down to 0; anArray must be at least as long as this array or the
	// first store throws.
	int i = ((Object[]) value()).length;
	while (i-- > 0) {
	    anArray[i] = ((Object[]) value())[i];
	}
	}
public Object detect(BooleanFunction aFunction) {
	return super.detect(new ArrayIterator((Object[]) value()), aFunction);
}
public Iterator dual(Object[] anArray2) {
	return new MultiIterator((Object[]) value(), anArray2);
}
public boolean eq(Object[] array2) {
	// The same array instance short-circuits to true; otherwise the lengths must match and each
	// slot is compared with equals called on this array's element.
	if (value() == array2)
		return true;
	
	if (((Object[]) value()).length != array2.length)
		return false;
	
	for (int i = 0; i < ((Object[]) value()).length; i++) {
		if (! ((Object[]) value())[i].equals(array2[i]))
			return false;
	}
	return true;
	}
public boolean equals(Object o) {
    // Compares pairwise with a null-safe test, but only against other Array instances; the final
    // check makes different lengths unequal, e.g. {a,b} against {a,b,c} leaves e2 with one
    // element, so the result is false.
    if (o == this)
		return true;
	if (!(o instanceof Array))
		return false;
	
	Iterator e1 = iterator();
	Iterator e2 = ((Array) o).iterator();
	while (e1.hasNext() && e2.hasNext()) {
	    Object o1 = e1.next();
		Object o2 = e2.next();
		if (!(o1==null ? o2==null : o1.equals(o2)))
		    return false;
	}
	return !(e1.hasNext() || e2.hasNext());
}
/**
 * Reads index 0 with no empty check, so a zero-length array throws ArrayIndexOutOfBoundsException;
 * last() behaves the same.
 */
public Object first() {
	return ((Object[]) value())[0];
}
public Object get(int index) {
	return at(index);
}
public int hashCode() {
	    // Same formula as List.hashCode (31 times the running hash plus the element hash, null
	    // counting 0), so arrays that are equal under equals hash alike.
	    int hashCode = 1;
		for (int i = 0; i < size(); i++) {
	        hashCode = 31*hashCode + (((Object[]) value())[i]==null ? 0 : ((Object[]) value())[i].hashCode());
	    }
	    return hashCode;
	}
public void inBetweenOn(Function aFunction, String aString, StringBuffer aBuffer) {
	super.inBetweenOn(new ArrayIterator((Object[]) value()), aFunction, aString, aBuffer);
}
public void inBetweenOn(String aString, StringBuffer aBuffer) {
	inBetweenOn(new ArrayIterator((Object[]) value()), (Function) null, aString, aBuffer);
}
public int indexOf(Object anObject) {
	return indexOf(anObject, 0);
}
public int indexOf(Object anObject, int index) {
	// Scans forward from index and returns the first match; -1 when nothing matches or index is at
	// or past the end.
	for (int i = index; i < ((Object[]) value()).length; i++) {
		if (anObject.equals(((Object[]) value())[i])) {
			return i;
		}
	}
	return -1;
}
/**
 * The array counts as empty when every slot is null.
 */
public boolean isEmpty() {
    return conform(new BooleanFunction() {
        public boolean value(Object anObject) {
            if (anObject == null) {
                return true;
            }
            else {
                return false;
            }
        }
    });
}
public Iterator iterator() {
	return (new ArrayIterator((Object[]) value()));
}
public Object last() {
	return ((Object[]) value())[((Object[]) value()).length-1];
}
public int lastIndexOf(Object anObject) {
        // Null is handled on its own so null slots can be found; otherwise it scans from the end
        // with anObject.equals and returns the highest matching index or -1.
        if (anObject==null) {
    	    for (int i=size()-1; i>=0; i--) {
    	        if (((Object[]) value())[i]==null)
    	            return i;
    	    }
    	} 
    	else {
    	    for (int i=size()-1; i>=0; i--) {
    	        if (anObject.equals(((Object[]) value())[i])) {
    	            return i;
    	        }
    	    }
        }
    return -1;
}
public ListIterator listIterator() {
	throw new UnderConstruction();
}
public ListIterator listIterator(int i) {
	throw new UnderConstruction();
}
public Iterator pairwise() {
	return new PairwiseIterator((Object[]) value());
}
public void put(Object obj, int index) {
	set(obj, index);
}
/**
 * Unlike at and set(Object,int), this checks both bounds and throws IndexOutOfBoundsException;
 * only set(int,Object) uses it.
 */
private void rangeCheck(int index) {
    if (index < 0 || index >= this.size()) {
        throw new IndexOutOfBoundsException("Index: " + index + ","
        + "Size: " + this.size());
    }
}
/**
 * Returns the element at position i without removing it.
 */
public Object remove(int i) {
	if (i >= ((Object[]) value()).length)
		throw new ArrayIndexOutOfBoundsException(i + " >= " + value().length);
	else {
		Object obj = ((Object[]) value())[i];
		return obj;
	}
}
/**
 * Clears the first slot equal to o; the size stays the same.
 */
public boolean remove(Object o) {
	
	// A null argument never matches, so null slots are left alone and false is returned.
	if (o == null) {
	    return false;
	} 
	else {
	    for (int i = 0; i < size(); i++)
	        if (o.equals(((Object[]) value())[i])) {
	            ((Object[]) value())[i] = null;
	            return true;
	    }
	}
    return false;
}
public boolean removeAll(Collection c) {
	if (c == null || c.isEmpty()) return false;
    Iterator it = c.iterator();
    boolean modified = true;
    while (it.hasNext()) {
        modified = modified && remove(it.next());
    }
    return modified;
}
public boolean retainAll(Collection c) {
	// A null or empty c returns false without clearing anything; otherwise every slot whose value
	// c does not contain is set to null.
	if (c == null || c.isEmpty()) return false;
    boolean modified = false;
    for (int i = 0; i < size(); i++) {
        if (!c.contains(((Object[]) value())[i])) {
            ((Object[]) value())[i] = null;
            modified = true;
        }
    }
    return modified;
}
public Object[] reverse() {
    // Writes slot i to index l-(i+1), e.g. with length 4 slot 0 goes to 3 and slot 3 to 0; the
    // result is a new array.
    int l = ((Object[]) value()).length;
    Object[] anArray = new Object[l];
    for (int i = 0; i < l; i++) {
        anArray[l - (i + 1)] = ((Object[]) value())[i];
    }
    return anArray;
}
public Enumeration reverseEnumerator() {
    return new ReverseArrayEnumerator((Object[]) value());
}
public Object[] select(BooleanFunction aFunction) {
	Object[] newArray = new Object[((Object[]) value()).length];
	int j = 0;
	for (int i = 0; i < ((Object[]) value()).length; i++) {
		if (aFunction.value(((Object[]) value())[i])) {
			newArray[j++] = ((Object[]) value())[i];
		}
	}
	Object[] finalArray = new Object[j + 1];
	System.arraycopy(newArray, 0, finalArray, 0, j);
	return finalArray;
	}
public Object set(int index, Object element) {
    // Checks both bounds, stores element and returns that same element.
    rangeCheck(index);
    ((Object[]) value())[index] = element;
    return element;
}
public void set(Object obj, int index) {
	// Only the upper bound is checked; put(Object,int) delegates here.
	if (index >= ((Object[]) value()).length)
		throw new ArrayIndexOutOfBoundsException(index + " >= " + value().length);
	((Object[]) value())[index] = obj;
}
public void setAll(final Object obj) {
    applyWithIndex(new TwoValuedIntFunction() {
    	public Object value(Object anObject, int i) {
    		set(anObject, i);
    		return anObject;
    	}
    });
}
public int size() {
				return ((Object[]) value()).length;
	}
public void spaceInBetweenOn(StringBuffer aBuffer) {
	super.inBetweenOn(new ArrayIterator((Object[]) value()),
		(Function) null,
		" ",
		aBuffer);
}
public List subList(int fromIndex, int toIndex) {        
    // Same bound checks as List.subList, but the result is a new ArrayList copy of slots fromIndex
    // to toIndex-1, so changes to it do not write back.
    if (fromIndex < 0)
        throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
    if (toIndex > size())
        throw new IndexOutOfBoundsException("toIndex = " + toIndex);
    if (fromIndex > toIndex)
        throw new IllegalArgumentException("fromIndex(" + fromIndex +
                           ") > toIndex(" + toIndex + ")");

    List<Object> aList = new ArrayList<Object>();
    for (int i=fromIndex; i<toIndex; i++)
        aList.add(((Object[]) value())[i]);
    return aList;
}
public Object[] toArray() {
    // Returns copy(), a new array holding every slot.
    return copy();
}
public Object[] toArray(Object[] a) {
    // Allocates a new array of a's component type when a is too short; when a is longer, the slot
    // just past the last element is nulled, e.g. size 2 into a length-4 array sets a[2] to null
    // and leaves a[3].
    int size = size();
    if (a.length < size)
    	a = (Object[])java.lang.reflect.Array.newInstance(
                                 a.getClass().getComponentType(), size);

    for (int i=0; i<size; i++)
    	a[i] = ((Object[]) value())[i];

    if (a.length > size)
    	a[size] = null;

    return a;
    
}
public List toList() {
       // Copies every slot, nulls included, into a new list presized to the array length; toVector
       // does the same with a Vector.
       int max = ((Object[]) value()).length;
       List aList = new ArrayList(max);
       for (int i=0; i<max; i++)
            aList.add(((Object[]) value())[i]);
       return aList;
}
public String toString() {
	StringBuffer aBuffer = new StringBuffer();
	// Produces the short class name followed by the elements joined with ", " inside braces.
	aBuffer.append(ClassShortName.name(this));
	aBuffer.append(" {");
	commaSpaceInBetweenOn(aBuffer);
	aBuffer.append("}");	
	return aBuffer.toString();
}
public StSet toStSet() {
	// Adds each slot in index order into a new StSet.
	StSet aSet = new StSet();
	Iterator e = new ArrayIterator((Object[]) value());
	while (e.hasNext()) {
		aSet.add(e.next());
		}
	return aSet;
	}
public Vector toVector() {
    	   int max = ((Object[]) value()).length;
    	   Vector aVector = new Vector(max);
    	   for (int i=0; i<max; i++)
    	        aVector.addElement(((Object[]) value())[i]);
    	   return aVector;
}
public Object[] value() {
	// Replaces a null backing array with an empty one on first read, so size() and the loops see
	// length 0 instead of failing.
	if (fValue == null) {
		fValue = new Object[0];
	}
	return fValue;
}
public void value(Object[] aValue) {
	fValue = aValue;
}
}
