package com.ibm.team.enterprise.buildablesubset.common.dto;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Who may see a buildable subset: everyone, or only its owner. Two fixed instances, compared by
 * identity; a subset stores the literal's name.
 */
public final class Visibility extends AbstractEnumerator {
	public static final Visibility PUBLIC_LITERAL = new Visibility(0, "PUBLIC", "PUBLIC"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final Visibility PRIVATE_LITERAL = new Visibility(1, "PRIVATE", "PRIVATE"); //$NON-NLS-1$ //$NON-NLS-2$

	private static final Visibility[] VALUES_ARRAY = new Visibility[] { PUBLIC_LITERAL, PRIVATE_LITERAL };

	/**
	 * The visibility whose literal is the given text, or null when none is.
	 */
	public static Visibility get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			Visibility result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * The visibility of the given name, or null when none has it.
	 */
	public static Visibility getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			Visibility result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	private Visibility(int value, String name, String literal) {
		super(value, name, literal);
	}
}
