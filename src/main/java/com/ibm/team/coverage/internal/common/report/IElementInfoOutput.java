package com.ibm.team.coverage.internal.common.report;

import java.io.DataOutput;

/**
 * An output for element infos that knows its absolute position in the report file, so that
 * pointers to the infos written through it can be computed.
 */
public interface IElementInfoOutput extends DataOutput {

	/**
	 * @return the absolute position in the report file at which the next byte is written
	 */
	public long getOffset();
}
