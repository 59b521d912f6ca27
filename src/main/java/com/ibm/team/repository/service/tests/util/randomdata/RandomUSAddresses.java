/*
 * Builds random one-line US-style addresses by drawing each part from its own generator and
 * joining the parts with single spaces. The number, name, city, state and zip generators are made
 * when an instance is created, while the street-type selector is created on first use. Each call
 * to next draws one value from every generator in a fixed order.
 */
package com.ibm.team.repository.service.tests.util.randomdata;

public class RandomUSAddresses implements DataGeneration {

	private BoundedIntegerGenerator streetNumber = new BoundedIntegerGenerator(1,9999);
	private RandomTextGenerator streetName = new RandomTextGenerator(12);
	/**
	 * Left null until getStreetTypeGenerator first fills it with the eight abbreviations.
	 */
	private RandomListSelector streetType;
	private RandomTextGenerator city = new RandomTextGenerator(20);
	private RandomUSStates state = new RandomUSStates();
	private SequenceNumberGenerator zipCode = new SequenceNumberGenerator(5,new BoundedIntegerGenerator(99999));
 
public RandomUSAddresses () {
	
		
}

public RandomTextGenerator defaultStreetNameGenerator() {
	RandomTextGenerator aGen = new RandomTextGenerator();
	// Limits the generated text to lowercase letters and a space.
	aGen.alphabet("abcdefghijklmnopqurstuvwxyz ");
	return aGen;
	
	
}

public RandomListSelector defaultStreetTypeGenerator() {
	String[] anArray= {"ST","CT","BLVD","WAY","HWY","LN","RD","DR"};
	return new RandomListSelector(anArray);
}

public static void example1() {
	RandomUSAddresses aDG = new RandomUSAddresses();	
//	Generate series
	System.out.println("+++++++++++++++++++++");
	for (int i=0;i<100;i++){
	System.out.println(aDG.next());
	}
	
}


public RandomListSelector getStreetTypeGenerator() {
	if (streetType == null) streetType = defaultStreetTypeGenerator();
	return streetType;
}

/**
 * Parts appear as number, street name, street type, city, state, zip, so each result has the shape
 * '<number> <name> <type> <city> <state> <zip>'.
 */
public Object next() {
	StringBuffer aBuffer = new StringBuffer();	
	aBuffer.append(nextStreetNumber());
	aBuffer.append(" ");
	aBuffer.append(nextStreetName());
	aBuffer.append(" ");
	aBuffer.append(nextStreetType());
	aBuffer.append(" ");
	aBuffer.append(nextCity());
	aBuffer.append(" ");
	aBuffer.append(nextState());
	aBuffer.append(" ");
	aBuffer.append(nextZipCode());
	return aBuffer.toString();
}


public String nextCity() {
	return (String)city.next();
}

public String nextState() {
	return (String)state.next();
}

public String nextStreetName() {
	return (String)streetName.next();
}

public int nextStreetNumber() {
	return ((Integer)streetNumber.next()).intValue();
}

public String nextStreetType() {
	return (String)getStreetTypeGenerator().next();
}

public String nextZipCode() {
	return (String)zipCode.next();
}


}
