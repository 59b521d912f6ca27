package com.ibm.rqm.integration.common.history.dto;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * The kinds of change events of the history model, in the order of the model's literals.
 */
public final class ChangeEventType extends AbstractEnumerator {

	public static final int ADDED = 0;

	public static final int REMOVED = 1;

	public static final int OTHER = 2;

	public static final int SIGNATURE = 3;

	public static final int CONTENT_EXCEEDED = 4;

	public static final int RESTORED = 5;

	public static final int DELETED = 6;

	public static final ChangeEventType ADDED_LITERAL = new ChangeEventType(ADDED, "ADDED", "ADDED"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final ChangeEventType REMOVED_LITERAL = new ChangeEventType(REMOVED, "REMOVED", "REMOVED"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final ChangeEventType OTHER_LITERAL = new ChangeEventType(OTHER, "OTHER", "OTHER"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final ChangeEventType SIGNATURE_LITERAL = new ChangeEventType(SIGNATURE, "SIGNATURE", "SIGNATURE"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final ChangeEventType CONTENT_EXCEEDED_LITERAL = new ChangeEventType(CONTENT_EXCEEDED, "CONTENT_EXCEEDED", "CONTENT_EXCEEDED"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final ChangeEventType RESTORED_LITERAL = new ChangeEventType(RESTORED, "RESTORED", "RESTORED"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final ChangeEventType DELETED_LITERAL = new ChangeEventType(DELETED, "DELETED", "DELETED"); //$NON-NLS-1$ //$NON-NLS-2$

	private static final ChangeEventType[] VALUES_ARRAY = new ChangeEventType[] { ADDED_LITERAL, REMOVED_LITERAL, OTHER_LITERAL,
			SIGNATURE_LITERAL, CONTENT_EXCEEDED_LITERAL, RESTORED_LITERAL, DELETED_LITERAL, };

	/**
	 * @return the event type of the given literal, or null
	 */
	public static ChangeEventType get(String literal) {
		for (ChangeEventType result : VALUES_ARRAY) {
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	private ChangeEventType(int value, String name, String literal) {
		super(value, name, literal);
	}
}
