package com.ibm.team.internal.repository.rcp.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/*
 * Wrapper class to facilitate closing and reopening (usually after a thread interrupt)
 * of RandomAccessFiles. See FileChannelUtil for additional detail.
 * 
 */
public class RAFWrapper {

	/**
	 * Kept so that reopen can open the same file with the same mode.
	 */
	private final File f;
	private RandomAccessFile ra;
	private final String mode;

	public RAFWrapper(File f, String mode) throws FileNotFoundException {
		this.f = f;
		this.mode = mode;
		ra = new RandomAccessFile(f, mode);
	}
	
	/**
	 * Returns the current file, which is replaced by {@link #reopen()}
	 * @return
	 */
	public RandomAccessFile getFile() {
		return ra;
	}
	
	public File getFn() {
		return f;
	}

	/**
	 * Reopen the underlying RandomAccessFile (possibly after it was closed by an interruption event) and
	 * close the original.  Returns the current RAF
	 * @throws IOException
	 */
	public RandomAccessFile reopen() throws IOException {
		// The new file is opened before the old one is closed. If opening fails, the old RAF stays
		// current. Channels fetched earlier belong to the closed RAF and must be fetched again.
		RandomAccessFile tmp = ra;

		ra = new RandomAccessFile(f, mode);
		tmp.close();
		
		return ra;
	}
}
