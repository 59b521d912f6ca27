/*
 * Member input stream for simulation mode: records come from a SimulatedSequentialInputFile over
 * the local member file and are decoded with the charset mapped from the given CCSID.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal.test;

import com.ibm.as400.access.RecordFormat;
import com.ibm.team.enterprise.scmee.ibmi.internal.IBMiMemberInputStream;
import com.ibm.team.enterprise.scmee.ibmi.internal.ISequentialFile;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class SimulatedIBMiMemberInputStream extends IBMiMemberInputStream
{
	private final int reclen;
	private final String localEncoding;
	private final File file;

	public SimulatedIBMiMemberInputStream(String library, String file, String member, int ccsid, String serverEncoding, int reclen, File fileObj) 
			throws UnsupportedEncodingException
	{
		// The first argument is null; reads still work because createSequentialFile ignores its
		// path and opens fileObj.
		super(null, library, file, member, ccsid, serverEncoding);
		this.reclen = reclen;
		// For example, ccsid 37 yields IBM-037, which is used both to read lines and to decode
		// record bytes.
		this.localEncoding = SimulatedIBMiFileInterface.mapLocalEncoding(ccsid + "");
		this.file = fileObj;
	}

	@Override
	protected ISequentialFile createSequentialFile(String path) throws UnsupportedEncodingException
	{
		return new SimulatedSequentialInputFile(reclen, localEncoding, file);
	}

	@Override
	protected String byteArrayToString(byte[] bytes) throws UnsupportedEncodingException
	{
		return new String(bytes, localEncoding);
	}

	@Override
	protected RecordFormat getRecordFormat(String path)
	{
        //TODO: Make this more like the real thing.
		return null;
	}
}
