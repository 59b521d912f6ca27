/*
 * Picks random two-letter US state codes: next builds a RandomListSelector over the fixed code
 * array on its first call and reuses it afterwards.
 */
package com.ibm.team.repository.service.tests.util.randomdata;

public class RandomUSStates implements DataGeneration{
	private RandomListSelector statesList;
	
	public RandomUSStates() {
		
	}

	public String[] arrayOfStates() {
		// Builds a new 40-entry array on every call, so a caller may change it without affecting
		// later calls.
		String anArray[] = {"NC", "NY", "ME","CA", "TX","MN","KS","WA","OR",
				"PA","AL","CN","NH","IN","KY","TN","FL","NM",
				"AZ","LA","MI","GA","MS","NJ","VT","OH","IL","ND","SD","NE","UT",
		"MO","ID","CO","OK","AR","RI","DE","SC","VA"};
		return anArray;
	}
	
	
	
	public RandomListSelector defaultStatesList() {
		String[] anArray = arrayOfStates();
		RandomListSelector aList = new RandomListSelector(anArray);
		return aList;
	}

	public RandomListSelector getStatesList() {
		if (statesList == null)statesList = defaultStatesList();
		return statesList;
	}
	
	public Object next() {
		return getStatesList().next();		
	}
	
}
