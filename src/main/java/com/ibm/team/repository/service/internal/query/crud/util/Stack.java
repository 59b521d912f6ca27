/*
 * Keeps a last-in, first-out stack in an object array that grows on demand. The top element sits
 * at slot index, which is -1 when empty, and last is the highest slot the array has; push grows
 * the array when index reaches last. Iteration, contains and toString walk from the bottom slot
 * upward for size() elements, while toArray copies every slot, empty ones included.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;
import java.util.List;

public class Stack {
	private Object[] elementsIvar;
	private int index;
	private int last;
	
	public Stack() {
		super();
		initialize(minimumSize());
	}
	
	public Stack(int anInt) {
		super();
		this.initialize(anInt);
	}
	
	public void clear() {
		this.initialize(minimumSize());
	}
	
	public boolean contains(Object anObject) {
	
		Iterator it = this.iterator();
		// Only the slots up to size() hold stack elements
		int remaining = this.size();
		while(remaining-- > 0 && it.hasNext()){
			Object next = it.next();
			if(next == null ? anObject == null : next.equals(anObject)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The new length is the old length plus the given amount; only slots 0 through index are
	 * copied, since nothing above the top is in use.
	 */
	private void copyAndGrowBy(int newCapacity) {
	
		int oldCapacity = this.getElements().length;
		Object[] oldArray = this.getElements();
		this.setElements(new Object[newCapacity + oldCapacity]);
		System.arraycopy(oldArray, 0, this.getElements(), 0, this.index + 1);
	
	}
	
	public static void example() {
	
		Stack aStack = new Stack();
		Trace.traceOn();
	
		for (int i = 0; i < 5; i++) {
			aStack.push(new GenericTreeNode(Integer.valueOf(i).toString()));
			aStack.push(null);
			Trace.show(aStack);
		}
		while(!aStack.isEmpty()){
			Trace.show(aStack.pop());
			Trace.show(aStack);
		}
	
	}
	
	private Object[] getElements() {
		return this.elementsIvar;
	}
	
	/**
	 * With anInt of 0, last is -1 and equals index, so the first push grows the array to 8 slots.
	 */
	public void initialize(int anInt) {
	
		this.setElements(new Object[anInt]);
		this.index = -1;
		this.last = anInt - 1;
	}
	
	public boolean isEmpty() {
	
		if (this.size() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public Iterator iterator() {
		
		return new ArrayIterator<Object>(this.getElements());
	}
	
	public static int minimumSize() {
		return 16;
	}
	
	/**
	 * The stack must not be empty: index -1 makes the array access throw, and pop shares this
	 * rule.
	 */
	public Object peek() {
		
		Object aNode = this.getElements()[this.index];
		return aNode;
	}
	
	public Object pop() {
		
		Object aNode = this.getElements()[this.index];
		// Clearing the slot drops the array's reference to the popped element.
		this.getElements()[this.index] = null;
		this.index = this.index - 1;
		return aNode;
	}
	
	public Object push(Object anObject) {
	
		if (this.index == this.last) {
			// Grows by half the top index but at least 8: with the default 16 slots, last is 15,
			// so the 17th push adds max(7, 8) = 8 slots, giving 24.
			this.copyAndGrowBy(Math.max(this.last / 2, 8));
			this.last = this.getElements().length - 1;
		}
		this.getElements()[++this.index] = anObject;
		return anObject;
	}
	
	//pushes items from a container onto the stack
	//order not reversed
	public void pushAll(List aList) {
		
		Iterator it = aList.iterator();
		while(it.hasNext()){
			this.push(it.next());
		}
	}
	
	private void setElements(Object[] anArray) {
		this.elementsIvar = anArray;
	}
	
	public int size() {
		return this.index + 1;
	}
	
	/**
	 * Copy the elements of the receiver into an object array and answer this
	 * array.
	 * 
	 */
	public Object[] toArray() {
		
		Object[] anArray = new Object[this.getElements().length];
		System.arraycopy(this.getElements(), 0, anArray, 0, this.getElements().length);
		return anArray;
	}
	
	public synchronized String toString() {
		
		String s;
		int max = this.size() - 1;
		StringBuffer buf = new StringBuffer();
		Iterator it = this.iterator();
		
		buf.append(ClassShortName.name(this));
		buf.append("[");
		// Runs size() times, so only stack elements are printed, bottom first.
		for (int i  = 0;  i <= max; i++) {
			Object anObject = it.next();
			if (anObject == null) {
				s = "null";
			}
			else {
				s = anObject.toString();
			}
			buf.append(s);
			if (i < max) {
				buf.append(", ");
			}
		}
		buf.append("]");
		return buf.toString();
	}

}
