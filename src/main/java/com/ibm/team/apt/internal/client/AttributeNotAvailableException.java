/*
 * Unchecked exception for an attribute the receiver does not have; id "foo" gives the message
 * "Attribute 'foo' does not exist on the receiver".
 */
package com.ibm.team.apt.internal.client;

public class AttributeNotAvailableException extends RuntimeException {
	private static final long serialVersionUID= 1;

	public AttributeNotAvailableException(IPlanningAttributeIdentifier attribute) {
		super(String.format("Attribute '%s' does not exist on the receiver", attribute.getId())); //$NON-NLS-1$
	}
}
