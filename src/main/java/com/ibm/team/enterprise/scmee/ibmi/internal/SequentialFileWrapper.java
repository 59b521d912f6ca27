/*
 * Delegates each ISequentialFile call to a JTOpen SequentialFile at an IFS path on the given
 * system, wrapping returned Record objects in AS400RecordWrapper and unwrapping them on write. The
 * expected order is to set a record format, open, read or write records, then close.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.Record;
import com.ibm.as400.access.RecordFormat;
import com.ibm.as400.access.SequentialFile;

import java.beans.PropertyVetoException;
import java.io.IOException;

/**
 * Wraps a <code>SequentialFile</code> so that it can be mocked out by tests.
 */
public class SequentialFileWrapper implements ISequentialFile
{

	/**
	 * Created once per wrapper and never replaced, so all calls act on the same host file.
	 */
	private final SequentialFile file;

	public SequentialFileWrapper(AS400 as400, String ifsPath)
	{
		file = new SequentialFile(as400, ifsPath);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.scmee.ibmi.internal.ISequentialFile#setRecordFormat()
	 */
	public void setRecordFormat() throws PropertyVetoException, IOException, InterruptedException, AS400SecurityException, AS400Exception
	{
		file.setRecordFormat();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.scmee.ibmi.internal.ISequentialFile#open(int, int, int)
	 */
	public void open(int openType, int blockingFactor, int commitLockLevel) throws IOException, InterruptedException, AS400SecurityException, AS400Exception
	{
		file.open(openType, blockingFactor, commitLockLevel);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.scmee.ibmi.internal.ISequentialFile#getNewRecord()
	 */
	public IAS400Record getNewRecord()
	{
		// Uses the file's current record format, so one of the setRecordFormat overloads must have
		// run first.
		return new AS400RecordWrapper(file.getRecordFormat().getNewRecord());
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.scmee.ibmi.internal.ISequentialFile#write(com.ibm.team.enterprise.scmee.ibmi.internal.IAS400Record[])
	 */
	public void write(IAS400Record[] records) throws AS400Exception, AS400SecurityException, InterruptedException, IOException
	{
		// Each record is cast to AS400RecordWrapper, so only records created by this wrapper can
		// be written; any other IAS400Record throws ClassCastException.
		Record[] toWrite = new Record[records.length];
		for (int i = 0; i < records.length; i++)
		{
			toWrite[i] = ((AS400RecordWrapper) records[i]).getRecord();
		}
		file.write(toWrite);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.scmee.ibmi.internal.ISequentialFile#isOpen()
	 */
	public boolean isOpen()
	{
		return file.isOpen();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.scmee.ibmi.internal.ISequentialFile#close()
	 */
	public void close() throws IOException, InterruptedException, AS400SecurityException, AS400Exception
	{
		file.close();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.scmee.ibmi.internal.ISequentialFile#setRecordFormat(com.ibm.as400.access.RecordFormat)
	 */
	public void setRecordFormat(RecordFormat format) throws PropertyVetoException
	{
		file.setRecordFormat(format);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.scmee.ibmi.internal.ISequentialFile#readNext()
	 */
	public IAS400Record readNext() throws IOException, InterruptedException, AS400SecurityException, AS400Exception
	{
		// At end of file readNext returns null, which is passed on as null instead of being
		// wrapped.
		Record record = file.readNext();
		if (record != null)
		{
			return new AS400RecordWrapper(record);
		}
		else
		{
			return null;
		}
	}

}
