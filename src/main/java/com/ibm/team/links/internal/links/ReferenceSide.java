package com.ibm.team.links.internal.links;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * The end of a link that a reference stands at: its source or its target.
 */
public final class ReferenceSide extends AbstractEnumerator {

	public static final int SRC = 0;

	public static final int TRG = 1;

	public static final ReferenceSide SRC_LITERAL = new ReferenceSide(SRC, "SRC", "SRC"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final ReferenceSide TRG_LITERAL = new ReferenceSide(TRG, "TRG", "TRG"); //$NON-NLS-1$ //$NON-NLS-2$

	private ReferenceSide(int value, String name, String literal) {
		super(value, name, literal);
	}
}
