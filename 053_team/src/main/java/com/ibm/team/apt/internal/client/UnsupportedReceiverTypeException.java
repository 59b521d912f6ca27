/*
 * Unsupported-operation error whose message names the attribute's id and the class of the rejected
 * receiver.
 */
package com.ibm.team.apt.internal.client;

public class UnsupportedReceiverTypeException extends UnsupportedOperationException {

	private static final long serialVersionUID = 1L;

	public UnsupportedReceiverTypeException(IPlanningAttribute attribute, Class<?> receiverType) {
		super(String.format("Attribute '%s' does not support receivers of type '%s'", attribute.getId(), receiverType.getName()));
	}

}
