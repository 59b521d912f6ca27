/*
 * Holds the coverage counts for a package-level element. The type, method, block and line
 * covered/total pairs, their read and write order, and the child pointers all come from the
 * type-container base class. This class adds only a readable text form of those counts and of each
 * pointer.
 */
package com.ibm.team.coverage.internal.common.report;

/**
 * Coverable package element info implementation.
 * 
 * @see AbstractTypeContainerElementInfo
 */
final class CoverablePackageElementInfo extends AbstractTypeContainerElementInfo {

	/**
	 * Creates a new coverable package element info object.
	 */
	CoverablePackageElementInfo() {
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder builder= new StringBuilder(128);
		
		// Counts print as stored; each field starts at -1 and keeps it until read replaces it, so
		// a fresh object shows -1 for every count.
		builder.append("Package["); //$NON-NLS-1$
		builder.append("typeCovered="); //$NON-NLS-1$
		builder.append(typeCovered);
		builder.append(',');
		builder.append("typeTotal="); //$NON-NLS-1$
		builder.append(typeTotal);
		builder.append(',');
		builder.append("methodCovered="); //$NON-NLS-1$
		builder.append(methodCovered);
		builder.append(',');
		builder.append("methodTotal="); //$NON-NLS-1$
		builder.append(methodTotal);
		builder.append(',');
		builder.append("blockCovered="); //$NON-NLS-1$
		builder.append(blockCovered);
		builder.append(',');
		builder.append("blockTotal="); //$NON-NLS-1$
		builder.append(blockTotal);
		builder.append(',');
		builder.append("lineCovered="); //$NON-NLS-1$
		builder.append(lineCovered);
		builder.append(',');
		builder.append("lineTotal="); //$NON-NLS-1$
		builder.append(lineTotal);
		builder.append(',');
		builder.append("pointers="); //$NON-NLS-1$
		// A comma goes before every pointer but the first, so for two pointers the text ends
		// "pointers=A,B]".
		for ( int i= 0; i < pointers.length; i++ ) {
			if ( i != 0 ) {
				builder.append(',');
			}
			builder.append(pointers[i].toString());
		}
		builder.append(']');
		
		return builder.toString();
	}
	
}
