/*
 * Counts the bytes written to it without keeping them, so a writer can measure how long its output
 * would be. size() gives the running total, and once close() has run every write throws
 * IOException.
 */
package com.ibm.team.repository.common.internal.marshal.util;

import java.io.IOException;
import java.io.OutputStream;

public class EObjectCountingOutputStream extends OutputStream  {
	boolean isOpen = true;
	/**
	 * Running byte total. write(byte[],int,int) adds len as given, so writing 10 bytes and then 5
	 * gives 15.
	 */
	long size = 0;
	public long size() { return size; }
	
	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int b) throws IOException {
		if (isOpen) ++size;
		else throw new IOException();
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		if (isOpen) size += len;
		else throw new IOException();
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[])
	 */
	public void write(byte[] b) throws IOException {
		if (isOpen) size += b.length;
		else throw new IOException();
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#close()
	 */
	public void close() {
		// Once closed the stream stays closed, since no method sets isOpen back to true.
		isOpen = false;
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#flush()
	 */
	public void flush() {
	}
	
}
