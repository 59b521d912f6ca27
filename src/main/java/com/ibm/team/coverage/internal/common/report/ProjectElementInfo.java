package com.ibm.team.coverage.internal.common.report;

import com.ibm.team.coverage.internal.common.CoverageMessages;

import java.io.DataInput;
import java.io.IOException;

/**
 * Report project element info: the names of the projects a report was made from, stored under
 * the report's "/prj/" pointer as a count followed by the names.
 */
final class ProjectElementInfo implements IElementInfo {

	/** The project names. */
	/* package */ String[] names= new String[0];

	/** Creates a new project element info object. */
	/* package */ ProjectElementInfo() {
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.coverage.internal.common.report.IElementInfo#read(java.io.DataInput)
	 */
	public void read(final DataInput input) throws IOException {
		final int count= input.readInt();
		if ( count < 0 ) {
			throw new IOException(CoverageMessages.getString("ProjectElementInfo_0")); //$NON-NLS-1$
		}

		names= new String[count];
		for ( int i= 0; i < count; i++ ) {
			names[i]= input.readUTF();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.coverage.internal.common.report.IElementInfo#write(com.ibm.team.coverage.internal.common.report.IElementInfoOutput, boolean)
	 */
	public void write(final IElementInfoOutput output, final boolean isBlock) throws IOException {
		output.writeInt(names.length);
		for ( int i= 0; i < names.length; i++ ) {
			output.writeUTF(names[i]);
		}
	}

}
