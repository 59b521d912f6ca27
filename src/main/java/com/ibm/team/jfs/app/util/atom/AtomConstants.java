package com.ibm.team.jfs.app.util.atom;

import javax.xml.namespace.QName;

/**
 * Names of the Atom syndication format (RFC 4287) as qualified names.
 */
public final class AtomConstants {

	public static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom"; //$NON-NLS-1$

	/** The atom:entry element. */
	public static final QName ATOM_ENTRY = new QName(ATOM_NAMESPACE, "entry"); //$NON-NLS-1$

	/** The atom:content element. */
	public static final QName ATOM_CONTENT = new QName(ATOM_NAMESPACE, "content"); //$NON-NLS-1$

	/** The src attribute of atom:content (in no namespace), naming content held elsewhere. */
	public static final QName ATOM_ATTRIBUTE_SRC = new QName("src"); //$NON-NLS-1$

	private AtomConstants() {
	}
}
