package com.ibm.team.repository.rcp.core.utils;

import com.ibm.team.repository.common.utils.IInputStreamProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An {@link IInputStreamProvider} for directly opening a file
 * as an input stream.
 * 
 */
public class FileInputStreamProvider implements IInputStreamProvider {

	private File theFile;
	
	/**
	 * Constructs a provider for the data from the specified file
	 * @param theFile The file from which to read the input stream
	 */
	public FileInputStreamProvider(File theFile) {
		this.theFile = theFile;
	}
	
	
	/**
	 * Each call opens a new stream on the file, and the caller must close it. Throws an
	 * IOException if the file can't be opened.
	 */
	public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
		return new FileInputStream(theFile);
	}
	
	/**
	 * @return the file from which the input stream is doing read.
	 */
	public File getFile() {
	    return theFile;
	}

}
