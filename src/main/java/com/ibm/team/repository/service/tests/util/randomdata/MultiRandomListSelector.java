/*
 * Picks one random element from each of several lists at once. Each list is a RandomListSelector
 * in a fixed-order array. Constructors size the array with initialize and fill the slots, add and
 * addAll append to a chosen slot, and next returns an Object array holding one pick per slot in
 * slot order.
 */
package com.ibm.team.repository.service.tests.util.randomdata;

import java.util.Vector;

public class MultiRandomListSelector implements DataGeneration {
	/**
	 * Position i of each result of next comes from the selector at index i.
	 */
	RandomListSelector[] listsArray;
public MultiRandomListSelector() {
	super();
}
public MultiRandomListSelector(Object[] anArray) {
	super();
	initialize(1);
	// The lists are filled after initialize, since it replaces the whole array with empty
	// selectors.
	lists()[0].addAll(anArray);
}
public MultiRandomListSelector(Object[] anArray1, Object[] anArray2) {
	super();
	initialize(2);
	lists()[0].addAll(anArray1);
	lists()[1].addAll(anArray2);
}
public MultiRandomListSelector(Object[] anArray1, Object[] anArray2, Object[] anArray3) {
	super();
	initialize(3);
	lists()[0].addAll(anArray1);
	lists()[1].addAll(anArray2);
	lists()[2].addAll(anArray3);
}
public MultiRandomListSelector(int anInt) {
	super();
	initialize(anInt);
}
public MultiRandomListSelector(Vector aVector) {
	super();
	initialize(1);
	lists()[0].addAll(aVector);
}
public MultiRandomListSelector(Vector aVector1, Vector aVector2) {
	super();
	initialize(2);
	lists()[0].addAll(aVector1);
	lists()[1].addAll(aVector2);
}
public MultiRandomListSelector(Vector aVector1, Vector aVector2, Vector aVector3) {
	super();
	initialize(3);
	lists()[0].addAll(aVector1);
	lists()[1].addAll(aVector2);
	lists()[2].addAll(aVector3);
}
public MultiRandomListSelector add(int anInt, Object anObject) {
	// anInt must be a valid slot index, otherwise an ArrayIndexOutOfBoundsException is thrown;
	// returning this lets calls chain.
	lists()[anInt].add(anObject);
	return this;
}
public MultiRandomListSelector addAll(int anInt, Object[] anArray) {
	lists()[anInt].addAll(anArray);
	return this;
}
public MultiRandomListSelector addAll(int anInt, Vector aVector) {
	lists()[anInt].addAll(aVector);
	return this;
}
public RandomListSelector[] defaultListsArray() {
	// A one-slot array whose slot is left null.
	return new RandomListSelector[1];
}
public static void example() {
	String[] array1 = {"mm", "ll", "aa", "uu"};
	String[] array2 = {"00", "01", "11", "23"};
	
	MultiRandomListSelector aDG = new MultiRandomListSelector(array1, array2);//2 positions
	System.out.println("================");
	for (int i=0;i<100;i++){
		System.out.println(aDG.next());
	}
}
public void initialize(int anInt) {
	// Discards any earlier selectors and their contents.
	listsArray = new RandomListSelector[anInt];
	for (int i=0; i<anInt; i++) {
		listsArray[i] = new RandomListSelector();
	}
}
public RandomListSelector[] lists() {
	if (listsArray == null)
		listsArray = defaultListsArray();
	return listsArray;
}
public Object next() {
	// For the example lists a result could be {"aa", "11"}: one element from each list, in list
	// order.
	int j = lists().length;
	Object[] anArray = new Object[j];
	for (int i=0; i<j; i++) {
		anArray[i] = lists()[i].next();
	}
	return anArray;
}
}
