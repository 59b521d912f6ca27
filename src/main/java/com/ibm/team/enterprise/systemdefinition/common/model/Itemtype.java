package com.ibm.team.enterprise.systemdefinition.common.model;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Item type of a packaged file or language: how the packaging treats the member (assembler
 * source, assembler source packaged as SMP/E source, binder input, or JCLIN).
 */
public final class Itemtype extends AbstractEnumerator {

	public static final int ASM = 0;

	public static final int ASMSMP = 1;

	public static final int BND = 2;

	public static final int JCLIN = 3;


	public static final Itemtype ASM_LITERAL = new Itemtype(ASM, "ASM", "ASM"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final Itemtype ASMSMP_LITERAL = new Itemtype(ASMSMP, "ASMSMP", "ASMSMP"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final Itemtype BND_LITERAL = new Itemtype(BND, "BND", "BND"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final Itemtype JCLIN_LITERAL = new Itemtype(JCLIN, "JCLIN", "JCLIN"); //$NON-NLS-1$ //$NON-NLS-2$


	private Itemtype(int value, String name, String literal) {
		super(value, name, literal);
	}
}
