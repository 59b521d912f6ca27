/*
 * Holds one named value plus the class name of that value, fixed at construction, and checks later
 * replacements and typed reads against it, throwing on mismatch.
 */
package com.ibm.team.performance.rpp.base.utils;

/**
 * Parameter is metadata for a name/value pair, used by Task classes
 */
public class Parameter {
	
	public String fName;
	public Object fValue;
	public String fValueClass;
	public String fInfo;
	public String fRoot;
	public Boolean fChanged = false;
	
	public Parameter(String name, Object value, String info, String root) {
		fName = name;
		fValue = value;
		// value must be non-null here; an Integer value records "java.lang.Integer".
		fValueClass = value.getClass().getName();
		fInfo = info;
		fRoot = root;
	}
	
	public void changeValue(String name, Object value) throws Exception {
		String valueClass = value.getClass().getName(); 
		// Exact class-name match only: a Long cannot replace an Integer, nor can a subclass
		// instance.
		if (valueClass.equals(fValueClass)) {
			fValue = value;
		}
		else {
			throw new Exception("Parameter "+name+" type mismatch: expected " + fValueClass +
							" but new value is " + valueClass);			
		}
	}
	
	public Object getValue(String name, String valueClass) throws Exception {
		// Asking for String's class name returns the stored object unconverted, so an Integer
		// still comes back as an Integer.
		if (valueClass.equals(fValueClass) || valueClass.equals(String.class.getName())) {
			return fValue;
		}
		else {
			throw new Exception("Parameter " + name + " type mismatch: stored " + fValueClass + 
								" but asking for " + valueClass);
		}
	}

	public void setRoot(String root) {
		fRoot = root;
	}
	
	public String getRoot() {
		return fRoot;
	}
}
