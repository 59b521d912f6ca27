/*
 * Generates random US phone numbers: an area code and a local number are drawn from integer
 * generators, padded to 3 and 7 characters, and wrapped in a VapUSPhoneNumber. next returns that
 * object or one of its string forms, depending on the two switches.
 */
package com.ibm.team.repository.service.tests.util.randomdata;

public class USTelephoneNumberGenerator extends AbstractDataGenerator {
	private DataGeneration areaCodeGenerator;
	private boolean hyphenatedSwitch = false;
	private boolean stringSwitch = true;
public USTelephoneNumberGenerator () {
	
}

public void asStrings(){
	stringSwitch = true;
}

public DataGeneration defaultAreaCodeGenerator() {
	return new BoundedIntegerGenerator(0,999);
}

public DataGeneration defaultGenerator() {
	return new BoundedIntegerGenerator(0,9999999);
}

public static void example1() {
	USTelephoneNumberGenerator aDG = new USTelephoneNumberGenerator();
//	Generate series
	System.out.println("+++++++++++++++++++++");
	for (int i=0;i<100;i++){
	System.out.println(aDG.next().toString());
	}
	
}


public DataGeneration getAreaCodeGenerator() {
	if (areaCodeGenerator == null) areaCodeGenerator = this.defaultAreaCodeGenerator();
	return areaCodeGenerator;
}

public void hyphenate() {
	hyphenatedSwitch = true;	
}

public boolean isHyphenated() {
	return hyphenatedSwitch;	
}

public boolean isString() {
	return stringSwitch;
}

/**
 * With area code '123' and number '5550100' the result is '(123)555-0100', or '123-555-0100' after
 * hyphenate.
 */
public Object next() {
	VapUSPhoneNumber aNumber = new VapUSPhoneNumber(nextAreaCode(),nextPhoneNumber());
	if (isString()){
		if (isHyphenated()){
		return aNumber.toHyphenDelimitedString();				
	}
	else 
		return aNumber.toString();
	}
	else return aNumber;
}

public String nextAreaCode() {
	return new StringPadder(3).pad(((Integer)getAreaCodeGenerator().next()).toString());
}

public String nextPhoneNumber() {
	// getGenerator is inherited, and its next must return an Integer or the cast fails.
	return new StringPadder(7).pad(((Integer)getGenerator().next()).toString());
}
	
}
