package com.ibm.team.coverage.internal.common.report;

import java.io.DataInput;
import java.io.IOException;

/**
 * The data of a coverable element as it stands in a report file. An element info reads itself
 * from the position the input is at, and writes itself in the same order.
 */
public interface IElementInfo {

	/**
	 * Reads this element info from the current position of the input.
	 *
	 * @param input the input, placed at the start of this element info
	 * @throws IOException if the input cannot be read or holds no valid element info
	 */
	public void read(DataInput input) throws IOException;

	/**
	 * Writes this element info at the current position of the output.
	 *
	 * @param output the output
	 * @param isBlock whether the contained element infos are written with it as one block
	 * @throws IOException if the output cannot be written
	 */
	public void write(IElementInfoOutput output, boolean isBlock) throws IOException;
}
