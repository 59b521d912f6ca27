/*
 * Marker object for a null value: all instances compare equal and share hash 37, so any of them
 * works as the same hash key.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public class NullValue {

	public static NullValue singleInstance = new NullValue();

	public boolean equals(Object obj) {
		return obj instanceof NullValue;
	}
	
	public int hashCode() {
		return 37;
	}
	
	
	public static NullValue singleton() {
		if (singleInstance == null) { 
			singleInstance = new NullValue();
		}
		
		return singleInstance;
	}
		
	public String toString() {
		return "null value";
	}
		
}
