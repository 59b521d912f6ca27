/*
 * Builds the typed wrapper objects used as field values and query criteria in CCMDB service
 * requests, through a single shared instance. Each wrapper type has a no-argument method that
 * returns an empty wrapper and a method that stores the given value. The string query wrappers are
 * the only ones that also get QueryOperatorType.value1 as their operator; the other query wrappers
 * leave the operator unset. The long wrapper parses its string, while the long query wrapper
 * stores the string unparsed.
 */
package com.ibm.ram.repository.web.ws.ccmdb.integration;

import com.ibm.ram.ccmdb.ws.MXBooleanQueryType;
import com.ibm.ram.ccmdb.ws.MXBooleanType;
import com.ibm.ram.ccmdb.ws.MXDateTimeQueryType;
import com.ibm.ram.ccmdb.ws.MXDateTimeType;
import com.ibm.ram.ccmdb.ws.MXDoubleQueryType;
import com.ibm.ram.ccmdb.ws.MXDoubleType;
import com.ibm.ram.ccmdb.ws.MXLangStringType;
import com.ibm.ram.ccmdb.ws.MXLongQueryType;
import com.ibm.ram.ccmdb.ws.MXLongType;
import com.ibm.ram.ccmdb.ws.MXStringQueryType;
import com.ibm.ram.ccmdb.ws.MXStringType;
import com.ibm.ram.ccmdb.ws.QueryOperatorType;
import com.ibm.ram.repository.ccmdb.ISimpleTypeCreationFactory;

import java.math.BigInteger;
import java.util.Calendar;

public class SimpleTypeCreationFactory implements ISimpleTypeCreationFactory {
	
	/**
	 * Holder class: the instance is created when getInstance first touches it, and JVM class
	 * initialization makes that creation happen once, even across threads.
	 */
	private static class SimpleTypeCreationFactoryInstance {		
		private static final SimpleTypeCreationFactory _instance = 
			new SimpleTypeCreationFactory();		
	}

	public static SimpleTypeCreationFactory getInstance() {
		return SimpleTypeCreationFactoryInstance._instance;
	}
	
	public MXStringType createMXStringType() {
		MXStringType type = new MXStringType();
		return type;
	}
	
	public MXStringType createMXStringType( String value) {
		MXStringType type = new MXStringType();
		type.set_value(value);
		return type;
	}
	
	/**
	 * Even the empty query wrapper gets the value1 operator, so callers need only set the value.
	 */
	public MXStringQueryType createMXStringQueryType() {
		MXStringQueryType queryType = new MXStringQueryType();
		queryType.setOperator(QueryOperatorType.value1);
		return queryType;
	}
	
	public MXStringQueryType createMXStringQueryType(String value) {
		MXStringQueryType type = new MXStringQueryType();
		type.set_value(value);
		type.setOperator(QueryOperatorType.value1);
		return type;
	}
	
	public MXBooleanQueryType createMXBooleanQueryType() {
		MXBooleanQueryType type = new MXBooleanQueryType();
		return type;
	}
	
	public MXBooleanQueryType createMXBooleanQueryType( boolean value) {
		MXBooleanQueryType type = new MXBooleanQueryType();
		type.set_value(value);
		return type;
	}
	
	public MXBooleanType createMXBooleanType() {
		MXBooleanType type = new MXBooleanType();
		return type;
	}	
	
	public MXBooleanType createMXBooleanType(boolean value) {
		MXBooleanType type = new MXBooleanType();
		type.set_value(value);
		return type;
	}
	
	public MXDateTimeQueryType createMXDateTimeQueryType() {
		MXDateTimeQueryType type = new MXDateTimeQueryType();
		return type;
	}	
	
	public MXDateTimeQueryType createMXDateTimeQueryType(Calendar value) {
		MXDateTimeQueryType type = new MXDateTimeQueryType();
		type.set_value(value);
		return type;
	}
	
	public MXDateTimeType createMXDateTimeType() {
		MXDateTimeType type = new MXDateTimeType();
		return type;
	}	
	
	public MXDateTimeType createMXDateTimeType(Calendar value) {
		MXDateTimeType type = new MXDateTimeType();
		type.set_value(value);
		return type;
	}
	
	public MXDoubleQueryType createMXDoubleQueryType() {
		MXDoubleQueryType type = new MXDoubleQueryType();
		return type;
	}	
	
	public MXDoubleQueryType createMXDoubleQueryType(double value) {
		MXDoubleQueryType type = new MXDoubleQueryType();
		type.set_value(value);
		return type;
	}
	
	
	public MXDoubleType createMXDoubleType() {
		MXDoubleType type = new MXDoubleType();
		return type;
	}	
	
	public MXDoubleType createMXDoubleType(double value) {
		MXDoubleType type = new MXDoubleType();
		type.set_value(value);
		return type;
	}
	
	public MXLangStringType createMXLangStringType() {
		MXLangStringType type = new MXLangStringType();
		return type;
	}	
	
	public MXLangStringType createMXLangStringType(String value) {
		MXLangStringType type = new MXLangStringType();
		type.set_value(value);
		return type;
	}
	
	public MXLongQueryType createMXLongQueryType() {
		MXLongQueryType type = new MXLongQueryType();
		return type;
	}	
	
	/**
	 * The string is stored as given, with no parsing, so a non-numeric value is not caught here.
	 */
	public MXLongQueryType createMXLongQueryType(String value) {
		MXLongQueryType type = new MXLongQueryType();
		type.set_value(value);
		return type;
	}
	
	public MXLongType createMXLongType() {
		MXLongType type = new MXLongType();
		return type;
	}	
	
	/**
	 * Parses the string into a Long. For example, "42" gives 42L, while null or non-numeric text
	 * throws a NumberFormatException before any wrapper is returned.
	 */
	public MXLongType createMXLongType(String value) {
		MXLongType type = new MXLongType();
		type.set_value(new Long(value));
		return type;
	}	

	/**
	 * Parses decimal digits of any length, for example "123" gives 123. Malformed text throws a
	 * NumberFormatException and null throws a NullPointerException.
	 */
	public BigInteger createPositiveInteger(String value) {
		return new BigInteger(value);
	}

	/**
	 * Makes a new wrapper that holds only the value of the given one; null input gives null rather
	 * than an empty wrapper.
	 */
	public MXStringType createMXStringType(MXStringType value) {
		if (null != value) {
			MXStringType type = new MXStringType();
			type.set_value(value.get_value());
			return type;
		}
		return null;
	}

}
