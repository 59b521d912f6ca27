/*
 * Setter accessor kind whose signature is a single parameter of the value type; NONE and SET are
 * its only instances.
 */
package com.ibm.team.apt.internal.client;

public class SetterKind extends AccessorKind {

	public static final SetterKind NONE = new SetterKind("none"); //$NON-NLS-1$
	public static final SetterKind SET = new SetterKind("set"); //$NON-NLS-1$
	
	private SetterKind(String kind) {
		super(kind);
	}

	protected Class<?>[] getSignature(Class<?> valueType) {
		return new Class<?>[] { valueType };
	}

}
