/*
 * Write side of the simulated sequential file: open and close only flip a flag, and write replaces
 * the whole local file with one text line per record. Each record's bytes are decoded in the given
 * charset, passed through IBMiMemberInputStream.trimTrailing, and written back in that charset
 * followed by the platform line separator. Reading is left to SimulatedSequentialInputFile.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal.test;

import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.RecordFormat;
import com.ibm.team.enterprise.scmee.ibmi.internal.IAS400Record;
import com.ibm.team.enterprise.scmee.ibmi.internal.IBMiMemberInputStream;
import com.ibm.team.enterprise.scmee.ibmi.internal.ISequentialFile;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SimulatedSequentialFile implements ISequentialFile
{
	/**
	 * Platform line separator, so the file's line endings depend on the JVM the code runs on.
	 */
	private static final String ENDL = System.getProperty("line.separator");

	protected final int recordLength;
	protected final String encoding;
	private boolean isOpen;

	protected final File file;

	public SimulatedSequentialFile(int reclen, String encoding, File file)
	{
		this.recordLength = reclen;
		this.encoding = encoding;
		this.file = file;
		this.isOpen = false;
	}

	@Override
	public void setRecordFormat()
	{
		// Do nothing
	}

	@Override
	public void setRecordFormat(RecordFormat format) throws PropertyVetoException
	{
		// Do nothing
	}

	@Override
	public void open(int openType, int blockingFactor, int commitLockLevel) throws IOException
	{
		isOpen = true;
	}

	@Override
	public IAS400Record getNewRecord()
	{
		return new SimulatedIAS400Record(this.recordLength);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.scmee.ibmi.internal.ISequentialFile#write(com.ibm.team.enterprise.scmee.ibmi.internal.IAS400Record[])
	 */
	public void write(IAS400Record[] records) throws IOException
	{
		// A new FileOutputStream truncates the file, so after each call the file holds only that
		// call's records; write does not check isOpen.
		FileOutputStream out = new FileOutputStream(file);
		for (IAS400Record thisRec : records)
		{
			// Records must be SimulatedIAS400Record instances, such as those from getNewRecord, or
			// the cast fails.
			String s = IBMiMemberInputStream.trimTrailing(new String(((SimulatedIAS400Record) thisRec).contents, encoding)) + ENDL;
			out.write(s.getBytes(encoding));
		}
		out.close();
	}

	@Override
	public boolean isOpen()
	{
		return isOpen;
	}

	@Override
	public void close() throws IOException, InterruptedException, AS400SecurityException, AS400Exception
	{
		isOpen = false;
	}

	@Override
	public IAS400Record readNext() throws IOException, InterruptedException, AS400SecurityException, AS400Exception
    {
	   throw new IllegalStateException("Can't read from a SimulatedSequentialFile.  Use SimulatedSequentialInputFile.");
    }
}
