package com.ibm.team.coverage.internal.common.report;

import java.io.DataInput;
import java.io.IOException;

/**
 * Abstract element info implementation for types ({@link ICoverableType}), and
 * namespaces ({@link ICoverablePackage}).
 */
abstract class AbstractTypeContainerElementInfo extends AbstractCoverableElementInfo {
	
	/** The type count covered. */
	/* package */ int typeCovered= -1;
	
	/** The total types. */
	/* package */ int typeTotal= -1;
	
	/** The covered methods. */
	/* package */ int methodCovered= -1;
	
	/** The total methods. */
	/* package */ int methodTotal= -1;
	
	/** The block coverage baseline. */
	/* package */ int blockCovered= -1;
	
	/** The total block coverage baseline. */
	/* package */ int blockTotal= -1;
	
	/** The covered lines. */
	/* package */ int lineCovered= -1;
	
	/** The total lines. */
	/* package */ int lineTotal= -1;

	/**
	 * Creates a new abstract type container element info object.
	 */
	public AbstractTypeContainerElementInfo() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.coverage.internal.common.report.IElementInfo#read(java.io.DataInput)
	 */
	@Override
	public void read(final DataInput input) throws IOException {
		// Eight counters in a fixed order, followed by the pointer block; this must mirror write
		// exactly. A value of -1 means unavailable.
		typeCovered= input.readInt();
		typeTotal= input.readInt();
		methodCovered= input.readInt();
		methodTotal= input.readInt();
		blockCovered= input.readInt();
		blockTotal= input.readInt();
		lineCovered= input.readInt();
		lineTotal= input.readInt();
		super.read(input);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.coverage.internal.common.report.IElementInfo#write(com.ibm.team.coverage.internal.common.report.IElementInfoOutput, boolean)
	 */
	@Override
	public void write(final IElementInfoOutput output, final boolean isBlock) throws IOException {
		// Same order as read, and the counters must precede the pointers written by super.
		output.writeInt(typeCovered);
		output.writeInt(typeTotal);
		output.writeInt(methodCovered);
		output.writeInt(methodTotal);
		output.writeInt(blockCovered);
		output.writeInt(blockTotal);
		output.writeInt(lineCovered);
		output.writeInt(lineTotal);
		super.write(output, isBlock);
	}
	
}
