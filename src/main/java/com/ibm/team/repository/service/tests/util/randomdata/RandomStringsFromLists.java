/*
 * Picks one random element from each of the inherited lists and joins their string forms into one
 * string, instead of returning them as an array. The constructors only pass their arguments on to
 * MultiRandomListSelector.
 */
package com.ibm.team.repository.service.tests.util.randomdata;

import com.ibm.team.repository.service.internal.query.crud.util.ArrayIterator;

import java.util.Iterator;
import java.util.Vector;

public class RandomStringsFromLists extends MultiRandomListSelector {
public RandomStringsFromLists(Object[] anArray) {
	super(anArray);
}
public RandomStringsFromLists(Object[] anArray1, Object[] anArray2) {
	super(anArray1, anArray2);
}
public RandomStringsFromLists(Object[] anArray1, Object[] anArray2, Object[] anArray3) {
	super(anArray1, anArray2, anArray3);
}
public RandomStringsFromLists(int anInt) {
	super(anInt);
}
public RandomStringsFromLists(Vector aVector) {
	super(aVector);
}
public RandomStringsFromLists(Vector aVector1, Vector aVector2) {
	super(aVector1, aVector2);
}
public RandomStringsFromLists(Vector aVector1, Vector aVector2, Vector aVector3) {
	super(aVector1, aVector2, aVector3);
}
public static void example() {
	String[] array1 = {"mm", "ll", "aa", "uu"};
	String[] array2 = {"00", "01", "11", "23"};
	
	RandomStringsFromLists aDG = new RandomStringsFromLists(array1, array2);//2 positions
	System.out.println("================");
	for (int i=0;i<100;i++){
		System.out.println(aDG.next());
	}
}
public Object next() {
	Iterator i = new ArrayIterator(lists());
	StringBuffer anElement = new StringBuffer();
	while (i.hasNext()) {
		// Elements are appended in list order with no separator, so picks "aa" and "11" give
		// "aa11".
		anElement.append(((RandomListSelector)i.next()).next().toString());
	}
	return anElement.toString();
}
}
