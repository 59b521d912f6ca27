/*
 * Adapts a toolkit Record to IAS400Record by passing length and byte-content calls through, and
 * getRecord gives back the wrapped Record.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal;

import com.ibm.as400.access.Record;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;

public class AS400RecordWrapper implements IAS400Record {


	/**
	 * The wrapped record, fixed at construction.
	 */
	private final Record record;


	public AS400RecordWrapper(Record record) {
		this.record = record;
	}

	@Override
	public int getRecordLength() {
		return record.getRecordLength();
	}

	@Override
	public void setContents(byte[] contents)
			throws UnsupportedEncodingException {
		record.setContents(contents);
	}

	public Record getRecord() {
		return record;
	}

	@Override
	public byte[] getContents() throws CharConversionException,
			UnsupportedEncodingException {
		return record.getContents();
	}

}
