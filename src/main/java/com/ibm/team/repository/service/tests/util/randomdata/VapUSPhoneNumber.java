/*
 * Holds a US phone number as a three-character area code and a seven-character local number,
 * either parsed from free text or set directly. An unset part reads as an 'x' placeholder, which
 * isValid treats as invalid. Both string forms slice the local number into its first three and its
 * last four characters.
 */
package com.ibm.team.repository.service.tests.util.randomdata;

import com.ibm.team.repository.service.internal.query.crud.util.VapStringReader;

public class VapUSPhoneNumber  {
	private String areaCodeValue;
	private String phoneNumberValue;

public VapUSPhoneNumber(String aString) {
	fromString(aString);
	
}
public VapUSPhoneNumber(String anAreaCode, String aNumber) {
	areaCode(anAreaCode);
	phoneNumber(aNumber);
	
}

public String areaCode() {
	if (areaCodeValue == null) areaCodeValue = defaultAreaCode();
	return areaCodeValue;
}

public void areaCode(String aNumber) {
	areaCodeValue = aNumber;	
}

public String defaultAreaCode() {
	return "xxx";
}

public String defaultPhoneNumber() {
	return "xxxxxxx";
}

public String fourDigitCode() {
	// Needs a local number of at least seven characters, or substring throws.
	return phoneNumber().substring(3,7);
}

/**
 * Example: '123-555-0100' reduces to '1235550100', giving area code '123' and number '5550100'.
 * Only 10 or 7 digits set anything, so an 11-digit string with a leading 1 sets neither part.
 */
public void fromString(String aString) {
//	Keep only the digits
	VapStringReader e = new VapStringReader(aString);
	char aChar;
	StringBuffer aBuffer=new StringBuffer();
	while(e.hasNext()){
		aChar = e.next();
		if (Character.isDigit(aChar)) aBuffer.append(aChar);		
	}
	String digitString = aBuffer.toString();
	if (digitString.length() == 10)
	{
		areaCode(digitString.substring(0,3));
		phoneNumber(digitString.substring(3,10));
	}
	if (digitString.length() == 7) {
		phoneNumber(digitString);
	}
		}


public boolean isValid() {
	if (areaCode().equals(defaultAreaCode())) return false;
	if (phoneNumber().equals(defaultPhoneNumber())) return false;
	return true;
}

public String phoneNumber() {
	if (phoneNumberValue == null) phoneNumberValue = defaultPhoneNumber();
	return phoneNumberValue;
}

public void phoneNumber(String aNumber) {
	phoneNumberValue = aNumber;	
}
public String prefix() {
	return phoneNumber().substring(0,3);
}
public String toHyphenDelimitedString(){
	StringBuffer aBuffer = new StringBuffer();
	aBuffer.append(areaCode());
	aBuffer.append("-");
	aBuffer.append(prefix());
	aBuffer.append("-");
	aBuffer.append(fourDigitCode());
	return aBuffer.toString();			
	
}

public String toString() {
	StringBuffer aBuffer = new StringBuffer();
	aBuffer.append("(");
	aBuffer.append(areaCode());
	aBuffer.append(")");
	aBuffer.append(prefix());
	aBuffer.append("-");
	aBuffer.append(fourDigitCode());
	return aBuffer.toString();
}
}
