package com.ibm.team.coverage.internal.common.report;

import com.ibm.team.coverage.internal.common.CoverageMessages;

import java.io.DataInput;
import java.io.IOException;

/**
 * Report component element info object (not an {link AbstractCoverableElementInfo}).
 */
final /* package */ class ComponentElementInfo implements IElementInfo {

	/** The package component element info name. */
	/* package */ static final String NAME_COMPONENT_ELEMENT_INFO= "/cmp/"; //$NON-NLS-1$
	
	/** The component names. */
	/* package */ String[] names= new String[0];
	
	/** The element indexes per component. */
	/* package */ int[][] indexes= new int[0][];

	/** Creates a new component element info object. */
	/* package */ ComponentElementInfo() {
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.coverage.internal.common.report.IElementInfo#read(java.io.DataInput)
	 */
	public void read(final DataInput input) throws IOException {
		// The layout is: count, all names, all sizes, then every index array in component order.
		// For example, two components with 2 and 1 indexes produce 2, two names, 2, 1, and then
		// three ints.
		final int count= input.readInt();
		
		// A zero count leaves the empty default arrays in place.
		if ( count == 0 ) {
			return; // No child elements to read.
		}
		else if ( count < 0 ) {
			throw new IOException(CoverageMessages.getString("CoverableComponentElementInfo_0") ); //$NON-NLS-1$
		}

		names= new String[count];
		for ( int i= 0; i < count; i++ ) {
			// readUTF expects the 2-byte length prefix that writeUTF produces.
			names[i]= input.readUTF();
		}
		
		final int[] sizes= new int[count];
		for ( int i= 0; i < count; i++ ) {
			sizes[i]= input.readInt();
		}
		
		indexes= new int[count][];
		for ( int i= 0; i < count; i++ ) {
			int length= sizes[i];
			// A negative size read here throws NegativeArraySizeException.
			indexes[i]= new int[length];
			for ( int j= 0; j < length; j++ ) {
				indexes[i][j]= input.readInt();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder builder= new StringBuilder(32);
		
		builder.append("Components[names=["); //$NON-NLS-1$
		for ( int i= 0, length= names.length; i < length; i++ ) {
			if ( i != 0 ) {
				builder.append(',');
			}
			builder.append(names[i]);
			builder.append(",indexes=["); //$NON-NLS-1$
			for ( int j= 0, length2= indexes[i].length; j < length2; j++ ) {
				if ( j != 0 ) {
					builder.append(',');
				}
				builder.append(indexes[i][j]);
			}
			builder.append(']');
		}
		builder.append("]]"); //$NON-NLS-1$
		
		return builder.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.coverage.internal.common.report.IElementInfo#write(com.ibm.team.coverage.internal.common.report.IElementInfoOutput, boolean)
	 */
	public void write(final IElementInfoOutput output, final boolean isBlock) throws IOException {
		// names and indexes must have the same length; indexes is read by the same position i.
		final int count= names.length;
		
		output.writeInt(count);
		for ( int i= 0; i < count; i++ ) {
			output.writeUTF(names[i]);
		}
		
		for ( int i= 0; i < count; i++ ) {
			output.writeInt(indexes[i].length);
		}
		
		for ( int i= 0; i < count; i++ ) {
			for ( int j= 0, length= indexes[i].length; j < length; j++ ) {
				output.writeInt(indexes[i][j]);
			}
		}
	}
	
}
