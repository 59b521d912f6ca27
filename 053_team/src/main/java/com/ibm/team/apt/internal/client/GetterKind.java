/*
 * Getter prefixes for AccessorKind: a resolved getter takes no parameters, since the signature
 * stays null, and must return a type assignable to the value type.
 */
package com.ibm.team.apt.internal.client;

public class GetterKind extends AccessorKind {
	
	public static final GetterKind NONE= new GetterKind(NONE_NAME);
	public static final GetterKind GET= new GetterKind("get"); //$NON-NLS-1$
	public static final GetterKind IS= new GetterKind("is"); //$NON-NLS-1$
	public static final GetterKind HAS= new GetterKind("has"); //$NON-NLS-1$
	
	private GetterKind(String kind) {
		super(kind);
	}

	@Override
	protected Class<?> getReturnType(Class<?> valueType) {
		return valueType;
	}
}
