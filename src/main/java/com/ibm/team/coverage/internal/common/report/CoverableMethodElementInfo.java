package com.ibm.team.coverage.internal.common.report;

import java.io.DataInput;
import java.io.IOException;

/**
 * Coverable method element info implementation.
 */
final class CoverableMethodElementInfo implements IElementInfo {

	/** The debug tracing flag. */
	private static final boolean DEBUG= false;
	
	/** The covered blocks. */
	/* package */ int blockCovered= -1;
	
	/** The total blocks. */
	/* package */ int blockTotal= -1;
	
	/** The covered lines. */
	/* package */ int lineCovered= -1;

	/** The total lines. */
	/* package */ int lineTotal= -1;

	/**
	 * Creates a new coverable method element info object.
	 */
	CoverableMethodElementInfo() {
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.coverage.internal.common.report.IElementInfo#read(java.io.DataInput)
	 */
	public void read(final DataInput input) throws IOException {
		// Four counters in the same order as write. There are no pointers, since a method has no
		// child infos.
		blockCovered= input.readInt();
		blockTotal= input.readInt();
		lineCovered= input.readInt();
		lineTotal= input.readInt();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder builder= new StringBuilder(128);
		
		builder.append("Method["); //$NON-NLS-1$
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
		builder.append(']');
		
		return builder.toString();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.coverage.internal.common.report.IElementInfo#write(com.ibm.team.coverage.internal.common.report.IElementInfoOutput, boolean)
	 */
	public void write(final IElementInfoOutput output, final boolean isBlock) throws IOException {
		// Same order as read; isBlock has no effect because nothing is nested.
		output.writeInt(blockCovered);
		output.writeInt(blockTotal);
		output.writeInt(lineCovered);
		output.writeInt(lineTotal);
	}

}
