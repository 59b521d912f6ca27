package com.ibm.team.coverage.internal.common.report;

import com.ibm.team.coverage.internal.common.CoverageMessages;

import java.io.DataInput;
import java.io.IOException;

/**
 * Source element info of a coverable unit: its coverable regions, stored under the unit's "/src/"
 * pointer as a count followed by the offsets, the lengths and the status of the regions. The three
 * arrays run in parallel, one entry per region; a status below 101 is the covered percentage of a
 * partly covered region, a status from 101 up is the region's status plus 101.
 */
final class SourceElementInfo implements IElementInfo {

	/** The region offsets. */
	/* package */ int[] offsets= new int[0];

	/** The region lengths. */
	/* package */ short[] lengths= new short[0];

	/** The region status. */
	/* package */ byte[] status= new byte[0];

	/** Creates a new source element info object. */
	/* package */ SourceElementInfo() {
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.coverage.internal.common.report.IElementInfo#read(java.io.DataInput)
	 */
	public void read(final DataInput input) throws IOException {
		final int count= input.readInt();
		if ( count < 0 ) {
			throw new IOException(CoverageMessages.getString("SourceElementInfo_0")); //$NON-NLS-1$
		}

		offsets= new int[count];
		for ( int i= 0; i < count; i++ ) {
			offsets[i]= input.readInt();
		}
		lengths= new short[count];
		for ( int i= 0; i < count; i++ ) {
			lengths[i]= input.readShort();
		}
		status= new byte[count];
		input.readFully(status);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.coverage.internal.common.report.IElementInfo#write(com.ibm.team.coverage.internal.common.report.IElementInfoOutput, boolean)
	 */
	public void write(final IElementInfoOutput output, final boolean isBlock) throws IOException {
		final int count= offsets.length;

		output.writeInt(count);
		for ( int i= 0; i < count; i++ ) {
			output.writeInt(offsets[i]);
		}
		for ( int i= 0; i < count; i++ ) {
			output.writeShort(lengths[i]);
		}
		output.write(status, 0, count);
	}

}
