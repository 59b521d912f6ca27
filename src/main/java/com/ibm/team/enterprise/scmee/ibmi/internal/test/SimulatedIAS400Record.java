/*
 * In-memory record of fixed length: the byte buffer starts zero-filled, setContents copies in an
 * array of exactly that length, and getContents returns the live buffer rather than a copy.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal.test;

import com.ibm.team.enterprise.scmee.ibmi.internal.IAS400Record;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;

public class SimulatedIAS400Record implements IAS400Record
{

	/**
	 * Package-visible so that SimulatedSequentialFile.write can read the bytes directly.
	 */
	final byte[] contents;
	
	public SimulatedIAS400Record(int recordLength)
	{
		this.contents = new byte[recordLength];
	}

	@Override
	public int getRecordLength()
	{
		return contents.length;
	}

	@Override
	public void setContents(byte[] contents) throws UnsupportedEncodingException
	{
		if (contents.length != this.contents.length)
		{
			throw new IllegalStateException("Tried to set " + contents.length + " of contents into a record with reclen " + this.contents.length);
		}
		else
		{
			for (int i = 0; i < contents.length; i++)
			{
				this.contents[i] = contents[i];
			}
		}
	}

	@Override
	public byte[] getContents() throws CharConversionException, UnsupportedEncodingException
	{
		return this.contents;
	}

}
