package com.ibm.team.foundation.rcp.core.text;

import java.net.URI;

import org.eclipse.jface.text.Position;

/**
 * Extension of a position to specify the reference associated with it.
 */
public class ReferencePosition extends Position {

	private URI fReference;
	private boolean fTemporary;

	/**
	 * Initializes a new store reference position
	 * with the given offset and length.
	 * 
	 * @param offset the offset of the new position
	 * @param length the length of the new position
	 * @param reference the reference that is associated with this position.
	 */
	public ReferencePosition(int offset, int length, URI reference) {
		// References made through this constructor are permanent, so StyledDocument files them
		// under REFERENCE_POSITION_CATEGORY.
		this(offset, length, reference, false);
	}

	/**
	 * Initializes a new store reference position
	 * with the given offset and length.
	 * 
	 * @param offset the offset of the new position
	 * @param length the length of the new position
	 * @param reference the reference that is associated with this position.
	 * @param temporary If {@code true} this reference will be temporarily added.
	 */
	public ReferencePosition(int offset, int length, URI reference, boolean temporary) {
		super(offset, length);
		this.fReference= reference;
		this.fTemporary = temporary;
	}

	/**
	 * Returns the reference of this reference position.
	 * 
	 * @return the reference of this reference position
	 */
	public URI getReference() {
		return fReference;
	}
	
	/**
	 * Returns {@code true} if the reference was added temporarily,
	 * In that case it was not added to the underlying model in any way. So
	 * any datastructures of this document and the underlying model are out of sync.
	 * 
	 * @return {@code true} if the reference was added temporarily.
	 */
	public boolean isTemporary(){
		return fTemporary;
	}
	
	/*
	 * @see Object#hashCode()
	 */
	@Override
    public int hashCode() {
		int result = super.hashCode();
		// Adds the reference and the temporary flag to Position's hash so that positions equal
		// under equals also hash alike.
		result = 31 * result + fReference.hashCode();
		result = 31 * result + Boolean.valueOf(fTemporary).hashCode();
		return result;
	}

	
	/*
	 * @see Object#equals(Object)
	 */
	@Override
    public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Position.equals returns false for null and for non-Position objects and compares offset
		// and length, so obj is non-null from here on.
		if (!super.equals(obj))
			return false;
		// Subclasses never compare equal to a plain ReferencePosition.
		if (getClass() != obj.getClass())
			return false;
		ReferencePosition other = (ReferencePosition) obj;
		if (!this.fReference.equals(other.fReference))
			return false;
		// A temporary and a permanent reference with the same range and URI stay distinct, as they
		// live in different categories.
		if (this.fTemporary != other.fTemporary)
			return false;
		return true;
	}
}
