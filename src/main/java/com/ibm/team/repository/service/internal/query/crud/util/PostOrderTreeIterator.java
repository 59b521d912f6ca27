/*
 * Visits a tree of Treelike nodes in post-order, each node after all of its children, using an
 * explicit stack instead of recursion.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;
import java.util.List;

public class PostOrderTreeIterator implements java.util.Iterator {
	private Stack stack = new Stack();
	


PostOrderTreeIterator(Treelike aRoot) {
	super();
	stack.push(aRoot);
	}

public boolean hasNext() {
	return !stack.isEmpty();
	}
/**
 * A null pushed below a node's children marks that node as expanded; when the null reaches the top
 * again all its children are done, so the null is popped and the parent under it is answered.
 * Children are pushed in list order, so for root R with children [A, B] the order is B, A, R.
 */
public Object next() {
	do
	{
	if (stack.peek() != null)
		{
		List nextChildren = ( (Treelike) stack.peek() ).children();
		if (!nextChildren.isEmpty())
			{
			stack.push(null);
			Iterator it = nextChildren.iterator();
			while (it.hasNext() ) {
				stack.push(it.next());
				}
			}
		}
	if (stack.peek() == null)
		{
		stack.pop();
		return stack.pop();
		}
	else if (( (Treelike) stack.peek()).children().isEmpty())
		{ return stack.pop(); }
	}
	while (!stack.isEmpty());
	throw new RuntimeException("Unexpected empty tree node stack");
	}
public void remove() { 
	throw new UnsupportedOperationException("PostOrderIterator" );
}
}
