/*
 * Record-level access to a sequential host file: set a record format, open, read or write
 * IAS400Record objects, and close.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal;

import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.RecordFormat;

import java.beans.PropertyVetoException;
import java.io.IOException;

public interface ISequentialFile {
	/**
	 * Unlike the overload given a RecordFormat, which throws only PropertyVetoException, this
	 * variant can also fail with I/O, interruption and host security errors.
	 */
	void setRecordFormat() throws PropertyVetoException,
									IOException,
									InterruptedException,
									AS400SecurityException,
									AS400Exception;
	
	void setRecordFormat(RecordFormat format) throws PropertyVetoException;
	
	void open(int accessMode, int waitForRecords, int commitLockLevel) throws IOException,
																					InterruptedException,
																					AS400SecurityException,
																					AS400Exception;

	/**
	 * Gives a blank record for write and declares no checked exceptions.
	 */
	IAS400Record getNewRecord();
	
	IAS400Record readNext() throws IOException,
													InterruptedException,
													AS400SecurityException,
													AS400Exception;

	void write(IAS400Record[] newRecords) throws AS400Exception,
														AS400SecurityException,
														InterruptedException,
														IOException;

	boolean isOpen();

	void close() throws IOException,
								InterruptedException,
								AS400SecurityException,
								AS400Exception;
}
