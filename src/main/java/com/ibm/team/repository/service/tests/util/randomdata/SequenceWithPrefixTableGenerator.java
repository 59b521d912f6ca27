/*
 * Extends the sequence number generator so each value is preceded by a prefix drawn at random from
 * a lazily created list. With an empty list the prefix is empty and the values equal the plain
 * sequence.
 */
package com.ibm.team.repository.service.tests.util.randomdata;

import java.util.Vector;

public class SequenceWithPrefixTableGenerator extends SequenceNumberGenerator {
	
	private RandomListSelector randomList;
public SequenceWithPrefixTableGenerator () {
	
}

public SequenceWithPrefixTableGenerator add(Object aThing) {
	list().add(aThing);
	return this;	
}

public SequenceWithPrefixTableGenerator addAll(String[] anArray) {
	list().addAll(anArray);
	return this;
}

public SequenceWithPrefixTableGenerator addAll(Vector aVector) {
	list().addAll(aVector);
	return this;
}


public RandomListSelector defaultListSelector() {
	return new RandomListSelector();
}

public RandomListSelector list() {
	if (randomList == null) randomList = defaultListSelector();
	return randomList;
}

public void list(RandomListSelector aList) {
	randomList = aList;
}

public Object next() {
	return prefix()+super.next();	
}

public String prefix() {
	if (list().isEmpty())return "";
	return (String)list().next();
}

public void width(int anInt) {
	// The prefix is drawn again here, apart from the one next uses: prefix 'AB' with width 8 gives
	// the padder width 6, which matches the final length only when both prefixes have the same
	// length.
	getPadder().width(anInt-prefix().length());
}

}
