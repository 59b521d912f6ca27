package com.ibm.team.links.internal.links;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * What a reference refers to: an item of the repository, or a resource by its URI.
 */
public final class ReferenceType extends AbstractEnumerator {

	public static final int ITEM_REFERENCE = 0;

	public static final int URI_REFERENCE = 1;

	public static final ReferenceType ITEM_REFERENCE_LITERAL = new ReferenceType(ITEM_REFERENCE, "ITEM_REFERENCE", "ITEM_REFERENCE"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final ReferenceType URI_REFERENCE_LITERAL = new ReferenceType(URI_REFERENCE, "URI_REFERENCE", "URI_REFERENCE"); //$NON-NLS-1$ //$NON-NLS-2$

	private ReferenceType(int value, String name, String literal) {
		super(value, name, literal);
	}
}
