package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Wraps a List. List operations write through to the wrapped list, while collect, select, reject,
 * copy, reverse and concatenate return new lists and leave it unchanged.
 */
public class ListWrapper extends ObjectCollectionWrapper implements
		java.util.List {

	private List fValue;

	/*
	 * Constructors
	 */
	public ListWrapper() {
	}

	/**
	 * The object becomes the only element of a new list. An argument whose static type is List
	 * goes to the List overload instead.
	 */
	public ListWrapper(Object anObject) {
		super();
		value(list(anObject));
	}

	public ListWrapper(List aList) {
		super();
		// The list is held, not copied, so changes made through this wrapper appear in the
		// caller's list. A null list is replaced by an empty ArrayList on first use.
		value(aList);

	}
	
	/**
	 * Perform an accumulation operation on the elements of this list by applying an 
	 * operator to the elements of this list in turn.
	 * 
	 * @param aFunction Operator to apply on this list's elements.
	 * @param initValue Initial value as the first operand for the first operation.
	 * 
	 * @return The result of the accumulation.
	 */
	public Object accumulate(AccumulatingFunction aFunction, Object initValue) {
		return accumulate(value().iterator(), aFunction, initValue);
	}

	/**
	 * Inserts the specified element at the specified position in this list
	 * (optional operation).
	 * 
	 * @param index
	 * @param element
	 */
	public void add(int index, Object element) {
		value().add(index, element);
	}

	/**
	 * Appends the specified <e>anObject</e> to this list. It always returns
	 * true.
	 * 
	 * @param anObject
	 *            java.lang.Object
	 * @return boolean
	 */
	public boolean add(Object anObject) {
		return value().add(anObject);
	}
	
	/***
	 * Appends the specified element to this List iff it is not null.
	 * Returns false if it was null
	 * 
	 * @param o to add iff not null
	 * 
	 * @return Boolean true if added, false if not.
	 */
	public boolean addIfNotNull(Object o) {
		// Null is refused without touching the list. Otherwise the element goes through add, so an
		// override of add also applies here.
		if (o == null) {
			return false;
		}
		return this.add(o);
	}

	/**
	 * Adds all of the elements of <e>int[] source</e> to this list.
	 * 
	 * @param source
	 *            int[]
	 * @return boolean
	 */
	public boolean addAll(int[] source) {
		// Null returns false and adds nothing. An empty array returns true. Each int is boxed to
		// an Integer, which is the form toIntArray reads back.
		if (source == null) {
			return false;
		}
		for (int i = 0; i < source.length; i++) {
			value().add(Integer.valueOf(source[i]));
		}
		return true;
	}

	/**
	 * Adds all of the elements of <e>Object[] source</e> to this list.
	 * 
	 * @param source
	 *            Object[]
	 * @return boolean
	 */
	public boolean addAll(Object[] source) {
		// Same contract as the int[] overload: null gives false, and the elements are appended in
		// array order.
		if (source == null)
			return false;
		Iterator e = new ArrayIterator(source);
		while (e.hasNext()) {
			value().add(e.next());
		}
		return true;
	}

	public boolean addAll(int index, Collection c) {
		return value().addAll(index, c);
	}

	public boolean addAll(Collection c) {
		return value().addAll(c);
	}

	/**
	 * Adds all of the elements of <e>Vector aVector</e> to this list.
	 * 
	 * @param aVector
	 *            Vector
	 * @return boolean
	 */
	public boolean addAll(Vector aVector) {
		// Unlike the array overloads, a null Vector throws NullPointerException. The result is
		// true even when the Vector is empty.
		Enumeration e = aVector.elements();
		while (e.hasMoreElements()) {
			value().add(e.nextElement());
		}
		return true;
	}

	/**
	 * Returns after applying <e>VoidFunction aFunction</e> to each element in
	 * the List.
	 * 
	 * @param aFunction
	 *            VoidFunction
	 */
	public void apply(VoidFunction aFunction) {
		super.apply(value().iterator(), aFunction);
	}

	/**
	 * Returns after applying <e>TwoValuedFunction aFunction</e> to all the
	 * elements of the Vector and the 2nd Vector.
	 * 
	 * @param aVector2
	 *            java.util.Vector
	 * @param aFunction
	 *            TwoValuedVoidFunction
	 */
	public void applyWith(List aVector2, TwoValuedFunction aFunction) {
		super.applyWith(this.value().iterator(), aVector2.iterator(), aFunction);
	}

	/**
	 * Returns after applying <e>TwoValuedIntFunction aFunction</e> to all the
	 * elements of the Vector and to the indices.
	 * 
	 * @param aFunction
	 *            TwoValuedIntFunction
	 */
	public void applyWithIndex(TwoValuedIntFunction aFunction) {
		super.applyWithIndex(value().iterator(), aFunction);
	}

	/**
	 * Removes all elements from this List.
	 * 
	 */

	public void clear() {
		value().clear();
	}

	/**
	 * Returns a new list of modified elements after applying
	 * <e>Function aFunction</e> to all the elements of the List.
	 * 
	 * @param aFunction
	 *            Function
	 * @return Returns a new list of modified elements
	 */
	public List collect(Function aFunction) {
		// The result has the same size and order as this list. This list is not modified.
		ArrayList aList = new ArrayList(value().size());
		Iterator e = value().iterator();
		while (e.hasNext()) {
			aList.add(aFunction.value(e.next()));
		}
		return aList;
	}

	/**
	 * Iteratively adds a <e>comma and space</e> after every receiver element
	 * (except the last) to the specified output stream.
	 * 
	 * @param aBuffer
	 *            StringBuffer output stream.
	 */
	public void commaSpaceInBetweenOn(StringBuffer aBuffer) {
		super.inBetweenOn(this.value().iterator(), null, ", ", aBuffer);
	}

	/**
	 * Returns a new list of elements that is the concatenation of this and
	 * <e>List aList</e>
	 * 
	 * @param aList
	 *            List
	 * @return List
	 */
	public List concatenate(List aList) {
		// A null argument yields a plain copy of this list.
		List aNewList = new ArrayList();
		aNewList.addAll(value());
		if (aList == null) {
			return aNewList;
		}
		aNewList.addAll(aList);
		return aNewList;
	}

	/**
	 * Boolean test returns true if all the elements in the List conform to the
	 * Boolean Function.
	 * 
	 * @param aFunction
	 *            BooleanFunction
	 * @return boolean
	 */
	public boolean conform(BooleanFunction aFunction) {
		return conform(value().iterator(), aFunction);
	}

	/**
	 * Returns true if this list contains the specified element.
	 * 
	 * @param anObject
	 * @return boolean
	 */
	public boolean contains(Object anObject) {
		return value().contains(anObject);
	}

	/**
	 * Returns true if the list contains all the elements in the Collection.
	 * 
	 * @param c Collection
	 * @return boolean
	 */
	public boolean contains(Collection c) {
		// A Collection argument whose static type is Collection selects this overload. It then
		// tests for every element, not for the collection as a single element.
		return value().containsAll(c);
	}

	/**
	 * Returns true if this Collection contains all the elements in the specified Collection
	 * 
	 * @param c Collection
	 * @return boolean
	 */
	public boolean containsAll(Collection c) {
		return value().containsAll(c);
	}

	/**
	 * Returns a copy of the Vector from the start to end.
	 * 
	 * @return List List
	 */
	public List copy() {
		return copy(0);
	}

	public List copy(int start) {
		// The end defaults to the last index. On an empty list that is -1, so the result is empty.
		return copy(start, size() - 1);
	}

	/**
	 * Both bounds are inclusive, and end is clamped to the last index. For example, with size 3,
	 * copy(1, 10) returns elements 1 and 2. A negative bound, start > end, or a start past the end
	 * all give an empty list rather than an exception.
	 */
	public List copy(int start, int end) {
		ArrayList aList = new ArrayList(size());
		if (start > end) {
			return aList;
		}
		if (start < 0) {
			return aList;
		}
		if (end < 0) {
			return aList;
		}
		int m = Math.min(end, size() - 1);
		for (int i = start; i <= m; i++) {
			aList.add(value().get(i));
		}
		return aList;
	}

	/**
	 * Returns the first Object in the list that conforms to the Boolean
	 * Function otherwise return null.
	 * 
	 * @param aFunction
	 *            BooleanFunction
	 * @return Object
	 */
	public Object detect(BooleanFunction aFunction) {
		Iterator e = value().iterator();
		while (e.hasNext()) {
			Object each = e.next();
			// Returns the first match in list order. A null result cannot tell "no match" apart
			// from a matching null element.
			if (aFunction.value(each)) {
				return each;
			}
		}
		return null;
	}

	/**
	 * Returns an iterator over two Vectors.
	 * 
	 * @param aList
	 * @return Iterator
	 */
	public Iterator dual(List aList) {
		return new MultiIterator(value(), aList);
	}

	/**
	 * Returns an Iterator over both the elements and their indices.
	 * 
	 * @return IteratorWithIndex, an iterator containing both elements and
	 *         indices.
	 */
	public IteratorWithIndex elementsWithIndex() {
		return new IteratorWithIndex(value());
	}

	/**
	 * Returns the first element of the List.
	 * 
	 * @return Object
	 */
	public Object first() {
		// An empty list gives null, just as a null first element does. last() behaves the same
		// way.
		if (size() == 0) {
			return null;
		} else {
			return get(0);
		}
	}

	public Object get(int index) {
		return value().get(index);
	}

	/**
	 * Iteratively adds and using <e>String aString</e> and <e>Function
	 * aFunction</e> after every receiver element (except the last) to the
	 * specified output stream.
	 * 
	 * @param aFunction
	 *            Function
	 * @param aString
	 *            String
	 * @param aBuffer
	 *            StringBuffer output stream.
	 */
	public void inBetweenOn(Function aFunction, String aString,
			StringBuffer aBuffer) {
		super.inBetweenOn(value().iterator(), aFunction, aString, aBuffer);
	}

	/**
	 * Iteratively adds and using <e>String aString</e> after every receiver
	 * element (except the last) to the specified output stream.
	 * 
	 * @param aString
	 *            String
	 * @param aBuffer
	 *            StringBuffer output stream.
	 */
	public void inBetweenOn(String aString, StringBuffer aBuffer) {
		super.inBetweenOn(value().iterator(), null, aString, aBuffer);
	}

	/**
	 * Returns the index of the first occurrence of the element, searching
	 * from the front.
	 * 
	 * @return int index of the element, or -1 if not found.
	 */
	public int indexOf(Object anObject) {
		return value().indexOf(anObject);
	}

	public boolean isEmpty() {
		return value().isEmpty();
	}

	public Iterator iterator() {
		return value().iterator();
	}

	/**
	 * Returns the last Object in the list.
	 * 
	 * @return Object
	 */
	public Object last() {
		if (size() == 0) {
			return null;
		} else {
			return get(size() - 1);
		}
	}

	public int lastIndexOf(Object anObject) {
		return value().lastIndexOf(anObject);
	}

	/**
	 * Creates and returns a list initialized to contain an object.
	 * 
	 * @param anObject
	 *            java.lang.Object
	 * @return List
	 */
	public static List list(Object anObject) {
		// Null arguments are stored as elements. The returned list is a new, modifiable ArrayList.
		ArrayList aList = new ArrayList();
		aList.add(anObject);
		return aList;
	}

	/**
	 * Creates and returns a list initialized to contain two objects.
	 * 
	 * @param anObj1
	 *            java.lang.Object
	 * @param anObj2
	 *            java.lang.Object
	 * @return List
	 */
	public static List list(Object anObj1, Object anObj2) {
		ArrayList aList = new ArrayList();
		aList.add(anObj1);
		aList.add(anObj2);
		return aList;
	}

	/**
	 * Creates and returns a list initialized to contain three objects.
	 * 
	 * @param anObj1
	 *            java.lang.Object
	 * @param anObj2
	 *            java.lang.Object
	 * @param anObj3
	 *            java.lang.Object
	 * @return List
	 */
	public static List list(Object anObj1, Object anObj2, Object anObj3) {
		ArrayList aArrayList = new ArrayList();
		aArrayList.add(anObj1);
		aArrayList.add(anObj2);
		aArrayList.add(anObj3);
		return aArrayList;
	}

	/**
	 * Creates and returns a list initialized to contain four objects.
	 * 
	 * @param anObj1
	 *            java.lang.Object
	 * @param anObj2
	 *            java.lang.Object
	 * @param anObj3
	 *            java.lang.Object
	 * @param anObj4
	 *            java.lang.Object
	 * @return List
	 */
	public static List list(Object anObj1, Object anObj2, Object anObj3,
			Object anObj4) {
		ArrayList aArrayList = new ArrayList();
		aArrayList.add(anObj1);
		aArrayList.add(anObj2);
		aArrayList.add(anObj3);
		aArrayList.add(anObj4);
		return aArrayList;
	}

	public ListIterator listIterator() {
		return value().listIterator();
	}

	public ListIterator listIterator(int index) {
		return value().listIterator(index);
	}

	/**
	 * Returns an iterator whose elements are pairs of the elements of an list.
	 * 
	 * @return Iterator.
	 */
	public Iterator pairwise() {
		return new PairwiseIterator(value());
	}

	// Transforming
	/**
	 * Returns a new List of Objects after removing all elements from the
	 * receiver that conform to the <e>InclusionFunction aFunction</e>.
	 * 
	 * @param aFunction
	 *            InclusionFunction
	 * @return List
	 */
	public List reject(InclusionFunction aFunction) {
		// Keeps the elements the function does not include, in their original order.
		ArrayList aList = new ArrayList(value().size());
		Iterator e = value().iterator();
		while (e.hasNext()) {
			Object each = e.next();
			if (!aFunction.value(each)) {
				aList.add(each);
			}
		}
		return aList;
	}

	/**
	 * Returns the element removed.
	 * 
	 * @param index
	 * @return Object object removed.
	 */
	public Object remove(int index) {
		return value().remove(index);
	}

	/**
	 * Returns true iff the element was in the receiver and removed.
	 * 
	 * @param anObject
	 *            java.lang.Object
	 * @return boolean
	 */
	public boolean remove(Object anObject) {
		return value().remove(anObject);
	}

	/**
	 * Returns true iff all the elements were in the receiver and removed.
	 * 
	 * @param c Collection
	 * @return boolean
	 */
	public boolean removeAll(Collection c) {
		return value().removeAll(c);
	}

	/**
	 * Retains only those Objects in the collection <e>c</e>.
	 * 
	 * @return boolean
	 */
	public boolean retainAll(Collection c) {
		return value().retainAll(c);
	}

	/**
	 * Returns a reversed list.
	 * 
	 * @return List
	 */
	public List reverse() {
		// Builds a new list, so the wrapped list keeps its order.
		Iterator it = reverseIterator();
		ArrayList aList = new ArrayList();
		while (it.hasNext()) {
			aList.add(it.next());
		}
		return aList;
	}

	/**
	 * Returns reverse iterator for the receiver
	 * 
	 * @return Iterator
	 */
	public Iterator reverseIterator() {
		return new ReverseListIterator(value());
	}

	/**
	 * Returns a new Vector consisting of only the elements conforming to the
	 * BooleanFunction
	 * 
	 * @param aFunction
	 *            BooleanFunction
	 * @return List
	 */
	public List select(BooleanFunction aFunction) {
		ArrayList newVector = new ArrayList();
		Iterator e = value().iterator();
		while (e.hasNext()) {
			Object each = e.next();
			if (aFunction.value(each)) {
				newVector.add(each);
			}
		}
		return newVector;
	}

	/**
	 * Returns the object that has been replaced by the object at <e>index</e>.
	 * 
	 * @param index
	 *            in the List
	 * @param anObject
	 *            Object object which will replace the current object at the
	 *            index
	 * @return Object The replaced object
	 */
	public Object set(int index, Object anObject) {
		return value().set(index, anObject);
	}

	public int size() {
		return value().size();
	}

	/**
	 * Sorts the wrapped list in place and returns it, not a copy. Anyone holding that list sees
	 * the new order.
	 */
	public List sort() {
		ListSorter aSorter = new ListSorter();
		aSorter.sort(value());
		return this.value();
	}

	// Sorting
	/**
	 * Returns a sorted the indicated Vector.
	 * 
	 * @param aRelation
	 * @return List
	 */
	public List sort(OrderRelation aRelation) {
		ListSorter aSorter = new ListSorter(aRelation);
		aSorter.sort(value());
		return this.value();

	}

	/**
	 * Iteratively adds a <e>space</e> after every receiver element (except the
	 * last) to the specified output stream.
	 * 
	 * @param aBuffer
	 *            StringBuffer output stream.
	 */
	public void spaceInBetweenOn(Vector aVector, StringBuffer aBuffer) {
		super.inBetweenOn(this.value().iterator(), null, " ", aBuffer);
	}

	public List subList(int start, int end) {
		// The sublist is backed by the wrapped list, so changes to it write through.
		return value().subList(start, end);
	}

	/**
	 * Returns an Array containing all of the elements of the Vector.
	 * 
	 * @return Object[]
	 */
	public Object[] toArray() {
		return toArray(new Object[value().size()]);
	}

	/**
	 * Fills the given array from index 0 and returns that same array. The array must hold at least
	 * size() elements or ArrayIndexOutOfBoundsException is thrown. Slots past size() are left as
	 * they were.
	 */
	public Object[] toArray(Object[] anArray) {
		Iterator e = value().iterator();
		int i = -1;
		while (e.hasNext()) {
			i++;
			anArray[i] = e.next();
		}
		return anArray;
	}

	public float[] toFloatArray(Vector aVector) {
		Iterator e = this.value().iterator();
		float[] anArray = new float[value().size()];
		int i = -1;
		while (e.hasNext()) {
			i++;
			// Every element must be a Float. Other types throw ClassCastException, and a null
			// element throws NullPointerException.
			anArray[i] = ((Float) e.next()).floatValue();
		}
		return anArray;
	}

	public int[] toIntArray() {
		Iterator e = this.value().iterator();
		int[] anArray = new int[value().size()];
		int i = -1;
		while (e.hasNext()) {
			i++;
			// Every element must be an Integer, as addAll(int[]) stores them. Null or other types
			// throw.
			anArray[i] = ((Integer) e.next()).intValue();
		}
		return anArray;
	}

	/**
	 * Returns an array of floats filled with the vector contents.
	 * 
	 * @return float[]
	 */
	public float[] toFloatArray() {
		Iterator e = this.value().iterator();
		float[] anArray = new float[value().size()];
		int i = -1;
		while (e.hasNext()) {
			i++;
			anArray[i] = ((Float) e.next()).floatValue();
		}
		return anArray;
	}

	/**
	 * Returns an array of ints filled with the vector contents.
	 * 
	 * @return int[]
	 */
	public int[] toIntegerArray(Vector aVector) {
		Iterator e = (this.value()).iterator();
		int[] anArray = new int[value().size()];
		int i = -1;
		while (e.hasNext()) {
			i++;
			anArray[i] = ((Integer) e.next()).intValue();
		}
		return anArray;
	}

	/**
	 * Returns a List containing all of the elements of the Vector. Note that
	 * the contents of the List are updates, but the contents of the List are
	 * not reflected (shadowed) in this Vector.
	 * 
	 * @return List
	 */
	public List toList() {
		// This is a snapshot: later changes to either list do not affect the other.
		int max = value().size();
		List aList = new ArrayList(max);
		Iterator it = this.value().iterator();
		while (it.hasNext()) {
			aList.add(it.next());
		}
		return aList;
	}

	public static List toList(Collection aCollection) {
		ArrayList aList = new ArrayList();
		aList.addAll(aCollection);
		return aList;
	}

	public String[] toStringArray() {
		String[] anArray = new String[value().size()];
		Iterator e = this.value().iterator();
		int i = -1;
		while (e.hasNext()) {
			i++;
			// Non-String elements throw ClassCastException. Null elements stay null.
			anArray[i] = (String) e.next();
		}
		return anArray;
	}

	public static StSet toStSet(Collection aCollection) {
		StSet aSet = new StSet();
		aSet.addAll(aCollection);
		return aSet;
	}

	/**
	 * Returns a Vector containing all of the elements of the Vector.
	 * 
	 * @return Vector
	 */
	public Vector toVector() {
		int max = value().size();
		Vector aVector = new Vector(max);
		Iterator it = this.value().iterator();
		while (it.hasNext()) {
			aVector.addElement(it.next());
		}
		return aVector;
	}

	
	/**
	 * Created lazily, also after value(null), so this accessor never returns null.
	 */
	public List value() {
		if (fValue == null) {
			fValue = new ArrayList();
		}
		return fValue;
	}
	
	
	
	/** 
	 * Sets the List value.
	 * @param aValue The List to use as he wrappee.
	 */
	public void value(List aValue) {
		// Held, not copied. Null is accepted and replaced by an empty list on the next read.
		fValue = aValue;
	}
	
	/**
	 * Creates and returns a Vector initialized to contain an object.
	 * 
	 * @param anObject
	 *            java.lang.Object
	 * @return Vector
	 */
	public static Vector vector(Object anObject) {
		// Null arguments are stored as elements, as with the list helpers.
		Vector aVector = new Vector();
		aVector.addElement(anObject);
		return aVector;
	}

	/**
	 * Creates and returns a Vector initialized to contain two objects.
	 * 
	 * @param anObj1
	 *            java.lang.Object
	 * @param anObj2
	 *            java.lang.Object
	 * @return Vector
	 */
	public static Vector vector(Object anObj1, Object anObj2) {
		Vector aVector = new Vector();
		aVector.addElement(anObj1);
		aVector.addElement(anObj2);
		return aVector;
	}

	/**
	 * Creates and returns a Vector initialized to contain three objects.
	 * 
	 * @param anObj1
	 *            java.lang.Object
	 * @param anObj2
	 *            java.lang.Object
	 * @param anObj3
	 *            java.lang.Object
	 * @return Vector
	 */
	public static Vector vector(Object anObj1, Object anObj2, Object anObj3) {
		Vector aVector = new Vector();
		aVector.addElement(anObj1);
		aVector.addElement(anObj2);
		aVector.addElement(anObj3);
		return aVector;
	}

	/**
	 * Creates and returns a Vector initialized to contain four objects.
	 * 
	 * @param anObj1
	 *            java.lang.Object
	 * @param anObj2
	 *            java.lang.Object
	 * @param anObj3
	 *            java.lang.Object
	 * @param anObj4
	 *            java.lang.Object
	 * @return Vector
	 */
	public static Vector vector(Object anObj1, Object anObj2, Object anObj3,
			Object anObj4) {
		Vector aVector = new Vector();
		aVector.addElement(anObj1);
		aVector.addElement(anObj2);
		aVector.addElement(anObj3);
		aVector.addElement(anObj4);
		return aVector;
	}
}
