/*
 * Walks a nested LList depth-first and hands out the non-list values in left-to-right order.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public class LListEnumerator implements java.util.Enumeration {

	private Stack stack = new Stack();

	LListEnumerator(LList aList) {
		stack.push (aList);
	}

	public boolean hasMoreElements() {return !stack.isEmpty();}

	private boolean isList (Object anObject)
	{
		return (anObject instanceof LList);
	}

	// "rebuild" the internal state stack to locate the next element as necessary

	public Object nextElement() {
		while (!stack.isEmpty()) {
			Object aPop = (Object) stack.pop();
			if (!isList(aPop)) {
				return aPop;
			} else {
				LList aList = (LList) aPop;
				if (aList.hasTail()) {
					// The rest is pushed before the first element so the first pops first. An
					// empty list pushes its null first, which is then returned as an element.
					stack.push(aList.rest());
				}
				stack.push(aList.first());
			}
		}
		throw new java.util.NoSuchElementException("ListEnumerator");

	}
}
