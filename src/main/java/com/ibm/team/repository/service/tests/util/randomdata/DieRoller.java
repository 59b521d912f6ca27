/*
 * Rolls a die repeatedly and tallies how often each side comes up. roll hands each result to a Bag
 * and bumps a roll counter, and occurrencesArray, occurrencesOf and ps read those tallies. The die
 * and the Bag are both created on first use if none was set.
 */
package com.ibm.team.repository.service.tests.util.randomdata;

import com.ibm.team.repository.service.internal.query.crud.util.Bag;

public class DieRoller {
	private MultiSidedDie die;
	private int rollsVar = 0;
	private Bag statsBag;
public DieRoller() {
	super();
}
public DieRoller(int anInt) {
	super();
	setDie(new MultiSidedDie(anInt));
}
public MultiSidedDie defaultDie() {
	return new MultiSidedDie();
}
public static void example() {
	DieRoller aRoller = new DieRoller();
	for (int i=0; i<1000; i++)
		aRoller.roll();
	int[] anArray = aRoller.occurrencesArray();
	System.out.println("==================");
	for (int i=0;  i<anArray.length; i++) {
		System.out.println(
			new Integer(i+1).toString() + " -> " +
					new Integer(anArray[i]).toString()
		);
	}  
     
}
public static void example(int noOfSides) {	// Create an object that has the
											// number of sides specified by 
											// the user
	if (noOfSides < 1)
		return;
		
	DieRoller aRoller = new DieRoller(noOfSides);
	for (int i=0; i<1000; i++)
		aRoller.roll();
	int[] anArray = aRoller.occurrencesArray();
	System.out.println("==================");
	for (int i=0;  i<anArray.length; i++) {
		System.out.println(
			new Integer(i+1).toString() + " -> " +
					new Integer(anArray[i]).toString()
		);
	}  
}
public MultiSidedDie getDie() {
	// With no die set, a default MultiSidedDie is created and stored on first access.
	if (die == null)	
		return die=defaultDie();
	return die;
}
public int[] occurrencesArray() {
	int sides = getDie().sides();
	int[] anArray = new int[sides];
	// Slot i of the array holds the count for side firstSide + i, so for a die whose first side is
	// 1, slot 0 counts ones.
	int j = getDie().firstSide();
	for (int i=0 ; i<sides; i++) {
		anArray[i] = stats().occurrencesOf(j);
		j++;
	}
	return anArray;
}
public int occurrencesOf(int aSide) {
	// Sides the die rejects, and any side before the first roll, count as zero.
	if (!getDie().validSide(aSide) || rolls() == 0)
		return 0;
	return stats().occurrencesOf(aSide);
}
public float ps(int aSide) {
  int aNum = occurrencesOf(aSide);
  if (aNum == 0) return 0;
    // Integer division: 1000 rolls with 166 sixes gives 6, not 6.02, and the int is then widened
    // to float; a side never seen gives 0.
    return rolls()/aNum;
  }
public int roll() {
	int i = getDie().roll();
	// Bag and counter are updated together, so rolls() counts every result added to the Bag.
	stats().add(i);
	rollsVar++;
	return i;
}
public int rolls() {
	return rollsVar;
}
public void setDie(MultiSidedDie aDie) {
	die = aDie;
}
public Bag stats() {
	if (statsBag == null) statsBag = new Bag();
	return statsBag;
}
}
