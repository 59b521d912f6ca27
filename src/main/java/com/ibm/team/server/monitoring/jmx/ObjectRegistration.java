/*
 * Pairs an object with the name it is registered under; both references are final and set once in
 * the constructor.
 */
package com.ibm.team.server.monitoring.jmx;

public class ObjectRegistration<T> {
	
	private final T object;
	private final String registrationName;
	
	public ObjectRegistration(T object, String regName) {
		this.object = object;
		this.registrationName = regName;
	}
	
	public T getObject() {
		return object;
	}
	
	public String getRegistrationName() {
		return registrationName;
	}

}
