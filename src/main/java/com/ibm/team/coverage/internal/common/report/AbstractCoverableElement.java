package com.ibm.team.coverage.internal.common.report;

import com.ibm.team.coverage.common.report.ICoverableElement;
import com.ibm.team.coverage.common.report.ICoverableElementAdapter;
import com.ibm.team.coverage.internal.common.util.ElementIdUtilities;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Abstract coverable element implementation.
 * <p>
 * This class is immutable.
 * </p>
 */
abstract /* package */ class AbstractCoverableElement extends PlatformObject implements ICoverableElement {

	/** A handy constant. */
	protected static final ICoverableElement[] NO_ELEMENTS= new ICoverableElement[0];
	
	/** An overflow factor to prevent arithmetic overflow. */
	protected static final int OVERFLOW_FACTOR= 100;
	
	/** Internal utility to determine coverage percentages; answers -1 if unavailable. */
	static /* package */ int getPercentage(int count, int total, int type) {
		// -1 marks unavailable data, and it propagates through the result.
		if ( count == -1 || total == -1 ) {
			return -1;
		}

		// Counts of this aggregate type are scaled by the overflow factor.
		if ( type == 9 ) {
			// Counts of this type are stored multiplied by OVERFLOW_FACTOR. For example, a count
			// of 4500 with a total of 60 becomes 45/60, which gives 75.
			count /= OVERFLOW_FACTOR; 
		}
		
		// A zero total is reported as unavailable instead of being divided by.
		if ( total == 0 ) {
			return -1;
		}
		
		// The result is truncated, so 2 of 3 gives 66, not 67.
		return (int) ( ((double) count / (double) total) * 100.00 );
	}
	
	/* I M P L E M E N T A T I O N */

	/** The coverable element name. */
	protected final String fName;
	
	/** The coverable element offset. */
	protected final long fOffset;
	
	/** The parent element. */
	protected final ICoverableElement fParent;
	
	/**
	 * Constructs a new abstract coverable element object.
	 *
	 * @param parent
	 *            The parent element
	 * @param name
	 *            the element name
	 * @param offset
	 *            the element offset
	 */
	protected AbstractCoverableElement(final ICoverableElement parent, final String name, final long offset) {
		Assert.isNotNull(parent);
		Assert.isNotNull(name);
		Assert.isLegal(offset >= 0, "Offset must be non-negative"); //$NON-NLS-1$

		fParent= parent;
		// Interned so equal names share one string instance.
		fName= name.intern();
		fOffset= offset;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(final Object object) {
		// Identity is the offset plus the owning report; name and parent are not compared.
		// hashCode uses the same two fields.
		if ( object instanceof AbstractCoverableElement ) {
			final AbstractCoverableElement element= (AbstractCoverableElement) object; 
			if ( element.fOffset == fOffset ) {
				if ( element.getReport().equals(getReport()) ) {
					return true;
				}
			}
			return false;
		}
		else if ( object instanceof ICoverableElementAdapter ) {
			final ICoverableElementAdapter adapter= (ICoverableElementAdapter) object;
			return adapter.getCoverableElement().equals(this);
		}
		
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.coverage.common.report.ICoverableElement#getAncestor(int)
	 */
	public final ICoverableElement getAncestor(final int type) {
		// Walks up the parent chain and answers null when no ancestor has the type.
		if ( getElementType() == type ) {
			return this;
		}
		
		ICoverableElement element= getParent();
		if ( element != null ) {
			return element.getAncestor(type);
		}
		
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.coverage.common.report.ICoverableElement#getId()
	 */
	public final String getId() {
		final StringBuilder builder= new StringBuilder(256);
		
		if ( fParent != null ) {
			builder.append(fParent.getId());
		}
		
		// Each level appends '@' and its escaped name after the parent's id, so the id spells out
		// the whole ancestor path.
		builder.append('@');
		builder.append(ElementIdUtilities.escape(fName));
		
		return builder.toString();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.coverage.common.report.ICoverableElement#getName()
	 */
	public final String getName() {
		return fName;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.coverage.common.report.ICoverableElement#getParent()
	 */
	public final ICoverableElement getParent() {
		return fParent;
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.ibm.team.coverage.common.report.ICoverableElement#getReport()
	 */
	public final DefaultCoverageReport getReport() {
		// The ancestor of type 4 is cast to DefaultCoverageReport; any other class there throws
		// ClassCastException.
		return (DefaultCoverageReport) getAncestor(4);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		// The long sum is truncated to int; it stays consistent with equals because both use the
		// report and the offset.
		return (int) (getReport().hashCode() + 31 * fOffset);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		final StringBuilder builder= new StringBuilder(64);
		
		// Element types other than these get no prefix.
		switch ( getElementType() ) {
			case 2:
				builder.append("Method"); //$NON-NLS-1$
				break;
			case 0:
				builder.append("Package"); //$NON-NLS-1$
				break;
			case 1:
				builder.append("Type"); //$NON-NLS-1$
				break;
			case 3:
				builder.append("Unit"); //$NON-NLS-1$
				break;
		}
		
		builder.append("[name="); //$NON-NLS-1$
		builder.append(fName);
		builder.append(",offset="); //$NON-NLS-1$
		builder.append(fOffset);
		builder.append(",parent="); //$NON-NLS-1$
		if ( fParent != null ) {
			builder.append(fParent.toString());
		}
		else {
			builder.append("null"); //$NON-NLS-1$
		}
		builder.append(']');
		
		return builder.toString();
	}

}
