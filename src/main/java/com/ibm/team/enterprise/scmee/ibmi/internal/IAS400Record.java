/*
 * Fixed-length record used by updateMemberContents to read its length and set or get its raw
 * bytes; AS400RecordWrapper implements it over a toolkit Record.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;

public interface IAS400Record {

	public abstract int getRecordLength();

	public abstract void setContents(byte[] byteReplacement)
			throws UnsupportedEncodingException;

	public abstract byte[] getContents() throws CharConversionException,
			UnsupportedEncodingException;

}
