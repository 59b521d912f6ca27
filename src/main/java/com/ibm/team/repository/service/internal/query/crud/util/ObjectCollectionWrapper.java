package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;

/**
 * The operations of the collections of this package, for elements handed in
 * as an iterator; the array and list wrappers build on it, and a collection
 * may lend one out for its own elements.
 */
public class ObjectCollectionWrapper {

	public ObjectCollectionWrapper() {
		super();
	}

	/**
	 * @return the initial value folded with each element in turn
	 */
	public Object accumulate(Iterator anIterator, AccumulatingFunction aFunction, Object initValue) {
		Object answer = initValue;
		while (anIterator.hasNext()) {
			answer = aFunction.value(answer, anIterator.next());
		}
		return answer;
	}

	public void apply(Iterator anIterator, VoidFunction aFunction) {
		while (anIterator.hasNext()) {
			aFunction.value(anIterator.next());
		}
	}

	/**
	 * Applies the function to the elements of both, pair by pair, until either
	 * runs out.
	 */
	public void applyWith(Iterator anIterator1, Iterator anIterator2, TwoValuedFunction aFunction) {
		while (anIterator1.hasNext() && anIterator2.hasNext()) {
			aFunction.value(anIterator1.next(), anIterator2.next());
		}
	}

	/**
	 * Applies the function to each element with its index, from 0.
	 */
	public void applyWithIndex(Iterator anIterator, TwoValuedIntFunction aFunction) {
		int i = 0;
		while (anIterator.hasNext()) {
			aFunction.value(anIterator.next(), i++);
		}
	}

	/**
	 * @return whether the function holds for every element (true when there
	 *         are none)
	 */
	public boolean conform(Iterator anIterator, BooleanFunction aFunction) {
		while (anIterator.hasNext()) {
			if (!aFunction.value(anIterator.next())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the first element the function holds for, or null
	 */
	public Object detect(Iterator anIterator, BooleanFunction aFunction) {
		while (anIterator.hasNext()) {
			Object each = anIterator.next();
			if (aFunction.value(each)) {
				return each;
			}
		}
		return null;
	}

	/**
	 * Appends the elements, or what the function makes of them when one is
	 * given, with the separator between them.
	 */
	public void inBetweenOn(Iterator anIterator, Function aFunction, String aSeparator, StringBuffer aBuffer) {
		boolean first = true;
		while (anIterator.hasNext()) {
			Object each = anIterator.next();
			if (!first) {
				aBuffer.append(aSeparator);
			}
			first = false;
			aBuffer.append(aFunction == null ? each : aFunction.value(each));
		}
	}
}
