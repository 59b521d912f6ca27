/*
 * Returns a random element of a list on each call to next. The index comes from a zero-based die
 * that defaultGenerator sizes from the list. Each method here that changes the list calls
 * resetGenerator afterwards, because the die's side count is fixed from the list size when it is
 * built.
 */
package com.ibm.team.repository.service.tests.util.randomdata;

import com.ibm.team.repository.service.internal.query.crud.util.Array;
import com.ibm.team.repository.service.internal.query.crud.util.ArrayIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RandomListSelector extends AbstractDataGenerator {
	/**
	 * Changes made straight to this list, or to a list passed to setList, skip resetGenerator and
	 * leave the die at its old size.
	 */
	List list = new ArrayList();
public RandomListSelector() {
	super();
}

public RandomListSelector(Object[] anArray) {
    super();
	setList(new Array(anArray));
}

public RandomListSelector(List aList) {
  super();
  setList(aList);
}
public RandomListSelector add(Object anObject) {
	getList().add(anObject);
	resetGenerator();
	return this;
}
public RandomListSelector addAll(Object[] anArray) {
  basicAddAll(new ArrayIterator(anArray));
  resetGenerator();
  return this;
}
public RandomListSelector addAll(List aList) {
  basicAddAll(aList.iterator());
  resetGenerator();
  return this;
}
public void basicAddAll(Iterator i) {
  // Does not reset the generator itself, so callers must call resetGenerator afterwards as both
  // addAll methods do.
  while (i.hasNext())
	getList().add(i.next());
}
public DataGeneration defaultGenerator() {
	MultiSidedDie aDie = new MultiSidedDie(getList().size());
	aDie.setToZeroBased();
	return aDie;
}
public static void example1() {
	RandomListSelector aDG = new RandomListSelector();
	aDG.add("red").add("green").add("yellow").add("blue");
	System.out.println("+++++++++++++++++++++");
	for (int i=0;i<20;i++){
		System.out.println(aDG.next().toString());
	}
}
public List getList() {
	return list;
}
private int getSelection() {
	return ((MultiSidedDie)getGenerator()).roll();
}
public boolean isEmpty() {
	return getList().isEmpty();
}
public Object next() {
	// The zero-based roll is the list index: with red, green, yellow and blue a roll of 2 selects
	// yellow.
	return getList().get(getSelection());
	}
public void setList(List aList) {
	list = aList;
	resetGenerator();
}
}
