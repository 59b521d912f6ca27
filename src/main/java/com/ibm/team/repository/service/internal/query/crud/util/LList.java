package com.ibm.team.repository.service.internal.query.crud.util;

public class LList implements java.io.Serializable, Cloneable {

	/**
	 * An empty list has both parts null. restPart is never an empty list (see replaceRest), so
	 * hasTail means more than one element.
	 */
	private Object firstPart;
	private LList restPart;

	private static final long serialVersionUID = 1L;

	public LList() {
	}

	public LList(Object anObject) {
		super();
		// Passing null leaves both parts null, which gives an empty list.
		replaceFirst(anObject);
	}

	public LList(Object anObj1, Object anObj2) {
		super();
		replaceFirst(anObj1);
		replaceRest(new LList(anObj2));
	}

	public LList(Object anObj1, Object anObj2, Object anObj3) {
		super();
		replaceFirst(anObj1);
		LList nextList = new LList(anObj2);
		replaceRest(nextList);
		nextList.replaceRest(new LList(anObj3));
	}

	public LList(Object anObj1, Object anObj2, Object anObj3, Object anObj4) {
		super();
		replaceFirst(anObj1);
		LList nextList = new LList(anObj2);
		replaceRest(nextList);
		LList nextList2 = new LList(anObj3);
		nextList.replaceRest(nextList2);
		nextList2.replaceRest(new LList(anObj4));
	}

	/**
	 * Returns a list of all elements of this list except the last one.
	 */

	public LList allButLast() {
		if (isEmpty()) {
			throw new RuntimeException(
					"allButLast is not legal on empty lists");
		} else if (!hasTail()) {
			return emptyCopy();
		} else {
			// Builds new cells for every element but the last, and recursion depth grows with
			// length.
			return rest().allButLast().precede(first());
		}
	}

	/**
	 * Appends this list to aList and returns the resulting list.
	 */

	public LList append(LList aList) {
		if (!(isList(aList))) {
			throw new RuntimeException("cannot append a non-list to a list");
		}
		// An empty receiver returns aList itself. Otherwise new cells are made for this list's
		// elements, and aList is shared as the tail, not copied.
		if (isEmpty()) {
			return aList;
		} else {
			if (hasTail()) {
				return rest().append(aList).precede(first());
			} else {
				return aList.precede(first());
			}
		}
	}

	/**
	 * Returns a one level copy of the receiver. Contained elements are not
	 * copied.
	 */

	public LList copy() {
		if (isEmpty()) {
			return emptyCopy();
		} else if (!hasTail()) {
			return emptyCopy().precede(first());
		} else {
			return rest().copy().precede(first());
		}
	}

	/**
	 * Returns the indexth element of this list
	 */

	public Object element(int anInteger) {
		// Indices start at 1. Zero, negatives and an empty list throw here, and an index past the
		// end fails with a NullPointerException once rest() runs out.
		if (isEmpty() || anInteger <= 0) {
			throw new RuntimeException("index out of range");
		}
		if (anInteger == 1) {
			return first();
		} else {
			return rest().element(anInteger - 1);
		}
	}

	/** Returns an enumeration for elements defined by this list */

	public java.util.Enumeration elements() {
		return new LListEnumerator(this);
	}

	/**
	 * Returns a one level, protocol-specific copy of the receiver. Useful if you
	 * need to create subclass instances when making a copy of an instance.
	 */

	public LList emptyCopy() {
		return new LList();
	}

	/**
	 * Returns true if two lists are equal by value.
	 */

	public boolean equal(LList aList) {
		if (this == aList) {
			return true;
		}
		if (aList == null) {
			return false;
		}
		if (this.isEmpty()) {
			if (aList.isEmpty()) {
				return true;
			} else {
				return false;
			}
		} else {
			if (equalHeads(this.first(), aList.first())) {
				if (equalTails(this.rest(), aList.rest())) {
					return true;
				}
			}
			return false;
		}

	}

	/**
	 * Supports equal (LList aList)
	 */

	public boolean equalHeads(Object anObj1, Object anObj2) {
		if (isList(anObj1) && isList(anObj2)) {
			return ((LList) anObj1).equal((LList) anObj2);
		} else {
			if (isList(anObj1) || isList(anObj2)) {
				return false;
			} else {
				// Non-list elements compare by identity, so two equal but distinct strings make
				// the lists unequal. Nested lists compare recursively by value.
				if (anObj1 == anObj2) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Supports equal (LList aList)
	 */

	public boolean equalTails(LList aList1, LList aList2) {
		if (aList1 == null && aList2 == null) {
			return true;
		} else {
			if (aList1 != null && aList2 != null) {
				return aList1.equal(aList2);
			} else {
				return false;
			}
		}
	}

	/**
	 * An example of creating a list of lists of elements of varying types
	 */

	public static LList example() {
		// The result has "1" followed by one nested list and prints as (1 (a b c d)).
		return new LList("1").append(new LList(new LList("a", "b", "c", "d")));
	}

	public static LList example2() {
		String[] anArray = { "a", "b", "c", "d" };
		return from(anArray);
	}

	public static void example3() {
		Trace.traceOn();
		LList aList = new LList(new LList(new LList("a1", "a2", "a3")),
				new LList("b1", "b2", "b3"), "c", "d");
		java.util.Enumeration e = aList.elements();
		while (e.hasMoreElements()) {
			Trace.show(e.nextElement());
		}
	}

	public static LList example4() {
		return new LList(new LList(new LList("a1", "a2", "a3")), new LList(
				"b1", "b2", "b3"), "c", "d");
	}

	/**
	 * Returns the first element of this list.
	 */

	public Object first() {
		return firstPart;
	}

	/**
	 * Appends aList to the end (last part) of this list
	 */

	public LList follow(LList aList) {
		LList aNewList;
		if (rest() == null) {
			aNewList = new LList();
			return aNewList.precede(aList);
		} else {
			aNewList = rest().follow(aList);
			return aNewList.precede(first());
		}
	}

	/*
	 * Returns a list containing the elements of anArray. The list is created in
	 * linear time.
	 */

	public static LList from(Object[] anArray) {
		java.util.Enumeration e = new ReverseArrayEnumerator(anArray);
		LList result = new LList();
		while (e.hasMoreElements()) {
			// Prepending costs one new cell per element, which keeps the build linear.
			result = result.precede(e.nextElement());
		}
		return result;
	}

	/*
	 * Returns a list containing the elements of aVector. The list is created in
	 * linear time.
	 */

	public static LList from(java.util.Vector aVector) {
		java.util.Enumeration e = new ReverseVectorEnumerator(aVector);
		LList result = new LList();
		while (e.hasMoreElements()) {
			result = result.precede(e.nextElement());
		}
		return result;
	}

	/**
	 * Returns true if this list has more than one element; otherwise false.
	 */

	public boolean hasTail() {
		if (restPart != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true if this list is totally empty
	 */

	public boolean isEmpty() {
		// A list whose first element is null but which has a tail is not empty.
		if ((firstPart == null) && (restPart == null)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true if the first element of this list is itself a list.
	 */

	public boolean isFirstList() {
		return isList(first());
	}

	public boolean isList(Object anObject) {
		return (anObject instanceof LList);
	}

	/*
	 * Returns the last element of this list.
	 */

	public Object last() {
		if (isEmpty()) {
			throw new RuntimeException("last is not legal on empty lists");
		} else {
			if (rest() == null) {
				return first();
			} else {
				return rest().last();
			}
		}
	}

	/*
	 * Returns the length of this list. That is, the number of top-level
	 * elements.
	 */

	public int length() {
		if (isEmpty()) {
			return 0;
		}
		if (!hasTail()) {
			return 1;
		}
		// This is recursive, so cost and stack depth grow with the number of top-level elements.
		return 1 + rest().length();
	}

	/**
	 * Shares the receiver as the new tail, so later replaceFirst or replaceRest on the receiver
	 * shows through the result. Preceding an empty list gives a one-element list, because
	 * replaceRest ignores empty lists.
	 */
	public LList precede(Object anObject) {
		LList aListElement = new LList();
		aListElement.replaceFirst(anObject);
		aListElement.replaceRest(this);
		return aListElement;
	}

	/*
	 * Returns the first anInteger elements of a list
	 */

	public LList prefix(int anInteger) {
		if (anInteger <= 0 || isEmpty()) {
			return emptyCopy();
		} else if (!hasTail()) {
			return emptyCopy().precede(first());
		} else {
			return rest().prefix(anInteger - 1).precede(first());
		}
	}

	public void printEmptyListOn(StringBuffer aBuffer) {
		aBuffer.append("()");
	}

	public void printOn(StringBuffer aBuffer) {
		if (!this.isEmpty()) {
			aBuffer.append('(');
			// Nested lists print inside their own parentheses. For example, example4 prints (((a1
			// a2 a3)) (b1 b2 b3) c d).
			if (isFirstList()) {
				((LList) first()).printOn(aBuffer);
			} else {
				aBuffer.append(first().toString());
			}
			if (hasTail()) {
				aBuffer.append(" ");
				rest().printTailOn(aBuffer);
			}
			aBuffer.append(')');
		} else {
			printEmptyListOn(aBuffer);
		}
	}

	public void printTailOn(StringBuffer aBuffer) {
		// Prints the remaining elements without enclosing parentheses, which printOn supplies.
		if (this.isFirstList()) {
			((LList) first()).printOn(aBuffer);
		} else {
			aBuffer.append(first().toString());
		}
		if (!isEmpty()) {
			if (hasTail()) {
				aBuffer.append(" ");
				rest().printTailOn(aBuffer);
			}
		}
	}

	public void replaceFirst(Object anObject) {
		firstPart = anObject;
	}

	public void replaceRest(LList aList) {
		// Empty lists are never linked in, which is what lets hasTail stand for having a second
		// element.
		if (!aList.isEmpty()) {
			restPart = aList;
		}
	}

	/**
	 * Returns the suffix of the list that follows the first element in the
	 * list..
	 */

	public LList rest() {
		return restPart;
	}

	/*
	 * Returns the length of this list. That is, the number of top-level
	 * elements.
	 */

	public int size() {
		return length();
	}

	/*
	 * Returns size elements of this list starting at and including element
	 * start.
	 */

	public LList sublistFor(int start, int size) {
		return (suffix((length() - start + 1)).prefix(size));
	}

	/*
	 * Returns the elements of this list starting at and including element start
	 * to and including end.
	 */

	public LList sublistTo(int start, int end) {
		return (suffix((length() - start + 1)).prefix(end - start + 1));
	}

	/**
	 * Returns the last anInteger elements of a list
	 */

	public LList suffix(int anInteger) {
		if (isEmpty()) {
			if (anInteger == 0) {
				return this;
			} else {
				throw new RuntimeException("illegal suffix length");
			}
		} else {
			LList result = this;
			int size = length();
			if ((anInteger < 0) || (anInteger > length())) {
				throw new RuntimeException("illegal suffix length");
			} else {
				for (int i = 1; i < (size - anInteger); i++) {
					result = result.rest();
				}
				return result;
			}
		}
	}

	/**
	 * Returns the parenthesized printed form of this list.
	 */

	public String toString() {
		StringBuffer aBuffer = new StringBuffer();
		printOn(aBuffer);
		return aBuffer.toString();
	}

}
