package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * The name of an object's class without its package, for printing.
 */
public final class ClassShortName {

	private ClassShortName() {
		super();
	}

	/**
	 * @return the class name of the object without the package, such as
	 *         "Array"; "null" for null
	 */
	public static String name(Object anObject) {
		if (anObject == null) {
			return "null"; //$NON-NLS-1$
		}
		String name = anObject.getClass().getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
