/*
 * Records a series of coin flips and the heads probability in force at each flip, then groups the
 * outcomes into runs. flip appends to two parallel vectors. headsRuns and tailsRuns scan the
 * outcome series and turn each stretch of one result into a single string stored in a Bag.
 */
package com.ibm.team.repository.service.tests.util.randomdata;

import com.ibm.team.repository.service.internal.query.crud.util.ArrayIterator;
import com.ibm.team.repository.service.internal.query.crud.util.ArrayReader;
import com.ibm.team.repository.service.internal.query.crud.util.Bag;
import com.ibm.team.repository.service.internal.query.crud.util.ListWrapper;

import java.util.Iterator;
import java.util.Vector;

public class CoinFlipper {
	private Vector probabilitySeriesVector = new Vector(); 
	private Vector outcomeSeriesVector = new Vector();
	private Coin coin = new Coin();
 
	/**
	 * Outcome markers that the run scans compare each recorded flip against.
	 */
	private final static String H = "H", T = "T";
private  String convertToString(Object[] anArray) {
    StringBuffer aString = new StringBuffer();
    Iterator i = new ArrayIterator(anArray);
    while (i.hasNext())
        aString.append((String)i.next());
    return aString.toString();
}
public void flip() {
	// Outcome and probability are appended together, so index i of both series refers to the same
	// flip.
	outcomeSeriesVector.addElement(coin.flip());
	probabilitySeriesVector.addElement(new Float(coin.pH()));
}
public Bag headsRuns() {
	ArrayReader e = new ArrayReader(outcomeSeries());
	Bag aBag = new Bag();
	while (e.hasMoreElements()) {
		String anElement = (String)e.next();
		if (anElement.equals(CoinFlipper.H)) {
			// Steps the reader back one place so the H just read is part of the slice upTo
			// returns; that slice is then joined into one string such as "HH".
			e.skip(-1);
			aBag.add(convertToString(e.upTo(CoinFlipper.T)));
		}
	}
	return aBag;
}
public String[] outcomeSeries() {
	return (String[])(new ListWrapper(outcomeSeriesVector)).toStringArray();
}
public float[] probabilitySeries() {
	return (new ListWrapper(probabilitySeriesVector)).toFloatArray();
}
public Bag tailsRuns() {
	ArrayReader e = new ArrayReader(outcomeSeries());
	Bag aBag = new Bag();
	while (e.hasMoreElements()) {
		String anElement = (String)e.nextElement();
		if (anElement.equals(CoinFlipper.T)) {
			// Mirrors headsRuns with the roles of T and H swapped.
			e.skip(-1);
			aBag.add(convertToString(e.upTo(CoinFlipper.H)));
		}
	}
	return aBag;
}
}
