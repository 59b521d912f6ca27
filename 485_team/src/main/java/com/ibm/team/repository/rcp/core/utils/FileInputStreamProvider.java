/*
 * Supplies input streams read from one fixed file, handing out a new stream on each request.
 */
package com.ibm.team.repository.rcp.core.utils;

import com.ibm.team.repository.common.utils.IInputStreamProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public class FileInputStreamProvider implements IInputStreamProvider {

	private File theFile;

	public FileInputStreamProvider(File theFile) {
		super();
		this.theFile = theFile;
	}
	
	public InputStream getInputStream(IProgressMonitor monitor) throws IOException {
		// Opens a fresh stream per call and ignores the monitor; the caller must close it, and a
		// missing or unreadable file surfaces as an IOException.
		return new FileInputStream(theFile);
	}

	public File getFile() {
		return theFile;
	}
}
